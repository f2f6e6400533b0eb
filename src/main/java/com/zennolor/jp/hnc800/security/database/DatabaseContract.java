package com.zennolor.jp.hnc800.security.database;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.DeviceActionInfoTable;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.DisplayedNodesTable;

/**
 * The default rows the HNC800 settings database is seeded with. These are the same values as
 * SecurityDatabaseContract's tables hold, in the array form the HNC800 helper reads.
 */
public class DatabaseContract {
    public static final class DeviceDefaults {
        /** The alert type names each base number gets a deviceactioninfo row for. */
        public static final class ActionNames {
            public static final String[] keys = DeviceActionInfoTable.alertTypes.toArray(new String[0]);
        }

        /** Country codes and device flags of the displayed_nodes rows. */
        public static final class DisplayNodeDefaults {
            public static final int[] countries = new int[DisplayedNodesTable.countryValues.size()];
            static {
                for (int i = 0; i < countries.length; i++) {
                    countries[i] = DisplayedNodesTable.countryValues.get(i);
                }
            }
            public static final int[][] devices = DisplayedNodesTable.flags;
        }
    }
}
