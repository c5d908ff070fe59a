/*
 * Runs the app under Robolectric as a single JUnit test. start resolves the launcher activity,
 * then handles at most ten screens: each is built, the main looper is idled, and the screen is
 * polled until it starts the next activity. print walks the visible view tree and writes out its
 * texts but skips pagers. printPages therefore uses pager to find a ViewPager and prints each
 * page's fragment view separately.
 */
package com.elranor.skyisland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does what Android does with the app. It starts the manifest's launcher activity, lets
 * real time pass while idling the main looper, follows each activity that is started and prints
 * each screen's activity name and the text it shows, page by page where a screen has pages. Run
 * by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first matching activity; if the manifest declares no launcher activity, get(0)
        // throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent intent = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // Stops after ten screens, so screens that keep starting each other still end. The loop
        // also ends when a screen starts nothing within its wait.
        for (int screen = 0; intent != null && screen < 10; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the activity through create, start and resume and makes it visible, so
            // its views exist before printing.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Cleared so the wait below can tell whether this screen started anything.
            intent = null;
            // The screen's own waits run on real threads: give them up to 8 s to start another.
            for (int waited = 0; waited < 8000 && intent == null; waited += 100) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) {
                    // Sleeps only while nothing has been started. A screen that moves on at once
                    // costs no delay; the last screen, which starts nothing, costs about 80 rounds
                    // of 100 ms.
                    Thread.sleep(100);
                }
            }
            System.out.println("== " + type.getSimpleName());
            print(activity.getWindow().getDecorView());
            printPages(activity);
        }
    }

    /**
     * A pager builds only the page shown and its neighbours, so each page is shown in turn and
     * its own text printed.
     */
    private static void printPages(Activity activity) throws InterruptedException {
        ViewPager pager = pager(activity.getWindow().getDecorView());
        if (pager == null) {
            return;
        }
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // false skips the scroll animation, so the page becomes current at once.
            pager.setCurrentItem(i, false);
            // Ten rounds of idle plus 100 ms of real time, about a second per page, let the page's
            // background work post its results.
            for (int waited = 0; waited < 1000; waited += 100) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            // The tag is the name FragmentPagerAdapter gives its fragments, built from the pager's
            // id and the position. The cast requires the activity to be a FragmentActivity.
            Fragment page = ((FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            System.out.println("-- page " + (i + 1));
            print(page.getView());
        }
    }

    /**
     * Depth-first search that returns the first ViewPager found, or null when the tree has none.
     */
    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = pager(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree, and so does a pager, whose pages
        // printPages prints one at a time.
        if (view.getVisibility() != View.VISIBLE || view instanceof ViewPager) {
            return;
        }
        // Buttons and edit fields pass too, since they extend TextView; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
