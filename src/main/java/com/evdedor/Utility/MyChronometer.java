/*
 * Records running in the start and stop overrides, so isRunning reflects only those calls and is
 * false until the first start.
 */
package com.evdedor.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

/** A Chronometer that tells whether it is running. */
public class MyChronometer extends Chronometer {
    private boolean running;

    public MyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start() {
        super.start();
        running = true;
    }

    @Override
    public void stop() {
        super.stop();
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
