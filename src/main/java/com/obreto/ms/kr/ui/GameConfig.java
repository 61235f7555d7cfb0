package com.obreto.ms.kr.ui;

/** The shared labels and tables under the name the mail, popup and battle screens use (MessageTable). */
public class GameConfig extends MessageTable {

    /** The labels of the three graphics quality buttons of the battle settings. */
    public static final String[][] qualityLabels = MessageTable.gradeLabels;
    /** The reward notice's names by language; it opens after a capacity purchase (slot 0). */
    public static final String[][] rewardNames = { { "\ubcf4\uad00\ud568 \ud655\uc7a5" }, { "Storage expanded" } };
}
