/*
 * Builds an emoticon picker panel and edits a target EditText from it. getInputView inflates the
 * panel layout, and initFaceButtons registers the twenty face images, the delete image and the
 * grid with ListenerManager, each under the name of a public method of this class. Each insert
 * method pairs a six-character tag with its drawable, and insertFaceToEditText places it at the
 * cursor as an image span. deleteFaceButton removes either a whole tag or one character before the
 * cursor. getInputView must run before initFaceButtons or setBackgroundColor, because both use the
 * fields it assigns.
 */
package com.elranor.skyisland.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.elranor.skyisland.app.R;
import com.elranor.skyisland.entity.ListenerManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceInputView {
	Context context;
	LayoutInflater inflater;
	/**
	 * Replaced on each getInputView call by a freshly inflated panel.
	 */
	View view;
	/**
	 * Target of every insert and delete.
	 */
	EditText editText;
	/**
	 * Null until getInputView runs.
	 */
	GridLayout grid;

	/**
	 * Only stores the target; nothing is inflated until getInputView.
	 */
	public FaceInputView(Context context, EditText editText) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.editText = editText;
	}

	/**
	 * Inflates with no parent, so layout params from the layout's root are not applied and the
	 * caller attaches the returned view. Each call makes a new panel and registers listeners on
	 * it.
	 */
	public View getInputView() {
		view = inflater.inflate(R.layout.face_input_view, null);
		initFaceButtons();
		grid = (GridLayout) view.findViewById(R.id.face_grid);
		return view;
	}

	public void initFaceButtons() {

		// Each id must exist in face_input_view; otherwise findViewById returns null.
		ImageView face1 = (ImageView) view.findViewById(R.id.e_01);
		ImageView face2 = (ImageView) view.findViewById(R.id.e_02);
		ImageView face3 = (ImageView) view.findViewById(R.id.e_03);
		ImageView face4 = (ImageView) view.findViewById(R.id.e_04);
		ImageView face5 = (ImageView) view.findViewById(R.id.e_05);
		ImageView face6 = (ImageView) view.findViewById(R.id.e_06);
		ImageView face7 = (ImageView) view.findViewById(R.id.e_07);
		ImageView face8 = (ImageView) view.findViewById(R.id.e_08);
		ImageView face9 = (ImageView) view.findViewById(R.id.e_09);
		ImageView face10 = (ImageView) view.findViewById(R.id.e_10);
		ImageView face11 = (ImageView) view.findViewById(R.id.e_11);
		ImageView face12 = (ImageView) view.findViewById(R.id.e_12);
		ImageView face13 = (ImageView) view.findViewById(R.id.e_13);
		ImageView face14 = (ImageView) view.findViewById(R.id.e_14);
		ImageView face15 = (ImageView) view.findViewById(R.id.e_15);
		ImageView face16 = (ImageView) view.findViewById(R.id.e_16);
		ImageView face17 = (ImageView) view.findViewById(R.id.e_17);
		ImageView face18 = (ImageView) view.findViewById(R.id.e_18);
		ImageView face19 = (ImageView) view.findViewById(R.id.e_19);
		ImageView face20 = (ImageView) view.findViewById(R.id.e_20);
		ImageView deleteFace = (ImageView) view.findViewById(R.id.delete_face);

		// Same view as grid, looked up before grid is assigned.
		View faceGrid = view.findViewById(R.id.face_grid);

		// Each string equals the name of a public method of this class and is passed together with
		// this; keep the strings and the method names matching when renaming.
		ListenerManager.getListenerManager().addListener(faceGrid,
				"faceGridListener", this);
		ListenerManager.getListenerManager().addListener(deleteFace,
				"deleteFaceButton", this);

		// Face view k is registered with faceInsertListener k, from e_01 to e_20.
		ListenerManager.getListenerManager().addListener(face1,
				"faceInsertListener01", this);
		ListenerManager.getListenerManager().addListener(face2,
				"faceInsertListener02", this);
		ListenerManager.getListenerManager().addListener(face3,
				"faceInsertListener03", this);
		ListenerManager.getListenerManager().addListener(face4,
				"faceInsertListener04", this);
		ListenerManager.getListenerManager().addListener(face5,
				"faceInsertListener05", this);
		ListenerManager.getListenerManager().addListener(face6,
				"faceInsertListener06", this);
		ListenerManager.getListenerManager().addListener(face7,
				"faceInsertListener07", this);
		ListenerManager.getListenerManager().addListener(face8,
				"faceInsertListener08", this);
		ListenerManager.getListenerManager().addListener(face9,
				"faceInsertListener09", this);
		ListenerManager.getListenerManager().addListener(face10,
				"faceInsertListener10", this);
		ListenerManager.getListenerManager().addListener(face11,
				"faceInsertListener11", this);
		ListenerManager.getListenerManager().addListener(face12,
				"faceInsertListener12", this);
		ListenerManager.getListenerManager().addListener(face13,
				"faceInsertListener13", this);
		ListenerManager.getListenerManager().addListener(face14,
				"faceInsertListener14", this);
		ListenerManager.getListenerManager().addListener(face15,
				"faceInsertListener15", this);
		ListenerManager.getListenerManager().addListener(face16,
				"faceInsertListener16", this);
		ListenerManager.getListenerManager().addListener(face17,
				"faceInsertListener17", this);
		ListenerManager.getListenerManager().addListener(face18,
				"faceInsertListener18", this);
		ListenerManager.getListenerManager().addListener(face19,
				"faceInsertListener19", this);
		ListenerManager.getListenerManager().addListener(face20,
				"faceInsertListener20", this);
	}

	public void faceGridListener() {
	}

	/**
	 * Each insert method pairs the tag text [e_NN] with drawable e_NN; every tag is six characters
	 * long, which insertFaceToEditText and deleteFaceButton depend on.
	 */
	public void faceInsertListener01() {
		SpannableString spannableString = new SpannableString("[e_01]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_01);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener02() {
		SpannableString spannableString = new SpannableString("[e_02]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_02);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener03() {
		SpannableString spannableString = new SpannableString("[e_03]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_03);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener04() {
		SpannableString spannableString = new SpannableString("[e_04]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_04);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener05() {
		SpannableString spannableString = new SpannableString("[e_05]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_05);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener06() {
		SpannableString spannableString = new SpannableString("[e_06]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_06);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener07() {
		SpannableString spannableString = new SpannableString("[e_07]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_07);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener08() {
		SpannableString spannableString = new SpannableString("[e_08]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_08);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener09() {
		SpannableString spannableString = new SpannableString("[e_09]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_09);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener10() {
		SpannableString spannableString = new SpannableString("[e_10]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_10);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener11() {
		SpannableString spannableString = new SpannableString("[e_11]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_11);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener12() {
		SpannableString spannableString = new SpannableString("[e_12]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_12);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener13() {
		SpannableString spannableString = new SpannableString("[e_13]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_13);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener14() {
		SpannableString spannableString = new SpannableString("[e_14]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_14);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener15() {
		SpannableString spannableString = new SpannableString("[e_15]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_15);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener16() {
		SpannableString spannableString = new SpannableString("[e_16]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_16);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener17() {
		SpannableString spannableString = new SpannableString("[e_17]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_17);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener18() {
		SpannableString spannableString = new SpannableString("[e_18]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_18);
		insertFaceToEditText(spannableString, drawable);
	}

	public void faceInsertListener19() {
		SpannableString spannableString = new SpannableString("[e_19]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_19);
		insertFaceToEditText(spannableString, drawable);
	}

	/**
	 * Last of the twenty. Adding a face needs a method here, a registration in initFaceButtons, a
	 * view in the layout and an entry in FaceEditText's drawableId.
	 */
	public void faceInsertListener20() {
		SpannableString spannableString = new SpannableString("[e_20]");
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.e_20);
		insertFaceToEditText(spannableString, drawable);
	}

	/**
	 * A null drawable inserts nothing. The span covers offsets 0 to 6, so the text must be exactly
	 * a six-character tag: a longer tag keeps its tail as plain text, and a shorter one makes
	 * setSpan throw.
	 */
	public void insertFaceToEditText(SpannableString spannableString,
			Drawable drawable) {
		if (drawable != null) {
			// Uses full intrinsic size with ALIGN_BASELINE, whereas FaceEditText shrinks by 10 px
			// and aligns to bottom, so the same tag can look different in the two places.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			spannableString.setSpan(span, 0, 6,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			Editable edit = editText.getEditableText();
			// getSelectionStart returns -1 when there is no cursor; that case and a cursor at or
			// past the end both append. Example: with text ab, cursor 1 inserts between a and b,
			// and cursor 2 appends.
			int index = editText.getSelectionStart();
			if (index < 0 || index >= edit.length()) {
				edit.append(spannableString);
			} else {
				edit.insert(index, spannableString);
			}
		}
	}

	public void deleteFaceButton() {
		Editable edit = editText.getEditableText();
		int index = editText.getSelectionStart();
		// With no cursor (-1) or the cursor at the start, there is nothing to delete.
		if (index <= 0) {
			return;
		}
		int deleteLength = 1;
		String deleteS = "";
		String s = edit.toString();
		// With fewer than six characters before the cursor, deleteS stays empty, never matches,
		// and one character is deleted.
		if (index >= 6) {
			deleteS = s.substring(index - 6, index);
		}
		Pattern pat = Pattern.compile("(\\[e_[0-9]+\\])");
		Matcher mat = pat.matcher(deleteS);
		// matches needs the whole window to be one tag, so only two-digit tags fit the
		// six-character window. Example: in hi[e_03] with cursor 8 the window is [e_03], so 6
		// characters go and hi remains; with cursor 7 the window i[e_03 fails and only the 3 is
		// deleted.
		boolean canWeDelete = mat.matches();
		if (canWeDelete) {
			deleteLength = 6;
		}
		edit.delete(index - deleteLength, index);
	}

	public void setBackgroundColor(int color) {
		// Throws if called before getInputView, since grid is still null.
		grid.setBackgroundColor(color);
	}

}
