package com.obreto.ms.kr.ui;

/** Set when the server has sent the hero card state, so that the card can be shown. */
public class CardScreen {
    public static boolean heroCardShown;
}
