package com.zennolor.jp.apcpbdhdcam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;

import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.view.startup.Eula;
import com.zennolor.jp.apcpbdhdcam.security.view.startup.StartUpBlankActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.startup.StartUpGetIdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start, as a phone runs it: MyApplication from the manifest, then the launcher screen.
 * {@code mvn -B test -Dtest=StartUpTest} prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** Starts the screen an intent names and returns the next one it starts. */
    private Intent follow(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen: " + screen.getSimpleName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(),
                StartUpBlankActivity.class.getName());
    }

    @Test
    public void firstStartAsksForTheEula() throws Exception {
        // The settings database is the app's singleton: another test in this JVM may have agreed already.
        GeneralSettingUtility.setInt(resolver, "eulaagreed", 0);
        Intent next = follow(launcher());
        assertEquals(Eula.class.getName(), next.getComponent().getClassName());
        assertEquals(0, GeneralSettingUtility.getInt(resolver, "eulaagreed", 0));
    }

    @Test
    public void agreedStartGoesOnToTheIdScreen() throws Exception {
        GeneralSettingUtility.setInt(resolver, "eulaagreed", 1);
        GeneralSettingUtility.setInt(resolver, "privacy_notice_displayed", 1);
        Intent next = follow(launcher().setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "shared"));
        assertEquals(StartUpGetIdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("shared", next.getStringExtra("EXTRA_TEXT"));
        for (int hop = 0; hop < 4 && next != null; hop++) {
            next = follow(next);
        }
    }
}
