/*
 * A read-only SSO state filled by parsing.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

/**
 * The member's SNS single sign-on state.
 */
public class SnsSsoResult {

    private YN ssoYn;
    /**
     * A plain boolean, read through getIsAbleToDisconnect.
     */
    private boolean isAbleToDisconnect;

    public YN getSsoYn() {
        return ssoYn;
    }

    public boolean getIsAbleToDisconnect() {
        return isAbleToDisconnect;
    }
}
