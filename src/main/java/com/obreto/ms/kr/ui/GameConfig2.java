/*
 * Central store of fixed game data and a few shared settings, all static. Constants, two-language
 * string tables (row 0 Korean, row 1 English) and lookup tables are filled where declared or in
 * the static initializer. toTierIndex maps a tier number to a small index. The non-final fields
 * (selectedIndex, canvas size and the tables left non-final) can be reassigned by any class, and
 * every final array can still have its elements changed. Because enhanceTable takes its array from
 * UPGRADE_CHANCES, it must stay declared after the static block.
 */
package com.obreto.ms.kr.ui;

/**
 * Every member is static, so callers read it through the class name, and any change to a mutable
 * field or array element is seen by every other reader in the process.
 */
public class GameConfig2 {
    /**
     * Each TYPE_n constant simply equals n (TYPE_0 is 0, TYPE_6 is 6), so they work as plain
     * integer tags.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    /**
     * Same value as PERCENT_MAX below; both are 100, the whole-percent scale that the integer rate
     * tables in this class also use.
     */
    public static final int PERCENT_FULL = 100;
    /**
     * Unlike the whole-percent rates elsewhere in this class, this is a fraction: 0.3f means 30 in
     * 100.
     */
    public static final float CRIT_CHANCE = 0.3f;
    /**
     * 9000 milliseconds, which is nine seconds.
     */
    public static final int TIMEOUT_MS = 9000;
    /**
     * CODE_19 through CODE_24 equal their suffixes, and so do CODE_0 through CODE_18 further down.
     */
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;
    public static final int CODE_23 = 23;
    public static final int CODE_24 = 24;
    public static final int PERCENT_MAX = 100;
    /**
     * A 1200 by 240 area, five times as wide as it is tall.
     */
    public static final int WINDOW_HEIGHT = 240;
    public static final int WINDOW_WIDTH = 1200;
    /**
     * Ten slots; indexes for this limit run from 0 to 9.
     */
    public static final int MAX_SLOTS = 10;
    /**
     * Mutable shared state: any class may overwrite it, and it starts at 0, the first entry.
     */
    public static int selectedIndex = 0;
    public static final int DELAY_MS = 300;
    /**
     * Holds -1, the same value toTierIndex returns for tiers it does not know, although that
     * method writes the literal rather than this constant.
     */
    public static final int NONE_INDEX = -1;
    /**
     * A negative constant; at -100 it is the negation of PERCENT_MAX.
     */
    public static final int MIN_OFFSET = -100;
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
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
    /**
     * A float factor of 2.0f, so applying it to an int value widens the result to float.
     */
    public static final float MULTIPLIER = 2.0f;
    /**
     * DURATION_A and DURATION_B are both 30 and DURATION_C is twice that. They are separate
     * constants, so changing one leaves the others alone.
     */
    public static final int DURATION_A = 30;
    public static final int DURATION_B = 30;
    public static final int DURATION_C = 60;
    /**
     * Seven days, the period behind weekly resets.
     */
    public static final int DAYS_PER_WEEK = 7;
    /**
     * GOLD_CAP and EXP_CAP share the value 1,000,000, which fits easily in an int.
     */
    public static final int GOLD_CAP = 1000000;
    public static final int EXP_CAP = 1000000;
    /**
     * Fifteen entries, each 5. The reference is final, but any code can still write to the
     * elements, and that change would be seen by every reader.
     */
    public static final int[] DEFAULT_COUNTS = new int[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    /**
     * This array and STAT_NAMES hold a Korean label at index 0 and its English form at index 1,
     * which is the same language index the two-row tables below use for their rows.
     */
    public static String[] STAT_NAMES_SHORT = new String[]{"공격력", "AP"};
    public static String[] STAT_NAMES = new String[]{"체력", "HP"};
    /**
     * Indexed [language][name]. Row 0 holds the two names in Korean and row 1 the same two in
     * English, in the same order.
     */
    public static String[][] NAME_PAIRS = new String[][]{{"조석", "애봉이"}, {"Choseok", "Aebong"}};
    /**
     * A 700 by 700 size that is not final, so other classes can resize it at run time.
     */
    public static int CANVAS_WIDTH = 700;
    public static int CANVAS_HEIGHT = 700;
    /**
     * The labels do not repeat at a fixed stride. Each of the first three prices is followed by
     * one bonus label, and each later price by two. The prices therefore sit at indexes 0, 2, 4,
     * 6, 9, 12, 15, 18 and 21 of the 24 entries; for example, index 9 is the 22000 label.
     */
    public static final String[] PRICE_LABELS = new String[]{
            "3300원", "보너스",
            "5500원", "보너스",
            "7700원", "보너스",
            "11000원", "보너스", "보너스",
            "22000원", "보너스", "보너스",
            "33000원", "보너스", "보너스",
            "55000원", "보너스", "보너스",
            "77000원", "보너스", "보너스",
            "110000원", "보너스", "보너스"
    };
    /**
     * Six {x, y} points laid out as two rows of three, 150 apart along x. The second row sits 72
     * to the right and 68 lower, for example {709, 223} versus {781, 291}. With no access
     * modifier, only classes in this package can read it.
     */
    static final int[][] BUTTON_POSITIONS = new int[][]{
            {709, 223}, {859, 223}, {1009, 223},
            {781, 291}, {931, 291}, {1081, 291}
    };

    /**
     * Indexed [language][tip]. Both rows hold 54 tips in the same order, so one tip index gives
     * the matching sentence in either language; adding a tip to one row without the other breaks
     * that pairing.
     */
    public static String[][] TIPS = new String[][]{
            {"거대외계인 처치중 부대를 탈퇴하게 되면 입장권이 다 없어져요.",
                    "거대외계인을 30% 미만으로 처치 시 보상을 받을 수 없어요.",
                    "새로 가입한 부대가 거대외계인과 싸우고 있다면 다음날 참여할 수 있어요.",
                    "거대외계인 훈장 보상은 개인이 아닌 부대에만 지급됩니다.",
                    "불사패시브는 부활 후 다시 발동되지 않습니다.",
                    "히어로는 파워업을 하면 레벨업을 할 수 있어요.",
                    "히어로 파워업에서 대성공하면 경험치를 150% 획득할 수 있어요.",
                    "히어로 파워업에는 재료로 사용할 히어로가 필요해요",
                    "최대 레벨에 도달한 히어로는 변신을 할 수 있어요.",
                    "히어로가 변신을 하면 스킬과 버프가 강화돼요.",
                    "히어로가 변신을 하면 등급이 올라요.",
                    "히어로 변신에는 같은 등급의 최대 레벨 히어로가 재료로 필요해요.",
                    "히어로마다 최대 변신 수치가 달라요.",
                    "히어로마다 최소 등급과 최대 등급이 달라요.",
                    "히어로는 최대 3번 변신할 수 있어요.",
                    "최대 등급의 최대 레벨 히어로는 초월을 할 수 있어요.",
                    "초월에는 같은 등급의 같은 히어로가 재료로 필요해요.",
                    "히어로 파워업과 변신, 초월에는 히어로와 골드가 필요해요.",
                    "룬을 착용한 히어로는 더 강해져요.",
                    "2X2룬을 착용하면 추가 패시브 스킬이 발동돼요.",
                    "합성은 룬칸에 같은 등급의 룬을 모두 채워야 가능해요.",
                    "룬 합성 시 성공하면 같은 등급, 대성공하면 높은 등급의 룬을 1개 획득할 수 있어요.",
                    "룬 합성 시 성공하면 절대반지 마일리지를 획득해요.",
                    "절대반지를 사용하여 룬을 합성하면 100% 대성공해요.",
                    "시나리오모드, 투기장에서는 같은 히어로를 착용할 수 없어요.",
                    "골드 및 경험치 부스터는 시나리오 모드에서만 적용됩니다.",
                    "히어로가 등장하면 적들을 밀어내요.",
                    "히어로 스킬을 적절한 타이밍에 사용하세요.",
                    "대장이 적에게 마지막 일격을 가하면 막타 판정을 받아요.",
                    "막타를 성공하면 추가 골드를 받을 수 있어요.",
                    "헬모드에서는 아주 강해진 적들이 나타나요.",
                    "헬모드에서는 가위바위보 상성이 강하게 작용해요.",
                    "헬모드에서는 골드와 경험치를 일반모드보다 더 많이 얻을 수 있어요.",
                    "애봉이의 집결 스킬을 사용하면 애봉이들이 출동합니다.",
                    "조석의 폭주 스킬을 사용하면 조석들이 달려갑니다.",
                    "대장 조석과 애봉이의 능력치/스킬/무기/강아지는 각각 업그레이드 해야 해요.",
                    "해당 스테이지의 조건을 모두 달성해야 3별을 획득할 수 있어요.",
                    "3별로 클리어 한 스테이지에서는 폭격을 사용할 수 있어요.",
                    "스테이지의 3별을 1회 이상 달성해야 히어로나 룬을 획득할 수 있습니다.",
                    "챕터를 클리어하면, 해당 챕터 헬모드가 오픈 돼요.",
                    "미션을 성공하면 다양한 보상을 받을 수 있어요.",
                    "챕터의 모든 스테이지를 3별로 클리어 하면 보상을 받을 수 있어요.",
                    "시나리오에서 3별을 달성하면 일반모드에서는 히어로가, 헬모드에서는 룬이 나와요.",
                    "강아지들은 5레벨마다 모습이 바뀝니다.",
                    "대장 스킬과 총기는 5레벨마다 강화할 수 있습니다.",
                    "챕터별 만화는 설정에서 다시 볼 수 있습니다.",
                    "부대레벨이 높을수록 일일 보급품 획득량과 부대원이 늘어나요.",
                    "부대원들이 함께 모은 조석훈장으로 부대 레벨업과 순위 대결을 해요.",
                    "조석훈장은 시나리오 모드와 투기장을 통해 획득할 수 있어요.",
                    "매주 부대 점수로 순위를 결정하여, 부대원들은 기여도에 따라 보상을 받을 수 있어요.",
                    "투기장에서 적절한 히어로 배치가 승패를 좌우해요.",
                    "투기장 기록에서 지난 전투를 다시 볼 수 있어요.",
                    "투기장에서 연승을 할수록 더 많은 점수를 획득할 수 있어요.",
                    "매주 투기장 점수로 순위를 결정하여 보상을 드려요."
            },
            {"You will lose all tickets if you leave the guild while fighting against giant alien.",
                    "You can’t receive any reward if you destroy less than 30% of Giant Alien.",
                    "You can join the battle against Giant Alien after one day from the joining of guild.",
                    "Giant alien badge will be given to the guild, not to the individual user.",
                    "\"Immortal\" passive skill can't be used after the revival. ",
                    "You can level up heroes after power up.",
                    "Extra 150% EXP will be given after completing hero power up in great success.",
                    "Other heroes must be used as material to power up heroes.", "Heroes who reached maximum level can transform.",
                    "Hero’s skill and buff will get stronger after transformation.", "Hero’s grade will be increased after the transformation.",
                    "Two maximum level of the same grade heroes are required to transform.",
                    "Every hero has different level of transformation.", "Every hero has different minimum and maximum grade value.",
                    "Heroes can transform maximum of 3 times.", "Highest grade hero with maximum level can transcend.",
                    "Same hero of the same grade is needed as transcendent material.",
                    "To power up, transform and transcendent hero, you need both Hero and Gold.",
                    "Any heroes with equipped rune become stronger.", "Extra passive skill is activated with 2X2 Rune.",
                    "Rune fusion will be only available if all slots are filled with same grade Runes.",
                    "Same grade Rune will be rewarded after rune fusion and higher-grade Rune will be rewarded after the great fusion success.",
                    "You'll receive special One Ring millage after completing Rune fusion.",
                    "Rune fusion will be successful with 100% accuracy if you use One Ring.",
                    "You can't equip same heroes in both Arena and Scenario mode.",
                    "Gold or EXP booster can only be applied in scenario mode.",
                    "Enemies will get knocked back when the hero appears.", "Use Hero skill at the right timing.",
                    "Last hit will be received when the commander deals the last attacks to enemy.",
                    "Extra gold will be awarded if the last hit has been successful.",
                    "Stronger enemies will be waiting for you in Hell mode.",
                    "Rock-paper-scissors counter effectiveness gets stronger in Hell mode.",
                    "You can get more Gold and EXP in Hell mode.", "If you use Aebong's Gather Up kill, Aebong clones will be spawned.",
                    "Choseoks clones charge forward if you use Choseok’s Rampage skill.",
                    "You must upgrade captain Choseok and Aebong's Stats/Skill/Weapon/Puppies individually.",
                    "You can obtain 3 stars after completing all stage requirements.",
                    "You can only bomb the stage that’s been completed with 3 stars.",
                    "You can obtain hero or rune after obtaining 3 stars from stages more than once.",
                    "Hell mode will be available after completing the normal mode.",
                    "Please complete quests to receive various rewards.",
                    "You’ll receive a reward after completing every chapter with 3 stars.",
                    "You’ll receive hero in normal mode and rune in hell mode when you obtain 3 stars in scenario mode.",
                    "Appearance of puppies changes after each 5 levels.",
                    "Captain's skill and weapon gets stronger after 5 levels each.",
                    "Cartoons from each chapter can be replayed in settings page.",
                    "Increase guild level to receive more daily supplies and guild members.",
                    "You will be available to join the ranking and level up your guild by using Choseok badges that you collected with guild members.",
                    "You can obtain Choseok badge in Scenario mode or Arena mode.",
                    "Guild ranking will be confirmed weekly and guild members will receive extra rewards based on their contribution.",
                    "Using the right hero will help you win the battle in Arena.",
                    "You can watch the replay in Arena battle history.",
                    "More points will be given if you continue the win streak in Arena.",
                    "Rewards based on Arena ranking will be given weekly."}
    };
    /**
     * Indexed [language][line]. Both rows hold 43 lines in matching order. Several English lines
     * contain the two characters $n, which are not a Java escape, so whatever draws them has to
     * treat that token itself.
     */
    public static String[][] SPEECH_LINES = new String[][]{
            {"뭐야?", "건들지마!", "간지러워~", "후훗!", "뭔데?", "야!", "하지말라고!",
                    "ㅡㅡ", "아퍼!", "아프잖아!", "머리 망가져!", "어딜감히!", "헐!!", "헉!!!",
                    "만지지마라", "건들지마라", "그냥 가라", "참견하지마!", "아프다", "아펑!",
                    "흑흑!", "뭐냐???", "야야야!", "뭐하는거지?", "이런...", "쩝..", "어쩌라고?",
                    "그래서?", "여기 더워!", "출동안해?", "대장못생김.", "아예~!", "아야!!",
                    "치트키???", "행봉이귀엽다!", "이리와 센세~!", "태양이 어디?", "주전자 끓는다.",
                    "나가면 위험!", "허겅!!", "응??", "뭐뭐뭐!!", "답답해!"},
            {"What’s this?", "Stay away!", "It’s itchy~", "Haha!", "What do you$nwant?", "Hey!", "Stop it!",
                    "-_-", "That hurts!", "It really hurts!", "Don't touch$nmy hair!", "How dare you!", "Oh gosh!",
                    "Oh my gosh!", "Don’t touch me", "Leave me alone", "Just walk away", "None of your$nbusiness!",
                    "Ouch.", "It hurts!", "Sob sob", "What!!?", "Hey hey hey!", "What is this!?", "Oh dear..", "Well..",
                    "So what?", "So?", "It’s hot here!", "Are you not$ngoing?", "So ugly", "Oh yeah~!", "Ouch!",
                    "Cheat code?", "Hengbong is$ncute!", "Sensation!$nCome here!", "Where’s Sunny?", "Water's boiling",
                    "It’s dangerous$nout there!", "Huh?", "Oh gosh!", "What?", "I can't$nstand this"
            }
    };

    /**
     * These non-final tables are declared without a value and stay null until the static block
     * below assigns them.
     */
    public static int[][] ATTACK_RANGES;
    public static int[][] HERO_ID_RANGES;
    public static int[][] SKILL_RANGES;
    public static int[][] PET_RANGES;
    public static int[] REWARD_RANGE;
    public static int[][] SKILL_WEIGHTS;
    public static int[][] SPAWN_WEIGHTS;
    public static int[][] STAGE_COSTS;
    public static int[][] DROP_WEIGHTS;
    public static int[][] ITEM_RANGES;
    public static int[][] CHAPTER_REWARDS;
    public static int[][] GOLD_COSTS;
    public static int[][] EXP_COSTS;
    public static int[][] UPGRADE_CHANCES;
    public static int[][] FUSION_RANGES;
    public static int[] TIER_PRICES;
    public static int[][] ENHANCE_RANGES;
    public static int[][] MISSION_RANGES;
    public static int[] LEVEL_GOLD;
    public static int[] LEVEL_LIMITS;
    /**
     * These five are blank finals, so the static block must assign each exactly once; after that
     * the reference is fixed, but the elements are not.
     */
    public static final String[] MODEL_NAMES;
    public static final String[][] BOOST_NAMES;
    public static final int[][] STAGE_REWARD_RANGES;
    public static final int[][] UNIT_POWER_TABLE;
    public static final int[][] UNIT_GROWTH_TABLE;

    static {
        // The static block runs once when the class is first initialized, before any reader can
        // see these fields. The first four rows pair ±20 and ±10 with 0; the seven rows after them
        // fall from {12, 26} to {0, 0}.
        ATTACK_RANGES = new int[][]{
                {20, 0}, {-20, 0}, {10, 0},
                {-10, 0}, {12, 26}, {10, 21},
                {8, 16}, {6, 11}, {4, 6},
                {2, 2}, {0, 0}
        };

        // Each row starts one past the previous row's end (0–106, 107–193, 194–314). Read as
        // inclusive bounds, they cover 0 to 314 with no gap or overlap.
        HERO_ID_RANGES = new int[][]{
                new int[]{0, 106}, new int[]{107, 193}, new int[]{194, 314}
        };

        // The first three rows are contiguous (0–139, 140–279, 280–322), and the last row is the
        // single value 323.
        SKILL_RANGES = new int[][]{
                new int[]{0, 139}, new int[]{140, 279}, new int[]{280, 322}, new int[]{323, 323}
        };

        // The first two rows join at 365/366, but the third starts at 612, so 387 to 611 falls in
        // no row.
        PET_RANGES = new int[][]{
                new int[]{0, 365}, new int[]{366, 386}, new int[]{612, 644}
        };

        // A single {low, high} pair, 1000 and 5000.
        REWARD_RANGE = new int[]{1000, 5000};

        // Each row of three sums to 100. For example, row 4 splits evenly 50/50 between the first
        // two columns, and the third column is 0 in every row.
        SKILL_WEIGHTS = new int[][]{
                {100, 0, 0}, {0, 100, 0}, {100, 0, 0},
                {0, 100, 0}, {50, 50, 0}
        };

        // Rows 1, 3 and 4 each sum to 100 (25+20+20+25+10 and 25+23+23+25+4). Rows 0 and 2 are
        // five zeros, created as new int[5], which keeps every row at length 5.
        SPAWN_WEIGHTS = new int[][]{
                new int[5], {25, 20, 20, 25, 10}, new int[5],
                {25, 23, 23, 25, 4}, {25, 23, 23, 25, 4}
        };

        // Rows 1 and 3 are nine zeros. Rows 0, 2 and 4 differ only in columns 2, 5, 7 and 8, for
        // example 30, 35 and 80 in column 2.
        STAGE_COSTS = new int[][]{
                {0, 5, 30, 6, 14, 60, 15, 39, 10}, new int[9],
                {0, 5, 35, 6, 14, 60, 15, 39, 5}, new int[9],
                {0, 5, 80, 6, 14, 17, 15, 29, 3}
        };

        // Rows come in identical pairs (0 and 1, 2 and 3) plus a distinct row 4. The last of the
        // seven columns is 0 in every row.
        DROP_WEIGHTS = new int[][]{
                {2, 5, 20, 50, 25, 5, 0}, {2, 5, 20, 50, 25, 5, 0},
                {2, 5, 25, 50, 22, 3, 0}, {2, 5, 25, 50, 22, 3, 0},
                {1, 4, 50, 40, 9, 1, 0}
        };

        // Six rows of three {low, high} pairs. Rows 1 and 2 share their last four values, as do
        // rows 3, 4 and 5. The first pairs of rows 1, 2, 3 and 5 run on from one another: 0–185,
        // 186–371, 372–557, 558–743.
        ITEM_RANGES = new int[][]{
                {1666, 1851, 1852, 1999, 2000, 2071},
                {0, 185, 744, 891, 892, 963},
                {186, 371, 744, 891, 892, 963},
                {372, 557, 964, 1111, 1112, 1183},
                {1481, 1665, 964, 1111, 1112, 1183},
                {558, 743, 964, 1111, 1112, 1183}
        };

        // Six rows of four. The last column holds 4, 5, 3, 2, 1, 0, so each value from 0 to 5
        // appears exactly once there.
        CHAPTER_REWARDS = new int[][]{
                {173, 1042, 571, 4}, {173, 1042, 571, 5}, {173, 1042, 571, 3},
                {310, 969, 571, 2}, {521, 772, 529, 1}, {582, 776, 461, 0}
        };

        // Five rows by eleven columns, rising along each row, with a large jump at the last two
        // columns. For example, row 2 goes 195000, 430000, 800000. Row r and column c line up with
        // EXP_COSTS[r][c].
        GOLD_COSTS = new int[][]{
                {10000, 15000, 20000, 25000, 30000, 35000, 45000, 55000, 65000, 150000, 300000},
                {30000, 40000, 50000, 60000, 70000, 80000, 95000, 110000, 125000, 280000, 500000},
                {60000, 75000, 90000, 105000, 120000, 135000, 155000, 175000, 195000, 430000, 800000},
                {100000, 120000, 140000, 160000, 180000, 200000, 225000, 250000, 275000, 600000, 1000000},
                {200000, 230000, 260000, 290000, 320000, 350000, 380000, 410000, 440000, 940000, 1200000}
        };

        // Same 5 by 11 shape as GOLD_COSTS, so one row and column index reads both costs. For
        // example, [0][0] costs 10000 gold and 50 experience.
        EXP_COSTS = new int[][]{
                {50, 70, 90, 110, 130, 150, 170, 190, 210, 460, 800},
                {100, 130, 160, 190, 220, 250, 280, 310, 340, 740, 1200},
                {200, 240, 280, 320, 360, 400, 440, 480, 520, 1120, 1800},
                {350, 400, 450, 500, 550, 600, 650, 700, 750, 1600, 2400},
                {600, 670, 740, 810, 880, 950, 1020, 1090, 1160, 2460, 3000}
        };

        // enhanceTable, declared at the end of the class, is set to this same array object, so
        // writing an element through either name changes both. That assignment only sees a
        // non-null array because this block runs before it in text order.
        UPGRADE_CHANCES = new int[][]{
                {17, 10}, {17, 20}, {16, 5}, {16, 10}, {17, 5}, {17, 20}
        };

        // The last row holds a single value, 370, so it has no index 1, unlike the two {low, high}
        // rows above it.
        FUSION_RANGES = new int[][]{
                {0, 199}, {200, 414}, {370}
        };

        // Each entry is exactly ten times the LEVEL_GOLD entry at the same index (100 becomes
        // 1000, 12000 becomes 120000). Both arrays hold eight values, as does LEVEL_LIMITS.
        TIER_PRICES = new int[]{
                1000, 2000, 3000, 6000, 15000, 30000, 60000, 120000
        };

        // The first two rows are contiguous (0–299, 300–604). The third, 409–534, lies inside the
        // second.
        ENHANCE_RANGES = new int[][]{
                {0, 299}, {300, 604}, {409, 534}
        };

        // The first two rows join at 223/224, and 393–443 joins 444–508. The last row, 352–490,
        // overlaps several of the others.
        MISSION_RANGES = new int[][]{
                {0, 223}, {224, 352}, {393, 443}, {444, 508}, {352, 490}
        };

        // Eight rising values; index i lines up with LEVEL_LIMITS[i] and with TIER_PRICES[i].
        LEVEL_GOLD = new int[]{
                100, 200, 300, 600, 1500, 3000, 6000, 12000
        };

        // Eight rising values, from 5 to 60, with steps of 5 and then 10.
        LEVEL_LIMITS = new int[]{
                5, 10, 15, 20, 30, 40, 50, 60
        };

        // Twenty-two names. Five of them reappear later in the array with an S suffix, from Ap47S
        // to Six566S.
        MODEL_NAMES = new String[]{
                "Ma24", "Ap47", "Ma14", "Wendy", "Lan96", "Six566",
                "MM200", "ME870", "SCV", "Ga36", "MX37", "M0A0",
                "PS1", "IC9", "SPO", "Mom", "Ap47S", "Ma14S",
                "WendyS", "Lan96S", "Six566S", "Alpha"
        };

        // Indexed [language][label], three labels per language. The second Korean label keeps a
        // trailing space that its English counterpart lacks.
        BOOST_NAMES = new String[][]{
                {"BB탄 공격력", "개껌 최대량 ", "닭집 체력"},
                {"BB Shot AP", "Max Dog Chew", "HQ HP"}
        };

        // Twenty-one {min, max} rows. From row 1 to row 18, the min rises by 200 and the max by
        // 300 each row; for example, row 5 is {900, 1500} and row 6 is {1100, 1800}. The last two
        // rows jump to {7000, 10000} and {10000, 15000}.
        STAGE_REWARD_RANGES = new int[][]{
                {0, 100}, {100, 300}, {300, 600}, {500, 900}, {700, 1200},
                {900, 1500}, {1100, 1800}, {1300, 2100}, {1500, 2400}, {1700, 2700},
                {1900, 3000}, {2100, 3300}, {2300, 3600}, {2500, 3900}, {2700, 4200},
                {2900, 4500}, {3100, 4800}, {3300, 5100}, {3500, 5400},
                {7000, 10000}, {10000, 15000}
        };

        // Ninety-nine rows, and the three values in each row are equal. The values rise strictly,
        // from 150 at index 0 to 1,500,000 at index 98, and all fit in an int.
        UNIT_POWER_TABLE = new int[][]{
                {150, 150, 150}, {200, 200, 200},
                {250, 250, 250}, {300, 300, 300}, {450, 450, 450},
                {600, 600, 600}, {800, 800, 800}, {1050, 1050, 1050},
                {1350, 1350, 1350}, {1950, 1950, 1950}, {2450, 2450, 2450},
                {3050, 3050, 3050}, {3750, 3750, 3750}, {4550, 4550, 4550},
                {5500, 5500, 5500}, {6600, 6600, 6600}, {7850, 7850, 7850},
                {9250, 9250, 9250}, {10800, 10800, 10800}, {12700, 12700, 12700},
                {14550, 14550, 14550}, {16550, 16550, 16550}, {18700, 18700, 18700},
                {21000, 21000, 21000}, {23450, 23450, 23450}, {26050, 26050, 26050},
                {28800, 28800, 28800}, {31700, 31700, 31700}, {34750, 34750, 34750},
                {38500, 38500, 38500}, {41950, 41950, 41950}, {45600, 45600, 45600},
                {49450, 49450, 49450}, {53500, 53500, 53500}, {57750, 57750, 57750},
                {62200, 62200, 62200}, {66850, 66850, 66850}, {71700, 71700, 71700},
                {76750, 76750, 76750}, {84050, 84050, 84050}, {89600, 89600, 89600},
                {95400, 95400, 95400}, {101450, 101450, 101450}, {107750, 107750, 107750},
                {114300, 114300, 114300}, {121100, 121100, 121100}, {128150, 128150, 128150},
                {135450, 135450, 135450}, {143000, 143000, 143000}, {152850, 152850, 152850},
                {161000, 161000, 161000}, {169450, 169450, 169450}, {178200, 178200, 178200},
                {187250, 187250, 187250}, {196600, 196600, 196600}, {206250, 206250, 206250},
                {216200, 216200, 216200}, {226450, 226450, 226450}, {237000, 237000, 237000},
                {249950, 249950, 249950}, {261300, 261300, 261300}, {273050, 273050, 273050},
                {285200, 285200, 285200}, {297750, 297750, 297750}, {310700, 310700, 310700},
                {324050, 324050, 324050}, {337800, 337800, 337800}, {351950, 351950, 351950},
                {366500, 366500, 366500}, {384550, 384550, 384550}, {400100, 400100, 400100},
                {416150, 416150, 416150}, {432700, 432700, 432700}, {449750, 449750, 449750},
                {467300, 467300, 467300}, {485350, 485350, 485350}, {503900, 503900, 503900},
                {522950, 522950, 522950}, {542500, 542500, 542500}, {567650, 567650, 567650},
                {588400, 588400, 588400}, {609750, 609750, 609750}, {631700, 631700, 631700},
                {654250, 654250, 654250}, {677400, 677400, 677400}, {701150, 701150, 701150},
                {725500, 725500, 725500}, {750450, 750450, 750450}, {776000, 776000, 776000},
                {807250, 807250, 807250}, {834200, 834200, 834200}, {861850, 861850, 861850},
                {890200, 890200, 890200}, {919250, 919250, 919250}, {950000, 950000, 950000},
                {1000000, 1000000, 1000000}, {1100000, 1100000, 1100000}, {1250000, 1250000, 1250000},
                {1500000, 1500000, 1500000}
        };

        // Also ninety-nine rows of three equal values, so index i reads alongside
        // UNIT_POWER_TABLE[i]. It rises from 100 to 1,500,000, and its last five rows match that
        // table's last five.
        UNIT_GROWTH_TABLE = new int[][]{{100, 100, 100}, {150, 150, 150}, {200, 200, 200}, {250, 250, 250}, {350, 350, 350}, {500, 500, 500}, {700, 700, 700}, {950, 950, 950}, {1250, 1250, 1250}, {1650, 1650, 1650}, {2150, 2150, 2150}, {2750, 2750, 2750}, {3450, 3450, 3450}, {4250, 4250, 4250}, {5200, 5200, 5200}, {6300, 6300, 6300}, {7550, 7550, 7550}, {8950, 8950, 8950}, {10500, 10500, 10500}, {12200, 12200, 12200}, {14050, 14050, 14050}, {16050, 16050, 16050}, {18200, 18200, 18200}, {20500, 20500, 20500}, {22950, 22950, 22950}, {25550, 25550, 25550}, {28300, 28300, 28300}, {31200, 31200, 31200}, {34250, 34250, 34250}, {37500, 37500, 37500}, {40950, 40950, 40950}, {44600, 44600, 44600}, {48450, 48450, 48450}, {52500, 52500, 52500}, {56750, 56750, 56750}, {61200, 61200, 61200}, {65850, 65850, 65850}, {70700, 70700, 70700}, {75750, 75750, 75750}, {81050, 81050, 81050}, {86600, 86600, 86600}, {92400, 92400, 92400}, {98450, 98450, 98450}, {104750, 104750, 104750}, {111300, 111300, 111300}, {118100, 118100, 118100}, {125150, 125150, 125150}, {132450, 132450, 132450}, {140000, 140000, 140000}, {147850, 147850, 147850}, {156000, 156000, 156000}, {164450, 164450, 164450}, {173200, 173200, 173200}, {182250, 182250, 182250}, {191600, 191600, 191600}, {201250, 201250, 201250}, {211200, 211200, 211200}, {221450, 221450, 221450}, {232000, 232000, 232000}, {242950, 242950, 242950}, {254300, 254300, 254300}, {266050, 266050, 266050}, {278200, 278200, 278200}, {290750, 290750, 290750}, {303700, 303700, 303700}, {317050, 317050, 317050}, {330800, 330800, 330800}, {344950, 344950, 344950}, {359500, 359500, 359500}, {374550, 374550, 374550}, {390100, 390100, 390100}, {406150, 406150, 406150}, {422700, 422700, 422700}, {439750, 439750, 439750}, {457300, 457300, 457300}, {475350, 475350, 475350}, {493900, 493900, 493900}, {512950, 512950, 512950}, {532500, 532500, 532500}, {552650, 552650, 552650}, {573400, 573400, 573400}, {594750, 594750, 594750}, {616700, 616700, 616700}, {639250, 639250, 639250}, {662400, 662400, 662400}, {686150, 686150, 686150}, {710500, 710500, 710500}, {735450, 735450, 735450}, {761000, 761000, 761000}, {787250, 787250, 787250}, {814200, 814200, 814200}, {841850, 841850, 841850}, {870200, 870200, 870200}, {899250, 899250, 899250}, {950000, 950000, 950000}, {1000000, 1000000, 1000000}, {1100000, 1100000, 1100000}, {1250000, 1250000, 1250000}, {1500000, 1500000, 1500000}};
    }

    // Maps a tier number to its table index; unknown tiers give -1.
    public static int toTierIndex(int tier) {
        // Tiers 2 to 6 all fall through to index 1, while 7, 8 and 9 map out of order to 4, 2 and
        // 3. For example, tier 3 gives 1 and tier 7 gives 4. Zero, negatives and anything above 9
        // give -1, which callers must check before using the result as an array index.
        switch (tier) {
            case 1:
                return 0;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return 1;
            case 7:
                return 4;
            case 8:
                return 2;
            case 9:
                return 3;
            default:
                return -1;
        }
    }

    // Tables the hero and arena screens read (HeroScreen setup*, ArenaScreen.getTierReward).

    /** Success rate (%) of an evolution, by the hero's rank. */
    public static final int[] transformRates = {100, 90, 70, 50, 30, 20, 10, 5};
    /** Transcendence of a 5 to 8 star hero ([star - 4][times transcended]): success rate (%). */
    public static final int[][] transcendRates = {
            {50, 40, 30, 20, 10}, {40, 30, 20, 15, 10}, {30, 20, 15, 10, 5}, {20, 15, 10, 5, 5}
    };
    /** Player level a transcendence needs, indexed like transcendRates. */
    public static final int[][] transcendLevels = {
            {20, 25, 30, 35, 40}, {30, 35, 40, 45, 50}, {40, 45, 50, 55, 60}, {50, 55, 60, 65, 70}
    };
    /**
     * {reward, lowest rank} rows. From row 4 the ranks fall, so a walk from row 4 stops at the
     * first row the rank reaches; the {0, 0} row ends the table.
     */
    public static final int[][] tierTable = {
            {1000, 1}, {900, 2}, {800, 3}, {700, 4},
            {50, 100001}, {100, 50001}, {150, 10001}, {200, 5001}, {300, 1001}, {400, 101},
            {500, 51}, {600, 11}, {700, 4}, {800, 3}, {900, 2}, {1000, 1}, {0, 0}
    };

    /** {first, last} frame of the lobby's daily-gem button segments (idle, live, effect). */
    public static final int[][] DAILY_FRAMES = {{0, 29}, {30, 59}, {60, 89}};
    /** {first, last} frame of the ticket cloud segments (expired, live, spare, season ended). */
    public static final int[][] TICKET_FRAMES = {{0, 29}, {30, 59}, {60, 89}, {90, 119}};

    /** UPGRADE_CHANCES under the name the arena battle reads it by. */
    public static final int[][] enhanceTable = UPGRADE_CHANCES;
}
