/*
 * Runs a two-page ViewPager flow for making and uploading a voice post: page 0 records up to 120
 * seconds of audio and plays it back with a chosen effect on an animated stage, and page 1
 * collects a description, at most three tags, a cover image, a public or private setting and a
 * Facebook share choice. instantiateItem finds each page's views and hands ListenerManager the
 * view, the name of a method on this adapter and its arguments, so most public methods here run as
 * click handlers. Toggles work by removing that registration and adding one that names the
 * opposite method. Recording goes baginRecord, then the GoToRecordHandler countdown, then
 * baginRecordBase, and ends in recordComplite, which slides the option board in. The soundService
 * field is created on first record and is then shared by effects, playback and upload; uploadVoice
 * waits for the MP3 conversion before doUploadVoice sends the Voice.
 */
package com.elranor.skyisland.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.elranor.skyisland.app.ContentActivity;
import com.elranor.skyisland.app.CreationActivity;
import com.elranor.skyisland.app.R;
import com.elranor.skyisland.app.WelActivity;
import com.elranor.skyisland.entity.Configuration;
import com.elranor.skyisland.entity.LipService;
import com.elranor.skyisland.entity.ListenerManager;
import com.elranor.skyisland.entity.NetFiles;
import com.elranor.skyisland.entity.SoundService;
import com.elranor.skyisland.entity.User;
import com.elranor.skyisland.entity.Voice;
import com.elranor.skyisland.fragmeng.HotestFragmeng;
import com.elranor.skyisland.ui.RecordButtonAnim;
import com.elranor.skyisland.ui.RecordTimeProgress;
import com.elranor.skyisland.util.BitmapTools;
import com.elranor.skyisland.util.OnCompleteCallback;
import com.elranor.skyisland.util.SelectTip;
import com.elranor.skyisland.view.AnimationSurface;
import com.elranor.skyisland.view.AnimationTask;
import com.elranor.skyisland.view.FaceInputView;
import com.elranor.skyisland.view.ProgressBarWhite;
import com.elranor.skyisland.view.TimeTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PagerAdapter extends android.support.v4.view.PagerAdapter {

	/**
	 * Cover area on page 1; a click on it runs getImage, which offers the camera or the gallery.
	 */
	public RelativeLayout topBord;
	public ImageView topBordImage;
	/**
	 * Cover bitmap set by resultCover or getCover; while it is null, uploadVoice refuses to
	 * upload.
	 */
	Bitmap photo = null;
	/**
	 * Owning activity, which also supplies uploadButton, loginButton, picUri, imageUri and the
	 * flags this adapter sets on it.
	 */
	CreationActivity context;
	/**
	 * Eight slots, one per tag view; slot i holds the text of tag i+1 while it is selected and ""
	 * otherwise.
	 */
	private List<String> mTagList;
	private List<View> mViewList;
	RelativeLayout recordBord,  optionBord;
	ImageView mac1, mac2, mac3, light, recordLong, recordShort, fxOne, fxTwo, fxThree, fxFour, fxFive,
			playLong, playShort, mac;
	/**
	 * Set by baginRecord and checked again in instantiateItem, so a record request made before
	 * page 0 is built still starts the countdown; baginRecordBase clears it once recording starts.
	 */
	boolean goWaitToRecord = false;
	Button playButton;
	RecordTimeProgress playProgress;
	/**
	 * True while nothing is playing; play clicks and effect changes read it to decide whether to
	 * pause first.
	 */
	boolean isPlayOver = true;
	/**
	 * One progress animator for playback, reused on every play, so onPlayButtonClicked clears its
	 * update listeners before each start.
	 */
	final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
	GoToRecordHandler goToRecord = new GoToRecordHandler();
	ProgressBarWhite progressBar;
	String username = "";
	/**
	 * Set when the current user already holds a non-empty Facebook token, or after
	 * setShareListener; page 1 uses it to pick the share icon's handler.
	 */
	boolean isFacebookUser = false;
	boolean willShareToFacebook = false;
	EditText descriptEditText;
	private FaceInputView faceInputView;
	private View inputView;
	private View bigView;
	boolean isFaceOut = false;
	/**
	 * baginRecordBase starts a recording only when at least 2000 ms have passed since stopSignal,
	 * and stores the start time in startSignal.
	 */
	private long startSignal = 0, stopSignal = 0;
	private RelativeLayout recordBelow;
	AlertDialog.Builder dialogBuilder;
	AlertDialog dialog;
	/**
	 * tagNum and tagString are rebuilt from mTagList on each upload attempt; selectTagNum counts
	 * the tags picked on page 1 and caps them at 3.
	 */
	private int tagNum = 0;
	private String tagString = "";
	private int selectTagNum = 0;
	/**
	 * True while the emoji panel is up; any tag click slides the panel away first.
	 */
	private boolean isInputOut = false;
	private SoundService soundService;
	private LipService lipService;
	private RelativeLayout loadingLayout;
	/**
	 * True from the end of a recording until the record-done callback runs; while it is set,
	 * stopWriteVoiceFile hides the mic views.
	 */
	private boolean needInvisible = false;
	ImageView shareFacebook;
	private Button faceButton;
	TextView permissionText;
	/**
	 * Set only by setShareListener; on upload success it makes doUploadVoice save the active
	 * session's token to the user before sharing.
	 */
	private boolean willShareAndSaveToken = false;
	/**
	 * Counts down from 120; recordComplite parses its "NNS" text to measure how long the recording
	 * ran.
	 */
	TimeTextView timeTextView;
	AnimationSurface stage;
	RelativeLayout surfaceLayout;

	// 构造方法，参数是页卡列表和所属的 Activity
	public PagerAdapter(final List<View> mViewList, CreationActivity context) {
		super();
		this.mViewList = mViewList;
		this.context = context;
		// Starts with eight empty slots so the chooseTagListener methods can set a fixed index
		// without growing the list.
		mTagList = new ArrayList<String>() {
			{
				add("");
				add("");
				add("");
				add("");
				add("");
				add("");
				add("");
				add("");
			}
		};

		progressBar = new ProgressBarWhite(context);
		// Needs a logged-in AVUser; getUsername and get are called on it with no null check.
		username = AVUser.getCurrentUser().getUsername();

		// A stored token that is non-null and non-empty marks a Facebook user and turns sharing on
		// by default.
		if (AVUser.getCurrentUser().get("facebook_access_token") != null
				&& !((String) AVUser.getCurrentUser().get("facebook_access_token"))
						.equals("")) {
			isFacebookUser = true;
			willShareToFacebook = true;
			User user = new User();
			user.setCurrentUser(AVUser.getCurrentUser());
		}

		// The dialog is built once and reused by getImage. The positive button starts the camera
		// writing to picUri with request code 1. The negative button runs chooseCover, which uses
		// request code 3, so the activity can tell the two results apart.
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setMessage(context.getString(R.string.dialogmessage));
		dialogBuilder.setTitle(context.getString(R.string.dialog_title));
		dialogBuilder.setPositiveButton(
				context.getString(R.string.dialog_button_type),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// 拍照
						Intent takePhotoIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						takePhotoIntent
								.putExtra(MediaStore.EXTRA_OUTPUT, CreationActivity.picUri);

						context.startActivityForResult(takePhotoIntent, 1);
					}
				});
		dialogBuilder.setNegativeButton(
				context.getString(R.string.dialog_button_type_2),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();

						chooseCover();
					}
				});
		dialog = dialogBuilder.create();
	}

	/**
	 * Puts the share icon into the same state a Facebook user gets in instantiateItem. The next
	 * click goes to shareFacebookListenerYes, which keeps willShareToFacebook true. Any old
	 * registration is removed first, so only one handler stays bound to the icon.
	 */
	public void setShareListener() {
		isFacebookUser = true;
		shareFacebook.setImageResource(R.drawable.login_facebook_picture);
		willShareToFacebook = true;
		willShareAndSaveToken = true;

		ListenerManager.getListenerManager().removeListener(shareFacebook);

		ListenerManager.getListenerManager().addListener(shareFacebook, "shareFacebookListenerYes",
				this);
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	/**
	 * instantiateItem returns the page view itself as the key, so an identity check is enough.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Only detaches the view. The fields that point into it stay set, and instantiateItem looks
	 * them up again if the page is rebuilt.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViewList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		container.addView(mViewList.get(position), 0);

		// Page 0: the record board, the option board with the effect buttons, the play button and
		// the animated stage.
		if (position == 0) {
			View view = mViewList.get(position);

			recordBelow = (RelativeLayout) view.findViewById(R.id.record_below);
			recordBord = (RelativeLayout) view.findViewById(R.id.record_bord);
			optionBord = (RelativeLayout) view.findViewById(R.id.option_bord);
			mac1 = (ImageView) view.findViewById(R.id.mac1);
			mac2 = (ImageView) view.findViewById(R.id.mac2);
			mac3 = (ImageView) view.findViewById(R.id.mac3);
			light = (ImageView) view.findViewById(R.id.light);
			recordLong = (ImageView) view.findViewById(R.id.record_long);
			recordShort = (ImageView) view.findViewById(R.id.record_short);
			playButton = (Button) view.findViewById(R.id.play_btn);
			mac = (ImageView) view.findViewById(R.id.mac);


			stage = (AnimationSurface) view.findViewById(R.id.stage);


			// The mic starts a recording; baginRecordBase and recordComplite later swap this
			// binding to stop it and back again.
			ListenerManager.getListenerManager().addListener(mac, "baginRecord", this);

			ListenerManager.getListenerManager().addListener(playButton, "beforPlayButtonClicked", this,
					playButton);

			playLong = (ImageView) view.findViewById(R.id.play_long);
			playShort = (ImageView) view.findViewById(R.id.play_short);

			fxOne = (ImageView) view.findViewById(R.id.one_img);
			fxTwo = (ImageView) view.findViewById(R.id.two_img);
			fxThree = (ImageView) view.findViewById(R.id.three_img);
			fxFour = (ImageView) view.findViewById(R.id.four_img);
			fxFive = (ImageView) view.findViewById(R.id.five_img);
			// The Basic effect is shown as chosen at first, to match chooseFxOne.
			fxOne.setImageResource(R.drawable.choose);

			ListenerManager.getListenerManager().addListener(fxOne, "chooseFxOne", this);
			ListenerManager.getListenerManager().addListener(fxTwo, "chooseFxTwo", this);
			ListenerManager.getListenerManager().addListener(fxThree, "chooseFxThree", this);
			ListenerManager.getListenerManager().addListener(fxFour, "chooseFxFour", this);
			ListenerManager.getListenerManager().addListener(fxFive, "chooseFxFive", this);

			timeTextView = (TimeTextView) view.findViewById(R.id.timetextview);
			// The 120-second limit is also used by the 120 * 1000 ms recording animator in
			// baginRecordBase and by the check in recordComplite.
			timeTextView.setText("120S");
			timeTextView.setTimes(120);

			// Serves a record request that came in before this page existed; see
			// setGoWaitToRecord.
			if (goWaitToRecord)
				waitToRecord();

		} else if (position == 1) {
			View view = mViewList.get(position);

			// The upload button belongs to the activity but is bound here, because uploadVoice
			// reads fields that only exist once page 1 is built.
			ListenerManager.getListenerManager().addListener(context.uploadButton, "uploadVoice",
					this);

			descriptEditText = (EditText) view.findViewById(R.id.description_edit);
			// The emoji panel is added to page 1 but kept invisible until
			// faceButtonListenerToFaceInput slides it up from the bottom edge.
			faceInputView = new FaceInputView(context, descriptEditText);

			inputView = faceInputView.getInputView();

			((RelativeLayout) view).addView(inputView);

			inputView.setVisibility(View.INVISIBLE);

			Button permissionButton = (Button) view.findViewById(R.id.permission_button);
			permissionText = (TextView) view.findViewById(R.id.permission_text);
			ListenerManager.getListenerManager().addListener(permissionButton,
					"permissionSetPrivate", this, permissionButton,
					permissionText);

			TextView tag1 = (TextView) view.findViewById(R.id.tag1);
			TextView tag2 = (TextView) view.findViewById(R.id.tag2);
			TextView tag3 = (TextView) view.findViewById(R.id.tag3);
			TextView tag4 = (TextView) view.findViewById(R.id.tag4);
			TextView tag5 = (TextView) view.findViewById(R.id.tag5);
			TextView tag6 = (TextView) view.findViewById(R.id.tag6);
			TextView tag7 = (TextView) view.findViewById(R.id.tag7);
			TextView tag8 = (TextView) view.findViewById(R.id.tag8);

			faceButton = (Button) view.findViewById(R.id.phiz_button);

			shareFacebook = (ImageView) view.findViewById(R.id.share1);

			// Users who already have a token toggle sharing locally; the others get the activity's
			// Facebook login when they tap the icon.
			if (isFacebookUser) {
				shareFacebook.setImageResource(R.drawable.login_facebook_picture);
				ListenerManager.getListenerManager().addListener(shareFacebook, "shareFacebookListenerYes", this);
			}
			else {
				context.justGetSession = true;

				ListenerManager.getListenerManager().addListener(shareFacebook, "loginFacebookToShare", this);

			}

			ListenerManager.getListenerManager().addListener(faceButton, "faceButtonListenerToFaceInput",
					this, faceButton);

			ListenerManager.getListenerManager().addListener(tag1, "chooseTagListener1", this, tag1);
			ListenerManager.getListenerManager().addListener(tag2, "chooseTagListener2", this, tag2);
			ListenerManager.getListenerManager().addListener(tag3, "chooseTagListener3", this, tag3);
			ListenerManager.getListenerManager().addListener(tag4, "chooseTagListener4", this, tag4);
			ListenerManager.getListenerManager().addListener(tag5, "chooseTagListener5", this, tag5);
			ListenerManager.getListenerManager().addListener(tag6, "chooseTagListener6", this, tag6);
			ListenerManager.getListenerManager().addListener(tag7, "chooseTagListener7", this, tag7);
			ListenerManager.getListenerManager().addListener(tag8, "chooseTagListener8", this, tag8);

			// Tapping the cover area opens the camera or gallery dialog through getImage.
			topBord = (RelativeLayout) view.findViewById(R.id.top_bord_bg);
			topBordImage = (ImageView) view.findViewById(R.id.top_bord_bgs);

			ListenerManager.getListenerManager().addListener(topBord, "getImage", this);
		}

		return mViewList.get(position);
	}

	/**
	 * Starts the activity's Facebook login by clicking its login button from code.
	 */
	public void loginFacebookToShare() {
		context.loginButton.performClick();
	}

	/**
	 * Removes any earlier temp.jpg from the external storage root, then offers camera or gallery.
	 */
	public void getImage() {
		BitmapTools.deleteFile(Environment.getExternalStorageDirectory()
				.getPath() + "/temp.jpg");

		dialog.show();
	}

	/**
	 * Validates and then starts the upload. The progress dialog cannot be dismissed with Back, and
	 * each refusal path dismisses it again. An empty description after trimming, or no cover,
	 * stops with a toast. Non-empty tag slots are joined with two trailing spaces each: for "rain"
	 * and "city" this gives "rain  city  " with tagNum 2. More than three tags is refused.
	 */
	public void uploadVoice() {
		progressBar.setBackCancelable(false);
		progressBar.show();

		if (descriptEditText.getText().toString().trim().equals("")
				|| mTagList.size() == 0 || photo == null) {
			progressBar.dismiss();
			Toast.makeText(context, context.getString(R.string.pageradapter_nothing), Toast.LENGTH_SHORT)
					.show();
		}
		else {
			tagNum = 0;
			tagString = "";

			for (int i = 0; i < mTagList.size(); i++) {
				if (!mTagList.get(i).equals("")) {
					tagString += mTagList.get(i) + "  ";
					tagNum++;
				}

			}

			if (tagNum > 3) {
				progressBar.dismiss();
				Toast.makeText(context, context.getString(R.string.pageradapter_tag),
						Toast.LENGTH_SHORT).show();
			}
			else {
				// Upload only once the recording has been converted to MP3; otherwise the upload
				// waits for the conversion callback.
				if (soundService.isMp3Done()) {
					doUploadVoice();
				}
				else {
					soundService.setMp3DoneCallback(new OnCompleteCallback() {

						@Override
						public void callback() {
							// This runs on the conversion thread, so the upload is posted to the
							// UI thread.
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									doUploadVoice();
								}
							});

							// Removing the callback after it runs keeps a later conversion from
							// uploading a second time.
							soundService.removeMp3DoneCallback();
						}
					});

				}
			}
		}

	}

	/**
	 * Builds and sends the Voice on the UI thread; the result arrives in the success or failure
	 * callback set below.
	 */
	private void doUploadVoice() {
		AVAnalytics.onEvent(context, "doUploadRecord");

		// Cuts one character from the end: "rain  city  " becomes "rain  city " with one space
		// left over.
		if (tagString.length() > 0) {
			tagString = tagString.substring(0, tagString.length() - 1);
		}

		final Voice voice = new Voice();

		voice.setPublisher(AVUser.getCurrentUser().getObjectId());
		voice.setDescription(descriptEditText.getText().toString());
		voice.setTag(tagString);
		voice.setLength(soundService.getTimeLength());
		voice.setLipString(LipService.getInstance().getLipString());

		// The post is public only while the permission label shows the text that
		// permissionSetPublic writes.
		if (permissionText.getText().toString().equals(context.getString(R.string.pageradapter_permission1))) {
			voice.setPermission(true);
		}
		else {
			voice.setPermission(false);
		}

		// Both the audio file and the cover are turned into upload files before sendVoice is
		// called.
		voice.setVoice_file(NetFiles.fileToAvFile(soundService.getFilePath()));
		voice.setCover(NetFiles.bitmapToAvFile(photo));

		// On success: toast, analytics, local cleanup, a flag so HotestFragmeng refreshes, and
		// closing the activity. The Facebook share runs after that.
		voice.setOnSendVoiceCallback(new OnCompleteCallback() {
			@Override
			public void callback() {
				{
					Toast.makeText(context, context.getString(R.string.pageradapter_successful),
							Toast.LENGTH_SHORT).show();

					AVAnalytics.onEvent(context, "RecordUploaded");

					soundService.deleteOtherFile();

					progressBar.dismiss();

					HotestFragmeng.needRefresh = true;
					context.finish();

					// Used after a login made on this screen: the active session's token is stored
					// on the user and that session is closed. A new Session is then opened from
					// the stored token with publish_actions, and it posts the share message and
					// the share_url plus the new voice's object id to me/feed.
					if (willShareAndSaveToken && willShareToFacebook) {
						User user = new User();
						user.setCurrentUser(AVUser.getCurrentUser());
						user.setFacebookAccessToken(
								Session.getActiveSession().getAccessToken());

						user.saveFacebookAccessToken(Session.getActiveSession().getAccessToken());

						try {
							Session.getActiveSession().closeAndClearTokenInformation();
						} catch (Exception e) {

						}

						List<String> pres = new ArrayList<String>();
						pres.add("publish_actions");

						// Both token dates are set to the current time.
						AccessToken accessToken = AccessToken.createFromExistingAccessToken(user.getFacebookAccessToken(),
								new Date(), new Date(), AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, pres);

						Session session = new Session(context);

						session.open(accessToken, new Session.StatusCallback() {

							@Override
							public void call(Session session, SessionState state, Exception exception) {

								if (session.isOpened()) {
									Bundle params = new Bundle();
									params.putString("message", context.getString(R.string.share_message));
									params.putString("link", context.getString(R.string.share_url) + voice.getCurrentVoice().getObjectId());

									Request requ = new Request(session, "me/feed",
											params, HttpMethod.POST, new Request.Callback() {

										@Override
										public void onCompleted(
												Response response) {

										}
									});

									requ.executeAsync();

								}
								else {
									context.voice = voice;
									context.loginButton.performClick();
									context.shareToFacebook = true;

								}
							}
						});
					}

					// Shares with the token stored on the user, when that token is non-empty,
					// using the same open-and-post steps as above.
					if (willShareToFacebook) {
						User user = new User();
						user.setCurrentUser(AVUser.getCurrentUser());

						if (user.getFacebookAccessToken() != null && !user.getFacebookAccessToken().equals("")) {
							List<String> pres = new ArrayList<String>();
							pres.add("publish_actions");

							AccessToken accessToken = AccessToken.createFromExistingAccessToken(user.getFacebookAccessToken(),
									new Date(), new Date(), AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, pres);

							Session session = new Session(context);

							session.open(accessToken, new Session.StatusCallback() {

								@Override
								public void call(Session session, SessionState state, Exception exception) {

									if (session.isOpened()) {
										Bundle params = new Bundle();
										params.putString("message", context.getString(R.string.share_message));
										params.putString("link", context.getString(R.string.share_url) + voice.getCurrentVoice().getObjectId());

										Request requ = new Request(session, "me/feed",
												params, HttpMethod.POST, new Request.Callback() {

											@Override
											public void onCompleted(
													Response response) {

											}
										});

										requ.executeAsync();

									}
									else {
										context.voice = voice;
										context.loginButton.performClick();
										context.shareToFacebook = true;

									}
								}
							});
						}
					}
				}
			}
		});

		// On failure the activity stays open with its inputs kept, so the user can try again.
		voice.setOnSendVoiceFailedCallback(new OnCompleteCallback() {

			@Override
			public void callback() {
				Toast.makeText(context, context.getString(R.string.pagetadapter_uploadfailed),
						Toast.LENGTH_SHORT).show();

				progressBar.dismiss();
			}
		});

		Toast.makeText(context, context.getString(R.string.pageradapter_upload),
				Toast.LENGTH_SHORT).show();

		Log.w("UploadVoice", "START");
		// Only starts the send; the callbacks above fire later.
		voice.sendVoice();
	}

	/**
	 * Ends a recording step from outside: slides to the option board and binds the play button
	 * again.
	 */
	public void onRecordComplite(Button playButton) {
		setNextStep(recordBord, optionBord);
		playButton.setVisibility(View.VISIBLE);
		ListenerManager.getListenerManager().addListener(playButton,
				"beforPlayButtonClicked", this, playButton);
	}

	/**
	 * The first time ever, puts a full-screen tip over page 0 and stores "isIsFirstInYinxiao" as
	 * false so it never shows again; tapping the tip removes it. A failure while building the tip
	 * is logged and the slide still runs.
	 */
	public void setOptionBord(View recordBord, View optionBord) {
		if (WelActivity.isFirstInYinxiao) {
			try {
				final ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				imageView.setImageResource(SelectTip.get(context.getResources().getString(R.string.yinxiao)));

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

				imageView.setLayoutParams(lp);

				WelActivity.isFirstInYinxiao = false;

				WelActivity.editor.putBoolean("isIsFirstInYinxiao", false);

				WelActivity.editor.commit();

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((RelativeLayout) mViewList.get(0))
								.removeView(imageView);
					}
				});

				((RelativeLayout) mViewList.get(0)).addView(imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		optionBord.setVisibility(View.VISIBLE);

		// Over 500 ms the option board slides in from winWidth to 0 while the record board slides
		// from 0 to -winWidth.
		ObjectAnimator.ofFloat(optionBord, "x",
				new float[] { ContentActivity.winWidth, 0f }).setDuration(500)
				.start();
		ObjectAnimator.ofFloat(recordBord, "x",
				new float[] { 0f, 0 - ContentActivity.winWidth })
				.setDuration(500).start();

		// reset fx options
		resetFxOption();
		fxOne.setImageResource(R.drawable.choose);

		context.resetBackButton();
	}

	/**
	 * Undoes setOptionBord's slide: the record board comes back from the left and the option board
	 * leaves to the right.
	 */
	public void setRecordBord(View recordBord, View optionBord) {
		ObjectAnimator.ofFloat(optionBord, "x",
				new float[] { 0f, ContentActivity.winWidth }).setDuration(500)
				.start();
		ObjectAnimator.ofFloat(recordBord, "x",
				new float[] { 0 - ContentActivity.winWidth, 0f })
				.setDuration(500).start();
	}

	/**
	 * The activity's step state changes before the boards slide.
	 */
	public void setNextStep(RelativeLayout recordBord,
			RelativeLayout optionBord) {
		context.setToNextStep();

		setOptionBord(recordBord, optionBord);
	}

	public void backward() {
		setRecordBord(recordBord, optionBord);
	}

	/**
	 * Clears the check mark on all five effect buttons; chooseFx then marks one of them.
	 */
	public void resetFxOption() {
		fxOne.setImageBitmap(null);
		fxTwo.setImageBitmap(null);
		fxThree.setImageBitmap(null);
		fxFour.setImageBitmap(null);
		fxFive.setImageBitmap(null);
	}

	public void toMp3File() {
		soundService.toMp3File();
	}

	/**
	 * Turns sharing on, shows the facebook_no_selected icon and binds the icon to
	 * shareFacebookListenerNo for the next click.
	 */
	public void shareFacebookListenerYes() {
		shareFacebook.setImageResource(R.drawable.facebook_no_selected);

		ListenerManager.getListenerManager().removeListener(shareFacebook);

		ListenerManager.getListenerManager().addListener(shareFacebook,
				"shareFacebookListenerNo", this);

		willShareToFacebook = true;
	}

	/**
	 * Turns sharing off and binds the icon back to shareFacebookListenerYes.
	 */
	public void shareFacebookListenerNo() {
		shareFacebook.setImageResource(R.drawable.login_facebook_picture);

		ListenerManager.getListenerManager().removeListener(shareFacebook);

		ListenerManager.getListenerManager().addListener(shareFacebook,
				"shareFacebookListenerYes", this);

		willShareToFacebook = false;
	}

	/**
	 * While playback runs, first installs a completion listener that starts playing again and then
	 * pauses. Whether playback restarts depends on SoundService calling that listener when
	 * stopPlay ends it. When playback is idle, it plays at once.
	 */
	public void beforPlayButtonClicked(final Button playButton) {
		if (!isPlayOver) {
			soundService.setOnCompleteListener(new OnCompleteCallback() {

				@Override
				public void callback() {
					onPlayButtonClicked(playButton);
				}
			});
			onPauseButtonClicked(playButton);
		}
		else {
			onPlayButtonClicked(playButton);
		}
	}

	/**
	 * During playback, tapping the stage pauses it; the play button is hidden and unbound.
	 */
	public void onPlayButtonClicked(final Button playButton) {
		playButton.setVisibility(View.INVISIBLE);

		ListenerManager.getListenerManager().removeListener(playButton);
		ListenerManager.getListenerManager().addListener(stage, "onPauseButtonClicked",
				this, playButton);
		// Natural end of the audio goes through the same path as a manual pause.
		soundService.setOnCompleteListener(new OnCompleteCallback() {

			@Override
			public void callback() {
				onPauseButtonClicked(playButton);

				isPlayOver = true;
			}
		});

		Log.d("sounddata", "tap play");

		playProgress = new RecordTimeProgress(playLong, playShort);

		// The progress lasts as long as the audio: for 7.5 seconds the animator runs 7500 ms from
		// 0 to 100.
		valueAnimator.setDuration((long) (soundService.getTimeLength() * 1000));

		valueAnimator.removeAllUpdateListeners();
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// The animated value is an Integer here, so it is turned into a float
						// through its text.
						playProgress.setProgress(Float.valueOf(animation
								.getAnimatedValue().toString()));
					}
				});

		valueAnimator.setInterpolator(new LinearInterpolator());

		valueAnimator.start();

		soundService.play();

		isPlayOver = false;

		// Any running stage animation is cancelled before the mouth animation starts with the
		// playback's session id.
		stage.cancel();
		stage.startAnimation(soundService.getSessionId(), "Anim/dogemouth", "Anim/dogeBG.png", AnimationTask.IMAGE_SCREEN_SIZE, AnimationTask.IMAGE_SCREEN_SIZE, 15);
	}

	/**
	 * Uses the playProgress that an earlier onPlayButtonClicked created. It restores the play
	 * button and binding and stops the stage, the progress and the audio together.
	 */
	public void onPauseButtonClicked(Button playButton) {
		playButton.setVisibility(View.VISIBLE);

		ListenerManager.getListenerManager().removeListener(stage);
		ListenerManager.getListenerManager().addListener(playButton,
				"beforPlayButtonClicked", this, playButton);

		stage.cancel();
		valueAnimator.cancel();
		playProgress.reset();
		soundService.stopPlay();

		isPlayOver = true;
	}

	// for record

	public void setGoWaitToRecord(boolean goWaitToRecord) {
		this.goWaitToRecord = goWaitToRecord;
	}

	/**
	 * Message 0 starts the countdown in GoToRecordHandler.
	 */
	public void waitToRecord() {
		if (goWaitToRecord) {
			goToRecord.sendEmptyMessage(0);
		}
	}

	/**
	 * The flag stays set until baginRecordBase clears it, so taps during the countdown do nothing.
	 */
	public void baginRecord() {
		if (!goWaitToRecord) {
			goWaitToRecord = true;
			playButton.setVisibility(View.INVISIBLE);
			waitToRecord();
		}
	}

	/**
	 * Starts the actual recording once the countdown ends. It shows the one-time tip like
	 * setOptionBord, this time stored as "isIsFirstInLuyinwancheng".
	 */
	public void baginRecordBase() {
		if (WelActivity.isFirstInLuyinwancheng) {
			try {
				final ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				imageView.setImageResource(SelectTip.get(context.getString(R.string.luyinwancheng)));

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

				imageView.setLayoutParams(lp);

				WelActivity.isFirstInLuyinwancheng = false;

				WelActivity.editor.putBoolean("isIsFirstInLuyinwancheng", false);

				WelActivity.editor.commit();

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((RelativeLayout) mViewList.get(0))
								.removeView(imageView);
					}
				});

				((RelativeLayout) mViewList.get(0)).addView(imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		long currentTime = System.currentTimeMillis();
		// Within 2000 ms of stopSignal the call does nothing and goWaitToRecord stays set.
		if (currentTime - stopSignal >= 2000) {
			startSignal = currentTime;
			goWaitToRecord = false;

			// After the countdown's stage is cancelled, the close callback redraws the BG2
			// background once and then removes itself.
			stage.setCloseCallback(new AnimationSurface.HasBeCloseCallback() {

				@Override
				public void callback() {
					stage.removeCloseCallback();
					stage.drawImage(0, 0, -1.0f, -1.0f, "Anim/BG2.png");
				}
			});
			stage.cancel();

			if (soundService == null)
				soundService = new SoundService(null);

			AVAnalytics.onEvent(context, "StartRecord");

			soundService.record();
			timeTextView.setTimes(120);
			timeTextView.start();

			light.setVisibility(View.VISIBLE);

			// The light pulses between alpha 0 and 0.6, one second each way, until recordComplite
			// clears it.
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0.6f);
			alphaAnimation.setDuration(1000);
			alphaAnimation.setRepeatCount(Animation.INFINITE);
			alphaAnimation.setRepeatMode(Animation.REVERSE);
			light.startAnimation(alphaAnimation);

			final RecordTimeProgress recordTimeProgress = new RecordTimeProgress(
					recordLong, recordShort);
			final RecordButtonAnim recordButtonAnim = new RecordButtonAnim(
					mac1, mac2, mac3);
			// Runs 0 to 100 over the full 120 seconds, so the progress bar shows the share of the
			// time limit used.
			final ValueAnimator va = ValueAnimator.ofFloat(0, 100f);
			va.setDuration(120 * 1000);

			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				int delta = 0;

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					delta++;

					recordTimeProgress.setProgress(Float.valueOf(animation
							.getAnimatedValue().toString()));

					int db = soundService.getDecibel();

					// Decibel values are capped at 100 to fit the mic animation's range.
					if (db > 100)
						db = 100;

					// The mic animation is updated only on every sixth frame.
					if (delta % 6 == 0)
						recordButtonAnim.setProgress(db);

					// Reaching 100 means the 120-second limit is up, and the recording is stopped
					// automatically.
					if (Float.valueOf(animation.getAnimatedValue().toString()) >= 100f) {
						recordComplite(va, recordTimeProgress, recordButtonAnim);
					}
				}
			});

			va.setInterpolator(new LinearInterpolator());

			va.start();

			// From now on a mic tap stops this recording, using the same animator and progress
			// objects.
			ListenerManager.getListenerManager().removeListener(mac);
			ListenerManager.getListenerManager().addListener(mac, "recordComplite",
					this, va, recordTimeProgress, recordButtonAnim);
		}
	}

	/**
	 * Recordings under 5 seconds are refused and keep running: the text "117S" gives 120 - 117 =
	 * 3, which shows a toast, while "110S" gives 10 and stops.
	 */
	public void recordComplite(final ValueAnimator valueAnimator,
			RecordTimeProgress recordTimeProgress,
			RecordButtonAnim recordButtonAnim) {
		String time = timeTextView.getText().toString();
		if (120 - Integer.parseInt(time.substring(0, time.length() - 1)) < 5)
			Toast.makeText(context, context.getString(R.string.pageradapter_shortest),
					Toast.LENGTH_SHORT).show();
		else {
			ListenerManager.getListenerManager().removeListener(mac);

			timeTextView.setText("120S");

			needInvisible = true;

			// Registered before stopRecord is called; on the UI thread it removes the loading
			// overlay and clears needInvisible.
			soundService.setOnRecordDoneCallback(new OnCompleteCallback() {
				@Override
				public void callback() {
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							recordBelow.removeView(loadingLayout);
							needInvisible = false;
						}
					});

				}
			});

			// If the file is not finished yet, a clickable full-size overlay with a spinner covers
			// the area below the record controls and takes its touches until the record-done
			// callback removes it.
			if (!soundService.isRecordDone()) {
				soundService.setCanChange(false);

				loadingLayout = new RelativeLayout(context);

				loadingLayout.setBackgroundResource(R.drawable.progress_bar_white_null_bg);
				loadingLayout.setClickable(true);

				loadingLayout.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));

				recordBelow.addView(loadingLayout);

				ImageView loadingView = new ImageView(context);
				loadingView.setImageResource(R.drawable.animation_progress_white);

				AnimationDrawable loadingAnimation = (AnimationDrawable) loadingView
						.getDrawable();

				loadingAnimation.start();

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				loadingView.setLayoutParams(layoutParams);

				loadingLayout.addView(loadingView);
				loadingLayout.setVisibility(View.VISIBLE);

				soundService.setCanChange(true);
			}

			// Stops the progress, the mic animation and the recording, resets the timer display
			// and light, then moves to the option board.
			valueAnimator.cancel();
			recordTimeProgress.reset();
			recordButtonAnim.reset();
			soundService.stopRecord();

			light.clearAnimation();
			light.setVisibility(View.INVISIBLE);

			timeTextView.stop();

			playButton.setVisibility(View.VISIBLE);
			setNextStep(recordBord, optionBord);
		}
	}

	/**
	 * Removes the loading overlay from outside, for example when the activity abandons the wait.
	 */
	public void deleteProgress() {
		recordBelow.removeView(loadingLayout);
	}

	public void stopToMp3() {
		soundService.stopToMp3();
	}

	/**
	 * Hides the mic controls only while a stopped recording is still being written, and shows them
	 * again on the UI thread when SoundService reports the write has stopped.
	 */
	public void stopWriteVoiceFile() {
		if (needInvisible) {
			mac.setVisibility(View.INVISIBLE);
			mac1.setVisibility(View.INVISIBLE);
			mac2.setVisibility(View.INVISIBLE);
			mac3.setVisibility(View.INVISIBLE);
		}

		soundService.stopWriteToFileNow(new OnCompleteCallback() {
			public void callback() {
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mac.setVisibility(View.VISIBLE);
						mac1.setVisibility(View.VISIBLE);
						mac2.setVisibility(View.VISIBLE);
						mac3.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	/**
	 * Gallery pick cropped to a 1:1, 500x500 JPEG written to imageUri rather than returned in the
	 * result; request code 3.
	 */
	public void chooseCover() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁减框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);// 输出图片大小
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, CreationActivity.imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		context.startActivityForResult(intent, 3);
	}

	/**
	 * Takes the bitmap from the result's "data" extra and shows it as the cover; with no extras
	 * nothing changes.
	 */
	@SuppressLint("NewApi")
	public void resultCover(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			photo = bundle.getParcelable("data");

			Log.e("bbb", photo.toString());

			new BitmapDrawable(photo);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				topBordImage.setImageBitmap(photo);
			}
			else {
				topBordImage.setImageBitmap(photo);
			}
		}
	}

	/**
	 * Sets the cover that uploadVoice requires and shows it.
	 */
	@SuppressLint("NewApi")
	public void getCover(Bitmap bitmap) {
		photo = bitmap;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			topBordImage.setImageBitmap(photo);
		}
		else {
			topBordImage.setImageBitmap(photo);
		}
	}

	/**
	 * The label text set here and in permissionSetPublic is what doUploadVoice reads to choose the
	 * permission, so the two must stay in step.
	 */
	public void permissionSetPrivate(Button permissionButton,
			TextView permissionTextView) {
		permissionButton.setBackgroundResource(R.drawable.permissions_no);
		permissionTextView.setText(context.getString(R.string.pageradapter_permission2));

		ListenerManager.getListenerManager().removeListener(permissionButton);
		ListenerManager.getListenerManager().addListener(permissionButton,
				"permissionSetPublic", this, permissionButton,
				permissionTextView);
	}

	public void permissionSetPublic(Button permissionButton,
			TextView permissionTextView) {
		permissionButton.setBackgroundResource(R.drawable.permissions_bg);
		permissionTextView.setText(context.getString(R.string.pageradapter_permission1));

		ListenerManager.getListenerManager().removeListener(permissionButton);
		ListenerManager.getListenerManager().addListener(permissionButton,
				"permissionSetPrivate", this, permissionButton,
				permissionTextView);
	}

	public void closeFaceInput(RelativeLayout view) {
	}

	/**
	 * A non-null view tag marks a selected tag. Selecting writes the tag's text into slot 0 and is
	 * refused once three are selected. Unselecting clears the slot and frees one of the three
	 * places. Listeners 1, 2, 7 and 8 also change the text colour; 3 to 6 change only the
	 * background.
	 */
	public void chooseTagListener1(TextView textView) {
		if (isInputOut) {
			isInputOut = false;
			outInput();
		}

		if (textView.getTag() != null) {
			selectTagNum--;
			textView.setBackgroundResource(R.drawable.tag_no);
			textView.setTextColor(context.getResources().getColor(R.color.pager_tag1));
			mTagList.set(0, "");
			textView.setTag(null);
		}
		else {
			if (selectTagNum >= 3) {
				Toast.makeText(context, context.getString(R.string.pageradapter_tag),
						Toast.LENGTH_SHORT).show();
			}
			else {
				selectTagNum++;
				textView.setBackgroundResource(R.drawable.tag1);
				textView.setTextColor(context.getResources().getColor(R.color.pager_tag2));

				mTagList.set(0, textView.getText().toString());

				textView.setTag(1);
			}
		}
	}

	/**
	 * Same toggle as chooseTagListener1, for slot 1.
	 */
	public void chooseTagListener2(TextView textView) {

		if (isInputOut) {
			isInputOut = false;
			outInput();
		}

		if (textView.getTag() != null) {
			selectTagNum--;
			textView.setBackgroundResource(R.drawable.tag_no);
			textView.setTextColor(context.getResources().getColor(R.color.pager_tag1));
			mTagList.set(1, "");
			textView.setTag(null);
		}
		else {
			if (selectTagNum >= 3) {
				Toast.makeText(context, context.getString(R.string.pageradapter_tag),
						Toast.LENGTH_SHORT).show();
			}
			else {
				selectTagNum++;
				textView.setBackgroundResource(R.drawable.tag2);
				textView.setTextColor(context.getResources().getColor(R.color.pager_tag2));
				mTagList.set(1, textView.getText().toString());
				textView.setTag(1);
			}
		}
	}

	/**
	 * Same toggle for slot 2, background only.
	 */
	public void chooseTagListener3(TextView textView) {

		if (isInputOut) {
			isInputOut = false;
			outInput();
		}

		if (textView.getTag() != null) {
			selectTagNum--;
			textView.setBackgroundResource(R.drawable.tag_no);
			mTagList.set(2, "");
			textView.setTag(null);
		}
		else {
			if (selectTagNum >= 3) {
				Toast.makeText(context, context.getString(R.string.pageradapter_tag),
						Toast.LENGTH_SHORT).show();
			}
			else {
				selectTagNum++;
				textView.setBackgroundResource(R.drawable.tag3);
				mTagList.set(2, textView.getText().toString());
				textView.setTag(1);
			}
		}
	}

	/**
	 * Same toggle for slot 3, background only.
	 */
	public void chooseTagListener4(TextView textView) {

		if (isInputOut) {
			isInputOut = false;
			outInput();
		}

		if (textView.getTag() != null) {
			selectTagNum--;
			textView.setBackgroundResource(R.drawable.tag_no);
			mTagList.set(3, "");
			textView.setTag(null);
		}
		else {
			if (selectTagNum >= 3) {
				Toast.makeText(context, context.getString(R.string.pageradapter_tag),
						Toast.LENGTH_SHORT).show();
			}
			else {
				selectTagNum++;
				textView.setBackgroundResource(R.drawable.tag4);
				mTagList.set(3, textView.getText().toString());
				textView.setTag(1);
			}
		}
	}

	/**
	 * Same toggle for slot 4, background only.
	 */
	public void chooseTagListener5(TextView textView) {
		if (isInputOut) {
			isInputOut = false;
			outInput();
		}

		if (textView.getTag() != null) {
			selectTagNum--;
			textView.setBackgroundResource(R.drawable.tag_no);
			mTagList.set(4, "");
			textView.setTag(null);
		}
		else {
			if (selectTagNum >= 3) {
				Toast.makeText(context, context.getString(R.string.pageradapter_tag),
						Toast.LENGTH_SHORT).show();
			}
			else {
				selectTagNum++;
				textView.setBackgroundResource(R.drawable.tag5);
				mTagList.set(4, textView.getText().toString());
				textView.setTag(1);
			}
		}
	}

	/**
	 * Same toggle for slot 5, background only.
	 */
	public void chooseTagListener6(TextView textView) {
		if (isInputOut) {
			isInputOut = false;
			outInput();
		}

		if (textView.getTag() != null) {
			selectTagNum--;
			textView.setBackgroundResource(R.drawable.tag_no);
			mTagList.set(5, "");
			textView.setTag(null);
		}
		else {
			if (selectTagNum >= 3) {
				Toast.makeText(context, context.getString(R.string.pageradapter_tag),
						Toast.LENGTH_SHORT).show();
			}
			else {
				selectTagNum++;
				textView.setBackgroundResource(R.drawable.tag6);
				mTagList.set(5, textView.getText().toString());
				textView.setTag(1);
			}
		}
	}

	/**
	 * Same toggle for slot 6, with the text colour change.
	 */
	public void chooseTagListener7(TextView textView) {
		if (isInputOut) {
			isInputOut = false;
			outInput();
		}

		if (textView.getTag() != null) {
			selectTagNum--;
			textView.setBackgroundResource(R.drawable.tag_no);
			textView.setTextColor(context.getResources().getColor(R.color.pager_tag1));
			mTagList.set(6, "");
			textView.setTag(null);
		}
		else {
			if (selectTagNum >= 3) {
				Toast.makeText(context, context.getString(R.string.pageradapter_tag),
						Toast.LENGTH_SHORT).show();
			}
			else {
				selectTagNum++;
				textView.setBackgroundResource(R.drawable.tag7);
				textView.setTextColor(context.getResources().getColor(R.color.pager_tag2));
				mTagList.set(6, textView.getText().toString());
				textView.setTag(1);
			}
		}
	}

	/**
	 * Same toggle for slot 7, with the text colour change.
	 */
	public void chooseTagListener8(TextView textView) {
		if (isInputOut) {
			isInputOut = false;
			outInput();
		}

		if (textView.getTag() != null) {
			selectTagNum--;
			textView.setBackgroundResource(R.drawable.tag_no);
			textView.setTextColor(context.getResources().getColor(R.color.pager_tag1));
			mTagList.set(7, "");
			textView.setTag(null);
		}
		else {
			if (selectTagNum >= 3) {
				Toast.makeText(context, context.getString(R.string.pageradapter_tag),
						Toast.LENGTH_SHORT).show();
			}
			else {
				selectTagNum++;
				textView.setBackgroundResource(R.drawable.tag8);
				textView.setTextColor(context.getResources().getColor(R.color.pager_tag2));
				mTagList.set(7, textView.getText().toString());
				textView.setTag(1);
			}
		}
	}

	/**
	 * The five effect buttons map in order to Basic, LowPitchShift, Female, Roboto and PitchShift.
	 */
	public void chooseFxOne() {
		chooseFx(fxOne, Configuration.AvailableFx.Basic);
	}

	public void chooseFxTwo() {
		Log.d("sounddata", "testasetaset, two");

		chooseFx(fxTwo, Configuration.AvailableFx.LowPitchShift);
	}

	public void chooseFxThree() {
		chooseFx(fxThree, Configuration.AvailableFx.Female);
	}

	public void chooseFxFour() {
		chooseFx(fxFour, Configuration.AvailableFx.Roboto);
	}

	public void chooseFxFive() {
		chooseFx(fxFive, Configuration.AvailableFx.PitchShift);
	}

	/**
	 * Needs soundService, so it only works after a recording. Marks the chosen button and sets the
	 * effect, then plays right away so the user hears it, restarting any playback already running
	 * as beforPlayButtonClicked does.
	 */
	private void chooseFx(ImageView fxView, Configuration.AvailableFx fx) {
		resetFxOption();

		fxView.setImageResource(R.drawable.choose);
		soundService.setFX(fx);

		if (!isPlayOver) {
			soundService.setOnCompleteListener(new OnCompleteCallback() {

				@Override
				public void callback() {
					onPlayButtonClicked(playButton);
				}
			});
			onPauseButtonClicked(playButton);
		}
		else {
			onPlayButtonClicked(playButton);
		}

	}

	/**
	 * Slides the emoji panel up over 300 ms and hides the keyboard. measure is called so the
	 * panel's measured height exists before it has been laid out. The face button becomes a
	 * keyboard button, and a tap on the description field also closes the panel.
	 */
	public void faceButtonListenerToFaceInput(Button faceButton) {
		isInputOut = true;

		final RelativeLayout view = (RelativeLayout) mViewList.get(1);

		inputView.setVisibility(View.VISIBLE);

		inputView.measure(1000, 1000);

		ObjectAnimator oa = ObjectAnimator.ofFloat(inputView, "y",
				new float[] { view.getHeight(),
						view.getHeight() - inputView.getMeasuredHeight() });

		oa.setDuration(300);
		oa.start();

		descriptEditText.clearFocus();

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(descriptEditText.getWindowToken(), 0);

		faceButton.setBackgroundResource(R.drawable.keybord);

		ListenerManager.getListenerManager().removeListener(faceButton);
		ListenerManager.getListenerManager().addListener(faceButton,
				"faceButtonListenerToTextInput", this, faceButton, inputView,
				view);
		ListenerManager.getListenerManager()
				.addListener(descriptEditText, "descriptionListener", this,
						faceButton, inputView, view);
	}

	/**
	 * Shows the keyboard again and slides the panel below the page's bottom edge; by now getHeight
	 * gives the panel's laid-out height.
	 */
	public void faceButtonListenerToTextInput(Button faceButton, View inputView,
			RelativeLayout view) {
		isInputOut = false;

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(descriptEditText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		faceButton.setBackgroundResource(R.drawable.phiz);

		ObjectAnimator oa = ObjectAnimator.ofFloat(inputView, "y",
				new float[] { view.getHeight() - inputView.getHeight(),
						view.getHeight() });

		oa.setDuration(300);
		oa.start();

		ListenerManager.getListenerManager().removeListener(faceButton);
		ListenerManager.getListenerManager().addListener(faceButton,
				"faceButtonListenerToFaceInput", this, faceButton);

	}

	/**
	 * Closes the panel without the keyboard; tag clicks call this.
	 */
	public void outInput() {
		isInputOut = false;
		faceButton.setBackgroundResource(R.drawable.phiz);

		ObjectAnimator oa = ObjectAnimator.ofFloat(inputView, "y", new float[] {
				mViewList.get(1).getHeight() - inputView.getHeight(),
				mViewList.get(1).getHeight() });

		oa.setDuration(300);
		oa.start();

		ListenerManager.getListenerManager().removeListener(faceButton);
		ListenerManager.getListenerManager().addListener(faceButton,
				"faceButtonListenerToFaceInput", this, faceButton);
	}

	/**
	 * Runs when the description field is tapped while the panel is up. It unbinds itself so it
	 * fires once per opening, then brings up the keyboard and hides the panel.
	 */
	public void descriptionListener(Button faceButton, View inputView,
			RelativeLayout view) {

		ListenerManager.getListenerManager().removeListener(descriptEditText);

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.showSoftInput(descriptEditText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		faceButton.setBackgroundResource(R.drawable.phiz);

		ObjectAnimator oa = ObjectAnimator.ofFloat(inputView, "y",
				new float[] { view.getHeight() - inputView.getHeight(),
						view.getHeight() });

		oa.setDuration(300);
		oa.start();

		ListenerManager.getListenerManager().removeListener(faceButton);
		ListenerManager.getListenerManager().addListener(faceButton,
				"faceButtonListenerToFaceInput", this, faceButton);
	}

	/**
	 * Does nothing before the first recording. The completion listener is cleared so stopping
	 * playback does not start the pause or restart callbacks, and the stage is left showing the
	 * BG2 background.
	 */
	public void stopAllPlay() {
		if (soundService != null) {
			stage.cancel();

			stage.setCloseCallback(new AnimationSurface.HasBeCloseCallback() {

				@Override
				public void callback() {
					stage.removeCloseCallback();
					stage.drawImage(0, 0, -1.0f, -1.0f,
							"Anim/BG2.png");
				}
			});

			soundService.setOnCompleteListener(null);
			soundService.stopPlay();

			stage.drawImage(0, 0, -1.0f, -1.0f,
					"Anim/BG2.png");
		}

	}

	public void stopAllRecord() {
		if (soundService != null)
			soundService.stopRecord();
	}

	public void closePlayButton() {
		playButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Created when the adapter is built, so its messages are handled on that thread. Message 0
	 * plays the countdown, and message 4, sent from the countdown's close callback, calls
	 * baginRecordBase.
	 */
	class GoToRecordHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (soundService == null)
					soundService = new SoundService(null);

				// If the recorder fails to start, a dialog that cannot be cancelled explains it,
				// and OK closes the activity.
				soundService.setOnRecordInitError(new OnCompleteCallback() {

					@Override
					public void callback() {
						new AlertDialog.Builder(context)
								.setTitle(context.getString(R.string.dialog_error))
								.setMessage(context.getString(R.string.dialog_record_error))
								.setPositiveButton(context.getString(R.string.creation_dialog_ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												context.finish();
											}
										})
								.setCancelable(false).show();
					}
				});

				soundService.needTest();

				stage.startAnimation("Anim/countdown", "Anim/BG2.png", AnimationTask.IMAGE_SCREEN_SIZE, AnimationTask.IMAGE_SCREEN_SIZE, 1, 4);

				stage.setCloseCallback(new AnimationSurface.HasBeCloseCallback() {
					@Override
					public void callback() {
						stage.removeCloseCallback();
						stage.drawImage(0, 0, -1.0f, -1.0f,
								"Anim/BG2.png"
						);
						goToRecord.sendEmptyMessage(4);
					}
				});
				break;

			case 4:
				baginRecordBase();
				break;
			}
		}
	}

	/**
	 * Binds the mic back to baginRecord, the same binding instantiateItem makes for page 0.
	 */
	public void setMacListener() {
		ListenerManager.getListenerManager().addListener(mac, "baginRecord", this);
	}
}
