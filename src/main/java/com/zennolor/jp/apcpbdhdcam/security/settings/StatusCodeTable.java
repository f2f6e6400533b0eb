/*
 * One entry pairs a key with a title string resource and a value. StatusCodeRegistry keeps entries
 * in one static map, keyed by key in insertion order and shared by every caller. Lookups never
 * fail: a missing key gives value 1 or the hdcameras_normal title.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class StatusCodeTable {
    int key;
    int titleRes;
    int value;
    public StatusCodeTable(int key, int titleRes, int value) {
        this.key = key;
        this.titleRes=titleRes;
        this.value=value;
    }

    public static class StatusCodeRegistry {
        static LinkedHashMap<Integer,StatusCodeTable> entries = new LinkedHashMap<Integer,StatusCodeTable>();
        static public int getValue(int key) {
            StatusCodeTable s=entries.get(key);
            if(s!=null) return s.value;
            else return 1;
        }
        static public void clear(){entries.clear();}
        /**
         * A second put with the same key replaces the entry but keeps its original place in the
         * iteration order.
         */
        static public void put(StatusCodeTable s) { entries.put(s.key, s); }
        static public int getTitleRes(int key) {
            StatusCodeTable s=entries.get(key);
            if(s!=null) return s.titleRes;
            else return R.string.hdcameras_normal;
        }
        /**
         * Returns the first key in insertion order whose value matches, or 1 when none does; for
         * example, after putting keys 5 and then 7, both with value 2, getKeyByValue(2) returns 5.
         */
        public static int getKeyByValue(int value) {
            Iterator<StatusCodeTable> iterator = entries.values().iterator();
            while (iterator.hasNext()) {
                StatusCodeTable s=iterator.next();
                if(s.value==value) return s.key;
            }
            return 1;
        }
    }

}
