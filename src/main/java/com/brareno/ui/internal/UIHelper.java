package com.brareno.ui.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.core.model.PPAuthToken;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPMainMe;
import com.brareno.ui.activity.login.LoginControllerDataStore;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.activity.login.PPLogin;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.activity.login.PPSignup;
import com.brareno.ui.activity.login.PPWelcome;
import com.brareno.ui.dialog.PPFriendBlock;
import com.brareno.ui.dialog.PPSetProfileArea;
import com.brareno.ui.dialog.PPSetProfileGender;
import com.brareno.ui.dialog.PPSetProfileImage;
import com.brareno.ui.dialog.PPSetProfileNickname;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The SDK's screen flow (login, member authentication, dashboard, profile dialogs, the history of
 * login screens) and its dialogs, toasts and small view helpers.
 */
public class UIHelper {

    public static final String COUNTRY_CODE_KOREA = "82";
    /** Request codes of the camera and the album when a profile image is picked. */
    public static final int REQUEST_IMAGE_CAMERA = 1123123;
    public static final int REQUEST_IMAGE_ALBUM = 1123125;

    private static final String SDK_VERSION = "1.8 180504";

    /** SDK screens that a login or exitToGame closes (welcome, dashboard). */
    private static final List<WeakReference<Activity>> registered = new ArrayList<WeakReference<Activity>>();
    /** Classes of the login screens that goNextHistory passed, for goBackHistory. */
    private static final Deque<Class<?>> history = new ArrayDeque<Class<?>>();
    /** The welcome screen's login button, answered by the login made on the screens it opened. */
    private static ApiCallback<PPAuthToken> welcomeLogin;

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /** display_sdk_version: a toast names the SDK version. */
    public static void displaySDKVersion(Boolean display) {
        if (display != null && display) {
            Toast.makeText(PPCore.getInstance().getCtx(), "pplus " + SDK_VERSION, Toast.LENGTH_SHORT).show();
        }
    }

    // ------------------------------------------------------------------ orientation

    /** Turns the registered SDK screens back to the configured orientation. */
    public static void resetScreenOrientation() {
        PPCore core = PPCore.getInstance();
        if (core == null) {
            return;
        }
        for (Activity act : registeredActivities()) {
            act.setRequestedOrientation(core.getConfig().optionalConfig.screenOrientation.configOrientation);
        }
    }

    public static void doRotateScreen(Activity act, int orientation) {
        act.setRequestedOrientation(orientation);
    }

    /** The configured orientation, sensor landscape included. */
    public static void doRotateScreenIncludingSensorLandscape(Activity act) {
        act.setRequestedOrientation(PPCore.getInstance().getConfig().optionalConfig.screenOrientation.configOrientation);
    }

    // ------------------------------------------------------------------ screen flow

    public static synchronized void registerActivity(Activity act) {
        registered.add(new WeakReference<Activity>(act));
    }

    private static synchronized List<Activity> registeredActivities() {
        List<Activity> list = new ArrayList<Activity>();
        for (Iterator<WeakReference<Activity>> it = registered.iterator(); it.hasNext();) {
            Activity act = it.next().get();
            if (act == null || act.isFinishing()) {
                it.remove();
            } else {
                list.add(act);
            }
        }
        return list;
    }

    /** Closes the welcome and dashboard screens still open. */
    public static void forceCloseWelcomeDashboard() {
        for (Activity act : registeredActivities()) {
            act.finish();
        }
        synchronized (UIHelper.class) {
            registered.clear();
            history.clear();
            welcomeLogin = null;
        }
    }

    /** Leaves the SDK's screens for the game. */
    public static void exitToGame(Activity act) {
        forceCloseWelcomeDashboard();
        act.finish();
    }

    /**
     * After the device check: a used device logs in automatically, a new one opens the welcome
     * screen from the activity that asked for the login.
     */
    public static void loginFlow() {
        takeWelcomeLogin();
        Activity caller = LoginControllerDataStore.getLoginCallerActivity();
        if (PPCore.getInstance().isUsedDevice()) {
            ((PPImpl) PPImpl.getInstanceIfValid()).autoLogin(caller);
        } else {
            goNextHistory(caller, PPWelcome.class, new Intent(caller, PPWelcome.class));
        }
    }

    /**
     * After a login: a member who must pass adult authentication goes to the approval screen;
     * otherwise the login is reported to the game.
     */
    public static void loginMemberAuthFlow() {
        ApiCallback<PPAuthToken> welcome = takeWelcomeLogin();
        if (welcome != null) {
            // a login begun by the welcome's login button goes on through the welcome's handling
            welcome.onSuccess(PPCore.getInstance().getAuthToken());
            return;
        }
        if (PPCore.getInstance().isRequireAdultAuth()) {
            Activity caller = LoginControllerDataStore.getLoginCallerActivity();
            Intent i = new Intent(caller, PPMemberApprove.class);
            i.putExtra("state", "adult");
            caller.startActivity(i);
            return;
        }
        forceCloseWelcomeDashboard();
        ((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
    }

    /** Opens a login screen and remembers the one it came from. */
    public static void goNextHistory(Activity from, Class<?> next, Intent intent) {
        synchronized (UIHelper.class) {
            history.push(from.getClass());
        }
        from.startActivity(intent);
    }

    /** Closes a login screen and reopens the one before it, if it was an SDK screen. */
    public static void goBackHistory(Activity act) {
        Class<?> previous;
        synchronized (UIHelper.class) {
            previous = history.isEmpty() ? null : history.pop();
        }
        act.finish();
        if (previous != null && previous.getName().startsWith("com.brareno.")) {
            act.startActivity(new Intent(act, previous));
        }
    }

    /** Back to the login's first screen. */
    public static void goEntryPage(Activity act) {
        synchronized (UIHelper.class) {
            history.clear();
        }
        act.finish();
        act.startActivity(new Intent(act, PPWelcome.class));
    }

    public static void openDashboard(Activity act) {
        act.startActivity(new Intent(act, PPMainMe.class));
    }

    private static void start(Context ctx, Intent intent) {
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * Opens the profile dialog of the type (nickname, gender, image, area); the callback waits in
     * the OPEN_PROFILE slot for its result. An unknown type answers an error at once.
     */
    public static void openProfile(Context ctx, String profileType, PPCallback callback) {
        Map<String, Class<?>> dialogs = new HashMap<String, Class<?>>();
        dialogs.put("nickname", PPSetProfileNickname.class);
        dialogs.put("gender", PPSetProfileGender.class);
        dialogs.put("image", PPSetProfileImage.class);
        dialogs.put("area", PPSetProfileArea.class);
        Class<?> dialog = dialogs.get(profileType);
        if (dialog == null) {
            if (callback != null) {
                callback.onError(JSONManager.composeDelegateMsg(new IllegalArgumentException("unknown profile " + profileType), null));
            }
            return;
        }
        if (callback != null) {
            CallbackManager.put(CallbackManager.OPEN_PROFILE, callback);
        }
        start(ctx, new Intent(ctx, dialog));
    }

    public static void openFriendBlock(Context ctx) {
        start(ctx, new Intent(ctx, PPFriendBlock.class));
    }

    public static void openUrl(Activity act, String url) {
        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openUrlUseHistory(Activity act, String url) {
        synchronized (UIHelper.class) {
            history.push(act.getClass());
        }
        openUrl(act, url);
    }

    /** Opens the page in the device's browser; this build has no browser screen of its own. */
    public static void openUrlWithInternalBrowser(Activity act, String url) {
        openUrl(act, url);
    }

    public static void showEula(Activity act, EulaLinkItem item) {
        openUrl(act, act.getString(item.getUrlRes()));
    }

    /** The index of the promotion banner with the keyword, or -1. */
    public static int getKeywordBannerIdx(Activity act, String keyword) {
        List<com.brareno.core.model.AppBanner> banners = PPCore.getInstance().getPromotionBannerList();
        for (int i = 0; i < banners.size(); i++) {
            if (keyword.equals(banners.get(i).getKeyword())) {
                return i;
            }
        }
        return -1;
    }

    /** The member's nickname, or "" when nobody is signed in. */
    public static String getUserName(Context ctx) {
        Member m = PPCore.getInstance().getLoginMember();
        return m == null || m.getNickname() == null ? "" : m.getNickname();
    }

    /** Logs the member out on this device and returns to the game. */
    public static void memberLogout(Activity act) {
        PPCore.getInstance().logout();
        Utility.setAgreeAllPolicy(false);
        JSONManager.invokeOnLogout();
        exitToGame(act);
    }

    /** Forgets the Facebook web login unless the member signed in with Facebook. */
    public static void clearFacebookCookie(Context ctx, Member member) {
        if (member != null && "FACEBOOK".equalsIgnoreCase(member.getRegPath())) {
            return;
        }
        android.webkit.CookieManager.getInstance().setCookie("https://www.facebook.com", "c_user=; Max-Age=0");
    }

    // ------------------------------------------------------------------ dialogs

    private static AlertDialog confirm(Context ctx, String msg, boolean cancelable, int buttonRes,
            DialogInterface.OnClickListener onClick) {
        AlertDialog dialog = new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(buttonRes, onClick).create();
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static AlertDialog makeConfirmDiag(Context ctx, String msg) {
        return confirm(ctx, msg, true, R.string.pp_confirm, null);
    }

    public static AlertDialog makeConfirmDiag(Context ctx, String msg, boolean cancelable, final Util.Runnable action, int buttonRes) {
        return confirm(ctx, msg, cancelable, buttonRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                action.run();
            }
        });
    }

    public static AlertDialog makeConfirmDiag(Context ctx, String msg, boolean cancelable, final Runnable action, int buttonRes) {
        return confirm(ctx, msg, cancelable, buttonRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                action.run();
            }
        });
    }

    public static AlertDialog makeConfirmDiag(Context ctx, String msg, boolean cancelable,
            DialogInterface.OnClickListener onClick, int buttonRes) {
        return confirm(ctx, msg, cancelable, buttonRes, onClick);
    }

    public static AlertDialog makeConfirmDiag(Context ctx, String msg, boolean cancelable, final View.OnClickListener onClick,
            int buttonRes) {
        return confirm(ctx, msg, cancelable, buttonRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClick.onClick(null);
            }
        });
    }

    public static AlertDialog makeYesNoDiag(Context ctx, String msg, DialogInterface.OnClickListener onYes) {
        return new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(R.string.pp_ok, onYes)
                .setNegativeButton(R.string.pp_cancel, null).create();
    }

    public static AlertDialog makeYesNoDiag(Context ctx, String msg, final Runnable onYes) {
        return makeYesNoDiag(ctx, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onYes.run();
            }
        });
    }

    public static AlertDialog makeCustomYesNoDiag(Context ctx, String msg, DialogInterface.OnClickListener onYes, int yesRes,
            int noRes) {
        return new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(yesRes, onYes).setNegativeButton(noRes, null).create();
    }

    /**
     * A string resource's alert, or for one of PPAlertDialog's codes (900 to 941, not a resource id:
     * PPLogin's blank fields, PPSignup's unticked terms, ...) that dialog's screen with its message.
     */
    public static void showAlertDialog(Context ctx, int msgRes) {
        if ((msgRes >>> 24) == 0) {
            start(ctx, new Intent(ctx, PPAlertDialog.class).putExtra("diagId", msgRes));
            return;
        }
        showAlertDialog(ctx, ctx.getString(msgRes));
    }

    public static void showAlertDialog(Context ctx, String msg) {
        makeConfirmDiag(ctx, msg).show();
    }

    public static void showAlertDialog(Context ctx, Throwable t) {
        showAlertDialog(ctx, t instanceof com.brareno.core.exception.ApiFailException
                && ((com.brareno.core.exception.ApiFailException) t).getErrorMessageDetail() != null
                ? ((com.brareno.core.exception.ApiFailException) t).getErrorMessageDetail() : ctx.getString(R.string.pp_err_message_fail));
    }

    /** An alert with a title (null for none). */
    public static void showAlertDialog(Context ctx, String title, String msg) {
        AlertDialog dialog = makeConfirmDiag(ctx, msg);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.show();
    }

    /** Shows the failure's text; closing it reports the login failure to the game. */
    public static void showAlertDialogInvokeLoginFail(Activity act, final Throwable t, String msg) {
        AlertDialog dialog = confirm(act, msg, true, R.string.pp_confirm, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                JSONManager.invokeOnLoginFail(t);
            }
        });
        dialog.show();
    }

    public static void showConfirmDiag(Context ctx, String msg) {
        makeConfirmDiag(ctx, msg).show();
    }

    public static void showConfirmDiag(Context ctx, String msg, boolean cancelable, DialogInterface.OnClickListener onClick) {
        confirm(ctx, msg, cancelable, R.string.pp_confirm, onClick).show();
    }

    /** A confirm dialog; withCancel adds a cancel button. */
    public static void showConfirmDiag(Context ctx, String msg, boolean cancelable, DialogInterface.OnClickListener onClick,
            int buttonRes, boolean withCancel) {
        AlertDialog.Builder b = new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(buttonRes, onClick);
        if (withCancel) {
            b.setNegativeButton(R.string.pp_cancel, null);
        }
        AlertDialog dialog = b.create();
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void showNoticeDiag(Context ctx, String msg) {
        makeConfirmDiag(ctx, msg).show();
    }

    public static String getDialogMsg(Context ctx, int msgRes) {
        return ctx.getString(msgRes);
    }

    public static ProgressDialog getLoadingDiag(Activity act, int msgRes) {
        ProgressDialog dialog = new ProgressDialog(act);
        dialog.setMessage(act.getString(msgRes));
        dialog.setCancelable(false);
        return dialog;
    }

    public static void dismissDialogSafely(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException e) {
            PPLog.w("dismiss dialog: " + e);
        }
    }

    /** A toast of the marketing consent just given or withdrawn. */
    public static void makeEulaConfirmToast(Context ctx, boolean agree, boolean agreeNight) {
        Toast.makeText(ctx, agree ? R.string.pp_toast_ad_y : R.string.pp_toast_ad_n, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Context ctx, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void hideIME(EditText edit, boolean hide) {
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (hide) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        } else {
            imm.showSoftInput(edit, 0);
        }
    }

    // ------------------------------------------------------------------ profile image

    public static boolean isImageGetRequest(int requestCode) {
        return requestCode == REQUEST_IMAGE_CAMERA || requestCode == REQUEST_IMAGE_ALBUM;
    }

    /** The picture the camera took or the album gave, or null. */
    public static ImageLibraryItem onReturnImageGet(Activity act, Intent data, int requestCode) {
        try {
            Bitmap bitmap = null;
            if (requestCode == REQUEST_IMAGE_CAMERA && data.getExtras() != null) {
                bitmap = (Bitmap) data.getExtras().get("data");
            } else if (data.getData() != null) {
                InputStream in = act.getContentResolver().openInputStream(data.getData());
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
            return bitmap == null ? null : new ImageLibraryItem(bitmap);
        } catch (Exception e) {
            PPLog.e("image get", e);
            return null;
        }
    }

    /** Uploads the picture as the profile image and keeps its new URL in the member. */
    public static void uploadImage(ImageLibraryItem item, Activity act, final ApiCallback<Boolean> callback) {
        final File file = ImageGetter.createTempPngFile(item.getBitmap());
        PPCore.getInstance().uploadProfileImage(new ApiCallbackAdapter<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> result) {
                String url = result == null ? null : result.get("profile_img_url");
                if (url != null) {
                    ImageGetter.putProfileImage(file, url);
                    Member m = PPCore.getInstance().getLoginMember();
                    if (m != null) {
                        m.setProfileImgUrl(url);
                    }
                }
                callback.onSuccess(url != null);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        }, file);
    }

    /** To the login screen, closing the screen it came from; back reopens that screen. */
    public static void goLoginSignup(Activity act, String when) {
        goLoginScreen(act, PPLogin.class, false, when);
    }

    /** To the login screen for the welcome's login button: the login made from there answers the callback. */
    public static void goLoginSignup(Activity act, String when, ApiCallback<PPAuthToken> callback) {
        synchronized (UIHelper.class) {
            welcomeLogin = callback;
        }
        goLoginSignup(act, when);
    }

    private static synchronized ApiCallback<PPAuthToken> takeWelcomeLogin() {
        ApiCallback<PPAuthToken> callback = welcomeLogin;
        welcomeLogin = null;
        return callback;
    }

    /** The login notice: the welcome toast names the member, and the login goes on (getMember). */
    public static void gotoLoginNotice(Activity act) {
        getMember(act, true);
        act.finish();
    }

    /**
     * Reads the signed-in member's profile from the server into the login, then goes on with the
     * login; notice names the member in the welcome toast first. A failure ends the login with it.
     */
    public static void getMember(Activity act, final boolean notice) {
        PPCore.getInstance().getMember(new ApiCallbackAdapter<MemberInfo>() {
            @Override
            public void onSuccess(MemberInfo info) {
                Member member = PPCore.getInstance().getLoginMember();
                member.setNickname(info.getNickname());
                member.setFeeling(info.getFeeling());
                member.setProfileImgUrl(info.getProfileImgUrl());
                if (notice) {
                    ((PPImpl) PPImpl.getInstanceIfValid()).welcomeToast();
                }
                loginMemberAuthFlow();
            }

            @Override
            public void onError(Throwable t) {
                JSONManager.invokeOnLoginFail(t);
            }
        }, PPCore.getInstance().getMemerId());
    }

    /** To the signup screen; keepCaller false closes the screen it came from (back reopens it). */
    public static void goSignUp(Activity act, boolean keepCaller, String when) {
        goLoginScreen(act, PPSignup.class, keepCaller, when);
    }

    private static void goLoginScreen(Activity act, Class<?> screen, boolean keepCaller, String when) {
        Intent i = new Intent(act, screen);
        i.putExtra("PREV_ACTIVITY", when);
        if (!keepCaller) {
            act.finish();
        }
        goNextHistory(act, screen, i);
    }
}
