package com.brareno.core;

/**
 * Platform that signed a member in. The code is the user type sent to the server and the portal.
 */
public enum PlatformCode {
    ACCOUNT("PMANG"), KAKAO("KAKAO"), T_GAME_CENTER("TGAMECENTER"), DAUM("DAUM"), NAVER("NAVER"), BAND("BAND");

    public final String platformCode;

    PlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String val() {
        return platformCode;
    }
}
