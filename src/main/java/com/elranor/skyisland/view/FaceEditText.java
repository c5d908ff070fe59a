/*
 * Shows text in an EditText with emoticon tags such as [e_05] drawn as inline images. setFaceText
 * finds every tag made of [e_, digits and ], looks each one up in drawableId, and covers each
 * known tag with an ImageSpan before setting the text. The three lists are scratch state kept
 * between calls: the matcher fills them and the method clears them at the end.
 */
package com.elranor.skyisland.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elranor.skyisland.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceEditText extends EditText {

	/**
	 * Parallel lists: entry i holds a matched tag, its start offset and its end offset.
	 */
	List<String> emotions = new ArrayList<String>();
	List<Integer> starts = new ArrayList<Integer>();
	List<Integer> ends = new ArrayList<Integer>();
	Map<String, Integer> drawableId = new HashMap<String, Integer>();

	public FaceEditText(Context context) {
		super(context);
	}

	public FaceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Fills the tag map for every constructor. setFaceText shows [e_01] through [e_20] as images
	 * and leaves any other tag as plain text.
	 */
	{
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

	public FaceEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces the whole text with s, so spans on the earlier text are dropped.
	 */
	public void setFaceText(String s) {
		SpannableString spannableString = new SpannableString(s);
		Pattern pat = Pattern.compile("(\\[e_[0-9]+\\])");
		Matcher mat = pat.matcher(s);

		while (mat.find()) {
			emotions.add(mat.group());
			starts.add(mat.start());
			ends.add(mat.end());
		}

		for (int i = 0; i < emotions.size(); i++) {
			Integer id = drawableId.get(emotions.get(i));
			Drawable drawable = id == null ? null : getResources().getDrawable(id);
			if (drawable != null) {
				// Each image is shrunk by 10 px in both dimensions, so a 48x48 drawable is drawn
				// at 38x38.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() - 10,
						drawable.getIntrinsicHeight() - 10); // ----事先设置好大小
				ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
				// The span covers exactly the tag's characters: the text still holds the tag and
				// only its display changes.
				spannableString.setSpan(span, starts.get(i), ends.get(i),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(spannableString);
		// Cleared so the next call starts with empty lists.
		emotions.clear();
		starts.clear();
		ends.clear();
	}
}
