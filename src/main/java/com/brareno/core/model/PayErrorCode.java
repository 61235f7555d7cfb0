package com.brareno.core.model;

/**
 * The verify refusals of a purchase; each has the code of its ErrorCode namesake.
 */
public enum PayErrorCode {
    API_ERR_PAY_VERIFY(ErrorCode.API_ERR_PAY_VERIFY),
    API_ERR_PAY_WRONG_MEMBER(ErrorCode.API_ERR_PAY_WRONG_MEMBER),
    API_ERR_PAY_ITEM_ALREADY_OWNED(ErrorCode.API_ERR_PAY_ITEM_ALREADY_OWNED);

    public final String code;

    PayErrorCode(ErrorCode errorCode) {
        this.code = errorCode.code;
    }
}
