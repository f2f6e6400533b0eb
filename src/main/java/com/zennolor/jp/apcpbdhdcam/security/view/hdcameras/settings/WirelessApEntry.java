package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import java.io.Serializable;
import java.util.Comparator;

/**
 * The class is entity represent wireless ap data.
 */
public class WirelessApEntry {
    /**
     * Public fields with plain getters. Nothing here validates or copies them.
     */
    public int type;
    public int flags;
    public String label;
    public int rank;
    public String key;
    public int priority;

    /**
     * Get type of wireless ap
     *
     * @return type
     */
    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * get label of wireless ap
     *
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * get rank of wireless ap
     *
     * @return rank
     */
    public int getRank() {
        return rank;
    }
    public String getKey() {
        return key;
    }

    /**
     * get priority of wireless ap
     *
     * @return priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * The class is comparator of two wireless ap
     */
    public static class PriorityComparator implements
            Serializable, Comparator {

        /**
         * Compare two wireless ap
         *
         * @param object object
         * @param target target
         * @return compare result
         */
        public int comparePriority(final WirelessApEntry object, final WirelessApEntry target) {
            // Ascending by priority. For example, priorities 2 and 5 give -3, so the entry with 2
            // sorts first.
            return object.getPriority() - target.getPriority();
        }

        @Override
        public int compare(Object object, Object target) {
            // Raw Comparator. Both arguments must be WirelessApEntry, or the cast throws
            // ClassCastException.
            return comparePriority((WirelessApEntry) object, (WirelessApEntry) target);
        }
    }

    /**
     * The class is comparator of two wireless ap
     */
    public static class RankComparator implements
            Serializable, Comparator {

        /**
         * Compare two wireless ap
         *
         * @param object object
         * @param target target
         * @return compare result
         */
        public int compareRank(final WirelessApEntry object, final WirelessApEntry target) {
            // Ascending by rank. For example, ranks 7 and 3 give 4, so the entry with rank 3 sorts
            // first.
            return object.getRank() - target.getRank();
        }

        @Override
        public int compare(Object object, Object target) {
            // Raw Comparator. Both arguments must be WirelessApEntry, or the cast throws
            // ClassCastException.
            return compareRank((WirelessApEntry) object, (WirelessApEntry) target);
        }
    }
}
