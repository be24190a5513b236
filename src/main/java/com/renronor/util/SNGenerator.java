/*
 * Turns a name into a serial in two steps: encode makes hexadecimal text and StringToSn folds that
 * text into a long.
 */
package com.renronor.util;

/**
 * Star (BLE beacon) serials. A star's serial is its advertised name read as a number: the name's
 * UTF-8 bytes, big-endian, the last eight bytes counting. For example "S1" gives 0x5331 = 21297.
 */
public class SNGenerator {

	/**
	 * The device name as hexadecimal text, two digits per byte; "" for no name.
	 */
	public static String encode(String deviceName) {
		StringBuilder sb = new StringBuilder();
		if (deviceName != null) {
			for (byte b : deviceName.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
				// %02X prints a negative byte as its unsigned value, so a byte such as 0xC3
				// becomes "C3", still two digits.
				sb.append(String.format("%02X", b));
			}
		}
		return sb.toString();
	}

	/**
	 * The number that the hexadecimal text of encode spells, kept to its last 16 digits; 0 for "".
	 */
	public static long StringToSn(String hex) {
		long sn = 0;
		for (int i = 0; i < hex.length(); i++) {
			// Each digit shifts the total left four bits, so "5331" gives 0x5, 0x53, 0x533, then
			// 0x5331; a 17th digit pushes the first one out of the 64 bits.
			sn = (sn << 4) | Character.digit(hex.charAt(i), 16);
		}
		return sn;
	}
}
