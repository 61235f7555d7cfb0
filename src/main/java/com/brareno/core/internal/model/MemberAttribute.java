package com.brareno.core.internal.model;

/**
 * Member attributes that signup and password reset check before sending, with the length bounds
 * of each.
 */
public enum MemberAttribute {
    EMAIL(6, 50), PASSWORD(6, 16), NICKNAME(2, 12);

    public final int minLength;
    public final int maxLength;

    MemberAttribute(int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }
}
