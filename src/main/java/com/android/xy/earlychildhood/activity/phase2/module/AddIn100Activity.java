/*
 * Shows five addition exercises whose sums stay within 100, reveals each answer on demand, and can
 * host a banner ad. onCreate binds the views, fills all five exercises and registers the activity
 * as click listener. Then, when both ad preference flags are set, it builds and loads the banner.
 * Each exercise keeps its two addends in fields, and onClick reads those same fields to compute
 * the answer, so the question shown and the sum revealed come from the same numbers. The next
 * control redraws every exercise and hides all answers again.
 */
package com.android.xy.earlychildhood.activity.phase2.module;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.xy.earlychildhood.R;
import com.android.xy.earlychildhood.base.BaseActivity;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

import org.brisarex.android.util.LogUtil;

/**
 * Besides the exercise screen, the activity is its own banner listener, so ad events arrive at the
 * log callbacks at the end of the class.
 */
public class AddIn100Activity extends BaseActivity implements UnifiedBannerADListener {

    public static final String TAG = LogUtil.makeLogTag(AddIn100Activity.class);

    /**
     * Addend pairs for exercise slots 1 to 5. Each pair is written by its generateExerciseN method
     * and read back by onClick when the matching answer icon is tapped.
     */
    public int firstAddend1;
    public int secondAddend1;
    public int firstAddend2;
    public int secondAddend2;
    public int firstAddend3;
    public int secondAddend3;
    public int firstAddend4;
    public int secondAddend4;
    public int firstAddend5;
    public int secondAddend5;

    /**
     * Views for the five rows: examTextN shows the question, answerIconN is the tap target
     * standing in for the answer, and answerTextN shows the sum once revealed.
     */
    public LinearLayout nextLayout;
    public TextView examText1;
    public TextView answerText1;
    public ImageView answerIcon1;
    public TextView examText2;
    public TextView answerText2;
    public ImageView answerIcon2;
    public TextView examText3;
    public TextView answerText3;
    public ImageView answerIcon3;
    public TextView examText4;
    public TextView answerText4;
    public ImageView answerIcon4;
    public TextView examText5;
    public TextView answerText5;
    public ImageView answerIcon5;
    public ViewGroup bannerContainer;
    /**
     * Stays null unless ads are enabled in onCreate, which is why onDestroy and
     * onConfigurationChanged check it before use.
     */
    public UnifiedBannerView bannerView;


    @Override
    public void initView() {
        nextLayout = (LinearLayout) findViewById(R.id.llyt_next);
        examText1 = (TextView) findViewById(R.id.tv_exam1);
        answerText1 = (TextView) findViewById(R.id.tv_answer1);
        answerIcon1 = (ImageView) findViewById(R.id.iv_answer1);
        examText2 = (TextView) findViewById(R.id.tv_exam2);
        answerText2 = (TextView) findViewById(R.id.tv_answer2);
        answerIcon2 = (ImageView) findViewById(R.id.iv_answer2);
        examText3 = (TextView) findViewById(R.id.tv_exam3);
        answerText3 = (TextView) findViewById(R.id.tv_answer3);
        answerIcon3 = (ImageView) findViewById(R.id.iv_answer3);
        examText4 = (TextView) findViewById(R.id.tv_exam4);
        answerText4 = (TextView) findViewById(R.id.tv_answer4);
        answerIcon4 = (ImageView) findViewById(R.id.iv_answer4);
        examText5 = (TextView) findViewById(R.id.tv_exam5);
        answerText5 = (TextView) findViewById(R.id.tv_answer5);
        answerIcon5 = (ImageView) findViewById(R.id.iv_answer5);
        bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
    }

    @Override
    public void initData() {
        setTitle(getIntent().getStringExtra("from"));
        generateExercise1();
        generateExercise2();
        generateExercise3();
        generateExercise4();
        generateExercise5();
    }

    /**
     * Each addend is Math.random()*100 truncated, so 0 to 99, and only the second is redrawn until
     * the sum is at most 100. For example, 73 and 45 give 118, so the second is redrawn until it
     * lands in 0 to 27. The loop can always end, since a second addend of 0 keeps any first addend
     * within range. The question is built from the text_add_exam format with both addends passed
     * as strings.
     */
    public final void generateExercise1() {
        firstAddend1 = (int) (Math.random() * 100);
        secondAddend1 = (int) (Math.random() * 100);
        while (firstAddend1 + secondAddend1 > 100) {
            secondAddend1 = (int) (Math.random() * 100);
        }
        String examText = String.format(getString(R.string.text_add_exam),
                String.valueOf(firstAddend1), String.valueOf(secondAddend1));
        examText1.setText(examText);
    }

    /**
     * Same rejection drawing as generateExercise1, for slot 2.
     */
    public final void generateExercise2() {
        firstAddend2 = (int) (Math.random() * 100);
        secondAddend2 = (int) (Math.random() * 100);
        while (firstAddend2 + secondAddend2 > 100) {
            secondAddend2 = (int) (Math.random() * 100);
        }
        String examText = String.format(getString(R.string.text_add_exam),
                String.valueOf(firstAddend2), String.valueOf(secondAddend2));
        examText2.setText(examText);
    }

    /**
     * Same rejection drawing as generateExercise1, for slot 3.
     */
    public final void generateExercise3() {
        firstAddend3 = (int) (Math.random() * 100);
        secondAddend3 = (int) (Math.random() * 100);
        while (firstAddend3 + secondAddend3 > 100) {
            secondAddend3 = (int) (Math.random() * 100);
        }
        String examText = String.format(getString(R.string.text_add_exam),
                String.valueOf(firstAddend3), String.valueOf(secondAddend3));
        examText3.setText(examText);
    }

    /**
     * Same rejection drawing as generateExercise1, for slot 4.
     */
    public final void generateExercise4() {
        firstAddend4 = (int) (Math.random() * 100);
        secondAddend4 = (int) (Math.random() * 100);
        while (firstAddend4 + secondAddend4 > 100) {
            secondAddend4 = (int) (Math.random() * 100);
        }
        String examText = String.format(getString(R.string.text_add_exam),
                String.valueOf(firstAddend4), String.valueOf(secondAddend4));
        examText4.setText(examText);
    }

    /**
     * Same rejection drawing as generateExercise1, for slot 5.
     */
    public final void generateExercise5() {
        firstAddend5 = (int) (Math.random() * 100);
        secondAddend5 = (int) (Math.random() * 100);
        while (firstAddend5 + secondAddend5 > 100) {
            secondAddend5 = (int) (Math.random() * 100);
        }
        String examText = String.format(getString(R.string.text_add_exam),
                String.valueOf(firstAddend5), String.valueOf(secondAddend5));
        examText5.setText(examText);
    }

    @Override
    public void setupContent() {
        nextLayout.setOnClickListener(this);
        answerIcon1.setOnClickListener(this);
        answerIcon2.setOnClickListener(this);
        answerIcon3.setOnClickListener(this);
        answerIcon4.setOnClickListener(this);
        answerIcon5.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Regenerates all five exercises and returns each row to its unanswered state.
            // INVISIBLE rather than GONE keeps each answer's layout space, so the rows do not
            // shift.
            case R.id.llyt_next:{
                generateExercise1();
                generateExercise2();
                generateExercise3();
                generateExercise4();
                generateExercise5();
                answerText1.setVisibility(View.INVISIBLE);
                answerIcon1.setVisibility(View.VISIBLE);
                answerText2.setVisibility(View.INVISIBLE);
                answerIcon2.setVisibility(View.VISIBLE);
                answerText3.setVisibility(View.INVISIBLE);
                answerIcon3.setVisibility(View.VISIBLE);
                answerText4.setVisibility(View.INVISIBLE);
                answerIcon4.setVisibility(View.VISIBLE);
                answerText5.setVisibility(View.INVISIBLE);
                answerIcon5.setVisibility(View.VISIBLE);
            } break;
            case R.id.iv_answer1:{
                // The sum is computed at tap time from the stored addends rather than kept
                // separately, then the icon is swapped for the answer text; for example, 42 and 37
                // show 79. Slots 2 to 5 below follow the same pattern.
                int result1 = firstAddend1 + secondAddend1;
                answerText1.setText(String.valueOf(result1));
                answerText1.setVisibility(View.VISIBLE);
                answerIcon1.setVisibility(View.INVISIBLE);
            } break;
            case R.id.iv_answer2:{
                int result2 = firstAddend2 + secondAddend2;
                answerText2.setText(String.valueOf(result2));
                answerText2.setVisibility(View.VISIBLE);
                answerIcon2.setVisibility(View.INVISIBLE);
            } break;
            case R.id.iv_answer3:{
                int result3 = firstAddend3 + secondAddend3;
                answerText3.setText(String.valueOf(result3));
                answerText3.setVisibility(View.VISIBLE);
                answerIcon3.setVisibility(View.INVISIBLE);
            } break;
            case R.id.iv_answer4:{
                int result4 = firstAddend4 + secondAddend4;
                answerText4.setText(String.valueOf(result4));
                answerText4.setVisibility(View.VISIBLE);
                answerIcon4.setVisibility(View.INVISIBLE);
            } break;
            case R.id.iv_answer5:{
                int result5 = firstAddend5 + secondAddend5;
                answerText5.setText(String.valueOf(result5));
                answerText5.setVisibility(View.VISIBLE);
                answerIcon5.setVisibility(View.INVISIBLE);
            } break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_in100);
        initView();
        initData();
        setupContent();
        if(prefs.isAdDisplay() && prefs.isAdInit()){
            // reloadBanner has already attached the view to bannerContainer, and loadAD then
            // requests content, reported through the listener callbacks below.
            bannerView = reloadBanner();
            bannerView.loadAD();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner only when one was created.
        if(bannerView != null){
            bannerView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(bannerView != null){
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    /**
     * Detaches and destroys any previous banner before creating a new one, so at most one banner
     * sits in the container. The activity is passed both as context and as listener.
     */
    public final UnifiedBannerView reloadBanner() {
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
        // 设置广告轮播时间，单位为s
        bannerView.setRefresh(30);
        bannerContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }

    /**
     * Width is the full display width and height is width / 6.4 rounded; a 1080 px wide display
     * gives 168.75, rounded to 169 px.
     */
    public final FrameLayout.LayoutParams createBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(
                screenSize.x,
                Math.round(screenSize.x / 6.4F));
    }

    @Override
    public void onNoAD(AdError error) {
        Log.i(TAG, String.format(
                Locale.getDefault(),
                "onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(),
                error.getErrorMsg()));
    }

    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADClicked() {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }
}
