package com.elranor.skyisland.app;

import static com.elranor.skyisland.app.Step8Data.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search, started from the main screen's search field. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    SearchActivity search(String word) {
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class).setup().get();
        idle();
        ((EditText) content.findViewById(R.id.search_edit)).setText(word);
        content.findViewById(R.id.search_button).performClick();
        Intent intent = shadowOf(content).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        return search;
    }

    @Test
    public void aWordFromAPublicDescriptionListsThatVoiceAndNoPrivateOne() {
        String word = "kazoo" + System.nanoTime();
        AVUser publisher = user("searcher");
        voice(publisher, "my " + word + " song", true);
        voice(publisher, "secret " + word, false);
        voice(publisher, "something else", true);
        AVUser.logOut();

        SearchActivity search = search(word);
        assertEquals(1, rows(search.listView));
        TextView title = (TextView) row(search.listView, 0).findViewById(R.id.title);
        assertEquals("my " + word + " song", title.getText().toString());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.nothings).getVisibility());
    }

    @Test
    public void aWordThatMatchesNothingShowsTheNothingPicture() {
        AVUser.logOut();
        SearchActivity search = search("nomatch" + System.nanoTime());
        assertEquals(0, rows(search.listView));
        assertEquals(View.VISIBLE, search.findViewById(R.id.nothings).getVisibility());
        assertEquals(View.INVISIBLE, search.listView.getVisibility());
    }
}
