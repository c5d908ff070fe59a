/*
 * Runs searches through the main screen: search types a word into the search field, taps the
 * button, replays the started intent into a real SearchActivity and idles so the query's answer is
 * bound. The tests check that only a public voice whose description holds the word is listed, that
 * sharing counts once the chooser returns, and that a miss shows the empty picture and hides the
 * list.
 */
package com.elranor.skyisland.app;

import static com.elranor.skyisland.app.ContentActivityTest.*;
import static com.elranor.skyisland.app.PraiseActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.elranor.skyisland.view.ImageTextButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Search, started from the main screen's search field. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Each call builds a new ContentActivity through open(), so the search always starts from the
     * main screen rather than launching SearchActivity directly.
     */
    static SearchActivity search(String word) {
        ContentActivity content = open();
        ((EditText) content.findViewById(R.id.search_edit)).setText(word);
        content.findViewById(R.id.search_button).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(content).getNextStartedActivity()).setup().get();
        idle();
        return search;
    }

    @Test
    public void aWordFromAPublicDescriptionListsThatVoiceAndNoPrivateOne() {
        // nanoTime makes the word unique, so only the voices made in this test can match it.
        String word = "kazoo" + System.nanoTime();
        AVUser publisher = user("searcher");
        voice(publisher, "my " + word + " song", true, 0);
        // This voice contains the word but is made with false, the private case, and must not be
        // listed.
        voice(publisher, "secret " + word, false, 0);
        voice(publisher, "something else", true, 0);
        AVUser.logOut();

        SearchActivity search = search(word);
        assertEquals(1, rows(search.listView));
        assertEquals("my " + word + " song", text(row(search.listView, 0), R.id.title));
        // When there are results the empty picture is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.nothings).getVisibility());
    }

    @Test
    public void sharingARowOpensTheChooserAndItsResultCountsOneShare() {
        String word = "shared" + System.nanoTime();
        AVObject shared = voice(user("sharer"), word, true, 0);
        SearchActivity search = search(word);
        ImageTextButton share = (ImageTextButton) row(search.listView, 0).findViewById(R.id.share_btn);
        share.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // A cancelled chooser result is enough for the share to be counted.
        shadowOf(search).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("1", share.getText());
        assertEquals(1, ((Number) stored(shared).get("share")).intValue());
    }

    @Test
    public void aWordThatMatchesNothingShowsTheNothingPicture() {
        AVUser.logOut();
        SearchActivity search = search("nomatch" + System.nanoTime());
        assertEquals(0, rows(search.listView));
        assertEquals(View.VISIBLE, search.findViewById(R.id.nothings).getVisibility());
        // On a miss the list itself is hidden and the picture shown in its place.
        assertEquals(View.INVISIBLE, search.listView.getVisibility());
    }
}
