package com.ga.flat;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sf.fkyx.R;
import com.sf.flat.MainActivity;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.UIKit;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Loading screen with a background, a logo, a progress bar, a percent text and animated dots.
 * Overall progress is built from several load stages and never moves backwards.
 */
public class LoadingView extends RelativeLayout {
    public static final int         APP_LOAD_TYPE       = 0;
    public static final int         H5_LOAD_TYPE        = 1;
    public static final int         SECOND_H5_LOAD_TYPE = 2;
    public static final int         DOWNLOAD_H5_TYPE    = 3;
    private Timer                   mTimer              = new Timer();
    private ImageView               mLogoView;

    private ImageView               precentImageView    = null;
    private TextView                precentTextView     = null;
    private TextView                loadingTextView     = null;
    private TextView                loadingAniTextView  = null;

    /**
     * Holds dp until init converts it to pixels in place. Init runs once per instance, so it is
     * scaled exactly once.
     */
    private int                     LOADING_MAX_LEN     = 278;
    private float                   appWeight           = 0.4f;
    private float                   h5Weight            = 0.6f;

    /**
     * A value of -1 means no report has arrived yet for that stage.
     */
    public int                      appPercent          = -1;
    public int                      h5FirstPercent      = -1;
    public int                      h5SecondPercent     = -1;
    public int                      downloadSecondPercent = -1;
    public float                    currentProgress       = -1;
    public float                    progressLoadingHold   = -1;
    public float                    predownloadSecondPercent     = -1;

    private long                    time                = 0;

    static final double             DESIGN_BG_WIDTH     = 1000;
    static final double             DESIGN_BG_HEIGHT    = 1667;
    static final double             DESIGN_SCREEN_WIDTH = 750;
    static final double             DESIGN_SCREEN_HEIGHT= 1334;
    static final double             DESIGN_L1_TOP       = 309;
    static final double             DESIGN_L1_HEIGHT    = 281;
    static final double             DESIGN_L1_CENTER    = 0;
    static final double             DESIGN_L1_WIDTH     = 535;

    public LoadingView(Context context)
    {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public int getNavigationBarHeight()
    {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        if (!vc.hasPermanentMenuKey())
        {
            Resources resources = this.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public int getStatusBarHeight()
    {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        if (!vc.hasPermanentMenuKey())
        {
            Resources resources = this.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Rounds to the nearest pixel, e.g. 278 dp at density 2.75 gives 764.5 + 0.5, which becomes
     * 765.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.loading, this);
        this.precentImageView = findViewById(R.id.lbImageView);
        this.precentTextView = findViewById(R.id.precentText);
        this.loadingTextView = findViewById(R.id.loadingText);
        this.loadingAniTextView = findViewById(R.id.loadingAni);
        LOADING_MAX_LEN = dip2px(context, LOADING_MAX_LEN);
        initLogo(context);

        // A Handler built without a Looper binds to the thread that constructs the view. Ticks
        // from the Timer thread are therefore handled there, where the TextView may be touched.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Cycles 0 to 3, showing zero to three dots. With one tick every 500 ms, a full
                // cycle takes 2 s.
                int idx = tick_cnt++%4;
                switch (idx){
                    case 0:
                        loadingAniTextView.setText("");
                        break;
                    case 1:
                        loadingAniTextView.setText(".");
                        break;
                    case 2:
                        loadingAniTextView.setText("..");
                        break;
                    case 3:
                        loadingAniTextView.setText("...");
                        break;
                }
                if (MainActivity.getMainActivity().hasNewHome()){
                    // Until the download reports progress, the snapshot just follows the raw
                    // value.
                    if (downloadSecondPercent <= 0){
                        predownloadSecondPercent = downloadSecondPercent;
                        timers++;
                        return;
                    }
                    timers++;
                    // Every 10 ticks (5 s), the snapshot is refreshed, and only if the download
                    // has advanced.
                    if (timers%10 == 0 && downloadSecondPercent > predownloadSecondPercent){
                        predownloadSecondPercent = downloadSecondPercent;
                    }
                }
            }
        };

        // Fires at once and then every 500 ms until timeCancel is called.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 0, 500);
    }

    /**
     * Clamps the input to 0..100. Each stage value only rises, and the combined value only rises.
     */
    public void updateProgress(int percent, int loadType){
        if (percent > 100){
            percent = 100;
        }else if (percent < 0){
            percent = 0;
        }
        switch (loadType){
            case APP_LOAD_TYPE :{
                if (appPercent < percent){
                    appPercent = percent;
                }
            }
            break;
            case H5_LOAD_TYPE:{
                if  (h5FirstPercent < percent){
                    h5FirstPercent = percent;
                }
            }
            break;
            case SECOND_H5_LOAD_TYPE:{
                // Reaching the second H5 stage means the first one is finished.
                h5FirstPercent = 100;
                if (h5SecondPercent < percent){
                    h5SecondPercent = percent;
                }
            }
            break;
            case DOWNLOAD_H5_TYPE:{
                // On the first download report, the current overall progress is frozen as a base.
                // The bar then continues from there instead of jumping back.
                if (downloadSecondPercent == -1){
                    progressLoadingHold = currentProgress;
                }
                if (downloadSecondPercent < percent){
                    downloadSecondPercent = percent;
                }
            }
            break;
        }
        int processObj = -1;
        if (MainActivity.getMainActivity().hasNewHome()){
            // For example, hold 40, download 50 and second H5 0 give 40 + 60 * 30 / 100 = 58.
            processObj = (int)(progressLoadingHold + (100-progressLoadingHold) * (downloadSecondPercent * 0.6 +
                    h5SecondPercent * 0.4)/100);
        }else {
            // For example, 0.4 * 100 + 0.6 * 50 = 70. Before any report both values are -1, which
            // gives -1, and the check below returns without drawing.
            processObj = (int) (appWeight * appPercent + h5Weight * h5FirstPercent);
        }
        // Equal or lower values are ignored, so a late, smaller report cannot shrink the bar.
        if (currentProgress >= processObj){
            return;
        }
        currentProgress = processObj;
        // For example, 834 px / 100 * 58 = 483.72, which becomes 483 px wide.
        final float processBarLen = LOADING_MAX_LEN/100f * processObj;
        updateUI(totalPercent((int)currentProgress), (int)processBarLen);
    }

    public String totalPercent(int percent){
        return percent + "%";
    }

    private void updateUI(final String progressTxt, final int width){
        // 防止重复刷新, 间隔小于20MS 不立即刷新, 20MS 后按最新进度补刷(免得最后一次如 100% 丢掉)
        if (System.currentTimeMillis() - time < 20){
            // The retry reads currentProgress again instead of reusing the arguments, so it always
            // draws the newest value.
            UIKit.postDelayed(20, () -> updateUI(totalPercent((int)currentProgress), (int)(LOADING_MAX_LEN/100f * currentProgress)));
            return;
        }
        time = System.currentTimeMillis();
        UIKit.post(() -> {

            precentTextView.setText(progressTxt);

            ViewGroup.LayoutParams params = precentImageView.getLayoutParams();
            params.width = width;
            precentImageView.setLayoutParams(params);

        });
    }
    /**
     * A cancelled Timer cannot be rescheduled, so the dots stop for good on this instance.
     */
    public void timeCancel(){
        if (mTimer!=null) {
            LogHelper.log("cancel");
            mTimer.cancel();
        }
    }

    public void initLogo(Context context){

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        float designScreenToDeviceFactor;
        // For example, 1080x1920 gives 1.78, so the factor is 1080 / 750 = 1.44 and the background
        // becomes 1440x2400.
        float WH = (float)dm.heightPixels / dm.widthPixels;

        if(WH < 1.7){
            designScreenToDeviceFactor = (float)dm.heightPixels / (float)DESIGN_SCREEN_HEIGHT;
        }else{
            designScreenToDeviceFactor = (float)dm.widthPixels / (float)DESIGN_SCREEN_WIDTH;
        }
        int top_offset = 0;
        // For example, 1080x2340 gives 2.17, so the logo is pushed down 126 design units, making
        // its top margin (309 + 126) * factor.
        if(WH > 1.976){
            top_offset = 126;
        }

        ImageView bg_view = new ImageView(context);

        bg_view.setImageResource(R.drawable.bgimg);
        bg_view.setScaleType(ImageView.ScaleType.FIT_XY);
        // Index 0 places the background beneath the views inflated from the layout.
        addView(bg_view, 0, new RelativeLayout.LayoutParams(
                (int)(DESIGN_BG_WIDTH * designScreenToDeviceFactor),
                (int)(DESIGN_BG_HEIGHT * designScreenToDeviceFactor)
        ));
        setBackgroundColor(0xFFBFC9F8);

        mLogoView = new ImageView(context);
        mLogoView.setImageResource(R.drawable.logo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int)(DESIGN_L1_WIDTH * designScreenToDeviceFactor),
                (int)(DESIGN_L1_HEIGHT * designScreenToDeviceFactor)
        );
        // Centres the logo horizontally. With a centre offset of 0, this is (screen width - logo
        // width) / 2.
        params.leftMargin = (int)((dm.widthPixels - (int)(DESIGN_L1_WIDTH * designScreenToDeviceFactor))/2 + DESIGN_L1_CENTER * designScreenToDeviceFactor);
        params.topMargin = (int)((DESIGN_L1_TOP + top_offset) * designScreenToDeviceFactor);
        addView(mLogoView, params);

    }

    public void onWebViewInited(){
        // The weights still add up to 1, so 100% in both stages still yields 100.
        appWeight = 0.2f;
        h5Weight = 0.8f;
    }

    private Handler                 mHandler;
    private int                     tick_cnt = 0;
    private int timers = 0;
}
