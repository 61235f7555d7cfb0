package com.obreto.ms.kr.ui;

/** The chapter star tables under the name the map, lobby and popup screens use (QuestUtil). */
public class LevelData extends QuestUtil {
}
