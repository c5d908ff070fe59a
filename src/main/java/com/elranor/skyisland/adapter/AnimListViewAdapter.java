/*
 * Binds a list of voice posts to list rows and lets one row at a time open into a player. Tapping
 * a row grows it with a height animation, moves one shared AnimationSurface into it, fetches the
 * voice file and plays it through one SoundService while a progress animation runs for the voice's
 * length. Covers and head pictures load through two Volley ImageLoaders that share one request
 * queue and the shared BitmapCache, and each cover's lower strip is blurred behind the buttons.
 * Because rows are recycled, getView resets a recycled open row and cancels its old image
 * requests, and the async callbacks check view tags and the clicked id before touching a view. The
 * isShowAnim flag blocks taps while a height animation runs, and after playback ends a
 * PlayOverHandler closes the row three seconds later if it is still open.
 */
package com.elranor.skyisland.adapter;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.elranor.skyisland.app.ContentActivity;
import com.elranor.skyisland.app.HomePageActivity;
import com.elranor.skyisland.app.LoginActivity;
import com.elranor.skyisland.app.PraiseActivity;
import com.elranor.skyisland.app.R;
import com.elranor.skyisland.app.SearchActivity;
import com.elranor.skyisland.app.VoiceDetailActivity;
import com.elranor.skyisland.entity.SoundService;
import com.elranor.skyisland.entity.User;
import com.elranor.skyisland.entity.Voice;
import com.elranor.skyisland.ui.RecordTimeProgress;
import com.elranor.skyisland.util.BitmapCache;
import com.elranor.skyisland.util.BitmapTools;
import com.elranor.skyisland.util.OnCompleteCallback;
import com.elranor.skyisland.util.StringControl;
import com.elranor.skyisland.view.AnimationSurface;
import com.elranor.skyisland.view.AnimationTask;
import com.elranor.skyisland.view.FaceTextView;
import com.elranor.skyisland.view.ImageTextButton;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one host context; the surface, sound service, request queue and progress
 * animator are created once in the constructor and shared by every row.
 */
public class AnimListViewAdapter extends BaseAdapter {
    /**
     * AVObjects the current user has liked; getView compares their object ids with each voice
     * whose like state is still unknown, so this must be set before such a voice is bound.
     */
    private List<AVObject> mLikeList;
    /**
     * These three heights are given in dp and multiplied by the display density in the
     * constructor, so at density 2.0 the closed height 200 becomes 400 pixels and the open height
     * 364 becomes 728.
     */
    public int animStartNum = 200;// 关闭时listview高度
    public int animEndNum = 364;// 打开时listview高度
    private int animDuration = 300;// 动画时长
    private int animViewHeight = 200;// imageview高度

    /**
     * True while a row's grow or shrink animation runs; the row tap handler ignores taps while it
     * is set, and the animator clears it when it reaches its end value.
     */
    private boolean isShowAnim = false;
    private Context context;
    private LayoutInflater mInflater;
    private List<Voice> mData;
    private BitmapCache bitmapCache;
    /**
     * Display density, the factor from dp to pixels for every size and margin set in code.
     */
    private float dsDpi;
    private OnClickCallback onClickCallback;
    /**
     * Rebuilt in changeImageBG over the opened row's two progress images and driven by
     * progressAnimator during playback.
     */
    private RecordTimeProgress recordTimeProgress;
    /**
     * One player for all rows; openAnim stops whatever is playing before it starts a new voice.
     */
    private SoundService soundService = null;
    /**
     * Single surface that is moved between rows. While attached, its parent is the open row's
     * animrelative layout and that layout's parent is the row root, which closeAnimParent relies
     * on.
     */
    private AnimationSurface animationSurface;
    /**
     * Replaced on every row tap with a handler holding that row's tap layout, so an end-of-play
     * close acts on the most recently tapped row.
     */
    private PlayOverHandler playOverHandler;

    /**
     * Both loaders use the same queue and the same BitmapCache; the first fetches covers, the
     * second head pictures.
     */
    private ImageLoader loader;
    private ImageLoader headloader;

    private RequestQueue queue;

    /**
     * Keyed by publisher id, with head picture URLs as values, so a known publisher skips the user
     * lookup.
     */
    private Map<String, String> headImageMap = new HashMap<String, String>();  // caches at most 6 head image urls

    /**
     * Runs 0 to 100 over the playing voice's length; openAnim sets its duration and listener, and
     * ValueAnimatorHandler starts it once the file is playing.
     */
    private final ValueAnimator progressAnimator = ValueAnimator.ofInt(0, 100);

    /**
     * Background drawn when playback ends: an asset image with the nickname and the post date
     * written on it.
     */
    private Bitmap endingBitmap = null;
    /**
     * Object id of the last row opened; download, failure and end-of-play callbacks compare
     * against it to see whether their voice is still the current one.
     */
    private String clickId = "";
    /**
     * Object id of the voice whose playback last finished, checked with isOverImage by
     * PlayOverHandler before it closes a row.
     */
    private String playId = "";
    /**
     * Set when the end image is shown, and cleared whenever a row opens or closes.
     */
    private boolean isOverImage = false;

    /**
     * Wraps each AVObject in a new Voice; every element must be an AVObject or the cast throws.
     * mData is the list passed to the constructor, not a copy, so clearing it also empties the
     * caller's list.
     */
    public void setData(List data) {
        mData.clear();
        for (int i = 0; i < data.size(); i++) {
            Voice tempVoice = new Voice();
            tempVoice.setCurrentVoice((AVObject) data.get(i));
            mData.add(tempVoice);
        }

    }

    /**
     * Stores the caller's list as is; later like scans in getView see any changes made to it.
     */
    public void setLikeList(List likeList) {
        mLikeList = likeList;
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Fills every text from the Voice, closes a recycled open row, resolves the like icon, starts
     * the cover and head picture loads and sets fresh click listeners each time, so they capture
     * the current position and voice.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            // The open check below calls equals on the onanimrelative tag, so the layout must give
            // that view a tag.
            convertView = mInflater.inflate(R.layout.listviewitem, null);
        }
        //控件
        final TextView userName = ((TextView) convertView.findViewById(R.id.username));
        final FaceTextView title = ((FaceTextView) convertView.findViewById(R.id.title));
        final TextView viewsNum = ((TextView) convertView.findViewById(R.id.listennum));
        final TextView tagText = (TextView) convertView.findViewById(R.id.tagtext);
        final TextView timeText = (TextView) convertView.findViewById(R.id.timetext);
        final ImageView animImg = (ImageView) convertView.findViewById(R.id.animimag);
        final ImageView headPortrait = (ImageView) convertView.findViewById(R.id.headportrait);
        final ImageView animPlayLong = (ImageView) convertView.findViewById(R.id.anim_play_long);
        final ImageView animPlayShort = (ImageView) convertView.findViewById(R.id.anim_play_short);
        final ImageView genderImg = (ImageView) convertView.findViewById(R.id.genderimg);
        final ImageTextButton commentButton = (ImageTextButton) convertView.findViewById(R.id.comment_btn);
        final ImageTextButton likeButton = (ImageTextButton) convertView.findViewById(R.id.like_btn);
        final ImageTextButton shareButton = (ImageTextButton) convertView.findViewById(R.id.share_btn);
        final ImageView blurImageView = (ImageView) convertView.findViewById(R.id.blur_image);
        final TextView voiceLength = (TextView) convertView.findViewById(R.id.voicelength);

        // The blurred strip starts from the plain background until this voice's cover strip
        // arrives.
        blurImageView.setImageResource(R.drawable.comment_bg);
        //控件赋值
        final Voice voice = mData.get(position);
        title.setFaceText(voice.getDescription() == null ? context.getString(R.string.animlistview_nomessage) : voice.getDescription());
        // A nickname is cut to 22 bytes by subStringByByte; a missing one shows the no-message
        // text.
        userName.setText(voice.getNickname() == null ? context.getString(R.string.animlistview_nomessage) : StringControl.subStringByByte(voice.getNickname(), 22));
        viewsNum.setText(voice.getViews() + "");
        tagText.setText(voice.getTag() == null ? context.getString(R.string.animlistview_nomessage) : voice.getTag());
        Date voiceDate = voice.getCurrentVoice().getCreatedAt();
        // The time text is worked out against the current time at bind, so it is only refreshed
        // when the row is bound again.
        timeText.setText(StringControl.wisdomForTime(context, voiceDate, new Date()));
        commentButton.setText(voice.getComment() + "");
        likeButton.setText(voice.getLike() + "");
        shareButton.setText(voice.getShare() + "");
        voiceLength.setText(voice.getLength() + "s");

        // a recycled view that was left open gets closed again
        if (convertView.findViewById(R.id.onanimrelative).getTag().equals("true")) {
            convertView.findViewById(R.id.onanimrelative).setTag("false");
            final RelativeLayout animLayout = (RelativeLayout) convertView.findViewById(R.id.animrelative);
            final RelativeLayout onAnimLayout = (RelativeLayout) convertView.findViewById(R.id.onanimrelative);
            final RelativeLayout buttonLayout = (RelativeLayout) convertView.findViewById(R.id.animbtnlinear);

            // Shrinks the row back to its closed heights at once, without animation; closeAnim
            // also cancels the shared surface and stops the sound service.
            setAnimLayoutParams(animLayout, ViewGroup.LayoutParams.WRAP_CONTENT, animStartNum);
            setAnimLayoutParams(onAnimLayout, ViewGroup.LayoutParams.WRAP_CONTENT, animStartNum);
            setAnimViewParams(animImg, animImg.getWidth(), animViewHeight, false);
            setButtonViewParams(buttonLayout, false);
            closeAnim(animImg, animPlayLong, animPlayShort, voice, commentButton, likeButton, shareButton, blurImageView);
        }


        // Like state on the Voice: 1 is not liked, 2 is liked, anything else is unknown and is
        // resolved once from mLikeList and then cached on the voice, so later binds skip the scan.
        likeButton.setTag("1");
        if (voice.getIsLikeForSend() == 1) {
            likeButton.setImgResource(R.drawable.like1);
        } else if (voice.getIsLikeForSend() == 2) {
            likeButton.setImgResource(R.drawable.like2);
        } else {
            // For example, a voice in state 0 whose object id appears in mLikeList gets the like2
            // icon, tag "2" and state 2; with no match it falls through to like1 and state 1.
            for (int i = 0; i < mLikeList.size(); i++) {
                if (mLikeList.get(i).getObjectId().equals(voice.getCurrentVoice().getObjectId())) {//相等
                    likeButton.setImgResource(R.drawable.like2);
                    likeButton.setTag("2");
                    voice.setIsLikeForSend(2);
                }
            }
            if (likeButton.getTag() != "2") {
                likeButton.setImgResource(R.drawable.like1);
                likeButton.setTag("1");
                voice.setIsLikeForSend(1);
            }
        }

        // If the cover is already cached, it is shown at once and the request only refreshes the
        // blurred strip (null image view). Otherwise a placeholder is shown and the listener fills
        // both. The request of the voice this view showed before is cancelled first.
        if (blurImageView.getTag() != null) {
            ((ImageLoader.ImageContainer) blurImageView.getTag()).cancelRequest();
        }
        if (bitmapCache.getBitmap(voice.getCover()) != null) {
            animImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            animImg.setImageBitmap(bitmapCache.getBitmap(voice.getCover()));
            // The cached cover goes straight in; the request only refreshes the blurred strip,
            // since its listener has no image view to fill.
            blurImageView.setTag(loader.get(voice.getCover(), new NetworkImageViewListener(null, blurImageView, voice.getCover())));
        } else {

            // FIT_XY suits the placeholder; the listener switches to CENTER_CROP when the real
            // cover arrives, and clearing the background removes the previous voice's blurred
            // strip.
            animImg.setScaleType(ImageView.ScaleType.FIT_XY);
            animImg.setImageResource(R.drawable.image_bg);
            blurImageView.setBackgroundResource(0);
            blurImageView.setTag(loader.get(voice.getCover(),
                    new NetworkImageViewListener(
                            animImg, blurImageView, voice.getCover())));
        }

        //加载头像
        // A late head picture for the publisher this view showed before is cancelled or ignored.
        if (headPortrait.getTag() != null) {
            ((ImageLoader.ImageContainer) headPortrait.getTag()).cancelRequest();
        }
        // The name view's tag records which publisher this view shows, so the async user lookup
        // can tell whether the view was rebound in the meantime.
        userName.setTag(voice.getPublisher());
        if (headImageMap.get(voice.getPublisher()) != null) {
            headPortrait.setTag(headloader.get(headImageMap.get(voice.getPublisher()), new HeadPicNetworkListener(headPortrait)));
        } else {
            headPortrait.setImageResource(R.drawable.default_head_pic);
            final User mUser = new User();
            mUser.setOnGetUserByIdCallback(new OnCompleteCallback() {
                @Override
                public void callback() {
                    // The whole map is dropped rather than one entry: with six entries stored, the
                    // next new publisher empties it and becomes its only entry.
                    if (headImageMap.size() > 5) {
                        headImageMap.clear();
                    }
                    headImageMap.put(
                            voice.getPublisher(),
                            mUser.getHead_pic()
                    );
                    // Only loads the picture if this view still shows the same publisher;
                    // otherwise the URL is only cached.
                    if (voice.getPublisher().equals(userName.getTag())) {
                        headPortrait.setTag(headloader.get(mUser.getHead_pic(), new HeadPicNetworkListener(headPortrait)));
                    }
                }
            });
            // Starts the lookup whose completion runs the callback above.
            mUser.readUserById(voice.getPublisher());
        }

        //添加按钮
        userName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A guest is sent to the login screen, which also finishes the host activity.
                if (AVUser.getCurrentUser() == null) {
                    goToLogin();
                } else {
                    Intent intent = new Intent(context, HomePageActivity.class);
                    intent.putExtra("user", voice.getPublisher());
                    context.startActivity(intent);
                }
            }
        });
        headPortrait.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (AVUser.getCurrentUser() == null) {
                    goToLogin();
                } else {
                    Intent intent = new Intent(context, HomePageActivity.class);
                    intent.putExtra("user", voice.getPublisher());
                    context.startActivity(intent);
                }
            }
        });
        //性别加载
        if (voice.getGender().equals("1")) genderImg.setImageResource(R.drawable.genderimg1);
        else if (voice.getGender().equals("2")) genderImg.setImageResource(R.drawable.genderimg2);
        else genderImg.setImageDrawable(null);
        //动画
        final RelativeLayout animLayout = (RelativeLayout) convertView.findViewById(R.id.animrelative);
        final RelativeLayout onAnimLayout = (RelativeLayout) convertView.findViewById(R.id.onanimrelative);
        final RelativeLayout buttonLayout = (RelativeLayout) convertView.findViewById(R.id.animbtnlinear);

        commentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The whole Voice goes to the detail screen as a Parcelable extra.
                Intent intent = new Intent(context, VoiceDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("voice", voice);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AVUser.getCurrentUser() == null) {
                    goToLogin();
                } else {
                    // The count is taken from the button text; with text "5", unliking shows "4"
                    // and liking shows "6". An empty text leaves the number alone but still
                    // toggles the state and the stored counts.
                    String num = likeButton.getText();
                    if (voice.getCurrentVoice() != null) {
                        if (voice.getIsLikeForSend() == 2) {
                            voice.setIsLikeForSend(1);
                            likeButton.setImgResource(R.drawable.like1);
                            if (num != "")
                                likeButton.setText("" + (Integer.parseInt(num) - 1));
                            voice.decLike();
                            voice.setLike(voice.getLike() - 1);

                        } else {
                            likeButton.setImgResource(R.drawable.like2);
                            voice.setIsLikeForSend(2);
                            if (num != "")
                                likeButton.setText("" + (Integer.parseInt(num) + 1));
                            voice.addLike();
                            voice.setLike(voice.getLike() + 1);

                        }
                    }

                }
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    goToLogin();
                } else {
                    // The count is captured at tap time, so a completed share sets the text to
                    // that value plus one; "3" becomes "4".
                    final String num = shareButton.getText().toString();
                    if (num != "") {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT,
                                context
                                        .getString(R.string.share_url)
                                        + voice.getCurrentVoice()
                                        .getObjectId());
                        // Only these four host activities start the chooser. The share count is
                        // increased only when the host calls back. Request code 1 is used for
                        // ContentActivity and 7 for the others. Any other host gets no chooser.
                        if (context.getClass() == ContentActivity.class) {
                            ((Activity) context).startActivityForResult(
                                    Intent.createChooser(intent,
                                            context.getString(R.string.share_dialog_title)), 1);
                            ((ContentActivity) context)
                                    .setShareCompleteListener(new ContentActivity.ShareCompleteListener() {
                                        @Override
                                        public void callback() {
                                            voice.setShare(voice.getShare() + 1);
                                            voice.addShare();
                                            shareButton.setText(""
                                                    + (Integer.parseInt(num) + 1));
                                        }
                                    });
                        } else if (context.getClass() ==
                                HomePageActivity.class) {
                            ((Activity) context).startActivityForResult(
                                    Intent.createChooser(intent,
                                            context.getString(R.string.share_dialog_title)), 7);
                            ((HomePageActivity) context)
                                    .setShareCompleteListener(new HomePageActivity.ShareCompleteListener() {
                                        @Override
                                        public void callback() {
                                            voice.setShare(voice.getShare() + 1);
                                            voice.addShare();
                                            shareButton.setText(""
                                                    + (Integer.parseInt(num) + 1));
                                        }
                                    });
                        } else if (context.getClass() ==
                                PraiseActivity.class) {
                            ((Activity) context).startActivityForResult(
                                    Intent.createChooser(intent,
                                            context.getString(R.string.share_dialog_title)),
                                    7);
                            ((PraiseActivity) context)
                                    .setShareCompleteListener(new PraiseActivity.ShareCompleteListener() {
                                        @Override
                                        public void callback() {
                                            voice.setShare(voice.getShare() + 1);
                                            voice.addShare();
                                            shareButton.setText(""
                                                    + (Integer.parseInt(num) + 1));
                                        }
                                    });
                        } else if (context.getClass() ==
                                SearchActivity.class) {
                            ((Activity) context).startActivityForResult(
                                    Intent.createChooser(intent,
                                            context.getString(R.string.share_dialog_title)),
                                    7);
                            ((SearchActivity) context)
                                    .setShareCompleteListener(new SearchActivity.ShareCompleteListener() {
                                        @Override
                                        public void callback() {
                                            voice.setShare(voice.getShare() + 1);
                                            voice.addShare();
                                            shareButton.setText(""
                                                    + (Integer.parseInt(num) + 1));
                                        }
                                    });
                        }


                    }
                }
            }
        });

        onAnimLayout.setOnClickListener(
                new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(View view) {
                        // Each tap creates a handler bound to this row, so a later end-of-play
                        // close is routed to the row tapped last.
                        playOverHandler = new PlayOverHandler(onAnimLayout);
                        if (!isShowAnim) {

                            // move the shared surface from the previously opened item to this one
                            if (animationSurface != null) {
                                // Stops whatever animation is running on the surface before it is
                                // moved.
                                animationSurface.cancel();

                                if (animationSurface.getParent() != null) {
                                    // If the surface sits in another row, that row's tag is set to
                                    // "false" so its next tap or rebind treats it as closed.
                                    if (animLayout != animationSurface.getParent()) {
                                        ((RelativeLayout) animationSurface.getParent().getParent()).findViewById(R.id.onanimrelative).setTag("false");
                                    }
                                    // Shrinks the row that holds the surface to its closed sizes
                                    // and detaches the surface, even when that row is this one.
                                    closeAnimParent();
                                }
                                // The surface is attached here on both opening and closing taps,
                                // kept invisible until openAnim shows it.
                                animLayout.addView(animationSurface);
                                animationSurface.setVisibility(View.INVISIBLE);
                                animPlayLong.setVisibility(View.INVISIBLE);
                                animPlayShort.setVisibility(View.INVISIBLE);
                            }
                            isShowAnim = true;
                            // A "false" tag means the row is closed and this tap opens it;
                            // otherwise the tap closes it.
                            if (onAnimLayout.getTag().equals("false")) {
                                onAnimLayout.setTag("true");
                                onAnimLayout.setBackgroundResource(0);
                                if (onClickCallback != null) {
                                    // The callback gets a one-based position, so the first row
                                    // reports 1.
                                    onClickCallback.callback(position + 1);
                                }
                                // Recorded before the download starts so the download and failure
                                // callbacks can tell whether this voice is still the open one.
                                clickId = voice.getCurrentVoice().getObjectId();
                                // Each opening counts as one listen, both in the shown text and on
                                // the Voice; an empty text skips both.
                                String num = viewsNum.getText().toString();
                                if (num != "") {
                                    viewsNum.setText("" + (Integer.parseInt(num) + 1));
                                    voice.addViews();
                                    voice.setViews(voice.getViews() + 1);
                                }
                                // Must run before the animator below, since it creates the
                                // RecordTimeProgress that openAnim resets.
                                changeImageBG(voice,
                                        animPlayLong,
                                        animPlayShort,
                                        commentButton,
                                        likeButton,
                                        shareButton,
                                        blurImageView);
                                // At density 2.0 this grows the row from 400 to 728 pixels over
                                // 300 ms.
                                final ValueAnimator va = ValueAnimator.ofInt(animStartNum, animEndNum);
                                //设置时间长度,单位(ms)
                                va.setDuration(animDuration);
                                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        // The animated value is an Integer; it goes through its
                                        // string form to an int.
                                        int animHeight = Integer.valueOf(valueAnimator.getAnimatedValue().toString());
                                        setAnimViewParams(animImg, animImg.getWidth(), animHeight, true);
                                        setAnimLayoutParams(animLayout, animLayout.getWidth(), animHeight);
                                        setAnimLayoutParams(onAnimLayout, animLayout.getWidth(), animHeight);
                                        setButtonViewParams(buttonLayout, true);
                                        // The flag lets only the first frame at the end value call
                                        // openAnim, then clears it so the row accepts taps again.
                                        if (animHeight >= animEndNum) {
                                            if (isShowAnim) {
                                                openAnim(animImg, onAnimLayout, voice);
                                            }
                                            isShowAnim = false;
                                        }
                                    }
                                });
                                va.start();


                            } else {
                                // The tag is set first so pending download or failure callbacks
                                // see the row as closed and drop their results.
                                onAnimLayout.setTag("false");
                                onAnimLayout.setBackgroundResource(0);
                                closeAnim(animImg, animPlayLong, animPlayShort,
                                        voice, commentButton, likeButton, shareButton, blurImageView);
                                final ValueAnimator va = ValueAnimator.ofInt(animEndNum, animStartNum);
                                //设置时间长度,单位(ms)
                                va.setDuration(animDuration * 2);
                                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        int animHeight = Integer.valueOf(valueAnimator.getAnimatedValue().toString());
                                        // The cover is kept 10 dp taller than the layout while
                                        // shrinking; at density 2.0 a frame at 500 gives a 520
                                        // pixel image, and setAnimViewParams never lets it drop
                                        // below animViewHeight.
                                        setAnimViewParams(animImg, animImg.getWidth(), (int) (10 * dsDpi) + animHeight, false);
                                        setAnimLayoutParams(animLayout, animLayout.getWidth(), animHeight);
                                        setAnimLayoutParams(onAnimLayout, animLayout.getWidth(), animHeight);
                                        // At the end value the button bar moves back up over the
                                        // bottom of the cover.
                                        if (animHeight <= animStartNum) {
                                            if (isShowAnim) {
                                                setButtonViewParams(buttonLayout, false);
                                            }
                                            isShowAnim = false;
                                        }
                                    }
                                });
                                va.start();


                            }
                        }
                    }
                }

        );

        return convertView;
    }

    /**
     * Created in openAnim, so its messages run on the looper of the thread that created it, where
     * the progress animator is started.
     */
    class ValueAnimatorHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressAnimator.start();
        }
    }

    /**
     * Switches the row to its open look: the like0 icon only if the voice is not liked, the open
     * comment and share icons, the open text colour, the comment_bg bitmap behind the buttons, and
     * visible progress images with a fresh RecordTimeProgress.
     */
    private void changeImageBG(Voice voice, ImageView animPlayLong,
                               ImageView animPlayShort, ImageTextButton comment,
                               ImageTextButton like, ImageTextButton shareBtn,
                               ImageView blurImageView) {
        if (voice.getIsLikeForSend() == 1) {
            like.setImgResource(R.drawable.like0);
        }
        comment.setImgResource(R.drawable.comment2);
        shareBtn.setImgResource(R.drawable.sharebtn2);

        like.setTextColor(context.getResources().getColor(R.color.animlistview_textcolor));
        comment.setTextColor(context.getResources().getColor(R.color.animlistview_textcolor));
        shareBtn.setTextColor(context.getResources().getColor(R.color.animlistview_textcolor));

        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.comment_bg);
            blurImageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), tempBitmap));
        } else {
            Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.comment_bg);
            blurImageView.setBackground(new BitmapDrawable(context.getResources(), tempBitmap));
        }
        animPlayLong.setVisibility(View.VISIBLE);
        animPlayShort.setVisibility(View.VISIBLE);
        recordTimeProgress = new RecordTimeProgress(animPlayLong, animPlayShort);
        recordTimeProgress.reset();
        isOverImage = false;
    }

    /**
     * Puts the shared surface in place of the cover, shows a loading animation if needed, stops
     * the previous voice, prepares the progress animator and the end-of-play handling, then asks
     * the Voice for its file. The file callbacks then start playback or close the row.
     */
    private void openAnim(ImageView animImg,
                          final RelativeLayout onAnimLayout, final Voice voice) {
        animImg.setVisibility(View.INVISIBLE);
        animationSurface.setVisibility(View.VISIBLE);
        animationSurface.cancel();
        progressAnimator.cancel();
        recordTimeProgress.reset();
        // The loading animation, drawn over the cached cover, runs only when the file still has to
        // be fetched and the cover is already cached.
        if (!voice.isVoiceFileExist() && bitmapCache.getBitmap(voice.getCover()) != null) {
            animationSurface.removeCloseCallback();
            animationSurface.startAnimation("Anim/loading",
                    bitmapCache.getBitmap(voice.getCover()),
                    AnimationTask.IMAGE_BITMAP_SIZE, AnimationTask.IMAGE_BITMAP_SIZE,
                    AnimationTask.IMAGE_MIDDLE_LOCATION, AnimationTask.IMAGE_MIDDLE_LOCATION, 999, 5);
        }

        // A running voice is stopped; the else branch creates a player if none exists.
        if (soundService != null) {
            soundService.stopPlay();
        } else {
            soundService = new SoundService(null);
        }

        // Runs when playback ends; the end image is drawn only if the surface is still visible,
        // that is, the row was not closed meanwhile.
        soundService.setOnCompleteListener(new OnCompleteCallback() {
            @Override
            public void callback() {
                Log.w("GETVOICEFILE", "PLAY OVER");
                animationSurface.cancel();
                if (animationSurface.getVisibility() == View.VISIBLE) {
                    String drawText = voice.getNickname() == null ? context.getString(R.string.animlistview_nomessage) : voice.getNickname();
                    // A nickname over 8 characters is cut to 8 bytes and gets "..."; if cutting
                    // throws, the trace is printed and "..." is added to the full name.
                    if (drawText.length() > 8) {
                        try {
                            drawText = StringControl.subStringByByte(drawText, 8);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        drawText += "...";
                    }
                    endingBitmap = BitmapTools.getImageFromAssetsFile(context, "Anim/playoverbg.png");
                    Date date = voice.getCurrentVoice().getCreatedAt();
                    // Date.getYear counts from 1900 and getMonth from zero, hence the +1900 and +1
                    // before the date is joined with dots.
                    int year = date.getYear() + 1900;
                    int month = date.getMonth() + 1;
                    int day = date.getDate();
                    drawText += "  " + year + "." + month + "." + day;
                    endingBitmap = BitmapTools.drawTextOnBitmap(context, drawText, endingBitmap);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        onAnimLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), endingBitmap));
                    } else {
                        onAnimLayout.setBackground(new BitmapDrawable(context.getResources(), endingBitmap));
                    }
                    // Marks this voice as finished and sends message 0, which makes
                    // PlayOverHandler check three seconds later whether to close the row.
                    playId = voice.getCurrentVoice().getObjectId();
                    isOverImage = true;
                    playOverHandler.sendEmptyMessage(0);

                    animationSurface.setCloseCallback(
                            new AnimationSurface.
                                    HasBeCloseCallback() {
                                @Override
                                public void callback() {
                                    if (soundService != null) {
                                        soundService.stopPlay();
                                    }
                                }
                            });
                }
            }
        });

        // Voice length in seconds becomes the duration in milliseconds, so a 12 second voice runs
        // the 0 to 100 progress over 12000 ms.
        progressAnimator.setDuration(voice.getLength() * 1000);
        // The animator is shared across openings, so old listeners are removed to keep one per
        // run.
        progressAnimator.removeAllUpdateListeners();
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                recordTimeProgress.setAnimProgress(Float.valueOf(animation.getAnimatedValue().toString()));
            }
        });
        final ValueAnimatorHandler valueAnimatorHandler = new ValueAnimatorHandler();

        // Linear timing keeps the progress proportional to elapsed play time.
        progressAnimator.setInterpolator(new LinearInterpolator());

        voice.setOnGetVoicefileCallback(
                new Voice.OnCompleteGetMusicPathCallback() {
                    @Override
                    public void callback(String downloadFilePath) {
                        Log.w("GETVOICEFILE", "GET FILE");
                        // The file is played only while this voice's row is still the open one. If
                        // closeAnimParent has detached the surface, or another row or voice was
                        // opened in the meantime, the downloaded file is ignored.
                        if (animationSurface.getParent() != null && clickId.equals(voice.getCurrentVoice().getObjectId())
                                && onAnimLayout.getTag().equals("true")) {
                            Log.w("GETVOICEFILE", "FOUND SURFACEVIEW");
                            Log.w("GETVOICEFILE", " ANIM START");
                            // Playback starts before the speaking animation and the progress
                            // animator.
                            soundService.play(downloadFilePath);
                            Log.w("GETVOICEFILE", " FILE: " + downloadFilePath);
                            // The loading animation, closed by the start below, must not report
                            // its close to the stop callback set next.
                            animationSurface.removeCloseCallback();
                            // The loading animation is replaced by the speaking animation drawn at
                            // screen size.
                            animationSurface.startAnimation(0,
                                    "Anim/dogemouth",
                                    "Anim/dogeBG.png", AnimationTask.IMAGE_SCREEN_SIZE, AnimationTask.IMAGE_SCREEN_SIZE, 15);
                            // Closing the surface, for example from closeAnim or a surface move,
                            // then stops the sound.
                            animationSurface.setCloseCallback(
                                    new AnimationSurface.
                                            HasBeCloseCallback() {
                                        @Override
                                        public void callback() {
                                            if (soundService != null) {
                                                soundService.stopPlay();
                                            }
                                        }
                                    });
                            // The progress animator starts through the handler once playback has
                            // begun.
                            valueAnimatorHandler.sendEmptyMessage(1);
                        }
                    }
                }
        );

        voice.setOnGetVoicefileFailedCallback(
                new OnCompleteCallback() {

                    @Override
                    public void callback() {
                        Log.w("GETVOICEFILE", "Failed");
                        // The row still loading this voice closes, and the user is told.
                        if (clickId.equals(voice.getCurrentVoice().getObjectId()) && onAnimLayout.getTag().equals("true")) {
                            // callOnClick runs the tap handler; with the tag "true" and no height
                            // animation running, it takes the closing branch.
                            onAnimLayout.callOnClick();
                            Toast.makeText(context, context.getString(R.string.content_toast_failedconnect), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        Log.w("GETVOICEFILE", "START");
        // The callbacks above are registered before this call, which starts fetching the voice
        // file.
        voice.getVoice_file();
    }

    /**
     * Returns a row to its closed look and stops the sound; it does not change heights, which
     * callers set. The blurred strip is requested again from the cover with no image view, so the
     * cover itself is left as is.
     */
    private void closeAnim(ImageView animImg,
                           ImageView animPlayLong,
                           ImageView animPlayShort,
                           Voice voice,
                           ImageTextButton comment,
                           ImageTextButton like,
                           ImageTextButton shareBtn,
                           ImageView blurImageView) {
        animImg.setVisibility(View.VISIBLE);
        animPlayLong.setVisibility(View.INVISIBLE);
        animPlayShort.setVisibility(View.INVISIBLE);
        animationSurface.cancel();
        animationSurface.setVisibility(View.INVISIBLE);
        isOverImage = false;
        // A liked voice keeps its like2 icon; only a not-liked one goes back from like0 to like1.
        if (voice.getIsLikeForSend() == 1) {
            like.setImgResource(R.drawable.like1);
        }
        comment.setImgResource(R.drawable.comment);
        shareBtn.setImgResource(R.drawable.sharebtn);
        like.setTextColor(context.getResources().getColor(R.color.animlistview_textcolor2));
        comment.setTextColor(context.getResources().getColor(R.color.animlistview_textcolor2));
        shareBtn.setTextColor(context.getResources().getColor(R.color.animlistview_textcolor2));
        ImageLoader.ImageListener listener = new NetworkImageViewListener(null, blurImageView, voice.getCover());
        blurImageView.setTag(loader.get(voice.getCover(), listener));

        if (soundService != null) {
            soundService.stopPlay();
        }
    }

    /**
     * Finds the row that holds the surface through its grandparent, resets its icons, colours and
     * sizes to the closed state, then detaches the surface. It does nothing if the surface is not
     * attached, and it neither stops the sound nor changes the row's tag.
     */
    public void closeAnimParent() {
        if (animationSurface.getParent() != null) {
            ImageView animImg = (ImageView) ((RelativeLayout) animationSurface.getParent().getParent()).findViewById(R.id.animimag);
            ImageView animPlayLong = (ImageView) ((RelativeLayout) animationSurface.getParent().getParent()).findViewById(R.id.anim_play_long);
            ImageView animPlayShort = (ImageView) ((RelativeLayout) animationSurface.getParent().getParent()).findViewById(R.id.anim_play_short);
            RelativeLayout buttonLayout = (RelativeLayout) ((RelativeLayout) animationSurface.getParent().getParent()).findViewById(R.id.animbtnlinear);
            RelativeLayout onAnimLayout = (RelativeLayout) ((RelativeLayout) animationSurface.getParent().getParent()).findViewById(R.id.onanimrelative);
            ImageTextButton comment = ((ImageTextButton) ((RelativeLayout) animationSurface.getParent().getParent()).findViewById(R.id.comment_btn));
            ImageTextButton like = ((ImageTextButton) ((RelativeLayout) animationSurface.getParent().getParent()).findViewById(R.id.like_btn));
            ImageTextButton shareBtn = ((ImageTextButton) ((RelativeLayout) animationSurface.getParent().getParent()).findViewById(R.id.share_btn));

            // Without the Voice here, the icon itself tells whether the row was shown as not
            // liked.
            if (like.getImgResource() == R.drawable.like0) {
                like.setImgResource(R.drawable.like1);
            }
            comment.setImgResource(R.drawable.comment);
            shareBtn.setImgResource(R.drawable.sharebtn);
            like.setTextColor(context.getResources().getColor(R.color.animlistview_textcolor2));
            comment.setTextColor(context.getResources().getColor(R.color.animlistview_textcolor2));
            shareBtn.setTextColor(context.getResources().getColor(R.color.animlistview_textcolor2));

            // The surface's parent is the row's animrelative layout.
            setAnimLayoutParams((RelativeLayout) animationSurface.getParent(), ViewGroup.LayoutParams.WRAP_CONTENT, animStartNum);
            setAnimLayoutParams(onAnimLayout, ViewGroup.LayoutParams.WRAP_CONTENT, animStartNum);
            setAnimViewParams(animImg, animImg.getWidth(), animViewHeight, false);
            setButtonViewParams(buttonLayout, false);
            animImg.setVisibility(View.VISIBLE);
            animPlayLong.setVisibility(View.INVISIBLE);
            animPlayShort.setVisibility(View.INVISIBLE);
            ((RelativeLayout) animationSurface.getParent()).removeView(animationSurface);
        }
    }

    public AnimationSurface getAnimationSurface() {
        return animationSurface;
    }

    /**
     * Builds new params each time: the width and height given, aligned to the cover image on both
     * sides, with a 40 dp top margin (80 pixels at density 2.0).
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setAnimLayoutParams(
            RelativeLayout relativeLayout, int width, int height) {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.animimag);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.animimag);
        params.setMargins(0, (int) (40 * dsDpi), 0, 0);
        relativeLayout.setLayoutParams(params);
    }

    /**
     * The height never drops below animViewHeight: a request for 150 pixels gets animViewHeight
     * instead. The top margin matches setAnimLayoutParams so the image and its overlay stay level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setAnimViewParams(ImageView view, int width, int height, boolean isOpen) {
        RelativeLayout.LayoutParams params;
        if (height >= animViewHeight) {
            params = new RelativeLayout.LayoutParams(width, height);
        } else {
            params = new RelativeLayout.LayoutParams(width, animViewHeight);
        }
        params.setMargins(0, (int) (40 * dsDpi), 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Places the button bar under the cover: 6 dp below it when open, and 48 dp up over its bottom
     * strip when closed, which is -96 pixels at density 2.0.
     */
    private void setButtonViewParams(RelativeLayout relativeLayout, boolean isOpen) {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.animimag);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.animimag);
        params.addRule(RelativeLayout.BELOW, R.id.animimag);
        if (isOpen) {
            params.setMargins(0, (int) (6 * dsDpi), 0, 0);
        } else {
            params.setMargins(0, (int) (-48 * dsDpi), 0, 0);
        }
        relativeLayout.setLayoutParams(params);
    }

    private void CommentButtonsOnClick() {

    }


    public void setOnClickCallback(OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    /**
     * Told about each row that opens, with the one-based position.
     */
    public interface OnClickCallback {
        public void callback(int position);
    }

    /**
     * The data list is kept by reference. The three heights are scaled once here by density, with
     * truncation, so at 1.5 the open height 364 becomes 546 pixels.
     */
    public AnimListViewAdapter(Context context, List data) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mData = data;
        bitmapCache = BitmapCache.getCache();
        // Starts a Volley request queue for this adapter; stopRequestQueue stops it.
        queue = Volley.newRequestQueue(context);
        loader = new ImageLoader(
                queue,
                bitmapCache);
        headloader = new ImageLoader(
                queue,
                bitmapCache);
        dsDpi = context.getResources().getDisplayMetrics().density;
        bitmapCache = BitmapCache.getCache();
        animStartNum *= dsDpi;
        animEndNum *= dsDpi;
        animViewHeight *= dsDpi;
        soundService = new SoundService(null);
        // Created once and then moved between rows by the tap handler.
        animationSurface = new AnimationSurface(context);
    }

    /**
     * Handles a cover response. With a null animImg only the blurred strip is refreshed; with an
     * image view the cover is also shown and both fade in.
     */
    class NetworkImageViewListener implements ImageLoader.ImageListener {
        ImageView animImg;
        ImageView needBlurLayout;
        String url;
        /**
         * Ensures the fade-in runs at most once per listener, since Volley can call onResponse
         * more than once for one request.
         */
        boolean haveAnim = false;

        public NetworkImageViewListener(ImageView animImg, ImageView needBlurLayout, String url) {
            this.animImg = animImg;
            this.needBlurLayout = needBlurLayout;
            this.url = url;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
            Bitmap bm = imageContainer.getBitmap();
            // A null bitmap, as in an immediate answer for an image not yet loaded, is skipped so
            // the placeholder stays.
            if (bm != null) {
                // Every cover is stored at 350x350 under its URL, so the next bind of the same
                // voice takes the cached path in getView.
                bm = Bitmap.createScaledBitmap(bm, 350, 350, true);
                bitmapCache.putBitmap(url, bm);
                Bitmap tempBm = bm;
                // the lower strip of the cover is blurred behind the buttons
                bm = (
                        bm.getHeight() * 36 / (bm.getHeight() / 10 * 4) <= bm.getHeight() / 10 * 3 ?
                                Bitmap.createBitmap(
                                        bm,
                                        0,
                                        bm.getHeight() / 20 * 13,
                                        bm.getWidth(),
                                        bm.getHeight() * 36 / (bm.getHeight() / 10 * 4)
                                ) :
                                Bitmap.createBitmap(
                                        bm,
                                        0,
                                        bm.getHeight() - bm.getHeight() * 48 / 200,
                                        bm.getWidth(),
                                        bm.getHeight() * 48 / 200
                                )
                );
                if (animImg != null) {
                    animImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    animImg.setImageBitmap(tempBm);
                }
                // The strip is blurred and placed on the view behind the buttons.
                BitmapTools.blur(bm, needBlurLayout, context);
                if (!haveAnim) {
                    // Fades from 30 percent to full opacity over 300 ms, only when the cover view
                    // is also filled.
                    AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
                    aa.setDuration(300);
                    if (animImg != null) {
                        animImg.startAnimation(aa);
                        needBlurLayout.startAnimation(aa);
                    }
                    haveAnim = true;
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    }

    /**
     * Shows a head picture scaled to 50x50 and made round; a null bitmap clears the image view,
     * including the default picture.
     */
    class HeadPicNetworkListener implements ImageLoader.ImageListener {
        ImageView headPic;

        public HeadPicNetworkListener(ImageView headPic) {
            this.headPic = headPic;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
            Bitmap bm = imageContainer.getBitmap();
            if (bm != null) {
                bm = BitmapTools.toRoundBitmap(Bitmap.createScaledBitmap(bm, 50, 50, true));
            }
            headPic.setImageBitmap(bm);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    }

    /**
     * Ends the queue's worker threads once the screen that owns the adapter is gone.
     */
    public void stopRequestQueue() {
        queue.stop();
    }

    /**
     * Stops only the sound; the surface and row sizes are left as they are.
     */
    public void stopAllPlay() {
        if (soundService != null) {
            soundService.stopPlay();
        }
    }

    /**
     * Message 0 waits three seconds and, if the row is still open, sends message 1 through the
     * current playOverHandler field. Message 1 closes the row by tapping it, but only if the
     * surface is attached, the end image is showing and clickId ends with playId.
     */
    class PlayOverHandler extends Handler {
        RelativeLayout onAnimLayout;

        PlayOverHandler(RelativeLayout onAnimLayout) {
            this.onAnimLayout = onAnimLayout;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (animationSurface.getParent() != null) {
                    if (isOverImage && clickId.endsWith(playId)) {
                        onAnimLayout.callOnClick();//close
                    }
                }
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (onAnimLayout.getTag().equals("true")) {
                            playOverHandler.sendEmptyMessage(1);
                        }
                    }
                }, 3000);
            }

        }
    }


    /**
     * The context must be an Activity; the host is finished before the login screen is started.
     */
    private void goToLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        ((Activity) context).finish();
        context.startActivity(intent);
    }

}
