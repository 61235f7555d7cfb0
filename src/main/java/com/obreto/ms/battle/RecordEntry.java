/*
 * Plain record with no methods; until assigned, its fields hold zero, null or false.
 */
package com.obreto.ms.battle;

public class RecordEntry {
	int id;
	String name;
	int type;
	String data;
	long value;
	public String titleKo, titleEn, summary;
	public long updatedAt;
	public float scale;
	public long startTime, endTime;
	public int width, height;
}
