package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.skplanet.dodo.helper.PaymentParams;

/**
 * STAND-IN for ONE store's in-app payment plug-in (com.skplanet.dodo), a billing service that is
 * not rebuilt. It answers UNPAID: every payment request ends with result code "9100" (the user
 * cancelled the payment). Only a test may install a paymentScreen that pays; that code lies among
 * the tests. Answers arrive on the main thread, as the plug-in's do.
 */
public class IapPlugin {

    /** Answer of a payment request. */
    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String requestId, String errorCode, String errorMessage);
    }

    /** The store's payment screen: the answer JSON of a payment, or null when the user does not pay. */
    public interface PaymentScreen {
        String pay(PaymentParams params);
    }

    /** Null: nobody pays. */
    public static PaymentScreen paymentScreen;

    private static int requestCount;

    private final String mode;

    private IapPlugin(String mode) {
        this.mode = mode;
    }

    /** The plug-in in "release" or "development" mode. */
    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin(mode);
    }

    public String getMode() {
        return mode;
    }

    /** Shows the payment screen; returns the request id. */
    public String sendPaymentRequest(final RequestCallback callback, final PaymentParams params) {
        final String requestId = "req" + (++requestCount);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String paid = paymentScreen == null ? null : paymentScreen.pay(params);
                String answer = paid != null ? paid
                        : "{\"result\":{\"code\":\"9100\",\"message\":\"payment canceled by the user\",\"txid\":null,\"receipt\":null}}";
                callback.onResponse(new IapResponse(answer));
            }
        });
        return requestId;
    }

    /** Ends the plug-in's process. */
    public void exit() {
    }
}
