package com.renronor.util.base64;

/**
 * Byte-array form of Encoder: raw bytes in, encoded bytes out.
 */
public interface BinaryEncoder extends Encoder {

    // -------------------------------------------------------- Public Methods

    /**
     * 字节数组编码
     *
     * @param source
     *            字节数组
     * @return 编码后的字节数组
     */
    byte[] encode(byte[] source);

}
