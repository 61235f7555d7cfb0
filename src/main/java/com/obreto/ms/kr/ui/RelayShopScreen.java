package com.obreto.ms.kr.ui;

/** Flag raised by the relay-shop reply so that the shop list is read again. */
public class RelayShopScreen {
    public static boolean needsRefresh;
}
