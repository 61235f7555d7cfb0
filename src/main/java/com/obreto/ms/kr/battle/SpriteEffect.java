package com.obreto.ms.kr.battle;

/**
 * One pooled effect particle (hit sparks, bullets, item drops, floating numbers). The pools keep
 * live entries packed at the front and remove one by copying each later entry down (copy) or by
 * bubbling the spent entry to the end (swap).
 */
public class SpriteEffect {
	public float x;
	public float y;
	public float velocityX;
	public float velocityY;
	public float scale;
	public float angle;
	public float spinSpeed;
	public float riseSpeed;
	public float groundY;
	public int frame;
	public int timer;
	public int type;
	public int kind;
	public int subKind;
	public int variant;
	public int param;
	public int value;
	public int state;
	public int action;
	public int spriteSet;
	public int unitId;
	public int level;
	public int option;

	public static void copy(SpriteEffect dst, SpriteEffect src) {
		dst.x = src.x;
		dst.y = src.y;
		dst.velocityX = src.velocityX;
		dst.velocityY = src.velocityY;
		dst.scale = src.scale;
		dst.angle = src.angle;
		dst.spinSpeed = src.spinSpeed;
		dst.riseSpeed = src.riseSpeed;
		dst.groundY = src.groundY;
		dst.frame = src.frame;
		dst.timer = src.timer;
		dst.type = src.type;
		dst.kind = src.kind;
		dst.subKind = src.subKind;
		dst.variant = src.variant;
		dst.param = src.param;
		dst.value = src.value;
		dst.state = src.state;
		dst.action = src.action;
		dst.spriteSet = src.spriteSet;
		dst.unitId = src.unitId;
		dst.level = src.level;
		dst.option = src.option;
	}

	public static void copyFrom(SpriteEffect dst, SpriteEffect src) {
		copy(dst, src);
	}

	public static void swap(SpriteEffect a, SpriteEffect b) {
		SpriteEffect tmp = new SpriteEffect();
		copy(tmp, a);
		copy(a, b);
		copy(b, tmp);
	}
}
