/*
 * Keeps a fixed array of slots in which an id of 0 marks a slot as free. store fills a free slot
 * unless the id is already held, while releaseUnused and clearAll free slots by zeroing their ids.
 * Every element of the array must be non-null.
 */
package com.obreto.ms.kr.ui;

import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.TextRenderer;

public class PageCache {
    public long pageId;
    public String summary;
    public int score;

    /**
     * Only the id is reset, so summary and score keep their old values until store overwrites
     * them.
     */
    public static void clearAll(PageCache[] cacheSlots) {
        for (int i = 0; i < cacheSlots.length; i++) {
            cacheSlots[i].pageId = 0;
        }
    }

    /**
     * Returns the first matching slot or -1.
     */
    private static int indexOf(PageCache[] cacheSlots, long reqPageId) {
        for (int i = 0; i < cacheSlots.length; i++) {
            if (cacheSlots[i].pageId == reqPageId) {
                return i;
            }
        }
        return -1;
    }

    // Frees the slot of every member with a positive id and state 0.
    public static void releaseUnused(PageCache[] cacheSlots, PartyData party) {
        for (int i = 0; i < party.members.size(); i++) {
            if (party.members.get(i).id > 0 && party.members.get(i).state == 0) {
                int slot = indexOf(cacheSlots, party.members.get(i).id);
                if (slot >= 0) {
                    cacheSlots[slot].pageId = 0;
                }
            }
        }
    }

    // Puts the id into the first free slot, searching from a random start index.
    public static void store(PageCache[] cacheSlots, long pageId, String summary) {
        // Skipping ids already present keeps each id in at most one slot.
        if (indexOf(cacheSlots, pageId) >= 0) {
            return;
        }
        int idx = MathUtil.random(cacheSlots.length);
        // Each slot is checked once, wrapping by modulo: with length 4 and start 2 it checks 2, 3,
        // 0, 1. If none is free, the id is not stored.
        for (int i = 0; i < cacheSlots.length; i++) {
            if (cacheSlots[idx].pageId == 0) {
                cacheSlots[idx].pageId = pageId;
                cacheSlots[idx].score = MathUtil.random(100);
                cacheSlots[idx].summary = TextRenderer.truncate(summary, 5, "..");
                return;
            }
            idx = (idx + 1) % cacheSlots.length;
        }
    }
}
