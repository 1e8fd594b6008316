/*
 * Builds on the five-row addition screen: after each parent hook, every row's pair of addends is
 * rewritten as a subtraction and its difference.
 */
package com.android.xy.earlychildhood.activity.phase2.module;

import android.view.View;
import android.widget.TextView;

import com.android.xy.earlychildhood.R;

/**
 * Practice screen with five subtraction rows within 100. It reuses the addition rows: a row
 * first + second (a sum of at most 100) is shown as (first + second) - second, so its answer is
 * first and is never negative.
 */
public class MinusIn100Activity extends AddIn100Activity {

    @Override
    public void setContentView(int id) {
        // The layout id passed in is ignored, so any call to setContentView loads
        // activity_minus_in100.
        super.setContentView(R.layout.activity_minus_in100);
    }

    @Override
    public void initData() {
        super.initData();
        showSubtraction();
    }

    @Override
    public void onClick(View v) {
        // Rewrites all five rows after the parent handles the click, so each row matches the
        // addends the parent now holds.
        super.onClick(v);
        showSubtraction();
    }

    public final void showSubtraction() {
        // Each row is paired with its own exam text, answer text and addends; mixing the indexes
        // would show one row's answer under another row's problem.
        showSubtraction(examText1, answerText1, firstAddend1, secondAddend1);
        showSubtraction(examText2, answerText2, firstAddend2, secondAddend2);
        showSubtraction(examText3, answerText3, firstAddend3, secondAddend3);
        showSubtraction(examText4, answerText4, firstAddend4, secondAddend4);
        showSubtraction(examText5, answerText5, firstAddend5, secondAddend5);
    }

    /**
     * Writes one row as a subtraction, and its difference into the answer text, which stays
     * hidden until that row's answer icon is tapped.
     */
    public final void showSubtraction(TextView examText, TextView answerText, int first, int second) {
        // For first = 30 and second = 45, the format gets "75" and "45" and the answer text gets
        // "30".
        examText.setText(String.format(getString(R.string.text_minus_exam),
                String.valueOf(first + second), String.valueOf(second)));
        answerText.setText(String.valueOf(first));
    }
}
