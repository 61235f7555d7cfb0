package com.brareno.core.internal;

/**
 * Answer of a profile or friend service call: the result, or the failure's code and message.
 */
public interface PPServiceCallback<T> {

    void onSuccess(T result);

    void onFail(int errorCode, String message);
}
