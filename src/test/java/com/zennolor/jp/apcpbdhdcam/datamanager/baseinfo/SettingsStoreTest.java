/*
 * Robolectric tests that write and read the app's settings and call log through
 * GeneralSettingUtility and CallLogUtility, using the test application's content resolver.
 * Settings writes report success as a boolean, and a read of a key falls back to the default it is
 * given.
 */
package com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's settings and call log, kept by the providers the manifest registers for their authorities. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void eulaAgreementIsStoredUnderItsKey() {
        // Writing 0 before 1 makes the switch observable even if an earlier test left the key at
        // 1.
        assertTrue(GeneralSettingUtility.setInt(resolver, "eulaagreed", 0));
        assertEquals(0, GeneralSettingUtility.getInt(resolver, "eulaagreed", 0));
        assertTrue(GeneralSettingUtility.setInt(resolver, "eulaagreed", 1));
        assertEquals(1, GeneralSettingUtility.getInt(resolver, "eulaagreed", 0));
    }

    @Test
    public void unknownKeysAreNeitherWrittenNorRead() {
        assertFalse(GeneralSettingUtility.setInt(resolver, "no_such_key", 5));
        // The default 7 differs from the refused 5, so the read shows nothing was stored.
        assertEquals(7, GeneralSettingUtility.getInt(resolver, "no_such_key", 7));
    }

    @Test
    public void keepsTheNewestHundredOutgoingCalls() {
        CallLogUtility.deleteCalls(resolver, null, null); // other tests in this JVM may have logged calls
        // A type 3 row added first checks that trimming outgoing calls leaves other types alone.
        CallLogUtility.addCallLog(null, context, "0301", 1, 3, 1000L, 0, null);
        // i runs 0 to 100: 101 outgoing calls with dates 2000 to 2100, one more than the hundred
        // kept.
        for (int i = 0; i <= 100; i++) {
            CallLogUtility.addCallLog(null, context, "09" + i, 1, 2, 2000L + i, 10, null);
        }
        // The newest date, 2100, comes from i = 100, whose number is "09100".
        assertEquals("09100", CallLogUtility.getLastOutgoingNumber(context));
        try (Cursor c = CallLogUtility.queryCalls(resolver, new String[] {"number"}, "type = 2", null, null)) {
            assertEquals(100, c.getCount());
        }
        try (Cursor c = CallLogUtility.queryCalls(resolver, new String[] {"number"}, "type = 3", null, null)) {
            assertEquals(1, c.getCount());
        }
    }
}
