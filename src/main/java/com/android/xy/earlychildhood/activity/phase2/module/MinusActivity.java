/*
 * Builds on the addition screen: each hook first lets the parent run, then rewrites the problem
 * and answer text as a subtraction from the parent's num1 and num2.
 */
package com.android.xy.earlychildhood.activity.phase2.module;

import android.view.View;

import com.android.xy.earlychildhood.R;

/**
 * Subtraction practice screen. It reuses the addition practice: a problem num1 + num2 within the
 * range is shown as (num1 + num2) - num2, so the answer is num1 and is never negative. The tally
 * marks show what is left (num1) and what is taken away (num2).
 */
public class MinusActivity extends AddActivity {

    /**
     * The layout id passed in is dropped, so any call to setContentView loads activity_minus
     * instead of the addition layout.
     */
    @Override
    public void setContentView(int id) {
        super.setContentView(R.layout.activity_minus);
    }

    @Override
    public void initData() {
        super.initData();
        showSubtraction();
    }

    @Override
    public void onClick(View v) {
        // Runs after the parent's click handling, so the texts always match whatever numbers the
        // parent now holds.
        super.onClick(v);
        showSubtraction();
    }

    @Override
    public void updateDescription() {
        super.updateDescription();
        // The addition text is replaced once both animations are done and the description shows.
        if (animation1Done && animation2Done) {
            descText.setText(R.string.text_minus_desc);
        }
    }

    /**
     * Writes the current problem as a subtraction and its difference into the answer text, which
     * stays hidden until the answer icon is tapped.
     */
    public final void showSubtraction() {
        // With num1 = 3 and num2 = 2, the format gets "5" and "2" and the answer text gets "3".
        examText.setText(String.format(getString(R.string.text_minus_exam),
                String.valueOf(num1 + num2), String.valueOf(num2)));
        answerText.setText(String.valueOf(num1));
    }
}
