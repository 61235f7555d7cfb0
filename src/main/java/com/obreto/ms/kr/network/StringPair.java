package com.obreto.ms.kr.network;

/**
 * A pair of strings.
 **/
public class StringPair {
	/**
	 * Package-private fields with no accessors. Both are null until assigned.
	 */
	String key;

	String value;
}
