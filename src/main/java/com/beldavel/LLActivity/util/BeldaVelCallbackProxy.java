/*
 * Hands results back to a script callback by posting them to a Handler chosen when setCallback
 * runs. setCallback swaps both the callback and the handler. An instance built with the
 * no-argument constructor has neither, and OnCallback then returns early, so nothing is posted.
 */
package com.beldavel.LLActivity.util;

import android.os.Handler;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;

/**
 * Wraps one ILLLibSetCallback and delivers each call on the thread that set it, so that the
 * script gets its result on its own thread. Calls made while no callback is set are dropped.
 */
public class BeldaVelCallbackProxy
{
    public enum HandlerMode {
        SaveThread
    }

    private ILLLibSetCallback callback;
    private Handler handler;

    public BeldaVelCallbackProxy() {
    }

    public BeldaVelCallbackProxy(ILLLibSetCallback callback, HandlerMode mode) {
        setCallback(callback, mode);
    }

    /**
     * SaveThread keeps the Looper of the calling thread, or the main Looper where that thread has
     * none.
     */
    public void setCallback(ILLLibSetCallback callback, HandlerMode mode) {
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.callback = callback;
    }

    public void OnCallback(final Object... args) {
        // Copied to a local so that the posted Runnable calls the callback set at post time, even
        // if setCallback replaces it before the Runnable runs.
        final ILLLibSetCallback target = callback;
        if (target == null) {
            return;
        }
        // Delivery is asynchronous and happens only when the target Looper runs, which is why the
        // tests idle the main Looper before they read results.
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.OnCallback(args);
            }
        });
    }
}
