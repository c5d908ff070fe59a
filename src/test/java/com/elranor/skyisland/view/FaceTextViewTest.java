/*
 * Checks that FaceTextView and FaceEditText show known tags such as [e_01] as ImageSpans laid over
 * unchanged text, while unknown tags such as [e_99] stay plain text.
 */
package com.elranor.skyisland.view;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceTextViewTest {

    @Test
    public void knownTagsBecomeImagesAndUnknownOnesStayText() {
        FaceTextView view = new FaceTextView(RuntimeEnvironment.getApplication(), null);
        view.setFaceText("hi[e_01] [e_99]");
        Spanned text = (Spanned) view.getText();
        // The spans overlay the characters, so the plain text keeps every tag.
        assertEquals("hi[e_01] [e_99]", text.toString());
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // "[e_01]" follows "hi", so its span covers indexes 2 up to 8, six characters.
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(8, text.getSpanEnd(spans[0]));
    }

    @Test
    public void anEditTextMadeInCodeShowsKnownTagsAsImages() {
        // FaceEditText is built here with only a context, as when made in code.
        FaceEditText view = new FaceEditText(RuntimeEnvironment.getApplication());
        view.setFaceText("hi[e_01] [e_99]");
        Spanned text = view.getText();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
    }
}
