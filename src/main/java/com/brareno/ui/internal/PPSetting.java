package com.brareno.ui.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.brareno.core.model.PPMemberIdpType;
import com.brareno.core.model.SnsService;

/**
 * The SDK's login settings on this device, kept in SharedPreferences: whether it signed up
 * anonymously, and the type of its last login, which follows the SNS provider stored at login
 * (guest, an SNS, or none for the publisher's own id).
 */
public class PPSetting {

    private static final String PREFS = "pp_setting";
    private static final String KEY_ANONYMOUS = "anonymous";

    private final Context ctx;
    private boolean anonymous;
    private PPMemberIdpType lastType = PPMemberIdpType.brareno;

    PPSetting(Context ctx) {
        this.ctx = ctx;
    }

    private SharedPreferences prefs() {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads the stored settings again. */
    public void refreshSetting() {
        anonymous = prefs().getBoolean(KEY_ANONYMOUS, false);
        String provider = Utility.getSnsOAuthProvider(Utility.KEY_SHARED_SNS_OAUTH_PROVIDER);
        if (provider == null) {
            lastType = PPMemberIdpType.brareno;
        } else if (provider.equals(SnsService.guest.name())) {
            lastType = PPMemberIdpType.guest;
        } else {
            lastType = PPMemberIdpType.sns;
        }
    }

    public PPMemberIdpType getLastType() {
        return lastType;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void save() {
        prefs().edit().putBoolean(KEY_ANONYMOUS, anonymous).commit();
    }
}
