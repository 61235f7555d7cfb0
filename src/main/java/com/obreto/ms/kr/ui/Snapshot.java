package com.obreto.ms.kr.ui;

public class Snapshot {
    
    /**
     * Copies all seven fields. A field added to the class must also be added here, or copy will
     * skip it.
     */
    public static void copy(Snapshot dst, Snapshot src) {
        dst.hbSetX = src.hbSetX;
        dst.statsSetX = src.statsSetX;
        dst.statsParentX = src.statsParentX;
        dst.statsLabelW = src.statsLabelW;
        dst.statsTotalW = src.statsTotalW;
        dst.hbLabelW = src.hbLabelW;
        dst.hbTotalW = src.hbTotalW;
    }

    public int hbSetX;
    public int statsSetX;
    public int statsParentX;
    public int statsLabelW;
    public int statsTotalW;
    public int hbLabelW;
    public int hbTotalW;
}
