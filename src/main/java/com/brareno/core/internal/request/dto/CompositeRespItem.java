/*
 * Holds one sub-answer of a composite call as its bare payload plus a success flag, dropping the
 * result code and error fields.
 */
package com.brareno.core.internal.request.dto;

/**
 * One answer of a composite call: the payload of its JsonResult and whether it succeeded.
 */
public class CompositeRespItem {

    private final Object resultObject;
    private final boolean success;

    public CompositeRespItem(Object resultObject, boolean success) {
        this.resultObject = resultObject;
        this.success = success;
    }

    /**
     * A null result gives a null payload; success comes from the caller, not from the result's
     * code.
     */
    public static CompositeRespItem create(JsonResult<?> result, boolean success) {
        return new CompositeRespItem(result == null ? null : result.getPayload(), success);
    }

    public Object getResultObject() {
        return resultObject;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "CompositeRespItem [" + success + " " + resultObject + "]";
    }
}
