package com.brareno.core.model;

/**
 * A login's tokens as the welcome screen keeps them: the member, the platform token and the
 * session id.
 */
public class PPAuthToken {

    private Member member;
    private String pptToken;
    private String sessionId;

    public PPAuthToken(Member member, String pptToken, String sessionId) {
        this.member = member;
        this.pptToken = pptToken;
        this.sessionId = sessionId;
    }

    public Member getMember() {
        return member;
    }

    public String getPptToken() {
        return pptToken;
    }

    public String getSessionId() {
        return sessionId;
    }
}
