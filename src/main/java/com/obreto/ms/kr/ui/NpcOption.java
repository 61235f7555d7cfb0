package com.obreto.ms.kr.ui;

/**
 * One sub-mission of a stage: reach targetCount of kind (for example defeats of targetId) to
 * complete it. label is the text shown for it.
 */
public class NpcOption {
    public int kind;
    public int targetId;
    public int targetCount;
    public String label;
}
