// Stand-in for the Naver login SDK's result callback (not served by any registry).
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
