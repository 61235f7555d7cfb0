package com.brareno.ui.billing.onestore;

/**
 * The ONE store payment answer as JSON: {"result":{"code","message","txid","receipt"}}. Code
 * "0000" is a payment, "9100" a cancel.
 */
public class PaymentResponse {

    public Result result;

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;
    }
}
