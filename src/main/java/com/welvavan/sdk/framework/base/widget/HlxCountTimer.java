package com.welvavan.sdk.framework.base.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a send-code button: the button is off and shows the seconds left, then is on again
 * with its text back.
 */
public class HlxCountTimer extends CountDownTimer {
    private final TextView mView;
    private final int mFinishTextRes;
    private final int mCountingColor;
    private final int mFinishColor;

    public HlxCountTimer(long millisInFuture, TextView view, int finishTextRes, int countingColor, int finishColor) {
        // It ticks every second, and the first tick comes on start(), so the button turns off at
        // once. The seconds round down: 59,990 ms shows 59.
        super(millisInFuture, 1000);
        mView = view;
        mFinishTextRes = finishTextRes;
        mCountingColor = countingColor;
        mFinishColor = finishColor;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mView.setEnabled(false);
        mView.setTextColor(mCountingColor);
        mView.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        mView.setEnabled(true);
        mView.setTextColor(mFinishColor);
        mView.setText(mFinishTextRes);
    }
}
