/*
 * Holds constant tables and integer ids for the battle code. Nothing here changes at runtime, and
 * the class reads none of its own tables, so how each one is indexed is decided by its callers.
 */
package com.obreto.ms.kr.battle;

public class BattleConfig {
    /**
     * The four costs are 1, 3, 5 and 10 times 11000, so a step index must stay within 0 to 3.
     */
    public static final int[] UPGRADE_COSTS = {11000, 33000, 55000, 110000};
    /**
     * There are thirteen description templates, and several of them embed a literal "$n" token.
     * Edits to these strings should keep that token where it stands.
     */
    public static final String[] UPGRADE_DESCRIPTIONS = {
        "\uc77c\uc815 \ubc94\uc704\uc5d0 \uc2a4\ud0ef% \uacf5\uaca9\uc744 \ud569\ub2c8\ub2e4.",
        "\uc2a4\ud0ef% \ud655\ub960\ub85c \uc5bc\uc74c \uacf5\uaca9\uc744 \ud569\ub2c8\ub2e4.",
        "\uc2a4\ud0ef% \ud655\ub960\ub85c \uae30\uc808 \uacf5\uaca9\uc744 \ud569\ub2c8\ub2e4.",
        "\ud788\uc5b4\ub85c \uacf5\uaca9\ub825\uc744 \uc2a4\ud0ef% \uc0c1\uc2b9\uc2dc\ucf1c\uc90d\ub2c8\ub2e4.",
        "\ud788\uc5b4\ub85c \uccb4\ub825\uc744 \uc2a4\ud0ef% \uc0c1\uc2b9\uc2dc\ucf1c\uc90d\ub2c8\ub2e4.",
        "\uace8\ub4dc \ud68d\ub4dd\ub7c9 \uc2a4\ud0ef% \uc99d\uac00\uc2dc\ud0b5\ub2c8\ub2e4.",
        "\uacbd\ud5d8\uce58 \ud68d\ub4dd\ub7c9 \uc2a4\ud0ef% \uc99d\uac00\uc2dc\ud0b5\ub2c8\ub2e4.",
        "\uc8fd\uc740 \ud788\uc5b4\ub85c \uccb4\ub825\uc744 \uc2a4\ud0ef%\ub9cc\ud07c \ucc44\uc6b0\uace0$n \ubd80\ud65c\uc2dc\ud0b5\ub2c8\ub2e4.",
        "\uac00\uc704 \uc18d\uc131 \uacf5\uaca9\ub825\uc744 \uc2a4\ud0ef%\ub9cc\ud07c \uc99d\uac00$n\uc2dc\ud0b5\ub2c8\ub2e4.",
        "\ubc14\uc704 \uc18d\uc131 \uacf5\uaca9\ub825\uc744 \uc2a4\ud0ef%\ub9cc\ud07c \uc99d\uac00$n\uc2dc\ud0b5\ub2c8\ub2e4.",
        "\ubcf4 \uc18d\uc131 \uacf5\uaca9\ub825\uc744 \uc2a4\ud0ef%\ub9cc\ud07c \uc99d\uac00$n\uc2dc\ud0b5\ub2c8\ub2e4.",
        "\uc544\uad70 \uc774\uc18d\ubc0f \uacf5\uc18d\uc744 \uc2a4\ud0ef%\ub9cc\ud07c \uc99d\uac00$n\uc2dc\ud0b5\ub2c8\ub2e4.",
        "\uace0\uc591\uc774 \uacf5\uaca9\ub825 \ubc0f \uccb4\ub825\uc744 \uc2a4\ud0ef%\ub9cc\ud07c$n \uc99d\uac00\uc2dc\ud0b5\ub2c8\ub2e4."
    };
    /**
     * Each of the three rows holds 15 values falling by 30 per step. Row 0 runs from 720 to 300,
     * and rows 1 and 2 are identical, running from 900 to 480.
     */
    public static final int[][] RELOAD_FRAMES = {
        { 720, 690, 660, 630, 600, 570, 540, 510, 480, 450, 420, 390, 360, 330, 300 },
        { 900, 870, 840, 810, 780, 750, 720, 690, 660, 630, 600, 570, 540, 510, 480 },
        { 900, 870, 840, 810, 780, 750, 720, 690, 660, 630, 600, 570, 540, 510, 480 }
    };
    /**
     * This table has the same 3-by-15 shape as RELOAD_FRAMES. Rows 1 and 2 are identical, and each
     * of their entries is half the matching row 0 entry, so 900 becomes 450.
     */
    public static final int[][] SPEED_VALUES = {
        { 30, 60, 90, 120, 150, 200, 250, 300, 350, 400, 500, 600, 700, 800, 900 },
        { 15, 30, 45, 60, 75, 100, 125, 150, 175, 200, 250, 300, 350, 400, 450 },
        { 15, 30, 45, 60, 75, 100, 125, 150, 175, 200, 250, 300, 350, 400, 450 }
    };
    /**
     * There are five names, so valid indices run from 0 to 4.
     */
    public static final String[] STAGE_NAMES = {
        "\uc2dc\ub098&\ub7ec\ucc55", "\ud22c\uae30\uc7a5", "\uac70\ub300\uc678\uacc4\uc778", "\ucd08\uc6d4\uc11d\uc758\ud0d1", "\uc9c4\uc9c0\uc804\uc218\ube44"
    };
    /**
     * Several ids share a value: KIND_3, SKILL_ID_A and SKILL_ID_F are all 3, and KIND_n and
     * LEVEL_n equal n. A comparison against these constants therefore cannot tell such ids apart.
     */
    public static final int KIND_3 = 3;
    public static final int ITEM_ID_A = 8;
    public static final int ITEM_ID_B = 9;
    public static final int ITEM_ID_C = 10;
    public static final int ITEM_ID_D = 11;
    public static final int SKILL_ID_A = 3;
    public static final int SKILL_ID_B = 76;
    public static final int SKILL_ID_D = 5;
    public static final int SKILL_ID_E = 10;
    public static final int SKILL_ID_F = 3;
    public static final int SKILL_ID_G = 0;
    public static final int SKILL_ID_H = 38;
    public static final int SKILL_ID_I = 40;
    public static final int SKILL_ID_J = 69;
    public static final int SKILL_ID_K = 56;
    public static final int ITEM_ID_E = 12;
    public static final int SKILL_ID_L = 70;
    public static final int SKILL_ID_M = 71;
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;
    public static final int LEVEL_7 = 7;
}
