/*
 * Picks the startup screen from the "preference_first_open_key" profile preference. When it reads
 * "false", an animated random splash image shows; otherwise three swipeable guide pages with dot
 * indicators are built. onCreate runs initView and then initData, which starts the init-data
 * request and loads saved user fields into static Constant values. The request result lands in
 * connectSuccess or connectFailure. Each one fills the shared lightApp.defaultLoad and queues code
 * 0 or 1 on loadedHandler after 2000 ms, and handlerMsg maps those same codes to a HomeActivity
 * launch. On a first launch that launch waits until the guide's button sets the preference to
 * "false".
 */
package com.evbevan.lightapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.controller.home.ViewPagerAdapter;
import com.evbevan.lightapp.manager.PreferenceManager;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.DefaultLoad;
import com.evbevan.lightapp.plug.Constants;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.utils.FastBlur;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SplashActivity extends BaseActivity {

    /**
     * Shows the guide pages, and viewList backs its adapter; both are set up only on a first
     * launch.
     */
    private ViewPager pager;
    private List<View> viewList;
    private ViewPagerAdapter adapter;
    /**
     * Dot indicators, one per guide page; onPageSelected gives the current page's dot the
     * point_select image.
     */
    private ImageView point_one;
    private ImageView point_two;
    private ImageView point_three;
    private View viewOne;
    private View viewTwo;
    private View viewThree;

    /**
     * Overlay holding the splash image and logo; it is made visible only when the first-open
     * preference reads "false".
     */
    private View splash_view;
    private ImageView img_splash;
    private ImageView img_logo;
    /**
     * Pool for the random splash pick; nextInt(3) below yields 0, 1 or 2, so every index is in
     * range.
     */
    private int[] images;
    private SharedPreferences preferences;

    //Blur Image
    float scaleFactor = 13;
    /**
     * blur() shrinks the image by scaleFactor 13 in each direction, so it works on about 1/169 of
     * the pixels, then blurs with this radius cast to int 9.
     */
    float radius = 9;

    // Fades the splash image partly out
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Fades img_splash from full opacity to 0.7 over 500 ms, and setFillAfter keeps it at
            // 0.7 afterwards instead of snapping back.
            Animation alphaAnimation = new AlphaAnimation(1, 0.7f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            img_splash.startAnimation(alphaAnimation);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initView();

        initData();


    }
    /**
     * Static entry point; FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start this screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    @SuppressLint("NewApi")
    private void initView() {

        // Stores the display size in static fields on Constants, for example 1080 and 1920 for a
        // 1080x1920 display.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Constants.screen_width = outMetrics.widthPixels;
        Constants.screen_height = outMetrics.heightPixels;

        pager =(ViewPager) findViewById(R.id.pager);
        point_one = (ImageView) findViewById(R.id.point_one);
        point_two = (ImageView) findViewById(R.id.point_two);
        point_three = (ImageView) findViewById(R.id.point_three);
        //splash
        splash_view = findViewById(R.id.splash_view);
        img_splash = (ImageView) findViewById(R.id.img_splash);
        img_logo = (ImageView) findViewById(R.id.img_logo);

        viewList = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);

        images = new int[]{R.drawable.splash1, R.drawable.splash2, R.drawable.splash3};
        // The image picked here is set before the launch check, so the splash view already has an
        // image on either path.
        int randomImage = images[new Random().nextInt(3)];
        img_splash.setImageResource(randomImage);

        /* Not the first launch: show the animated splash image; otherwise show the guide pages */
        if("false".equals(PreferenceManager.getProfilePref("preference_first_open_key", this))){
            splash_view.setVisibility(View.VISIBLE);

            // AnimationSet(false) lets each child keep its own interpolator. The image scales from
            // 1.0 to 1.2 about its centre (pivots 0.5 relative to self) over 2000 ms while alpha
            // falls to 0.5 over 2500 ms, and setFillAfter holds both end states.
            AnimationSet animationSet = new AnimationSet(false);
            Animation alphaAnimation = new AlphaAnimation(1, 0.5f);
            Animation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);

            scaleAnimation.setDuration(2000);
            alphaAnimation.setDuration(2500);

            animationSet.setFillAfter(true);

            // Draws a fresh index, so the image shown may differ from the one set above; index 2
            // falls to the default case, splash3.
            int index = new Random().nextInt(3);
            switch(index){
                case 0:
                    img_splash.setImageDrawable(getResources().getDrawable(R.drawable.splash1));
                    break;
                case 1:
                    img_splash.setImageDrawable(getResources().getDrawable(R.drawable.splash2));
                    break;
                default:
                    img_splash.setImageDrawable(getResources().getDrawable(R.drawable.splash3));
            }

            img_splash.startAnimation(animationSet);

        }else{
            // First launch: the overlay is hidden and the three guide layouts become the pager's
            // pages in order one, two, three.
            splash_view.setVisibility(View.GONE);


            viewOne =inflater.inflate(R.layout.layout_splash_one,null);
            viewTwo = inflater.inflate(R.layout.layout_splash_two, null);
            viewThree = inflater.inflate(R.layout.layout_splash_three, null);

            Button immediately_experience = (Button) viewThree.findViewById(R.id.immediately_experience);

            viewList.add(viewOne);
            viewList.add(viewTwo);
            viewList.add(viewThree);

            immediately_experience.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing until a request callback has set lightApp.defaultLoad, which
                    // happens on success and on failure. Storing "false" before sendHandler(0)
                    // makes handlerMsg's preference check pass from here on, and makes later
                    // launches skip the guide.
                    if (lightApp.defaultLoad != null) {
                        PreferenceManager.setProfilePref( "false","preference_first_open_key", SplashActivity.this);
                        sendHandler(0);
                    }
                }
            });

            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {

                    // Positions 0 to 2 match the three pages; each case highlights one dot and
                    // resets the other two, and any other position leaves the dots unchanged.
                    switch (position) {
                        case 0:
                            point_one.setImageResource(R.drawable.point_select);
                            point_two.setImageResource(R.drawable.point);
                            point_three.setImageResource(R.drawable.point);
                            break;
                        case 1:
                            point_one.setImageResource(R.drawable.point);
                            point_two.setImageResource(R.drawable.point_select);
                            point_three.setImageResource(R.drawable.point);
                            break;
                        case 2:
                            point_one.setImageResource(R.drawable.point);
                            point_two.setImageResource(R.drawable.point);
                            point_three.setImageResource(R.drawable.point_select);
                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
        // On a launch with the splash, viewList is still empty here, so the adapter gets no pages.
        adapter = new ViewPagerAdapter(viewList);
        pager.setAdapter(adapter);

    }

    /* Request the init data and load the saved user info */
    private void initData() {
        // Request initData info
       ServerUtil.requestInitDataTimeout(this,2000,loadedCallBack);

        // Missing keys default to empty strings for NickName, SID and LogoUrl, false for ISLogin
        // and 1 for Type_Login.
        preferences = getSharedPreferences("USER", MODE_PRIVATE);
        Constant.NickName = preferences.getString("NickName", "");
        Constant.SID = preferences.getString("SID", "");
        Constant.LogoUrl = preferences.getString("LogoUrl", "");
        Constant.ISLogin = preferences.getBoolean("ISLogin", false);
        Constant.Type_Login = preferences.getInt("Type_Login", 1);
    }

    @Override
    protected void handlerMsg(Message msg) {
        // Both codes use the same HomeActivity intent, and only the load_status extra differs
        // ("load_success" for 0, "load_failure" for 1). Home starts and this screen finishes only
        // when the preference reads "false". On a first launch the callback's delayed message is
        // dropped, and the guide button's sendHandler(0) is what leaves the screen.
        Intent intent = new Intent(this, HomeActivity.class);
        switch (msg.what) {
            case 0:
                if("false".equals(PreferenceManager.getProfilePref("preference_first_open_key", SplashActivity.this))){
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("load_status", "load_success");
                    startActivity(intent);
                    finish();
                }
                break;
            case 1:
                if("false".equals(PreferenceManager.getProfilePref("preference_first_open_key", SplashActivity.this))){
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("load_status", "load_failure");
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void connectSuccess(String result) {
        // The response body is parsed by JsonUtil, and its data, cast to DefaultLoad, becomes the
        // shared value that also unlocks the guide button; code 0 follows 2000 ms later.
        BackValue backValue = JsonUtil.parserDefaultLoad(this,result);
        lightApp.defaultLoad = (DefaultLoad) backValue.getData();
        loadedHandler.sendEmptyMessageDelayed(0, 2000);
    }
    @Override
    public void refresh() {
    }

    @Override
    protected void connectFailure() {
        // Code 1 is queued first, but the DefaultLoad below is set right away, so it is in place
        // long before that message is due.
        loadedHandler.sendEmptyMessageDelayed(1, 2000);

        // If fail to request default data, use the followed urls
        DefaultLoad defaultLoad = new DefaultLoad();
        // Each setter here receives its own field name as the value, so lightApp.defaultLoad is
        // non-null on this path too.
        defaultLoad.setHomeUrl("HomeUrl");
        defaultLoad.setRecommendTopicsUrl("RecommendTopicsUrl");
        defaultLoad.setRecommendAppUrl("RecommendAppUrl");
        defaultLoad.setRecommendTopickAppUrl("RecommendTopickAppUrl");
        defaultLoad.setLoginUrl("LoginUrl");
        defaultLoad.setSendVerifyUrl("SendVerifyUrl");
        defaultLoad.setCheckVerifyUrl("CheckVerifyUrl");
        defaultLoad.setRegisterUrl("RegisterUrl");
        defaultLoad.setChangeNickNameUrl("ChangeNickNameUrl");
        defaultLoad.setChangeHeadPhotoUrl("ChangeHeadPhotoUrl");
        defaultLoad.setUserInfoUrl("UserInfoUrl");
        defaultLoad.setCommitUserAppListUrl("CommitUserAppListUrl");
        defaultLoad.setDeleteUserAppListUrl("DeleteUserAppListUrl");
        defaultLoad.setClassifyAppUrl("ClassifyAppUrl");
        defaultLoad.setSearchTipsUrl("SearchTipsUrl");
        defaultLoad.setSearchAppUrl("SearchAppUrl");
        defaultLoad.setFeedBackCommitUrl("FeedBackCommitUrl");
        defaultLoad.setMyMessageUrl("MyMessageUrl");
        defaultLoad.setResetPasswordUrl("ResetPasswordUrl");
        defaultLoad.setUpdateAppUrl("UpdateAppUrl");
        lightApp.defaultLoad = defaultLoad;

    }

    /**
     * Waits for the next pre-draw pass, when img_splash has been measured and laid out. The
     * listener removes itself first so the blur runs once, and returning true lets that frame
     * draw.
     */
    private void applyBlur() {
        img_splash.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                img_splash.getViewTreeObserver().removeOnPreDrawListener(this);
                // buildDrawingCache must come before getDrawingCache so the view's current
                // rendering is available as a bitmap.
                img_splash.buildDrawingCache();

                Bitmap bmp = img_splash.getDrawingCache();
                blur(bmp, img_splash);

                return true;
            }
        });
    }

    private void blur(Bitmap bkg, ImageView view) {

        // Allocates a bitmap 1/13 of the view's measured size, truncated to int; for example,
        // 1080x1920 gives 83x147. The translate and the 1/13 scale draw the source into that
        // smaller canvas with bitmap filtering, FastBlur then runs on it with radius 9, and the
        // result replaces the view's image.
        Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth()/scaleFactor), (int) (view.getMeasuredHeight()/scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft()/scaleFactor, -view.getTop()/scaleFactor);
        canvas.scale(1/scaleFactor, 1/scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);

        overlay = FastBlur.doBlur(overlay, (int)radius, true);
        view.setImageBitmap(overlay);

    }
}
