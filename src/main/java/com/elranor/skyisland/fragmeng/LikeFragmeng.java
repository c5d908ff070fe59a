/*
 * Shows the signed-in user's profile page, or a login/register prompt when there is no current
 * user or the user has no nickname. For a signed-in user, onCreateView returns the inflated layout
 * at once while the follower count and then the followee count load. Once both callbacks have run,
 * initView binds the widgets, loads a round head picture through Volley and attaches click
 * handlers through ListenerManager. A message badge on the topFour tile compares the server
 * message count with a per-user count kept in the USER_INFO preferences; it is refreshed on resume
 * and saved back when the tile is tapped.
 */
package com.elranor.skyisland.fragmeng;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.avos.avoscloud.AVUser;
import com.facebook.Session;
import com.elranor.skyisland.app.HomePageActivity;
import com.elranor.skyisland.app.LoginActivity;
import com.elranor.skyisland.app.MessageActivity;
import com.elranor.skyisland.app.PraiseActivity;
import com.elranor.skyisland.app.R;
import com.elranor.skyisland.app.RegisterActivity;
import com.elranor.skyisland.entity.ListenerManager;
import com.elranor.skyisland.entity.Message;
import com.elranor.skyisland.entity.User;
import com.elranor.skyisland.util.BitmapCache;
import com.elranor.skyisland.util.BitmapTools;
import com.elranor.skyisland.util.OnCompleteCallback;
import com.elranor.skyisland.view.BadgeView;
import com.elranor.skyisland.view.FaceTextView;

public class LikeFragmeng extends Fragment {

    View mView;

    ImageView headPic;
    TextView userName;
    ImageView gender;
    public static FaceTextView description;
    RelativeLayout topOne;
    RelativeLayout topThree;
    RelativeLayout topFive;
    RelativeLayout topFour;
    TextView voiceNumber;
    TextView flloweeNumber;
    TextView fllowerNumber;
    RelativeLayout voiceText;
    RelativeLayout flloweeText;
    RelativeLayout fllowerText;
    /**
     * Becomes true only at the end of initView, after the widgets are bound and the handlers are
     * attached.
     */
    boolean hasInit = false;
    private User user;
    private RequestQueue queue;
    private ImageLoader loader;
    /**
     * Stays null until initView runs, which may be well after onResume; readMessage checks for
     * null for that reason.
     */
    BadgeView badgerView;
    /**
     * USER_INFO holds a per-user unread baseline under the key objectId + "messageCount", and the
     * stored PASSWORD that logout blanks.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up in onCreate so the preferences and editor exist before any view callback or click
        // handler uses them.
        sharedPreferences = getActivity().getSharedPreferences("USER_INFO",
                Context.MODE_PRIVATE);
        editor =sharedPreferences.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A user without a nickname gets the logged-out layout as well, the same as having no user
        // at all.
        if (AVUser.getCurrentUser() == null||AVUser.getCurrentUser().get("nickname")==null) {
            mView = inflater.inflate(R.layout.like_fragmeng_logout, container, false);
            initViewWithOutLogin();
        } else {
            mView = inflater.inflate(R.layout.like_fragmeng, container, false);
            user = new User();
            user.setCurrentUser(AVUser.getCurrentUser());
            // load follower count, then followee count, then build the view
            user.setOnReadFollowerNumCallback(new OnCompleteCallback() {
                @Override
                public void callback() {
                    user.setOnReadFolloweeNumCallback(new OnCompleteCallback() {
                        @Override
                        public void callback() {
                            initView();
                        }
                    });
                    user.readFolloweeNum(user.getCurrentUser().getObjectId());
                }
            });
            user.readFollowerNum(user.getCurrentUser().getObjectId());
        }
        // The view is returned before the counts arrive, so headPic, badgerView and the other
        // widget fields stay null until initView is called from the followee callback.
        return mView;
    }

    private void initViewWithOutLogin() {
        Button toLogin = (Button) mView.findViewById(R.id.login_btn);
        TextView toRegister = (TextView) mView.findViewById(R.id.reg_text);
        // Each name passed here matches a method declared in this fragment.
        ListenerManager.getListenerManager().addListener(toLogin, "toLoginListener", this);
        ListenerManager.getListenerManager().addListener(toRegister, "toRegisterListener", this);
    }

    public void initView() {
        // Each initView call makes a fresh request queue; decoded images still go through the
        // shared BitmapCache.
        queue = Volley.newRequestQueue(mView.getContext());
        loader = new ImageLoader(queue, BitmapCache.getCache());

        topOne = (RelativeLayout) mView.findViewById(R.id.topOne);
        topThree = (RelativeLayout) mView.findViewById(R.id.topThree);
        topFour = (RelativeLayout) mView.findViewById(R.id.topFour);
        topFive = (RelativeLayout) mView.findViewById(R.id.topFive);

        headPic = (ImageView) mView.findViewById(R.id.head_pic);
        userName = (TextView) mView.findViewById(R.id.username);
        gender = (ImageView) mView.findViewById(R.id.gender);
        description = (FaceTextView) mView.findViewById(R.id.description);

        voiceNumber = (TextView) mView.findViewById(R.id.voicenumber);
        flloweeNumber = (TextView) mView.findViewById(R.id.flloweenumber);
        fllowerNumber = (TextView) mView.findViewById(R.id.fllowernumber);
        voiceText = (RelativeLayout) mView.findViewById(R.id.voice);
        flloweeText = (RelativeLayout) mView.findViewById(R.id.fllowee);
        fllowerText = (RelativeLayout) mView.findViewById(R.id.fllower);
        // The unread badge is attached to the topFour tile, whose handler opens the message
        // screen.
        badgerView = new BadgeView(this.getActivity(), topFour);
        if (AVUser.getCurrentUser() != null) {
            // This call is needed because an earlier onResume call may have finished while
            // badgerView was still null, and in that case its callback showed nothing.
            readMessage();
        }
        setViews();
        hasInit = true;
    }

    private void setViews() {
        try {
            // Any exception from the image request is logged, and the rest of the profile is still
            // filled in below.
            loader.get(user.getHead_pic(),
                    new HeadPicNetworkListener(headPic));
        }catch (Exception e)
        {
            e.printStackTrace();
            android.util.Log.e("header_pic_exception","no_head_pic");
        }
        userName.setText(user.getNickname().toString());
        // Gender "1" shows the male icon and "2" the female icon; any other value leaves the
        // layout's default image in place.
        if (user.getGender().toString().equals("1")) {
            gender.setImageResource(R.drawable.male);
        } else if (user.getGender().toString().equals("2")) {
            gender.setImageResource(R.drawable.female);
        }

        if (user.getIntro() != null) {
            // The intro text is appended after the localized prefix; with no intro, only the
            // prefix is shown.
            description.setFaceText(getString(R.string.likefragment_introduction) + user.getIntro());
        } else {
            description.setFaceText(getString(R.string.likefragment_introduction));
        }

        voiceNumber.setText(user.getRecordnumber() + "");
        // A negative count is shown as "0", so -1 displays "0" while 4 displays "4".
        if (user.getFolloweenumber() < 0)
            flloweeNumber.setText("0");
        else
            flloweeNumber.setText(user.getFolloweenumber() + "");
        if (user.getFollowernumber() < 0)
            fllowerNumber.setText("0");
        else
            fllowerNumber.setText(user.getFollowernumber() + "");

        // The tiles, the count numbers and their labels are all registered here, after the user
        // data is bound.
        ListenerManager.getListenerManager().addListener(topOne, "topOneListener", this);
        ListenerManager.getListenerManager().addListener(topThree, "topThreeListener", this);
        ListenerManager.getListenerManager().addListener(topFour, "topFourListener", this);
        ListenerManager.getListenerManager().addListener(topFive, "topFiveListener", this);

        ListenerManager.getListenerManager().addListener(voiceNumber, "voiceNumberListener", this);
        ListenerManager.getListenerManager().addListener(flloweeNumber, "flloweeNumberListener", this);
        ListenerManager.getListenerManager().addListener(fllowerNumber, "fllowerNumberListener", this);

        ListenerManager.getListenerManager().addListener(voiceText, "voiceTextListener", this);
        ListenerManager.getListenerManager().addListener(flloweeText, "flloweeTextListener", this);
        ListenerManager.getListenerManager().addListener(fllowerText, "fllowerTextListener", this);

        ImageView view = (ImageView)mView.findViewById(R.id.praiseIcon);
    }

    /**
     * Volley may first call onResponse with isImmediate true and a null bitmap when the image is
     * not cached, which clears the view; a later call then delivers the real bitmap.
     */
    class HeadPicNetworkListener implements ImageLoader.ImageListener {
        ImageView headPic;

        public HeadPicNetworkListener(ImageView imageView) {
            headPic = imageView;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
            Bitmap bitmap = imageContainer.getBitmap();
            if (bitmap != null) {
                // Only a non-null bitmap is cropped round; a null one is passed through so the
                // image view is cleared.
                bitmap = BitmapTools.toRoundBitmap(bitmap);
            }
            headPic.setImageBitmap(bitmap);
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AVUser.getCurrentUser() != null) {
            readMessage();
        }
    }

    /**
     * This is the server count from the last time the badge was shown, and topFourListener saves
     * it as the new baseline. It stays 0 until a badge has been shown.
     */
    private int messageCount = 0;
    int i = 0;

    /**
     * For example, with a server count of 12 and a stored baseline of 9, the badge reads "3" and
     * messageCount becomes 12; tapping topFour then stores 12, so the next read yields 0 and the
     * badge stays hidden.
     */
    public void readMessage() {
        Message message = new Message();
        message.readMessageCount(new Message.GetCountCallback() {
            @Override
            public void callback(int count) {
                // badge shows messages beyond the count stored when the user last opened messages
                int nativeCount = sharedPreferences.getInt(AVUser.getCurrentUser().getObjectId()+"messageCount", 0);
                int newCount = count - nativeCount;
                if (badgerView != null) {
                    // The badge is hidden first, so when newCount is 0 or negative it stays hidden
                    // after the refresh.
                    badgerView.hide();
                    if (newCount > 0 && !badgerView.isShown()) {
                        badgerView.setText(newCount + "");
                        messageCount = count;
                        badgerView.show();
                    }
                }
            }
        });
    }

    private void voiceNumberListener() {
        // The absence of "recordnumber" on the current user is treated like being logged out, and
        // the user is sent to the login screen.
        if (AVUser.getCurrentUser() == null || AVUser.getCurrentUser().get("recordnumber") == null) {
            goToLogin();
            return;
        }
        Intent i = new Intent(this.getActivity(), HomePageActivity.class);
        // The "page" extra selects the HomePageActivity tab: 1 for records here, 2 for followees
        // and 3 for followers in the two handlers below.
        i.putExtra("page", 1);
        this.getActivity().startActivity(i);
    }

    private void flloweeNumberListener() {
        if (AVUser.getCurrentUser() == null || AVUser.getCurrentUser().get("recordnumber") == null) {
            goToLogin();
            return;
        }
        Intent i = new Intent(this.getActivity(), HomePageActivity.class);
        i.putExtra("page", 2);
        this.getActivity().startActivity(i);
    }

    private void fllowerNumberListener() {
        if (AVUser.getCurrentUser() == null || AVUser.getCurrentUser().get("recordnumber") == null) {
            goToLogin();
            return;
        }
        Intent i = new Intent(this.getActivity(), HomePageActivity.class);
        i.putExtra("page", 3);
        this.getActivity().startActivity(i);
    }

    /**
     * Each label delegates to its number's handler, so tapping the text or the count behaves the
     * same.
     */
    private void voiceTextListener() {
        voiceNumberListener();
    }

    private void flloweeTextListener() {
        flloweeNumberListener();
    }

    private void fllowerTextListener() {
        fllowerNumberListener();
    }

    public void topOneListener() {
        if (AVUser.getCurrentUser() == null || AVUser.getCurrentUser().get("recordnumber") == null) {
            goToLogin();
            return;
        }
        // No "page" extra is added here, so HomePageActivity opens with whatever default it
        // applies.
        Intent i = new Intent(this.getActivity(), HomePageActivity.class);
        this.getActivity().startActivity(i);
    }

    public void topThreeListener() {
        if (AVUser.getCurrentUser() == null || AVUser.getCurrentUser().get("recordnumber") == null) {
            goToLogin();
            return;
        }
        Intent i = new Intent(this.getActivity(), PraiseActivity.class);
        this.getActivity().startActivity(i);
    }

    public void topFourListener() {
        // The badge is cleared and the baseline saved before the login check, so the unread count
        // is marked as seen even if the user is then sent to login.
        if (badgerView.isShown()) {
            badgerView.hide();
            editor.putInt(AVUser.getCurrentUser().getObjectId()+"messageCount", messageCount);
            editor.commit();
        }
        if (AVUser.getCurrentUser() == null || AVUser.getCurrentUser().get("recordnumber") == null) {
            goToLogin();
            return;
        }
        Intent i = new Intent(this.getActivity(), MessageActivity.class);
        this.getActivity().startActivity(i);
    }

    public void topFiveListener() {
        // Logout ends the user session, replaces this activity with the login screen, closes any
        // open Facebook session along with its token, and blanks the stored password. Any session
        // error is only logged.
        user.logout();
        Intent i = new Intent(this.getActivity(), LoginActivity.class);
        this.getActivity().finish();
        this.getActivity().startActivity(i);
        try{
            Session session  = Session.getActiveSession();
            if(session != null&&session.isOpened())
                session.closeAndClearTokenInformation();
        }catch (Exception e)
        {
            e.printStackTrace();
            android.util.Log.e("session_exception","no_session");
        }
        editor.putString("PASSWORD", "");
        editor.commit();
    }

    public void toLoginListener() {
        Intent i = new Intent(this.getActivity(), LoginActivity.class);
        this.getActivity().finish();
        this.getActivity().startActivity(i);
        try {
            // Unlike logout, this closes the Facebook session without clearing its token
            // information.
            Session session = Session.getActiveSession();
            if (session != null)
                session.close();
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("session_exception", "no_session");
        }
    }

    public void toRegisterListener() {
        // The hosting activity is finished and replaced by the registration screen.
        Intent i = new Intent(this.getActivity(), RegisterActivity.class);
        this.getActivity().finish();
        this.getActivity().startActivity(i);
    }

    private void goToLogin() {
        // The current activity is finished and replaced, so going back from login does not return
        // to this screen.
        Intent i = new Intent(this.getActivity(), LoginActivity.class);
        this.getActivity().finish();
        this.getActivity().startActivity(i);
    }
}
