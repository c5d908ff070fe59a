/*
 * Exercises HomePageActivity against the cloud SDK. Helpers sign up users, publish voices, follow,
 * fetch records and produce PNG bytes, and each one idles the main looper afterwards so the SDK
 * callbacks run before the next step. open builds the page for a given user id, or with no intent
 * for the current user's own page. The tests cover header counts and 25-row paging per tab,
 * empty-tab placeholders, following from the header and from rows, and picture uploads from the
 * gallery. They also cover the intro editor, picture loading on recycled rows through a local
 * socket that answers on demand, and that destroying the page stops Volley's dispatcher threads.
 * Signing up makes that user current, so the order of user() calls decides who is viewing.
 */
package com.elranor.skyisland.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.elranor.skyisland.view.FaceEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;

/** A user's home page: own and another's, follows, pictures and the intro. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    /**
     * The picture URL given to every fixture profile and voice; the upload test checks that its
     * uploads replace it.
     */
    static final String PIC = "http://127.0.0.1:9/pic.png";
    /**
     * No-op callbacks; tests wait for results by idling instead of inside the callbacks.
     */
    static final SaveCallback SAVED = new SaveCallback() {
        public void done(AVException e) { }
    };
    static final FollowCallback FOLLOWED = new FollowCallback() {
        public void done(AVObject o, AVException e) { }
    };

    static void idle() {
        // Runs what is queued on the main looper; unlike CreationActivityTest.idle it neither
        // sleeps nor moves the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs up a user with a complete profile; it becomes the current one. */
    static AVUser user(String intro) {
        AVUser u = new AVUser();
        String name = "hp" + System.nanoTime();
        u.setUsername(name);
        u.setPassword("secret1");
        u.put("nickname", name);
        // Gender "2" is the value the own-page test expects to draw as home_page_female.
        u.put("gender", "2");
        u.put("intro", intro);
        u.put("head_pic", PIC);
        u.put("recordnumber", 0);
        // A signed-up user becomes the current one, so the last user() call decides who opens
        // pages.
        u.signUpInBackground(new SignUpCallback() {
            public void done(AVException e) { }
        });
        idle();
        return u;
    }

    /** Publishes count voices for owner, as sendVoice leaves them. */
    static void voices(AVUser owner, int count, boolean permission) {
        for (int i = 0; i < count; i++) {
            AVObject v = new AVObject("Voice");
            v.put("publisher", owner.getObjectId());
            v.put("nickname", owner.getString("nickname"));
            v.put("permission", permission);
            for (String key : new String[]{"description", "tag", "gender", "cover", "head_pic"}) {
                // Every string field gets PIC except gender, which gets "1".
                v.put(key, key.equals("gender") ? "1" : PIC);
            }
            for (String key : new String[]{"views", "like", "share", "comment", "length"}) {
                v.put(key, 1);
            }
            v.saveInBackground(SAVED);
            // Added to the worklist relation, which is saved with the owner below.
            owner.getRelation("worklist").add(v);
        }
        // Bumps recordnumber by count, so the header's voice count matches: 25 and then 1 gives
        // 26.
        owner.increment("recordnumber", count);
        owner.saveInBackground(SAVED);
        idle();
    }

    static HomePageActivity open(String userId) {
        Intent intent = new Intent().putExtra("user", userId);
        // A null intent opens the page for the current user, as the own-page tests need.
        HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class, userId == null ? null : intent)
                .setup().get();
        idle();
        return page;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void loadMore(HomePageActivity page) {
        // Selecting the last row scrolls the list to its end, which pagesOf25 expects to load the
        // next page.
        page.contentListView.setSelection(page.contentListView.getCount() - 1);
        idle();
    }

    static AVObject fetch(String className, String key, Object value) {
        final AVObject[] found = new AVObject[1];
        // Returns the first match, or null if no answer arrived within one idle.
        new AVQuery<AVObject>(className).whereEqualTo(key, value).getFirstInBackground(new GetCallback<AVObject>() {
            public void done(AVObject o, AVException e) {
                found[0] = o;
            }
        });
        idle();
        return found[0];
    }

    /** The bytes of a square PNG of one colour. */
    static byte[] png(int color, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // One colour fills the whole bitmap, so any pixel, such as the centre, tells which PNG was
        // drawn.
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A saved PNG of one colour, by its URL. */
    static String saved(int color, int size) {
        AVFile file = new AVFile("p.png", png(color, size));
        file.saveInBackground(SAVED);
        idle();
        return file.getUrl();
    }

    /** Answers the first request for a picture of the slow server with a PNG of one colour. */
    static void answer(ServerSocket slow, int color, int size) throws IOException {
        // accept waits at most 5 s and then throws SocketTimeoutException, so a request that never
        // comes fails the test.
        slow.setSoTimeout(5000);
        try (Socket request = slow.accept()) {
            BufferedReader head = new BufferedReader(new InputStreamReader(request.getInputStream()));
            // Reads and drops header lines up to the blank line that ends the request.
            while (!head.readLine().isEmpty()) { }
            byte[] body = png(color, size);
            // An HTTP/1.0 answer with a length; closing the socket at the end of the try ends the
            // response.
            request.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
            request.getOutputStream().write(body);
        }
    }

    /**
     * Lets Volley answer until the view's picture shows the mark, or 5 s pass, and answers what it
     * shows: the colour at its centre, or by width its width (round head pictures are drawn on a
     * canvas, which this host leaves blank).
     */
    static int shown(ImageView view, int mark, boolean byWidth) throws InterruptedException {
        int shown = 0;
        for (int waited = 0; waited < 5000 && shown != mark; waited += 20) {
            Thread.sleep(20);
            // Each 20 ms of real sleep moves the looper 200 ms, so delayed posts from Volley's
            // delivery run promptly.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Drawable picture = view.getDrawable();
            Bitmap bitmap = picture instanceof BitmapDrawable ? ((BitmapDrawable) picture).getBitmap() : null;
            // A missing or non-bitmap drawable reads as 0, which never equals the mark, so polling
            // goes on until the timeout.
            shown = bitmap == null ? 0 : byWidth ? bitmap.getWidth() : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        return shown;
    }

    static void pagesOf25(HomePageActivity page, BaseAdapter adapter) {
        // The first page holds 25 rows, and loading more adds the 26th.
        assertEquals(25, adapter.getCount());
        loadMore(page);
        assertEquals(26, adapter.getCount());
    }

    @Test
    public void ownPageShowsTheHeaderAndPagesEachTab() {
        AVUser me = user("hello [e_01]");
        // 25 public voices plus 1 private one make 26, and the own page counts and lists the
        // private one too.
        voices(me, 25, true);
        voices(me, 1, false);
        // 26 other users, each following and followed by me, give 26 on both follow counts and a
        // second page on each tab.
        for (int i = 0; i < 26; i++) {
            AVUser other = user("x");
            me.followInBackground(other.getObjectId(), FOLLOWED);
            other.followInBackground(me.getObjectId(), FOLLOWED);
        }
        // user() made the last other user current; this switches back to me without saving.
        AVUser.changeCurrentUser(me, false);
        HomePageActivity page = open(null);
        // the pinned tab board leaves the header's buttons in sight
        assertTrue(page.findViewById(R.id.button_bord_content).getY() >= page.headerView.findViewById(R.id.edit_button).getBottom());
        assertEquals(me.getString("nickname"), text(page, R.id.username));
        ImageView gender = (ImageView) page.findViewById(R.id.gender);
        assertEquals(R.drawable.home_page_female, shadowOf(gender.getDrawable()).getCreatedFromResId());
        assertEquals("hello [e_01]", text(page, R.id.description_text));
        assertEquals("26", text(page, R.id.voiceNumber));
        assertEquals("26", text(page, R.id.flloweeNumber));
        assertEquals("26", text(page, R.id.fllowerNumber));
        pagesOf25(page, page.animListViewAdapter);
        page.tabButton2.performClick();
        idle();
        pagesOf25(page, page.followeeAdapter);
        page.tabButton3.performClick();
        idle();
        pagesOf25(page, page.followerAdapter);
    }

    @Test
    public void emptyTabsShowTheirPlaceholders() {
        user("");
        HomePageActivity page = open(null);
        // A user with no voices and no follows sees the placeholders on the voices tab and the
        // followee tab.
        assertEquals(View.VISIBLE, page.findViewById(R.id.norecord).getVisibility());
        page.tabButton2.performClick();
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.nofollower).getVisibility());
    }

    @Test
    public void anotherUsersPageShowsPublicVoicesAndFollowsAndUnfollows() {
        AVUser owner = user("o");
        voices(owner, 1, true);
        // One public and one private voice; a visitor sees only the public one, so the list has 1
        // row.
        voices(owner, 1, false);
        // The visitor becomes current, so the page opened next is another user's.
        user("visitor");
        HomePageActivity page = open(owner.getObjectId());
        assertEquals(1, page.animListViewAdapter.getCount());
        assertEquals(View.INVISIBLE, page.headerView.findViewById(R.id.edit_button).getVisibility());
        View follow = page.headerView.findViewById(R.id.follow_btn);
        // Following raises the follower count and stores one follow Message aimed at the owner,
        // counted below.
        follow.performClick();
        idle();
        assertEquals("1", text(page, R.id.fllowerNumber));
        final int[] messages = new int[1];
        new AVQuery<AVObject>("Message").whereEqualTo("target", owner.getObjectId()).whereEqualTo("type", "follow")
                .countInBackground(new CountCallback() {
                    public void done(int count, AVException e) {
                        messages[0] = count;
                    }
                });
        idle();
        assertEquals(1, messages[0]);
        // A second click unfollows, and the count falls back to 0.
        follow.performClick();
        idle();
        assertEquals("0", text(page, R.id.fllowerNumber));
    }

    @Test
    public void followOnAnEarlierPageFollowsItsOwnUserAndAFailedUnfollowSaysSo() {
        AVUser first = user("a");
        AVUser second = user("b");
        user("visitor");
        HomePageActivity page = open(first.getObjectId());
        // A second page is opened after the first; the first page's button must still act on its
        // own user.
        open(second.getObjectId());
        View follow = page.headerView.findViewById(R.id.follow_btn);
        follow.performClick();
        idle();
        assertEquals("1", text(page, R.id.fllowerNumber));
        // a session user the server does not know (code 206)
        AVUser unknown = new AVUser();
        // The fresh user has no server record, so the unfollow below fails and the failure toast
        // is shown.
        unknown.put("recordnumber", 0);
        AVUser.changeCurrentUser(unknown, false);
        follow.performClick();
        idle();
        assertEquals(page.getString(R.string.toast_unfollow_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoggedOutVisitorGetsNoFollowButton() {
        AVUser owner = user("o");
        voices(owner, 1, true);
        AVUser fan = user("fan");
        fan.followInBackground(owner.getObjectId(), FOLLOWED);
        // With no current user, the follow button stays hidden, but the voices and follower tabs
        // still load.
        AVUser.logOut();
        HomePageActivity page = open(owner.getObjectId());
        assertEquals(View.INVISIBLE, page.headerView.findViewById(R.id.follow_btn).getVisibility());
        assertEquals(1, page.animListViewAdapter.getCount());
        page.tabButton3.performClick();
        idle();
        // Child 0 is the header, so child 1 is the only follower's row.
        assertEquals(fan.getString("nickname"), ((TextView) page.contentListView.getChildAt(1).findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void aRecycledFollowerRowShowsItsOwnUsersStateAndPicture() throws Exception {
        // A backlog of 1 on a local port; nothing answers until answer() is called, so the
        // followed user's picture stays pending.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        AVUser me = user("me");
        AVUser followed = user("followed");
        followed.put("head_pic", "http://127.0.0.1:" + slow.getLocalPort() + "/p.png");
        followed.saveInBackground(SAVED);
        followed.followInBackground(me.getObjectId(), FOLLOWED);
        AVUser other = user("other");
        // The other follower's head picture is a saved 20-pixel blue PNG, which loads at once.
        other.put("head_pic", saved(Color.BLUE, 20));
        other.saveInBackground(SAVED);
        other.followInBackground(me.getObjectId(), FOLLOWED);
        AVUser.changeCurrentUser(me, false);
        me.followInBackground(followed.getObjectId(), FOLLOWED);
        HomePageActivity page = open(null);
        page.tabButton3.performClick();
        idle();
        // f is the followed user's position among the followers, since the order is not fixed.
        int f = followed.getObjectId().equals(((AVUser) page.followerAdapter.getItem(0)).getObjectId()) ? 0 : 1;
        // The followed user's row on screen, one past the header.
        View onScreen = page.contentListView.getChildAt(1 + f);
        // A fresh row bound to the other follower; its 20-pixel picture must load first.
        View row = page.followerAdapter.getView(1 - f, null, page.contentListView);
        ImageView picture = (ImageView) row.findViewById(R.id.head_pic);
        assertEquals(20, shown(picture, 20, true));

        // bound to the followed user and, before any answer, to the other again
        row = page.followerAdapter.getView(f, row, page.contentListView);
        row = page.followerAdapter.getView(1 - f, row, page.contentListView);
        idle();
        assertEquals("1", row.findViewById(R.id.fllow_button).getTag());
        answer(slow, Color.RED, 30);
        assertEquals(30, shown((ImageView) onScreen.findViewById(R.id.head_pic), 30, true));
        assertEquals(20, shown(picture, 20, true));
    }

    @Test
    public void theIntroEditorShowsAnUnknownTagAsText() {
        user("x");
        DescriptionEditActivity editor = Robolectric.buildActivity(DescriptionEditActivity.class,
                new Intent().putExtra("text", "hi [e_99]")).setup().get();
        // An unknown face tag stays in the editor as its plain text.
        assertEquals("hi [e_99]", ((FaceEditText) editor.findViewById(R.id.description_edit)).getText().toString());
    }

    @Test
    public void followingFromAFollowerRowFlipsItsButtonAndRereadsTheCounts() {
        AVUser me = user("me");
        AVUser fan = user("fan");
        fan.followInBackground(me.getObjectId(), FOLLOWED);
        AVUser.changeCurrentUser(me, false);
        HomePageActivity page = open(null);
        page.tabButton3.performClick();
        idle();
        // Child 1 is the fan's row; "1" before the click and "2" after it mark not following and
        // following back.
        View button = page.contentListView.getChildAt(1).findViewById(R.id.fllow_button);
        assertEquals("1", button.getTag());
        button.performClick();
        idle();
        assertEquals("2", page.contentListView.getChildAt(1).findViewById(R.id.fllow_button).getTag());
        // The followee count is reread after the follow, giving 1.
        assertEquals("1", text(page, R.id.flloweeNumber));
    }

    @Test
    public void aPictureHandedBackForCodes2And3IsUploaded() throws Exception {
        AVUser me = user("me");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        HomePageActivity page = open(null);
        // The page reads the chosen picture from this URI, so it is answered with a 60 by 40 PNG.
        shadowOf(page.getContentResolver()).registerInputStreamSupplier(Uri.parse("file:///sdcard/temp.jpg"),
                () -> new ByteArrayInputStream(bytes));
        // The head picture and then the background each open the picture dialog, and both go
        // through the gallery.
        page.findViewById(R.id.head_pic).performClick();
        pickFromGallery(page);
        page.headerView.findViewById(R.id.bg_bord).performClick();
        pickFromGallery(page);
        AVObject saved = fetch("_User", "objectId", me.getObjectId());
        for (String key : new String[]{"head_pic", "user_bg"}) {
            String url = saved.getString(key);
            assertNotEquals(PIC, url);
            // Both stored URLs must differ from the fixture and serve a non-empty file.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(in.readAllBytes().length > 0);
            }
        }
    }

    @Test
    public void ownPageOpenedFromOwnRowShowsThePictureDialog() {
        AVUser me = user("me");
        // A voice by me on the Hot list; tapping its username opens my home page with my id in the
        // intent.
        ContentActivityTest.voice(me, "mine", true, 0);
        ContentActivity content = ContentActivityTest.open();
        ContentActivityTest.firstRow(content).findViewById(R.id.username).performClick();
        Intent own = shadowOf(content).getNextStartedActivity();
        assertEquals(me.getObjectId(), own.getStringExtra("user"));
        HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class, own).setup().get();
        idle();
        page.findViewById(R.id.head_pic).performClick();
        // With my own id, tapping the head picture shows the picture dialog, as on a page opened
        // with no id.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    static void pickFromGallery(HomePageActivity page) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // RESULT_OK with an empty intent; the page reads the picture from its own URI, not from
        // the result.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent());
        idle();
    }

    @Test
    public void theEditedIntroIsSavedAndShown() {
        AVUser me = user("old [e_01]");
        HomePageActivity page = open(null);
        page.headerView.findViewById(R.id.edit_button).performClick();
        Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("old [e_01]", edit.getStringExtra("text"));
        DescriptionEditActivity editor = Robolectric.buildActivity(DescriptionEditActivity.class, edit).setup().get();
        FaceEditText field = (FaceEditText) editor.findViewById(R.id.description_edit);
        assertEquals("old [e_01]", field.getText().toString());
        // Replaces the text with a new face-tagged intro before saving.
        field.setFaceText("new [e_02]");
        editor.findViewById(R.id.description_save).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals("new [e_02]", fetch("_User", "objectId", me.getObjectId()).getString("intro"));
        // Hands the editor's result back to the page, which then shows the new intro.
        shadowOf(page).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("new [e_02]", text(page, R.id.description_text));
    }

    @Test
    public void backFromTheIntroEditorSavesAndReturnsNothing() {
        AVUser me = user("old");
        DescriptionEditActivity editor = Robolectric.buildActivity(DescriptionEditActivity.class,
                new Intent().putExtra("text", "old")).setup().get();
        ((FaceEditText) editor.findViewById(R.id.description_edit)).setText("changed");
        // Back cancels: the result is RESULT_CANCELED and the intro on the server stays unchanged.
        editor.findViewById(R.id.description_back).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals("old", fetch("_User", "objectId", me.getObjectId()).getString("intro"));
    }

    @Test
    public void closingThePageEndsItsRequestThreads() throws Exception {
        user("intro");
        // Counts the dispatcher threads alive before the page exists.
        int before = requestThreads();
        Robolectric.buildActivity(HomePageActivity.class).setup().destroy();
        idle();
        // Waits up to 5 s, in 50 steps of 100 ms, for the destroyed page's dispatcher threads to
        // end.
        for (int i = 0; i < 50 && requestThreads() > before; i++) {
            Thread.sleep(100);
        }
        assertTrue(requestThreads() <= before);
    }

    static int requestThreads() {
        int count = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Counts live Volley network and cache dispatchers, the threads a request queue runs
            // on.
            if (t.isAlive() && (t instanceof com.android.volley.NetworkDispatcher || t instanceof com.android.volley.CacheDispatcher)) {
                count++;
            }
        }
        return count;
    }
}
