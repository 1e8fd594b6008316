/*
 * Runs an addition drill. It picks two random operands within a range chosen from the launching
 * title and shows the equation. On request it animates each operand, spinning the number once per
 * unit while a row of tally marks grows beside it. Both animators run at the same time and share
 * state through the done flags; whichever finishes last calls updateDescription, which shows a
 * highlighted explanation and unlocks Next. The sum is revealed separately by tapping the answer
 * image, and an optional banner ad is created, resized and destroyed with the activity.
 */
package com.android.xy.earlychildhood.activity.phase2.module;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.util.DensityUtil;
import org.brisarex.android.util.LogUtil;

public class AddActivity extends BaseActivity implements UnifiedBannerADListener {

    public static final String TAG = LogUtil.makeLogTag(AddActivity.class);

    public TextView examText;
    public TextView answerText;
    public LinearLayout nextButton;
    public LinearLayout answerButton;
    public ImageView answerImage;
    public TextView number1Text;
    public TextView number2Text;
    public TextView number3Text;
    public TextView number4Text;
    public TextView descText;

    /**
     * The largest possible sum. It is set once in initData to 5, 10 or 20, and generateProblem
     * handles only those three values.
     */
    public int range;

    /**
     * The current operands. Either may be zero, and each zero case skips its animation and selects
     * a different description.
     */
    public int num1;
    public int num2;

    /**
     * Hold the tally text for num1 and num2. Each is cleared before a new animation or problem, so
     * marks from the previous run do not carry over.
     */
    public final StringBuffer buffer1 = new StringBuffer();
    public final StringBuffer buffer2 = new StringBuffer();
    /**
     * Each is set by its animator's end callback, or set at once when its operand is zero.
     * updateDescription proceeds only when both are true.
     */
    public boolean animation1Done = false;
    public boolean animation2Done = false;
    /**
     * While animating is true, taps on the explain button are ignored. canProceed blocks Next from
     * the first tap until updateDescription finishes, so a new problem cannot replace the operands
     * mid-animation.
     */
    public boolean animating = false;
    public boolean canProceed = true;

    public ViewGroup bannerContainer;
    public UnifiedBannerView bannerView;

    @Override
    public void initView() {
        examText = findViewById(R.id.tv_exam);
        answerText = findViewById(R.id.tv_answer);
        nextButton = findViewById(R.id.llyt_next);
        answerButton = findViewById(R.id.llyt_answer);
        answerImage = findViewById(R.id.iv_answer);
        number1Text = findViewById(R.id.tv_number1);
        number2Text = findViewById(R.id.tv_number2);
        number3Text = findViewById(R.id.tv_number3);
        number4Text = findViewById(R.id.tv_number4);
        descText = findViewById(R.id.tv_desc);
        bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
    }

    /**
     * Removes and destroys any earlier banner before adding a fresh one, keeping a single banner
     * in the container.
     */
    public final UnifiedBannerView createBannerView() {
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
        bannerView.setRefresh(30);

        bannerContainer.addView(bannerView, createBannerLayoutParams());

        return bannerView;
    }

    /**
     * The height is the display width divided by 6.4 and rounded. For example, 720 pixels wide
     * gives 112.5, which rounds to 113.
     */
    public final FrameLayout.LayoutParams createBannerLayoutParams() {
        Point outPoint = new Point();
        getWindowManager().getDefaultDisplay().getSize(outPoint);
        return new FrameLayout.LayoutParams(outPoint.x, Math.round(outPoint.x / 6.4f));
    }

    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
    }

    @Override
    public void onNoAD(AdError error) {
        String message = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg());
        Log.i(TAG, message);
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

    @Override
    public void initData() {
        // The launcher's title decides the range: the within-5 add or minus title gives 5, and the
        // within-10 titles give 10. Any other string, including the within-20 titles, falls
        // through to 20. The from extra must be non-null, since equals is called on it.
        String from = getIntent().getStringExtra("from");
        setTitle(from);

        if (from.equals(getString(R.string.title_add_within_5))
                || from.equals(getString(R.string.title_minus_within_5))) {
            range = 5;
        } else if (from.equals(getString(R.string.title_add_within_10))
                || from.equals(getString(R.string.title_minus_within_10))) {
            range = 10;
        } else {
            range = 20;
        }
        // Needs examText from initView, which is why onCreate calls initView before initData.
        generateProblem();
    }

    @Override
    public void setupContent() {
        nextButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        answerImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llyt_next:
                // While an explanation is running, Next shows a two-second message instead of a
                // new problem.
                if (!canProceed) {
                    Dialog.showMessage(context, R.string.toast_answering, 2000L);
                    return;
                }

                // Resets the screen for the new operands. The sum is hidden behind the answer
                // image again, the description is hidden, and both tally buffers and all four
                // number slots are cleared.
                generateProblem();
                answerText.setVisibility(View.INVISIBLE);
                answerImage.setVisibility(View.VISIBLE);
                descText.setVisibility(View.INVISIBLE);
                buffer1.setLength(0);
                buffer2.setLength(0);
                number1Text.setText("");
                number2Text.setText("");
                number3Text.setText("");
                number4Text.setText("");
                break;
            case R.id.llyt_answer:
                if (animating) return;

                canProceed = false;
                animating = true;
                animation1Done = false;
                animation2Done = false;

                descText.setVisibility(View.INVISIBLE);

                // Each side shows its operand and starts an empty tally. A zero operand marks its
                // side done at once, since nothing is animated for it.
                number1Text.setText("" + num1);
                number2Text.setText("");
                buffer1.setLength(0);
                if (num1 > 0) {
                    animateNumber1(number1Text, num1);
                } else {
                    animation1Done = true;
                }


                number3Text.setText("" + num2);
                number4Text.setText("");
                buffer2.setLength(0);
                if (num2 > 0) {
                    animateNumber2(number3Text, num2);
                } else {
                    animation2Done = true;
                }


                // With both operands zero no animator runs, so no end callback would reach
                // updateDescription; it is called here instead.
                if (num1 == 0 && num2 == 0) {
                    animation1Done = true;
                    animation2Done = true;
                    updateDescription();
                }
                break;
            case R.id.iv_answer:
                // Reveals the sum at any time, regardless of animation state; for example, 3 and 2
                // show 5.
                int answerVal = num1 + num2;
                answerText.setText(String.valueOf(answerVal));
                answerText.setVisibility(View.VISIBLE);
                answerImage.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Each range's multipliers keep the sum within its bound. For 5, (int)(random*4) gives 0–3 and
     * (int)(random*3) gives 0–2, so the sum is at most 5. For 10 each operand is 0–5, and for 20
     * each is 0–10. Any other range leaves the previous operands in place.
     */
    public final void generateProblem() {
        switch (range) {
            case 5:
                num1 = (int) (Math.random() * 4);
                num2 = (int) (Math.random() * 3);
                break;
            case 10:
                num1 = (int) (Math.random() * 6);
                num2 = (int) (Math.random() * 6);
                break;
            case 20:
                num1 = (int) (Math.random() * 11);
                num2 = (int) (Math.random() * 11);
                break;
        }

        // Both operands are passed to text_add_exam as strings.
        String exam = String.format(getString(R.string.text_add_exam),
                String.valueOf(num1), String.valueOf(num2));
        examText.setText(exam);
    }

    // Rotates the first number once per unit and adds a tally mark each turn
    public final void animateNumber1(View target, int repeats) {
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("rotation",
                0F, 360F);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, holder);
        animator.setDuration(2000L);
        // The pivot sits 10dp across and 25dp down inside the number view, so the view turns
        // around that point rather than its centre.
        target.setPivotX(DensityUtil.dp2px(context, 10));
        target.setPivotY(DensityUtil.dp2px(context, 25));
        // The repeat count is one less than the operand, so the spin plays exactly repeats times.
        // For 3, the first run plus two repeats give three 2-second turns, six seconds in all.
        animator.setRepeatCount(repeats - 1);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The last mark is added here because onAnimationRepeat fires only between cycles.
                // For 3, two repeat callbacks plus this one give three marks, one per unit.
                buffer1.append("|").append("　");
                number2Text.setText(buffer1.toString());

                // Marks this side done, then lets updateDescription check whether the other side
                // has also finished.
                animation1Done = true;
                updateDescription();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Each mark is a bar followed by a full-width space.
                buffer1.append("|").append("　");
                number2Text.setText(buffer1.toString());
            }
        });
        animator.start();
    }

    // Rotates the second number once per unit and adds a tally mark each turn
    public final void animateNumber2(View target, int repeats) {
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("rotation",
                0F, 360F);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, holder);
        animator.setDuration(2000L);
        target.setPivotX(DensityUtil.dp2px(context, 10));
        target.setPivotY(DensityUtil.dp2px(context, 25));
        // Uses the same timing as animateNumber1: repeats minus one repeats, so the second operand
        // spins once per unit.
        animator.setRepeatCount(repeats - 1);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Adds the final tally for the second operand and signals completion, mirroring
                // animateNumber1 with buffer2 and number4Text.
                buffer2.append("|").append("　");
                number4Text.setText(buffer2.toString());

                animation2Done = true;
                updateDescription();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                buffer2.append("|").append("　");
                number4Text.setText(buffer2.toString());
            }
        });
        animator.start();
    }

    public void updateDescription() {
        // Both sides must be done. The first animator to end returns here, and the second one's
        // call does the work.
        if (!animation1Done) return;
        if (!animation2Done) return;

        Configuration config = context.getResources().getConfiguration();
        // Span offsets mark the highlighted words in the English or the other localized text
        if (num1 == 0 && num2 == 0) {
            descText.setText(R.string.text_add_zero_desc);
        } else if (num1 == 0) {
            String text = getString(R.string.text_add_red_desc);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // The configuration locale's language is compared with Locale.US's language to choose
            // between the two sets of offsets.
            if (config.locale.getLanguage() == Locale.US.getLanguage()) {
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red)),
                        20, 24, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red)),
                        6, 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            descText.setText(builder);
        } else if (num2 == 0) {
            String text = getString(R.string.text_add_blue_desc);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            if (config.locale.getLanguage() == Locale.US.getLanguage()) {
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue)),
                        20, 24, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue)),
                        6, 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            descText.setText(builder);
        } else {
            String text = getString(R.string.text_add_desc);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            if (config.locale.getLanguage() == Locale.US.getLanguage()) {
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue)),
                        20, 24, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red)),
                        29, 32, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue)),
                        6, 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red)),
                        11, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            descText.setText(builder);
        }

        // Made visible before the fade, which runs alpha from 0 to 1 over two seconds.
        descText.setVisibility(View.VISIBLE);

        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("alpha",
                0, 1.0F);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(descText, holder);
        animator.setDuration(2000L);
        animator.start();

        // Unlocks Next and the explain button as soon as the fade starts, not when it ends.
        canProceed = true;
        animating = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add);

        // initView must come before initData, because generateProblem writes to examText. The
        // listeners are attached after the first problem is shown.
        initView();
        initData();
        setupContent();

        // The banner is built and loaded only when both ad preferences are set; otherwise
        // bannerView stays null.
        if (prefs.isAdDisplay()) {
            if (prefs.isAdInit()) {
                createBannerView().loadAD();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // bannerView is null when ads were off, so the destroy is guarded.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the banner to the new display width at the 6.4:1 ratio.
        if (bannerView != null) {
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }
}
