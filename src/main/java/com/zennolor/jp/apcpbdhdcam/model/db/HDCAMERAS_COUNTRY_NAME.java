/*
 * Maps each listed country or region to a fixed integer code from 1 to 48 and a short region
 * string, with OTHER using the text "OTHER". toString returns that string rather than the constant
 * name. getValueFromInt turns a stored code back into the string by scanning values(). Codes
 * follow declaration order, with JAPAN after OTHER as 48.
 */
package com.zennolor.jp.apcpbdhdcam.model.db;

/**
 * COUNTRY CODE LIST
 *
 */
public enum HDCAMERAS_COUNTRY_NAME {

    AUSTRALIA(1,"AU"),
    AUSTRIA(2,"AT"),
    BELGIUM(3,"BE"),
    BULGARIA(4,"BG"),
    CANADA(5,"CA"),
    CHILE(6,"CL"),
    COLOMBIA(7,"CO"),
    CROATIA(8,"HR"),
    CZECH_REPUBLIC(9,"CZ"),
    DENMARK(10,"DK"),
    EGYPT(11,"EG"),
    ESTONIA(12,"EE"),
    FINLAND(13,"FI"),
    FRANCE(14,"FR"),
    GERMANY(15,"DE"),
    GREECE(16,"GR"),
    HONG_KONG(17,"HK"),
    HUNGARY(18,"HU"),
    INDONESIA(19,"ID"),
    IRELAND(20,"IE"),
    ISRAEL(21,"IL"),
    ITALY(22,"IT"),
    KUWAIT(23,"KW"),
    LATVIA(24,"LV"),
    LITHUANIA(25,"LT"),
    MALAYSIA(26,"MY"),
    MEXICO(27,"MX"),
    NETHERLANDS(28,"NL"),
    NEW_ZEALAND(29,"NZ"),
    NORWAY(30,"NO"),
    PANAMA(31,"PA"),
    POLAND(32,"PL"),
    PORTUGAL(33,"PT"),
    ROMANIA(34,"RO"),
    SAUDI_ARABIA(35,"SA"),
    SINGAPORE(36,"SG"),
    SLOVAKIA(37,"SK"),
    SLOVENIA(38,"SI"),
    SOUTH_AFRICA(39,"ZA"),
    SPAIN(40,"ES"),
    SWEDEN(41,"SE"),
    SWITZERLAND(42,"CH"),
    TAIWAN(43,"TW"),
    THAILAND(44,"TH"),
    UNITED_KINGDOM(45,"GB"),
    UNITED_STATES(46,"US"),
    OTHER(47,"OTHER"),
    JAPAN(48,"JP"),
    ;

    private final int mCode;
    private final String mData;

    HDCAMERAS_COUNTRY_NAME(int code,String data){
    	mCode = code;
    	mData = data;
    }

    public int getCode(){
        return mCode;
    }

    /**
     * String concatenation and String.valueOf therefore yield the region string, for example "GB"
     * for UNITED_KINGDOM.
     */
    @Override
    public String toString(){
        return mData;
    }

    /**
     * Linear search over all constants. A code outside 1 to 48, such as 0, throws
     * IllegalArgumentException instead of returning null.
     */
    public static String getValueFromInt(int code){
        for (HDCAMERAS_COUNTRY_NAME s : HDCAMERAS_COUNTRY_NAME.values()){
            if (s.getCode() == code){
            	return s.toString();
            }
        }
        throw new IllegalArgumentException("the given number doesn't match any Country/Region.");
    }
}
