package com.obreto.ms.kr.collector;

/**
 * One target of the collector game (game state 50). It walks along the ground (posY is relative to
 * the ground line) and is knocked into the air by arrows: launchPower pushes it back, jumpVelocity
 * lifts it. hitFlag marks it as hit by the current arrows until a projectile is removed.
 */
public class CollectorItem {
	public int kind;
	public float posX;
	public float posY;
	public float moveSpeed;
	public boolean isMoving;
	public float launchPower;
	public float jumpVelocity;
	public float[] hp = new float[2];
	public float frame;
	public int hitFlag;
}
