/*
 * Shows recommended voice posts in a scrolling grid and loads them in pages of eight. onCreateView
 * asks for page 0. Its callback builds one grid_item view per returned object and calls reLayout.
 * reLayout places every item, fills it through insertData, and attaches a scroll listener that
 * fetches the next page at the bottom and hides or shows the record button. dataList and viewList
 * stay index-aligned and outlive onStop, which empties the grid and raises flags so onResume or
 * onCreateView lays the kept items out again without a new fetch.
 */
package com.elranor.skyisland.fragmeng;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.elranor.skyisland.app.ContentActivity;
import com.elranor.skyisland.app.CreationActivity;
import com.elranor.skyisland.app.HomePageActivity;
import com.elranor.skyisland.app.LoginActivity;
import com.elranor.skyisland.app.R;
import com.elranor.skyisland.app.TipActivity;
import com.elranor.skyisland.app.VoiceDetailActivity;
import com.elranor.skyisland.app.WelActivity;
import com.elranor.skyisland.entity.ListenerManager;
import com.elranor.skyisland.entity.ParametersClass;
import com.elranor.skyisland.entity.User;
import com.elranor.skyisland.entity.Voice;
import com.elranor.skyisland.util.BitmapCache;
import com.elranor.skyisland.util.BitmapTools;
import com.elranor.skyisland.util.OnCompleteCallback;
import com.elranor.skyisland.view.FaceTextView;
import com.elranor.skyisland.view.PerfectScrollView;
import com.elranor.skyisland.view.ProgressBarWhite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LastFragmeng extends Fragment {
    private float dsDpi;
    View mView;
    GridLayout grid;
    private BitmapCache bitmapCache;
    private LayoutInflater layoutInflater;
    /**
     * Parallel to dataList: viewList.get(i) is the inflated item for dataList.get(i). Both lists
     * only grow, and both callbacks append to them together.
     */
    List<View> viewList = new ArrayList<View>();
    List<AVObject> dataList = new ArrayList<AVObject>();
    private RequestQueue queue;
    private ImageLoader loader;
    private ImageLoader headLoader;
    private PerfectScrollView scrollView;
    /**
     * True until the first onStop; afterwards onCreateView reuses the held data instead of asking
     * the server again.
     */
    private boolean canWeReload = true;
    /**
     * Set by onStop and cleared after reLayout runs, so a return from the stopped state rebuilds
     * the grid once.
     */
    private boolean canWeReLayout = false;
    /**
     * True while the record button is pushed below the screen, false while it is shown.
     */
    private boolean upOrDown = false;
    /**
     * Sign of the previous scroll step; a change of sign resets scrollCount.
     */
    private int lastDiffer = 0;
    private int scrollCount = 0;
    /**
     * Guards the bottom-of-list fetch so repeated scroll events during one request start no second
     * request.
     */
    private boolean isLoadingNew = false;
    private RelativeLayout recordButton;
    /**
     * Index of the last requested page; 0 is the page loaded in onCreateView.
     */
    private int pageNumber=0;
    /**
     * Publisher id to head image URL. It fills only when a user lookup returns, so items from the
     * same publisher laid out before that still start their own lookup.
     */
    private Map<String,String> headImageMap = new HashMap<String, String>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both loaders share one queue and one bitmap cache, so a URL fetched for a cover is
        // served from memory to any later request.
        bitmapCache = BitmapCache.getCache();
        queue = Volley.newRequestQueue(getActivity());
        loader = new ImageLoader(queue, bitmapCache);
        headLoader = new ImageLoader(queue, bitmapCache);
        layoutInflater=LayoutInflater.from(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载外部布局框架
        mView = inflater.inflate(R.layout.recommend_page_layout, container, false);
        // Screen density, used to turn 100 dp into pixels for the record button animation; density
        // 2 gives 200 px.
        dsDpi   =mView.getContext().getResources().getDisplayMetrics().density;
        recordButton = (RelativeLayout) mView.findViewById(R.id.record_start);
        // True only before the first onStop, so only the first view creation fetches page 0.
        if (canWeReload) {
            Voice voice = new Voice();
            voice.setPageCapacity(8);
            voice.setOnReadRecommendVoiceListCallback(new Voice.OnCompleteAVObjectListCallback() {
                @Override
                public void callback(List<AVObject> returnedAVObject) {
                    dataList = returnedAVObject;
                    for (int i = 0; i < dataList.size(); i++) {
                        View view = inflater.inflate(R.layout.grid_item, null);
                        viewList.add(view);
                    }
                    // The flag is raised and consumed at once, so reLayout runs as soon as the
                    // first page arrives.
                    canWeReLayout = true;
                    if(canWeReLayout){
                                reLayout();
                                canWeReLayout = false;
                    }

                }
            });
            // Page 0 with eight items, matching the capacity set above and the later calls that
            // pass pageNumber.
            voice.readRecommendVoiceList(0, 0, 8);
        } else {
            if(canWeReLayout){
                reLayout();
                canWeReLayout = false;
            }
        }
        // Routes record button clicks to RecordButtonOnClick below.
        ListenerManager.getListenerManager().addListener(recordButton, "RecordButtonOnClick", this, mView.getContext());
        return mView;
    }

    //将数据插入grid布局
    public void insertData(View view, int a) {
        TextView username = (TextView) view.findViewById(R.id.username);
        final TextView views = (TextView) view.findViewById(R.id.voiceViews);
        FaceTextView description = (FaceTextView) view.findViewById(R.id.description);
        final ImageView headPic = (ImageView) view.findViewById(R.id.head_pic);
        final NetworkImageView cover = (NetworkImageView) view.findViewById(R.id.image);
        final RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.blur_layout);
        final ImageView blurImage = (ImageView) view.findViewById(R.id.blurImage);
        ImageView genderType = (ImageView) view.findViewById(R.id.gendertype);

        // Each object must carry gender, nickname, views and description, because a missing field
        // makes toString throw NullPointerException. Any gender other than "1" gets the female
        // icon.
        if(dataList.get(a).get("gender").toString().equals("1")){
            genderType.setImageResource(R.drawable.head_male);
        }else {
            genderType.setImageResource(R.drawable.head_female);
        }
        username.setText(dataList.get(a).get("nickname").toString());
        views.setText(dataList.get(a).get("views").toString());
        description.setFaceText(dataList.get(a).get("description").toString());
        cover.setDefaultImageResId(R.drawable.image_bg);
        // The cover is optional; without it the default background stays and no blur strip is
        // made.
        AVFile file = (AVFile) dataList.get(a).get("recommend_image");
        if(file!=null) {
            cover.setImageUrl(file.getUrl().toString(), loader);
            // A second request for the same URL feeds CoverNetworkListener, which blurs the bottom
            // of the cover into blurImage.
            loader.get(file.getUrl().toString(), new CoverNetworkListener(cover, blurImage));
        }
        final Voice voice = new Voice();
        voice.setCurrentVoice(dataList.get(a));
        // A cached URL skips the user read; otherwise User.readUserById fetches the publisher and
        // its callback both caches and loads the head image.
        if(headImageMap.get(voice.getPublisher())!=null){
            headLoader.get(headImageMap.get(voice.getPublisher()),new HeadNetworkListener(headPic));
        }else {
            final User mUser = new User();
            mUser.setOnGetUserByIdCallback(new OnCompleteCallback() {
                @Override
                public void callback() {
                    headImageMap.put(voice.getPublisher(),mUser.getHead_pic());
                    headLoader.get(mUser.getHead_pic(),new HeadNetworkListener(headPic));
                }
            });
            mUser.readUserById(voice.getPublisher());
        }
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VoiceDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("voice", voice);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Visitors who are not logged in are sent to login instead of the publisher's home
                // page.
                if(AVUser.getCurrentUser()==null){
                    goToLogin(getActivity());
                }else{
                    Intent intent = new Intent(getActivity(),HomePageActivity.class);
                    intent.putExtra("user", voice.getPublisher());
                    getActivity().startActivity(intent);
                }
            }
        });
        headPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AVUser.getCurrentUser()==null){
                    goToLogin(getActivity());
                }else{
                    Intent intent = new Intent(getActivity(),HomePageActivity.class);
                    intent.putExtra("user", voice.getPublisher());
                    getActivity().startActivity(intent);
                }

            }
        });
    }

    //重新布局grid
    public void reLayout() {
        // reLayout is called again after every page load. Each call registers a fresh scroll
        // listener and runs insertData again for every item, old ones included.
        grid = (GridLayout) mView.findViewById(R.id.grid);
        scrollView = (PerfectScrollView) mView.findViewById(R.id.scroll);
        scrollView.setScrollViewListener(new PerfectScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!isLoadingNew){
                    // Fires once scrollY passes the content height minus the viewport height; with
                    // content 3000 px and viewport 1200 px, that is past 1800.
                    if (scrollY > scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getHeight()) {
                        final ProgressBarWhite progressBar = new ProgressBarWhite(getActivity());
                        progressBar.show();
                        isLoadingNew = true;
                        // The page number is raised before the request, so the success callback
                        // needs no index of its own.
                        pageNumber++;
                        final Voice voice = new Voice();
                        voice.setPageCapacity(8);
                        voice.setOnReadRecommendVoiceListCallback(new Voice.OnCompleteAVObjectListCallback() {
                            @Override
                            public void callback(List<AVObject> returnedAVObject) {
                                // New objects and their views are appended in the same order,
                                // keeping the two lists index-aligned before reLayout places them.
                                dataList.addAll(returnedAVObject);
                                isLoadingNew = false;
                                progressBar.dismiss();
                                for (int i = 0; i < returnedAVObject.size(); i++) {
                                    View view = layoutInflater.inflate(R.layout.grid_item, null);
                                    viewList.add(view);
                                }
                                reLayout();
                            }
                        });
                        voice.setOnReadRecommendVoiceListFailedCallback(new OnCompleteCallback() {
                            @Override
                            public void callback() {
                                // The next bottom hit asks for the same page again.
                                pageNumber--;
                                isLoadingNew = false;
                                progressBar.dismiss();
                            }
                        });
                        voice.readRecommendVoiceList(pageNumber, 0, 8);
                            }
                        }
                        // Counts scroll events in one direction: with steps +5, +8, +12 from rest
                        // the count reaches 3 on the third, and any reversal resets it to 0. A
                        // zero step also counts.
                        int differ = scrollY - oldScrollY;
                        if (differ>0&&lastDiffer<0||differ<0&&lastDiffer>0) {
                            scrollCount = 0;
                        } else {
                            scrollCount++;
                        }
                        lastDiffer = differ;
                        if (scrollCount >= 3) {

                            // Hide when scrolling down by more than 10 px per event while shown.
                            // The bottom margin animates from -50 to -(density*100) px over 500
                            // ms, so at density 2 it goes from -50 to -200.
                            if (differ > 10&&!upOrDown) {
                                ValueAnimator va = ValueAnimator.ofInt(50, (int) (dsDpi*100));
                                va.setDuration(500);
                                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        // getAnimatedValue returns an Integer for ofInt, so it is
                                        // parsed back through its text.
                                        int a = Integer.valueOf(valueAnimator.getAnimatedValue().toString());
                                        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
                                        relativeParams.setMargins(0, 0, 0, -a);
                                        recordButton.setLayoutParams(relativeParams);
                                    }
                                });
                                upOrDown = true;
                                va.start();
                            }else if(differ<-10&&upOrDown){
                                // Runs the margin from -(density*100) up to 3. An update is
                                // applied only while the current margin is below 3, so the button
                                // settles once it reaches 3.
                                ValueAnimator va = ValueAnimator.ofInt(-(int) (dsDpi*100), 3);
                                va.setDuration(500);
                                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        int a = Integer.valueOf(valueAnimator.getAnimatedValue().toString());
                                        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
                                        if (relativeParams.bottomMargin<3) {
                                            relativeParams.setMargins(0, 0, 0, a);
                                        }
                                        recordButton.setLayoutParams(relativeParams);
                                    }
                                });
                                upOrDown = false;
                                va.start();
                            }
                    }
            }
        });
        // Every third item, from index 0, spans two columns at row q - q/3: q=0 goes to row 0, q=3
        // to row 2, q=6 to row 4. The other items are added without specs and take the positions
        // the grid assigns.
        for (int q = 0; q < dataList.size(); q++) {
            if (q % 3 == 0) {
                int b = q / 3;
                GridLayout.Spec rowSpec = GridLayout.spec(q - b);
                GridLayout.Spec columnSpec = GridLayout.spec(0, 2);
                GridLayout.LayoutParams gl = new GridLayout.LayoutParams(rowSpec, columnSpec);
                gl.setGravity(8);
                // Views already attached from an earlier call are not added twice; onStop detaches
                // them all, so a rebuild adds them again.
                if(viewList.get(q).getParent()==null) {
                    grid.addView(viewList.get(q), gl);
                }
                TextView username = (TextView) viewList.get(q).findViewById(R.id.username);
                username.setText(dataList.get(q).get("nickname").toString());
                insertData(viewList.get(q), q);
            } else {

                RelativeLayout layout = (RelativeLayout) viewList.get(q);
                // Half-width items take half of ContentActivity.winWidth less 10 px, with height
                // following their content.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ContentActivity.winWidth / 2 - 10, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout child = (RelativeLayout) layout.findViewById(R.id.child);
                child.setLayoutParams(params);
                if(layout.getParent()==null) {
                    grid.addView(layout);
                }
                TextView username = (TextView) layout.findViewById(R.id.username);
                username.setText(dataList.get(q).get("nickname").toString());
                insertData(layout, q);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(canWeReLayout){
            reLayout();
            canWeReLayout = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
        // grid is null if the first page never arrived before the fragment stopped.
        if(grid!=null) {
            grid.removeAllViews();
        }
        // Data and views are kept; the next onCreateView or onResume rebuilds the grid from them.
        canWeReload = false;
        canWeReLayout = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending Volley requests, so cover and head image listeners get no callback after
        // destruction.
        queue.stop();
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    // Invoked by name through ListenerManager when the record button is clicked.
    @SuppressWarnings("unused")
    private void RecordButtonOnClick(Context context) {
        // The first-run tip is shown only to logged-in users. The button is handed to TipActivity
        // through the static ParametersClass.recordButton.
        if((WelActivity.isFirstInDaoshu)&&(AVUser.getCurrentUser()!=null)){
            // TipActivity reads the button from the static field, so it must be set before the
            // activity starts.
            Intent intent = new Intent(getActivity(),TipActivity.class);
            ParametersClass.recordButton = recordButton;
            context.startActivity(intent);
        }else{
            if(AVUser.getCurrentUser()==null){
                goToLogin(context);
            }else{
                Intent intent = new Intent(context,CreationActivity.class);
                // The "start" extra is passed as true to CreationActivity.
                intent.putExtra("start",true);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Finishes the hosting activity before starting login, so going back from the login screen
     * does not return here.
     */
    private void goToLogin(Context context) {
        Intent i = new Intent(context, LoginActivity.class);
        getActivity().finish();
        context.startActivity(i);
    }

    /**
     * Turns a loaded cover into the blurred strip behind an item's text; coverView is stored but
     * not read here.
     */
    class CoverNetworkListener implements ImageLoader.ImageListener {
        ImageView coverView;
        ImageView needBlurLayout;

        public CoverNetworkListener(ImageView coverView, ImageView needBlurLayout) {
            this.coverView = coverView;
            this.needBlurLayout= needBlurLayout;
        }

        @Override
        public void onErrorResponse(VolleyError arg0) {

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {
            Bitmap bitmap = container.getBitmap();
            if (bitmap != null) {
                // Scaled to 350x350, then the bottom 48/200 of the height is cut: 350*48/200 is 84
                // in integer math, so the strip starts at y=266 and is 350x84 before
                // BitmapTools.blur writes it into needBlurLayout.
                bitmap = Bitmap.createScaledBitmap(bitmap, 350, 350, true);
                System.out.println("宽和高"+bitmap.getWidth()+bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap,0,bitmap.getHeight()-bitmap.getHeight()*48/200,bitmap.getWidth(),bitmap.getHeight()*48/200);
                BitmapTools.blur(bitmap,needBlurLayout,getActivity());
            }
        }

    }

    /**
     * Scales a head picture to 50x50 px and rounds it with BitmapTools.toRoundBitmap.
     */
    class HeadNetworkListener implements ImageLoader.ImageListener {
        ImageView coverView;

        public HeadNetworkListener(ImageView coverView) {
            this.coverView = coverView;
        }

        @Override

        public void onErrorResponse(VolleyError arg0) {

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {
            Bitmap bitmap = container.getBitmap();
            if (bitmap != null) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
                bitmap =BitmapTools.toRoundBitmap(bitmap);
            }
            // A null bitmap is also set, so the image view stays empty until the loaded picture
            // arrives.
            coverView.setImageBitmap(bitmap);
        }

    }
}
