package com.obreto.ms.kr.ui;

import com.obreto.ms.kr.network.NetworkFacade;

/**
 * A panel over the lobby that the menu frame opens by popup id and tells about every press: the
 * leave confirmations (11 items, 28 inventory), the tab guides (18, 20, 21, 22, 26, 210) and the
 * list expansion (40, expandType 0 heroes, 1 items). The first commit holds no drawing for these
 * ids: the panel keeps the open id until another opens. The expansion is opened only when the
 * gems cover PriceTables.expandPrices (MainScreen, buttons 126 and 144); its confirm sends the
 * capacity purchase (type 123), whose reply sets the list size (capacity) and
 * UpgradeScreen.capacityLimit.
 */
public class MenuPanel {
    /** The expansion's confirm: the first commit gives the panel no button id, so it is its own. */
    public static final int CONFIRM = 4040;

    public int popupId = -1;
    public int expandType;
    /** The panel's list part, when it has one. */
    public MenuPanel list;

    public void openPopup(int id) {
        popupId = id;
    }

    public void onButtonPressed(int id) {
    }

    public void handleButton(int id) {
        if (popupId == 40 && id == CONFIRM) {
            popupId = -1;
            NetworkFacade.requestConfirm();
        }
    }
}
