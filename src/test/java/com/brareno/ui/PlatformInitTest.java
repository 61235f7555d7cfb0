/*
 * Checks the SDK configuration left by the game's properties, that the request_timeout property
 * cuts a slow request short, and that the crack-tool check reports a listed package found on the
 * device. All three tests go through the inherited pp, server and app fields. The timeout test
 * raises the limit again at its end.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Initialize, setMainDelegate and setProperties with the game's properties. */
@RunWith(RobolectricTestRunner.class)
public class PlatformInitTest extends PlatformTest {

    @Test
    public void theGamesPropertiesConfigureTheSdkAndTheSettingPointsItAtTheServer() throws Exception {
        // These values are only read here, not set; the DEV target goes with a toast naming the
        // development environment, and the guest login's log line shows requests reach the local
        // server with result 0.
        PPConfig config = PPCore.getInstance().getConfig();
        assertEquals(10051, config.appId);
        assertEquals("secret", config.appSecret);
        assertEquals(PPConfig.PG.GOOGLEPLAY, config.optionalConfig.pg);
        assertEquals("sender", config.optionalConfig.gcmSenderId);
        assertEquals(PPConfig.ApiServer.DEV, config.targetServer);
        assertEquals("pplus DEV environment", ShadowToast.getTextOfLatestToast());
        loginGuest();
        assertTrue(server.log.toString(), server.log.contains("POST /accounts/v2/sns/2/login/guest -> 0"));
    }

    @Test
    public void theRequestTimeoutPropertyLimitsEachRequest() throws Exception {
        // With a 1000 ms limit and a 2000 ms server delay the client gives up first and answers
        // the timeout code. The server still finishes later and logs the login with result 0,
        // which the await waits for so it cannot spill into a later test.
        pp.setProperties("{\"request_timeout\":1000}");
        server.delayMillis = 2000;
        assertEquals(PP.PP_RESPONSE_CODE_TIMEOUT, loginGuest().getInt("code"));
        await(() -> server.log.contains("POST /accounts/v2/sns/2/login/guest -> 0"));
        // Raises the limit again so later requests in this run are not cut off at 1000 ms.
        pp.setProperties("{\"request_timeout\":5000}");
    }

    /** The crack-app check that setProperties starts. */
    @Test
    public void aListedCrackToolOnTheDeviceIsNamedBeforeTheAppCloses() throws Exception {
        // The package is both on the server's list and installed with a launcher activity, so the
        // list and the device's launch query match the same name.
        server.crackApps.add("com.example.cracktool");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.cracktool";
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setPackage("com.example.cracktool");
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = "com.example.cracktool";
        resolve.activityInfo.name = "Tool";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, resolve);
        // The check is switched on by this property; its result shows up asynchronously as a
        // toast, so the test polls until the toast begins with the package name.
        pp.setProperties("{\"android_check_crack_tools\":true}");
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("com.example.cracktool"));
    }
}
