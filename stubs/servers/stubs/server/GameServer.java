// Stand-in for the game's own server and its CDN: one com.sun.net.httpserver on 127.0.0.1 (free
// port). The game finds it through the system property com.obreto.ms.server, which start() sets.
//
// API: the client posts a form to <url>MakeQueue.N, one path per request type (the table "paths"
// in GameServer.json, taken from NetworkRequests). The game's text is hidden behind keys, and this
// server speaks in those keys: the form is key NetCom.1 value, pairs joined by NetCom.3, values
// end in a MakeQueue.N suffix; the answer is JSON whose names are the keys the handlers read
// ("blocks": the object and result code of each type). Accounts live in memory: the login (type
// 10) finds or opens the account of the platform member id and hands out its player id, name and
// checksum seeds; later requests carry them. Checksums are checked with Checksums, the twin of the
// NativeUtils stand-in; a wrong one is answered with result -100.
// CDN: GET <url>CDN.3 is the manifest (int count; {int nameLen, name, int size, int stamp, int
// checksum}, little-endian) of the folder stubs/cdn, which start() fills with the art placeholders
// (Placeholders) and the data files (GameData); GET <url>NAME is a file of it.
// Every request goes to the log as "type N {fields} -> answer".
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.obreto.ms.kr.ui.GameConfig2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

public class GameServer {
    static final String SERVER = "com.obreto.ms.server";
    static final File CDN_DIR = new File("stubs/cdn");
    static final String L = "NR_LoginProcess.";

    private static GameServer instance;

    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The lowest client version the server accepts (type 0); the client is 193. The setting
     * com.obreto.ms.server.minVersion starts it at another.
     */
    public volatile int minVersion = Integer.getInteger(SERVER + ".minVersion", 193);
    /**
     * Maintenance: while set, type 0 answers -4 with this many ms of maintenance left. The setting
     * com.obreto.ms.server.maintenance (minutes) starts it set.
     */
    public volatile long maintenanceMs = Long.getLong(SERVER + ".maintenance", 0L) * 60000L;
    /** While true, API requests find no server (the connection is closed unanswered). */
    public volatile boolean down;

    private final HttpServer server;
    private final JsonObject data;
    private final byte[] manifest;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Long, Guild> guilds = new HashMap<>();
    private Account current;
    private long nextId = 900000001L;

    static final class Account {
        String memberId, name, nickname = "", netSeed, missionSeed;
        long playerId, guildId;
        boolean deleted;
        /** When the account was closed (type 11), and the coupon codes it used (type 70100). */
        long closedAt;
        final java.util.Set<String> coupons = new java.util.HashSet<>();
        /** The toy round's entry tickets (a new player's two, as the game's save data starts). */
        int toyTickets = 2;
        /** The toy round entered (type 110) and not yet reported (-1: none, else its mode); the best score reported (type 111) and its mode. */
        int toyMode = -1, toyBest = -1, toyBestMode;
        int gold, exp, level = 1, raidDamage;
        /** The profile image that the rename (type 16) picked. */
        int image;
        /** The upgrade screen's levels of the two captains: three rows (type 45), then three soldiers (47), 1 at first as in the game's save data. */
        int[][] upgrades = { { 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1 } };
        /** The gem rows of the two captains (type 46): the skill's level, then the rifle, 0 at first as in the game's save data. */
        int[][] gemLevels = { { 0, 0 }, { 0, 0 } };
        /** The BB shots: each stage start spends one. */
        int shots = 30;
        /** The energy that the login's settings block hands (the episode list's full 700). */
        int energy = 700;
        /**
         * The captain (0 or 1) that the nickname request names; the gems (the game's gems: a new
         * account's from the data file's "account", the login hands them, purchases credit them).
         */
        int captain, cash;
        /** The highest tower floor that a won floor (type 703) reported, 1-based. */
        int towerFloor;
        /** The tower's free entries (type 702) taken today. */
        int towerEntries;
        /** The day that the day's counters (tower entries, minigame starts, replays, cookies) count; newDay starts them again. */
        String day = "";
        /** The arena's points, win streak, and fights won and lost that its results (type 92) counted. */
        int arenaPoints, arenaStreak, arenaWins, arenaLosses;
        /** The arena's search (type 90): the rival found (of the data file's "arena") and the end of the window to fight it in. */
        int rival = -1;
        long searchEnd;
        /** The guild raid's entries (type 60100) made, of the day's 7. */
        int raidEntries;
        /** The guild war's points: what the account's won war battles (type 222) earned. */
        int warPoints;
        /** The tower points (the game's encodeKey) that a won floor reported; a new save's 10000. */
        int towerPoints = 10000;
        /** The hero and rune list size that the expansion (type 123) grows; the login hands none. */
        int capacity;
        /** The minigame starts (type 170) made, doubled and normal, and the kind started and not yet reported (0: none). */
        int miniDoubled, miniNormal, miniStarted;
        /** The tiers of the trainings that each hero (uid) finished (type 80004), which its reset (80010) clears. */
        final Map<Long, Integer> trained = new HashMap<>();
        /** The infinite mode: its nine slots' heroes (uids, -1 empty) and buffs, best time, battle running (1). */
        final long[] infiSlots = { -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        final int[] infiBuffs = { -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        int infiBest, infiRunning;
        /** The combines made (type 151). */
        int combines;
        /** The episodes cleared (type 161), the one started (type 160, -1: none) and today's replays. */
        final java.util.Set<Integer> episodes = new java.util.HashSet<>();
        int episode = -1, replays;
        /** The mine: its boss battle's plays left, formation slots (hero ids, -1 empty) and three amounts. */
        int minePlays = MINE_PLAYS;
        final long[] mineSlots = { -1, -1, -1, -1 };
        final int[] mineAmounts = new int[3];
        /** The tutorial step that the game reports (type 730) and the login hands back. */
        int tutorialStep;
        /** The stars of each stage (type 41) by difficulty, captain and stage, as the login hands them back. */
        final int[][][] stars = new int[3][2][220];
        /** The chapters claimed (type 39) by captain, difficulty and chapter, as the login hands them back. */
        final boolean[][][] chapters = new boolean[2][3][22];
        /** The store orders delivered (type 201): order id -> product id. */
        final Map<String, String> orders = new HashMap<>();
        final List<long[]> mails = new ArrayList<>();
        /** The account's total of each reward type that claimed mails added to (type 84). */
        final Map<Integer, Integer> totals = new HashMap<>();
        /** The seeded players ("friends" of the data file, by index) who are friends, and who ask to be. */
        final List<Integer> friends = new ArrayList<>(), requests = new ArrayList<>();
        /** The heroes (starter ones of "account" first): uid, type, level, EXP into it, lock (grade), times transcended. */
        final List<long[]> heroes = new ArrayList<>();
        /**
         * The hero pages' formations (hero uids, -1 empty): the team of three (type 50; its second and
         * third slots locked at first, TEAM_LOCKED), the six of the arrangement (51) and the board of
         * eight (59).
         */
        final long[] team = { -1, TEAM_LOCKED, TEAM_LOCKED }, arrangement = empty(6), board = empty(8);
        /** The rune boards (type 60): board kind (50-52) and index, then the rune ids of its nine cells. */
        final Map<String, long[]> runeBoards = new LinkedHashMap<>();
        /** Each pet's level (0: not owned), the five pet teams' pets (-1 empty) and each team slot's level. */
        final int[] petLevels = new int[76];
        final int[][] petTeams = { empty(3, -1), empty(3, -1), empty(3, -1), empty(3, -1), empty(3, -1) }, petSlotLevels = new int[5][3];
        /** The tower's upgrade rows (types 705, 704, 707), at the levels the game's save data starts them. */
        final int[] towerUpgrades = { 1, 1, 1 }, towerCrafts = new int[3], towerEnhances = new int[3];
        /** The missions' progress by mission id (1-based), which the jobs of "missions" in the data file count. */
        final int[] missions = new int[51];
        /** The mission progress the game reported (type 80), by its category (0-2) and id. */
        final int[][] missionReports = new int[3][64];
        /** When it was opened, and the time of its last login acknowledgement (type 12), which its guild's member rows show. */
        long created = System.currentTimeMillis(), lastSeen = created;
        /** The runes: id, code (grade * 1000 + kind), bonus, scale, lock; the hero sets whose reward it took (10011). */
        final List<long[]> runes = new ArrayList<>();
        final java.util.Set<Integer> setRewards = new java.util.HashSet<>();
        /** Each captain's chapter quests (type 38): the quest's column, its step (1 started, 2 done) and progress. */
        final int[][][] quests = new int[2][22][3];
        /** The friends sent a cookie (type 26) today. */
        final java.util.Set<Integer> cookiesSent = new java.util.HashSet<>();
        /** The arena's fights (type 92): id, time, opponent, points won (or lost, negative), the two boards and the seed text sent. */
        final List<Object[]> arenaRecords = new ArrayList<>();
        /** The days of its last guild check-in (60070) and its day's bonus (124); its check-ins; when its boss plays last came back (227). */
        String checkInDay = "", bonusDay = "";
        int checkIns;
        long playsTime = created;
        /** The toy rounds finished (type 111) and those that the toy state (113) reported. */
        int toyRounds, toyRoundsReported;
    }

    static long[] empty(int n) {
        long[] ids = new long[n];
        Arrays.fill(ids, -1);
        return ids;
    }

    static int[] empty(int n, int value) {
        int[] values = new int[n];
        Arrays.fill(values, value);
        return values;
    }

    static final class Guild {
        long id;
        String name;
        int mark;
        final List<Account> members = new ArrayList<>();
        /** Its training gyms' donations (type 80001) and trainings (80002: gym -> hero, owner, end, tier). */
        final int[] gymGold = new int[3];
        final Map<Integer, long[]> trainings = new HashMap<>();
        /** Its war division (220) and its check-ins (60070) of the day checkInDay. */
        int division, checkIns;
        String checkInDay = "";
    }

    private GameServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/servers/stubs/server/GameServer.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The guilds that other players founded before ("guilds": name, mark and the founder's name).
        long guildId = 800000001L;
        for (JsonElement e : data.getAsJsonArray("guilds")) {
            Guild g = new Guild();
            g.id = guildId++;
            g.name = e.getAsJsonObject().get("name").getAsString();
            g.mark = e.getAsJsonObject().get("mark").getAsInt();
            Account founder = new Account();
            founder.playerId = g.id + 1000000L;
            founder.name = founder.nickname = e.getAsJsonObject().get("founder").getAsString();
            founder.guildId = g.id;
            g.members.add(founder);
            guilds.put(g.id, g);
        }
        Placeholders.writeCdn(CDN_DIR);
        GameData.writeCdn(CDN_DIR);
        manifest = manifest(CDN_DIR);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized GameServer start() throws IOException {
        if (instance == null) {
            instance = new GameServer();
            System.setProperty(SERVER, instance.url());
        }
        return instance;
    }

    /** The address that com.obreto.ms.server points the game at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Marks the account of a platform member id as closed; its next login asks to restore it. */
    public synchronized void closeAccount(String memberId) {
        account(memberId).deleted = true;
        account(memberId).closedAt = System.currentTimeMillis();
    }

    /**
     * The minutes left to restore a closed account: the setting com.obreto.ms.server.deleting (the
     * restore window in minutes, unset 7 days) less the time since its closing; 0 or less, it is
     * being deleted.
     */
    static long restoreMinutes(Account a) {
        return Long.getLong(SERVER + ".deleting", 7 * 24 * 60) - (System.currentTimeMillis() - a.closedAt) / 60000;
    }

    /**
     * Type 70100, a coupon code: a code of the data file's "coupons" that the account has not used
     * yet sends the account the mail it names (an index of "mails"); another code, or one used
     * before, is refused with -2, the refusal the game tells the player.
     */
    private JsonObject coupon(Account a, String code) {
        JsonObject coupons = data.getAsJsonObject("coupons");
        if (a == null || code == null || !coupons.has(code) || !a.coupons.add(code))
            return result(70100, -2);
        a.mails.add(new long[] { nextId++, System.currentTimeMillis(), coupons.get(code).getAsInt() });
        return result(70100, 1);
    }

    public synchronized boolean isClosed(String memberId) {
        return account(memberId).deleted;
    }

    public synchronized String nicknameOf(String memberId) {
        return account(memberId).nickname;
    }

    /** The net seed handed to the account at its last login (the key of its checksums). */
    public synchronized String netSeedOf(String memberId) {
        return account(memberId).netSeed;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        if (path.equals("CDN.3")) {
            body = manifest;
            log.add("CDN manifest " + body.length + " bytes");
        } else if (data.getAsJsonObject("paths").has(path)) {
            if (down) {
                log.add("down: " + path + " unanswered");
                exchange.close();
                return;
            }
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> fields = fields(form);
            JsonElement types = data.getAsJsonObject("paths").get(path);
            String answer;
            synchronized (this) {
                answer = answer(types, fields).toString();
            }
            log.add("type " + types + " " + fields + " -> " + answer);
            body = answer.getBytes(StandardCharsets.UTF_8);
        } else if (!path.isEmpty() && !path.contains("/") && new File(CDN_DIR, path).isFile()) {
            body = Files.readAllBytes(new File(CDN_DIR, path).toPath());
        } else {
            log.add("404 " + path);
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The form body: pairs joined by NetCom.3, key NetCom.1 value; values lose their suffix key. */
    static Map<String, String> fields(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form.split("NetCom\\.3")) {
            int at = pair.indexOf("NetCom.1");
            if (at > 0) {
                String value = URLDecoder.decode(pair.substring(at + "NetCom.1".length()), "UTF-8");
                fields.put(pair.substring(0, at), value.replaceAll("MakeQueue\\.\\d+$", ""));
            }
        }
        return fields;
    }

    private JsonObject answer(JsonElement types, Map<String, String> fields) {
        if (types.isJsonArray()) {
            // The caller chooses the type of this path: the answer holds each candidate's block.
            JsonObject answer = new JsonObject();
            for (JsonElement type : types.getAsJsonArray())
                for (Map.Entry<String, JsonElement> e : answer(type.getAsInt(), fields).entrySet())
                    answer.add(e.getKey(), e.getValue());
            return answer;
        }
        return answer(types.getAsInt(), fields);
    }

    private JsonObject answer(int type, Map<String, String> fields) {
        Account account = type == 0 || type == 10 ? null : sender(fields);
        switch (type) {
        case 0:
            return version();
        case 1:
            return data.getAsJsonObject("master").deepCopy();
        case 10:
            return login(fields.get("MakeQueue.10"));
        case 12:
            // the login's acknowledgement, whose handler reads no field: the account was seen now
            if (account != null)
                account.lastSeen = System.currentTimeMillis();
            return new JsonObject();
        case 50000:
            if (type == 50000)
                PushService.relay(fields.get("MakeQueue.839"));
            return new JsonObject();
        case 15:
            if (account != null)
                account.captain = num(fields, "MakeQueue.20");
            return nickname(account, fields.get("MakeQueue.17"), 15, -1);
        case 16:
            return nickname(account, fields.get("MakeQueue.28"), 16, num(fields, "MakeQueue.29"));
        case 11:
            // The account closing: the account stays, closed, for its restore window.
            if (account == null)
                return result(11, -1);
            account.deleted = true;
            account.closedAt = System.currentTimeMillis();
            return result(11, 1);
        case 120:
            if (account == null || !account.deleted || restoreMinutes(account) <= 0)
                return result(120, -2);
            account.deleted = false;
            return result(120, 1);
        case 70100:
            return coupon(account, fields.get("MakeQueue.927"));
        case 30:
        case 33:
            return ping(type);
        case 31:
            return pingState(account);
        case 32:
            return serverTime();
        case 83:
            return mails(account);
        case 84:
            return claimMails(account, fields.get("MakeQueue.478"));
        case 90:
            return arenaSearch(account, num(fields, "MakeQueue.487") == 1 && num(fields, "MakeQueue.485") == 1);
        case 10001:
            // the arena's fights left and the end of its search's window
            if (account == null)
                return result(10001, -1);
            JsonObject window = result(10001, 1);
            block(window, 10001).addProperty("NR_MenuAndMapProcess.79", total(account, 4));
            block(window, 10001).addProperty("NR_MenuAndMapProcess.80", time(account.searchEnd));
            return window;
        case 95:
            return arenaRecord(account);
        case 96:
        case 99:
        case 100:
        case 101:
            return arenaQuestion(type, account, fields);
        case 38:
            return chapterQuest(account, fields);
        case 43:
            return stageContinue(account);
        case 23:
        case 26:
        case 27:
            return friendAction(type, account, fields);
        case 97:
            return topPlayers();
        case 98:
            return ranking(account, num(fields, "MakeQueue.545"));
        case 60010:
            return guildList();
        case 60080:
            return guildRanking(account);
        case 60030:
            return joinGuild(account, (long) num(fields, "MakeQueue.870"));
        case 60040:
            return leaveGuild(60040, account, account == null ? 0 : account.playerId);
        case 60050:
            return leaveGuild(60050, account, num(fields, "MakeQueue.880"));
        case 60000:
            return createGuild(account, fields.get("MakeQueue.850"), fields.get("MakeQueue.851"));
        case 60020:
        case 80007:
        case 80008:
        case 80009:
            return guild(type, account, (long) num(fields, "MakeQueue.862"));
        case 70000:
            // the operator's notice (com.obreto.ms.server.notice), which the game counts down (rank 0)
            JsonObject notice = result(70000, 1);
            block(notice, 70000).addProperty("NR_PingProcess.35", System.getProperty(SERVER + ".notice", ""));
            return notice;
        case 113:
            return toyState(account);
        case 39:
            return claimChapter(account, num(fields, "MakeQueue.209"), num(fields, "MakeQueue.211"), num(fields, "MakeQueue.213"));
        case 40:
        case 42:
            return stageStart(account, type, num(fields, "MakeQueue.129"));
        case 41:
            return stageEnd(account, fields);
        case 110:
            return toyStart(account, num(fields, "MakeQueue.596"));
        case 111:
            return toyEnd(account, num(fields, "MakeQueue.603"), fields.get("MakeQueue.607"));
        case 112:
            return toyRanking();
        case 230:
        case 231:
        case 232:
        case 233:
            return mine(type, account, fields);
        case 602:
            // the raid's damage report, which lowers the boss's health that the next start gives
            int report = Checksums.netEncode(seed(account), num(fields, "MakeQueue.935") + num(fields, "MakeQueue.937"));
            boolean counted = account != null && String.valueOf(report).equals(fields.get("MakeQueue.939"));
            if (counted)
                account.raidDamage += num(fields, "MakeQueue.935");
            JsonObject raidEnd = checked(type, account, report, fields.get("MakeQueue.939"));
            if (counted) {
                // the boss's health left, the damage dealt in all, two counters nothing here keeps and
                // the units it levelled (none)
                block(raidEnd, 602).addProperty("NR_GuildProcess.115", Math.max(0, RAID_HEALTH - account.raidDamage));
                block(raidEnd, 602).addProperty("NR_GuildProcess.116", account.raidDamage);
                block(raidEnd, 602).addProperty("NR_GuildProcess.117", 0);
                block(raidEnd, 602).addProperty("NR_GuildProcess.118", 0);
                block(raidEnd, 602).add("NR_GuildProcess.119", new JsonArray());
            }
            return raidEnd;
        case 60100:
            // the raid's entry (564): the entries made, those left of the day's 7, 0
            if (account == null || account.raidEntries >= 7)
                return result(60100, -1);
            JsonObject entry = result(60100, 1);
            block(entry, 60100).addProperty("NR_GuildProcess.99", ++account.raidEntries);
            block(entry, 60100).addProperty("NR_GuildProcess.100", 7 - account.raidEntries);
            block(entry, 60100).addProperty("NR_GuildProcess.101", 0);
            return entry;
        case 603:
            return raidState(account);
        case 604:
            // the raid's sync (every 900 frames): 1 (the raid is over, its boss down, and the
            // battle ends) or 0 (it goes on)
            return result(604, account == null ? -1 : account.raidDamage >= RAID_HEALTH ? 1 : 0);
        case 601:
            return raidStart(account);
        case 92:
            return arenaEnd(account, num(fields, "MakeQueue.499"), fields.get("MakeQueue.505"), fields.get("MakeQueue.507"), fields);
        case 91:
        case 702:
            return battleStart(account, type, num(fields, "MakeQueue.680"));
        case 703:
            return towerWin(account, num(fields, "MakeQueue.687"), fields.get("MakeQueue.689"), fields.get("MakeQueue.691"));
        case 210:
            return warRecord(account);
        case 221:
            return warStart(account);
        case 211:
            // the war's fight cards: the stand-in keeps none (the war's other guilds don't fight)
            JsonObject fights = result(211, account == null ? -1 : 1);
            block(fights, 211).add("NR_GuildProcess.221", new JsonArray());
            return fights;
        case 222:
            return warEnd(account, num(fields, "MakeQueue.1149"), num(fields, "MakeQueue.1151"), num(fields, "MakeQueue.1153"),
                    fields.get("MakeQueue.1155"));
        case 201:
            return deliver(fields);
        case 20:
        case 21:
            return friends(type, account, type == 20 ? null : fields.get("MakeQueue.57"));
        case 22:
            return follow(account, num(fields, "MakeQueue.63"));
        case 24:
            return visit(account, num(fields, "MakeQueue.75"));
        case 730:
            // the tutorial's step, which the login hands back: the step kept and the five lane
            // values (none kept: -1, as a new save and the day's reset have them)
            if (account == null)
                return result(730, -1);
            account.tutorialStep = Math.max(account.tutorialStep, num(fields, "MakeQueue.1035"));
            JsonObject step = result(730, 1);
            block(step, 730).addProperty("NR_MenuAndMapProcess.130", account.tutorialStep);
            block(step, 730).addProperty("NR_MenuAndMapProcess.131", joined(empty(5, -1), "NR_MenuAndMapProcess.132"));
            return step;
        case 50:
        case 51:
        case 52:
        case 59:
        case 60:
        case 61:
        case 102:
            return heroPageSave(type, account, fields);
        case 710:
        case 712:
            return pets(type, account, fields);
        case 701:
        case 704:
        case 705:
        case 706:
        case 707:
            return tower(type, account, fields);
        case 80:
            return missionReport(account, fields);
        case 44:
            return bombing(account, fields);
        case 80000:
        case 80001:
        case 80002:
        case 80003:
        case 80004:
        case 80006:
        case 80010:
            return gym(type, account, fields);
        case 214:
        case 216:
        case 217:
        case 219:
        case 220:
        case 224:
        case 225:
            return war(type, account, fields);
        case 606:
        case 60070:
        case 60090:
            return guildMember(type, account, fields);
        case 73:
        case 75:
        case 85:
        case 124:
        case 202:
        case 227:
        case 300:
            return claim(type, account);
        case 732:
            return account == null ? result(732, -1) : synthesis(account, fields.get("MakeQueue.385"));
        case 10010:
            return collected(account, num(fields, "MakeQueue.580"), num(fields, "MakeQueue.582"));
        case 10011:
            return setReward(account, num(fields, "MakeQueue.589"));
        case 45:
            return upgrade(account, 45, num(fields, "MakeQueue.220"), num(fields, "MakeQueue.222"));
        case 47:
            return upgrade(account, 47, num(fields, "MakeQueue.238"), num(fields, "MakeQueue.240"));
        case 46:
            return gemUpgrade(account, num(fields, "MakeQueue.229"), num(fields, "MakeQueue.231"));
        case 123:
            return expand(account);
        case 70:
            return account == null ? result(70, -1) : draw(account, num(fields, "MakeQueue.439"), num(fields, "MakeQueue.441") == 1);
        case 71:
            return account == null ? result(71, -1) : exchangeGold(account, num(fields, "MakeQueue.448"));
        case 72:
            return account == null ? result(72, -1) : resource(account, num(fields, "MakeQueue.455"));
        case 53:
            return enhance(account, fields);
        case 54:
            return fusion(account, fields.get("MakeQueue.312"), fields.get("MakeQueue.314"));
        case 55:
            return transcend(account, fields.get("MakeQueue.321"), "0".equals(fields.get("MakeQueue.327")) ? fields.get("MakeQueue.323") : null);
        case 150:
            return limitBreak(account, fields.get("MakeQueue.367"), num(fields, "MakeQueue.369"));
        case 151:
            return combine(account, String.valueOf(fields.get("MakeQueue.376")).split(","));
        case 160:
            return episodeStart(account, num(fields, "MakeQueue.107"), num(fields, "MakeQueue.109") == 2);
        case 161:
            return episodeEnd(account, num(fields, "MakeQueue.116"));
        case 170:
            return miniGameStart(account, num(fields, "MakeQueue.1048"));
        case 171:
            return miniGameEnd(account, num(fields, "MakeQueue.1053"), num(fields, "MakeQueue.1055"), num(fields, "MakeQueue.1057"));
        case 740:
        case 741:
        case 742:
        case 743:
        case 744:
        case 745:
            return account == null ? result(type, -1) : infinite(type, account, fields);
        default:
            // a type that no job of the game sends (README, "Game server and CDN"): an error result
            return data.getAsJsonObject("blocks").has(String.valueOf(type)) ? result(type, -1) : new JsonObject();
        }
    }

    /**
     * The infinite mode (types 740-745), from the account's data. 740: its state (its place among
     * every account's best time, -1 without one; its best time; the ranking's end, next Monday like
     * the season's; the nine slots with their buffs; the battle running) and the top ten. 741: a
     * buff (one of the INFI_BUFF_KINDS ability codes, battle2.GameConstants) for each slot for INFI_BUFF_PRICE gems (-1 without them), and the
     * gems left. 742: the nine slots (the account's heroes, each once, or -1). 743: the
     * battle's start (running, 1), refused (-1) without a hero in each team of three slots or in
     * the ranking's last hour. 744: the battle's end, its time checked with its encoding, which
     * keeps the best time; -1 with none running. 745: the battle's finish (the game sends it once
     * 744 is answered), -165 with none running.
     */
    static final int INFI_BUFF_PRICE = 300, INFI_BUFF_KINDS = 38;

    private JsonObject infinite(int type, Account a, Map<String, String> fields) {
        String I = "NR_InfiProcess.";
        long end = nextMonday();
        JsonObject answer = result(type, 1);
        switch (type) {
        case 740:
            List<Account> ranked = new ArrayList<>();
            for (Account other : accounts.values())
                if (other.infiBest > 0)
                    ranked.add(other);
            ranked.sort((x, y) -> y.infiBest - x.infiBest);
            JsonObject b = block(answer, 740), slots = new JsonObject();
            b.addProperty(I + 3, a.infiBest > 0 ? ranked.indexOf(a) + 1 : -1);
            b.addProperty(I + 4, a.infiBest);
            b.addProperty(I + 5, time(end));
            for (int i = 0; i < 9; i++) {
                slots.addProperty(I + 7 + i, a.infiSlots[i]);
                slots.addProperty(I + 8 + i, a.infiBuffs[i]);
            }
            slots.addProperty(I + 9, a.infiRunning);
            b.add(I + 6, slots);
            JsonArray top = new JsonArray();
            for (int i = 0; i < ranked.size() && i < 10; i++) {
                JsonObject row = new JsonObject();
                row.addProperty(I + 12, i + 1);
                row.addProperty(I + 13, ranked.get(i).nickname);
                row.addProperty(I + 14, ranked.get(i).infiBest);
                top.add(row);
            }
            b.add(I + 10, top);
            return answer;
        case 741:
            if (a.cash < INFI_BUFF_PRICE)
                return result(741, -1);
            a.cash -= INFI_BUFF_PRICE;
            List<String> buffs = new ArrayList<>();
            for (int i = 0; i < 9; i++)
                buffs.add(String.valueOf(a.infiBuffs[i] = (int) (Math.random() * INFI_BUFF_KINDS)));
            block(answer, 741).addProperty(I + 19, a.cash);
            block(answer, 741).addProperty(I + 20, String.join(I + 21, buffs));
            return answer;
        case 742:
            // the nine after the list's empty start (MakeQueue.762), split at MakeQueue.763
            String[] sent = String.valueOf(fields.get("MakeQueue.764")).replaceFirst("^MakeQueue\\.762", "").split("MakeQueue\\.763");
            long[] heroes = new long[9];
            for (int i = 0; i < 9; i++) {
                heroes[i] = sent.length == 9 && sent[i].matches("-?\\d+") ? Long.parseLong(sent[i]) : -2;
                boolean own = hero(a, String.valueOf(heroes[i])) != null;
                if (heroes[i] != -1 && !own || own && Arrays.asList(sent).subList(0, i).contains(sent[i]))
                    return result(742, -1);
            }
            System.arraycopy(heroes, 0, a.infiSlots, 0, 9);
            return answer;
        case 743:
            for (int team = 0; team < 9; team += 3)
                if (a.infiSlots[team] < 0 && a.infiSlots[team + 1] < 0 && a.infiSlots[team + 2] < 0)
                    return result(743, -1);
            if (end - System.currentTimeMillis() <= 3600000L)
                return result(743, -1);
            a.infiRunning = 1;
            block(answer, 743).addProperty(I + 30, a.infiRunning);
            return answer;
        case 744:
            if (a.infiRunning == 0)
                return result(744, -1);
            int time = num(fields, "MakeQueue.776"), expected = Checksums.netEncode(seed(a), time);
            if (String.valueOf(expected).equals(fields.get("MakeQueue.778"))) {
                a.infiBest = Math.max(a.infiBest, time);
            }
            return checked(744, a, expected, fields.get("MakeQueue.778"));
        default:
            if (a.infiRunning == 0)
                return result(745, -165);
            a.infiRunning = 0;
            return answer;
        }
    }

    /**
     * The next Monday's midnight: the end of the week's rankings (as the ping state's season), or
     * the time (ms) of the setting com.obreto.ms.server.weekEnd.
     */
    static long nextMonday() {
        if (Long.getLong(SERVER + ".weekEnd") != null)
            return Long.getLong(SERVER + ".weekEnd");
        Calendar day = Calendar.getInstance();
        for (int field : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND })
            day.set(field, 0);
        do
            day.add(Calendar.DATE, 1);
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        return day.getTimeInMillis();
    }

    /**
     * The mine and its boss battle (types 230-233): a formation slot (rank 0-3) takes one of the
     * account's heroes (its id) or -1; the state is the plays left, the four slots' hero ids and the
     * kind of hero the list admits (3: every kind); a start spends a play and needs a hero in a
     * slot; the end (checksummed like the other battles' ends) adds the level reached to each of
     * the three mine amounts, which its answer hands out (the game shows what each gained).
     */
    private JsonObject mine(int type, Account a, Map<String, String> fields) {
        int rank = num(fields, "MakeQueue.1191");
        long hero = fields.containsKey("MakeQueue.1189") ? Long.parseLong(fields.get("MakeQueue.1189")) : -1;
        boolean ok = a != null && (type != 230 || rank >= 0 && rank < 4 && (hero == -1 || hero(a, String.valueOf(hero)) != null));
        if (ok && type == 232)
            ok = a.minePlays > 0 && Arrays.stream(a.mineSlots).anyMatch(id -> id >= 0);
        if (!ok)
            return result(type, -1);
        String M = "NR_MineProcess.";
        JsonObject answer = result(type, 1), b = block(answer, type);
        if (type == 230) {
            a.mineSlots[rank] = hero;
        } else if (type == 231) {
            b.addProperty(M + 7, a.minePlays);
            for (int i = 0; i < 4; i++)
                b.addProperty(M + 8 + i, a.mineSlots[i]);
            b.addProperty(M + 9, 3);
        } else if (type == 232) {
            b.addProperty(M + 14, --a.minePlays);
        } else {
            int level = num(fields, "MakeQueue.1204");
            answer = checked(type, a, Checksums.endGamePage(seed(a), level, 0, 0, 0, 0), fields.get("MakeQueue.1206"));
            b = block(answer, type);
            for (int i = 0; i < 3 && b.get(M + 18).getAsInt() == 1; i++) {
                a.mineAmounts[i] += level;
                b.addProperty(M + (19 + i), a.mineAmounts[i]);
                b.addProperty(M + (22 + i), a.mineAmounts[i]);
            }
        }
        return answer;
    }

    /**
     * Type 123, the list expansion: the account's cash pays EXPAND_PRICE (the game's
     * PriceTables.expandPrices) for EXPAND_STEP more places ("+20" on the expand button), up to
     * EXPAND_LIMIT (GameConfig2's caps); the answer holds the new size and the limit. Too little
     * cash answers -1, a full list -2.
     */
    static final int EXPAND_PRICE = 100, EXPAND_STEP = 20, EXPAND_LIMIT = 700;
    /** A new account's boss battle plays (type 232 spends one). */
    static final int MINE_PLAYS = 5;

    /**
     * Type 170, a minigame's start from the picker (StageClearMenu): kind 1 (doubled) MINI_DOUBLED
     * times, kind 2 (normal) MINI_NORMAL times, as the picker offers them; the answer holds both
     * counts of starts made. Past its limit (or another kind) a start answers -1.
     */
    static final int MINI_DOUBLED = 2, MINI_NORMAL = 1;

    private JsonObject miniGameStart(Account a, int kind) {
        if (a == null)
            return result(170, -1);
        newDay(a);
        if (kind != 1 && kind != 2 || (kind == 1 ? a.miniDoubled >= MINI_DOUBLED : a.miniNormal >= MINI_NORMAL))
            return result(170, -1);
        if (kind == 1)
            a.miniDoubled++;
        else
            a.miniNormal++;
        a.miniStarted = kind;
        JsonObject answer = result(170, 1);
        block(answer, 170).addProperty("NR_GameProcess.201", a.miniDoubled);
        block(answer, 170).addProperty("NR_GameProcess.202", a.miniNormal);
        return answer;
    }

    /**
     * The day's counters (the tower's free entries, the minigame picker's starts, the episodes'
     * replays, the friends sent a cookie) count per day: a new day starts them again.
     */
    private static void newDay(Account a) {
        String today = java.time.LocalDate.now().toString();
        if (!today.equals(a.day)) {
            a.day = today;
            a.towerEntries = a.miniDoubled = a.miniNormal = a.replays = 0;
            a.cookiesSent.clear();
        }
    }

    /**
     * Type 171, the started minigame's result: its kind, game (0-4) and levels cleared (0-5); -1
     * without a start of that kind. The last level cleared pays the game's reward
     * (MiniGameData.rewardAmounts, twice for the doubled kind 1): game 0 in gold, game 3 in gems
     * (the others' items, which no answer hands back, are not kept). The answer holds the mission it
     * counts.
     */
    private JsonObject miniGameEnd(Account a, int kind, int game, int levels) {
        if (a == null || kind == 0 || a.miniStarted != kind || game < 0 || game > 4 || levels < 0 || levels > 5)
            return result(171, -1);
        a.miniStarted = 0;
        int reward = levels == 0 ? 0 : com.obreto.ms.kr.minigame.MiniGameData.rewardAmounts[game][levels - 1] * (kind == 1 ? 2 : 1);
        if (game == 0)
            a.gold += reward;
        else if (game == 3)
            a.cash += reward;
        JsonObject answer = result(171, 1);
        block(answer, 171).add("NR_GameProcess.207", missionSlot(a, 171, "NR_GameProcess.", 208));
        return answer;
    }

    private JsonObject expand(Account a) {
        if (a == null || a.cash < EXPAND_PRICE)
            return result(123, -1);
        if (a.capacity + EXPAND_STEP > EXPAND_LIMIT)
            return result(123, -2);
        a.cash -= EXPAND_PRICE;
        a.capacity += EXPAND_STEP;
        JsonObject answer = result(123, 1);
        block(answer, 123).addProperty("NR_ShopProcess.96", a.capacity);
        block(answer, 123).addProperty("NR_ShopProcess.97", EXPAND_LIMIT);
        return answer;
    }

    /**
     * Type 160, an episode's start (the episode list's 800-804): the episode (one a chapter of the
     * master data's story table) whose chapter has all 30 stars of the normal and of the hard
     * stages of the account's captain, as a first play (not cleared yet) or a replay (cleared, at
     * most REPLAYS a day); else -1, a replay of an episode not cleared or a first play of a cleared
     * one -2, no replay left -3. The answer: the BB shots, their clock, a value that nothing of the
     * game reads (0) and the day's replays.
     */
    static final int REPLAYS = 2;

    private JsonObject episodeStart(Account a, int episode, boolean replay) {
        if (a == null || episode < 0 || episode >= data.getAsJsonObject("master").getAsJsonArray("Set_MasterDB.24").size())
            return result(160, -1);
        for (int difficulty = 0; difficulty < 2; difficulty++) {
            int stars = 0;
            for (int stage = episode * 10; stage < episode * 10 + 10; stage++)
                stars += a.stars[difficulty][a.captain][stage];
            if (stars < 30)
                return result(160, -1);
        }
        if (replay != a.episodes.contains(episode))
            return result(160, -2);
        newDay(a);
        if (replay && a.replays >= REPLAYS)
            return result(160, -3);
        if (replay)
            a.replays++;
        a.episode = episode;
        JsonObject answer = result(160, 1);
        JsonObject b = block(answer, 160);
        b.addProperty("NR_GameProcess.185", a.shots);
        b.addProperty("NR_GameProcess.186", time(System.currentTimeMillis()));
        b.addProperty("NR_GameProcess.187", 0);
        b.addProperty("NR_GameProcess.188", a.replays);
        return answer;
    }

    /**
     * Type 161, the started episode's result (its episode, the time used, a replay or not): the
     * episode is cleared; the answer lists the mission it counts. Another episode than the one
     * started, or none, answers -1.
     */
    private JsonObject episodeEnd(Account a, int episode) {
        if (a == null || a.episode < 0 || a.episode != episode)
            return result(161, -1);
        a.episode = -1;
        a.episodes.add(episode);
        JsonObject answer = result(161, 1);
        block(answer, 161).add("NR_GameProcess.193", missionSlot(a, 161, "NR_GameProcess.", 194));
        return answer;
    }

    /**
     * Type 201, the delivery of store orders (MakeQueue.629: [{MakeQueue.625: order id}]) to the
     * player of MakeQueue.630. An order that the platform verified for the account's member is
     * credited once (item code 1, 100 cash); a repeated order answers -73 (already delivered), one
     * the platform did not verify -1. The answer carries the save values the server holds: the
     * captain and the cash, the rest at a new player's values (the login sends none of them).
     */
    private JsonObject deliver(Map<String, String> fields) {
        Account a = null;
        for (Account candidate : accounts.values())
            if (String.valueOf(candidate.playerId).equals(fields.get("MakeQueue.630")))
                a = candidate;
        if (a == null)
            return result(201, -1);
        String I = "NR_ItemProcess.";
        JsonObject answer = result(201, 1), b = block(answer, 201);
        JsonArray items = new JsonArray();
        for (JsonElement e : JsonParser.parseString(fields.get("MakeQueue.629")).getAsJsonArray()) {
            String order = e.getAsJsonObject().get("MakeQueue.625").getAsString();
            String product = a.orders.containsKey(order) ? a.orders.get(order) : verifiedProduct(a.memberId, order);
            int code = a.orders.containsKey(order) ? -73 : product == null ? -1 : 1;
            if (code == 1) {
                a.orders.put(order, product);
                a.cash += 100;
            }
            JsonObject item = new JsonObject();
            item.addProperty(I + 24, order);
            item.addProperty(I + 25, product == null ? "" : product);
            item.addProperty(I + 28, code);
            items.add(item);
        }
        for (int key : new int[] { 7, 8, 10, 11, 14, 22, 35, 36, 37 })
            b.addProperty(I + key, 0);
        b.addProperty(I + 9, a.captain);
        for (int key : new int[] { 12, 13, 21 })
            b.addProperty(I + key, "0");
        b.addProperty(I + 15, String.join(I + 16, Collections.nCopies(6, "0")));
        b.addProperty(I + 17, String.join(I + 18, Collections.nCopies(4, "0")));
        b.addProperty(I + 19, String.join(I + 20, Collections.nCopies(3, "0")));
        b.add(I + 23, items);
        b.addProperty(I + 26, time(System.currentTimeMillis()));
        b.addProperty(I + 27, a.cash);
        b.add(I + 145, new JsonArray());
        return answer;
    }

    /**
     * The product of an order that the platform server verified (or finished) for this member, as
     * the game's server asks the publisher; null for any other order. The two stand-ins share the
     * JVM, so this asks the platform's payments.
     */
    private static String verifiedProduct(String memberId, String order) {
        try {
            return PlatformServer.start().verifiedProduct(memberId, order);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Type 110, a toy round starts: one of the account's entry tickets for the one-button mode (0),
     * two for the three-button mode (1), refused (-1) without them; the tickets left and a fresh net
     * seed for the end's checksum (111).
     */
    private JsonObject toyStart(Account a, int mode) {
        int cost = mode == 1 ? 2 : 1;
        if (a == null || a.toyTickets < cost)
            return result(110, -1);
        a.toyTickets -= cost;
        a.toyMode = mode;
        a.netSeed = seed("N");
        JsonObject answer = result(110, 1);
        block(answer, 110).addProperty("NR_GameProcess.144", a.toyTickets);
        block(answer, 110).addProperty("NR_GameProcess.145", a.netSeed);
        return answer;
    }

    /**
     * The toy round's end (type 111): the score, checked with its encoding, of the round entered
     * (else -1) becomes the account's best if higher; a fresh seed and the mission it counts. The
     * values nothing in the game reads (NR_GameProcess.150, 152, 153) are 0; the mission it counts.
     */
    private JsonObject toyEnd(Account a, int score, String sent) {
        if (a == null || a.toyMode < 0)
            return result(111, -1);
        JsonObject answer = checked(111, a, Checksums.netEncode(seed(a), score), sent);
        if (block(answer, 111).get("NR_GameProcess.149").getAsInt() != 1)
            return answer;
        if (score > a.toyBest) {
            a.toyBest = score;
            a.toyBestMode = a.toyMode;
        }
        a.toyMode = -1;
        a.toyRounds++;
        a.netSeed = seed("N");
        JsonObject b = block(answer, 111);
        b.addProperty("NR_GameProcess.150", 0);
        b.addProperty("NR_GameProcess.151", a.netSeed);
        b.addProperty("NR_GameProcess.152", 0);
        b.addProperty("NR_GameProcess.153", 0);
        b.add("NR_GameProcess.156", missionSlot(a, 111, "NR_GameProcess.", 157));
        return answer;
    }

    /**
     * The toy ranking (type 112): the accounts with a reported score, best first, each row (in the
     * arena ranking's order) its place, player id, avatar (its captain), nickname, best score and
     * the mode it was played in; the two counts after it (NR_GameProcess.172, 173) are 0.
     */
    private JsonObject toyRanking() {
        List<Account> ranked = new ArrayList<>();
        for (Account other : accounts.values())
            if (other.toyBest >= 0)
                ranked.add(other);
        ranked.sort((x, y) -> y.toyBest - x.toyBest);
        JsonArray rows = new JsonArray();
        for (int i = 0; i < ranked.size(); i++) {
            Account r = ranked.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("NR_GameProcess.165", i + 1);
            row.addProperty("NR_GameProcess.166", r.playerId);
            row.addProperty("NR_GameProcess.167", r.captain);
            row.addProperty("NR_GameProcess.168", r.nickname);
            row.addProperty("NR_GameProcess.169", r.toyBest);
            row.addProperty("NR_GameProcess.170", r.toyBestMode);
            rows.add(row);
        }
        JsonObject answer = result(112, 1), counts = new JsonObject();
        block(answer, 112).add("NR_GameProcess.164", rows);
        counts.addProperty("NR_GameProcess.172", 0);
        counts.addProperty("NR_GameProcess.173", 0);
        block(answer, 112).add("NR_GameProcess.171", counts);
        return answer;
    }

    /**
     * Type 40, a stage starts, and 42, its retry (under its own keys): its star goals (the base's
     * health left in percent, the shots that must hit), a fresh net seed for the end's checksum,
     * the BB shots left and the server time.
     */
    private JsonObject stageStart(Account a, int type, int stage) {
        if (a == null)
            return result(type, -1);
        // the path holds the start (40) and the retry (42), answered in that order: the start
        // spends the shot and makes the seed, the retry's block repeats them
        if (type == 40) {
            a.netSeed = seed("N");
            a.shots--;
        }
        JsonObject answer = result(type, 1);
        JsonObject b = block(answer, type);
        int key = type == 40 ? 3 : 12;
        b.addProperty("NR_GameProcess." + key, 30 + stage % 5 * 10);
        b.addProperty("NR_GameProcess." + (key + 1), 3 + stage % 3);
        b.addProperty("NR_GameProcess." + (key + 2), a.netSeed);
        b.addProperty("NR_GameProcess." + (key + 3), a.shots);
        b.addProperty("NR_GameProcess." + (key + 4), time(System.currentTimeMillis()));
        return answer;
    }

    /**
     * Type 39, the world map's claim of a chapter (captain, difficulty, chapter): once, when its ten
     * stages all have 3 stars; else -1.
     */
    private JsonObject claimChapter(Account a, int hero, int difficulty, int chapter) {
        if (a == null || chapter < 0 || chapter >= 22 || a.chapters[hero][difficulty][chapter])
            return result(39, -1);
        for (int stage = chapter * 10; stage < chapter * 10 + 10; stage++)
            if (a.stars[difficulty][hero][stage] < 3)
                return result(39, -1);
        a.chapters[hero][difficulty][chapter] = true;
        return result(39, 1);
    }

    /**
     * Type 41, a stage ends with its stars (1 to 4, 4 counts as 1): checked with the seed of the
     * start, it pays 10 gold a star and stage and 5 exp a stage, a level for each of the game's
     * UpgradeCurve.levelExp; the answer holds the gold earned, the exp gained, the level, exp and
     * exp to the next level, and the gold in all.
     */
    private JsonObject stageEnd(Account a, Map<String, String> fields) {
        int stage = num(fields, "MakeQueue.140"), hero = num(fields, "MakeQueue.142");
        int difficulty = num(fields, "MakeQueue.144"), stars = num(fields, "MakeQueue.146");
        int expected = Checksums.endGamePage(seed(a), stage, difficulty, hero, stars, num(fields, "MakeQueue.150"));
        if (a == null || !String.valueOf(expected).equals(fields.get("MakeQueue.152")))
            return checked(41, a, expected, fields.get("MakeQueue.152"));
        int gold = 10 * (stage + 1) * (stars == 4 ? 1 : stars);
        a.stars[difficulty][hero][stage] = Math.max(a.stars[difficulty][hero][stage], stars == 4 ? 1 : stars);
        a.gold += gold;
        a.exp += 5 * (stage + 1);
        for (int[] need = com.obreto.ms.kr.battle.UpgradeCurve.levelExp; a.exp >= need[a.level - 1]; a.level++)
            a.exp -= need[a.level - 1];
        JsonObject answer = result(41, 1);
        JsonObject b = block(answer, 41);
        // .28-.33: potions, scrolls, two counts, keys, crystals (the stand-in keeps none of them)
        int[] values = { gold, 5 * (stage + 1), 0, a.level, a.exp, com.obreto.ms.kr.battle.UpgradeCurve.levelExp[a.level - 1], a.gold, 0, 0, 0, 0, 0, 0 };
        for (int i = 0; i < values.length; i++)
            b.addProperty("NR_GameProcess." + (21 + i), values[i]);
        b.addProperty("NR_GameProcess.34", a.netSeed);
        b.addProperty("NR_GameProcess.35", 0);
        for (int key : new int[] { 42, 47, 52 })
            b.add("NR_GameProcess." + key, new JsonArray());
        b.add("NR_GameProcess.62", missionSlot(a, 41, "NR_GameProcess.", 63));
        return answer;
    }

    /** Three pet slots with no pet (a pet slot of -1), as a new player's. */
    private static JsonArray noPets() {
        JsonArray pets = new JsonArray();
        for (int slot = 0; slot < 3; slot++) {
            JsonObject pet = new JsonObject();
            pet.addProperty("slot_idx", slot);
            pet.addProperty("petslot", -1);
            pet.addProperty("petlevel", 0);
            pet.addProperty("petslotlevel", 0);
            pets.add(pet);
        }
        return pets;
    }

    /**
     * Type 91, the arena's fight, and type 702, a tower floor: a fresh net seed (the key of the
     * end's checksum); the fight takes one of the fights left (none left: -1) and gets those left
     * and the end of the search's window, the floor its number and the day's free entries taken
     * with this one (-1 once TowerScreen.REQUIRED_COUNT are taken; a new day gives them back).
     */
    private JsonObject battleStart(Account a, int type, int floor) {
        if (a == null || type == 91 && total(a, 4) <= 0)
            return result(type, -1);
        if (type == 702) {
            newDay(a);
            if (a.towerEntries >= com.obreto.ms.kr.ui.TowerScreen.REQUIRED_COUNT)
                return result(type, -1);
            a.towerEntries++;
        }
        a.netSeed = seed("N");
        JsonObject answer = result(type, 1);
        JsonObject b = block(answer, type);
        if (type == 91) {
            b.addProperty("NR_PvpProcess.13", addTotal(a, 4, -1));
            b.addProperty("NR_PvpProcess.14", time(a.searchEnd));
            b.addProperty("NR_PvpProcess.15", a.netSeed);
        } else {
            b.addProperty("NR_TowerProcess.11", a.netSeed);
            b.addProperty("NR_TowerProcess.12", floor);
            b.addProperty("NR_TowerProcess.13", a.towerEntries);
            b.addProperty("NR_TowerProcess.14", 0);
        }
        return answer;
    }

    /**
     * Type 92, an arena fight's result (winner 0: the player's side won, 1: it lost), checked with
     * the fight's seed and its record: a win adds 20 points and one to the streak, a loss takes 5
     * (to 0) and ends the streak; the answer holds the points, the streak, the fights, wins and
     * losses, the result's time and a fresh seed, with no reward.
     */
    private JsonObject arenaEnd(Account a, int winner, String record, String encoded, Map<String, String> fields) {
        if (a == null)
            return result(92, -1);
        int expected = Checksums.pvpEndPage(seed(a), winner, record == null ? "" : record);
        JsonObject answer = checked(92, a, expected, encoded);
        if (!String.valueOf(expected).equals(encoded))
            return answer;
        boolean won = winner == 0;
        a.arenaPoints = Math.max(0, a.arenaPoints + (won ? 20 : -5));
        a.arenaStreak = won ? a.arenaStreak + 1 : 0;
        if (won)
            a.arenaWins++;
        else
            a.arenaLosses++;
        recordFight(a, won, won ? 20 : 5, fields);
        a.netSeed = seed("N");
        JsonObject b = block(answer, 92);
        for (int key = 22; key <= 37; key++)
            b.addProperty("NR_PvpProcess." + key, 0);
        b.addProperty("NR_PvpProcess.23", a.arenaPoints);
        b.addProperty("NR_PvpProcess.24", arenaPlace(a));
        b.addProperty("NR_PvpProcess.26", a.arenaStreak);
        b.addProperty("NR_PvpProcess.31", time(System.currentTimeMillis()));
        b.addProperty("NR_PvpProcess.33", a.netSeed);
        b.addProperty("NR_PvpProcess.34", a.arenaWins + a.arenaLosses);
        b.addProperty("NR_PvpProcess.35", a.arenaWins);
        b.addProperty("NR_PvpProcess.36", a.arenaLosses);
        b.add("NR_PvpProcess.44", new JsonArray());
        return answer;
    }

    /**
     * Type 703, a tower floor won (the floor, 0-based, and the points, encoded with the start's
     * seed): the highest floor cleared, a fresh seed, the floors cleared and lost, no slot item.
     */
    private JsonObject towerWin(Account a, int floor, String points, String encoded) {
        int expected;
        try {
            expected = Checksums.netEncode(seed(a), Integer.parseInt(points));
        } catch (RuntimeException e) {
            return result(703, -1);
        }
        JsonObject answer = checked(703, a, expected, encoded);
        if (!String.valueOf(expected).equals(encoded))
            return answer;
        a.towerFloor = Math.max(a.towerFloor, floor + 1);
        a.towerPoints = Integer.parseInt(points);
        a.netSeed = seed("N");
        JsonObject b = block(answer, 703);
        b.addProperty("NR_TowerProcess.19", a.netSeed);
        b.addProperty("NR_TowerProcess.20", a.towerFloor);
        b.addProperty("NR_TowerProcess.21", 0);
        b.add("NR_TowerProcess.22", new JsonArray());
        return answer;
    }

    /** A fresh seed for the game's net or mission encoding: the prefix and a random hex number. */
    private static String seed(String prefix) {
        return prefix + Long.toHexString(Double.doubleToLongBits(Math.random()));
    }

    /**
     * Type 603, the guild raid's state: open (0) while its boss has health left, else settling (1);
     * its end (a day on), the next raid's coming (an hour later) and refresh (two days on); the
     * boss's health left (as type 601 gives it) and the guild's members with the damage each did,
     * ranked by it.
     */
    private JsonObject raidState(Account a) {
        Guild g = a == null ? null : guilds.get(a.guildId);
        if (g == null)
            return result(603, -1);
        JsonObject answer = result(603, 1);
        JsonObject b = block(answer, 603);
        String G = "NR_GuildProcess.";
        long now = System.currentTimeMillis(), day = 24 * 3600000L;
        int health = Math.max(0, RAID_HEALTH - a.raidDamage);
        b.addProperty(G + 127, 0);
        b.addProperty(G + 128, 0);
        for (int key = 129; key <= 131; key++)
            b.addProperty(G + key, time(now));
        b.addProperty(G + 132, health > 0 ? 0 : 1);
        b.addProperty(G + 133, time(now + day));
        b.addProperty(G + 134, time(now + 2 * day));
        b.addProperty(G + 135, time(now + day + 3600000L));
        b.addProperty(G + 136, health);
        b.addProperty(G + 137, 0);
        b.addProperty(G + 138, 0);
        List<Account> ranked = new ArrayList<>(g.members);
        ranked.sort((x, y) -> y.raidDamage - x.raidDamage);
        JsonArray members = new JsonArray();
        for (Account m : ranked) {
            JsonObject row = new JsonObject();
            row.addProperty(G + 140, m.playerId);
            row.addProperty(G + 141, m.raidDamage);
            row.addProperty(G + 142, members.size() + 1);
            members.add(row);
        }
        b.add(G + 139, members);
        return answer;
    }

    /**
     * Type 601, the guild raid starts: the boss's health left (the first raid's, RAID_HEALTH, less the
     * damage reported), the event's stage and round, the pending slot, a fresh net seed.
     */
    private JsonObject raidStart(Account a) {
        if (a == null)
            return result(601, -1);
        a.netSeed = seed("N");
        JsonObject answer = result(601, 1);
        JsonObject b = block(answer, 601);
        String G = "NR_GuildProcess.";
        b.addProperty(G + 106, Math.max(0, RAID_HEALTH - a.raidDamage));
        for (int key = 107; key <= 109; key++)
            b.addProperty(G + key, 0);
        b.addProperty(G + 110, a.netSeed);
        return answer;
    }

    /**
     * Type 210, the guild war's record (the game reads it as plain JSON, Stage.readRecord): the
     * account's guild (or the account alone) against a rival guild of the "arena" players, both
     * in division 0 (10 cells), each member at a cell with the account's starter heroes.
     */
    private JsonObject warRecord(Account a) {
        JsonObject answer = result(210, 1);
        Guild g = a == null ? null : guilds.get(a.guildId);
        List<String> own = new ArrayList<>(), rival = new ArrayList<>();
        if (g != null)
            for (Account m : g.members)
                own.add(m.nickname);
        else if (a != null)
            own.add(a.nickname);
        for (JsonElement e : data.getAsJsonArray("arena"))
            rival.add(e.getAsJsonObject().get("name").getAsString());
        JsonArray sides = new JsonArray();
        // a side's level as the war page's header draws it: the guild info's level (60020's .25) + 1
        sides.add(warSide(g == null ? "G" + (a == null ? 0 : a.playerId) : g.name, g == null ? 0 : g.id, own,
                g == null ? 1 : guildLevel(g) + 1));
        sides.add(warSide("Rival", 1, rival, 1));
        block(answer, 210).add("guilds", sides);
        return answer;
    }

    private JsonObject warSide(String name, long id, List<String> members, int level) {
        JsonObject side = new JsonObject();
        side.addProperty("name", name);
        side.addProperty("level", level);
        side.addProperty("division", 0);
        side.addProperty("mark", 0);
        side.addProperty("point", 0);
        side.addProperty("idx", id);
        JsonArray list = new JsonArray();
        for (int pos = 0; pos < members.size(); pos++) {
            JsonObject m = new JsonObject();
            m.addProperty("name", members.get(pos));
            m.addProperty("guildName", name);
            for (String key : new String[] { "tier", "rank", "profilNum", "followMe", "winningCount", "rankpoint", "guildMark" })
                m.addProperty(key, 0);
            m.addProperty("Level", 1);
            JsonObject soldier = new JsonObject();
            for (int i = 0; i < 3; i++)
                soldier.addProperty("soldier_level_" + i, 1);
            m.add("soldier", soldier);
            JsonArray slots = new JsonArray();
            int n = 0;
            for (JsonElement e : data.getAsJsonObject("account").getAsJsonArray("heroes")) {
                JsonObject slot = new JsonObject();
                slot.addProperty("num", e.getAsJsonObject().get("type").getAsInt());
                slot.addProperty("idx", n++);
                slot.addProperty("level", e.getAsJsonObject().get("star").getAsInt());
                for (String key : new String[] { "overPowerCount", "overPowerAtt", "overPowerAttSpeed", "overPowerCool",
                        "overPowerCriDmg", "overPowerCriPer", "overPowerHp", "healthHp", "healthAtt", "skillLevel" })
                    slot.addProperty(key, 0);
                for (int cell = 0; cell < 9; cell++)
                    slot.addProperty("rune_" + cell, -1);
                slots.add(slot);
            }
            m.add("slot_info", slots);
            m.add("rune_info", new JsonArray());
            // no pets (a pet slot of -1) and no war upgrades, as a new player's
            m.add("pet_info", noPets());
            for (String key : new String[] { "war_attup", "war_hpup", "war_speedup" })
                m.addProperty(key, 0);
            m.addProperty("pos", pos);
            m.addProperty("flag", 1);
            m.addProperty("frozen", 0);
            m.addProperty("idx", id * 100 + pos);
            list.add(m);
        }
        side.add("members", list);
        return side;
    }

    /** Type 221, a war battle starts: the war points, a fresh net seed, the three energies. */
    private JsonObject warStart(Account a) {
        if (a == null)
            return result(221, -1);
        a.netSeed = seed("N");
        JsonObject answer = result(221, 1);
        JsonObject b = block(answer, 221);
        String G = "NR_GuildProcess.";
        b.addProperty(G + 262, a.warPoints);
        b.addProperty(G + 263, a.netSeed);
        JsonObject energy = new JsonObject();
        for (int key = 265; key <= 267; key++)
            energy.addProperty(G + key, 0);
        b.add(G + 264, energy);
        return answer;
    }

    /** The war points and gold of a won war battle (division 0, the division that type 210 places every guild in). */
    static final int WAR_WIN_POINTS = 10, WAR_WIN_GOLD = 500;

    /**
     * Type 222, a war battle ends (the attacked camp's row and place, the winner: 0 the attacker),
     * its checksum keyed with the start's seed: a win adds WAR_WIN_POINTS to the account's war
     * points and WAR_WIN_GOLD to its gold; the answer holds the win's gold (pass 1; pass 2, the
     * whole camp's bonus, is not earned), the new total and no level change.
     */
    private JsonObject warEnd(Account a, int row, int place, int winner, String sent) {
        if (a == null)
            return result(222, -1);
        JsonObject answer = checked(222, a, Checksums.endGamePage(seed(a), row, place, winner, 0, 0), sent);
        if (block(answer, 222).get("NR_GuildProcess.273").getAsInt() != 1)
            return answer;
        int points = winner == 0 ? WAR_WIN_POINTS : 0;
        a.warPoints += points;
        a.gold += winner == 0 ? WAR_WIN_GOLD : 0;
        JsonObject b = block(answer, 222);
        String G = "NR_GuildProcess.";
        b.addProperty(G + 274 + 1, winner == 0 ? 1 : 0);
        b.addProperty(G + 275 + 1, winner == 0 ? WAR_WIN_GOLD : 0);
        b.addProperty(G + 276 + 1, 0);
        b.addProperty(G + 274 + 2, 0);
        b.addProperty(G + 276 + 2, 0);
        b.addProperty(G + 277, a.warPoints);
        b.addProperty(G + 278, 0);
        b.add(G + 285, new JsonArray());
        return answer;
    }

    static final String F = "NR_FriendProcess.";
    static final long FRIEND_IDS = 900000200L;

    /**
     * Type 20, the account's friends (the keys 6 to 17 of each row) and the cookies sent today, or
     * type 21, the players who ask to be its friends and whose name holds the searched text (keys
     * 27 to 35).
     */
    private JsonObject friends(int type, Account a, String text) {
        JsonObject answer = result(type, a == null ? -1 : 1);
        if (a == null)
            return answer;
        JsonArray list = new JsonArray();
        int k = type == 20 ? 6 : 27;
        for (int i : type == 20 ? a.friends : a.requests) {
            JsonObject f = data.getAsJsonArray("friends").get(i).getAsJsonObject(), row = new JsonObject();
            String name = f.get("name").getAsString();
            if (text != null && !name.contains(text))
                continue;
            for (int key = k; key <= k + (type == 20 ? 11 : 8); key++)
                row.addProperty(F + key, 0);
            row.addProperty(F + k, FRIEND_IDS + i);
            row.addProperty(F + (type == 20 ? 8 : 28), f.get("captain").getAsInt());
            row.addProperty(F + (type == 20 ? 9 : 29), name);
            row.addProperty(F + (type == 20 ? 10 : 34), "token-" + name);
            row.addProperty(F + (type == 20 ? 14 : 32), time(0));
            row.addProperty(F + (type == 20 ? 17 : 35), f.get("level").getAsInt());
            if (type == 20)
                row.addProperty(F + 7, time(0));
            list.add(row);
        }
        JsonObject b = block(answer, type);
        if (type == 20) {
            newDay(a);
            b.addProperty(F + 3, a.cookiesSent.size());
            b.add(F + 4, list);
        }
        b.add(F + (type == 20 ? 5 : 26), list);
        return answer;
    }

    /** Type 22, the account accepts a player who asks to be its friend; anyone else, -1. */
    private JsonObject follow(Account a, long id) {
        int i = (int) (id - FRIEND_IDS);
        if (a == null || !a.requests.remove(Integer.valueOf(i)))
            return result(22, -1);
        a.friends.add(i);
        JsonObject answer = result(22, 1);
        block(answer, 22).addProperty(F + 40, id);
        return answer;
    }

    /** Type 24, a visit: the base of one of the account's friends (captain, soldiers, generals). */
    private JsonObject visit(Account a, long id) {
        int i = (int) (id - FRIEND_IDS);
        if (a == null || !a.friends.contains(i))
            return result(24, -1);
        JsonObject f = data.getAsJsonArray("friends").get(i).getAsJsonObject();
        JsonObject answer = result(24, 1), b = block(answer, 24);
        for (int key = 52; key <= 61; key++)
            b.addProperty(F + key, 0);
        b.addProperty(F + 52, f.get("captain").getAsInt());
        b.addProperty(F + 53, f.get("name").getAsString());
        b.addProperty(F + 57, time(System.currentTimeMillis()));
        b.addProperty(F + 58, f.get("level").getAsInt());
        for (int s = 0; s < 3; s++)
            b.addProperty(F + (59 + s), f.getAsJsonArray("soldiers").get(s).getAsInt());
        JsonArray generals = new JsonArray();
        for (JsonElement code : f.getAsJsonArray("generals")) {
            JsonObject g = new JsonObject();
            g.addProperty(F + 63, id * 10 + generals.size());
            g.addProperty(F + 64, code.getAsInt());
            g.addProperty(F + 65, f.get("level").getAsInt());
            generals.add(g);
        }
        b.add(F + 62, generals);
        return answer;
    }

    /** The account that sent a request: the one whose player id or name the form carries. */
    private Account sender(Map<String, String> fields) {
        for (Account a : accounts.values())
            if (fields.containsValue(String.valueOf(a.playerId)) || fields.containsValue(a.name))
                return a;
        return current;
    }

    private Account account(String memberId) {
        Account a = accounts.get(memberId);
        if (a == null) {
            a = new Account();
            a.memberId = memberId;
            a.playerId = nextId++;
            a.name = "P" + a.playerId;
            a.cash = data.getAsJsonObject("account").get("gems").getAsInt();
            long now = System.currentTimeMillis();
            for (int i = 0; i < data.getAsJsonArray("mails").size(); i++)
                a.mails.add(new long[] { a.playerId * 10 + i, now, i });
            for (int i = 0; i < data.getAsJsonArray("friends").size(); i++)
                (data.getAsJsonArray("friends").get(i).getAsJsonObject().get("friend").getAsBoolean() ? a.friends : a.requests).add(i);
            // The setting com.obreto.ms.server.cleared (N): the account of a player who cleared the
            // first N stages of the normal and hard modes before (the stand-in keeps no account from
            // one run to the next).
            for (int stage = 0; stage < Integer.getInteger(SERVER + ".cleared", 0); stage++)
                a.stars[0][0][stage] = a.stars[0][1][stage] = a.stars[1][0][stage] = a.stars[1][1][stage] = 3;
            // The setting com.obreto.ms.server.gold: the gold the account has (0).
            a.gold = Integer.getInteger(SERVER + ".gold", 0);
            for (JsonElement e : data.getAsJsonObject("account").getAsJsonArray("runes"))
                grantRune(a, e.getAsJsonObject().get("code").getAsInt())[4] = e.getAsJsonObject().get("total").getAsInt();
            // A new account's other totals (setStatValue ids: its stars) and pets, as "account" gives them.
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("account").getAsJsonObject("totals").entrySet())
                a.totals.put(Integer.valueOf(e.getKey()), e.getValue().getAsInt());
            for (JsonElement e : data.getAsJsonObject("account").getAsJsonArray("pets"))
                a.petLevels[e.getAsJsonObject().get("pet").getAsInt()] = e.getAsJsonObject().get("level").getAsInt();
            for (JsonElement e : data.getAsJsonObject("account").getAsJsonArray("heroes")) {
                JsonObject h = e.getAsJsonObject();
                a.heroes.add(new long[] { heroUid(a, a.heroes.size()), h.get("type").getAsInt(), h.get("star").getAsInt(), 0,
                        h.get("grade").getAsInt(), h.has("count") ? h.get("count").getAsInt() : 0 });
            }
            // The setting com.obreto.ms.server.veterans (N): N more heroes of type 3000 at level 35
            // (a player who raised them before), which a combine (151) takes five of.
            for (int i = Integer.getInteger(SERVER + ".veterans", 0); i > 0; i--)
                a.heroes.add(new long[] { heroUid(a, a.heroes.size()), 3000, 35, 0, 0, 0 });
            accounts.put(memberId, a);
        }
        return a;
    }

    private JsonObject version() {
        JsonObject block = new JsonObject();
        JsonObject entry = data.getAsJsonObject("version").deepCopy();
        entry.addProperty("Set_MasterDB.5", minVersion);
        JsonArray entries = new JsonArray();
        entries.add(entry);
        if (maintenanceMs > 0) {
            long now = System.currentTimeMillis();
            block.addProperty("Set_MasterDB.1", -4);
            block.addProperty("Net_ReceiveProcess.6", time(now + maintenanceMs));
            block.addProperty("Net_ReceiveProcess.7", time(now));
        } else {
            block.addProperty("Set_MasterDB.1", 1);
        }
        block.add("Set_MasterDB.2", entries);
        JsonObject answer = new JsonObject();
        answer.add("Set_MasterDB.0", block);
        return answer;
    }

    private JsonObject login(String memberId) {
        Account a = account(String.valueOf(memberId));
        current = a;
        a.netSeed = seed("N");
        a.missionSeed = seed("M");
        String now = time(System.currentTimeMillis());
        JsonObject answer = result(10, 1);
        JsonObject b = block(answer, 10);
        b.addProperty(L + 5, a.playerId);
        b.addProperty(L + 6, a.netSeed);
        b.addProperty(L + 7, a.missionSeed);
        b.addProperty(L + 8, now);
        b.addProperty(L + 9, a.name);
        for (int i = 10; i <= 47; i++)
            b.addProperty(L + i, 0);
        b.addProperty(L + 12, a.nickname);
        b.addProperty(L + 13, a.cash);
        b.addProperty(L + 19, a.gold);
        b.addProperty(L + 20, a.image);
        b.addProperty(L + 21, a.shots);
        // the totals it keeps (by PacketDispatcher.setStatValue's ids): the last hit, cookies,
        // potions, scrolls, the arena's fights, stars, keys, crystals and the page
        for (int[] kept : new int[][] { { 14, 46 }, { 18, 5 }, { 25, 6 }, { 26, 7 }, { 30, 4 }, { 38, 37 }, { 39, 39 }, { 40, 40 }, { 46, 61 } })
            b.addProperty(L + kept[0], total(a, kept[1]));
        b.addProperty(L + 28, a.tutorialStep);
        b.addProperty(L + 29, now);
        // The end of the arena's search (searchEndTime), the window of its last search (type 90).
        b.addProperty(L + 31, time(a.searchEnd));
        b.addProperty(L + 42, now);
        // The minutes left to restore a closed account.
        b.addProperty(L + 44, a.deleted ? restoreMinutes(a) : 0);
        b.addProperty(L + 47, a.deleted ? 1 : 0);
        starterLists(a, answer);
        // The account's guild (0: none), whose info the login chain then asks (60020), and five
        // levels and a count that the stand-in keeps none of.
        JsonObject guild = new JsonObject();
        for (int key = 243; key <= 249; key++)
            guild.addProperty(L + key, key == 243 ? a.guildId : 0);
        answer.add(L + 241, guild);
        // The stages with stars: stage, captain, then the stars of the three difficulties.
        JsonArray stages = new JsonArray();
        for (int hero = 0; hero < 2; hero++)
            for (int stage = 0; stage < 220; stage++)
                if (a.stars[0][hero][stage] + a.stars[1][hero][stage] + a.stars[2][hero][stage] > 0) {
                    JsonObject row = new JsonObject();
                    row.addProperty(L + 135, stage);
                    row.addProperty(L + 136, hero);
                    for (int difficulty = 0; difficulty < 3; difficulty++)
                        row.addProperty(L + (137 + difficulty), a.stars[difficulty][hero][stage]);
                    stages.add(row);
                }
        answer.add(L + 133, stages);
        // The chapters claimed (type 39): chapter, captain, difficulty.
        JsonArray chapters = new JsonArray();
        for (int hero = 0; hero < 2; hero++)
            for (int difficulty = 0; difficulty < 3; difficulty++)
                for (int chapter = 0; chapter < 22; chapter++)
                    if (a.chapters[hero][difficulty][chapter]) {
                        JsonObject row = new JsonObject();
                        row.addProperty(L + 142, chapter);
                        row.addProperty(L + 143, hero);
                        row.addProperty(L + 144, difficulty);
                        chapters.add(row);
                    }
        answer.add(L + 140, chapters);
        // The episodes cleared (type 161): episode, a text, 1 (cleared).
        JsonArray episodes = new JsonArray();
        for (int episode : a.episodes) {
            JsonObject row = new JsonObject();
            row.addProperty(L + 267, episode);
            row.addProperty(L + 268, "");
            row.addProperty(L + 270, 1);
            episodes.add(row);
        }
        answer.add(L + 265, episodes);
        accountBlocks(a, answer);
        return answer;
    }

    /** A total the account keeps, by PacketDispatcher.setStatValue's ids (2 its gems, 8 its gold). */
    static int total(Account a, int id) {
        return id == 2 ? a.cash : id == 8 ? a.gold : a.totals.getOrDefault(id, 0);
    }

    /** Adds to a total of the account (by setStatValue's ids); the new total. */
    static int addTotal(Account a, int id, int amount) {
        if (id == 2)
            return a.cash += amount;
        if (id == 8)
            return a.gold += amount;
        return a.totals.merge(id, amount, Integer::sum);
    }

    static String joined(long[] values, String separator) {
        return String.join(separator, Arrays.stream(values).mapToObj(String::valueOf).toArray(String[]::new));
    }

    static String joined(int[] values, String separator) {
        return String.join(separator, Arrays.stream(values).mapToObj(String::valueOf).toArray(String[]::new));
    }

    /**
     * The login's blocks that follow its result (LoginResponseHandler's parse, a block a method),
     * from the account: its captain and totals (48), the formations the hero pages saved (94), the
     * captains' levels and upgrades (119), the rune boards (113), the mission progress reported
     * (218, 223, 228: categories 0-2; 233: the jobs' missions), the free draws and starts (175,
     * 195), the pets (250, 254, 260), and the boss battle's slots, plays and amounts (282). What the
     * stand-in keeps none of goes at a new player's values: the purchases' values (as the delivery,
     * type 201, hands them), the texts, character slots and unlocks (none) and the tutorial's fade
     * steps (none, -1).
     */
    private void accountBlocks(Account a, JsonObject answer) {
        JsonObject user = new JsonObject();
        for (int key : new int[] { 54, 55, 56, 57, 60, 61, 63, 64, 66, 67, 68, 69, 70, 83, 84, 88, 89 })
            user.addProperty(L + key, 0);
        user.addProperty(L + 50, total(a, 3));
        user.addProperty(L + 52, total(a, 1));
        user.addProperty(L + 53, a.captain);
        user.addProperty(L + 58, "");
        for (int key : new int[] { 51, 62, 65, 87 })
            user.addProperty(L + key, "0");
        int[][] arrays = { { 71, 6 }, { 73, 5 }, { 75, 4 }, { 77, 3 }, { 79, 2 }, { 81, 9 }, { 85, 3 } };
        for (int[] array : arrays)
            user.addProperty(L + array[0], joined(new int[array[1]], L + (array[0] + 1)));
        answer.add(L + 48, user);
        answer.add(L + 90, new JsonArray());
        JsonObject slots = new JsonObject();
        for (int i = 0; i < 3; i++)
            slots.addProperty(L + (96 + i), a.team[i]);
        for (int i = 0; i < 6; i++)
            slots.addProperty(L + (99 + i), a.arrangement[i]);
        for (int i = 0; i < 8; i++)
            slots.addProperty(L + (105 + i), a.board[i]);
        answer.add(L + 94, slots);
        JsonArray captains = new JsonArray();
        for (int c = 0; c < 2; c++) {
            JsonObject row = new JsonObject();
            int[] values = { c, a.level, a.exp, com.obreto.ms.kr.battle.UpgradeCurve.levelExp[a.level - 1], a.upgrades[c][0],
                    a.upgrades[c][1], a.upgrades[c][2], a.gemLevels[c][0], a.gemLevels[c][1], a.upgrades[c][3], a.upgrades[c][4], a.upgrades[c][5] };
            for (int i = 0; i < values.length; i++)
                row.addProperty(L + (121 + i), values[i]);
            captains.add(row);
        }
        answer.add(L + 119, captains);
        JsonArray boards = new JsonArray();
        for (Map.Entry<String, long[]> e : a.runeBoards.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty(L + 115, Integer.parseInt(e.getKey().split(",")[0]));
            row.addProperty(L + 116, Integer.parseInt(e.getKey().split(",")[1]));
            row.addProperty(L + 117, joined(e.getValue(), L + 118));
            boards.add(row);
        }
        answer.add(L + 113, boards);
        answer.add(L + 210, new JsonArray());
        answer.add(L + 168, new JsonArray());
        for (int category = 0; category < 3; category++) {
            JsonArray rows = new JsonArray();
            for (int id = 0; id < a.missionReports[category].length; id++)
                if (a.missionReports[category][id] > 0)
                    rows.add(progressRow(L, 220 + 5 * category, id, a.missionReports[category][id], missionGoal(id)));
            answer.add(L + (218 + 5 * category), rows);
        }
        JsonArray jobMissions = new JsonArray();
        for (int id = 1; id < a.missions.length; id++)
            if (a.missions[id] > 0)
                jobMissions.add(progressRow(L, 235, id, a.missions[id], missionGoal(id - 1)));
        answer.add(L + 233, jobMissions);
        answer.add(L + 238, new JsonArray());
        // the free draws (type 70): the next of slots 2-4 and slot 4's of the day; the toy tickets and
        // the energy
        long[] draws = freeDraws.getOrDefault(a, new long[5]);
        JsonObject settings = new JsonObject();
        for (int i = 0; i < 3; i++)
            settings.addProperty(L + (177 + i), time(draws[i]));
        settings.addProperty(L + 180, draws[3]);
        for (int i = 0; i < 11; i++)
            settings.addProperty(L + (181 + i), total(a, i < 10 ? 20 + i : 36));
        settings.addProperty(L + 192, a.toyTickets);
        settings.addProperty(L + 193, 0);
        settings.addProperty(L + 194, a.energy);
        answer.add(L + 175, array(settings));
        // the minigame picker's starts of the day (type 170) and the account's opening
        JsonObject shop = new JsonObject();
        newDay(a);
        shop.addProperty(L + 197, a.miniDoubled);
        shop.addProperty(L + 198, a.miniNormal);
        shop.addProperty(L + 199, time(a.created));
        shop.addProperty(L + 200, 0);
        shop.addProperty(L + 201, joined(empty(5, -1), L + 202));
        shop.addProperty(L + 203, "0");
        answer.add(L + 195, array(shop));
        JsonObject none = new JsonObject();
        for (int i = 1; i <= 6; i++) {
            none.addProperty(L + 206 + i, -1);
            none.addProperty(L + 209 + i, -1);
        }
        answer.add(L + 204, array(none));
        answer.add(L + 207, array(none));
        JsonArray pets = new JsonArray(), teams = new JsonArray(), materials = new JsonArray();
        for (int pet = 0; pet < a.petLevels.length; pet++)
            if (a.petLevels[pet] > 0) {
                JsonObject row = new JsonObject(), material = new JsonObject();
                row.addProperty(L + 252, pet);
                row.addProperty(L + 253, a.petLevels[pet]);
                pets.add(row);
                material.addProperty(L + 262, pet);
                material.addProperty(L + 263, joined(new int[5], L + 264));
                materials.add(material);
            }
        for (int group = 0; group < 5; group++)
            for (int slot = 0; slot < 3; slot++) {
                JsonObject row = new JsonObject();
                row.addProperty(L + 256, 50 + group);
                row.addProperty(L + 257, slot);
                row.addProperty(L + 258, a.petTeams[group][slot]);
                row.addProperty(L + 259, a.petSlotLevels[group][slot]);
                teams.add(row);
            }
        answer.add(L + 250, pets);
        answer.add(L + 254, teams);
        answer.add(L + 260, materials);
        JsonObject steps = new JsonObject();
        steps.addProperty(L + 273, "-1");
        steps.addProperty(L + 275, 0);
        steps.addProperty(L + 276, 0);
        answer.add(L + 271, array(steps));
        JsonObject defaults = new JsonObject();
        for (int i = 0; i < 3; i++)
            defaults.addProperty(L + (279 + i), total(a, 62 + i));
        answer.add(L + 277, array(defaults));
        JsonObject route = new JsonObject();
        for (int i = 0; i < 4; i++)
            route.addProperty(L + 284 + i, a.mineSlots[i]);
        route.addProperty(L + 285, a.minePlays);
        for (int i = 0; i < 3; i++)
            route.addProperty(L + (286 + i), a.mineAmounts[i]);
        answer.add(L + 282, array(route));
    }

    static JsonArray array(JsonObject item) {
        JsonArray list = new JsonArray();
        list.add(item);
        return list;
    }

    /** A progress row (keys from first: its id, level, count) of a mission: its level is the times its goal was reached. */
    private static JsonObject progressRow(String prefix, int first, int id, int count, int goal) {
        JsonObject row = new JsonObject();
        row.addProperty(prefix + first, id);
        row.addProperty(prefix + (first + 1), count / goal);
        row.addProperty(prefix + (first + 2), count);
        return row;
    }

    /** A mission's goal: the amount of the master data's mission entry of that index (Set_MasterDB.21), else 1. */
    private int missionGoal(int id) {
        for (JsonElement e : data.getAsJsonObject("master").getAsJsonArray("Set_MasterDB.21"))
            if (e.getAsJsonObject().get("Set_MasterDB.52").getAsInt() == id)
                return Math.max(1, e.getAsJsonObject().get("Set_MasterDB.56").getAsInt());
        return 1;
    }

    /** A locked team slot (the hero page's -100) and the captain's level that opens each slot. */
    static final long TEAM_LOCKED = -100;
    static final int[] TEAM_SLOT_LEVELS = { 0, 4, 7 };

    /**
     * The hero pages' saves (types 50, 51, 59, 52, 61, 60, 102), kept for the login's blocks: the
     * team of three (50: its slot and a hero's uid or -1; a locked slot opens at its captain's
     * level, TEAM_SLOT_LEVELS), the arrangement of six (51), the board of
     * eight (59: the eight joined by MakeQueue.284), a hero's lock (52, 61: its uid and the new
     * flag), a rune board (60: its kind + 50, its index and the nine rune ids joined by commas) and
     * the cleared party (102: the infinite mode's nine). A hero or rune that is not the account's
     * answers -1.
     */
    private JsonObject heroPageSave(int type, Account a, Map<String, String> fields) {
        if (a == null)
            return result(type, -1);
        switch (type) {
        case 50: {
            int slot = num(fields, "MakeQueue.265");
            String uid = fields.containsKey("MakeQueue.269") ? fields.get("MakeQueue.269") : fields.get("MakeQueue.267");
            if (slot < 0 || slot >= 3 || !"-1".equals(uid) && hero(a, uid) == null
                    || a.team[slot] == TEAM_LOCKED && a.level < TEAM_SLOT_LEVELS[slot])
                return result(type, -1);
            a.team[slot] = Long.parseLong(uid);
            break;
        }
        case 51:
            for (int i = 0; i < 6; i++) {
                String uid = fields.containsKey("MakeQueue.278" + i) ? fields.get("MakeQueue.278" + i) : fields.get("MakeQueue.276" + i);
                if (!"-1".equals(uid) && hero(a, uid) == null)
                    return result(type, -1);
            }
            for (int i = 0; i < 6; i++)
                a.arrangement[i] = Long.parseLong(fields.containsKey("MakeQueue.278" + i) ? fields.get("MakeQueue.278" + i) : fields.get("MakeQueue.276" + i));
            break;
        case 59: {
            // the eight after the board's start (MakeQueue.283), split at MakeQueue.284
            String[] cells = String.valueOf(fields.get("MakeQueue.285")).replaceFirst("^MakeQueue\\.283", "").split("MakeQueue\\.284");
            for (String uid : cells)
                if (!"-1".equals(uid) && hero(a, uid) == null)
                    return result(type, -1);
            if (cells.length != 8)
                return result(type, -1);
            for (int i = 0; i < 8; i++)
                a.board[i] = Long.parseLong(cells[i]);
            break;
        }
        case 52:
        case 61: {
            long[] h = hero(a, fields.get(type == 52 ? "MakeQueue.292" : "MakeQueue.403"));
            if (h == null)
                return result(type, -1);
            h[4] = num(fields, type == 52 ? "MakeQueue.294" : "MakeQueue.405") == 1 ? 1 : 0;
            break;
        }
        case 60: {
            String[] ids = String.valueOf(fields.get("MakeQueue.394")).split(",");
            int kind = num(fields, "MakeQueue.390");
            if (ids.length != 9 || kind < 50 || kind > 52)
                return result(type, -1);
            long[] board = new long[9];
            for (int i = 0; i < 9; i++) {
                board[i] = ids[i].matches("-?\\d+") ? Long.parseLong(ids[i]) : -2;
                if (board[i] != -1 && rune(a, board[i]) == null)
                    return result(type, -1);
            }
            a.runeBoards.put(kind + "," + num(fields, "MakeQueue.392"), board);
            break;
        }
        default:
            Arrays.fill(a.infiSlots, -1);
        }
        return result(type, 1);
    }

    /** The account's rune with that id ({id, code, bonus, scale, lock}), or null. */
    private static long[] rune(Account a, long id) {
        for (long[] r : a.runes)
            if (r[0] == id)
                return r;
        return null;
    }

    /** A new rune of the code for the account (bonus 0, scale 100, unlocked). */
    private static long[] grantRune(Account a, int code) {
        long id = a.created;
        for (long[] r : a.runes)
            id = Math.max(id, r[0] + 1);
        long[] rune = { id, code, 0, 100, 0 };
        a.runes.add(rune);
        return rune;
    }

    /**
     * Type 732, the rune synthesis (RuneSynthesisView's ring, MakeQueue.385: the runes' ids joined
     * by commas): two or more of the account's runes of one grade (the code's thousands) go for one
     * rune of the next grade of the first's kind, for SkillTables.goldTable's gold of the grade. The
     * answer: the runes used (the hero of MakeQueue.381's extraValue) and the gold left (stat 8);
     * -1 without the runes or the gold.
     */
    private JsonObject synthesis(Account a, String ids) {
        List<long[]> used = new ArrayList<>();
        for (String id : String.valueOf(ids).split(",")) {
            long[] r = id.matches("-?\\d+") ? rune(a, Long.parseLong(id)) : null;
            if (r == null || used.contains(r) || !used.isEmpty() && r[1] / 1000 != used.get(0)[1] / 1000)
                return result(732, -1);
            used.add(r);
        }
        int grade = (int) (used.get(0)[1] / 1000);
        int price = com.obreto.ms.battle.SkillTables.goldTable[Math.min(grade, com.obreto.ms.battle.SkillTables.goldTable.length - 1)];
        if (used.size() < 2 || a.gold < price)
            return result(732, -1);
        a.gold -= price;
        a.runes.removeAll(used);
        grantRune(a, (int) ((grade + 1) * 1000 + used.get(0)[1] % 1000));
        JsonObject answer = result(732, 1);
        block(answer, 732).addProperty("NR_HeroAndRuneProcesss.158", used.size());
        block(answer, 732).addProperty("NR_HeroAndRuneProcesss.159", 8);
        block(answer, 732).addProperty("NR_HeroAndRuneProcesss.160", a.gold);
        return answer;
    }

    /**
     * Type 10010, the hero book's mark of a hero kind first held (MakeQueue.580 its row, .582 its
     * column): 1 when the account holds a hero of that kind, else -1.
     */
    private JsonObject collected(Account a, int row, int column) {
        for (long[] h : a == null ? new ArrayList<long[]>() : a.heroes)
            if (h[1] == column * 1000L + row)
                return result(10010, 1);
        return result(10010, -1);
    }

    /** The gems a complete hero set's reward gives (type 10011). */
    static final int SET_REWARD = 100;

    /**
     * Type 10011, a hero set's reward (the hero book's collection MakeQueue.589, a hero row): once,
     * when the account holds a hero of each of the row's four columns; SET_REWARD gems. Else -1.
     */
    private JsonObject setReward(Account a, int row) {
        boolean[] columns = new boolean[4];
        for (long[] h : a == null ? new ArrayList<long[]>() : a.heroes)
            if (h[1] % 1000 == row && h[1] / 1000 < 4)
                columns[(int) (h[1] / 1000)] = true;
        if (a == null || a.setRewards.contains(row) || !(columns[0] && columns[1] && columns[2] && columns[3]))
            return result(10011, -1);
        a.setRewards.add(row);
        a.cash += SET_REWARD;
        return result(10011, 1);
    }

    /**
     * Type 710, a pet into a slot of a pet team (MakeQueue.732: the team + 50, .734 the slot, .736
     * the pet, -1 to take it out): a pet the account has (level above 0), once a team. Type 712, a
     * team slot's level up (.795 the team + 50, .797 the slot) for the stars of
     * BattleConfig.SPEED_VALUES by the slot's level, the answer holding the stars left. Else -1.
     */
    private JsonObject pets(int type, Account a, Map<String, String> fields) {
        int team = num(fields, type == 710 ? "MakeQueue.732" : "MakeQueue.795") - 50;
        int slot = num(fields, type == 710 ? "MakeQueue.734" : "MakeQueue.797");
        if (a == null || team < 0 || team >= 5 || slot < 0 || slot >= 3)
            return result(type, -1);
        if (type == 710) {
            int pet = num(fields, "MakeQueue.736");
            if (pet >= a.petLevels.length || pet >= 0 && (a.petLevels[pet] <= 0 || Arrays.stream(a.petTeams[team]).anyMatch(p -> p == pet)))
                return result(710, -1);
            a.petTeams[team][slot] = Math.max(pet, -1);
            return result(710, 1);
        }
        int[][] prices = com.obreto.ms.kr.battle.BattleConfig.SPEED_VALUES;
        int level = a.petSlotLevels[team][slot];
        if (level >= prices[slot].length || total(a, 37) < prices[slot][level])
            return result(712, -1);
        addTotal(a, 37, -prices[slot][level]);
        a.petSlotLevels[team][slot]++;
        JsonObject answer = result(712, 1);
        block(answer, 712).addProperty("NR_MenuAndMapProcess.114", total(a, 37));
        return answer;
    }

    /**
     * The tower (types 701, 704-707): its info (701, which the game keeps whole: the highest floor,
     * the points and the rows' levels); an upgrade row (705: 0-2 from level 1, up to 50; 704: 3-5
     * from 0, up to 50; 707: 6-8 from 0, up to 10) one level up for the tower points that
     * TowerTables gives by its level (the answer: the points left; -1 without them or at the top);
     * a tower hero slot (706: the three slots' uids under MakeQueue.712-718 + the slot, -1 empty,
     * each a hero of the account; the game keeps the slots, and no answer hands them back).
     */
    private JsonObject tower(int type, Account a, Map<String, String> fields) {
        if (a == null)
            return result(type, -1);
        String T = "NR_TowerProcess.";
        JsonObject answer = result(type, 1), b = block(answer, type);
        if (type == 701) {
            b.addProperty(T + 12, a.towerFloor);
            b.addProperty(T + 30, a.towerPoints);
            b.addProperty(T + 35, joined(a.towerUpgrades, ",") + "," + joined(a.towerCrafts, ",") + "," + joined(a.towerEnhances, ","));
            return answer;
        }
        if (type == 706) {
            long[] heroes = new long[3];
            for (int slot = 0; slot < 3; slot++) {
                String uid = null;
                for (int key : new int[] { 712, 714, 716, 718 })
                    if (fields.containsKey("MakeQueue." + key + slot))
                        uid = fields.get("MakeQueue." + key + slot);
                heroes[slot] = uid != null && uid.matches("-?\\d+") ? Long.parseLong(uid) : -2;
                if (heroes[slot] != -1 && hero(a, String.valueOf(heroes[slot])) == null)
                    return result(706, -1);
            }
            return answer;
        }
        int row = num(fields, type == 705 ? "MakeQueue.698" : type == 704 ? "MakeQueue.705" : "MakeQueue.725");
        if (row < 0 || row > 2)
            return result(type, -1);
        int[] levels = type == 705 ? a.towerUpgrades : type == 704 ? a.towerCrafts : a.towerEnhances;
        int level = levels[row];
        int[] costs = type == 705 ? com.obreto.ms.kr.battle6.TowerTables.upgradeCosts
                : type == 704 ? com.obreto.ms.kr.battle6.TowerTables.craftCosts : com.obreto.ms.kr.battle6.TowerTables.enhanceCosts[row];
        int price = type == 705 ? level - 1 : level;
        if (price >= costs.length || a.towerPoints < costs[price])
            return result(type, -1);
        a.towerPoints -= costs[price];
        levels[row]++;
        b.addProperty(T + (type == 705 ? 30 : type == 704 ? 35 : 44), a.towerPoints);
        return answer;
    }

    /**
     * The mission that a job counts ("missions" of the data file: the job's type and the mission's
     * id, 1-based), one more for the account: its row (the game's missions table) under the keys of
     * the job's answer, from first: id, then level and count (count and level for the friends' 26).
     * A job with no mission lists none.
     */
    private JsonArray missionSlot(Account a, int type, String prefix, int first) {
        JsonArray slots = new JsonArray();
        JsonElement id = data.getAsJsonObject("missions").get(String.valueOf(type));
        if (a == null || id == null)
            return slots;
        int mission = id.getAsInt(), count = ++a.missions[mission];
        JsonObject row = new JsonObject();
        row.addProperty(prefix + first, mission);
        row.addProperty(prefix + (first + (type == 26 ? 2 : 1)), count / missionGoal(mission - 1));
        row.addProperty(prefix + (first + (type == 26 ? 1 : 2)), count);
        slots.add(row);
        return slots;
    }

    /**
     * Type 80, the mission progress the game reports (MakeQueue.830: rows of category, mission id
     * and amount under MakeQueue.0-2), checked with the mission seed over the amounts' sum: the
     * account adds each row to its progress (which the login hands back); the answer holds a fresh
     * mission seed and the missions (0-based) of the jobs' table that reached their goal, which the
     * lobby marks. -100 when the checksum is not the server's.
     */
    private JsonObject missionReport(Account a, Map<String, String> fields) {
        JsonElement sent = JsonParser.parseString(String.valueOf(fields.get("MakeQueue.830")));
        if (a == null || !sent.isJsonArray())
            return result(80, -1);
        JsonArray rows = sent.getAsJsonArray();
        int sum = 0;
        for (JsonElement e : rows)
            for (int k = 0; k < 3; k++)
                sum += e.getAsJsonObject().has("MakeQueue." + k) ? e.getAsJsonObject().get("MakeQueue." + k).getAsInt() : 0;
        JsonObject answer = checked(80, a, Checksums.missionEncode(a.missionSeed, sum), fields.get("MakeQueue.833"));
        if (block(answer, 80).get("NR_MenuAndMapProcess.25").getAsInt() != 1)
            return answer;
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (row.size() < 3)
                continue;
            int category = row.get("MakeQueue.0").getAsInt(), id = row.get("MakeQueue.1").getAsInt();
            if (category >= 0 && category < 3 && id >= 0 && id < a.missionReports[category].length)
                a.missionReports[category][id] += row.get("MakeQueue.2").getAsInt();
        }
        a.missionSeed = seed("M");
        JsonArray reached = new JsonArray();
        for (int id = 1; id < a.missions.length; id++)
            if (a.missions[id] >= missionGoal(id - 1))
                reached.add(id - 1);
        block(answer, 80).addProperty("NR_MenuAndMapProcess.26", a.missionSeed);
        block(answer, 80).add("NR_MenuAndMapProcess.27", reached);
        return answer;
    }

    /**
     * Type 44, the world map's bombing of a stage cleared with 3 stars (MakeQueue.168 the stage, .170
     * the captain, .172 the difficulty; checked with NET_EndGamePage over them): it spends a BB shot
     * and pays as a 3-star clear of the stage does (type 41: 10 gold a star and stage, 5 exp a
     * stage, a level for each of UpgradeCurve.levelExp), with the mission it counts; -1 without the
     * stars or a shot.
     */
    private JsonObject bombing(Account a, Map<String, String> fields) {
        int stage = num(fields, "MakeQueue.168"), hero = num(fields, "MakeQueue.170"), difficulty = num(fields, "MakeQueue.172");
        if (a == null || stage < 0 || stage >= 220 || hero < 0 || hero > 1 || difficulty < 0 || difficulty > 2
                || a.stars[difficulty][hero][stage] < 3 || a.shots <= 0)
            return result(44, -1);
        JsonObject answer = checked(44, a, Checksums.endGamePage(seed(a), stage, difficulty, hero, 0, 0), fields.get("MakeQueue.176"));
        if (block(answer, 44).get("NR_GameProcess.74").getAsInt() != 1)
            return answer;
        int gold = 30 * (stage + 1);
        a.gold += gold;
        a.exp += 5 * (stage + 1);
        for (int[] need = com.obreto.ms.kr.battle.UpgradeCurve.levelExp; a.exp >= need[a.level - 1]; a.level++)
            a.exp -= need[a.level - 1];
        a.netSeed = seed("N");
        String G = "NR_GameProcess.";
        JsonObject b = block(answer, 44);
        int[] values = { gold, 0, 0, a.level, a.exp, com.obreto.ms.kr.battle.UpgradeCurve.levelExp[a.level - 1], 5 * (stage + 1),
                total(a, 6), total(a, 7), total(a, 39), total(a, 40) };
        for (int i = 0; i < values.length; i++)
            b.addProperty(G + (75 + i), values[i]);
        b.addProperty(G + 86, a.netSeed);
        b.addProperty(G + 87, a.gold);
        b.addProperty(G + 88, --a.shots);
        b.addProperty(G + 89, time(System.currentTimeMillis()));
        b.addProperty(G + 90, 0);
        for (int key : new int[] { 97, 102, 107, 112 })
            b.add(G + key, new JsonArray());
        b.add(G + 117, missionSlot(a, 44, G, 118));
        return answer;
    }

    /**
     * Type 38, a chapter quest of the world map (per captain and chapter: its quest column, step
     * and progress, as the login hands them): the quest page (MakeQueue.183 the chapter, .187 0 to
     * start the quest of column .185, 2 to claim it once its progress reached the goal) or, sent
     * untracked by the battles, progress (.812 the chapter, .814 the column, .816 the amount; both
     * checked with NET_QuestPage). The answer: the step (1 started, 2 done), the progress, the column.
     */
    private JsonObject chapterQuest(Account a, Map<String, String> fields) {
        boolean progress = fields.containsKey("MakeQueue.812");
        int hero = num(fields, progress ? "MakeQueue.810" : "MakeQueue.181");
        int chapter = num(fields, progress ? "MakeQueue.812" : "MakeQueue.183");
        int column = num(fields, progress ? "MakeQueue.814" : "MakeQueue.185");
        int slot = num(fields, progress ? "MakeQueue.816" : "MakeQueue.187");
        int last = num(fields, progress ? "MakeQueue.818" : "MakeQueue.189");
        if (a == null || hero < 0 || hero > 1 || chapter < 0 || chapter >= 22 || column < 0 || column > 2)
            return result(38, -1);
        JsonObject answer = checked(38, a, Checksums.questPage(seed(a), hero, chapter, slot, last),
                fields.get(progress ? "MakeQueue.825" : "MakeQueue.193"));
        if (block(answer, 38).get("NR_GameProcess.124").getAsInt() != 1)
            return answer;
        int[] quest = a.quests[hero][chapter];
        if (progress ? quest[1] != 1 || quest[0] != column : slot == 0 ? quest[1] == 1 : slot != 2 || quest[1] != 1)
            return result(38, -1);
        if (progress)
            quest[2] += slot;
        else if (slot == 0)
            quest = a.quests[hero][chapter] = new int[] { column, 1, 0 };
        else
            quest[1] = 2;
        block(answer, 38).addProperty("NR_GameProcess.125", quest[1]);
        block(answer, 38).addProperty("NR_GameProcess.126", quest[2]);
        block(answer, 38).addProperty("NR_GameProcess.127", quest[0]);
        return answer;
    }

    /**
     * Type 43, a stage continued for PriceTables.maxItems gems (the stage's continue button, which
     * needs them): the gems left; -1 without them.
     */
    private JsonObject stageContinue(Account a) {
        int price = com.obreto.ms.kr.ui.PriceTables.maxItems;
        if (a == null || a.cash < price)
            return result(43, -1);
        a.cash -= price;
        JsonObject answer = result(43, 1);
        block(answer, 43).addProperty("NR_GameProcess.70", a.cash);
        return answer;
    }

    /** The friends' cookies: one a day to each friend; each sent gives the sender a cookie (stat 5). */
    static final int COOKIE_REWARD = 1;

    /**
     * The friend screen: 23, a friend (MakeQueue.69) removed; 26, a cookie sent to a friend
     * (MakeQueue.81) or, with 0, to every friend, once a day each, which adds COOKIE_REWARD cookies a
     * friend to the sender's (the answer: the cookies sent today, the cookies, those gained, the
     * players who ask to be friends, none blocked, the friends sent to now and the mission it
     * counts); 27, the friend tab's opening: the cookies received today, those that other accounts
     * sent today to the account's player id. Else -1.
     */
    private JsonObject friendAction(int type, Account a, Map<String, String> fields) {
        if (a == null)
            return result(type, -1);
        newDay(a);
        JsonObject answer = result(type, 1), b = block(answer, type);
        if (type == 27) {
            int received = 0;
            for (Account other : accounts.values())
                if (a.day.equals(other.day) && other.cookiesSent.contains((int) (a.playerId - FRIEND_IDS)))
                    received++;
            b.addProperty(F + 100, received);
            return answer;
        }
        long id = longNum(fields, type == 23 ? "MakeQueue.69" : "MakeQueue.81");
        if (type == 23) {
            return a.friends.remove(Integer.valueOf((int) (id - FRIEND_IDS))) ? answer : result(23, -1);
        }
        JsonArray sent = new JsonArray(), asking = new JsonArray();
        int gained = 0;
        for (int friend : a.friends)
            if ((id == 0 || id == FRIEND_IDS + friend) && a.cookiesSent.add(friend)) {
                JsonObject row = new JsonObject();
                row.addProperty(F + 79, FRIEND_IDS + friend);
                row.addProperty(F + 80, time(System.currentTimeMillis()));
                sent.add(row);
                gained += COOKIE_REWARD;
            }
        if (sent.size() == 0)
            return result(26, -1);
        for (int asker : a.requests) {
            JsonObject row = new JsonObject();
            row.addProperty(F + 75, FRIEND_IDS + asker);
            asking.add(row);
        }
        b.addProperty(F + 71, a.cookiesSent.size());
        b.addProperty(F + 72, addTotal(a, 5, gained));
        b.addProperty(F + 73, gained);
        b.add(F + 74, asking);
        b.add(F + 76, new JsonArray());
        b.add(F + 78, sent);
        b.add(F + 92, missionSlot(a, 26, F, 93));
        return answer;
    }

    /** The other arena players ("arena" of the data file, by place) as rows: id, name, level, points, streak, captain. */
    private List<Object[]> arenaPlayers(Account a, boolean friends) {
        List<Object[]> rows = new ArrayList<>();
        if (friends) {
            for (int i : a.friends) {
                JsonObject f = data.getAsJsonArray("friends").get(i).getAsJsonObject();
                rows.add(new Object[] { FRIEND_IDS + i, f.get("name").getAsString(), f.get("level").getAsInt(), f.get("points").getAsInt(), 0,
                        f.get("captain").getAsInt() });
            }
            rows.add(new Object[] { a.playerId, a.nickname, a.level, a.arenaPoints, a.arenaStreak, a.captain });
        } else {
            for (JsonElement e : data.getAsJsonArray("arena")) {
                JsonObject r = e.getAsJsonObject();
                rows.add(new Object[] { 900000100L + r.get("rank").getAsInt(), r.get("name").getAsString(), 1, r.get("points").getAsInt(),
                        r.get("streak").getAsInt(), 0 });
            }
            for (Account other : accounts.values())
                rows.add(new Object[] { other.playerId, other.nickname, other.level, other.arenaPoints, other.arenaStreak, other.captain });
        }
        rows.sort((x, y) -> (Integer) y[3] - (Integer) x[3]);
        return rows;
    }

    /**
     * Type 98, the arena's ranking (MakeQueue.545 0) or the friends' (1): the "arena" players and
     * every account, or the account's friends and itself, by their arena points (the points of the
     * results, type 92), each row its place, id, captain (the avatar drawn), name, points and win streak; the
     * account's own place (0 outside the list).
     */
    private JsonObject ranking(Account a, int tab) {
        if (a == null)
            return result(98, -1);
        JsonObject answer = result(98, 1);
        JsonObject b = block(answer, 98);
        JsonArray list = new JsonArray();
        int own = 0;
        for (Object[] r : arenaPlayers(a, tab == 1)) {
            JsonObject item = new JsonObject();
            item.addProperty("NR_PvpProcess.139", list.size() + 1);
            item.addProperty("NR_PvpProcess.140", (Long) r[0]);
            item.addProperty("NR_PvpProcess.141", (Integer) r[5]);
            item.addProperty("NR_PvpProcess.142", (String) r[1]);
            item.addProperty("NR_PvpProcess.143", (Integer) r[3]);
            item.addProperty("NR_PvpProcess.144", (Integer) r[4]);
            list.add(item);
            if ((Long) r[0] == a.playerId)
                own = list.size();
        }
        b.addProperty("NR_PvpProcess.137", own);
        b.add("NR_PvpProcess.138", list);
        return answer;
    }

    /**
     * Type 95, the arena's record: the account's fights (type 92) newest first, each its id, time,
     * length, the player's name and the opponent's, the points it gained or lost and its time; then
     * the account's points and its place in the arena's ranking.
     */
    private JsonObject arenaRecord(Account a) {
        if (a == null)
            return result(95, -1);
        JsonObject answer = result(95, 1);
        JsonObject b = block(answer, 95);
        JsonArray list = new JsonArray();
        for (int i = a.arenaRecords.size() - 1; i >= 0; i--) {
            Object[] r = a.arenaRecords.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("NR_PvpProcess.72", (Long) r[0]);
            item.addProperty("NR_PvpProcess.73", (Long) r[1]);
            item.addProperty("NR_PvpProcess.74", 0);
            item.addProperty("NR_PvpProcess.75", a.nickname);
            item.addProperty("NR_PvpProcess.76", (String) r[2]);
            item.addProperty("NR_PvpProcess.77", (Integer) r[3]);
            item.addProperty("NR_PvpProcess.78", time((Long) r[1]));
            list.add(item);
        }
        b.add("NR_PvpProcess.71", list);
        b.addProperty("NR_PvpProcess.79", a.arenaPoints);
        b.addProperty("NR_PvpProcess.80", arenaPlace(a));
        return answer;
    }

    /** The account's place in the arena's ranking, by points. */
    private int arenaPlace(Account a) {
        List<Object[]> ranked = arenaPlayers(a, false);
        for (int i = 0; i < ranked.size(); i++)
            if ((Long) ranked.get(i)[0] == a.playerId)
                return i + 1;
        return 0;
    }

    /**
     * Type 90, the arena's search (MakeQueue.487 and .485 both 1: the re-search, which costs 50
     * gems): its season (1) and the next of the "arena" players as the rival, its board in the keys
     * of the game's PlayerProfile (its place, points and streak, no heroes, as type 100 gives
     * them); its window to fight the rival in is half an hour.
     */
    private JsonObject arenaSearch(Account a, boolean paid) {
        if (a == null || paid && a.cash < 50)
            return result(90, -1);
        if (paid)
            a.cash -= 50;
        JsonArray arena = data.getAsJsonArray("arena");
        a.rival = (a.rival + 1) % arena.size();
        a.searchEnd = System.currentTimeMillis() + 1800000L;
        JsonObject r = arena.get(a.rival).getAsJsonObject();
        JsonObject answer = result(90, 1), b = block(answer, 90);
        b.addProperty("NR_PvpProcess.8", 1);
        b.addProperty("name", r.get("name").getAsString());
        b.addProperty("guildName", "");
        for (String key : new String[] { "tier", "profilNum", "followMe", "guildMark", "war_attup", "war_hpup", "war_speedup" })
            b.addProperty(key, 0);
        b.addProperty("rank", r.get("rank").getAsInt());
        b.addProperty("rankpoint", r.get("points").getAsInt());
        b.addProperty("winningCount", r.get("streak").getAsInt());
        b.addProperty("Level", 1);
        JsonObject soldier = new JsonObject();
        for (int i = 0; i < 3; i++)
            soldier.addProperty("soldier_level_" + i, 1);
        b.add("soldier", soldier);
        b.add("slot_info", new JsonArray());
        b.add("rune_info", new JsonArray());
        b.add("pet_info", noPets());
        return answer;
    }

    /**
     * A fight of the arena (type 92) into the account's record: its time, the opponent's name (of
     * the opponent's board, MakeQueue.503), the points won or lost, and what a replay needs: the two
     * boards and the seed text (.501, .503, .505).
     */
    private void recordFight(Account a, boolean won, int points, Map<String, String> fields) {
        String opponent = JsonParser.parseString(fields.get("MakeQueue.503")).getAsJsonObject().get("name").getAsString();
        a.arenaRecords.add(new Object[] { (long) a.arenaRecords.size() + 1, System.currentTimeMillis(), opponent,
                won ? points : -points, fields.getOrDefault("MakeQueue.501", ""), fields.getOrDefault("MakeQueue.503", ""),
                fields.getOrDefault("MakeQueue.505", "") });
    }

    /**
     * The arena's other questions: 96, a fight's replay (MakeQueue.531 the record's id): its ids,
     * names and time, then the fight's two boards and its seed text as the result sent them (-2
     * without that record); 99, the arena's state: the fights left today, no season reward waiting
     * (-1), the account's points; 100, a ranked player's formation (MakeQueue.560 its id): its six
     * heroes' uids (-1 for the "arena" players, whose heroes the server keeps none of); 101, the
     * opponent tab's choice (MakeQueue.563, a player of the arena's or the friends' ranking, type
     * 98; else -1): the arena's seasons, 1.
     */
    private JsonObject arenaQuestion(int type, Account a, Map<String, String> fields) {
        if (a == null)
            return result(type, -1);
        String P = "NR_PvpProcess.";
        JsonObject answer = result(type, 1), b = block(answer, type);
        switch (type) {
        case 96:
            long id = longNum(fields, "MakeQueue.531");
            for (Object[] r : a.arenaRecords)
                if ((Long) r[0] == id) {
                    b.addProperty(P + 87, id);
                    b.addProperty(P + 88, a.playerId);
                    b.addProperty(P + 89, (Long) r[1]);
                    b.addProperty(P + 90, a.nickname);
                    b.addProperty(P + 91, (String) r[2]);
                    b.addProperty(P + 92, (Integer) r[3]);
                    b.addProperty(P + 93, time((Long) r[1]));
                    b.addProperty(P + 94, (String) r[4]);
                    b.addProperty(P + 95, (String) r[5]);
                    b.addProperty(P + 96, (String) r[6]);
                    return answer;
                }
            return result(96, -2);
        case 99:
            b.addProperty(P + 149, total(a, 4));
            b.addProperty(P + 150, -1);
            b.addProperty(P + 151, a.arenaPoints);
            return answer;
        case 100:
            long player = longNum(fields, "MakeQueue.560");
            long[] cells = empty(9);
            for (Account other : accounts.values())
                if (other.playerId == player)
                    System.arraycopy(other.arrangement, 0, cells, 0, 6);
            JsonObject team = new JsonObject();
            team.addProperty(P + 157, 0);
            team.addProperty(P + 158, joined(cells, P + 159));
            b.add(P + 156, array(team));
            b.add(P + 161, new JsonArray());
            b.add(P + 169, new JsonArray());
            return answer;
        default:
            long opponent = longNum(fields, "MakeQueue.563");
            if (java.util.stream.Stream.concat(arenaPlayers(a, false).stream(), arenaPlayers(a, true).stream())
                    .noneMatch(r -> (Long) r[0] == opponent))
                return result(101, -1);
            b.addProperty(P + 3, 1);
            return answer;
        }
    }

    /** The first raid's boss health (level 0 of tier 0: the game's GameTableData.evolveCosts[0]). */
    static final int RAID_HEALTH = 3000000;

    /** The gold a guild's training gym needs from its members' donations (type 80001) to open. */
    static final int GYM_PRICE = 100000;
    /** A training's length a tier (type 80002), in ms. */
    static final long TRAINING_MS = 600000L;

    /**
     * The guild's training gyms (HealthMenu), for a member of a guild (else -1; 80000 answers -2,
     * which the game takes for "none"): 80000 and 80006, the gyms' state (each gym's donations and
     * training: hero, owner, end); 80001, gold (MakeQueue.983) donated to gym .981 (1-based) from the
     * account's gold (the answer: the guild's donations, 1 when the gym opened with this one, the
     * gym, the gold given); 80002, a hero (.991) into an open gym (.993) for tier .995 + 1, which ends
     * TRAINING_MS a tier later (the answer: its end); 80003, the account's hero out of gym .1003;
     * 80004, a finished training of gym .1019, counted to its hero (the answer: the account's gold);
     * 80010, a hero's finished trainings reset (.1011; -1 for a hero with none; the answer: the
     * account's gold).
     */
    private JsonObject gym(int type, Account a, Map<String, String> fields) {
        Guild g = a == null ? null : guilds.get(a.guildId);
        if (g == null)
            return result(type, type == 80000 ? -2 : -1);
        String G = "NR_GuildProcess.";
        JsonObject answer = result(type, 1), b = block(answer, type);
        long now = System.currentTimeMillis();
        switch (type) {
        case 80001: {
            int gym = num(fields, "MakeQueue.981") - 1, gold = num(fields, "MakeQueue.983");
            if (gym < 0 || gym >= g.gymGold.length || gold <= 0 || a.gold < gold)
                return result(type, -1);
            a.gold -= gold;
            boolean opened = g.gymGold[gym] < GYM_PRICE && g.gymGold[gym] + gold >= GYM_PRICE;
            g.gymGold[gym] += gold;
            b.addProperty(G + 193, Arrays.stream(g.gymGold).sum());
            b.addProperty(G + 194, opened ? 1 : 0);
            b.addProperty(G + 195, gym);
            b.addProperty(G + 196, gold);
            return answer;
        }
        case 80002: {
            int gym = num(fields, "MakeQueue.993") - 1, tier = num(fields, "MakeQueue.995") + 1;
            String uid = fields.get("MakeQueue.991");
            if (gym < 0 || gym >= g.gymGold.length || g.gymGold[gym] < GYM_PRICE || g.trainings.containsKey(gym) || hero(a, uid) == null
                    || g.trainings.values().stream().anyMatch(t -> String.valueOf(t[0]).equals(uid)))
                return result(type, -1);
            long[] training = { Long.parseLong(uid), a.playerId, now + tier * TRAINING_MS, tier };
            g.trainings.put(gym, training);
            b.addProperty(G + 200, time(training[2]));
            return answer;
        }
        case 80003:
        case 80004: {
            int gym = num(fields, type == 80003 ? "MakeQueue.1003" : "MakeQueue.1019") - 1;
            long[] training = g.trainings.get(gym);
            if (training == null || training[1] != a.playerId || type == 80004 && training[2] > now)
                return result(type, -1);
            g.trainings.remove(gym);
            if (type == 80004) {
                a.trained.merge(training[0], (int) training[3], Integer::sum);
                b.addProperty(G + 214, a.gold);
            }
            return answer;
        }
        case 80010:
            if (hero(a, fields.get("MakeQueue.1011")) == null
                    || a.trained.remove(Long.parseLong(fields.get("MakeQueue.1011"))) == null)
                return result(type, -1);
            b.addProperty(G + 207, a.gold);
            return answer;
        default:
            // 80000 and 80006: the gyms' state, which the game keeps whole
            JsonArray gyms = new JsonArray();
            for (int gym = 0; gym < g.gymGold.length; gym++) {
                JsonObject row = new JsonObject();
                long[] t = g.trainings.getOrDefault(gym, new long[] { -1, 0, 0, 0 });
                row.addProperty(G + 195, gym);
                row.addProperty(G + 196, g.gymGold[gym]);
                row.addProperty(G + 200, time(t[2]));
                row.addProperty(G + 163, t[1]);
                gyms.add(row);
            }
            b.add(G + 161, gyms);
            return answer;
        }
    }

    /**
     * The guild war's deployment (types 214-220, 224, 225) for a member of a guild (else -1):
     * 214, a member's cell (MakeQueue.1093 and .1095), 216 and 217, the account's attack and defense
     * teams (six heroes' uids under MakeQueue.1107 (1109) or .1114 (1116) + 1-6, which must be its
     * own), checked and not kept (the war record, 210, places the members in their list's order with
     * the starter heroes), 220, the guild's division (MakeQueue.1133, a stage name of BattleConfig; its leader
     * only), 224, the war map's sync (during the battle phase, 2), 225, the guild's members as the
     * war's dispatch list (each its place, level, a health and attack of its level, its time and
     * name and the guild's name) and the server's now. 219, a page of the war's ranking (its first
     * and last place, MakeQueue.1100 and .1102; the game reads the result alone), answers 1 for a
     * member of a guild.
     */
    private JsonObject war(int type, Account a, Map<String, String> fields) {
        Guild g = a == null ? null : guilds.get(a.guildId);
        if (g == null)
            return result(type, -1);
        String G = "NR_GuildProcess.";
        JsonObject answer = result(type, 1), b = block(answer, type);
        switch (type) {
        case 214:
            if (Integer.getInteger(SERVER + ".warPhase", 0) != 1)
                return result(214, -1);
            return answer;
        case 216:
        case 217: {
            for (int i = 0; i < 6; i++) {
                String uid = fields.get("MakeQueue." + (type == 216 ? 1107 : 1114) + (i + 1));
                if (uid != null && uid.matches("\\d+") && hero(a, uid) == null)
                    return result(type, -1);
            }
            return answer;
        }
        case 220: {
            int division = Arrays.asList(com.obreto.ms.kr.battle.BattleConfig.STAGE_NAMES).indexOf(fields.get("MakeQueue.1133"));
            if (division < 0 || g.members.get(0) != a)
                return result(220, -1);
            g.division = division;
            return answer;
        }
        case 224:
            return Integer.getInteger(SERVER + ".warPhase", 0) == 2 ? answer : result(224, -1);
        case 225: {
            JsonArray list = new JsonArray();
            for (Account m : g.members) {
                JsonObject row = new JsonObject();
                row.addProperty(G + 302, list.size() + 1);
                row.addProperty(G + 303, m.level);
                row.addProperty(G + 304, 100 * m.level);
                row.addProperty(G + 305, 10 * m.level);
                row.addProperty(G + 306, 0);
                row.addProperty(G + 307, 0);
                row.addProperty(G + 308, m.nickname);
                row.addProperty(G + 309, g.name);
                list.add(row);
            }
            b.add(G + 301, list);
            b.addProperty(G + 310, time(System.currentTimeMillis()));
            return answer;
        }
        default:
            return answer;
        }
    }

    /**
     * The guild's member questions: 606, the raid's roster (each member its place, id, online in
     * the last ten minutes, ready with an entry left, its raid damage and entries, done with none
     * left, its name); 60070, the day's check-in (once a day each: the guild's check-ins of the day,
     * the account's, the time); 60090, the leadership given to a member (MakeQueue.905; its leader
     * only: the new leader's id). Else -1.
     */
    private JsonObject guildMember(int type, Account a, Map<String, String> fields) {
        Guild g = a == null ? null : guilds.get(a.guildId);
        if (g == null)
            return result(type, -1);
        String G = "NR_GuildProcess.";
        JsonObject answer = result(type, 1), b = block(answer, type);
        long now = System.currentTimeMillis();
        switch (type) {
        case 606: {
            JsonArray list = new JsonArray();
            for (Account m : g.members) {
                JsonObject row = new JsonObject();
                row.addProperty(G + 162, list.size());
                row.addProperty(G + 163, m.playerId);
                row.addProperty(G + 164, now - m.lastSeen < 600000L);
                row.addProperty(G + 165, m.raidEntries < 7);
                row.addProperty(G + 166, m.raidDamage);
                row.addProperty(G + 167, m.raidEntries);
                row.addProperty(G + 168, m.raidEntries >= 7);
                row.addProperty(G + 169, m.nickname);
                list.add(row);
            }
            b.addProperty(G + 158, 0);
            b.addProperty(G + 159, 0);
            b.addProperty(G + 160, 0);
            b.add(G + 161, list);
            return answer;
        }
        case 60070: {
            String today = java.time.LocalDate.now().toString();
            if (today.equals(a.checkInDay))
                return result(60070, -1);
            a.checkInDay = today;
            a.checkIns++;
            if (!today.equals(g.checkInDay)) {
                g.checkInDay = today;
                g.checkIns = 0;
            }
            b.addProperty(G + 71, ++g.checkIns);
            b.addProperty(G + 72, a.checkIns);
            b.addProperty(G + 73, time(now));
            return answer;
        }
        default: {
            long id = longNum(fields, "MakeQueue.905");
            Account member = null;
            for (Account m : g.members)
                if (m.playerId == id)
                    member = m;
            if (member == null || member == a || g.members.get(0) != a)
                return result(60090, -1);
            g.members.remove(member);
            g.members.add(0, member);
            b.addProperty(G + 94, member.playerId);
            return answer;
        }
        }
    }

    /** The member's grade in its guild's rows: the last of the master data's ranks (Set_MasterDB.22) whose points its arena points reach. */
    private int grade(Account m) {
        int grade = 0;
        for (JsonElement e : data.getAsJsonObject("master").getAsJsonArray("Set_MasterDB.22"))
            if (m.arenaPoints >= e.getAsJsonObject().get("Set_MasterDB.72").getAsInt())
                grade = Math.max(grade, e.getAsJsonObject().get("Set_MasterDB.71").getAsInt());
        return grade;
    }

    /** The gold a guild's level takes: a level for each GUILD_LEVEL_GOLD of its members' donations (type 80001). */
    static final int GUILD_LEVEL_GOLD = 100000;

    /** A guild's level as its info (60020's .25) answers it: 1, and one for each GUILD_LEVEL_GOLD donated. */
    private static int guildLevel(Guild g) {
        return 1 + Arrays.stream(g.gymGold).sum() / GUILD_LEVEL_GOLD;
    }

    /**
     * The shop's and lobby's claims, from the account: 73, 75 and 202 the event package's and the
     * monthly pass's rewards, which an account that bought none has none of (the stand-in sells
     * neither: -1); 124, the day's bonus (once a day); 227, the boss battle's plays, one back each
     * hour since the last, up to MINE_PLAYS (the answer: the plays); 85, the mails waiting after a
     * push (the answer: their count); 300, the anti-cheat cookie of the session.
     */
    private JsonObject claim(int type, Account a) {
        if (a == null)
            return result(type, -1);
        JsonObject answer = result(type, 1), b = block(answer, type);
        switch (type) {
        case 124:
            String today = java.time.LocalDate.now().toString();
            if (today.equals(a.bonusDay))
                return result(124, -1);
            a.bonusDay = today;
            return answer;
        case 227:
            long now = System.currentTimeMillis();
            int back = (int) ((now - a.playsTime) / 3600000L);
            if (back > 0) {
                a.minePlays = Math.min(MINE_PLAYS, a.minePlays + back);
                a.playsTime = now;
            }
            b.addProperty("NR_ShopProcess.127", a.minePlays);
            return answer;
        case 85:
            b.addProperty("NR_MenuAndMapProcess.124", a.mails.size());
            return answer;
        case 300:
            b.addProperty("NR_LoginProcess.308", seed("X"));
            return answer;
        default:
            return result(type, -1);
        }
    }

    /**
     * The heroes (card list) and runes (item list) of an account, from "account" of the data
     * file and what the hero pages made of them (Account.heroes): type = column * 1000 + hero row of
     * hero.smd, level, EXP into it, "count" the times transcended (countLimit); rune code = count *
     * 1000 + base.
     */
    /** The hero pages' enhance prices by the hero's rank (the game's GameConfig2.LEVEL_GOLD, LEVEL_LIMITS). */
    static final int[] ENHANCE_GOLD = { 100, 200, 300, 600, 1500, 3000, 6000, 12000 }, ENHANCE_CASH = { 5, 10, 15, 20, 30, 40, 50, 60 };

    /**
     * Types 45 (a row of the upgrade screen) and 47 (a soldier) of a captain (0 or 1): one level
     * up for the game's price in gold by the level it has (GameConfig2.UNIT_POWER_TABLE,
     * UNIT_GROWTH_TABLE); without the gold, or past the table, -1. The answer holds the new level
     * and the gold left.
     */
    private JsonObject upgrade(Account a, int type, int captain, int row) {
        int[][] prices = type == 45 ? GameConfig2.UNIT_POWER_TABLE : GameConfig2.UNIT_GROWTH_TABLE;
        if (a == null || captain < 0 || captain > 1 || row < 0 || row > 2)
            return result(type, -1);
        int slot = (type == 45 ? 0 : 3) + row, level = a.upgrades[captain][slot];
        if (level > prices.length || a.gold < prices[level - 1][row])
            return result(type, -1);
        a.gold -= prices[level - 1][row];
        a.upgrades[captain][slot]++;
        JsonObject answer = result(type, 1);
        block(answer, type).addProperty("NR_MenuAndMapProcess." + (type == 45 ? 3 : 16), level + 1);
        block(answer, type).addProperty("NR_MenuAndMapProcess." + (type == 45 ? 4 : 17), a.gold);
        return answer;
    }

    /**
     * Type 46, a gem row of the upgrade screen of a captain (0 or 1): rank 0 the skill, 1 the rifle,
     * one up for the game's price in gems by the level it has (GameConfig2.STAGE_REWARD_RANGES);
     * without the gems, or at the table's end, -1. The answer holds the new level (.9 the skill,
     * .10 the rifle) and the gems left (.11).
     */
    private JsonObject gemUpgrade(Account a, int captain, int rank) {
        if (a == null || captain < 0 || captain > 1 || rank < 0 || rank > 1)
            return result(46, -1);
        int level = a.gemLevels[captain][rank];
        if (level + 1 >= GameConfig2.STAGE_REWARD_RANGES.length || a.cash < GameConfig2.STAGE_REWARD_RANGES[level][rank])
            return result(46, -1);
        a.cash -= GameConfig2.STAGE_REWARD_RANGES[level][rank];
        a.gemLevels[captain][rank]++;
        JsonObject answer = result(46, 1);
        block(answer, 46).addProperty("NR_MenuAndMapProcess." + (9 + rank), level + 1);
        block(answer, 46).addProperty("NR_MenuAndMapProcess.11", a.cash);
        return answer;
    }

    /** The account's hero with that uid (as sent), or null. */
    private static long[] hero(Account a, String uid) {
        for (long[] h : a == null ? new ArrayList<long[]>() : a.heroes)
            if (String.valueOf(h[0]).equals(uid))
                return h;
        return null;
    }

    /** The row of hero.smd (master data) of a hero type: column * 1000 + row. */
    private JsonObject heroRow(long type) {
        JsonArray row = data.getAsJsonObject("data").getAsJsonArray("heroes").get((int) (type % 1000)).getAsJsonArray();
        return row.get((int) (type / 1000) % row.size()).getAsJsonObject();
    }

    /**
     * Type 53, an enhance: the hero MakeQueue.301 takes the EXP of the heroes MakeQueue.303 (uids
     * joined by commas), which go: 100 a hero and 30 for each level past its first, doubled with
     * MakeQueue.307 = 1 (as the hero page counts it, LevelUtils.calcTotalCost; the hero table gives
     * no tier), for ENHANCE_GOLD (doubled: ENHANCE_CASH) of the hero's rank a material. 100 EXP a
     * level, up to its row's maxLevel. -1: a hero not the account's, locked or twice, or short gold.
     */
    private JsonObject enhance(Account a, Map<String, String> fields) {
        long[] master = hero(a, fields.get("MakeQueue.301"));
        boolean doubled = "1".equals(fields.get("MakeQueue.307"));
        List<long[]> used = new ArrayList<>();
        for (String uid : String.valueOf(fields.get("MakeQueue.303")).split(",")) {
            long[] h = hero(a, uid);
            if (h == null || h == master || h[4] != 0 || used.contains(h))
                return result(53, -1);
            used.add(h);
        }
        if (master == null)
            return result(53, -1);
        int rank = heroRow(master[1]).get("rank").getAsInt();
        int price = used.size() * (doubled ? ENHANCE_CASH : ENHANCE_GOLD)[rank];
        if ((doubled ? a.cash : a.gold) < price)
            return result(53, -1);
        if (doubled)
            a.cash -= price;
        else
            a.gold -= price;
        int exp = 0;
        for (long[] h : used)
            exp += (100 + (h[2] - 1) * 30) * (doubled ? 2 : 1);
        a.heroes.removeAll(used);
        int cap = GameData.num(heroRow(master[1]), "maxLevel");
        master[3] += exp;
        for (; master[3] >= 100 && master[2] < cap; master[3] -= 100)
            master[2]++;
        if (master[2] >= cap)
            master[3] = 0;
        JsonObject answer = result(53, 1);
        JsonObject b = block(answer, 53);
        b.addProperty("NR_HeroAndRuneProcesss.30", a.gold);
        b.addProperty("NR_HeroAndRuneProcesss.31", a.cash);
        b.addProperty("NR_HeroAndRuneProcesss.32", doubled ? 1 : 0);
        b.addProperty("NR_HeroAndRuneProcesss.33", exp);
        b.add("NR_HeroAndRuneProcesss.34", new JsonArray());
        return answer;
    }

    /**
     * Type 54, a fusion: the hero (MakeQueue.312), at its row's maxLevel and below column 3, takes
     * the material (MakeQueue.314), a hero of the same rank at its own row's maxLevel, which goes;
     * the hero becomes its next column at level 1. The page names no price. -1 otherwise.
     */
    private JsonObject fusion(Account a, String heroUid, String materialUid) {
        long[] h = hero(a, heroUid), m = hero(a, materialUid);
        if (h == null || m == null || h == m || m[4] != 0 || h[1] / 1000 >= 3
                || h[2] < GameData.num(heroRow(h[1]), "maxLevel") || m[2] < GameData.num(heroRow(m[1]), "maxLevel")
                || GameData.num(heroRow(h[1]), "rank") != GameData.num(heroRow(m[1]), "rank"))
            return result(54, -1);
        a.heroes.remove(m);
        h[1] += 1000;
        h[2] = 1;
        h[3] = 0;
        JsonObject answer = result(54, 1);
        block(answer, 54).addProperty("NR_HeroAndRuneProcesss.42", a.gold);
        block(answer, 54).add("NR_HeroAndRuneProcesss.43", new JsonArray());
        return answer;
    }

    /**
     * Type 55, a transcendence (hero page 5) of a hero of column 3 (MakeQueue.321), transcended
     * fewer than 10 times: with a hero of its very type (MakeQueue.323, mode MakeQueue.327 0), which
     * goes, or without one (mode 1). The stat it raises (0-5) follows the times transcended; the
     * page names no gold price. -1 otherwise.
     */
    private JsonObject transcend(Account a, String heroUid, String materialUid) {
        long[] h = hero(a, heroUid), m = materialUid == null ? null : hero(a, materialUid);
        if (h == null || h[1] / 1000 != 3 || h[5] >= 10 || materialUid != null && (m == null || m == h || m[4] != 0 || m[1] != h[1]))
            return result(55, -1);
        if (m != null)
            a.heroes.remove(m);
        JsonObject answer = result(55, 1);
        block(answer, 55).addProperty("NR_HeroAndRuneProcesss.51", a.gold);
        block(answer, 55).addProperty("NR_HeroAndRuneProcesss.52", h[5]++ % 6);
        block(answer, 55).add("NR_HeroAndRuneProcesss.53", new JsonArray());
        return answer;
    }

    /** The hero pages' price of a combine and of a limit break (the pages' 1,000,000 gold). */
    static final int HERO_PAGE_GOLD = 1000000;

    /**
     * The uid of the account's hero number n: the game reads some uids as ints (the login's slots,
     * the limit break's and the combine's answers), so they stay in an int's range.
     */
    static long heroUid(Account a, int n) {
        return a.playerId % 100000L * 10000L + n;
    }

    /** A hero of type for the account: a new uid, level 1. */
    private static long[] grant(Account a, long type) {
        long uid = heroUid(a, 0);
        for (long[] h : a.heroes)
            uid = Math.max(uid, h[0] + 1);
        long[] hero = { uid, type, 1, 0, 0, 0 };
        a.heroes.add(hero);
        return hero;
    }

    /**
     * Type 150, a limit break (hero page 19): the hero (MakeQueue.367), column 3 at its row's
     * maxLevel, transcended 10 times and not locked, goes for the general (MakeQueue.369: a hero row
     * whose column 3 has rank 7), got "at the 5-star stage" (column 0), for HERO_PAGE_GOLD. -1 otherwise.
     */
    private JsonObject limitBreak(Account a, String heroUid, int general) {
        long[] h = hero(a, heroUid);
        if (h == null || h[1] / 1000 != 3 || h[2] < GameData.num(heroRow(h[1]), "maxLevel") || h[5] < 10 || h[4] != 0
                || general < 0 || general >= data.getAsJsonObject("data").getAsJsonArray("heroes").size()
                || GameData.num(heroRow(3000 + general), "rank") != 7 || a.gold < HERO_PAGE_GOLD)
            return result(150, -1);
        a.gold -= HERO_PAGE_GOLD;
        a.heroes.remove(h);
        long[] got = grant(a, general);
        JsonObject answer = result(150, 1);
        block(answer, 150).addProperty("NR_HeroAndRuneProcesss.137", a.gold);
        block(answer, 150).addProperty("NR_HeroAndRuneProcesss.138", got[1]);
        block(answer, 150).addProperty("NR_HeroAndRuneProcesss.139", got[0]);
        return answer;
    }

    /**
     * Type 151, a combine (hero page 18): five heroes (MakeQueue.376, uids joined by commas), each
     * column 3 at level 35 of a rank-6 row and not locked, go for one hero of column 3 of rank 6 or 7
     * ("7~8성") at random, for HERO_PAGE_GOLD; the answer counts the account's combines. -1 otherwise.
     */
    private JsonObject combine(Account a, String[] uids) {
        List<long[]> used = new ArrayList<>();
        for (String uid : uids) {
            long[] h = hero(a, uid);
            if (h == null || used.contains(h) || h[4] != 0 || h[1] / 1000 != 3 || h[2] < 35 || GameData.num(heroRow(h[1]), "rank") != 6)
                return result(151, -1);
            used.add(h);
        }
        List<Integer> rows = new ArrayList<>();
        for (int row = 0; row < data.getAsJsonObject("data").getAsJsonArray("heroes").size(); row++)
            if (GameData.num(heroRow(3000 + row), "rank") >= 6)
                rows.add(row);
        if (used.size() != 5 || a.gold < HERO_PAGE_GOLD)
            return result(151, -1);
        a.gold -= HERO_PAGE_GOLD;
        a.heroes.removeAll(used);
        long[] got = grant(a, 3000 + rows.get((int) (Math.random() * rows.size())));
        JsonObject answer = result(151, 1);
        block(answer, 151).addProperty("NR_HeroAndRuneProcesss.143", a.gold);
        block(answer, 151).addProperty("NR_HeroAndRuneProcesss.144", got[1]);
        block(answer, 151).addProperty("NR_HeroAndRuneProcesss.145", got[0]);
        block(answer, 151).addProperty("NR_HeroAndRuneProcesss.146", ++a.combines);
        return answer;
    }

    /**
     * Type 70, a gacha draw (GachaScreen 240-248): slot MakeQueue.439 (0-4), free with
     * MakeQueue.441 = 1. What a slot gives is the room the gacha checks for it
     * (GachaScreen.isInventoryFull): 0 eleven runes, 1 eleven heroes, 2 a rune, 3 a hero, 4 one
     * hero or rune. A paid draw costs the slot's PriceTables.thresholds in gems; slot 4's price is
     * cookies, of which the stand-in keeps none (the login hands 0), so it answers -1. A free draw
     * (slots 2-4) waits its slot's minutes of the master's setting 1012 after the last one, and
     * slot 4's count against the day's limit there. A hero is column 0 of a random row of the hero
     * table and joins the account; a rune is one of the starter runes' codes (the account keeps
     * no runes beyond them). The answer: the gems, the cookies, the last drawn id, no war item
     * (-1), each slot's next free draw, slot 4's free draws of the day, the energy,
     * the heroes and the runes.
     */
    private final Map<Account, long[]> freeDraws = new HashMap<>();

    private JsonObject draw(Account a, int slot, boolean free) {
        String S = "NR_ShopProcess.";
        JsonObject waits = null;
        for (JsonElement e : data.getAsJsonObject("master").getAsJsonArray("Set_MasterDB.20"))
            if (e.getAsJsonObject().get("Set_MasterDB.33").getAsInt() == 1012)
                waits = JsonParser.parseString(e.getAsJsonObject().get("Set_MasterDB.36").getAsString()).getAsJsonObject();
        // the next free draw of slots 2-4 (ms), slot 4's free draws of the day and that day
        long[] f = freeDraws.computeIfAbsent(a, k -> new long[5]);
        long now = System.currentTimeMillis(), today = java.time.LocalDate.now().toEpochDay();
        if (f[4] != today) {
            f[3] = 0;
            f[4] = today;
        }
        if (slot < 0 || slot > 4 || free && slot < 2)
            return result(70, -1);
        if (free) {
            if (now < f[slot - 2] || slot == 4 && f[3] >= waits.get("Set_MasterDB.41").getAsInt())
                return result(70, -1);
            f[slot - 2] = now + waits.get("Set_MasterDB." + (35 + slot)).getAsLong() * 60000L;
            if (slot == 4)
                f[3]++;
        } else {
            if (slot == 4 || a.cash < com.obreto.ms.kr.ui.PriceTables.thresholds[slot])
                return result(70, -1);
            a.cash -= com.obreto.ms.kr.ui.PriceTables.thresholds[slot];
        }
        boolean heroes = slot == 1 || slot == 3 || slot == 4 && Math.random() < 0.5;
        int rows = data.getAsJsonObject("data").getAsJsonArray("heroes").size();
        JsonArray codes = data.getAsJsonObject("account").getAsJsonArray("runes"), cards = new JsonArray(), runes = new JsonArray();
        long bought = -1;
        for (int i = 0; i < (slot < 2 ? 11 : 1); i++) {
            JsonObject o = new JsonObject();
            if (heroes) {
                long[] h = grant(a, (long) (Math.random() * rows));
                bought = h[0];
                for (int k = 0; k < 5; k++)
                    o.addProperty(S + (22 + k), h[k]);
                o.addProperty(S + 27, S + 28);
                cards.add(o);
            } else {
                long[] r = grantRune(a, codes.get((int) (Math.random() * codes.size())).getAsJsonObject().get("code").getAsInt());
                bought = r[0];
                for (int k = 0; k < 4; k++)
                    o.addProperty(S + (30 + k), r[k]);
                runes.add(o);
            }
        }
        JsonObject answer = result(70, 1);
        JsonObject b = block(answer, 70);
        b.addProperty(S + 3, a.cash);
        b.addProperty(S + 4, 0);
        b.addProperty(S + 5, bought);
        b.addProperty(S + 6, -1);
        for (int i = 0; i < 3; i++)
            b.addProperty(S + (8 + i), time(f[i]));
        b.addProperty(S + 11, f[3]);
        b.addProperty(S + 12, a.energy);
        b.add(S + 21, cards);
        b.add(S + 29, runes);
        return answer;
    }

    /**
     * Type 71, gold bought with gems (the hero page's popup 10): the row MakeQueue.448 of
     * PriceTables.discountTable ({gold, gems}, the Korean build's prices) adds its gold for its
     * gems. The answer: the gold, the gems.
     */
    private JsonObject exchangeGold(Account a, int row) {
        int[][] table = com.obreto.ms.kr.ui.PriceTables.discountTable;
        if (row < 0 || row >= table.length || a.cash < table[row][1])
            return result(71, -1);
        a.cash -= table[row][1];
        a.gold += table[row][0];
        JsonObject answer = result(71, 1);
        block(answer, 71).addProperty("NR_ShopProcess.37", a.gold);
        block(answer, 71).addProperty("NR_ShopProcess.38", a.cash);
        return answer;
    }

    /**
     * Type 72, the shop's resource purchase: the shop's row (MakeQueue.455: rows 4 and up sent as
     * row - 4, rows 0-3 as row + 8) of PriceTables.shippingTable ({type, amount, currency, price})
     * adds its amount to the account's total of its type, for its price in gems (currency 2); a
     * price in cookies (5) finds none kept (-1). The answer: the cookies, the gems, the type and its
     * new total under the key the handler reads for that type.
     */
    private JsonObject resource(Account a, int rank) {
        String S = "NR_ShopProcess.";
        int[][] table = com.obreto.ms.kr.ui.PriceTables.shippingTable;
        int row = rank < 8 ? rank + 4 : rank - 8;
        if (row < 0 || row >= table.length || table[row][2] != 2 || a.cash < table[row][3])
            return result(72, -1);
        a.cash -= table[row][3];
        int type = table[row][0], total = a.totals.merge(type, table[row][1], Integer::sum);
        JsonObject answer = result(72, 1);
        JsonObject b = block(answer, 72);
        b.addProperty(S + 51, 0);
        b.addProperty(S + 52, a.cash);
        b.addProperty(S + 53, type);
        b.addProperty(S + (type == 3 ? 54 : type == 4 ? 64 : type == 39 ? 74 : 79), total);
        return answer;
    }

    private void starterLists(Account a, JsonObject answer) {
        JsonObject starter = data.getAsJsonObject("account");
        JsonArray heroes = new JsonArray(), runes = new JsonArray();
        for (long[] h : a.heroes) {
            JsonObject card = new JsonObject();
            card.addProperty(L + 154, 0);
            card.addProperty(L + 155, h[0]);
            card.addProperty(L + 156, h[1]);
            card.addProperty(L + 157, h[2]);
            card.addProperty(L + 158, h[3]);
            card.addProperty(L + 159, h[4]);
            card.addProperty(L + 160, h[5]);
            card.addProperty(L + 161, L + 162);
            for (int key = 163; key <= 167; key++)
                card.addProperty(L + key, 0);
            heroes.add(card);
        }
        for (long[] r : a.runes) {
            JsonObject rune = new JsonObject();
            for (int i = 0; i < 5; i++)
                rune.addProperty(L + (147 + i), r[i]);
            runes.add(rune);
        }
        answer.add(L + 152, heroes);
        answer.add(L + 145, runes);
    }

    /**
     * Types 15 (first nickname) and 16 (rename, for RENAME_PRICE gems, the game's price): 2 to 12
     * letters or digits, or -19; taken by another account, -20; a rename without the gems, -21. The
     * rename keeps the profile image it sends (0 or more), which the login hands back.
     */
    static final int RENAME_PRICE = 2000;

    private JsonObject nickname(Account a, String nick, int type, int image) {
        if (a == null || nick == null || !nick.matches("[A-Za-z0-9]{2,12}"))
            return result(type, -19);
        for (Account other : accounts.values())
            if (other != a && nick.equalsIgnoreCase(other.nickname))
                return result(type, -20);
        if (type == 16 && a.cash < RENAME_PRICE)
            return result(type, -21);
        if (type == 16)
            a.cash -= RENAME_PRICE;
        a.nickname = nick;
        if (image >= 0)
            a.image = image;
        JsonObject answer = result(type, 1);
        if (type == 16)
            block(answer, 16).addProperty(L + 323, a.cash);
        return answer;
    }

    /** When the server started: the stamp of the operator's notice (com.obreto.ms.server.notice). */
    private final long started = System.currentTimeMillis();

    /**
     * Types 30 and 33, the ping: the server's time, the operator's notice (its stamp, 0 without one)
     * and its end, ten minutes after the server's start; a notice the game has not seen that has
     * not ended makes it ask for the notice (70000, rank 0).
     */
    private JsonObject ping(int type) {
        JsonObject answer = result(type, 1);
        JsonObject b = block(answer, type);
        long now = System.currentTimeMillis();
        boolean notice = System.getProperty(SERVER + ".notice") != null;
        b.addProperty("NR_PingProcess.3", time(now));
        b.addProperty("NR_PingProcess.4", notice ? started : 0);
        b.addProperty("NR_PingProcess.5", time(notice ? started + 600000L : now));
        return answer;
    }

    /**
     * Type 113, the toy round's state, asked every two seconds in the menus: the account's entry
     * tickets, the rounds finished since the last state (-1 with none, else the game refreshes its
     * menus and the top places) and the mode of its best round.
     */
    private JsonObject toyState(Account a) {
        if (a == null)
            return result(113, -1);
        JsonObject answer = result(113, 1);
        JsonObject b = block(answer, 113);
        b.addProperty("NR_GameProcess.178", a.toyTickets);
        b.addProperty("NR_GameProcess.179", a.toyRounds > a.toyRoundsReported ? a.toyRounds - a.toyRoundsReported : -1);
        b.addProperty("NR_GameProcess.180", a.toyBestMode);
        a.toyRoundsReported = a.toyRounds;
        return answer;
    }

    /**
     * Type 31, the ping state: the accounts online, the day's reset (next midnight) as the next
     * ping and reset time, the week's end (next Monday) as the season and toy deadlines, no reset
     * (the game clears its day's state on 1), the guild war's round and phase (setting
     * com.obreto.ms.server.warPhase, unset 0) and the end of its phase (next midnight: the
     * preparation's or the battle's start, the battle's end), the account's tower points; the rest
     * at a new player's values.
     */
    private JsonObject pingState(Account a) {
        if (a == null)
            return result(31, -1);
        JsonObject answer = result(31, 1);
        JsonObject b = block(answer, 31);
        Calendar day = Calendar.getInstance();
        for (int field : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND })
            day.set(field, 0);
        day.add(Calendar.DATE, 1);
        long midnight = day.getTimeInMillis();
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            day.add(Calendar.DATE, 1);
        long week = day.getTimeInMillis();
        int phase = Integer.getInteger(SERVER + ".warPhase", 0);
        String P = "NR_PingProcess.";
        b.addProperty(P + 9, accounts.size());
        b.addProperty(P + 10, time(midnight));
        b.addProperty(P + 11, time(week));
        b.addProperty(P + 12, time(week));
        b.addProperty(P + 13, time(midnight));
        for (int key : new int[] { 14, 15, 16, 18, 19, 21, 22, 23 })
            b.addProperty(P + key, 0);
        b.addProperty(P + 17, phase > 0 ? 1 : 0);
        b.addProperty(P + 20, a.towerPoints);
        b.addProperty(P + 24, phase);
        b.addProperty(P + 25, time(midnight));
        return answer;
    }

    /**
     * Type 32, the server's time and the hot time, which runs every day from HOT_START to HOT_END
     * o'clock: 1 and its end while it runs, else 0 and the next one's start.
     */
    static final int HOT_START = 19, HOT_END = 21;

    private JsonObject serverTime() {
        JsonObject answer = result(32, 1);
        JsonObject b = block(answer, 32);
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        for (int field : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND })
            day.set(field, 0);
        long start = day.getTimeInMillis() + HOT_START * 3600000L, end = day.getTimeInMillis() + HOT_END * 3600000L;
        boolean hot = now >= start && now < end;
        b.addProperty("NR_PingProcess.29", time(now));
        b.addProperty("NR_PingProcess.30", hot ? 1 : 0);
        b.addProperty("NR_PingProcess.31", time(hot ? end : now < start ? start : start + 86400000L));
        return answer;
    }

    private JsonObject mails(Account a) {
        JsonObject answer = result(83, 1);
        JsonArray list = new JsonArray();
        JsonArray kinds = data.getAsJsonArray("mails");
        String expire = time(System.currentTimeMillis() + 7 * 86400000L);
        for (long[] mail : a == null ? Collections.<long[]> emptyList() : a.mails) {
            JsonObject kind = kinds.get((int) mail[2]).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("NR_MenuAndMapProcess.44", mail[0]);
            item.addProperty("NR_MenuAndMapProcess.45", mail[1]);
            item.addProperty("NR_MenuAndMapProcess.46", kind.get("type").getAsInt());
            item.addProperty("NR_MenuAndMapProcess.47", kind.get("index").getAsInt());
            item.addProperty("NR_MenuAndMapProcess.48", kind.get("level").getAsInt());
            item.addProperty("NR_MenuAndMapProcess.49", kind.get("label").getAsString());
            item.addProperty("NR_MenuAndMapProcess.50", expire);
            list.add(item);
        }
        block(answer, 83).add("NR_MenuAndMapProcess.43", list);
        return answer;
    }

    /**
     * Type 84, a mail claim (the mail ids, joined by ","): each mail leaves the account and adds its
     * amount ("level") to the account's total of its reward type ("type"; type 2, the gem icon's,
     * to its gems); the answer lists them with the new totals.
     */
    private JsonObject claimMails(Account a, String ids) {
        JsonObject answer = result(84, 1);
        JsonArray rewards = new JsonArray();
        for (String id : a == null || ids == null ? new String[0] : ids.split(",")) {
            for (java.util.Iterator<long[]> it = a.mails.iterator(); it.hasNext();) {
                long[] mail = it.next();
                if (String.valueOf(mail[0]).equals(id.trim())) {
                    it.remove();
                    JsonObject kind = data.getAsJsonArray("mails").get((int) mail[2]).getAsJsonObject();
                    int type = kind.get("type").getAsInt(), amount = kind.get("level").getAsInt();
                    JsonObject item = new JsonObject();
                    item.addProperty("NR_MenuAndMapProcess.56", type);
                    item.addProperty("NR_MenuAndMapProcess.57", amount);
                    item.addProperty("NR_MenuAndMapProcess.58", type == 2 ? (a.cash += amount) : a.totals.merge(type, amount, Integer::sum));
                    rewards.add(item);
                }
            }
        }
        block(answer, 84).add("NR_MenuAndMapProcess.55", rewards);
        return answer;
    }

    /**
     * Type 97, the arena's six top places (PvpPacketHandler; the lobby greets the first): the
     * players of the "arena" data by rank (id, name, level 1, as in 98), the places beyond them
     * marked empty (the marker that the handler compares each place's first key with).
     */
    private JsonObject topPlayers() {
        JsonObject answer = result(97, 1);
        JsonObject b = block(answer, 97);
        JsonArray players = data.getAsJsonArray("arena");
        for (int place = 0; place < 6; place++) {
            int key = 103 + place * 5;
            JsonObject r = null;
            for (JsonElement e : players)
                if (e.getAsJsonObject().get("rank").getAsInt() == place + 1)
                    r = e.getAsJsonObject();
            if (r == null) {
                b.addProperty("NR_PvpProcess." + key, "NR_PvpProcess." + (key + 1));
                continue;
            }
            b.addProperty("NR_PvpProcess." + (key + 2), 900000100 + place + 1);
            b.addProperty("NR_PvpProcess." + (key + 3), r.get("name").getAsString());
            b.addProperty("NR_PvpProcess." + (key + 4), 1);
        }
        return answer;
    }

    /** Type 60010, the guilds to join: each guild the server holds, with its member count. */
    private JsonObject guildList() {
        JsonObject answer = result(60010, 1);
        JsonArray list = new JsonArray();
        for (Guild g : guilds.values()) {
            JsonObject item = new JsonObject();
            item.addProperty("NR_GuildProcess.10", g.id);
            item.addProperty("NR_GuildProcess.11", g.name);
            item.addProperty("NR_GuildProcess.12", 1);
            item.addProperty("NR_GuildProcess.13", g.members.size());
            item.addProperty("NR_GuildProcess.14", 0);
            // the id that the game asks the guild's info with (type 60020)
            item.addProperty("NR_GuildProcess.15", g.id);
            item.addProperty("NR_GuildProcess.16", 0);
            item.addProperty("NR_GuildProcess.17", 0);
            list.add(item);
        }
        block(answer, 60010).add("NR_GuildProcess.9", list);
        return answer;
    }

    private JsonObject createGuild(Account a, String name, String mark) {
        if (a == null || name == null || name.isEmpty())
            return result(60000, -19);
        // the founding's price, drawn beside the create view's name field: 50,000 gold
        if (a.gold < 50000)
            return result(60000, -1);
        a.gold -= 50000;
        Guild g = new Guild();
        g.id = nextId++;
        g.name = name;
        g.mark = mark == null || mark.isEmpty() ? 0 : Integer.parseInt(mark);
        g.members.add(a);
        guilds.put(g.id, g);
        a.guildId = g.id;
        JsonObject answer = result(60000, 1);
        block(answer, 60000).addProperty("NR_GuildProcess.3", g.id);
        block(answer, 60000).addProperty("NR_GuildProcess.4", a.gold);
        return answer;
    }

    /**
     * Types 60040, leaving the guild, and 60050, its leader sending a member (the id) out: the
     * member leaves the guild's list (a guild left empty ends); the leave's answer names the
     * player (.58) for the chat's leave notice. Without the guild, or not its leader's, -1.
     */
    private JsonObject leaveGuild(int type, Account a, long memberId) {
        Guild g = a == null ? null : guilds.get(a.guildId);
        Account member = null;
        for (Account m : g == null ? new ArrayList<Account>() : g.members)
            if (m.playerId == memberId)
                member = m;
        if (member == null || (type == 60050 && g.members.get(0) != a))
            return result(type, -1);
        g.members.remove(member);
        member.guildId = 0;
        if (g.members.isEmpty())
            guilds.remove(g.id);
        JsonObject answer = result(type, 1);
        if (type == 60040)
            block(answer, 60040).addProperty("NR_GuildProcess.58", member.playerId);
        return answer;
    }

    /** Type 60030, joining a guild (its id): a player without a guild becomes its member. */
    private JsonObject joinGuild(Account a, long id) {
        Guild g = guilds.get(id);
        if (a == null || g == null || a.guildId != 0)
            return result(60030, -1);
        g.members.add(a);
        a.guildId = g.id;
        JsonObject answer = result(60030, 1);
        block(answer, 60030).addProperty("NR_GuildProcess.53", g.id);
        return answer;
    }

    /**
     * Type 60080, the guild ranking: every guild by its place, and the sender's guild (its name,
     * mark and score, with the time of the ranking) when it has one.
     */
    private JsonObject guildRanking(Account a) {
        JsonObject answer = result(60080, 1);
        JsonObject b = block(answer, 60080);
        String G = "NR_GuildProcess.";
        JsonArray list = new JsonArray();
        for (Guild g : guilds.values()) {
            JsonObject item = new JsonObject();
            item.addProperty(G + 79, g.id);
            item.addProperty(G + 80, g.name);
            item.addProperty(G + 81, 1);
            item.addProperty(G + 82, 0);
            item.addProperty(G + 83, g.id);
            item.addProperty(G + 84, 0);
            list.add(item);
        }
        b.add(G + 78, list);
        Guild own = a == null ? null : guilds.get(a.guildId);
        b.addProperty(G + 85, 30);
        b.addProperty(G + 86, own == null ? 0 : System.currentTimeMillis());
        b.addProperty(G + 87, own == null ? "" : own.name);
        b.addProperty(G + 88, own == null ? 0 : own.mark);
        b.addProperty(G + 89, 0);
        return answer;
    }

    /** A guild's info: the one asked for (its id, as the lists hand it), else the sender's. */
    private JsonObject guild(int type, Account a, long asked) {
        Guild g = guilds.containsKey(asked) ? guilds.get(asked) : a == null ? null : guilds.get(a.guildId);
        if (g == null)
            return result(type, -74);
        JsonObject answer = result(type, 1);
        JsonObject b = block(answer, type);
        String G = "NR_GuildProcess.";
        int gold = Arrays.stream(g.gymGold).sum();
        b.addProperty(G + 24, g.name);
        b.addProperty(G + 25, guildLevel(g));
        b.addProperty(G + 26, gold % GUILD_LEVEL_GOLD);
        b.addProperty(G + 27, g.name);
        for (int i = 28; i <= 32; i++)
            b.addProperty(G + i, 0);
        b.addProperty(G + 31, g.members.size());
        // the master (its founder, role 100 as the member rows draw it) and the deputy (none)
        b.addProperty(G + 33, g.members.get(0).playerId);
        b.addProperty(G + 34, 0);
        List<String> ids = new ArrayList<>(), roles = new ArrayList<>();
        JsonArray members = new JsonArray();
        for (Account m : g.members) {
            ids.add(String.valueOf(m.playerId));
            roles.add(m == g.members.get(0) ? "100" : "0");
            JsonObject member = new JsonObject();
            member.addProperty(G + 40, m.playerId);
            member.addProperty(G + 41, m.nickname);
            // its level, grade, message and the minutes since it was last seen
            member.addProperty(G + 42, m.level);
            member.addProperty(G + 43, grade(m));
            member.addProperty(G + 44, "");
            member.addProperty(G + 45, (int) ((System.currentTimeMillis() - m.lastSeen) / 60000L));
            members.add(member);
        }
        b.addProperty(G + 35, String.join(G + 36, ids));
        b.addProperty(G + 37, String.join(G + 38, roles));
        b.add(G + 39, members);
        b.addProperty(G + 46, 30);
        JsonObject squad = new JsonObject();
        squad.addProperty(G + 48, 0);
        b.add(G + 47, squad);
        return answer;
    }

    /** A request with a checksum: the type's answer, or -100 when the checksum is not the server's. */
    private JsonObject checked(int type, Account a, int expected, String sent) {
        if (!String.valueOf(expected).equals(sent)) {
            log.add("checksum mismatch: type " + type + " sent " + sent + ", expected " + expected);
            return result(type, -100);
        }
        return result(type, 1);
    }

    private static String seed(Account a) {
        return a == null ? null : a.netSeed;
    }

    private static int num(Map<String, String> fields, String key) {
        try {
            return Integer.parseInt(fields.get(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A field's long (an id), -1 without one. */
    private static long longNum(Map<String, String> fields, String key) {
        try {
            return Long.parseLong(fields.get(key));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** {block: {code: result}} in the keys the type's handler reads. */
    private JsonObject result(int type, int result) {
        JsonArray keys = data.getAsJsonObject("blocks").getAsJsonArray(String.valueOf(type));
        JsonObject block = new JsonObject();
        block.addProperty(keys.get(1).getAsString(), result);
        JsonObject answer = new JsonObject();
        answer.add(keys.get(0).getAsString(), block);
        return answer;
    }

    private JsonObject block(JsonObject answer, int type) {
        return answer.getAsJsonObject(data.getAsJsonObject("blocks").getAsJsonArray(String.valueOf(type)).get(0).getAsString());
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    /** The manifest of every file in dir, sorted by name. */
    static byte[] manifest(File dir) {
        File[] files = dir.listFiles(f -> f.isFile() && !f.getName().endsWith(".part"));
        Arrays.sort(files);
        GameData.Out out = new GameData.Out().i(files.length);
        for (File f : files) {
            try {
                byte[] content = Files.readAllBytes(f.toPath());
                CRC32 crc = new CRC32();
                crc.update(content);
                out.s(f.getName()).i(content.length).i((int) (f.lastModified() / 1000L)).i((int) crc.getValue());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return out.toByteArray();
    }
}
