package com.obreto.ms.kr.ui;

/** The round number that the server's ping reports. */
public class RoundScreen {
    public static int roundNumber;
}
