package com.obreto.ms.kr.ui;

/** Flags raised when a purchase has changed the item lists, so that they are rebuilt and drawn. */
public class ItemListScreen {
    public static boolean needsRefresh;
    public static boolean needsRedraw;
}
