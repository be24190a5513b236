package com.renronor.util.base64;

/**
 * Generic decoder over Object. A failure to decode is reported as DecoderException.
 */
public interface Decoder {

    /**
     * 解码
     *
     * @param source
     *            需要解码的对象
     * @return 解码后的对象
     * @throws DecoderException
     *             如果解码失败则抛出异常
     */
    Object decode(Object source) throws DecoderException;

}
