package com.obreto.ms.kr.ui;

import org.json.JSONArray;
import org.json.JSONException;

import com.obreto.ms.battle.GameView;

/**
 * The mission items the server lists with the mission encode seed (ServerResponseHandler): each
 * entry is an item index, which is then owned. The lobby asks isOwned for its badge.
 */
public class ItemCollection {
    public boolean[] owned = new boolean[0];

    public void loadItems(JSONArray items) throws JSONException {
        owned = new boolean[Math.max(GameView.inventorySize, items.length())];
        for (int i = 0; i < items.length(); i++) {
            int index = items.getInt(i);
            if (index >= 0 && index < owned.length) {
                owned[index] = true;
            }
        }
    }

    public boolean isOwned(int index) {
        return index >= 0 && index < owned.length && owned[index];
    }
}
