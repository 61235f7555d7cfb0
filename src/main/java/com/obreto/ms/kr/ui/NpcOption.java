package com.obreto.ms.kr.ui;

/**
 * One sub-mission of a stage: reach targetCount of kind (for example defeats of targetId) to
 * complete it. label is the text shown for it.
 */
public class NpcOption {
    public int kind;
    public int targetId;
    public int targetCount;
    public String label;

    // An NPC's talk option as npc.smd holds it (GameDataLoader.loadNpcs).
    public int npcId;
    public int priority;
    public String talkGroupId;
    public int firstCondition;
    public int secondCondition;
    public int thirdCondition;
    public int idCondition;
    public int startDay;
    public int intervalDay;
    public int chance;
    public int questType;
    public int result;

    /** As a chapter sub-mission: the reward, the story panel entries and the stage it targets. */
    public int rewardItem, rewardAmount, startPopup, clearPopup, progressPopup, targetStage;
}
