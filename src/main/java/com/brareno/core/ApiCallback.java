package com.brareno.core;

/**
 * Answer of one server call made by PPCore. onPrepare runs before the request starts and
 * onAlreadyRunning instead of it when the same call is still running. API failures reach onError
 * as an ApiFailException.
 */
public interface ApiCallback<T> {

    void onPrepare();

    void onSuccess(T result);

    void onError(Throwable t);

    void onAlreadyRunning();
}
