package com.brareno.core;

/**
 * Answer of a public SDK call. Both methods get JSON text of the form {"code":n,"value":...}.
 */
public interface PPCallback {

    void onSuccess(String response);

    void onError(String response);
}
