/*
 * Plain holder for a name and four int values, with no behavior of its own.
 */
package com.obreto.ms.kr.ui;

public class Record {
    public String name;
    public int value1;
    public int value2;
    public int value3;
    public int value4;
}
