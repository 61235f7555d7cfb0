package com.obreto.ms.kr.ui;

/** The box of the last menu button drawn, under the name the hero screen uses (MainScreen's statics). */
public class ScreenLayout extends MainScreen {
    private ScreenLayout() {
        super(null);
    }
}
