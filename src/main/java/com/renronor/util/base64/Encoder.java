package com.renronor.util.base64;

/**
 * Generic encoder over Object. A failure to encode is reported as EncoderException.
 */
public interface Encoder {

    /**
     * 编码
     *
     * @param source
     *            需要编码的对象
     * @return 编码后的对象
     */
    Object encode(Object source) throws EncoderException;

}
