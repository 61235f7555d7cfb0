package com.obreto.ms.kr.battle;

/**
 * A pet that fights in one of the three lanes beside the battle (PetBattle). action selects the
 * animation range frameStart..frameEnd; ticksLeft counts down to a forced retreat.
 */
public class SummonUnit {
	public int petId;
	public int spriteId;
	public int modelIndex;
	public boolean isEnemy;
	public boolean isFlipped;
	public boolean isMovingLeft;
	public int laneIndex;
	public float posX;
	public float posY;
	public float targetX;
	public float targetY;
	public float pushOffset;
	public float curSpeed;
	public float maxSpeed;
	public int attackRange;
	public int attackPower;
	public int action;
	public int animFrame;
	public int animSpeed;
	public int frameStart;
	public int frameEnd;
	public int ticksLeft;
	public int waitTicks;
	public int cooldown;
	public int reloadTime;
	public int effectType;
	public int effectChance;
	public int hitCount;

	/** Ticks of the pet's current turn; a continued stage restarts it. */
	public int turnTicks;
}
