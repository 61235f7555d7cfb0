// Stand-in for the push service's delivery (Google Cloud Messaging; not served by any registry): a
// push sent to a token reaches the device that holds it as the GCM receive broadcast to the app's
// package, with the push's extras. The device is this machine's app; its token is the one the
// InstanceID stand-in makes from its install id. A push holds, as the app's receiver reads it
// (GcmIntentService: the game's key names), the check extra and a payload of code and message.
package stubs.server;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obreto.ms.kr.network.StringTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

public class PushService {

    /** Delivers a push to the device if the token is this device's; whether it was. */
    public static boolean push(String token, String check, int code, String message) {
        final Context app = RuntimeEnvironment.getApplication();
        String id = app.getSharedPreferences("instance_id", Context.MODE_PRIVATE).getString("id", null);
        if (id == null || token == null || !token.startsWith(id + ":")) {
            return false;
        }
        String payload;
        try {
            payload = new JSONObject().put(StringTable.get("GcmIntentService.3"), code)
                    .put(StringTable.get("GcmIntentService.4"), message).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        final Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra(StringTable.get("GcmIntentService.1"), check).putExtra(StringTable.get("GcmIntentService.2"), payload);
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(receive));
        return true;
    }

    /**
     * The game server's relay of a push request (the game's type 50000): its data's message (type
     * and text) goes to each registration id, reaching this device when one is its token.
     */
    public static void relay(String request) {
        try {
            JSONObject push = new JSONObject(request);
            JSONObject data = push.getJSONObject("data");
            JSONObject msg = data.getJSONObject("msg");
            JSONArray ids = push.getJSONArray("registration_ids");
            for (int i = 0; i < ids.length(); i++) {
                push(ids.getString(i), data.optString("udidCode"), msg.getInt("type"), msg.getString("message"));
            }
        } catch (org.json.JSONException e) {
            // no Android push in the request (an empty one, or iOS tokens alone)
        }
    }
}
