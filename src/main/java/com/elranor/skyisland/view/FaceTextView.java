/*
 * Displays text with emoticon tags drawn as images. setFaceText finds every "[e_" plus digits plus
 * "]" tag, looks each one up in a fixed table of twenty drawables, and lays an image span over the
 * matched characters. The tag text stays in the content, so anything that reads the text still
 * sees the tags.
 */
package com.elranor.skyisland.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elranor.skyisland.app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that shows [e_NN] tags as emoticon images, the way FaceEditText does for its EditText.
 * The tag text stays in the content and an image span covers it.
 */
public class FaceTextView extends TextView {

	/**
	 * Keys must match exactly, so [e_01] finds e_01 but [e_1] finds nothing. Other classes in this
	 * package can reach the table.
	 */
	static final Map<String, Integer> drawableId = new HashMap<String, Integer>();

	static {
		drawableId.put("[e_01]", R.drawable.e_01);
		drawableId.put("[e_02]", R.drawable.e_02);
		drawableId.put("[e_03]", R.drawable.e_03);
		drawableId.put("[e_04]", R.drawable.e_04);
		drawableId.put("[e_05]", R.drawable.e_05);
		drawableId.put("[e_06]", R.drawable.e_06);
		drawableId.put("[e_07]", R.drawable.e_07);
		drawableId.put("[e_08]", R.drawable.e_08);
		drawableId.put("[e_09]", R.drawable.e_09);
		drawableId.put("[e_10]", R.drawable.e_10);
		drawableId.put("[e_11]", R.drawable.e_11);
		drawableId.put("[e_12]", R.drawable.e_12);
		drawableId.put("[e_13]", R.drawable.e_13);
		drawableId.put("[e_14]", R.drawable.e_14);
		drawableId.put("[e_15]", R.drawable.e_15);
		drawableId.put("[e_16]", R.drawable.e_16);
		drawableId.put("[e_17]", R.drawable.e_17);
		drawableId.put("[e_18]", R.drawable.e_18);
		drawableId.put("[e_19]", R.drawable.e_19);
		drawableId.put("[e_20]", R.drawable.e_20);
	}

	public FaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each known tag gets an image span shrunk by 10 px and aligned to the bottom, as in
	 * FaceEditText. A tag with no drawable (e.g. [e_99]) stays plain text.
	 */
	public void setFaceText(String s) {
		SpannableString spannableString = new SpannableString(s);
		// The pattern accepts any number of digits, and the table then decides which tags get an
		// image.
		Matcher mat = Pattern.compile("(\\[e_[0-9]+\\])").matcher(s);
		while (mat.find()) {
			Integer id = drawableId.get(mat.group());
			if (id != null) {
				Drawable drawable = getResources().getDrawable(id);
				// Takes 10 px off each side, so a 48x48 image is drawn at 38x38.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() - 10,
						drawable.getIntrinsicHeight() - 10);
				// EXCLUSIVE_EXCLUSIVE keeps the span from spreading over text inserted at either
				// end.
				spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
						mat.start(), mat.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// Replaces the whole text. A plain setText call would show the raw tags.
		setText(spannableString);
	}
}
