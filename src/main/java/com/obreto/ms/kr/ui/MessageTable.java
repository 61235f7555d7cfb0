/*
 * Holds the game's fixed lookup data as public static members: number tables, per-language text
 * tables and named int codes. Each text table has one row per language, picked by the same 0 and 1
 * that LogoutCallback compares GameView.language against. Nothing here computes anything, and
 * other classes read the arrays by position, so inserting or reordering entries shifts the meaning
 * of every later index. The int codes are compile-time constants, which Java copies into each
 * class that uses them, so a changed value reaches those classes only after they are recompiled.
 */
package com.obreto.ms.kr.ui;

/**
 * Every member is static, so callers read the tables through the class name and never need an
 * instance.
 */
public class MessageTable {

    /**
     * Fourteen ascending entries start at 0, grow by 10 up to 30 and by 5 after that; index 0
     * gives 0, index 13 gives 80, and index 14 or more throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] levelThresholds = {0,
        10, 20, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80};

    /**
     * Eight entries fall from 500 to 30; as with every array here, final fixes only the reference,
     * so any class can still overwrite an element and change it for every later reader.
     */
    public static final int[] scoreValues = {500, 400, 300, 200, 100, 80, 50, 30};

    // ---- 15 entries -------------------------------------------------------------
    public static final int[] damageValues = {
        10000, 6000, 4000, 3000, 2500, 2000, 1000, 900, 800, 700, 600, 500, 400, 300, 100
    };

    // ---- Rank range labels per language: [indexed by rank tier 0-14] -----------
    public static final String[][] rankRangeLabels = {
        {
            "1위", "2위", "3위", "4~10위", "11~50위", "51~100위",
            "101~500위", "501~1000위", "1001~2000위", "2001~3000위",
            "3001~5000위", "5001~10000위", "10001~50000위", "50001~100000위", "100001위~"
        },
        {
            "1", "2", "3", "4~10", "11~50", "51~100",
            "101~500", "501~1000", "1001~2000", "2001~3000",
            "3001~5000", "5001~10000", "10001~ 50000", "50001~ 100000", "100001~"
        }
    };

    // ---- Rank rewards: [language][tier][field] ---------------------------------
    // field 0 = rank label, field 1 = amount
    public static final String[][][] rankRewards = {
        {{"1위","1000"},{"2위","900"},{"3~5위","800"},{"6~10위","700"},{"11~25위","600"},{"26~50위","500"},{"51~100위","400"},{"101~200위","300"},{"201~500위","200"},{"501~1000위","100"}},
        {{"Ranking 1","1000"},{"Ranking 2","900"},{"Ranking 3~5","800"},{"Ranking 6~10","700"},{"Ranking 11~25","600"},{"Ranking 26~50","500"},{"Ranking 51~100","400"},{"Ranking 101~200","300"},{"Ranking 201~500","200"},{"Ranking 501~1000","100"}}
    };

    // ---- Transcendence stone amount labels per language ------------------------
    public static String[][] stoneCountLabels = {
        {"초월석 10개", "초월석 20개", "초월석 30개", "초월석 40개", "초월석 50개", "초월석 60개",
         "초월석 70개", "초월석 80개", "초월석 90개", "초월석 100개", "초월석 150개", "초월석 200개"},
        {"초월석 10개", "초월석 20개", "초월석 30개", "초월석 40개", "초월석 50개", "초월석 60개",
         "초월석 70개", "초월석 80개", "초월석 90개", "초월석 100개", "초월석 150개", "초월석 200개"}
    };

    // ---- Label arrays per language (index 0=KR, 1=EN) --------------------------
    public static String[] selectLabels = {"선택", "select"};
    /**
     * These label arrays, like selectLabels above them, are not final, so assigning a new array to
     * the field, and not just changing an element, changes the text that every later reader sees.
     */
    public static String[] cancelLabels = {"취소", "cancel"};
    public static String[] okLabels = {"확인", "ok"};
    public static String[] offLabels = {"끔", "off"};
    public static String[] onLabels = {"켬", "on"};

    /**
     * Eight ascending costs, from 150 to 20000; costSteps further down also has eight entries, so
     * one index in the range 0 to 7 fits both arrays.
     */
    public static final int[] costValues = {150, 300, 500, 1000, 2000, 5000, 10000, 20000};

    // ---- 5 pairs ----------------------------------------------------------------
    public static final int[][] rangeTable = {{100,300},{300,600},{600,1000},{1000,2000},{1800,3000}};

    // ---- Statistics titles per language (6 entries) ----------------------------
    public static final String[][] statTitles = {
        {"전체 딜량 1위","전체 딜량 2위","전체 딜량 3위",
         "시작시 가장먼저 공격한 부대원","한번 공격에 가장 높은 딜량 1위","7회 공격을 모두 사용한 부대원"},
        {"Most Damage Dealt","Total deal amount 2nd","Total deal amount 3nd",
         "First member who performed attack","Most damage dealt in single attack","member who used all 7 attacks"}
    };

    /**
     * Each language row holds six labels, Korean first and English second as in the other text
     * tables; entries 4 and 5 carry the same percentages as entries 0 and 1, so the text alone
     * cannot tell those pairs apart.
     */
    public static final String[][] goldBonusLabels = {
        {"골드 보너스: +30%","골드 보너스: +25%","골드 보너스: +20%","골드 보너스: +10%","골드 보너스: +30%","골드 보너스: +25%"},
        {"gold bonus +30%","gold bonus +25%","gold bonus +20%","gold bonus +10%","gold bonus +30%","gold bonus +25%"}
    };

    // ---- Stat bonus labels per language (6 entries) ----------------------------
    public static final String[][] bonusLabels = {
        {"공격력 +10%","체력 +20%","스킬쿨타임 - 5%","공격속도 -10%","치명타확률 +5%","치명타공격력 +20%"},
        {"AP +10%","HP +20%","Skill Cooldown - 5%","Attack Speed -10%","Critical Rate +5%","Critical Damage +20%"}
    };

    // ---- Event messages: [language][group][messageIndex] -----------------------
    public static final String[][][] eventMessages = {
        {
            {"태양이의 어스퀘이크가 더 강해졌습니다.","태양이가 실수로 조석 얼굴을 밟았습니다.","조석의 침대가 두조각 났습니다.","먹고, 싸고, 침대에서 놀기만했더니 강해졌습니다."},
            {"개 짖는 소리가 더 우렁차 졌습니다.","윗집 아저씨가 불꽃 티셔츠를 입고 있습니다.","센세이션이 두성을 쓰기 시작합니다.","점점 개다워 지고 있습니다."},
            {"오줌빨이 하늘을 뚫을 기세입니다.","이 정도면 장풍입니다.","행봉이가 참았다 싸는 법을 깨달았습니다.","시원해 보입니다."}
        },
        {
            {"Sunny\u2019s earthquake has become stronger.","Sunny accidentally stepped on Choseok\u2019s face","Choseok\u2019s bed is broken into two pieces.","He became much stronger after doing nothing all day."},
            {"The barking sound has become louder.","The guy upstairs is wearing a fire t-shirt.","He started using rockstar voice.","He\u2019s becoming more like a real dog now."},
            {"Wow, that pee\u2019s going to hit the sky now.","That looks as powerful as Repulsor Beam.","Hengbong knows how to hold poop now.","That looks refreshing."}
        }
    };

    /**
     * These three codes sit apart from the main block below; CODE_50 shares its value with
     * CODE_50_ALT, while 62 and 111 have no other name.
     */
    public static final int CODE_62 = 62;
    public static final int CODE_111 = 111;
    public static final int CODE_50 = 50;

    /**
     * Three values stored in increasing order, 53, 107 and 161, so a scan from index 0 meets the
     * smallest first.
     */
    public static final int[] tierBreakpoints = {53, 107, 161};

    /**
     * Eight ascending steps starting at 0, so index 0 adds nothing; the last jump, from 30 to 50,
     * is larger than the steady 5 between the others.
     */
    public static final int[] costSteps = {0, 5, 10, 15, 20, 25, 30, 50};

    // ---- Grade labels per language (3 grades) ----------------------------------
    public static final String[][] gradeLabels = {
        {"상", "중", "하"},
        {"High", "Medium", "Low"}
    };

    // ---- 6 entries ----------------------------------------------------------------
    public static final int[] gradeTiers = {1, 1, 2, 2, 3, 3};

    // ---- 2D matrix [5][6] ---------------------------------------------------------
    public static final int[][] priceTable = {
        {100000,150000,200000,250000,300000,500000},
        {200000,300000,400000,500000,600000,1000000},
        {300000,450000,600000,750000,900000,1500000},
        {500000,750000,1000000,1250000,1500000,2500000},
        {800000,1200000,1600000,2000000,2400000,4000000}
    };

    /**
     * Five limits in ascending order, from 20000 up to 300000, so their index order is also their
     * size order.
     */
    public static final int[] timeLimits = {20000, 60000, 120000, 200000, 300000};

    // ---- Slot positions (14 slots, x and y pairs) -------------------------------
    public static final float[][] slotPositions = {
        {42.0f, 220.0f}, {179.0f, 220.0f}, {316.0f, 220.0f}, {453.0f, 220.0f},
        {590.0f, 220.0f}, {727.0f, 220.0f}, {864.0f, 220.0f}, {864.0f, 384.0f},
        {727.0f, 384.0f}, {590.0f, 384.0f}, {453.0f, 384.0f}, {316.0f, 384.0f},
        {179.0f, 384.0f}, {42.0f, 384.0f}
    };

    // ---- Constants ---------------------------------------------------------------
    public static final int CODE_27 = 27;
    /**
     * Each code from here down is named after its own value; the suffixes _MAIN, _ALT and _ALT2
     * mark a second or third name for a value that another name already holds.
     */
    public static final int CODE_28 = 28;
    public static final int CODE_29 = 29;
    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;
    public static final int CODE_32 = 32;
    public static final int CODE_33 = 33;
    public static final int CODE_34 = 34;
    public static final int CODE_35 = 35;
    public static final int CODE_36 = 36;
    public static final int CODE_37 = 37;
    public static final int CODE_38 = 38;
    public static final int CODE_40 = 40;
    
    public static final int CODE_60 = 60;
    public static final int CODE_61 = 61;
    
    public static final int CODE_70 = 70;
    /**
     * CODE_71_MAIN and CODE_71 further down are both 71; a switch may not list one value twice, so
     * a switch can use only one of the two as a case label, or it fails to compile.
     */
    public static final int CODE_71_MAIN = 71;
    public static final int CODE_72 = 72;
    public static final int CODE_73 = 73;
    public static final int CODE_80 = 80;
    public static final int CODE_90 = 90;
    public static final int CODE_100 = 100;
    public static final int CODE_110 = 110;
    public static final int CODE_112 = 112;
    public static final int CODE_113 = 113;
    public static final int CODE_114 = 114;
    public static final int CODE_115 = 115;
    public static final int CODE_116 = 116;
    public static final int CODE_117 = 117;
    public static final int CODE_130 = 130;
    public static final int CODE_131 = 131;
    public static final int CODE_132 = 132;
    public static final int CODE_133 = 133;
    public static final int CODE_134 = 134;
    public static final int CODE_140 = 140;
    public static final int CODE_141 = 141;
    public static final int CODE_142 = 142;
    public static final int CODE_143 = 143;
    public static final int CODE_150 = 150;
    public static final int CODE_151 = 151;
    public static final int CODE_152 = 152;
    public static final int CODE_153 = 153;
    public static final int CODE_154 = 154;
    public static final int CODE_160 = 160;
    public static final int CODE_161 = 161;
    public static final int CODE_165 = 165;
    public static final int CODE_200 = 200;
    public static final int CODE_201 = 201;
    public static final int CODE_202 = 202;
    public static final int CODE_203 = 203;
    public static final int CODE_204 = 204;
    public static final int CODE_205 = 205;
    public static final int CODE_206 = 206;
    public static final int CODE_207 = 207;
    public static final int CODE_210 = 210;
    public static final int CODE_250 = 250;
    public static final int CODE_251 = 251;
    public static final int CODE_252 = 252;
    public static final int CODE_253 = 253;
    public static final int CODE_254 = 254;
    public static final int CODE_255 = 255;
    public static final int CODE_256 = 256;
    public static final int CODE_257 = 257;
    public static final int CODE_260 = 260;
    public static final int CODE_261 = 261;
    public static final int CODE_262 = 262;
    public static final int CODE_263 = 263;
    public static final int CODE_264 = 264;
    /**
     * Both names hold -1, the same number that PendingItem.indexOfId returns for an id it cannot
     * find, although that method writes the literal and uses neither constant.
     */
    public static final int CODE_NEG_1 = -1;
    public static final int CODE_NEG_1_ALT = -1;
    /**
     * LogoutCallback switches on GameView.language using CODE_0 and CODE_1, so these two must
     * stay 0 and 1 to match the language rows of the tables above.
     */
    public static final int CODE_0 = 0;
    /**
     * Besides picking the English case in LogoutCallback, CODE_1 is the second argument that both
     * of its dialogs pass to MessageDialog.show, so changing it changes that call in both
     * languages.
     */
    public static final int CODE_1 = 1;
    /**
     * CODE_2_ALT through CODE_5_ALT duplicate CODE_2 and CODE_3 to CODE_5; a value under two names
     * compares equal, so an == test cannot tell which name a caller used.
     */
    public static final int CODE_2_ALT = 2;
    public static final int CODE_3_ALT = 3;
    public static final int CODE_4_ALT = 4;
    public static final int CODE_5_ALT = 5;
    public static final int CODE_2 = 2;
    public static final int CODE_6_ALT = 6;
    /**
     * With CODE_10 further down, three names hold 10: CODE_10_ALT, CODE_10_ALT2 and CODE_10.
     */
    public static final int CODE_10_ALT = 10;
    public static final int CODE_10_ALT2 = 10;
    public static final int CODE_11_ALT = 11;
    /**
     * CODE_20_ALT to CODE_80_ALT repeat values that already have a plain name elsewhere in this
     * class; for example, CODE_35_ALT and CODE_35 are both 35.
     */
    public static final int CODE_20_ALT = 20;
    public static final int CODE_30_ALT = 30;
    public static final int CODE_31_ALT = 31;
    public static final int CODE_32_ALT = 32;
    public static final int CODE_33_ALT = 33;
    public static final int CODE_34_ALT = 34;
    public static final int CODE_35_ALT = 35;
    public static final int CODE_40_ALT = 40;
    public static final int CODE_50_ALT = 50;
    public static final int CODE_60_ALT = 60;
    public static final int CODE_70_ALT = 70;
    public static final int CODE_71 = 71;
    public static final int CODE_80_ALT = 80;
    /**
     * CODE_81 and CODE_82 have no other name, and like CODE_71 they sit among the _ALT codes
     * rather than in value order.
     */
    public static final int CODE_81 = 81;
    public static final int CODE_82 = 82;
    /**
     * With CODE_0 to CODE_2 and CODE_27 to CODE_38, the run CODE_3 to CODE_26 gives a name to
     * every int from 0 to 38.
     */
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;
    public static final int CODE_23 = 23;
    public static final int CODE_24 = 24;
    public static final int CODE_25 = 25;
    public static final int CODE_26 = 26;

    /**
     * Start values of the transcendence level-up effect (HeroScreen.setupTranscendence): [1] + 1
     * is the first frame and the first line's rise, [2] the second line's rise.
     */
    public static final int[] bonusValues = {0, 0, 40};
}
