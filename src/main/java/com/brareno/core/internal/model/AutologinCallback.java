package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

/**
 * Answer of PPCore.autoLogin: a login, a failure, or a member who must pass adult authentication
 * first.
 */
public interface AutologinCallback {

    void onLoginSuccess(Member member);

    void onFail(Throwable throwable);

    void onAdultAuthRequired(Member member);
}
