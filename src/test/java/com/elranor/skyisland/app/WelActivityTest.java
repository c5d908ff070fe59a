/*
 * Covers the splash screen's routing: with no session it opens the main screen after at least 3 s,
 * leaving during the wait opens nothing, no network shows a dialog instead, and a registered user
 * without a nickname goes to ImproveActivity. The splash waits on real time as well as the looper,
 * so the tests mix Thread.sleep with looper idles, and nextScreen polls both until a start is
 * recorded.
 */
package com.elranor.skyisland.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.avos.avoscloud.AVUser;
import com.elranor.skyisland.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The splash: routing by login state after its wait, and the no-network exit. */
@RunWith(RobolectricTestRunner.class)
public class WelActivityTest {

    /** Idles the main looper until the splash starts another screen or 8 s pass. */
    static Intent nextScreen(Activity activity) throws InterruptedException {
        // Polls every 50 ms for up to 160 rounds; null means no screen was opened within 8 s.
        for (int waited = 0; waited < 8000; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void nobodyLoggedInOpensContentAfterTheWait() throws Exception {
        AVUser.logOut();
        long start = System.currentTimeMillis();
        Activity splash = Robolectric.buildActivity(WelActivity.class).setup().get();
        Intent next = nextScreen(splash);
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        // The elapsed wall time shows the splash held for at least 3000 ms before routing.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashDuringTheWaitOpensNothing() throws Exception {
        AVUser.logOut();
        ActivityController<WelActivity> controller = Robolectric.buildActivity(WelActivity.class).setup();
        // Back, then pause, stop and destroy, all before the wait ends; the 3500 ms sleep lets the
        // wait run out so any late start would be recorded.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsTheExitDialogAndOpensNothing() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline case.
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(WelActivity.class).setup().get();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aSignedInUserWithoutNicknameOpensImprove() throws Exception {
        String name = "wel" + System.nanoTime() + "@example.com";
        User user = new User();
        user.setUsername(name);
        user.setPassword("secret1");
        user.register();
        shadowOf(Looper.getMainLooper()).idle();
        // commit writes synchronously, so the USERNAME entry is there before the splash is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit()
                .putString("USERNAME", name).commit();
        Activity splash = Robolectric.buildActivity(WelActivity.class).setup().get();
        Intent next = nextScreen(splash);
        assertEquals(ImproveActivity.class.getName(), next.getComponent().getClassName());
        // The registered user is the current user when the splash routes to ImproveActivity.
        assertEquals(name, AVUser.getCurrentUser().getUsername());
    }
}
