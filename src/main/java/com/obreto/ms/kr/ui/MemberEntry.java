package com.obreto.ms.kr.ui;

/** A member of a guild: role 100 is the leader; grade and rank pick the badge. */
public class MemberEntry {
    public long id;
    public int role;
    public String name;
    public String token;
    public int grade;
    public int rank;
    public int state;
    public int slot;
    public int score;
    public int contribution;
    public int typeCode;
    public String message;
    public int loginTime;
    public boolean online;
    public boolean ready;
    public int points;
    public boolean finished;
    public int status;
    public int damage;
    public int attackCount;
    /** Place in the guild ranking, from 1. */
    public int order;

    /** The member's raid penalties, as the guild chat reports them. */
    public int penaltyCount;
}
