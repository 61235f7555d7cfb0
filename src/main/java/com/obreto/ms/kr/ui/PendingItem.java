/*
 * Describes one mailbox item and offers static operations over the mailbox list: hiding items,
 * collecting the ids of ready items, dropping hidden or expired items and finding an item by id.
 * An item is ready when it is not hidden and its type is outside the excluded set. collectReadyIds
 * reports ready items and hides them in batches of at most 100, and removeHidden can then drop
 * them. removeExpired also recomputes GameView.nextExpireTime as the earliest expiry still in the
 * list.
 */
package com.obreto.ms.kr.ui;

import com.obreto.ms.battle.GameView;

/**
 * These static helpers all read and change the one shared list
 * GameView.uiManager.mailbox.mailItems, and they work by position in that list.
 */
public class PendingItem {
    public int index;
    public int type;
    public String label;
    public long startTime;
    /**
     * removeExpired drops an item once its expireTime is at or before GameView.nowMillis.
     */
    public long expireTime;
    public int level;
    public long id;
    public boolean hidden;
    /** Read by the menu frame's click sound for a mail's button (1 or 2 plays sound 1); no reply sets it. */
    public int state;

    public static void setAllHidden(boolean val) {
        int limit = GameView.uiManager.mailbox.mailItems.size();
        // Hiding stops after the first 100 items, while unhiding always covers the whole list.
        if (val && limit > 100) {
            limit = 100;
        }
        for (int i = 0; i < limit; i++) {
            GameView.uiManager.mailbox.mailItems.get(i).hidden = val;
        }
    }

    public static void removeExpired() {
        // Zero here means no item remains, and the loop lowers the field to the earliest expiry it
        // keeps; with expiries 50, 200 and 120 and a current time of 100, the first item is
        // removed and the field ends at 120.
        GameView.nextExpireTime = 0L;
        for (int i = 0; i < GameView.uiManager.mailbox.mailItems.size(); i++) {
            PendingItem item = GameView.uiManager.mailbox.mailItems.get(i);
            if (item.expireTime <= GameView.nowMillis) {
                GameView.uiManager.mailbox.mailItems.remove(i);
                // Stepping back keeps the loop on the item that shifted into slot i, and
                // refreshTabs runs once for each removal.
                i--;
                GameView.uiManager.mailbox.refreshTabs();
            } else if (GameView.nextExpireTime == 0L || GameView.nextExpireTime > item.expireTime) {
                GameView.nextExpireTime = item.expireTime;
            }
        }
    }

    // Marks up to 100 visible, non-excluded items as hidden and returns their ids, comma-separated.
    public static String collectReadyIds() {
        String ids = "";
        int count = 0;
        for (int i = 0; i < GameView.uiManager.mailbox.mailItems.size(); i++) {
            if (!GameView.uiManager.mailbox.mailItems.get(i).hidden && !isExcluded(i)) {
                GameView.uiManager.mailbox.mailItems.get(i).hidden = true;
                // The comma goes only between ids, so ids 7 then 9 give "7,9", and a list with no
                // ready item gives the empty string.
                if (count > 0) {
                    ids = new StringBuilder(String.valueOf(ids)).append(",").toString();
                }
                ids = new StringBuilder(String.valueOf(ids)).append(GameView.uiManager.mailbox.mailItems.get(i).id).toString();
                count++;
                // Later ready items stay unhidden, so a second call returns the next batch.
                if (count >= 100) {
                    return ids;
                }
            }
        }
        return ids;
    }

    public static void removeHidden() {
        for (int i = 0; i < GameView.uiManager.mailbox.mailItems.size(); i++) {
            if (GameView.uiManager.mailbox.mailItems.get(i).hidden) {
                GameView.uiManager.mailbox.mailItems.remove(i);
                i--;
            }
        }
    }

    public static int indexOfId(long id) {
        for (int i = 0; i < GameView.uiManager.mailbox.mailItems.size(); i++) {
            if (GameView.uiManager.mailbox.mailItems.get(i).id == id) {
                return i;
            }
        }
        // When ids repeat, the first match wins.
        return -1;
    }

    public static boolean isExcluded(int index) {
        // index must lie within the list, or get throws IndexOutOfBoundsException.
        PendingItem item = GameView.uiManager.mailbox.mailItems.get(index);
        return item.type == 9 ||
               item.type == 15 ||
               (item.type >= 20 && item.type <= 29) ||
               item.type == 36 ||
               item.type == 41 ||
               item.type == 42 ||
               item.type == 43 ||
               item.type == 44 ||
               item.type == 45 ||
               item.type == 47 ||
               item.type == 49 ||
               item.type == 50 ||
               item.type == 51 ||
               item.type == 52 ||
               item.type == 53;
    }

    public static boolean hasPending() {
        for (int i = 0; i < GameView.uiManager.mailbox.mailItems.size(); i++) {
            // This is the same test that collectReadyIds uses, so it returns true exactly when
            // that method would return a non-empty string.
            if (!GameView.uiManager.mailbox.mailItems.get(i).hidden && !isExcluded(i)) {
                return true;
            }
        }
        return false;
    }
}
