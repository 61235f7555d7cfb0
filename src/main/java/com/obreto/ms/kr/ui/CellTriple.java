/*
 * Groups a value with its row and column as three public ints.
 */
package com.obreto.ms.kr.ui;

public class CellTriple {

    public int value;

    public int row;

    public int column;
}
