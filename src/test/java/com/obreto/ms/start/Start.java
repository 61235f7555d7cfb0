package com.obreto.ms.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (see the README): [os] then steps, e.g. frames:100 tap:600,560 allow back
 * click:YES type:name seconds:2. "os" starts the ONE store build instead of the Google one.
 */
public class Start {
    public static void main(String[] args) {
        int first = 0;
        if (args.length > 0 && args[0].equals("os")) {
            System.setProperty("start.build", "com.obreto.ms.os.MainActivity");
            first = 1;
        }
        System.setProperty("start.steps", String.join("\n", java.util.Arrays.copyOfRange(args, first, args.length)));
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("stopped: " + failure.getException());
            StackTraceElement[] trace = failure.getException().getStackTrace();
            for (int i = 0; i < Math.min(5, trace.length); i++) {
                System.out.println("    at " + trace[i]);
            }
        }
        // The game's own threads (a download, a request) end before the device's files are removed.
        long end = System.currentTimeMillis() + 5000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            long left = end - System.currentTimeMillis();
            if (thread != Thread.currentThread() && !thread.isDaemon() && left > 0) {
                try {
                    thread.join(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
