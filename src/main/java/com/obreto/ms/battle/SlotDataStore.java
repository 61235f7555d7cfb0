package com.obreto.ms.battle;

/**
 * Every per-slot array holds exactly two entries, so any slot other than 0 or 1 throws
 * ArrayIndexOutOfBoundsException. Names start null and numbers start at zero. size and index are
 * unchecked.
 */
public class SlotDataStore {

    private long[] timestamps = new long[2];
    private int[] counts = new int[2];
    private String[] names = new String[2];
    private int[] flags = new int[2];
    private int size;
    private int index;

    public void setTimestamp(int slot, long time) {
        this.timestamps[slot] = time;
    }

    public long getTimestamp(int slot) {
        return this.timestamps[slot];
    }

    public void setCount(int slot, int val) {
        this.counts[slot] = val;
    }

    public int getCount(int slot) {
        return this.counts[slot];
    }

    public void setName(int slot, String name) {
        this.names[slot] = name;
    }

    public String getName(int slot) {
        return this.names[slot];
    }

    public void setSize(int val) {
        this.size = val;
    }

    public int getSize() {
        return this.size;
    }

    public void setIndex(int val) {
        this.index = val;
    }

    public int getIndex() {
        return this.index;
    }

    public void setFlag(int slot, int val) {
        this.flags[slot] = val;
    }

    public int getFlag(int slot) {
        return this.flags[slot];
    }

    // The guild war match list reply fills a match under these names: its division (size), the
    // match number (index), and per side the guild id (timestamp), the guild mark (count), the
    // name and the score (flag).
    public void setType(int val) {
        setSize(val);
    }

    public void setSquadIndex(int val) {
        setIndex(val);
    }

    public void setUserId(int slot, long id) {
        setTimestamp(slot, id);
    }

    public void setLevel(int slot, int val) {
        setCount(slot, val);
    }

    public void setScore(int slot, int val) {
        setFlag(slot, val);
    }
}
