/*
 * Tests the main screen against the backend that AVObject and AVQuery reach here. Helpers seed
 * users, voices and files, open the screen, and idle the main looper so that background results
 * land. Names carry nanoTime, and counts are compared with what the shared store holds, since
 * other tests leave data behind. Some tests pace real threads with Thread.sleep, and use local
 * ServerSockets to hold a download or an image back until a chosen moment. The current AVUser and
 * BundleImpl.FROM_LOGIN_TO_CONTENT are static, so tests set them before opening the screen.
 */
package com.elranor.skyisland.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.elranor.skyisland.entity.BundleImpl;
import com.elranor.skyisland.entity.Configuration;
import com.elranor.skyisland.entity.Voice;
import com.elranor.skyisland.view.BadgeView;
import com.elranor.skyisland.view.ImageTextButton;
import com.elranor.skyisland.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen as the app opens it: its three pages, and playing, liking and sharing a row. */
@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    /**
     * Ignores save errors; later reads from the store show whether a save landed.
     */
    static final SaveCallback SAVED = new SaveCallback() {
        public void done(AVException e) { }
    };

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AVFile file(String name) {
        // The nanoTime prefix keeps stored file names apart. Playback never reads these bytes,
        // because ShadowMediaPlayer supplies the media info by path.
        AVFile file = new AVFile(System.nanoTime() + name, new byte[]{1, 2, 3});
        file.saveInBackground(SAVED);
        return file;
    }

    /** A new user with a profile; it becomes the current user. */
    static AVUser user(String nickname) {
        AVUser user = new AVUser();
        user.setUsername(nickname + System.nanoTime());
        user.setPassword("secret1");
        user.setEmail(user.getUsername() + "@example.com");
        user.put("nickname", nickname);
        user.put("gender", "1");
        user.put("recordnumber", 0);
        // head_pic holds a URL string, whereas voice_file below holds the AVFile object itself.
        user.put("head_pic", file("head.png").getUrl());
        user.signUpInBackground(new SignUpCallback() {
            public void done(AVException e) { }
        });
        // Lets the sign-up finish, so the user has an object id before voices name it as
        // publisher.
        idle();
        return user;
    }

    static AVObject voice(AVUser by, String description, boolean isPublic, int recommend) {
        AVObject voice = new AVObject("Voice");
        voice.put("publisher", by.getObjectId());
        voice.put("description", description);
        voice.put("voice_file", file("voice.mp3"));
        voice.put("cover", file("cover.png").getUrl());
        for (String count : new String[]{"views", "like", "comment", "share"}) {
            voice.put(count, 0);
        }
        voice.put("length", 1);
        voice.put("tag", "fun");
        // permission false keeps a voice off the Hot list; recommend 1 puts it on the Recommend
        // grid.
        voice.put("permission", isPublic);
        voice.put("nickname", by.get("nickname"));
        voice.put("gender", "1");
        voice.put("head_pic", by.get("head_pic"));
        voice.put("recommend", recommend);
        voice.put("recommend_image", file("recommend.png"));
        voice.saveInBackground(SAVED);
        return voice;
    }

    /**
     * Waits for one idle only: results not delivered by then leave the list empty.
     */
    static List<AVObject> find(AVQuery<AVObject> query) {
        final List<AVObject> found = new ArrayList<AVObject>();
        query.findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> objects, AVException e) { found.addAll(objects); }
        });
        idle();
        return found;
    }

    static AVObject stored(AVObject object) {
        // get(0) throws if the object is not found in the store.
        return find(new AVQuery<AVObject>("Voice").whereEqualTo("objectId", object.getObjectId())).get(0);
    }

    static ContentActivity open() {
        // setup runs the activity through resume; the idle lets the first page's reads fill the
        // views.
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
        idle();
        return activity;
    }

    static ListAdapter rows(ContentActivity activity) {
        XListView list = (XListView) activity.findViewById(R.id.anim_list_view);
        // The list wraps its adapter with header and footer. The wrapped one holds only voice
        // rows, so its count is the number of voices loaded.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The first row, laid out in the list. */
    static View firstRow(ContentActivity activity) {
        // Child 0 is the list's header, so child 1 is the top voice row while the list is scrolled
        // to the top.
        return ((XListView) activity.findViewById(R.id.anim_list_view)).getChildAt(1);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void loadMore(ContentActivity activity) {
        XListView list = (XListView) activity.findViewById(R.id.anim_list_view);
        HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
        // The last position of the wrapping adapter is the footer; clicking it asks for the next
        // page.
        all.getView(all.getCount() - 1, null, list).performClick();
        idle();
    }

    @Test
    public void hotPageListsPublicVoicesNewestFirstWithTheNewsLoadsPagesAndSearches() {
        AVUser author = user("hot");
        AVObject config = new AVObject("Config");
        config.put("news_cfg", true);
        config.saveInBackground(SAVED);
        AVObject news = new AVObject("News");
        news.put("news_name", "Notice");
        news.put("news_content", "Hello " + System.nanoTime());
        news.saveInBackground(SAVED);
        String hidden = "private " + System.nanoTime();
        voice(author, hidden, false, 0);
        // Saves 26 public voices, one more than the 25 a page shows, so at least a second page
        // exists.
        for (int i = 0; i < 26; i++) {
            voice(author, "hot " + i, true, 0);
        }
        AVUser.logOut();

        ContentActivity activity = open();
        assertEquals(25, rows(activity).getCount());
        // "hot 25" is the last voice saved, so newest-first puts it at the top.
        assertEquals("hot 25", text(firstRow(activity), R.id.title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_layout).getVisibility());
        assertEquals("Notice:", ((TextView) activity.findViewById(R.id.message_name)).getText().toString());
        assertEquals(news.getString("news_content"), ((TextView) activity.findViewById(R.id.message_text)).getText().toString());

        // Loads pages until a click adds no rows. Other tests' voices make the total unknown; the
        // only certain fact is that it exceeds 25.
        int shown;
        do {
            shown = rows(activity).getCount();
            loadMore(activity);
        } while (rows(activity).getCount() > shown);
        assertTrue(shown > 25);
        assertEquals("Nothing more", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < shown; i++) {
            // getView with no parent binds each loaded row, so every title can be checked against
            // the private voice.
            View row = rows(activity).getView(i, null, null);
            assertFalse(hidden.equals(text(row, R.id.title)));
        }

        ((TextView) activity.findViewById(R.id.search_edit)).setText("hot");
        activity.findViewById(R.id.search_button).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("hot", search.getStringExtra("search"));
    }

    @Test
    public void tappingARowCountsAViewPlaysTheVoiceAndClosesAfterIt() throws Exception {
        AVObject voice = voice(user("player"), "play me", true, 0);
        String url = ((AVFile) voice.get("voice_file")).getUrl();
        // The screen is expected to save the file in the download folder under the URL's last
        // segment. Registering that path lets ShadowMediaPlayer play it for 1000 ms with no
        // preparation delay.
        String path = Configuration.downloadPath + "/" + url.substring(url.lastIndexOf('/') + 1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ContentActivity activity = open();
        View row = firstRow(activity);
        View open = row.findViewById(R.id.onanimrelative);

        open.performClick();
        // Moves the looper clock 400 ms so the click's posted work runs; the tag "true" marks the
        // row as open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("true", open.getTag());
        assertEquals("1", text(row, R.id.listennum));
        // The view is counted both in the row and in the stored voice.
        assertEquals(1, ((Number) stored(voice).get("views")).intValue());
        // Real time for the download thread to write the file.
        Thread.sleep(500);
        idle();
        assertTrue(new File(path).exists());
        // The end picture and the close run partly on the surface's Timer thread, in real time.
        for (int waited = 0; waited < 10000 && !"false".equals(open.getTag()); waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertEquals("false", open.getTag());

        // Opened again, it closes when the Hot page is left.
        open.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("true", open.getTag());
        ((ViewPager) activity.findViewById(R.id.content_pager)).setCurrentItem(1);
        idle();
        assertEquals("false", open.getTag());
        // Leaving the page also empties the row's animation container.
        assertNull(((ViewGroup) row.findViewById(R.id.animrelative)).getChildAt(0));
    }

    @Test
    @Config(qualifiers = "h1500dp")
    public void openingAnotherRowKeepsTheEarlierFileOutAndTheEarlierRowOpensAgain() throws Exception {
        // Backlog 1 on loopback: this socket serves the earlier voice's file, so the test decides
        // when that download ends. accept gives up after 5 s instead of hanging.
        ServerSocket slowFiles = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        slowFiles.setSoTimeout(5000);
        AVUser author = user("two");
        AVObject earlier = voice(author, "late file", true, 0);
        String late = "late" + System.nanoTime() + ".mp3";
        // The file name and the URL share the late name, so the path the download should write is
        // known.
        earlier.put("voice_file", new AVFile(late, "http://127.0.0.1:" + slowFiles.getLocalPort() + "/" + late, null));
        earlier.saveInBackground(SAVED);
        AVObject nameless = voice(author, "no name", true, 0);
        // Clears the nickname to check that a row without one still opens and plays.
        nameless.put("nickname", null);
        nameless.saveInBackground(SAVED);
        String url = ((AVFile) nameless.get("voice_file")).getUrl();
        DataSource played = DataSource.toDataSource(Configuration.downloadPath + "/" + url.substring(url.lastIndexOf('/') + 1));
        DataSource lateFile = DataSource.toDataSource(Configuration.downloadPath + "/" + late);
        ShadowMediaPlayer.addMediaInfo(played, new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(lateFile, new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Records every player the screen creates, so their data sources can be checked
        // afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ContentActivity activity = open();
        XListView list = (XListView) activity.findViewById(R.id.anim_list_view);
        // The nameless voice was saved last, so it is the top row and the earlier voice is second.
        View namelessRow = list.getChildAt(1).findViewById(R.id.onanimrelative);
        View earlierRow = list.getChildAt(2).findViewById(R.id.onanimrelative);

        earlierRow.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Blocks until the earlier row's download connects, then opens the other row while that
        // download still waits.
        Socket download = slowFiles.accept();
        namelessRow.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // A minimal HTTP/1.0 reply with a 3-byte body; closing the socket ends it.
        download.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 3\r\n\r\nabc".getBytes());
        download.close();
        // Waits up to 5 s for the late file to be written.
        for (int waited = 0; waited < 5000 && !new File(Configuration.downloadPath + "/" + late).exists(); waited += 20) {
            Thread.sleep(20);
            idle();
        }
        // the nameless voice plays to its end picture and closes
        for (int waited = 0; waited < 10000 && !"false".equals(namelessRow.getTag()); waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertEquals("false", namelessRow.getTag());
        // No player was ever given the late file, even though its download finished after another
        // row had opened.
        for (ShadowMediaPlayer player : players) {
            assertFalse(lateFile.equals(player.getDataSource()));
        }
        // One more second on the looper clock before the earlier row is opened again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        earlierRow.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("true", earlierRow.getTag());
    }

    @Test
    public void aRecycledRowKeepsItsOwnCover() throws Exception {
        // Nothing answers this socket until answer is called, so the late cover stays pending.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        AVUser author = user("covers");
        AVObject late = voice(author, "late cover", true, 0);
        late.put("cover", "http://127.0.0.1:" + slow.getLocalPort() + "/c.png");
        late.saveInBackground(SAVED);
        AVObject blue = voice(author, "blue cover", true, 0);
        blue.put("cover", HomePageActivityTest.saved(Color.BLUE, 20));
        blue.saveInBackground(SAVED);
        ContentActivity activity = open();
        XListView list = (XListView) activity.findViewById(R.id.anim_list_view);
        assertEquals(Color.BLUE, HomePageActivityTest.shown((ImageView) firstRow(activity).findViewById(R.id.animimag), Color.BLUE, false));

        // bound to the late cover's voice and, before its answer, to the blue one again
        View row = rows(activity).getView(1, null, list);
        row = rows(activity).getView(0, row, list);
        HomePageActivityTest.answer(slow, Color.RED, 20);
        assertEquals(Color.RED, HomePageActivityTest.shown((ImageView) list.getChildAt(2).findViewById(R.id.animimag), Color.RED, false));
        // The late answer reaches the row that still shows its voice, while the reused view keeps
        // its blue cover.
        assertEquals(Color.BLUE, HomePageActivityTest.shown((ImageView) row.findViewById(R.id.animimag), Color.BLUE, false));
    }

    @Test
    public void likeAndUnlikeChangeTheCountTheLikelistAndSendOneMessage() {
        AVUser author = user("author");
        AVObject voice = voice(author, "like me", true, 0);
        AVUser fan = user("fan");
        ContentActivity activity = open();
        ImageTextButton like = (ImageTextButton) firstRow(activity).findViewById(R.id.like_btn);
        // Like messages addressed to the author, counted at the end.
        AVQuery<AVObject> messages = new AVQuery<AVObject>("Message").whereEqualTo("target", author.getObjectId())
                .whereEqualTo("type", "like");

        like.performClick();
        idle();
        // One tap likes: the count, the icon, the stored count and the fan's likelist all change.
        assertEquals("1", like.getText());
        assertEquals(R.drawable.like2, like.getImgResource());
        assertEquals(1, ((Number) stored(voice).get("like")).intValue());
        assertEquals(voice.getObjectId(), find(fan.<AVObject>getRelation("likelist").getQuery()).get(0).getObjectId());

        // A second tap reverses each of them.
        like.performClick();
        idle();
        assertEquals("0", like.getText());
        assertEquals(R.drawable.like1, like.getImgResource());
        assertEquals(0, ((Number) stored(voice).get("like")).intValue());
        assertEquals(0, find(fan.<AVObject>getRelation("likelist").getQuery()).size());

        like.performClick();
        idle();
        // Like, unlike and like again leave exactly one like message for the author.
        assertEquals(1, find(messages).size());

        AVUser.logOut();
        // Signed out, a like tap opens the login screen and finishes this one.
        like.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareStartsTheChooserAndItsResultCountsOneShare() {
        AVUser sharer = user("sharer");
        AVObject voice = voice(sharer, "share me", true, 0);
        ContentActivity activity = open();
        ImageTextButton share = (ImageTextButton) firstRow(activity).findViewById(R.id.share_btn);
        assertEquals(R.drawable.sharebtn, share.getImgResource());

        share.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser is started for a result with request code 1.
        assertEquals(1, chooser.requestCode);
        // Even a cancelled result counts one share, both in the row and in the store, and adds the
        // voice to the sharer's sharelist.
        shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("1", share.getText());
        assertEquals(1, ((Number) stored(voice).get("share")).intValue());
        assertEquals(voice.getObjectId(), find(sharer.<AVObject>getRelation("sharelist").getQuery()).get(0).getObjectId());
    }

    @Test
    public void aVoiceFileThatCannotBeWrittenIsReportedAsFailed() {
        AVObject stored = voice(user("writer"), "unwritable", true, 0);
        // Empties and deletes the download folder, so the voice file has nowhere to be written.
        File folder = new File(Configuration.downloadPath);
        for (File f : folder.exists() ? folder.listFiles() : new File[0]) {
            f.delete();
        }
        folder.delete();
        Voice voice = new Voice();
        voice.setCurrentVoice(stored(stored));
        final String[] got = new String[1];
        // Exactly one of the two callbacks is expected to run; here it must be the failure one.
        voice.setOnGetVoicefileCallback(path -> got[0] = path);
        voice.setOnGetVoicefileFailedCallback(() -> got[0] = "failed");
        voice.getVoice_file();
        idle();
        assertEquals("failed", got[0]);
    }

    @Test
    public void hotPageKeepsItsRowsAfterTheMePage() {
        voice(user("keeper"), "kept", true, 0);
        ContentActivity activity = open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.content_pager);
        activity.findViewById(R.id.tab_me).performClick();
        // the pager ends its scroll in the frames that a phone draws
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two computeScroll calls stand in for two drawn frames that end the scroll.
        pager.computeScroll();
        pager.computeScroll();
        activity.findViewById(R.id.tab_hot).performClick();
        // on a phone the list lays out its rows before the cloud answers a new read
        assertEquals("kept", text(rows(activity).getView(0, null, null), R.id.title));
    }

    @Test
    public void anEmptyPageThatArrivesAfterTheScreenClosedIsDropped() {
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class).setup();
        ContentActivity activity = controller.get();
        idle();
        String noMore = activity.getString(R.string.homepage_toast_nomoreget);
        // Loads pages, at most 100, until the no-more toast shows, so the next load comes back
        // empty.
        for (int i = 0; i < 100 && !noMore.equals(ShadowToast.getTextOfLatestToast()); i++) {
            loadMore(activity);
        }
        XListView list = (XListView) activity.findViewById(R.id.anim_list_view);
        // Asks for one more page, then destroys the screen before the looper runs. The test passes
        // as long as the late empty result does not fail on the closed screen.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void recommendPageShowsTheRecommendedGridAndFetchesMoreAtTheBottom() {
        AVUser author = user("recommender");
        for (int i = 0; i < 9; i++) {
            voice(author, "pick " + i, true, 1);
        }
        voice(author, "not picked", true, 0);
        // Counted from the store, since other tests may have added recommended voices too.
        int total = find(new AVQuery<AVObject>("Voice").whereEqualTo("permission", true).whereEqualTo("recommend", 1)).size();
        ContentActivity activity = open();
        activity.findViewById(R.id.tab_recommend).performClick();
        idle();
        GridLayout grid = (GridLayout) activity.findViewById(R.id.grid);
        // Eight items per fetch, newest first, so "pick 8" comes first.
        assertEquals(8, grid.getChildCount());
        assertEquals("pick 8", text(grid.getChildAt(0), R.id.description));
        assertEquals("recommender", text(grid.getChildAt(0), R.id.username));

        ScrollView scroll = (ScrollView) activity.findViewById(R.id.scroll);
        // Scrolling far past the bottom triggers the next fetch, which brings at most 16 items in
        // all.
        scroll.scrollTo(0, 100000);
        idle();
        assertEquals(Math.min(16, total), grid.getChildCount());
    }

    @Test
    public void mePageShowsTheUserCountsAndBadgeAndLogsOut() {
        AVUser me = user("me");
        AVUser friend = user("friend");
        // The friend follows me, giving one follower; the message below gives the badge its 1.
        friend.followInBackground(me.getObjectId(), new FollowCallback() {
            public void done(AVObject object, AVException e) { }
        });
        AVObject message = new AVObject("Message");
        message.put("target", me.getObjectId());
        message.put("creator", friend.getObjectId());
        message.saveInBackground(SAVED);
        // user() made friend the current user, so me is set back as current.
        AVUser.changeCurrentUser(me, false);

        // A true flag opens the screen on page 2, the Me page, and the screen clears the flag.
        BundleImpl.FROM_LOGIN_TO_CONTENT = true;
        ContentActivity activity = open();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.content_pager)).getCurrentItem());
        assertFalse(BundleImpl.FROM_LOGIN_TO_CONTENT);
        assertEquals("me", text(activity.findViewById(R.id.topOne), R.id.username));
        assertEquals("0", ((TextView) activity.findViewById(R.id.voicenumber)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.flloweenumber)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.fllowernumber)).getText().toString());
        BadgeView badge = badge(activity.findViewById(R.id.topFour).getRootView());
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());

        activity.findViewById(R.id.topFive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(AVUser.getCurrentUser());
        // Logging out leaves an empty password string rather than removing the key.
        assertEquals("", activity.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).getString("PASSWORD", null));

        // A screen opened while signed out shows a login button on the Me page.
        ContentActivity loggedOut = open();
        loggedOut.findViewById(R.id.tab_me).performClick();
        idle();
        loggedOut.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mePageEntriesOpenOnlyTheLoginOnceSignedOut() {
        user("gone");
        BundleImpl.FROM_LOGIN_TO_CONTENT = true;
        ContentActivity activity = open();
        // the session ends while the page is shown
        AVUser.logOut();
        // After the session ends, each entry opens the login screen, and the null check proves it
        // starts only one activity.
        for (int id : new int[]{R.id.voicenumber, R.id.flloweenumber, R.id.fllowernumber, R.id.topOne, R.id.topThree, R.id.topFour}) {
            activity.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    /**
     * Depth-first search that returns the first BadgeView in the tree, or null when there is none.
     */
    static BadgeView badge(View view) {
        if (view instanceof BadgeView) {
            return (BadgeView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BadgeView badge = badge(((ViewGroup) view).getChildAt(i));
            if (badge != null) {
                return badge;
            }
        }
        return null;
    }
}
