package com.renronor.util.base64;

/**
 * Byte-array form of Decoder: raw bytes in, decoded bytes out.
 */
public interface BinaryDecoder extends Decoder {

    // -------------------------------------------------------- Public Methods

    /**
     * 字节数组解码
     *
     * @param source
     *            字节数组b
     * @return 解码后的字节数组
     */
    byte[] decode(byte[] source);

}
