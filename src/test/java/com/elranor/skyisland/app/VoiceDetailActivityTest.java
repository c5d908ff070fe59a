/*
 * Tests the voice detail page on data written through the app's own entity classes: user registers
 * and logs in a user, publish stores a voice and reads it back into a parceled Voice, comment
 * posts under the current user, and open starts the page with that Voice as its intent extra.
 * Every helper ends by idling the main looper, since the SDK delivers its callbacks there; a check
 * made before that would see stale state. The tests cover the shown fields, comment order and
 * counts, the counters on the server, the logged-out path, playback, and a recycled comment row
 * that must not take another comment's head picture.
 */
package com.elranor.skyisland.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.elranor.skyisland.entity.Comment;
import com.elranor.skyisland.entity.Configuration;
import com.elranor.skyisland.entity.Voice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

/** The voice detail page, opened as a row's comment button opens it, on data in the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceDetailActivityTest {

    /**
     * Runs every task queued on the main looper; the SDK callbacks used here land there, so each
     * cloud step is followed by this.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Ignores the result; used for saves whose effect the tests check another way.
     */
    static final SaveCallback NOTHING = new SaveCallback() {
        @Override
        public void done(AVException e) {
        }
    };

    /** Registers a user with a nickname and a head picture; the user is logged in after. */
    static AVUser user(String nickname) {
        // The picture is saved first so its URL can be stored on the user; a one-byte body is
        // enough.
        AVFile pic = new AVFile("h.png", new byte[]{1});
        pic.saveInBackground(NOTHING);
        AVUser u = new AVUser();
        // nanoTime keeps the login name unique while the nickname stays plain for the assertions.
        u.setUsername(nickname + System.nanoTime());
        u.setPassword("pw");
        u.put("recordnumber", 0);
        u.put("gender", "1");
        u.put("nickname", nickname);
        u.put("head_pic", pic.getUrl());
        u.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
            }
        });
        idle();
        return u;
    }

    /** Publishes as the creation page does, reads it back as the list does, and parcels it. */
    static Voice publish(AVUser publisher) {
        // The publisher is made current so the voice is sent in that user's name.
        AVUser.changeCurrentUser(publisher, false);
        Voice sent = new Voice();
        sent.setPublisher(publisher.getObjectId());
        sent.setDescription("Rain song");
        sent.setTag("rain");
        sent.setLength(2);
        sent.setViews(7);
        sent.setPermission(true);
        // A nanoTime file name gives each voice its own file name, which the play test turns into
        // a download path.
        sent.setVoice_file(new AVFile("v" + System.nanoTime() + ".mp3", new byte[]{1, 2, 3}));
        sent.setCover(new AVFile("c.png", new byte[]{1}));
        sent.sendVoice();
        idle();
        // Reading the voice back by id gives it the fields the server fills in, as the list
        // screens would see it.
        final Voice read = new Voice();
        read.setOnReadVoiceListCallback(new Voice.OnCompleteAVObjectListCallback() {
            @Override
            public void callback(List<AVObject> list) {
                read.setCurrentVoice(list.get(0));
            }
        });
        read.readVoiceById(sent.getCurrentVoice().getObjectId());
        idle();
        // Writing to a Parcel and rebuilding through CREATOR makes the Voice take the same trip an
        // intent extra does; setDataPosition(0) rewinds so reading starts at the first field.
        Parcel parcel = Parcel.obtain();
        read.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Voice.CREATOR.createFromParcel(parcel);
    }

    static void comment(Voice voice, String text) throws InterruptedException {
        // The 2 ms pause keeps successive comments' creation times apart, so newest-first order is
        // well defined.
        Thread.sleep(2);
        Comment comment = new Comment();
        comment.setContent(text);
        // The comment is tied to the voice's id and its publisher, the same ids the page itself
        // sends.
        comment.setVoiceId(voice.getVoiceIdForSend());
        comment.setTarget(voice.getPublisher());
        comment.sendComment();
        idle();
    }

    static VoiceDetailActivity open(Voice voice) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("voice", voice);
        intent.putExtras(bundle);
        // setup() runs create, start and resume; the idle after it lets the page's comment query
        // answer.
        VoiceDetailActivity activity = Robolectric.buildActivity(VoiceDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static String text(VoiceDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The comment texts the list shows, top to bottom. */
    static String comments(VoiceDetailActivity a) {
        // A ListView creates children only in layout, so it is measured and laid out at 480 by
        // 4000 to bind every row; children without comment_text, such as the header, are skipped,
        // and two comments give "newer;older;".
        ListView list = (ListView) a.findViewById(R.id.commentListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.comment_text);
            if (t != null) {
                texts.append(t.getText()).append(';');
            }
        }
        return texts.toString();
    }

    /** What a query finds on the server. */
    static List<AVObject> find(AVQuery<AVObject> query) {
        // The list collects the callback's answer; get(0) would throw if idle() had not delivered
        // it.
        final List<List<AVObject>> found = new java.util.ArrayList<>();
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                found.add(list);
            }
        });
        idle();
        return found.get(0);
    }

    static int onServer(Voice voice, String key) {
        AVQuery<AVObject> query = new AVQuery<>("Voice");
        query.whereEqualTo("objectId", voice.getVoiceIdForSend());
        // Reads a counter such as comment or views from the stored voice as a Number, so any
        // numeric type works.
        return ((Number) find(query).get(0).get(key)).intValue();
    }

    @Test
    public void aRecycledCommentRowKeepsItsOwnHeadPicture() throws Exception {
        // A local socket that no one answers until HomePageActivityTest.answer is called, so a
        // head picture pointed at it loads late.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Voice voice = publish(user("Ann"));
        AVUser late = user("Late");
        late.put("head_pic", "http://127.0.0.1:" + slow.getLocalPort() + "/h.png");
        late.saveInBackground(NOTHING);
        comment(voice, "late picture");
        AVUser shown = user("Shown");
        shown.put("head_pic", HomePageActivityTest.saved(Color.BLUE, 20));
        shown.saveInBackground(NOTHING);
        comment(voice, "picture");
        VoiceDetailActivity a = open(voice);
        // Shown commented second, so newest first puts that comment at row 0.
        assertEquals("picture;late picture;", comments(a));
        ListView list = (ListView) a.findViewById(R.id.commentListView);
        // The wrapped adapter counts comments from 0, without the header.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = rows.getView(0, null, list);
        ImageView picture = (ImageView) row.findViewById(R.id.head_pic);
        assertEquals(20, HomePageActivityTest.shown(picture, 20, true));

        // bound to the late picture's comment and, before its answer, to the other again
        row = rows.getView(1, row, list);
        row = rows.getView(0, row, list);
        // The slow request is answered only after the row was bound back to Shown's comment, so
        // the late picture must not replace what picture shows.
        HomePageActivityTest.answer(slow, Color.RED, 30);
        // A new row for the late comment still shows the picture from the answered request.
        assertEquals(30, HomePageActivityTest.shown((ImageView) rows.getView(1, null, list).findViewById(R.id.head_pic), 30, true));
        assertEquals(20, HomePageActivityTest.shown(picture, 20, true));
    }

    @Test
    public void showsTheVoiceAndItsCommentsNewestFirst() throws Exception {
        Voice voice = publish(user("Ann"));
        user("Bob");
        comment(voice, "older");
        comment(voice, "newer");
        VoiceDetailActivity a = open(voice);

        assertEquals("Ann", text(a, R.id.username_text_view));
        assertEquals("Rain song", text(a, R.id.voice_description_text_view));
        assertEquals("rain", text(a, R.id.voice_tag_text_view));
        // A length of 2 from publish shows as 2s and 7 views as 7.
        assertEquals("2s", text(a, R.id.voice_length_view));
        assertEquals("7", text(a, R.id.num_of_play_text_view));
        assertEquals("2", text(a, R.id.comment_number));
        assertEquals("newer;older;", comments(a));
    }

    @Test
    public void aSentCommentComesFirstCountsAndTellsThePublisher() throws Exception {
        AVUser ann = user("Ann");
        Voice voice = publish(ann);
        AVUser cat = user("Cat");
        comment(voice, "before");
        VoiceDetailActivity a = open(voice);

        ((TextView) a.findViewById(R.id.comment_edit)).setText("Nice [e_01]");
        a.findViewById(R.id.send_comment_btn).performClick();
        idle();

        // After a send the box is cleared, the new comment leads the list, and the count goes from
        // 1 to 2 on screen and on the server.
        assertEquals("", text(a, R.id.comment_edit));
        assertEquals("Nice [e_01];before;", comments(a));
        assertEquals("2", text(a, R.id.comment_number));
        assertEquals(2, onServer(voice, "comment"));

        AVQuery<AVObject> comments = new AVQuery<>("Comment");
        comments.whereEqualTo("voiceid", voice.getVoiceIdForSend());
        comments.whereEqualTo("content", "Nice [e_01]");
        // The stored comment carries Cat's nickname and head picture, since Cat was the current
        // user when it was sent.
        Comment sent = new Comment();
        sent.setCurrentComment(find(comments).get(0));
        assertEquals("Cat", sent.getNickname());
        assertEquals(cat.get("head_pic"), sent.getHead_pic());

        // Two comment messages reach Ann: one from the helper, one from the page.
        AVQuery<AVObject> messages = new AVQuery<>("Message");
        messages.whereEqualTo("target", ann.getObjectId());
        messages.whereEqualTo("type", "comment");
        assertEquals(2, find(messages).size());
    }

    @Test
    public void loggedOutGoesToLoginAndBlankIsNotSent() throws Exception {
        Voice voice = publish(user("Ann"));
        // While logged out, a send opens LoginActivity instead of posting.
        AVUser.logOut();
        VoiceDetailActivity a = open(voice);
        ((TextView) a.findViewById(R.id.comment_edit)).setText("hello");
        a.findViewById(R.id.send_comment_btn).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // With Dan logged in, text of only spaces neither opens a screen nor stores a comment.
        user("Dan");
        ((TextView) a.findViewById(R.id.comment_edit)).setText("   ");
        a.findViewById(R.id.send_comment_btn).performClick();
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, onServer(voice, "comment"));
        assertEquals("", comments(a));
    }

    @Test
    public void playFetchesAndPlaysTheFileToItsEndAndCountsAPlay() throws Exception {
        Voice voice = publish(user("Ann"));
        String url = voice.getFileUrlForSend();
        // The path is the download directory plus the part of the URL after its last slash; a URL
        // ending in /v1.mp3 gives downloadPath + "/v1.mp3". ShadowMediaPlayer only plays a source
        // it has MediaInfo for.
        String path = Configuration.downloadPath + "/" + url.substring(url.lastIndexOf('/') + 1);
        final boolean[] heard = new boolean[1];
        // 2000 ms of media with no prepare delay; the event at 1900 ms shows playback got close to
        // the end.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 0);
        info.scheduleEventAtOffset(1900, new ShadowMediaPlayer.MediaEvent() {
            @Override
            public void run(MediaPlayer mp, ShadowMediaPlayer smp) {
                heard[0] = true;
            }
        });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        VoiceDetailActivity a = open(voice);
        View play = a.findViewById(R.id.play_btn);

        play.performClick();
        assertEquals(View.INVISIBLE, play.getVisibility());
        // The wait does not finish on the looper alone, so the loop sleeps and idles for up to 100
        // rounds of 20 ms, about 2 s, until the event fires.
        for (int i = 0; i < 100 && !heard[0]; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(heard[0]);
        // One play raises views from 7 to 8 on screen and on the server.
        assertEquals("8", text(a, R.id.num_of_play_text_view));
        assertEquals(8, onServer(voice, "views"));
        // The end screen shows for 3 s, then the play button comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, play.getVisibility());
    }
}
