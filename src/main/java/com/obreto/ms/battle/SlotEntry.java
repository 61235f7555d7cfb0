/*
 * Plain holder pairing an index with an x, y position.
 */
package com.obreto.ms.battle;

public class SlotEntry
{
    public int index;
    public float x;
    public float y;
}
