/*
 * Runs a CountDownTimer that forwards each tick and the finish to an optional listener, so callers
 * get countdown events without subclassing.
 */
package com.mibetia.research.s.util;

import android.os.CountDownTimer;

public class TimeCountHelper extends CountDownTimer {

    private OnTimeCountHelperListener listener;

    public TimeCountHelper(long millisInFuture, long countDownInterval, OnTimeCountHelperListener listener) {
        this(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    /**
     * Built this way, the listener stays null and ticks and finish are ignored.
     */
    public TimeCountHelper(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // millisUntilFinished is the time left, delivered about every countDownInterval
        // milliseconds.
        if (listener != null) listener.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        if (listener != null) listener.onFinish();
    }

    public interface OnTimeCountHelperListener {
        void onTick(long millisUntilFinished);
        void onFinish();
    }
}
