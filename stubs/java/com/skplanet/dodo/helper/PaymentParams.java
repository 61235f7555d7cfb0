package com.skplanet.dodo.helper;

/**
 * STAND-IN (see com.skplanet.dodo.IapPlugin): what a payment request names, the app and product
 * ids, the transaction id (tid) and the developer's bp info.
 */
public class PaymentParams {

    public final String appId;
    public final String productId;
    public final String tid;
    public final String bpInfo;

    PaymentParams(Builder b) {
        this.appId = b.appId;
        this.productId = b.productId;
        this.tid = b.tid;
        this.bpInfo = b.bpInfo;
    }

    public static class Builder {
        private final String appId;
        private final String productId;
        private String tid;
        private String bpInfo;

        public Builder(String appId, String productId) {
            this.appId = appId;
            this.productId = productId;
        }

        public Builder addTid(String tid) {
            this.tid = tid;
            return this;
        }

        public Builder addBpInfo(String bpInfo) {
            this.bpInfo = bpInfo;
            return this;
        }

        public PaymentParams build() {
            return new PaymentParams(this);
        }
    }
}
