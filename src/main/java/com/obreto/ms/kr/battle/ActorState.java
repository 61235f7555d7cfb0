package com.obreto.ms.kr.battle;

/**
 * Plain mutable record of one battle actor. Fields are read and written directly, with no
 * accessors and no validation.
 */
public class ActorState {
    /**
     * Copies src into dst field by field, so an existing instance can be reused as a snapshot
     * without allocating. Both arguments must be non-null. A field added to the class is not
     * copied until it is listed here.
     */
    public static void copyFrom(ActorState dst, ActorState src) {
        dst.type = src.type;
        dst.isFlipped = src.isFlipped;
        dst.isVisible = src.isVisible;
        dst.state = src.state;
        dst.posX = src.posX;
        dst.posY = src.posY;
        dst.velocityX = src.velocityX;
        dst.friction = src.friction;
        dst.gravity = src.gravity;
        dst.ammo = src.ammo;
        dst.cooldown = src.cooldown;
        dst.velocityY = src.velocityY;
        dst.jumpPower = src.jumpPower;
        dst.hitCount = src.hitCount;
        dst.knockback = src.knockback;
        dst.laneIndex = src.laneIndex;
        dst.isAttacking = src.isAttacking;
        dst.isGrounded = src.isGrounded;
        dst.stunTimer = src.stunTimer;
        dst.width = src.width;
        dst.animFrame = src.animFrame;
        dst.animTimer = src.animTimer;
        dst.damageTaken = src.damageTaken;
        dst.kills = src.kills;
        dst.shieldAmount = src.shieldAmount;
        dst.rotationAngle = src.rotationAngle;
        dst.targetX = src.targetX;
        dst.targetY = src.targetY;
        dst.maxHealth = src.maxHealth;
        dst.currentHealth = src.currentHealth;
        dst.attackPower = src.attackPower;
        // Arrays are copied element by element, so dst keeps its own array objects and later
        // writes on one actor never show through the other. Only slots 0 and 1 are copied,
        // matching the length-2 arrays below.
        dst.equipIds[0] = src.equipIds[0];
        dst.equipIds[1] = src.equipIds[1];
        dst.skillLevels[0] = src.skillLevels[0];
        dst.skillLevels[1] = src.skillLevels[1];
        dst.statBonuses[0] = src.statBonuses[0];
        dst.statBonuses[1] = src.statBonuses[1];
        dst.attackRange = src.attackRange;
        dst.defense = src.defense;
        dst.moveSpeed = src.moveSpeed;
        dst.scale = src.scale;
        dst.level = src.level;
        dst.isDead = src.isDead;
        dst.frameIndex = src.frameIndex;
    }

    public int attackPower;
    int ammo;
    float gravity;
    public int hitCount;
    public int attackRange;
    public float moveSpeed;
    public float knockback;
    public int laneIndex;
    int cooldown;
    public int kills;
    public int maxHealth;
    public int currentHealth;
    public int defense;
    public float scale;
    public int level;
    public int experience;
    /**
     * copyFrom copies exactly two slots of each of these arrays, so a longer array needs matching
     * lines there.
     */
    public int[] equipIds = new int[2];
    public int[] skillLevels = new int[2];
    public int[] statBonuses = new int[2];
    public boolean isDead;
    public int frameIndex;
    int damageTaken;
    float jumpPower;
    float width;
    boolean isAttacking;
    float velocityX;
    int stunTimer;
    public float friction;
    float velocityY;
    public float posX;
    public float posY;
    int shieldAmount;
    public int type;
    public boolean isFlipped;
    int animFrame;
    int animTimer;
    float rotationAngle;
    float targetY;
    boolean isGrounded;
    float targetX;
    public int state;
    public boolean isVisible;
}
