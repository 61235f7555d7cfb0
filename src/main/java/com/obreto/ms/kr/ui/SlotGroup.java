/*
 * Groups an id with an NpcOption array and a count as plain public fields.
 */
package com.obreto.ms.kr.ui;

public class SlotGroup {

    public int groupId;

    public NpcOption[] items;

    public int count;
}
