/*
 * Checks that profile values written through PPCore setters and UIHelper.uploadImage can be read
 * back. Each write is confirmed by a callback flag that await polls on the main looper. The values
 * are then read with getProfile per field and with getProfileAll. Nickname and image each have
 * their own flag, while gender and area share one.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.PPServiceCallback;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.core.internal.model.UserProfile;
import com.brareno.core.internal.model.UserProfileArea;
import com.brareno.core.internal.model.UserProfileGender;
import com.brareno.ui.internal.UIHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/** Profile get and set (nickname, gender, area, image by upload). */
@RunWith(RobolectricTestRunner.class)
public class PlatformProfileTest extends PlatformTest {

    /**
     * The anonymous Answer's initializer issues getProfile with itself as callback, await runs the
     * looper until it answers, and the value object is returned; on an error answer json() parses
     * the error text instead.
     */
    JSONObject profile(final String type) throws Exception {
        return await(new Answer() {
            {
                pp.getProfile(type, this);
            }
        }).json().getJSONObject("value");
    }

    @Test
    public void theProfileDialogsSettingsAreReadBackThroughGetProfile() throws Exception {
        JSONObject member = loginGuest().getJSONObject("value").getJSONObject("member");
        // Before any change, the nickname reported by getProfile must match the member in the
        // guest login answer.
        assertEquals(member.getString("nickname"), profile("nickname").getString("nickname"));
        final AtomicBoolean named = new AtomicBoolean();
        PPCore.getInstance().setProfileNickname(new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                named.set(result);
            }
        }, "hero");
        // The flag is set only from a true result, so await polls until then and fails after 30 s
        // if none arrives.
        await(named::get);
        assertEquals("hero", profile("nickname").getString("nickname"));

        // saved is shared by both callbacks, so the await below ends as soon as either has set it
        // true; the area callback sets it only when district 102 came back.
        final AtomicBoolean saved = new AtomicBoolean();
        PPCore.getInstance().setProfileGender(new PPServiceCallback<UserProfileGender>() {
            @Override
            public void onSuccess(UserProfileGender result) {
                saved.set(true);
            }

            @Override
            public void onFail(int errorCode, String message) {
            }
        }, UserProfile.GENDER_FEMALE);
        PPCore.getInstance().setProfileArea(new PPServiceCallback<UserProfileArea>() {
            @Override
            public void onSuccess(UserProfileArea result) {
                saved.set(result.getSrlDistrict() == 102);
            }

            @Override
            public void onFail(int errorCode, String message) {
            }
        }, 1, 102);
        await(saved::get);
        // GENDER_FEMALE is read back as the string F.
        assertEquals("F", profile("gender").getString("gender"));
        assertEquals(102, profile("area").getLong("srl_district"));

        final AtomicBoolean uploaded = new AtomicBoolean();
        // A 4 by 4 ARGB_8888 bitmap is uploaded through UIHelper with the test activity; the flag
        // takes the boolean result.
        UIHelper.uploadImage(new ImageLibraryItem(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), activity,
                new ApiCallbackAdapter<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        uploaded.set(result);
                    }
                });
        await(uploaded::get);
        String url = profile("image").getString("profile_img_url");
        // The URL is passed as the assertion message so a failure shows what came back; it must
        // contain /profile/upload/ followed by the member's id.
        assertTrue(url, url.contains("/profile/upload/" + member.getLong("member_id")));
        JSONObject all = await(new Answer() {
            {
                pp.getProfileAll(this);
            }
        }).json().getJSONObject("value");
        // getProfileAll must agree with the single-field reads: the gender set above and the exact
        // uploaded URL.
        assertEquals("F", all.getString("gender"));
        assertEquals(url, all.getString("profile_img_url"));
    }
}
