package com.naver.glink.android.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.naver.glink.android.sdk.api.Request;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.server.CafeServer;

/** The cafe stand-in server, the app pointed at it, and the activities a test opened (closed after it). */
public abstract class CafeTestSupport {
    protected CafeServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void pointAtCafeServer() throws Exception {
        // The cafe's Volley queue is shared by the whole JVM. A test that ended with a cafe request in
        // flight (a game test that opened the cafe) had its answer's delivery dropped with its main
        // looper, and Volley holds back every later request for that URL until that delivery: a fresh
        // queue per test keeps the cafe tests independent of the tests before them.
        RequestQueue queue = sharedQueue();
        if (queue != null) {
            queue.stop();
            sharedInstance().set(null, null);
        }
        server = CafeServer.start();
        server.refuseAll = false;
        GlinkConfig.getInstance().hosts.apiHost = server.url();
        GlinkConfig.getInstance().hosts.glinkPrefixedHost = server.url();
        System.clearProperty("naver.login");
    }

    @After
    public void closeActivities() {
        // Answers still on their way are delivered first, on the main thread.
        waitFor(() -> inFlight() == 0);
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        controllers.add(controller);
        return controller;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static Field sharedInstance() throws ReflectiveOperationException {
        Field instance = Class.forName(Request.class.getName() + "$VolleyQueue").getDeclaredField("sharedInstance");
        instance.setAccessible(true);
        return instance;
    }

    private static RequestQueue sharedQueue() throws ReflectiveOperationException {
        Object volleyQueue = sharedInstance().get(null);
        if (volleyQueue == null) {
            return null;
        }
        Field queue = volleyQueue.getClass().getDeclaredField("requestQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(volleyQueue);
    }

    /** The cafe requests not yet finished (answer delivered or cancelled). */
    private static int inFlight() {
        try {
            RequestQueue queue = sharedQueue();
            if (queue == null) {
                return 0;
            }
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue);
            synchronized (requests) {
                return requests.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The first list inside the view. */
    protected static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The items of the first list inside the view, as text. */
    protected static List<String> items(View view) {
        List<String> items = new ArrayList<>();
        ListView list = list(view);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }
}
