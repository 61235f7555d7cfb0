package com.landetix.graphics;

/**
 * Part substitution for the next animation draw: parts whose image is slot are drawn with frame
 * frame of sheet instead. The draw clears it.
 */
public class WeaponOverlay {
	static ImageSheet sheet;
	static int part;
	static int frame;

	public static void setImage(ImageSheet image) {
		sheet = image;
	}

	public static void setSlot(int overlayFrame, int slot) {
		frame = overlayFrame;
		part = slot;
	}
}
