/*
 * Wraps the ordered parameters of one kick request, each a WssKickParam tagged with a type code.
 * createKickReqInfo turns a JSONObject into a single JSON or ENCJSON parameter. The getters pick
 * parameters back out by type: getJson parses the first JSON-typed entry that succeeds, getBinary
 * copies the first binary entry, and getAllBinarySize with getAllBinary join every binary payload
 * in list order. paramNum, not the list size, bounds those scans, so callers who fill paramInfo
 * directly must keep it no larger than paramInfo.size().
 */
package com.zennolor.remotemanager;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** WSS information */
public class WssKickReqInfo {
    private static final String CHARSET_NAME = "UTF-8";

    public List<WssKickParam> paramInfo;
    public String targetId;
    public int kickId;
    /**
     * Count of entries the getters scan; createKickReqInfo sets it to the list size, otherwise the
     * caller sets it.
     */
    public int paramNum;

    /**
     * Create manager class for WSS kick parameter.
     */
    public WssKickReqInfo() {
        paramInfo = new ArrayList<>();
    }

    /**
     * Decodes a buffer as UTF-8. A buffer with a backing array is decoded whole, ignoring position
     * and limit. Otherwise the remaining bytes are read, which advances the position, so a second
     * call on that buffer returns "". Null gives "", so callers test length instead of null.
     */
    public static String byteBufferToString(ByteBuffer buffer) {
        String str = "";
        if (buffer == null) return str;

        try {
            byte[] data  = null;
            
            if (buffer.hasArray()) {
                data = buffer.array();
            } else {
                data = new byte[buffer.remaining()];
                buffer.get(data);
            }
            str = new String(data, CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Create request data.
     * @param msg JSON data.
     * @return Create object.
     */
    @Deprecated
    public static WssKickReqInfo createKickReqInfo(JSONObject msg) {
        // Same as the two-argument form with needEncrypt false, which gives a plain JSON
        // parameter.
        return createKickReqInfo(msg,false);
    }

    /**
     * Create request data.
     * @param msg JSON data.
     * @param needEncrypt Whether the data is marked as encrypted JSON.
     * @return Create object.
     */
    public static WssKickReqInfo createKickReqInfo(JSONObject msg, boolean needEncrypt) {
        // Serializes msg to UTF-8 and stores it as the only parameter, typed ENCJSON when
        // needEncrypt is true and JSON otherwise; the bytes are the same either way, only the tag
        // differs. targetId and kickId keep their defaults, null and 0. Returns null for a null
        // msg.
        if (msg == null) return null;
        try {
            String strData = msg.toString();
            byte[] data    = strData.getBytes(CHARSET_NAME);
            ByteBuffer buf = ByteBuffer.allocate(data.length);
            // put leaves the position at the end, but heap buffers are read back through array(),
            // so readers still see the whole payload.
            buf.put(data);

            int paramtype  = (needEncrypt ? WssKickParam.E_WEBSCLIB_PARAM_TYPE_ENCJSON : WssKickParam.E_WEBSCLIB_PARAM_TYPE_JSON);

            WssKickReqInfo kickreq = new WssKickReqInfo();
            kickreq.paramInfo.add(new WssKickParam(paramtype, data.length, buf));
            // Always 1 here, keeping the loop bound equal to the list size.
            kickreq.paramNum = kickreq.paramInfo.size();

            return kickreq;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get binary format data
     * @return data
     */
    public byte[] getBinary() {
        // Returns a copy of the first BINARY or ENCBINARY payload among the first paramNum
        // entries, or null if there is none. A heap buffer is copied whole from its backing array.
        // Other buffers give their remaining bytes and are consumed, so later getAllBinarySize or
        // getAllBinary calls see fewer bytes from them. A binary entry with a null buffer ends the
        // search with null.
        if (paramNum <= 0 || paramInfo == null) {
            return null;
        }
        if (paramInfo.size() <= 0) return null;

        for (int i=0; i<paramNum; i++) {
            WssKickParam param = paramInfo.get(i);
            if (param == null) continue;

            int paramType = param.paramType;
            if(paramType == WssKickParam.E_WEBSCLIB_PARAM_TYPE_BINARY ||
               paramType == WssKickParam.E_WEBSCLIB_PARAM_TYPE_ENCBINARY){
                byte[] data = null;

                try {
                    if (param.param != null) {
                        if (param.param.hasArray()) {
                            byte[] tmp = param.param.array();
                            data = Arrays.copyOf(tmp, tmp.length);
                        } else {
                            data = new byte[param.param.remaining()];
                            param.param.get(data);
                        }
                        return data;
                    }
                } catch (BufferUnderflowException e) {
                    e.printStackTrace();
                }
                return data;
            }
        }
        return null;
    }

    /**
     * Get size of all binary format data.
     * @return All binary data size.
     */
    public int getAllBinarySize() {
        // Sums every BINARY and ENCBINARY payload among the first paramNum entries, counting the
        // full backing array for heap buffers and the remaining bytes otherwise, without consuming
        // anything. Entries with null buffers add 0. Binary payloads of 3 and 5 bytes plus a JSON
        // entry give 8.
        if (paramNum <= 0 || paramInfo == null) return 0;
        if (paramInfo.size() <= 0) return 0;

        int allBinary = 0;
        byte[] data = null;
        for (int i=0; i<paramNum; i++) {
           WssKickParam param = paramInfo.get(i);
           if (param == null) continue;
           
           int paramType = param.paramType;
           if (paramType == WssKickParam.E_WEBSCLIB_PARAM_TYPE_BINARY ||
               paramType == WssKickParam.E_WEBSCLIB_PARAM_TYPE_ENCBINARY){
                
                try {
                    if (param.param != null) {
                        if (param.param.hasArray()) {
                            data = param.param.array();
                            allBinary += data.length;
                        } else {
                            allBinary += param.param.remaining();
                        }
                    }
                } catch (BufferUnderflowException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        }
        return allBinary;
    }

    /**
     * Get all binary format data
     * @return data
     */
    public byte[] getAllBinary() {
        // Allocates exactly getAllBinarySize bytes and copies each binary payload in list order,
        // so 3- and 5-byte payloads become one 8-byte array with the first at offset 0. Sizes must
        // not change between the two passes, or put overflows. Non-array buffers are consumed.
        // Returns null when there are no entries, and an empty array when there are entries but
        // none are binary.
        if (paramNum <= 0 || paramInfo == null) return null;
        if (paramInfo.size() <= 0) return null;

        int allBinarySize = getAllBinarySize();
        byte[] data = null;
        ByteBuffer allBinary = ByteBuffer.allocate(allBinarySize);
        Logging.log(3,"allBinarySize="+allBinarySize);
        for (int i=0; i<paramNum; i++) {
           WssKickParam param = paramInfo.get(i);
           if (param == null) continue;
           
           int paramType = param.paramType;
           if (paramType == WssKickParam.E_WEBSCLIB_PARAM_TYPE_BINARY ||
               paramType == WssKickParam.E_WEBSCLIB_PARAM_TYPE_ENCBINARY){
                try {
                    if (param.param != null) {
                        if (param.param.hasArray()) {
                            allBinary.put(param.param.array());
                        } else {
                            data = new byte[param.param.remaining()];
                            param.param.get(data);
                            allBinary.put(data);
                        }
                    }
                } catch (BufferUnderflowException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        // Returns the backing array itself, already full because the allocation matched the total.
        return allBinary.array();
    }

    /**
     * Get JSON object.
     * @return JSON data.
     */
    public JSONObject getJson() {
        // Parses the first JSON or ENCJSON entry among the first paramNum whose text is non-empty
        // and valid. Entries that fail to parse are logged and skipped, so a later valid entry can
        // still win. Returns null when none parses.
        if (paramNum <= 0 || paramInfo == null) return null;
        if (paramInfo.size() <= 0) return null;

        JSONObject msg = null;

        for (int i=0; i<paramNum; i++) {
            WssKickParam param = paramInfo.get(i);
            if (param == null) continue;

            int paramType = param.paramType;
            if (paramType == WssKickParam.E_WEBSCLIB_PARAM_TYPE_JSON ||
                paramType == WssKickParam.E_WEBSCLIB_PARAM_TYPE_ENCJSON){
                String str = byteBufferToString(param.param);
                if (str.length() > 0) {
                    try {
                        msg = new JSONObject(str);
                        break;
                    } catch (JSONException e) {
                        Logging.log(6,"Json parse error");
                        e.printStackTrace();
                    }
                }
            }
        }

        return msg;
    }

    /**
     * Get WSS kick request data as string value.
     * @return WSS kick request data.
     */
    @Override
    public String toString() {
        // Builds a multi-line dump: a header with targetId, kickId and paramNum, then one line per
        // entry across all of paramInfo, not just the first paramNum. JSON and ENCJSON entries
        // print a type line followed by their decoded text. Other known types print only their
        // name, and unrecognised codes print NONE. Decoding a buffer without a backing array
        // consumes it.
        StringBuffer buf = new StringBuffer();
        buf.append("(");
        buf.append("\n");
        buf.append(" target/senderId = " + targetId);
        buf.append(" kickId = " + kickId);
        buf.append(" paramNum = " + paramNum);
        buf.append("\n");
        if (paramInfo == null) {
            buf.append(" paramInfo is null");
            buf.append("\n");
        } else {
            for (int i=0; i<paramInfo.size(); i++) {
                String text;
                WssKickParam param = paramInfo.get(i);
                if (param == null) {
                    text = " paramInfo[" + i + "] is null";
                } else {
                    switch (param.paramType) {
                        case WssKickParam.E_WEBSCLIB_PARAM_TYPE_UNKNOWN:
                            text = " paramInfo[" + i + "] is UNKNOWN";
                            break;
                        case WssKickParam.E_WEBSCLIB_PARAM_TYPE_JSON:
                            buf.append(" paramInfo[" + i + "] is JSON");
                            buf.append("\n");
                            String jsonstr = byteBufferToString(param.param);
                            // continue skips the append below, so an empty payload leaves only the
                            // type line.
                            if (jsonstr.length() <= 0) continue;
                            text = " " + jsonstr;
                            break;
                        case WssKickParam.E_WEBSCLIB_PARAM_TYPE_BINARY:
                            text = " paramInfo[" + i + "] is BINARY";
                            break;
                        case WssKickParam.E_WEBSCLIB_PARAM_TYPE_SDP:
                            text = " paramInfo[" + i + "] is SDP";
                            break;
                        case WssKickParam.E_WEBSCLIB_PARAM_TYPE_ENCJSON:
                            buf.append(" paramInfo[" + i + "] is ENCJSON");
                            buf.append("\n");
                            String encjsonstr = byteBufferToString(param.param);
                            if (encjsonstr.length() <= 0) continue;
                            text = " " + encjsonstr;
                            break;
                        case WssKickParam.E_WEBSCLIB_PARAM_TYPE_ENCBINARY:
                            text = " paramInfo[" + i + "] is ENCBINARY";
                            break;
                        case WssKickParam.E_WEBSCLIB_PARAM_TYPE_ENCSDP:
                            text = " paramInfo[" + i + "] is ENCSDP";
                            break;
                        case WssKickParam.E_WEBSCLIB_PARAM_TYPE_STATUS:
                            text = " paramInfo[" + i + "] is STATUS";
                            break;
                        case WssKickParam.E_WEBSCLIB_PARAM_TYPE_SSL_HELLO:
                            text = " paramInfo[" + i + "] is SSL_HELLO";
                            break;
                        case WssKickParam.E_WEBSCLIB_PARAM_TYPE_SSL_SEQ:
                            text = " paramInfo[" + i + "] is SSL_SEQ";
                            break;
                        default:
                            text = " paramInfo[" + i + "] is NONE";
                            break;
                    }
                }
                buf.append(text);
                buf.append("\n");
            }
        }
        buf.append(")");
        buf.append("\n");

        return buf.toString();
    }
}
