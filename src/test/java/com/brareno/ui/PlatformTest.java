package com.brareno.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.CallbackManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import stubs.server.PlatformServer;

/**
 * The SDK as the game sets it up (MainActivity.initPlatformSdk) and pointed at the stand-in
 * platform server through setProperties; answers are awaited on the main looper.
 */
abstract class PlatformTest {

    static final String GAME_PROPERTIES = "{\"app_id\":10051,\"app_key\":\"key\",\"app_secret\":\"secret\","
            + "\"android_target_market\":0,\"target_server\":1,\"android_gcm_sender_id\":\"sender\",\"share_udid\":false}";

    Application app;
    PlatformServer server;
    PPImpl pp;
    Activity activity;
    final Delegate delegate = new Delegate();

    /** The game's PPDelegate: every event it hears, as "name json". */
    static class Delegate implements InvocationHandler {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final PPDelegate proxy = (PPDelegate) Proxy.newProxyInstance(PPDelegate.class.getClassLoader(),
                new Class<?>[] {PPDelegate.class}, this);

        @Override
        public Object invoke(Object o, Method method, Object[] args) {
            events.add(method.getName() + (args == null ? "" : " " + args[0]));
            return null;
        }

        /** The JSON of the last event of that name, or null. */
        JSONObject last(String name) throws Exception {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i).startsWith(name + " ")) {
                    return new JSONObject(events.get(i).substring(name.length() + 1));
                }
            }
            return null;
        }
    }

    /** A PPCallback that keeps its answer. */
    static class Answer implements PPCallback {
        String success;
        String error;

        @Override public void onSuccess(String r) { success = r; }
        @Override public void onError(String r) { error = r; }

        boolean done() {
            return success != null || error != null;
        }

        JSONObject json() throws Exception {
            return new JSONObject(success != null ? success : error);
        }
    }

    @Before
    public void setUpPlatform() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE);
        server = PlatformServer.start();
        server.reset();
        for (String slot : new String[] {CallbackManager.LOGIN, CallbackManager.LOGOUT, CallbackManager.SNS_OAUTH,
                CallbackManager.CHECK_TERM_AND_POLICY, CallbackManager.OPEN_PROFILE, CallbackManager.SEND_INVITATION,
                CallbackManager.SHARE_INVITATION}) {
            CallbackManager.takeIfExists(slot);
        }
        pp = (PPImpl) PPImpl.initialize(app, new Handler(Looper.getMainLooper()));
        pp.setMainDelegate(delegate.proxy);
        pp.setProperties(GAME_PROPERTIES);
        pp.setProperties(server.properties());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        idle();
        started();
    }

    /**
     * The SDK's calls that a test started end in that test, as none outlives the app: a late answer
     * would otherwise reach the next test's session and callback slots.
     */
    @After
    public void awaitSdkCalls() throws Exception {
        final Field running = PPCore.class.getDeclaredField("running");
        running.setAccessible(true);
        Callable<Boolean> ended = () -> ((Set<?>) running.get(PPCore.getInstance())).isEmpty();
        do {
            await(ended);
        } while (!ended.call());
    }

    /** Runs the main looper, 50 ms of its clock on. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The activity that the SDK started last, created (and the one it started in turn). */
    static <T extends Activity> T startNext(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(type.getName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("not started: " + type.getName());
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The class names of the activities started since the last call. */
    static List<String> started() {
        List<String> names = new ArrayList<String>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            names.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        return names;
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(5);
        }
        idle();
    }

    static Answer await(final Answer answer) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.done();
            }
        });
        return answer;
    }

    /** Logs a guest in, as the game's guest button would, and returns the login answer. */
    JSONObject loginGuest() throws Exception {
        Answer a = await(new Answer() {
            {
                pp.loginByGuest(activity, this);
            }
        });
        return a.json();
    }
}
