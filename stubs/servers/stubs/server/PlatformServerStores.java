// Installs the store stand-ins on the emulated device (Robolectric): the Google Play billing
// service (stubs/java com.android.vending.billing.InAppBillingService) answers IabHelper's bind in
// the package com.android.vending. ONE store's plug-in (com.skplanet.dodo) needs no installing.
// Both answer unpaid; install() also forgets what a test bought or set before.
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.skplanet.dodo.IapPlugin;

import org.robolectric.RuntimeEnvironment;

public class PlatformServerStores {

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        InAppBillingService.reset();
        IapPlugin.paymentScreen = null;
        Intent bind = new Intent(InAppBillingService.BIND_ACTION);
        bind.setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                new InAppBillingService.LocalBinder());
    }
}
