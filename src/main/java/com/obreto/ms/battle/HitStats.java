/*
 * Plain hit counters, combo, best, total, hits and misses, all starting at zero.
 */
package com.obreto.ms.battle;

public class HitStats {
	public int combo = 0;
	public int best = 0;
	public int total = 0;
	public int hits = 0;
	public int misses = 0;
}
