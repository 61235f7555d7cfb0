/*
 * Holds an image sheet together with a boolean flag that starts false.
 */
package com.obreto.ms.battle;

import com.landetix.graphics.ImageSheet;

public class ResourceSlot {
	ImageSheet resource;
	boolean loaded = false;
}
