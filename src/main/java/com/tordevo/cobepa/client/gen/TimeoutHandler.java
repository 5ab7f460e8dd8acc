package com.tordevo.cobepa.client.gen;

import android.os.Handler;

/**
 * TimeoutHandler
 * 
 * This simple class enables each callback to take advantage of the timeout handling
 * 
 * Start(callback, delay) stops an already started timeout and calls the onTimeout
 * from the callback after the given delay
 * 
 * Stop removes a pending timeout, so the callback will not be triggered
 * 
 */
public class TimeoutHandler
{
    /* constants */
    private final String TAG = "TimeoutHandler";

    /* handler */
    private Handler mHandler = new Handler();

    /**
     * The handler is bound to the constructing thread's Looper. Construction on a thread without
     * one throws.
     */
    private TimeoutCallback mTimeoutCallback = null;

    /* flag to detect if timeout is running */
    private boolean mRunning = false;

    /* dbg owner */
    private String dOwner = "";

    /* runnable method to be run on timeout */
    Runnable mTimeoutRunable = new Runnable()
    {
        @Override
        public void run()
        {
            // Calls whichever callback start() registered last. mRunning stays true after firing,
            // and a later stop() is harmless.
            mTimeoutCallback.onTimeout();
        }
    };

    /**
     * Start timeout handler
     * 
     * @param tc
     *            Instance of object, implements the TimeoutCallback
     * @param delayMillis
     *            Time to wait before onTimeout is called
     */
    public void start(TimeoutCallback tc, int delayMillis)
    {
        dOwner = tc.getClass().getName();
        mTimeoutCallback = tc;
        // Removing the pending run first keeps at most one timeout queued. Restarting pushes the
        // deadline back.
        mHandler.removeCallbacks(mTimeoutRunable);
        mHandler.postDelayed(mTimeoutRunable, delayMillis);
        mRunning = true;
    }

    /**
     * Stops running timeout, onTimeout will never be called
     */
    public void stop()
    {
        if (mRunning)
        {
            mHandler.removeCallbacks(mTimeoutRunable);
            mRunning = false;
        }
    }
}
