package com.obreto.ms.kr.data;

/**
 * One bonus entry of the stage reply: its kind and id, the amount it multiplies by, the label
 * shown for it, and the level and slot it applies to.
 */
public class MultiplierEntry {
	public int kind;
	public long id;
	public int amount;
	public String label;
	public int level;
	public int slot;
}
