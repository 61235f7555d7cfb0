package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in art and sound (the game's own are not in the project): one plain placeholder for each
 * image sheet (.ida), part animation (.fda) and sound (.ogg) that the game loads, in the engine's
 * formats (com.landetix.graphics.ResourceLoader). Each frame of a sheet is one solid square (64x64,
 * or the size that the game's layout reads, frameSize) in a colour of its own (frameColour);
 * each animation frame puts image 0 centred on the origin. A sound is an Ogg page with no audio.
 * writeCdn fills the folder that the stand-in CDN serves; main writes the raw resources that ship
 * in src/main/res/raw: java stubs.server.Placeholders raw src/main/res/raw
 */
public final class Placeholders {
    static final int SHEET_FRAMES = 256, ANIM_FRAMES = 256, CARTOON_PAGES = 3;

    /** File names the game loads; NAME:a-b is the printf pattern NAME over the indices a..b. */
    static final String CDN = "10daily_icon.fda 1yearevent.fda 1yearevent.ida Bazooka.ida aebong.fda aebong_skill.fda"
            + " buble_start%03d.ida:0-15 buble_tower%03d.ida:0-14 buble_unit0_%03d.ida:0-14 buble_unit1_%03d.ida:0-14 buble_unit2_%03d.ida:0-14"
            + " cat%02d.fda:0-9 cat%02d_part00.ida:0-9 cat_t%02d.fda:0-9 cat_t%02d_part00.ida:0-9 center_img.ida chuseok_event.ida collector_ui.ida collector%02d.fda:0-5 combine.fda"
            + " dailygem_se.fda dailygemfxg%03d.fda:0-9 dailygemfxg.fda ef_fastclear.fda ef_passive.fda ef_resurrect.fda ef_shot00.fda"
            + " ef_shothit.fda ef_state.fda ef_unitdrop.fda emoticon_img.ida enemy%02d_part00.ida:0-29 enemy_%03d.fda:0-29 enemy_over%02d.fda:0-9"
            + " enemy_s%02d.fda:0-19 event_icon.ida eventbanner.ida friend_img.ida fx_infinite.fda fx_infinite_change.fda fx_lh.fda"
            + " gamble.fda gacha_img.ida game_default.ida game_interface0.ida gameend_aebong.fda gameend_josuk.fda gameend_lvup.fda"
            + " gameend_robot.fda gameend_star.fda general%03d_0.fda:0-29 general%03d_1.fda:0-29 guild_bg.fda guild_icon.ida guild_img.ida"
            + " guild_rank_icon.ida health_menu.ida icon%02d.ida:0-15 hero_img.ida hero_img2.ida hero_powerup_b.fda hero_powerup_f.fda"
            + " hero_transcendence_b.fda hero_transcendence_f.fda hero_transformation_b.fda hero_transformation_f.fda"
            + " infinite_game.ida infinite_menu.ida intro0_part00.ida intro1_part00.ida josuck.fda josuck_skill.fda levelup.fda"
            + " levelup_stat.fda macro_black.fda macro_touch.fda main_aebong.fda main_bg.fda main_bgaebong.fda main_bgjosuck.fda"
            + " main_josuck.fda mainmenu_img.ida map_aebong.fda map_bg00.ida map_bossicon.ida map_chaos_bg.ida map_chapterclear.fda"
            + " map_fxgdate.fda map_hell_bg00.ida map_interface.ida map_josuck.fda map_oj%02d.fda:0-19 menu_over.ida mileage.ida"
            + " mini%02d.fda:0-4 mini%02d.ida:0-4 mini_menu.ida npc%02d.fda:0-19 npc_thumbnail%03d.ida:0-29 over_start.fda over_warp.fda"
            + " overlevel.ida overlevel_fx.fda pet%03d_part00.ida:0-29 pet_icon_part00.ida pet_menu.ida post_img.ida pvp_count.fda"
            + " pvp_game0.ida pvp_img.ida pvp_mainbg.fda pvp_mainvs.fda pvp_win.fda rac_boom.fda rac_combo.fda rac_game.ida"
            + " rac_menu.ida rac_reward.ida rac_start.fda raid_bg.fda raid_coming.fda raid_default.ida raid_game.ida raid_ing.fda"
            + " raid_notice.fda raid_skill.fda raid_start.fda raid_thumbnail%01d.ida:0-9 rifle%02d.ida:0-9 rune_img.ida"
            + " rune_synthesize.fda scat%02d.fda:0-9 scat%02d.ida:0-9 season3.fda shop_img.ida soldier_a%02d.fda:0-20"
            + " soldier_a%02d_part00.ida:0-20 soldier_b%02d.fda:0-20 soldier_b%02d_part00.ida:0-20 soldier_c%02d.fda:0-20"
            + " soldier_c%02d_part00.ida:0-20 soldierlv.ida special_mission.ida start_ufo.fda startbutten.fda"
            + " story_thumbnail%03d.ida:0-59 t_enemy%02d.fda:0-19 t_enemy%02d_part00.ida:0-19 toon_bg.ida tower_bg00.ida tower_default.ida"
            + " tower_game.ida tower_levelup.fda tower_menu.ida tower_start.fda toy_img.ida toymenu.fda ui_minigame.fda"
            + " ui_minigame.ida war_alarm.fda war_game_part00.ida war_ing.fda war_menu.ida war_px.fda webtoon%01d_0.ida:0-9"
            + " webtoon%01d_1.ida:0-9"
            // the shared sheets, named after their fields (GameView.loadSharedSheets)
            + " commonImage.ida avataImage.ida iconSprites.ida uiAtlas.ida buffIconImage.ida profileImages.ida effectImage.ida"
            + " nameSheet.ida portraitImages.ida portraitSprites.ida runeIconImages%02d.ida:0-15 heroImages%02d.ida:0-15"
            + " unitAtlases%02d.ida:0-15 itemImages%02d.ida:0-15 unitSheets%02d.ida:0-15 unitIcons%02d.ida:0-15"
            // effect sounds: queueSoundEvent names and PlayFlashEffect
            + " g%02d.ogg:0-77 m%02d.ogg:0-16 t%02d.ogg:0-9 p%02d.ogg:0-15 w%02d.ogg:0-31 z%02d.ogg:0-13 h_drop_%02d.ogg:0-29 h_skill_%02d.ogg:0-29"
            + " h_die_%02d.ogg:0-29 v%02d.ogg:0-11 r%02d.ogg:0-33";
    /** Raw resources: the sheets loaded by R.raw id, and the background music (BGM ids pinned in values/public.xml). */
    static final String RAW = "logo.ida permission.ida title.ida leader_select.ida menu_default.ida intro0_part00.ida"
            + " intro1_part00.ida toon_bg.ida rac_bg.ogg bgm%d.ogg:0-7 stage_bgm%02d.ogg:0-12 stage_hard_bgm%02d.ogg:0-12";

    /**
     * Animations whose frames the game reads anchors from (com.landetix.graphics.FrameAnchors): the
     * gacha result reads up to 11 positions of part 29 and the world map 10 stage slots of part 4,
     * and the gacha runs to frame 900.
     */
    static int[] markers(String name) {
        if (name.equals("gamble.fda"))
            return new int[] { 29, 11, 1000 };
        if (name.equals("map_fxgdate.fda"))
            return new int[] { 4, 10, ANIM_FRAMES };
        return new int[] { -1, 0, ANIM_FRAMES };
    }

    public static void main(String[] args) throws IOException {
        write(args[0].equals("raw") ? RAW : CDN, new File(args[1]));
    }

    /** Writes every placeholder the CDN serves into dir. */
    public static void writeCdn(File dir) throws IOException {
        write(CDN, dir);
    }

    static void write(String names, File dir) throws IOException {
        dir.mkdirs();
        for (String pattern : names.trim().split("\\s+")) {
            String[] range = (pattern + ":0-0").split(":")[1].split("-");
            for (int i = Integer.parseInt(range[0]); i <= Integer.parseInt(range[1]); i++)
                writeFile(dir, String.format(pattern.split(":")[0], i));
        }
    }

    static void writeFile(File dir, String name) throws IOException {
        File file = new File(dir, name);
        byte[] data = name.endsWith(".ogg") ? ogg() : name.endsWith(".fda") ? anim(name) : sheet(name);
        replace(file, data);
    }

    /**
     * Writes data beside file, then moves it into place in one step: the stand-ins of test classes
     * that run at once serve the same folder, and a file being written must not be served half.
     */
    static void replace(File file, byte[] data) throws IOException {
        File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(data);
        }
        java.nio.file.Files.move(part.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                java.nio.file.StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * An .ida of SHEET_FRAMES frames in the colour of name; a cartoon's two page sheets (CartoonScene:
     * introN_part00, webtoonN_0 and _1) hold CARTOON_PAGES pages each, so that a reader pages through.
     */
    public static byte[] sheet(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeSheet(new DataOutputStream(bytes), name, name.matches("(intro|webtoon)\\d.*") ? CARTOON_PAGES : SHEET_FRAMES);
        return bytes.toByteArray();
    }

    public static byte[] anim(String name) throws IOException {
        int[] marker = markers(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(marker[2]);
        for (int f = 0; f < marker[2]; f++) {
            out.writeShort(1 + marker[1]);
            writePart(out, 0, -32, -32);
            for (int m = 0; m < marker[1]; m++)
                writePart(out, marker[0], 100 + (m % 5) * 200, 150 + (m / 5) * 180);
        }
        writeSheet(out, name, SHEET_FRAMES);
        return bytes.toByteArray();
    }

    static void writePart(DataOutputStream out, int image, int offsetX, int offsetY) throws IOException {
        out.writeShort(image);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(offsetX);
        out.writeShort(offsetY);
    }

    /**
     * The size of frame i of a sheet: 64x64, but commonImage's frame 58, the popup panel, is the
     * 600x360 that SelectScreen centres at (300, 180): so the price list (PopupScreen mode 33, the
     * panel at 1.1, its rows at x 218 of it) puts its buttons where handleDrag takes touches
     * (x 485..874).
     */
    static int[] frameSize(String name, int i) {
        return name.equals("commonImage.ida") && i == 58 ? new int[] { 600, 360 } : new int[] { 64, 64 };
    }

    /** The sheet's grid: frame i lies in cell i % 256 of a 16x16 grid. */
    static final int GRID = 16;

    /**
     * The cells are twice as wide as the sheet's largest frame in its texture space and 8x8 pixels
     * in its image, and each frame is drawn from the middle of its cell, so that a frame reads no
     * pixel of another one.
     */
    static void writeSheet(DataOutputStream out, String name, int frames) throws IOException {
        int cell = 128;
        for (int i = 0; i < frames; i++)
            cell = Math.max(cell, 2 * Math.max(frameSize(name, i)[0], frameSize(name, i)[1]));
        out.writeShort(GRID * cell);
        out.writeShort(GRID * cell);
        out.writeShort(frames);
        for (int i = 0; i < frames; i++) {
            out.writeShort(i % GRID * cell + cell / 4);
            out.writeShort(i / GRID % GRID * cell + cell / 4);
            out.writeShort(frameSize(name, i)[0]);
            out.writeShort(frameSize(name, i)[1]);
            out.writeShort(0);
            out.writeShort(0);
        }
        byte[] png = png(name);
        out.writeInt(png.length);
        out.write(png);
    }

    /**
     * The colour of frame i of a sheet: each frame of a sheet has a hue of its own (one of 256 evenly
     * spaced, each frame 136 degrees on from the one before), even frames are brighter than odd
     * ones, so that a control's normal and pressed frames stand apart, and each is dark enough
     * (luminance at most 0.18) that white text on it reads.
     */
    static int frameColour(String name, int i) {
        double hue = Math.floorMod(name.hashCode() + i * 97, 256) * 360 / 256.0;
        double[] rgb = new double[3];
        double[] weight = { 0.2126, 0.7152, 0.0722 };
        double luminance = 0;
        for (int c = 0; c < 3; c++) {
            // full saturation: channel c (red, green, blue) is full within 60 degrees of 0, 120, 240
            // and off from 120 degrees away
            double distance = Math.abs(((hue - 120 * c) % 360 + 540) % 360 - 180);
            rgb[c] = Math.max(0, Math.min(1, 2 - distance / 60));
            luminance += weight[c] * Math.pow(rgb[c], 2.2);
        }
        double scale = Math.min(1, Math.pow(0.18 / luminance, 1 / 2.2)) * (i % 2 == 0 ? 1 : 0.55);
        int colour = 0;
        for (int c = 0; c < 3; c++)
            colour = colour << 8 | (int) Math.round(255 * rgb[c] * scale);
        return colour;
    }

    /** A 128x128 RGBA PNG of the sheet's 16x16 cells, cell i in the colour of frame i. */
    static byte[] png(String name) throws IOException {
        int[] colours = new int[GRID * GRID];
        for (int i = 0; i < colours.length; i++)
            colours[i] = frameColour(name, i);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 128; y++) {
            raw.write(0);
            for (int x = 0; x < 128; x++) {
                int rgb = colours[y / 8 * GRID + x / 8];
                raw.write(rgb >> 16 & 255);
                raw.write(rgb >> 8 & 255);
                raw.write(rgb & 255);
                raw.write(255);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished())
            idat.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        new DataOutputStream(ihdr).write(new byte[] { 0, 0, 0, (byte) 128, 0, 0, 0, (byte) 128, 8, 6, 0, 0, 0 });
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    /** One Ogg page (first and last of its stream) holding one empty packet. */
    public static byte[] ogg() {
        byte[] page = { 'O', 'g', 'g', 'S', 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0 };
        int crc = 0;
        for (byte b : page) {
            crc ^= (b & 255) << 24;
            for (int k = 0; k < 8; k++)
                crc = crc < 0 ? crc << 1 ^ 0x04c11db7 : crc << 1;
        }
        for (int k = 0; k < 4; k++)
            page[22 + k] = (byte) (crc >>> 8 * k);
        return page;
    }
}
