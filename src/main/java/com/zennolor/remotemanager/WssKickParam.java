/*
 * Holds one typed parameter of a kick request: a type code, a declared size and the payload
 * buffer, set through the constructor or the public fields.
 */
package com.zennolor.remotemanager;

import java.nio.ByteBuffer;

/** WSS kick parameter data.*/
public class WssKickParam {
    public static final int E_WEBSCLIB_PARAM_TYPE_UNKNOWN   = 0;
    public static final int E_WEBSCLIB_PARAM_TYPE_JSON      = 1;
    public static final int E_WEBSCLIB_PARAM_TYPE_BINARY    = 2;
    public static final int E_WEBSCLIB_PARAM_TYPE_SDP       = 3;
    public static final int E_WEBSCLIB_PARAM_TYPE_ENCJSON   = 5;
    public static final int E_WEBSCLIB_PARAM_TYPE_ENCBINARY = 6;
    public static final int E_WEBSCLIB_PARAM_TYPE_ENCSDP    = 7;

    /**
     * These codes are visible only inside the package; WssKickReqInfo.toString names all ten
     * codes.
     */
    static final int E_WEBSCLIB_PARAM_TYPE_STATUS       = 4;
    static final int E_WEBSCLIB_PARAM_TYPE_SSL_HELLO    = 8;
    static final int E_WEBSCLIB_PARAM_TYPE_SSL_SEQ      = 9;
    
    public WssKickParam(int paramType, int paramSize, ByteBuffer param) {
        this.paramType = paramType;
        this.paramSize = paramSize;
        this.param = param;
    }
    
    public int paramType;
    /**
     * Taken as given; nothing checks it against the buffer's length.
     */
    public int paramSize;
    public ByteBuffer param;
}
