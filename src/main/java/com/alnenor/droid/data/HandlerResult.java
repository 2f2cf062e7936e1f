/*
 * Both fields are final and set once by the constructor. A handler casts result back to what the
 * job sent, such as a list of feed items.
 */
package com.alnenor.droid.data;

/**
 * What a background job hands to a handler: who asked for it, and its result.
 */
public class HandlerResult {
    public final Object caller;
    public final Object result;

    public HandlerResult(Object caller, Object result) {
        this.caller = caller;
        this.result = result;
    }
}
