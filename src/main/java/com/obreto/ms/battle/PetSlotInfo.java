package com.obreto.ms.battle;

/**
 * One level of one pet from the pet table (GameView.pets, five levels per pet): its stats, two
 * skills with their levels, five options {type, value in percent} that the pet battle rolls on a
 * hit, and the price and materials that the pet menu asks for the next level.
 */
public class PetSlotInfo {
	public int petId;
	public String name;
	public int grade;
	public int level;
	public int attack;
	public int defense;
	public int hp;
	public int[] skillIds = new int[2];
	public int[] skillLevels = new int[2];
	public int[] optionTypes = new int[5];
	public int[] optionValues = new int[5];
	public int price;
	public int slotGroup;
	public int starBonus;
	public int captureCost;
	public int upgradeCost;
	public int[] materialCodes = new int[5];
	public int[] materialCounts = new int[5];
	public int[] passiveIds = new int[2];
	public int[] passiveValues = new int[2];
}
