// Starts every stand-in server on this machine (each on a free port of 127.0.0.1), points the app's
// settings at them, and gathers what they answered. Servers that are not written yet are skipped.
package stubs.server;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandIns {
    private static final String[] SERVERS = { "PlatformServer", "GameServer", "CafeServer" };
    private static final Map<Object, Integer> seen = new HashMap<>();
    private static final List<Object> started = new ArrayList<>();

    public static synchronized void startAll() {
        if (!started.isEmpty()) {
            return;
        }
        for (String name : SERVERS) {
            try {
                Object server = Class.forName("stubs.server." + name).getMethod("start").invoke(null);
                started.add(server);
                if (server instanceof CafeServer) {
                    System.setProperty("glink.host", ((CafeServer) server).url());
                }
            } catch (ClassNotFoundException e) {
                // not written yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("stand-in " + name + " did not start", e);
            }
        }
    }

    /** The requests that the stand-ins answered since the last call, as each one logged them. */
    public static synchronized List<String> newRequests() {
        List<String> lines = new ArrayList<>();
        for (Object server : started) {
            try {
                Field field = server.getClass().getField("log");
                List<?> log = (List<?>) field.get(server);
                synchronized (log) {
                    int from = seen.getOrDefault(server, 0);
                    for (Object line : log.subList(Math.min(from, log.size()), log.size())) {
                        lines.add(server.getClass().getSimpleName() + ": " + line);
                    }
                    seen.put(server, log.size());
                }
            } catch (ReflectiveOperationException e) {
                // a server without a log
            }
        }
        return lines;
    }
}
