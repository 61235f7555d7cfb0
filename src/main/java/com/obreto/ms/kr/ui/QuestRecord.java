package com.obreto.ms.kr.ui;

/** Progress of one chapter quest in the save data; a battle raises it as the quest advances. */
public class QuestRecord {
    public int progress;
}
