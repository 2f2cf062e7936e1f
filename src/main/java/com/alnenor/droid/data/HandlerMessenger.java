/*
 * Lets a worker thread hand a result to the handler's own thread: send wraps the result with the
 * caller in a HandlerResult and posts it. make keeps only the caller and the handler, not the
 * context.
 */
package com.alnenor.droid.data;

import android.content.Context;
import android.os.Handler;

/**
 * Carries a background thread's result to a handler, as a message whose object is a
 * HandlerResult naming the caller.
 */
public class HandlerMessenger {
    private final Object mCaller;
    private final Handler mHandler;

    private HandlerMessenger(Object caller, Handler handler) {
        mCaller = caller;
        mHandler = handler;
    }

    public static HandlerMessenger make(Context context, Object caller, Handler handler) {
        return new HandlerMessenger(caller, handler);
    }

    public void send(int what, Object result) {
        // obtainMessage takes a message from the handler's pool, and sendToTarget queues it on the
        // handler's looper.
        mHandler.obtainMessage(what, new HandlerResult(mCaller, result)).sendToTarget();
    }
}
