/*
 * Drives the recording screen end to end under Robolectric, against the cloud SDK's live calls.
 * Each test first signs up a fresh user. It then opens CreationActivity as the record button would
 * and lets real time and the paused frame clock advance together, so the countdown, the record bar
 * and the background writes all progress. It then checks views, toasts and the saved cloud
 * objects. The helpers startTake, written and find all depend on idle to let background answers
 * reach the main looper. Steps must keep their order: a take has to be started, stopped after at
 * least five seconds and written before effects, conversion or publishing can be exercised.
 */
package com.elranor.skyisland.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SignUpCallback;
import com.elranor.skyisland.Microphone;
import com.elranor.skyisland.entity.SoundRecorder;
import com.elranor.skyisland.entity.SoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Recording a take, publishing it, and the first-time tip, as the record button starts them. */
@RunWith(RobolectricTestRunner.class)
public class CreationActivityTest {

    /**
     * The user signed up before each test; the publishing test finds its voice, relation and
     * record count through this object's id and username.
     */
    AVUser user;

    @Before
    public void logIn() {
        // Frames (the 120 s record bar) run only as the clock is moved, not all at once on idle.
        ShadowChoreographer.setPaused(true);
        // The shadowed AudioRecord takes its samples from a Microphone instance, so a take started
        // in a test has audio to write.
        ShadowAudioRecord.setSource(new Microphone());
        user = new AVUser();
        // The nanoTime suffix keeps every run's username distinct, so sign-up never meets a name
        // already taken.
        user.setUsername("maker" + System.nanoTime());
        user.setPassword("pw");
        user.put("nickname", "Maker");
        user.put("gender", "1");
        // Starting at 0 lets the publishing test expect exactly 1 after one voice is saved.
        user.put("recordnumber", 0);
        user.put("head_pic", "http://127.0.0.1:9/head.png");
        // The callback ignores the outcome; the test waits for the answer with idle(0) below
        // rather than inside the callback.
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
            }
        });
        idle(0);
    }

    /** Lets ms (at least 20) of real time pass, and the main looper's clock and frames with it. */
    static void idle(long ms) {
        long start = System.currentTimeMillis();
        long moved = 0;
        // A do-while always runs once, so idle(0) still sleeps 20 ms and gives the looper one
        // step.
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            long now = System.currentTimeMillis() - start;
            // Moves the looper only by the real time passed since the previous step, so its clock
            // keeps pace with the wall clock: if 23 ms and then 41 ms have passed, it moves 23 ms
            // and then 18 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - moved));
            moved = now;
        } while (moved < ms);
    }

    static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the named field must be
        // declared there and not in a superclass.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Opens the screen as the record button does and waits until the countdown gives way to recording. */
    static CreationActivity startTake(Intent intent) {
        // setup() runs create, start, resume and visible, so the countdown begins at once.
        CreationActivity activity = Robolectric.buildActivity(CreationActivity.class, intent).setup().get();
        idle(0);
        View light = activity.findViewById(R.id.light);
        // Polls every 50 ms for up to 6 s for the light view, which turns visible once recording
        // runs; the assert after the loop fails if it never does.
        for (int t = 0; t < 6000 && light.getVisibility() != View.VISIBLE; t += 50) {
            idle(50);
        }
        assertEquals(View.VISIBLE, light.getVisibility());
        return activity;
    }

    /** Waits, as a person does, until the stopped take is written, and gives its SoundService. */
    static SoundService written(CreationActivity activity) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.creation_pager);
        // Reads the pager adapter's private soundService, the same instance the screen writes the
        // take with.
        SoundService sound = (SoundService) field(pager.getAdapter(), "soundService");
        // The wav path stays null until the write ends; after 3 s the service is returned anyway,
        // so the caller's asserts show what went wrong.
        for (int t = 0; t < 3000 && sound.getWavFilePath() == null; t += 50) {
            idle(50);
        }
        return sound;
    }

    @Test
    public void aTakeShorterThanFiveSecondsGoesOnAndALongerOneOffersEffects() throws Exception {
        long start = System.currentTimeMillis();
        CreationActivity activity = startTake(new Intent().putExtra("start", true));
        // the 12 countdown frames at 4 a second come first
        assertTrue(System.currentTimeMillis() - start >= 2900);
        TextView time = (TextView) activity.findViewById(R.id.timetextview);
        View mac = activity.findViewById(R.id.mac);

        // With frames paused, only idleFor moves the bar; it counts down from 120 s, so 3 s later
        // it reads 117S.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("117S", time.getText().toString());
        // At about 3 s the take is under five seconds, so stopping is refused with a toast and the
        // effects board stays hidden.
        mac.performClick();
        assertEquals(activity.getString(R.string.pageradapter_shortest), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.option_bord).getVisibility());

        // Two more seconds bring the take to about 5 s, so the next click stops it and shows the
        // effects and next button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        mac.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.light).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.option_bord).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.creation_next).getVisibility());

        // Once the take is written, the second effect plays its own file; the play button is
        // back when the preview ends.
        SoundService sound = written(activity);
        View play = activity.findViewById(R.id.play_btn);
        activity.findViewById(R.id.two_img).performClick();
        assertEquals(View.INVISIBLE, play.getVisibility());
        SoundRecorder recorder = (SoundRecorder) field(sound, "soundRecorder");
        // Choosing the second effect points the service's current wav path at the recorder's
        // low-pitch output.
        assertEquals(recorder.lowPitchFileOP.getFileOutputPath(), sound.getWavFilePath());
        for (int t = 0; t < 3000 && play.getVisibility() != View.VISIBLE; t += 50) {
            idle(50);
        }
        assertEquals(View.VISIBLE, play.getVisibility());

        // back returns to the record board for a new take, and from there leaves
        View back = activity.findViewById(R.id.creation_back);
        // The first back only hides next and keeps the screen; the second one finishes it.
        back.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.creation_next).getVisibility());
        assertFalse(activity.isFinishing());
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void publishingSavesTheVoiceOnceItHasADescriptionAtMostThreeTagsAndACover() throws Exception {
        // from the Hot page's record button, not the first time
        WelActivity.isFirstInDaoshu = false;
        // Opens the Hot page with the first-time flag cleared, so its record button starts
        // CreationActivity directly and not the tip.
        ActivityController<ContentActivity> home = Robolectric.buildActivity(ContentActivity.class).setup();
        idle(0);
        home.get().findViewById(R.id.record_start).performClick();
        // Pausing the home screen mirrors leaving it, so home.resume() at the end runs its resume
        // path.
        home.pause();
        // The intent the record button sent is replayed to build the recording screen.
        CreationActivity activity = startTake(shadowOf(home.get()).getNextStartedActivity());
        // 5200 ms of real and looper time passes the five-second minimum with a margin.
        idle(5200);
        activity.findViewById(R.id.mac).performClick();
        SoundService sound = written(activity);
        // next shows the description page and converts the take; back returns to the effects,
        // and next again
        ViewPager pager = (ViewPager) activity.findViewById(R.id.creation_pager);
        View upload = activity.findViewById(R.id.creation_upload);
        activity.findViewById(R.id.creation_next).performClick();
        // Next starts the mp3 conversion; waits up to 3 s for isMp3Done before stepping back.
        for (int t = 0; t < 3000 && !sound.isMp3Done(); t += 50) {
            idle(50);
        }
        activity.findViewById(R.id.creation_back).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, upload.getVisibility());
        activity.findViewById(R.id.creation_next).performClick();
        assertEquals(1, pager.getCurrentItem());

        // With no description, no tags and no cover, upload is refused with the nothing toast.
        upload.performClick();
        assertEquals(activity.getString(R.string.pageradapter_nothing), ShadowToast.getTextOfLatestToast());

        // a description with a face from the face panel
        String words = "Hello " + System.nanoTime();
        EditText edit = (EditText) activity.findViewById(R.id.description_edit);
        edit.setText(words);
        // The cursor sits at the end, so the face is inserted after the words as its tag text.
        edit.setSelection(words.length());
        activity.findViewById(R.id.phiz_button).performClick();
        activity.findViewById(R.id.e_01).performClick();
        String description = words + "[e_01]";
        assertEquals(description, edit.getText().toString());

        int[] tags = {R.id.tag1, R.id.tag2, R.id.tag3, R.id.tag4};
        // The fourth tag click is refused with the tag toast, leaving the first three chosen.
        for (int tag : tags) {
            activity.findViewById(tag).performClick();
        }
        assertEquals(activity.getString(R.string.pageradapter_tag), ShadowToast.getTextOfLatestToast());

        // Description and tags are not enough: without a cover the upload is still refused.
        upload.performClick();
        assertEquals(activity.getString(R.string.pageradapter_nothing), ShadowToast.getTextOfLatestToast());

        // the cover, cropped from the gallery into imageUri
        activity.findViewById(R.id.top_bord_bg).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button picks the gallery; idling lets the pick start so it can be read
        // back.
        idle(0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A small PNG is written where imageUri points, so the handed-back result finds a picture
        // there.
        File picture = new File(CreationActivity.imageUri.getPath());
        picture.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());

        upload.performClick();
        // Waits up to 5 s for the upload to save and finish the screen.
        for (int t = 0; t < 5000 && !activity.isFinishing(); t += 50) {
            idle(50);
        }
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.pageradapter_successful), ShadowToast.getTextOfLatestToast());

        AVObject voice = find(new AVQuery<AVObject>("Voice").whereEqualTo("publisher", user.getObjectId())).get(0);
        assertEquals(description, voice.get("description"));
        // Tags are stored joined by spaces; trim drops the outer ones, leaving the first three
        // buttons' names.
        assertEquals("Funny  Music  Story", ((String) voice.get("tag")).trim());
        int length = (Integer) voice.get("length");
        // Length is whole seconds of a take of about 5.2 s, so either 5 or 6 is accepted.
        assertTrue(length >= 5 && length <= 6);
        assertEquals(true, voice.get("permission"));
        assertFalse(((String) voice.get("lipstring")).isEmpty());
        assertTrue(((AVFile) voice.get("voice_file")).getUrl().startsWith("http"));
        assertTrue(((String) voice.get("cover")).startsWith("http"));
        // The user's worklist relation must hold the new voice.
        AVObject work = find(user.getRelation("worklist").getQuery()).get(0);
        assertEquals(voice.getObjectId(), work.getObjectId());
        AVUser stored = (AVUser) find(AVUser.getQuery().whereEqualTo("username", user.getUsername())).get(0);
        // recordnumber is reread from the server: 0 before, 1 after one publish.
        assertEquals(1, ((Number) stored.get("recordnumber")).intValue());

        // first on the Hot page when it shows again
        home.resume();
        // Resuming the Hot page reloads it; 300 ms lets the query answer.
        idle(300);
        ListView list = (ListView) home.get().findViewById(R.id.anim_list_view);
        // The first row after the headers must be the voice just published.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(description, ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    static <T extends AVObject> List<T> find(AVQuery<T> query) {
        final List<T> found = new ArrayList<T>();
        query.findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> objects, AVException e) {
                found.addAll(objects);
            }
        });
        idle(0);
        return found;
    }

    @Test
    public void theTipShowsOnceAndItsTapGoesOnToRecording() {
        // the splash reads the first-run flags of a fresh install
        Robolectric.buildActivity(WelActivity.class).create();
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class).setup().get();
        idle(0);
        content.findViewById(R.id.record_start).performClick();
        // On a fresh install the record button opens TipActivity instead of recording.
        Intent tipIntent = shadowOf(content).getNextStartedActivity();
        assertEquals(TipActivity.class.getName(), tipIntent.getComponent().getClassName());

        TipActivity tip = Robolectric.buildActivity(TipActivity.class, tipIntent).setup().get();
        // The tip's content is one ImageView, the first child of the content frame.
        ImageView picture = (ImageView) ((ViewGroup) tip.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.daoshu, shadowOf(picture.getDrawable()).getCreatedFromResId());
        picture.performClick();
        assertTrue(tip.isFinishing());
        // The tap saves the flag as false, so the tip shows only once.
        assertFalse(WelActivity.sharedPreferences.getBoolean("isIsFirstInDaoshu", true));
        // The next started activity is CreationActivity with start set, so recording begins
        // without a second tap.
        Intent next = shadowOf(content).getNextStartedActivity();
        assertEquals(CreationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("start", false));
    }
}
