// The game's data files for the stand-in CDN (GameServer), written from the "data" section of
// GameServer.json in the binary layouts that com.obreto.ms.battle.GameDataLoader reads: ints are
// 4 bytes little-endian, strings a length then their bytes. main writes the two packaged raw
// resources: java stubs.server.GameData raw src/main/res/raw
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class GameData {
    /** Positions of the named ints in the 40-int block of a unit record (soldier layout). */
    static final String[] UNIT = { "unitType", "subType", "", "baseLevel", "", "maxHp", "", "attackPower", "", "",
            "defensePower", "hitRate", "dodgeRate", "critRate", "critDamage", "moveSpeed", "attackSpeed", "skill0",
            "skill1", "skill2", "spawnCost", "spawnDelay", "width", "height", "", "", "attackRange", "sightRange", "", "",
            "", "", "", "bonusValue", "", "", "", "effectId", "soundId", "frameCount" };
    /** The same for a hero record. */
    static final String[] HERO = { "unitType", "", "rank", "heroClass", "", "maxHp", "element", "attackPower", "gear0",
            "gear1", "defensePower", "hitRate", "dodgeRate", "critRate", "critDamage", "moveSpeed", "attackSpeed",
            "skill0", "skill1", "skill2", "spawnCost", "spawnDelay", "width", "height", "classType", "frameCount",
            "attackRange", "sightRange", "skillPower", "skillRange", "skillArg0", "skillArg1", "", "skillCooldown",
            "skillCost", "skillTarget", "growthRate", "effectId", "maxLevel", "evolveTarget" };

    public static void main(String[] args) throws IOException {
        JsonObject data = load();
        File dir = new File(args[1]);
        dir.mkdirs();
        Out map = new Out().i(1);
        mapObject(map, data.getAsJsonObject("tutorialMap"));
        write(dir, "tutorialmap.smd", map);
        // The story entries that the game shows by number reach 68 (StoryPanel, mode 0): an entry
        // with an "id" stands at that number (the tutorial's steps), the others fill the rest in
        // turn. "face" is the thumbnail, "next" the entry that follows, "action" the step it sets.
        JsonArray plain = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("talkTutorial"))
            if (!e.getAsJsonObject().has("id"))
                plain.add(e);
        JsonArray talks = cycle(plain, 70);
        for (JsonElement e : data.getAsJsonArray("talkTutorial"))
            if (e.getAsJsonObject().has("id"))
                talks.set(num(e.getAsJsonObject(), "id"), e);
        Out talk = new Out().i(talks.size());
        for (JsonElement e : talks) {
            JsonObject t = e.getAsJsonObject();
            talk.s("").i(num(t, "face")).s(t.get("text").getAsString()).i(num(t, "next")).i(num(t, "action")).i(0);
        }
        write(dir, "talk_tuto.smd", talk);
    }

    static JsonObject load() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/servers/stubs/server/GameServer.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
    }

    /** Writes every data file that GameDataLoader reads from the downloaded files into dir. */
    public static void writeCdn(File dir) throws IOException {
        JsonObject data = load();
        dir.mkdirs();
        write(dir, "soldier.sgd", levelRows(data.getAsJsonArray("soldiers")));
        write(dir, "t_soldier.sgd", levelRows(cycle(data.getAsJsonArray("towerSoldiers"), 3)));
        write(dir, "cat.sgd", units(data.getAsJsonArray("cats")));
        write(dir, "raid_cat.sgd", units(data.getAsJsonArray("raidCats")));
        // the specials (GameView.specialData): the summoned soldiers, three kinds, read them by DamageCalc.rowIndex
        write(dir, "enemys.sgd", levelRows(data.getAsJsonArray("enemyGroups")));
        write(dir, "enemy.smd", unitGrid(data.getAsJsonArray("enemies"), false));
        write(dir, "t_enemy.smd", unitGrid(data.getAsJsonArray("towerEnemies"), false));
        // A hero row has a column per star grade (1 to 10): the given columns over and over.
        JsonArray heroes = new JsonArray();
        for (JsonElement row : data.getAsJsonArray("heroes"))
            heroes.add(cycle(row.getAsJsonArray(), 10));
        write(dir, "hero.smd", unitGrid(heroes, true));
        // 22 chapters of 10 stages (the world map's tables, QuestUtil); menus open at stages 20 to 120.
        write(dir, "map.smd", mapObjects(cycle(data.getAsJsonArray("maps"), 220)));
        // a tower floor's waves, one a floor (BattleTurn.start reads them by the floor): the given maps over and over
        write(dir, "t_map.smd", mapObjects(cycle(data.getAsJsonArray("townMaps"), data.getAsJsonArray("towerStages").size())));
        // the infinite mode's waves, which it replays from 255 events back (BattleTurn.isFinished)
        write(dir, "i_map.smd", mapObjects(rush(data.getAsJsonArray("iconMaps"))));
        Out tower = new Out().i(data.getAsJsonArray("towerStages").size());
        for (JsonElement e : data.getAsJsonArray("towerStages")) {
            JsonObject t = e.getAsJsonObject();
            tower.i(num(t, "stageId")).i(num(t, "mapId")).i(num(t, "enemyId")).i(num(t, "rewardId")).i(num(t, "rewardCount"));
        }
        write(dir, "towerstageinfo.smd", tower);
        Out pets = new Out().i(data.getAsJsonArray("pets").size());
        for (JsonElement e : data.getAsJsonArray("pets")) {
            JsonObject p = e.getAsJsonObject();
            pets.i(num(p, "petId")).s(p.get("name").getAsString()).i(num(p, "grade")).i(num(p, "level")).i(num(p, "attack"))
                    .i(num(p, "defense")).i(num(p, "hp")).zeros(4 + 10).i(num(p, "price"));
        }
        write(dir, "petinfo.smd", pets);
        write(dir, "talk_quest.smd", talks(data.getAsJsonArray("talkQuests")));
        write(dir, "talk_secen.smd", talks(data.getAsJsonArray("talkSecrets")));
        Out npc = new Out().i(data.getAsJsonArray("npcGroups").size());
        for (JsonElement g : data.getAsJsonArray("npcGroups")) {
            npc.i(g.getAsJsonArray().size());
            for (JsonElement e : g.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                npc.i(num(o, "npcId")).i(num(o, "priority")).s(o.get("talkGroupId").getAsString()).zeros(6).i(num(o, "chance"))
                        .zeros(2);
            }
        }
        write(dir, "npc.smd", npc);
        Out master = new Out().i(data.getAsJsonArray("stages").size());
        for (JsonElement e : data.getAsJsonArray("stages")) {
            JsonObject s = e.getAsJsonObject();
            master.s(s.get("name").getAsString());
            for (JsonElement c : s.getAsJsonArray("start"))
                for (JsonElement v : c.getAsJsonArray())
                    master.i(v.getAsInt());
            for (JsonElement v : s.getAsJsonArray("enemyIds"))
                master.i(v.getAsInt());
            master.s(s.get("mapFile").getAsString()).s(s.get("soundFile").getAsString()).zeros(5);
        }
        write(dir, "master.swd", master);
        popups(dir, "e_popup_%02d.dat", data.getAsJsonArray("notices"));
        // the 18 packages (GameDataLoader): the world map shows 9 to 17 (WorldMapScreen)
        popups(dir, "pop_setitem_%02d.dat", cycle(data.getAsJsonArray("setItems"), 18));
    }

    /**
     * The notice popups (e_popup_NN.dat) and the event shop's set-item packages (pop_setitem_NN.dat):
     * a name, the panel's size, its items (x, y, type, text: a link for type 0 and 1), an unread
     * int and 8 unread bytes, then the popup's image sheet (frame 0 the panel, frame i + 1 item i).
     */
    static void popups(File dir, String pattern, JsonArray list) throws IOException {
        for (int n = 0; n < list.size(); n++) {
            String name = String.format(pattern, n);
            JsonArray items = list.get(n).getAsJsonArray();
            Out out = new Out().s(name).i(1022).i(504).i(items.size());
            for (JsonElement e : items) {
                JsonObject o = e.getAsJsonObject();
                out.i(num(o, "x")).i(num(o, "y")).i(num(o, "type")).s(o.get("text").getAsString());
            }
            byte[] sheet = Placeholders.sheet(name);
            out.zeros(3).write(sheet, 0, sheet.length);
            write(dir, name, out);
        }
    }

    /** The soldier table has a row per kind and 5 levels (DamageCalc.rowIndex): 30 rows of each kind. */
    static Out levelRows(JsonArray kinds) {
        JsonArray rows = new JsonArray();
        for (JsonElement kind : kinds)
            for (int i = 0; i < 30; i++)
                rows.add(kind);
        return units(rows);
    }

    /** n entries: the list's entries over and over. */
    static JsonArray cycle(JsonArray list, int n) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < n; i++)
            out.add(list.get(i % list.size()));
        return out;
    }

    static Out units(JsonArray list) {
        Out out = new Out().i(list.size());
        for (JsonElement e : list)
            unit(out, e.getAsJsonObject());
        return out;
    }

    /** Rows of records, each row after a 4-byte header (the first row's header is the width). */
    static Out unitGrid(JsonArray rows, boolean heroes) {
        int width = rows.get(0).getAsJsonArray().size();
        Out out = new Out().i(rows.size());
        for (JsonElement row : rows) {
            out.i(width);
            for (JsonElement e : row.getAsJsonArray()) {
                if (heroes)
                    hero(out, e.getAsJsonObject());
                else
                    unit(out, e.getAsJsonObject());
            }
        }
        return out;
    }

    static void unit(Out out, JsonObject u) {
        out.s("").s(u.get("name").getAsString());
        for (String field : UNIT)
            out.i(field.startsWith("skill") ? -1 : num(u, field));
        out.s(u.get("name").getAsString());
        animation(out, u, false);
        out.s("").i(0).zeros(16);
    }

    static void hero(Out out, JsonObject h) {
        out.s("").s(h.get("name").getAsString());
        for (String field : HERO)
            if (field.equals("growthRate"))
                out.i(Float.floatToIntBits(1.0f));
            else
                out.i(field.startsWith("skill") && field.length() == 6 ? -1 : num(h, field));
        out.s(h.get("name").getAsString() + " skill$e" + h.get("name").getAsString() + " buff$e");
        animation(out, h, true);
        out.s(h.get("description").getAsString()).zeros(5 + 12);
    }

    /**
     * The frame ranges and the frames (id, x, y) at the origin. Frame 0 stands; the attack runs
     * from slotRangeStart to slotRangeEnd (1 to 4 unless the record says), and its frame hitFrame
     * (3) strikes with id 1, which the slot tables record; a hero's skill (levelRangeStart to
     * levelRangeEnd) follows it, striking at its middle frame.
     */
    static void animation(Out out, JsonObject u, boolean hero) {
        int from = u.has("slotRangeStart") ? num(u, "slotRangeStart") : 1;
        int to = u.has("slotRangeEnd") ? num(u, "slotRangeEnd") : 4;
        int hit = u.has("hitFrame") ? num(u, "hitFrame") : 3;
        int skillFrom = hero ? to + 1 : 0, skillTo = hero ? to + 4 : 0;
        out.i(0).i(0).i(from).i(to);
        if (hero)
            out.i(skillFrom).i(skillTo);
        else
            out.i(num(u, "dropGold")).i(num(u, "dropExp"));
        out.i(hit).zeros(2);
        int last = Math.max(to, skillTo);
        out.i(last + 1);
        for (int f = 0; f <= last; f++)
            out.i(f == hit || hero && f == (skillFrom + skillTo) / 2 ? 1 : 0).zeros(2);
    }

    /**
     * The boss rush: each map's events laid "passes" times, every event's width going in even
     * steps from its width in "rects" (the first pass) to that in "lastRects" (the last): the
     * units' levels, the waits (1003) and the units' speed (1001); the battle replays the last
     * 255 events forever (BattleTurn.isFinished).
     */
    static JsonArray rush(JsonArray maps) {
        JsonArray out = new JsonArray();
        for (JsonElement e : maps) {
            JsonObject map = e.getAsJsonObject().deepCopy();
            JsonArray first = map.getAsJsonArray("rects"), last = map.getAsJsonArray("lastRects");
            int passes = num(map, "passes");
            JsonArray rects = new JsonArray();
            for (int p = 0; p < passes; p++)
                for (int i = 0; i < first.size(); i++) {
                    JsonArray event = first.get(i).getAsJsonArray().deepCopy();
                    int from = event.get(2).getAsInt(), to = last.get(i).getAsJsonArray().get(2).getAsInt();
                    event.set(2, new JsonPrimitive(from + (to - from) * p / (passes - 1)));
                    rects.add(event);
                }
            map.add("rects", rects);
            map.remove("lastRects");
            out.add(map);
        }
        return out;
    }

    static Out mapObjects(JsonArray list) {
        Out out = new Out().i(list.size());
        for (JsonElement e : list)
            mapObject(out, e.getAsJsonObject());
        return out;
    }

    static void mapObject(Out out, JsonObject o) {
        out.i(num(o, "id")).i(0).i(o.getAsJsonArray("rects").size());
        for (JsonElement r : o.getAsJsonArray("rects"))
            for (JsonElement v : r.getAsJsonArray())
                out.i(v.getAsInt());
    }

    static Out talks(JsonArray list) {
        Out out = new Out().i(list.size());
        for (JsonElement e : list) {
            JsonObject t = e.getAsJsonObject();
            out.i(num(t, "id")).i(num(t, "groupId")).s(t.get("text").getAsString());
        }
        return out;
    }

    static int num(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsInt() : 0;
    }

    static void write(File dir, String name, Out data) throws IOException {
        Placeholders.replace(new File(dir, name), data.toByteArray());
    }

    static final class Out extends ByteArrayOutputStream {
        Out i(int v) {
            for (int k = 0; k < 4; k++)
                write(v >> (8 * k));
            return this;
        }

        Out s(String text) {
            byte[] b = text.getBytes(StandardCharsets.UTF_8);
            i(b.length);
            write(b, 0, b.length);
            return this;
        }

        Out zeros(int ints) {
            for (int k = 0; k < ints; k++)
                i(0);
            return this;
        }
    }
}
