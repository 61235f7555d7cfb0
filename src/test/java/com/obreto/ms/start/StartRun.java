package com.obreto.ms.start;

import android.app.Activity;

import com.brareno.core.PPCallback;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.obreto.ms.battle.GameView;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command's run inside Robolectric: starts the build that start.build names and feeds
 * the steps of start.steps, printing what is shown after each. Not a test (surefire skips it).
 */
public class StartRun extends Device {

    @Test
    public void run() throws Exception {
        String build = System.getProperty("start.build", "com.obreto.ms.battle.MainActivity");
        start(Class.forName(build).asSubclass(Activity.class));
        System.out.println("== start " + build);
        System.out.println("display: " + view.getWidth() + "x" + view.getHeight()
                + (activity.getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? " landscape" : "")
                + ((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 ? ", kept on" : ""));
        System.out.print(report());
        String steps = System.getProperty("start.steps", "");
        gameLog = stubs.server.GameServer.start().log;
        for (String step : (steps.isEmpty() ? "frames:120" : steps).split("\n")) {
            if (step.isEmpty()) {
                continue;
            }
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            int from = stepStart;
            stepStart = gameLog.size();
            switch (step.contains(":") ? step.substring(0, step.indexOf(':')) : step) {
            case "tap":
                tap(Float.parseFloat(arg.split(",")[0]), Float.parseFloat(arg.split(",")[1]));
                break;
            case "hold":
                hold(Float.parseFloat(arg.split(",")[0]), Float.parseFloat(arg.split(",")[1]), Integer.parseInt(arg.split(",")[2]));
                break;
            case "drag":
                String[] d = arg.split(",");
                drag(Float.parseFloat(d[0]), Float.parseFloat(d[1]), Float.parseFloat(d[2]), Float.parseFloat(d[3]), Integer.parseInt(d[4]));
                break;
            case "back":
                back();
                break;
            case "restart":
                // the player closes the game and opens it again; its files and the servers stay
                closeActivities();
                start(Class.forName(build).asSubclass(Activity.class));
                break;
            case "type":
                type(arg);
                break;
            case "click":
                click(arg);
                break;
            case "allow":
                answerPermissions(true);
                break;
            case "deny":
                answerPermissions(false);
                break;
            case "offline":
            case "online":
                network(step.equals("online"));
                break;
            case "frames":
                frames(Integer.parseInt(arg));
                break;
            case "seconds":
                seconds(Double.parseDouble(arg));
                break;
            case "set":
                set(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                break;
            case "call":
                call(arg);
                break;
            case "answer":
                answerActivity(arg.equals("ok"));
                break;
            case "push":
                push(Integer.parseInt(arg.substring(0, arg.indexOf(','))), arg.substring(arg.indexOf(',') + 1));
                break;
            case "fast":
                // what a speed tool does: S seconds of frames as fast as the device runs them, past the
                // display's pace
                for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000); System.currentTimeMillis() < end;) {
                    super.frames(1);
                }
                break;
            case "clock":
                clock(Double.parseDouble(arg));
                break;
            case "wait":
                // frames at their real pace until the game server answers type N (an answer since the
                // step before began counts), at most 30 s
                for (long end = System.currentTimeMillis() + 30000; !logged(from, "type " + arg + " ") && System.currentTimeMillis() < end;) {
                    seconds(0.01);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
            }
            System.out.println("== " + step);
            System.out.print(report());
            for (; answersSeen < answers.size(); answersSeen++) {
                System.out.println(answers.get(answersSeen));
            }
        }
    }

    /** The game server's log, and its size when the last step began. */
    private List<String> gameLog;
    private int stepStart;

    private boolean logged(int from, String prefix) {
        synchronized (gameLog) {
            return gameLog.subList(from, gameLog.size()).stream().anyMatch(line -> line.startsWith(prefix));
        }
    }

    /** The answers that the SDK's calls of call: steps gave (callbacks, the game's delegate, returns). */
    private final List<String> answers = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
    private int answersSeen;

    /**
     * One of PP's public calls on the game's SDK instance (GameView.pmPlusUi), as a library's example
     * makes it: an Activity or Context parameter gets the foreground activity, a PPCallback one
     * prints its answer, the others take ARGS in order (a String[] or long[] as values joined by ';').
     * What the game's delegate hears from then on is printed too.
     */
    void call(String arg) throws Exception {
        PPDelegate game = ((PPImpl) GameView.pmPlusUi).getDelegate();
        if (!(game instanceof java.lang.reflect.Proxy)) {
            GameView.pmPlusUi.setMainDelegate((PPDelegate) java.lang.reflect.Proxy.newProxyInstance(PPDelegate.class.getClassLoader(),
                    new Class<?>[] { PPDelegate.class }, (proxy, method, args) -> {
                        answers.add("delegate: " + method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                        return method.invoke(game, args);
                    }));
        }
        String[] words = arg.split(",", -1);
        List<String> values = Arrays.asList(words).subList(1, words.length);
        for (Method method : PP.class.getMethods()) {
            if (!method.getName().equals(words[0])) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            List<Object> params = new ArrayList<>();
            int next = 0;
            try {
                for (Class<?> type : types) {
                    if (type == Activity.class || type == android.content.Context.class) {
                        params.add(foreground());
                    } else if (type == PPCallback.class) {
                        params.add(new PPCallback() {
                            @Override
                            public void onSuccess(String response) {
                                answers.add("callback " + words[0] + ": onSuccess " + response);
                            }

                            @Override
                            public void onError(String response) {
                                answers.add("callback " + words[0] + ": onError " + response);
                            }
                        });
                    } else {
                        params.add(cast(type, values.get(next++)));
                    }
                }
            } catch (RuntimeException e) {
                continue; // another overload
            }
            if (next == values.size()) {
                Object result = method.invoke(GameView.pmPlusUi, params.toArray());
                if (method.getReturnType() != void.class) {
                    answers.add("call " + words[0] + " returned " + result);
                }
                idle();
                return;
            }
        }
        throw new IllegalArgumentException("no PP call " + arg);
    }

    /**
     * What a memory editor does to the running game: path is a class's static field followed by
     * fields and [index]es (com.a.B.field.other[2]); the value is written in the field's type.
     */
    static void set(String path, String value) throws Exception {
        String[] parts = path.split("\\.");
        int first = 1;
        while (!classExists(String.join(".", java.util.Arrays.copyOf(parts, first)))) {
            first++;
        }
        Object owner = Class.forName(String.join(".", java.util.Arrays.copyOf(parts, first)));
        for (int i = first; i < parts.length; i++) {
            String name = parts[i].replaceAll("\\[.*", "");
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            java.lang.reflect.Field field = type.getField(name);
            Object target = owner instanceof Class ? null : owner;
            boolean last = i == parts.length - 1;
            if (!parts[i].contains("[")) {
                if (last) {
                    field.set(target, cast(field.getType(), value));
                } else {
                    owner = field.get(target);
                }
                continue;
            }
            Object array = field.get(target);
            int index = Integer.parseInt(parts[i].replaceAll(".*\\[|\\]", ""));
            if (last) {
                java.lang.reflect.Array.set(array, index, cast(array.getClass().getComponentType(), value));
            } else {
                owner = java.lang.reflect.Array.get(array, index);
            }
        }
    }

    static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    static Object cast(Class<?> type, String value) {
        if (type == String[].class) {
            return value.split(";");
        } else if (type == long[].class) {
            return Arrays.stream(value.split(";")).mapToLong(Long::parseLong).toArray();
        } else if (type == Long.class) {
            return Long.valueOf(value);
        } else if (type == boolean.class && !value.matches("true|false")) {
            throw new IllegalArgumentException("not a boolean: " + value);
        } else if (type == int.class) {
            return Integer.parseInt(value);
        } else if (type == float.class) {
            return Float.parseFloat(value);
        } else if (type == long.class) {
            return Long.parseLong(value);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        }
        return value;
    }

    /** The steps' frames are a display's (Device.displayFrames). */
    @Override
    protected void frames(int n) {
        displayFrames(n);
    }
}
