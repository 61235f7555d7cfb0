package com.obreto.ms.kr.ui;

/**
 * Guild tables. scoreGrid[level][0] is the score a guild needs to pass that level and rankTable
 * holds {badge frame, number shown} per rank; both come from the master data. The labels are
 * indexed [language][entry], Korean first.
 */
public class GuildTables {
    public static int[][] scoreGrid = new int[0][4];
    public static int[][] rankTable = new int[0][2];
    /** Join type 0 lets anyone join; type 1 needs the leader's approval. */
    public static String[][] joinModeLabels = {{"자유 가입", "승인 가입"}, {"Open", "Approval"}};
    /** Tabs 550 to 553: guild list, my guild, ranking, management. */
    public static String[][] tabLabels = {{"부대 목록", "내 부대", "부대 랭킹", "부대 관리"}, {"Guilds", "My Guild", "Ranking", "Manage"}};
    /** Buttons 194 and 195 of the guild list. */
    public static String[][] actionLabels = {{"부대 검색", "가입 신청 목록"}, {"Search", "Requests"}};
}
