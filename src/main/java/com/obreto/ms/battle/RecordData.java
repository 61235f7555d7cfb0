/*
 * Holds one named record with a min, max, rate and enabled flag; copyFrom overwrites all five
 * fields of dst from src.
 */
package com.obreto.ms.battle;

public class RecordData
{
    String name;
    int min;
    int max;
    float rate; 
    
    boolean enabled = false;

    public static void copyFrom(RecordData dst, RecordData src)
    {
    	dst.name = src.name;
        dst.min = src.min;
        dst.max = src.max;
        dst.enabled = src.enabled;
        dst.rate = src.rate;
    }
}
