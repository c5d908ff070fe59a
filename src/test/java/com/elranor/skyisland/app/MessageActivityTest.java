/*
 * Drives the messages flow end to end: a fan comments on, likes and follows an author, then the
 * author opens the main screen, sees a badge counting three, taps it to open the message list, and
 * follows rows to the voice detail and home pages. The comment helper sends a Comment through the
 * entity class and drains the main looper so its callback has landed before the next step. The
 * follow is sent last, which is why it is expected at row 0.
 */
package com.elranor.skyisland.app;

import static com.elranor.skyisland.app.ContentActivityTest.*;
import static com.elranor.skyisland.app.PraiseActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.elranor.skyisland.entity.BundleImpl;
import com.elranor.skyisland.entity.Comment;
import com.elranor.skyisland.entity.User;
import com.elranor.skyisland.entity.Voice;
import com.elranor.skyisland.view.BadgeView;
import com.elranor.skyisland.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Messages, opened from the Me page's badged entry. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * The target is the publisher's object id, so the message is addressed to that user; idle()
     * drains the main looper so the send has finished before the caller goes on.
     */
    static void comment(AVObject voice, AVUser publisher) {
        Comment comment = new Comment();
        comment.setContent("nice");
        comment.setVoiceId(voice.getObjectId());
        comment.setTarget(publisher.getObjectId());
        comment.sendComment();
        idle();
    }

    @Test
    public void aFollowALikeAndACommentShowNewestFirstAndOpenTheirPages() {
        // A nanoTime suffix makes the description unique, so the detail check below can only match
        // the voice this run created.
        String tag = " " + System.nanoTime();
        AVUser author = user("author");
        AVObject tune = voice(author, "tune" + tag, true, 0);
        AVUser fan = user("fan");
        // each kind of message is sent whatever other kinds came before it
        comment(tune, author);
        Voice liked = new Voice();
        // The like goes through a Voice wrapper holding the stored tune, and raises the like
        // message the list later shows at row 1.
        liked.setCurrentVoice(stored(tune));
        liked.addLike();
        idle();
        new User().follow(author.getObjectId());
        idle();
        // Switching to the author makes the three messages belong to the current user before the
        // main screen is built.
        AVUser.changeCurrentUser(author, true);

        // This is a static flag set before ContentActivity is built; being static, it stays set
        // for later tests in the same process.
        BundleImpl.FROM_LOGIN_TO_CONTENT = true;
        ActivityController<ContentActivity> content = Robolectric.buildActivity(ContentActivity.class).setup();
        idle();
        View topFour = content.get().findViewById(R.id.topFour);
        // The badge has no id here; it is taken as the second child of topFour's parent, so the
        // lookup depends on that layout order.
        BadgeView badge = (BadgeView) ((ViewGroup) topFour.getParent()).getChildAt(1);
        assertTrue(badge.isShown());
        assertEquals("3", badge.getText().toString());
        topFour.performClick();
        // The tap clears the badge at once, before the message screen is even built.
        assertFalse(badge.isShown());

        Intent opened = shadowOf(content.get()).getNextStartedActivity();
        // Robolectric records a started intent without launching it, so the intent is replayed
        // into a fresh MessageActivity.
        ActivityController<MessageActivity> messages = Robolectric.buildActivity(MessageActivity.class, opened).setup();
        idle();
        XListView list = messages.get().listView;
        assertEquals(3, rows(list));
        // Newest first: the follow, sent last, is row 0, and the comment, sent first, is row 2.
        View followRow = row(list, 0), likeRow = row(list, 1), commentRow = row(list, 2);
        assertEquals("commented on your voice", text(commentRow, R.id.message_text));
        assertEquals("liked your voice", text(likeRow, R.id.message_text));
        assertEquals("followed you", text(followRow, R.id.message_text));
        assertEquals("@fan", text(followRow, R.id.username_button));

        likeRow.performClick();
        idle();
        Intent detail = shadowOf(messages.get()).getNextStartedActivity();
        assertEquals(VoiceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("tune" + tag, ((Voice) detail.getParcelableExtra("voice")).getDescription());
        // The first tap on the follow row starts nothing; only after a pause and resume does the
        // same tap open the fan's home page, so the test pins that order.
        followRow.performClick();
        assertNull(shadowOf(messages.get()).getNextStartedActivity());
        messages.pause().resume();
        followRow.performClick();
        Intent home = shadowOf(messages.get()).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(fan.getObjectId(), home.getStringExtra("user"));

        // Resuming the main screen after the messages were read keeps the badge hidden, so the
        // read state survives a resume.
        content.pause().resume();
        idle();
        assertFalse(badge.isShown());
    }
}
