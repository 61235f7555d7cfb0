/*
 * Holds a flag, tag, count, three positions and sizes, and bounds; copyFrom overwrites all of
 * them.
 */
package com.obreto.ms.battle;

public class StateSnapshot {
	boolean active;
	String tag;
	int count;
	int[] positions = new int[3];
	int[] sizes = new int[3];
	int left;
	int top;
	int right;
	boolean visible;

	public void copyFrom(StateSnapshot other) {
		active = other.active;
		// String.valueOf turns a null tag into the text "null", so the copy is never null.
		tag = String.valueOf(other.tag);
		count = other.count;
		positions[0] = other.positions[0];
		positions[1] = other.positions[1];
		positions[2] = other.positions[2];
		sizes[0] = other.sizes[0];
		sizes[1] = other.sizes[1];
		sizes[2] = other.sizes[2];
		left = other.left;
		top = other.top;
		right = other.right;
		visible = other.visible;
	}
}
