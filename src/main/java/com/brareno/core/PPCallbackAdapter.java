package com.brareno.core;

import com.brareno.base.exception.PPException;

/**
 * Step callback of the purchase flows. onFail carries a refusal, onError an unexpected failure.
 * An adapter built on another one hands every outcome on to it unless overridden.
 */
public class PPCallbackAdapter<T> {

    private final PPCallbackAdapter<T> next;

    public PPCallbackAdapter() {
        this(null);
    }

    public PPCallbackAdapter(PPCallbackAdapter<T> next) {
        this.next = next;
    }

    public void onSuccess(T result) {
        if (next != null) {
            next.onSuccess(result);
        }
    }

    public void onFail(PPException e) {
        if (next != null) {
            next.onFail(e);
        }
    }

    public void onError(T result) {
        if (next != null) {
            next.onError(result);
        }
    }
}
