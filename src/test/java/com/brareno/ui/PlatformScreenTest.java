package com.brareno.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.model.Member;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.widget.PPEditItem;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/** The SDK's screens as its calls open them: screens waited for, fields typed, alerts read. */
abstract class PlatformScreenTest extends PlatformTest {

    /** The activity of the type that the SDK started (waited for), created and shown. */
    <T extends Activity> T awaitStarted(final Class<T> type) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        View field = screen.findViewById(id);
        if (field instanceof PPEditItem) {
            ((PPEditItem) field).getEdit().setText(text);
        } else {
            ((TextView) field).setText(text);
        }
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The message of the alert shown last. */
    static String alert() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The message of the alert screen (PPAlertDialog) that the SDK opened, which is then closed. */
    String alertScreen() throws Exception {
        PPAlertDialog screen = awaitStarted(PPAlertDialog.class);
        String message = alert();
        screen.finish();
        return message;
    }

    /** A publisher account (signed up on the server), signed out again on this device. */
    void account(String email, String password) throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        PPCore.getInstance().register(new ApiCallbackAdapter<RegisterResult>() {
            @Override
            public void onSuccess(RegisterResult result) {
                done.set(true);
            }
        }, email, "", password, true, true, true, true);
        await(done::get);
        PPCore.getInstance().logout();
    }

    static Member member() {
        return PPCore.getInstance().getLoginMember();
    }
}
