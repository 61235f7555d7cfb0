package com.obreto.ms.start;

import android.app.Activity;

import org.junit.Test;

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
        for (String step : (steps.isEmpty() ? "frames:120" : steps).split("\n")) {
            if (step.isEmpty()) {
                continue;
            }
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            switch (step.contains(":") ? step.substring(0, step.indexOf(':')) : step) {
            case "tap":
                tap(Float.parseFloat(arg.split(",")[0]), Float.parseFloat(arg.split(",")[1]));
                break;
            case "hold":
                hold(Float.parseFloat(arg.split(",")[0]), Float.parseFloat(arg.split(",")[1]), Integer.parseInt(arg.split(",")[2]));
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
            case "fast":
                // what a speed tool does: S seconds of frames as fast as the device runs them, past the
                // display's pace
                for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000); System.currentTimeMillis() < end;) {
                    super.frames(1);
                }
                break;
            case "clock":
                // the device's clock moves S seconds ahead (time passing); the game's watchdog, which
                // reads the clock between frames, sees them pass at its next frame
                com.obreto.ms.battle.GameView.surfaceCreatedTime -= (long) (Double.parseDouble(arg) * 1000);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
            }
            System.out.println("== " + step);
            System.out.print(report());
        }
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
        if (type == int.class) {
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

    /**
     * A display shows at most 90 frames a real second, a tap's frames included; faster, the game's own
     * speed check (NetworkWatchdog.trackRequests: 100 a second, three seconds running) would stop it.
     */
    @Override
    protected void frames(int n) {
        for (int i = 0; i < n; i++) {
            long next = System.currentTimeMillis() + 11;
            super.frames(1);
            long rest = next - System.currentTimeMillis();
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
