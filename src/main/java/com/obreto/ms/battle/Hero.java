/*
 * Holds one hero's name, hit points, attack, defense, speed and level behind plain setters and
 * getters, plus a rank and an icon index that can only be read.
 */
package com.obreto.ms.battle;

public class Hero {
	private String name;
	private int hp;
	private int attack;
	private int defense;
	private int speed;
	private int heroLevel;

	public void setName(String nameValue) {
		name = nameValue;
	}

	public String getName() {
		return name;
	}

	public void setHp(int hpValue) {
		hp = hpValue;
	}

	public int getHp() {
		return hp;
	}

	public void setAttack(int attackValue) {
		attack = attackValue;
	}

	public int getAttack() {
		return attack;
	}

	public void setDefense(int defenseValue) {
		defense = defenseValue;
	}

	public int getDefense() {
		return defense;
	}

	public void setSpeed(int speedValue) {
		speed = speedValue;
	}

	public int getSpeed() {
		return speed;
	}

	public void setHeroLevel(int dropLevel) {
		heroLevel = dropLevel;
	}

	public int getHeroLevel() {
		return heroLevel;
	}

	// The guild war ranking reads a ranker's place and guild icon (WarView.drawRanker).
	private int rank;
	private int iconIndex;

	public int getRank() {
		return rank;
	}

	public int getIconIndex() {
		return iconIndex;
	}
}
