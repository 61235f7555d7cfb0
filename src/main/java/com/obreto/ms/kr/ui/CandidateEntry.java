package com.obreto.ms.kr.ui;

/** A guild in a list (candidates to join, or the guild ranking). */
public class CandidateEntry {
    public long id;
    public int rank;
    public String name;
    public int score;
    public int level;
    public int iconId;
    public int joinMode;
    public int memberCount;
    public int maxMembers;
    public int wins;
    public int losses;
    public int grade;
}
