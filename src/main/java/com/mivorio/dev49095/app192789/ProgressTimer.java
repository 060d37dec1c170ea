package com.mivorio.dev49095.app192789;

import android.os.Handler;

/**
 * Runs a screen's blink runnable every half second between start and stop. The runnable does not
 * repost itself, so this timer schedules every run.
 */
public final class ProgressTimer implements Runnable
{
    static final long PERIOD = 500;

    private final Handler handler = new Handler();
    private final Runnable tick;

    public ProgressTimer(Runnable tick)
    {
        this.tick = tick;
    }

    /**
     * A timer callback told the current time in milliseconds.
     */
    interface ProgressTimerCallback
    {
        void updateTimer(int ms);
    }

    /**
     * A second start restarts the period instead of adding another schedule.
     */
    public void start()
    {
        handler.removeCallbacks(this);
        handler.postDelayed(this, PERIOD);
    }

    public void stop()
    {
        handler.removeCallbacks(this);
    }

    @Override
    public void run()
    {
        tick.run();
        handler.postDelayed(this, PERIOD);
    }
}
