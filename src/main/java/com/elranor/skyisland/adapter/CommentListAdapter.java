/*
 * Binds a list of comment records below a header that shows one voice post and can play it. The
 * constructor fills the header from the Voice, loads the publisher's head picture and the cover
 * through a Volley ImageLoader, fetches the post's creation time and comment count, and registers
 * click handlers by method name with ListenerManager. Tapping play fetches the voice file, then
 * plays it while a ValueAnimator drives the progress bar and AnimationSurface runs an animation.
 * Play and pause swap which named handler the button and cover layout call. isPlaying,
 * headImageMap and ValueAnimatorHandler are shared by these callbacks and by getView.
 */
package com.elranor.skyisland.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.elranor.skyisland.app.HomePageActivity;
import com.elranor.skyisland.app.LoginActivity;
import com.elranor.skyisland.app.R;
import com.elranor.skyisland.entity.Comment;
import com.elranor.skyisland.entity.ListenerManager;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Ending background built when playback completes: the play-over asset with the nickname and
     * post date drawn on it.
     */
    private Bitmap endingBitmap = null;
    private Voice voice;
    /**
     * Rows shown by the list; setData stores the caller's list itself, so getView reads whatever
     * that list holds at bind time.
     */
    private List<AVObject> data = new ArrayList<>();
    private RelativeLayout glLayout;
    private ImageView imageLong;
    private ImageView imageShort;
    private TextView commentNumber;
    /**
     * Counts 0 to 100 over the voice length, and each value is passed to recordTimeProgress. One
     * instance is reused for every play, and its update listeners are cleared and re-added each
     * time.
     */
    private final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
    private AnimationSurface animationSurface;
    View headerView;
    private RequestQueue queue;
    private ImageLoader loader;
    /**
     * Maps a user id to that user's head picture URL, shared by the header and every row, so a
     * user seen before is not read again.
     */
    private Map<String, String> headImageMap = new HashMap<>();
    /**
     * Created with the adapter, so its messages run on the looper of the thread that constructs
     * it.
     */
    final ValueAnimatorHandler valueAnimatorHandler = new ValueAnimatorHandler();
    /**
     * True from the moment the file starts playing until completion, the animation close callback
     * or pause. The cover listener and message 2 read it.
     */
    private boolean isPlaying = false;

    LayoutInflater inflater;
    /**
     * Null until the first play, which is why stopAllPlay checks it; a new instance is made for
     * each play.
     */
    private SoundService soundService;
    RecordTimeProgress recordTimeProgress;
    private TextView voiceViews;
    private Button playButton;

    /**
     * headerView must contain every id looked up below, because the views are cast and used
     * without null checks except commentNumber.
     */
    public CommentListAdapter(final Context context, View headerView, final Voice voice) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;

        this.headerView = headerView;
        this.voice = voice;
        queue = Volley.newRequestQueue(context);
        loader = new ImageLoader(queue, BitmapCache.getCache());

        final ImageView authorHeadPic = (ImageView) headerView.findViewById(R.id.head_pic_image);
        TextView authorUsername = (TextView) headerView.findViewById(R.id.username_text_view);
        voiceViews = (TextView) headerView.findViewById(R.id.num_of_play_text_view);
        FaceTextView voiceDescription
                = (FaceTextView) headerView.findViewById(R.id.voice_description_text_view);
        TextView tags = (TextView) headerView.findViewById(R.id.voice_tag_text_view);
        playButton = (Button) headerView.findViewById(R.id.play_btn);
        TextView voiceLength = (TextView) headerView.findViewById(R.id.voice_length_view);
        final TextView voiceTime = (TextView) headerView.findViewById(R.id.voice_time_text_view);
        commentNumber = (TextView) headerView.findViewById(R.id.comment_number);
        animationSurface = (AnimationSurface) headerView.findViewById(R.id.anim_surface);
        imageLong = (ImageView) headerView.findViewById(R.id.image_long);
        imageShort = (ImageView) headerView.findViewById(R.id.image_short);
        glLayout = (RelativeLayout) headerView.findViewById(R.id.onGlLayout);

        // Uses a cached URL directly when there is one; otherwise it reads the publisher's user
        // record and loads the picture in its callback.
        if (headImageMap.get(voice.getPublisher()) != null){
            loader.get(headImageMap.get(voice.getPublisher()), new HeadPicNetworkListener(authorHeadPic));
        } else {
            final User mUser = new User();
            mUser.setOnGetUserByIdCallback(new OnCompleteCallback() {
                @Override
                public void callback() {
                    // Keeps the map small: once it holds more than 5 entries it is emptied before
                    // the new one is added.
                    if (headImageMap.size() > 5){
                        headImageMap.clear();
                    }
                    headImageMap.put(voice.getPublisher(), mUser.getHead_pic());
                    loader.get(mUser.getHead_pic(), new HeadPicNetworkListener(authorHeadPic));
                }
            });
            // The callback is registered first so that it is in place before the read can
            // complete.
            mUser.readUserById(voice.getPublisher());
        }
        authorUsername.setText(voice.getNickname());
        voiceViews.setText("" + voice.getViews());
        voiceLength.setText(voice.getLength()+"s");
        voiceDescription.setFaceText(voice.getDescription());
        tags.setText(voice.getTag());

        // Shows the cover from BitmapCache if present, otherwise a placeholder while the cover
        // downloads.
        setGlLayoutBG();

        voice.readVoiceById(voice.getVoiceIdForSend());
        // Takes the first returned record as the current voice and shows its comment count, so the
        // result must hold at least one element.
        voice.setOnReadVoiceListCallback(new Voice.OnCompleteAVObjectListCallback() {
            @Override
            public void callback(List<AVObject> returnedAVObject) {
                voice.setCurrentVoice(returnedAVObject.get(0));
                commentNumber.setText("" + voice.getComment());
            }
        });

        // With the record already loaded, the relative time is shown at once; otherwise the record
        // is fetched by objectId, and on error only the stack trace is printed and the time view
        // keeps its layout text.
        if (voice.getCurrentVoice() != null){
            Date date = voice.getCurrentVoice().getCreatedAt();
            Date today = new Date();
            String time = StringControl.wisdomForTime(context, date, today);
            voiceTime.setText(time);
        } else {
            AVQuery<AVObject> query = new AVQuery<AVObject>("Voice");
            query.whereEqualTo("objectId", voice.getVoiceIdForSend());
            query.getFirstInBackground(new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    if (e == null) {
                        voice.setCurrentVoice(avObject);
                        Date date = voice.getCurrentVoice().getCreatedAt();
                        Date today = new Date();
                        String time = StringControl.wisdomForTime(context, date, today);
                        voiceTime.setText(time);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Handlers are registered by method name with this adapter as target and playButton as
        // argument, so the strings must match the method names below.
        ListenerManager.getListenerManager().addListener(playButton, "onPlayButtonClicked", this, playButton);
        ListenerManager.getListenerManager().addListener(glLayout, "onPlayButtonClicked", this, playButton);
        ListenerManager.getListenerManager().addListener(authorHeadPic, "authorHeadPicOnClick", this);
        ListenerManager.getListenerManager().addListener(authorUsername, "authorUsernameOnClick", this);
    }

    /**
     * Without a logged-in user this opens the login screen; otherwise it opens the publisher's
     * home page, passing the publisher id as the "user" extra.
     */
    private void authorHeadPicOnClick(){
        if(AVUser.getCurrentUser() == null){
            goToLogin();
        } else {
            Intent intent = new Intent(context, HomePageActivity.class);
            intent.putExtra("user", voice.getPublisher());
            context.startActivity(intent);
        }
    }

    private void authorUsernameOnClick(){
        if(AVUser.getCurrentUser() == null){
            goToLogin();
        }else {
            Intent intent = new Intent(context, HomePageActivity.class);
            intent.putExtra("user", voice.getPublisher());
            context.startActivity(intent);
        }
    }

    /**
     * Lets the owner refresh the count shown in the header; it does nothing if the header has no
     * comment-number view.
     */
    public void setCommentNumberText(int num){
        if (commentNumber != null){
            commentNumber.setText("" + num);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row view is reused, and only a missing one is inflated (without attaching it
        // to a parent).
        if (view == null) {
            view = inflater.inflate(R.layout.comment_list_item, null, false);
        }

        // A new Comment wraps this row's record on every bind, so each row's click listeners and
        // callbacks capture their own comment.
        final Comment comment = new Comment();

        final ImageView commenterHeadPic = (ImageView) view.findViewById(R.id.head_pic);
        final TextView commenterUsername = (TextView) view.findViewById(R.id.username);
        FaceTextView commentText = (FaceTextView) view.findViewById(R.id.comment_text);
        TextView commentCreateAt = (TextView) view.findViewById(R.id.time_text);

        // The creation time is shown relative to the current moment via wisdomForTime.
        Date date = data.get(i).getCreatedAt();
        Date today = new Date();
        String time = StringControl.wisdomForTime(context, date, today);
        comment.setCurrentComment(data.get(i));

        // Head pictures are keyed by creator id, so a repeated creator skips the user read. A late
        // picture for the creator this view showed before is cancelled or ignored.
        if (commenterHeadPic.getTag() != null){
            ((ImageLoader.ImageContainer) commenterHeadPic.getTag()).cancelRequest();
        }
        // The username view's tag holds the creator id now shown, and the user-read callback below
        // compares against it.
        commenterUsername.setTag(comment.getCreator());
        if (headImageMap.get(comment.getCreator()) != null){
            // loader.get returns an ImageContainer, which is stored as the picture view's tag so
            // the next bind of this view can cancel it.
            commenterHeadPic.setTag(loader.get(headImageMap.get(comment.getCreator()), new HeadPicNetworkListener(commenterHeadPic)));
        } else {
            // Shows the default picture while the creator's user record is read.
            commenterHeadPic.setImageResource(R.drawable.default_head_pic);
            final User mUser = new User();
            mUser.setOnGetUserByIdCallback(new OnCompleteCallback() {
                @Override
                public void callback() {
                    headImageMap.put(comment.getCreator(), mUser.getHead_pic());
                    if (comment.getCreator().equals(commenterUsername.getTag())){
                        commenterHeadPic.setTag(loader.get(mUser.getHead_pic(), new HeadPicNetworkListener(commenterHeadPic)));
                    }
                }
            });
            mUser.readUserById(comment.getCreator());
        }
        commenterUsername.setText(comment.getNickname());
        commentText.setFaceText(comment.getContent());
        commentCreateAt.setText(time);

        // Listeners are set again on every bind, so a recycled view opens the creator of its
        // current row.
        commenterHeadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AVUser.getCurrentUser() == null){
                    goToLogin();
                } else {
                    Intent intent = new Intent(context, HomePageActivity.class);
                    intent.putExtra("user", comment.getCreator());
                    context.startActivity(intent);
                }
            }
        });

        commenterUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AVUser.getCurrentUser() == null){
                    goToLogin();
                } else {
                    Intent intent = new Intent(context, HomePageActivity.class);
                    intent.putExtra("user", comment.getCreator());
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }

    public void setData(List<AVObject> data) {
        this.data = data;
    }

    public List<AVObject> getData(){
        return this.data;
    }

    /**
     * Hides the button and detaches the cover tap, so a second play cannot start while the file is
     * still loading.
     */
    public void onPlayButtonClicked(final Button playButton) {
        playButton.setVisibility(View.INVISIBLE);
        ListenerManager.getListenerManager().removeListener(glLayout);

        // Adds one to the shown view count only when the text is not empty, for example "5"
        // becomes "6". It also increments the count on the server record and in the local Voice.
        String num = voiceViews.getText().toString();
        if (!num.isEmpty()) {
            voiceViews.setText("" + (Integer.parseInt(num) + 1));
            voice.addViews();
            voice.setViews(voice.getViews() + 1);
        }

        // Detaches any earlier close callback so that restarting the surface does not trigger the
        // stop logic of a previous play.
        animationSurface.removeCloseCallback();
        // Shows the loading animation only when the voice file is not already present.
        if (!voice.isVoiceFileExist()){
            animationSurface.startAnimation("Anim/loading", "Anim/BG2.png", AnimationTask.IMAGE_BITMAP_SIZE, AnimationTask.IMAGE_BITMAP_SIZE,
                    AnimationTask.IMAGE_MIDDLE_LOCATION, AnimationTask.IMAGE_MIDDLE_LOCATION, 999, 5);
        }

        soundService = new SoundService(null);
        recordTimeProgress = new RecordTimeProgress(imageLong, imageShort);
        // The duration is the voice length in seconds times 1000; for example, 12 s gives 12000
        // ms, so with the linear interpolator the bar advances about 8.3 steps per second.
        valueAnimator.setDuration(voice.getLength() * 1000);
        valueAnimator.removeAllUpdateListeners();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                recordTimeProgress.setAnimProgress(Integer.valueOf(valueAnimator.getAnimatedValue().toString()));

            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());

        // Runs with the local file path once the voice file is available; everything about
        // playback starts here.
        voice.setOnGetVoicefileCallback(new Voice.OnCompleteGetMusicPathCallback() {
            @Override
            public void callback(String downloadFilePath) {
                soundService.play(downloadFilePath);
                isPlaying = true;

                // Removes the cover so the play animation is visible.
                glLayout.setBackgroundResource(0);
                // The loading animation, closed by the start below, must not report its close to
                // the stop callback set next.
                animationSurface.removeCloseCallback();
                animationSurface.startAnimation(0, "Anim/dogemouth", "Anim/dogeBG.png", AnimationTask.IMAGE_SCREEN_SIZE, AnimationTask.IMAGE_SCREEN_SIZE, 15);
                // When the animation surface closes, this stops the sound, schedules the delayed
                // reset and redraws the idle background.
                animationSurface.setCloseCallback(new AnimationSurface.HasBeCloseCallback() {
                    @Override
                    public void callback() {
                        if (soundService != null) {
                            soundService.stopPlay();
                            isPlaying = false;
                        }
                        valueAnimatorHandler.sendEmptyMessage(1);
                        animationSurface.drawImage(0, 0, -1, -1, "Anim/BG2.png");
                    }
                });
                // On natural completion, this shows the ending background and schedules the same
                // delayed reset as the close callback.
                soundService.setOnCompleteListener(new OnCompleteCallback() {
                    @Override
                    public void callback() {
                        isPlaying = false;
                        animationSurface.cancel();

                        // A nickname longer than 8 characters is cut with subStringByByte at 8 and
                        // "..." is added; if cutting throws, the full name is kept but "..." is
                        // still added.
                        String drawText = voice.getNickname() == null ? "" : voice.getNickname();
                        if (drawText.length() > 8){
                            try {
                                drawText = StringControl.subStringByByte(drawText, 8);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            drawText += "...";
                        }

                        endingBitmap = BitmapTools.getImageFromAssetsFile(context, "Anim/playoverbg.png");
                        Date date = voice.getCurrentVoice().getCreatedAt();
                        // Date stores the year minus 1900 and months from 0, so both are shifted
                        // back; month 0 is shown as 1.
                        int year = date.getYear()+1900;
                        int month = date.getMonth()+1;
                        int day = date.getDate();
                        drawText +="  "+year+"."+month+"."+day;
                        endingBitmap = BitmapTools.drawTextOnBitmap(context, drawText, endingBitmap);

                        if (!isPlaying) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                glLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), endingBitmap));
                            } else {
                                glLayout.setBackground(new BitmapDrawable(context.getResources(), endingBitmap));
                            }

                            valueAnimatorHandler.sendEmptyMessage(1);
                        }
                    }
                });
                // Message 0 starts the progress animation. From this point, taps on the button or
                // cover call onPauseButtonClicked instead.
                valueAnimatorHandler.sendEmptyMessage(0);
                ListenerManager.getListenerManager().addListener(playButton, "onPauseButtonClicked", CommentListAdapter.this, playButton);
                ListenerManager.getListenerManager().addListener(glLayout, "onPauseButtonClicked", CommentListAdapter.this, playButton);
            }
        });
        // The file is built from the voice's URL before getVoice_file reads it.
        voice.setVoice_file(new AVFile("MyVoice", voice.getFileUrlForSend(), null));
        voice.getVoice_file();

    }

    /**
     * Restores the idle state: play handlers, cover, stopped animation and reset progress bar. It
     * is reached only after a play has begun, because soundService is dereferenced without a
     * check.
     */
    public void onPauseButtonClicked(Button playButton) {
        playButton.setVisibility(View.VISIBLE);
        ListenerManager.getListenerManager().removeListener(playButton);
        ListenerManager.getListenerManager().addListener(playButton, "onPlayButtonClicked", this, playButton);

        ListenerManager.getListenerManager().removeListener(glLayout);
        ListenerManager.getListenerManager().addListener(glLayout, "onPlayButtonClicked", this, playButton);
        setGlLayoutBG();

        animationSurface.cancel();
        valueAnimator.cancel();
        if (recordTimeProgress != null){
            recordTimeProgress.reset();
        }
        soundService.stopPlay();
        isPlaying = false;
    }

    /**
     * Prefers the cover already held in BitmapCache; on a miss it shows image_bg and downloads the
     * cover, which NetworkImageViewListener then applies.
     */
    private void setGlLayoutBG(){
        if (BitmapCache.getCache().getBitmap(voice.getCover()) !=null){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                glLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), BitmapCache.getCache().getBitmap(voice.getCover())));
            } else {
                glLayout.setBackground(new BitmapDrawable(context.getResources(), BitmapCache.getCache().getBitmap(voice.getCover())));
            }
        } else{
            glLayout.setBackgroundResource(R.drawable.image_bg);
            loader.get(voice.getCover(), new NetworkImageViewListener(glLayout, voice.getCover()));
        }
    }

    /**
     * Stores a downloaded cover in BitmapCache under its URL so the next setGlLayoutBG finds it.
     * It leaves the background alone while a voice is playing, and ignores errors so the
     * placeholder stays.
     */
    class NetworkImageViewListener implements ImageLoader.ImageListener{
        RelativeLayout glLayout;
        String url;
        public NetworkImageViewListener(RelativeLayout glLayout, String cover) {
            this.glLayout = glLayout;
            this.url = cover;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
            Bitmap viewImage = imageContainer.getBitmap();
            // Volley can answer at once with a null bitmap when the image is not cached yet, so
            // only a real bitmap is used.
            if (viewImage != null){
                BitmapCache.getCache().putBitmap(url, viewImage);
                if (!isPlaying) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        glLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), viewImage));
                    } else {
                        glLayout.setBackground(new BitmapDrawable(context.getResources(), viewImage));
                    }
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    }

    /**
     * Rounds the downloaded head picture before showing it; a null bitmap from an immediate cache
     * miss clears the view until the real response arrives.
     */
    class HeadPicNetworkListener implements ImageLoader.ImageListener{
        ImageView headPic;
        public HeadPicNetworkListener(ImageView view) {
            this.headPic = view;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
            Bitmap image = imageContainer.getBitmap();
            if (image != null){
                image = BitmapTools.toRoundBitmap(image);
            }
            headPic.setImageBitmap(image);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    }

    private void goToLogin(){
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Stops only the sound; the animation, progress bar and isPlaying are left as they are.
     */
    public void stopAllPlay(){
        if(soundService != null){
            soundService.stopPlay();
        }
    }

    // 0: start the progress animation, 1: schedule a reset in 3 seconds, 2: reset if playback has ended
    class ValueAnimatorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 waits 3000 ms and then sends 2; message 2 resets only if nothing is
            // playing, so a replay started within those 3 seconds is left alone.
            switch (msg.what){
                case 0:
                    valueAnimator.start();
                    break;
                case 1:
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            valueAnimatorHandler.sendEmptyMessage(2);
                        }
                    }, 3000);
                    break;
                case 2:
                    if (!isPlaying) {
                        onPauseButtonClicked(playButton);
                    }
            }
        }
    }
}
