package com.obreto.ms.kr.ui;

/** The shared labels and tables under the name the mail, popup and battle screens use (MessageTable). */
public class GameConfig extends MessageTable {
}
