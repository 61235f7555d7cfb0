// Starts the stand-in servers on this machine, each on a free port of 127.0.0.1: PlatformServer,
// GameServer (which points the game's server setting at itself) and CafeServer (its address goes
// into the cafe SDK's glink.host setting), and gathers the requests they answered.
package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandIns {
    private static final Map<String, List<String>> logs = new LinkedHashMap<>();
    private static final Map<String, Integer> seen = new HashMap<>();

    public static synchronized void startAll() {
        if (!logs.isEmpty()) {
            return;
        }
        try {
            logs.put("PlatformServer", PlatformServer.start().log);
            logs.put("GameServer", GameServer.start().log);
            CafeServer cafe = CafeServer.start();
            logs.put("CafeServer", cafe.log);
            System.setProperty("glink.host", cafe.url());
        } catch (IOException e) {
            throw new IllegalStateException("a stand-in server did not start", e);
        }
    }

    /** The requests that the stand-ins answered since the last call, as each one logged them. */
    public static synchronized List<String> newRequests() {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, List<String>> server : logs.entrySet()) {
            List<String> log = server.getValue();
            synchronized (log) {
                int from = seen.getOrDefault(server.getKey(), 0);
                for (String line : log.subList(Math.min(from, log.size()), log.size())) {
                    lines.add(server.getKey() + ": " + line);
                }
                seen.put(server.getKey(), log.size());
            }
        }
        return lines;
    }
}
