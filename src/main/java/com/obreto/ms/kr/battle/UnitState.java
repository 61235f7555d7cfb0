/*
 * Holds one battle unit's stats, status counters, timers and small fixed arrays as public fields,
 * with a static copy that moves one unit's values into another record. Some array names are bound
 * to the same array by the field initializers: health and hp share posXY, skillType, skillValue
 * and skillState share buffSlotA, buffSlotB and buffSlotC, and skillGauge shares rangeBuf.
 * copyFrom writes scalars by assignment and arrays entry by entry into dst's own arrays. copy and
 * copyUnit forward to copyFrom unchanged.
 */
package com.obreto.ms.kr.battle;

/**
 * Mutable per-unit battle record whose fields are read and written directly by the battle code.
 * The array fields are allocated once here, and copyFrom relies on their starting lengths, so any
 * replacement array must be the same size.
 */
public class UnitState {

    /**
     * No scalar field has an initializer, so a new record starts with every int and float at 0 and
     * every boolean at false until the battle code sets them.
     */
    public int attackPower;

    public float critRate;

    public int defense;

    public float evadeRate;

    public int fireResist;

    public float gaugeRate;

    /**
     * Copied as a plain int; hpMax is a field of its own and is not tied to the hp array.
     */
    public int hpMax;

    public float jumpHeight;

    public float speedMult;

    public float lateralSpeed;

    public float moveSpeed;

    public int nodeIndex;

    public int orderSlot;

    public float pullForce;

    public float quickness;

    public boolean autoAttack;

    public int skillCooldown;

    public int skillCost;

    public float skillRatio;

    public int buffTurns;

    public int buffPower;

    public int debuffTurns;

    public int debuffPower;

    public int shieldValue;

    public int shieldTurns;

    public int healPower;

    public int counterChance;

    public int counterPower;

    public int stunTurns;

    public boolean silenced;

    public int poisonTurns;

    public int poisonPower;

    public float speedFactor;

    public int attackCount;

    public int skillLevel;

    public int skillRange;

    public int skillPower;

    public int maxRange;

    public int hitStreak;

    public float missStreak;

    public int spreadRange;

    public int actionPoints;

    public int turnOrder;

    public int parryCount;

    public int blockCount;

    public int reviveCount;

    public float cooldownRate;

    public int chainCount;

    public int chainPower;

    public int chainTurns;

    public boolean isBoosted;

    public int burnTurns;

    public int burnPower;

    /**
     * chillTurns and its partner chillPower, declared further down, are copied one after the other
     * in copyFrom.
     */
    public int chillTurns;

    /**
     * damagePerHit checks isPlayer only after unitKind and isSummoned, so it picks a count table
     * only when neither of those applies.
     */
    public boolean isPlayer;

    /**
     * Copied right after isBoosted at the top of copyFrom, together with the other flags and
     * levels that the hit-count rules read.
     */
    public boolean isSummoned;

    /**
     * Copied as a plain int; DamageCalc.damagePerHit tests this field before isSummoned and
     * isPlayer.
     */
    public int unitKind;

    public float aiWeightP;

    public float aiWeightQ;

    public float aiWeightR;

    public float speedLimit;

    public int moveStep;

    public int moveCount;

    /**
     * BattleTurn.exceedsThreshold sums index 0 over all player units and compares the sum with
     * damageTotals[2].
     */
    public float[] posXY = new float[2];

    /**
     * copyFrom copies exactly indices 0 and 1, so this array must keep at least two entries.
     */
    public float[] posPrev = new float[2];

    public int z;

    public int statusA;

    public int levelA;

    public float hpRatio;

    public float mpRatio;

    /**
     * DamageCalc.damagePerHit divides this evenly across the unit's hit count.
     */
    public float baseDamage;

    public float coordU;

    public float coordV;

    public int dodgeCount;

    public int summonCount;

    public int lastHit;

    public int unitSlot;

    public int zone;

    public int lineSlot;

    public int formation;

    /**
     * Package-private, unlike the other fields, so only code in com.obreto.ms.kr.battle can read
     * or set it directly; copyFrom still carries it over.
     */
    float aiBias;

    public float aiAggro;

    /**
     * copyFrom copies indices 0 and 1 one by one, so the length must stay at least 2.
     */
    public int[] slots = new int[2];

    public int guardMode;

    /**
     * Copied as two single entries, like slots; a shorter array makes copyFrom throw
     * ArrayIndexOutOfBoundsException.
     */
    public int[] lanes = new int[2];

    /**
     * copyFrom skips this field, so dst keeps its own sort key, which is 0 on a new record.
     */
    public int sortKey;

    /**
     * Also skipped by copyFrom: a record that is copied into keeps its own stop request.
     */
    public boolean stopRequested;

    /**
     * copyFrom copies indices 0 to 3 by hand, so a longer array would not have its extra entries
     * copied, and a shorter one throws.
     */
    public float[] resistances = new float[4];

    /**
     * skillType is initialized to this same array, so a write through either name is seen through
     * the other.
     */
    public int[] buffSlotA = new int[2];

    /**
     * skillValue is this same array.
     */
    public int[] buffSlotB = new int[2];

    /**
     * skillState is this same array.
     */
    public int[] buffSlotC = new int[2];

    public int state3;

    public int state4;

    public int state5;

    public int armorPierce;

    public float aimDelay;

    public int skillTarget;

    public int unitGroup;

    /**
     * copyFrom copies exactly 50 entries, so this length must stay 50.
     */
    public int[] history = new int[50];

    /**
     * A negative entry marks an empty slot. When unitKind is 1, DamageCalc.damagePerHit counts the
     * non-negative entries as hits.
     */
    public int[] targets = new int[3];

    /**
     * skillGauge is this same array; it has to be declared before skillGauge, or skillGauge would
     * be initialized to null.
     */
    public float[] rangeBuf = new float[2];

    public int rangeOffset;

    public int chillPower;

    public int marked;

    /**
     * levelB and levelC index the hit-count tables in DamageCalc.damagePerHit, so they must stay
     * within those tables' bounds.
     */
    public int levelB;

    public int levelC;

    public int statusB;

    public int statusC;

    /**
     * From here on, the fields are copied in copyFrom in the same alphabetical order in which they
     * are declared, which makes a field missing from the copy easier to spot.
     */
    public float accelY;
    public int actionTicks;
    public float angle;
    public float areaRate;
    public int armor;
    public float attackAnimSpeed;
    public int attackBonus;
    public int attackBonusTimer;
    public int attackDelay;
    public float attackMult;
    public int attackRange;
    public int attackRepeat;
    public int attackRepeats;
    public float attackScale;
    public int attackType;
    public int attackUp;
    public int attackUpgrade;
    public int auraTimer;
    public int badgeIcon;
    public float baseAttack;
    public int baseSkillPower;
    public int beamTimer;
    public int berserkTimer;
    public int blastTimer;
    public int bodyWidth;
    public float bonusRate;
    public float bounceSpeed;
    public int bubbleFrame;
    public int chainDuration;
    public int chainLevel;
    public int chainStacks;
    public int chainTicks;
    public int chainTimer;
    public int chainValue;
    public int classIcon;
    public int comboCount;
    public int cooldown;
    public int cooldownUp;
    public int cooldownUpgrade;
    public int critChance;
    public int critChanceUp;
    public int critChanceUpgrade;
    public int critDamageUp;
    public int critDamageUpgrade;
    public int critFlash;
    public int critFlashTimer;
    public float critMultiplier;
    public int critUpgrade;
    public float damageRate;
    public int damageUpgrade;
    public int deathTimer;
    public int delayUp;
    public int drawFrame;
    public float driftDecay;
    public float driftRate;
    public float driftSpeed;
    public float driftVelocity;
    public int effectCount;
    public int effectEnd;
    public int effectEndFrame;
    public int effectFrame;
    public int effectId;
    public int effectLevel;
    public int effectValue;
    public int element;
    public int enemiesInRange;
    public float extraOffset;
    public int fadeIn;
    public int fadeTimer;
    public int footX;
    public int footY;
    public int frameCount;
    public int frameIndex;
    public int frameLimit;
    public int frameMax;
    public int frameTimer;
    public int freezeTimer;
    public int gaugeLockTimer;
    public int gaugeUpgrade;
    public int grade;
    public int gradeLevel;
    public int groundEffectFrame;
    public int groundOffset;
    public boolean growing;
    public int guardTimer;
    public boolean hasActed;
    public boolean hasDodge;
    public boolean hasParts;
    /**
     * copyFrom copies this with System.arraycopy over dst's length, so src's array must be at
     * least as long as dst's.
     */
    public int[] headPos = new int[2];
    public float healPerTick;
    public int healTicks;
    /**
     * Java runs field initializers in the order they are written, and posXY is declared above, so
     * health gets the same array rather than null. Writing health[0] = 30 makes posXY[0] and hp[0]
     * read 30 as well.
     */
    public float[] health = posXY;
    public int hitCount;
    /**
     * Copied over dst's length of 8, so a src array shorter than dst's makes System.arraycopy
     * throw IndexOutOfBoundsException.
     */
    public int[] hitFrames = new int[8];
    public int hitRange;
    public int hitTimer;
    public int holdTimer;
    /**
     * The unit pools name some of the record's arrays more than once: health (current, max) is hp
     * in the pools of kr.battle, battle3, battle5 and kr.data, health in battle4's and posXY in
     * those of battle2, battle6 and battle7 (and in BattleTurn, PetBattle, RaidScreen,
     * PvpResultScreen); the skill slots are skillType, skillValue and skillState where the shared
     * rules (CombatMath, PetBattle) read buffSlotA, B and C, and the skill cooldown is skillGauge
     * where they read rangeBuf. Each such name is the same array.
     */
    public float[] hp = posXY;
    public int hpBarTimer;
    public int hpUp;
    public int hpUpgrade;
    public int iconBase;
    public float initialDamage;
    public float initialRate;
    public int invincibleTimer;
    public boolean isEnemy;
    public boolean isFlying;
    public boolean isHero;
    public boolean isHidden;
    public boolean isSpawned;
    public float knockback;
    public int lastStandTimer;
    public int level;
    public int levelCap;
    public int levelLimit;
    public int lowHpFrame;
    public int lowHpTimer;
    public int maxLevel;
    public int motionEnd;
    public int motionStart;
    public int motionType;
    public int name;
    public int nameIndex;
    public int nearbyEnemyCount;
    public int offsetX;
    public int overlayTimer;
    public float posY;
    public float posYBase;
    public int posYDisplay;
    /**
     * Copied with System.arraycopy over dst's two entries.
     */
    public int[] position = new int[2];
    public int projectileCount;
    public int pullStep;
    /**
     * Copied with System.arraycopy over dst's two entries.
     */
    public int[] queuedValue = new int[2];
    public int rageFrame;
    public int rangeRandom;
    public int rankIcon;
    public int rankMark;
    public int reflectFlash;
    public int reflectTimer;
    public int repeatCount;
    public int repeatIndex;
    public int repeats;
    public int restFrame;
    public int reviveFrame;
    public int revivePercent;
    public int reviveRate;
    public int reviveTimer;
    public float scale;
    public float scaleMult;
    /**
     * Copied with System.arraycopy over dst's two entries.
     */
    public int[] screenPos = new int[2];
    public int shotIndex;
    public int skillCharge;
    public float skillDamageRate;
    public int skillFrame;
    /**
     * Assigning a new array to rangeBuf or to skillGauge later splits the pair: the other name
     * keeps pointing at the old array.
     */
    public float[] skillGauge = rangeBuf;
    public int skillLock;
    public int skillLockTimer;
    /**
     * Same binding rule as skillGauge: replace buffSlotC and skillState together, or not at all.
     */
    public int[] skillState = buffSlotC;
    public int skillTicks;
    public int skillTimer;
    /**
     * Same binding rule: replace buffSlotA and skillType together.
     */
    public int[] skillType = buffSlotA;
    public int skillUpgrade;
    /**
     * Same binding rule: replace buffSlotB and skillValue together.
     */
    public int[] skillValue = buffSlotB;
    public int slot;
    public int slotA;
    public int slowTimer;
    public int soundBase;
    public int soundId;
    public int spawnTimer;
    public boolean spawnedFlag;
    public int speechIndex;
    public int speechTimer;
    public float speedBoost;
    public int speedBoostTimer;
    public int speedBuffTimer;
    public float spinAngle;
    public float spinSpeed;
    public int stars;
    public float stateTimer;
    /**
     * Four entries, copied with System.arraycopy over dst's length.
     */
    public int[] stats = new int[4];
    public int statusFlag;
    public int statusIcon;
    /**
     * Copied with System.arraycopy over dst's two entries.
     */
    public int[] stunEffect = new int[2];
    public int talkIndex;
    public int talkTimer;
    public int targetIndex;
    public float targetScale;
    public int timer;
    public int triggerIndex;
    public int upgradeLevel;
    public float velX;
    public float velY;
    public float velocityY;
    public int visualId;
    public int voiceId;
    public float walkSpeed;
    public int weaponType;
    public int width;
    public int xOffset;

    /**
     * active and attackTimer are the last two fields that copyFrom copies.
     */
    public boolean active;
    public int attackTimer;

    // Copies every field except stopRequested and sortKey; only the first two targets are copied.
    public static void copyFrom(UnitState dst, UnitState src) {
        // Array elements are copied into dst's own arrays, so dst and src never share an array
        // afterwards. Both arguments must be non-null.
        dst.isPlayer = src.isPlayer;
        // Flags and levels come first; the order of these plain assignments does not matter,
        // because no step reads a value that an earlier step wrote.
        dst.isBoosted = src.isBoosted;
        dst.isSummoned = src.isSummoned;
        dst.levelA = src.levelA;
        dst.levelB = src.levelB;
        dst.levelC = src.levelC;
        dst.statusA = src.statusA;
        dst.unitKind = src.unitKind;
        dst.unitGroup = src.unitGroup;
        dst.statusB = src.statusB;
        dst.statusC = src.statusC;
        dst.hpRatio = src.hpRatio;
        dst.mpRatio = src.mpRatio;
        dst.baseDamage = src.baseDamage;
        // health and hp are this same array in both records, so these two lines already set dst's
        // health and hp.
        dst.posXY[0] = src.posXY[0];
        dst.posXY[1] = src.posXY[1];
        dst.coordU = src.coordU;
        dst.coordV = src.coordV;
        dst.moveStep = src.moveStep;
        dst.moveCount = src.moveCount;
        dst.speedLimit = src.speedLimit;
        dst.attackPower = src.attackPower;
        // Copied entry by entry, so dst keeps its own posPrev array.
        dst.posPrev[0] = src.posPrev[0];
        dst.posPrev[1] = src.posPrev[1];
        dst.critRate = src.critRate;
        dst.evadeRate = src.evadeRate;
        dst.fireResist = src.fireResist;
        dst.gaugeRate = src.gaugeRate;
        dst.hpMax = src.hpMax;
        // The fixed 50 matches the history allocation. A shorter array on either side throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 50; i++) {
            dst.history[i] = src.history[i];
        }
        dst.jumpHeight = src.jumpHeight;
        dst.speedMult = src.speedMult;
        dst.lateralSpeed = src.lateralSpeed;
        dst.moveSpeed = src.moveSpeed;
        dst.nodeIndex = src.nodeIndex;
        dst.defense = src.defense;
        dst.aiWeightP = src.aiWeightP;
        dst.aiWeightQ = src.aiWeightQ;
        dst.aiWeightR = src.aiWeightR;
        dst.orderSlot = src.orderSlot;
        dst.pullForce = src.pullForce;
        dst.quickness = src.quickness;
        dst.maxRange = src.maxRange;
        dst.formation = src.formation;
        // dst.targets[2] is not written, so it keeps whatever dst held before. A reused dst can
        // therefore still have a filled third slot when src's third slot is empty.
        dst.targets[0] = src.targets[0];
        dst.targets[1] = src.targets[1];
        dst.unitSlot = src.unitSlot;
        dst.zone = src.zone;
        dst.spreadRange = src.spreadRange;
        dst.z = src.z;
        dst.lineSlot = src.lineSlot;
        dst.hitStreak = src.hitStreak;
        dst.missStreak = src.missStreak;
        dst.lastHit = src.lastHit;
        // Through the shared arrays, these lines also set dst.skillType, dst.skillValue and
        // dst.skillState.
        dst.buffSlotA[0] = src.buffSlotA[0];
        dst.buffSlotA[1] = src.buffSlotA[1];
        dst.buffSlotB[0] = src.buffSlotB[0];
        dst.buffSlotB[1] = src.buffSlotB[1];
        dst.buffSlotC[0] = src.buffSlotC[0];
        dst.buffSlotC[1] = src.buffSlotC[1];
        // This also sets dst.skillGauge, which is the same array as rangeBuf.
        dst.rangeBuf[0] = src.rangeBuf[0];
        dst.rangeBuf[1] = src.rangeBuf[1];
        dst.rangeOffset = src.rangeOffset;
        dst.speedFactor = src.speedFactor;
        dst.state3 = src.state3;
        dst.state4 = src.state4;
        dst.state5 = src.state5;
        dst.armorPierce = src.armorPierce;
        dst.slots[0] = src.slots[0];
        dst.slots[1] = src.slots[1];
        dst.guardMode = src.guardMode;
        dst.lanes[0] = src.lanes[0];
        dst.lanes[1] = src.lanes[1];
        dst.actionPoints = src.actionPoints;
        dst.turnOrder = src.turnOrder;
        dst.dodgeCount = src.dodgeCount;
        dst.parryCount = src.parryCount;
        dst.blockCount = src.blockCount;
        dst.reviveCount = src.reviveCount;
        dst.cooldownRate = src.cooldownRate;
        dst.chainCount = src.chainCount;
        dst.chainPower = src.chainPower;
        dst.chainTurns = src.chainTurns;
        dst.aiAggro = src.aiAggro;
        // aiBias is read straight from src because both records are of the same class, even though
        // the field is package-private.
        dst.aiBias = src.aiBias;
        dst.summonCount = src.summonCount;
        dst.attackCount = src.attackCount;
        dst.aimDelay = src.aimDelay;
        dst.autoAttack = src.autoAttack;
        dst.skillLevel = src.skillLevel;
        dst.skillCooldown = src.skillCooldown;
        dst.skillRange = src.skillRange;
        dst.skillPower = src.skillPower;
        dst.skillCost = src.skillCost;
        dst.skillTarget = src.skillTarget;
        dst.skillRatio = src.skillRatio;
        dst.buffTurns = src.buffTurns;
        dst.buffPower = src.buffPower;
        dst.debuffTurns = src.debuffTurns;
        dst.debuffPower = src.debuffPower;
        dst.shieldValue = src.shieldValue;
        dst.shieldTurns = src.shieldTurns;
        dst.healPower = src.healPower;
        // All four resistances are copied; nothing beyond index 3 is copied.
        dst.resistances[0] = src.resistances[0];
        dst.resistances[1] = src.resistances[1];
        dst.resistances[2] = src.resistances[2];
        dst.resistances[3] = src.resistances[3];
        dst.counterChance = src.counterChance;
        dst.counterPower = src.counterPower;
        dst.stunTurns = src.stunTurns;
        dst.silenced = src.silenced;
        dst.poisonTurns = src.poisonTurns;
        dst.poisonPower = src.poisonPower;
        dst.burnTurns = src.burnTurns;
        dst.burnPower = src.burnPower;
        dst.chillTurns = src.chillTurns;
        dst.chillPower = src.chillPower;
        dst.marked = src.marked;
        dst.accelY = src.accelY;
        dst.actionTicks = src.actionTicks;
        dst.angle = src.angle;
        dst.areaRate = src.areaRate;
        dst.armor = src.armor;
        dst.attackAnimSpeed = src.attackAnimSpeed;
        dst.attackBonus = src.attackBonus;
        dst.attackBonusTimer = src.attackBonusTimer;
        dst.attackDelay = src.attackDelay;
        dst.attackMult = src.attackMult;
        dst.attackRange = src.attackRange;
        dst.attackRepeat = src.attackRepeat;
        dst.attackRepeats = src.attackRepeats;
        dst.attackScale = src.attackScale;
        dst.attackType = src.attackType;
        dst.attackUp = src.attackUp;
        dst.attackUpgrade = src.attackUpgrade;
        dst.auraTimer = src.auraTimer;
        dst.badgeIcon = src.badgeIcon;
        dst.baseAttack = src.baseAttack;
        dst.baseSkillPower = src.baseSkillPower;
        dst.beamTimer = src.beamTimer;
        dst.berserkTimer = src.berserkTimer;
        dst.blastTimer = src.blastTimer;
        dst.bodyWidth = src.bodyWidth;
        dst.bonusRate = src.bonusRate;
        dst.bounceSpeed = src.bounceSpeed;
        dst.bubbleFrame = src.bubbleFrame;
        dst.chainDuration = src.chainDuration;
        dst.chainLevel = src.chainLevel;
        dst.chainStacks = src.chainStacks;
        dst.chainTicks = src.chainTicks;
        dst.chainTimer = src.chainTimer;
        dst.chainValue = src.chainValue;
        dst.classIcon = src.classIcon;
        dst.comboCount = src.comboCount;
        dst.cooldown = src.cooldown;
        dst.cooldownUp = src.cooldownUp;
        dst.cooldownUpgrade = src.cooldownUpgrade;
        dst.critChance = src.critChance;
        dst.critChanceUp = src.critChanceUp;
        dst.critChanceUpgrade = src.critChanceUpgrade;
        dst.critDamageUp = src.critDamageUp;
        dst.critDamageUpgrade = src.critDamageUpgrade;
        dst.critFlash = src.critFlash;
        dst.critFlashTimer = src.critFlashTimer;
        dst.critMultiplier = src.critMultiplier;
        dst.critUpgrade = src.critUpgrade;
        dst.damageRate = src.damageRate;
        dst.damageUpgrade = src.damageUpgrade;
        dst.deathTimer = src.deathTimer;
        dst.delayUp = src.delayUp;
        dst.drawFrame = src.drawFrame;
        dst.driftDecay = src.driftDecay;
        dst.driftRate = src.driftRate;
        dst.driftSpeed = src.driftSpeed;
        dst.driftVelocity = src.driftVelocity;
        dst.effectCount = src.effectCount;
        dst.effectEnd = src.effectEnd;
        dst.effectEndFrame = src.effectEndFrame;
        dst.effectFrame = src.effectFrame;
        dst.effectId = src.effectId;
        dst.effectLevel = src.effectLevel;
        dst.effectValue = src.effectValue;
        dst.element = src.element;
        dst.enemiesInRange = src.enemiesInRange;
        dst.extraOffset = src.extraOffset;
        dst.fadeIn = src.fadeIn;
        dst.fadeTimer = src.fadeTimer;
        dst.footX = src.footX;
        dst.footY = src.footY;
        dst.frameCount = src.frameCount;
        dst.frameIndex = src.frameIndex;
        dst.frameLimit = src.frameLimit;
        dst.frameMax = src.frameMax;
        dst.frameTimer = src.frameTimer;
        dst.freezeTimer = src.freezeTimer;
        dst.gaugeLockTimer = src.gaugeLockTimer;
        dst.gaugeUpgrade = src.gaugeUpgrade;
        dst.grade = src.grade;
        dst.gradeLevel = src.gradeLevel;
        dst.groundEffectFrame = src.groundEffectFrame;
        dst.groundOffset = src.groundOffset;
        dst.growing = src.growing;
        dst.guardTimer = src.guardTimer;
        dst.hasActed = src.hasActed;
        dst.hasDodge = src.hasDodge;
        dst.hasParts = src.hasParts;
        // System.arraycopy takes dst's length as the count. If src is shorter, it throws
        // IndexOutOfBoundsException; if src is longer, its extra entries are ignored.
        System.arraycopy(src.headPos, 0, dst.headPos, 0, dst.headPos.length);
        dst.healPerTick = src.healPerTick;
        dst.healTicks = src.healTicks;
        // dst.health and dst.posXY are the same array, and so are src.health and src.posXY, so
        // this copies the two values that were already written above; the result is the same.
        System.arraycopy(src.health, 0, dst.health, 0, dst.health.length);
        dst.hitCount = src.hitCount;
        System.arraycopy(src.hitFrames, 0, dst.hitFrames, 0, dst.hitFrames.length);
        dst.hitRange = src.hitRange;
        dst.hitTimer = src.hitTimer;
        dst.holdTimer = src.holdTimer;
        // hp is also posXY in both records, so this third copy of the same two entries leaves the
        // values unchanged.
        System.arraycopy(src.hp, 0, dst.hp, 0, dst.hp.length);
        dst.hpBarTimer = src.hpBarTimer;
        dst.hpUp = src.hpUp;
        dst.hpUpgrade = src.hpUpgrade;
        dst.iconBase = src.iconBase;
        dst.initialDamage = src.initialDamage;
        dst.initialRate = src.initialRate;
        dst.invincibleTimer = src.invincibleTimer;
        dst.isEnemy = src.isEnemy;
        dst.isFlying = src.isFlying;
        dst.isHero = src.isHero;
        dst.isHidden = src.isHidden;
        dst.isSpawned = src.isSpawned;
        dst.knockback = src.knockback;
        dst.lastStandTimer = src.lastStandTimer;
        dst.level = src.level;
        dst.levelCap = src.levelCap;
        dst.levelLimit = src.levelLimit;
        dst.lowHpFrame = src.lowHpFrame;
        dst.lowHpTimer = src.lowHpTimer;
        dst.maxLevel = src.maxLevel;
        dst.motionEnd = src.motionEnd;
        dst.motionStart = src.motionStart;
        dst.motionType = src.motionType;
        dst.name = src.name;
        dst.nameIndex = src.nameIndex;
        dst.nearbyEnemyCount = src.nearbyEnemyCount;
        dst.offsetX = src.offsetX;
        dst.overlayTimer = src.overlayTimer;
        dst.posY = src.posY;
        dst.posYBase = src.posYBase;
        dst.posYDisplay = src.posYDisplay;
        System.arraycopy(src.position, 0, dst.position, 0, dst.position.length);
        dst.projectileCount = src.projectileCount;
        dst.pullStep = src.pullStep;
        System.arraycopy(src.queuedValue, 0, dst.queuedValue, 0, dst.queuedValue.length);
        dst.rageFrame = src.rageFrame;
        dst.rangeRandom = src.rangeRandom;
        dst.rankIcon = src.rankIcon;
        dst.rankMark = src.rankMark;
        dst.reflectFlash = src.reflectFlash;
        dst.reflectTimer = src.reflectTimer;
        dst.repeatCount = src.repeatCount;
        dst.repeatIndex = src.repeatIndex;
        dst.repeats = src.repeats;
        dst.restFrame = src.restFrame;
        dst.reviveFrame = src.reviveFrame;
        dst.revivePercent = src.revivePercent;
        dst.reviveRate = src.reviveRate;
        dst.reviveTimer = src.reviveTimer;
        dst.scale = src.scale;
        dst.scaleMult = src.scaleMult;
        System.arraycopy(src.screenPos, 0, dst.screenPos, 0, dst.screenPos.length);
        dst.shotIndex = src.shotIndex;
        dst.skillCharge = src.skillCharge;
        dst.skillDamageRate = src.skillDamageRate;
        dst.skillFrame = src.skillFrame;
        // skillGauge is rangeBuf, so this copies the two entries that were already copied above.
        System.arraycopy(src.skillGauge, 0, dst.skillGauge, 0, dst.skillGauge.length);
        dst.skillLock = src.skillLock;
        dst.skillLockTimer = src.skillLockTimer;
        // skillState is buffSlotC, so dst's entries already hold src's values at this point.
        System.arraycopy(src.skillState, 0, dst.skillState, 0, dst.skillState.length);
        dst.skillTicks = src.skillTicks;
        dst.skillTimer = src.skillTimer;
        // skillType is buffSlotA; this repeats that copy with System.arraycopy.
        System.arraycopy(src.skillType, 0, dst.skillType, 0, dst.skillType.length);
        dst.skillUpgrade = src.skillUpgrade;
        // skillValue is buffSlotB; this repeats that copy with System.arraycopy.
        System.arraycopy(src.skillValue, 0, dst.skillValue, 0, dst.skillValue.length);
        dst.slot = src.slot;
        dst.slotA = src.slotA;
        dst.slowTimer = src.slowTimer;
        dst.soundBase = src.soundBase;
        dst.soundId = src.soundId;
        dst.spawnTimer = src.spawnTimer;
        dst.spawnedFlag = src.spawnedFlag;
        dst.speechIndex = src.speechIndex;
        dst.speechTimer = src.speechTimer;
        dst.speedBoost = src.speedBoost;
        dst.speedBoostTimer = src.speedBoostTimer;
        dst.speedBuffTimer = src.speedBuffTimer;
        dst.spinAngle = src.spinAngle;
        dst.spinSpeed = src.spinSpeed;
        dst.stars = src.stars;
        dst.stateTimer = src.stateTimer;
        // All four stats entries are copied into dst's own array.
        System.arraycopy(src.stats, 0, dst.stats, 0, dst.stats.length);
        dst.statusFlag = src.statusFlag;
        dst.statusIcon = src.statusIcon;
        System.arraycopy(src.stunEffect, 0, dst.stunEffect, 0, dst.stunEffect.length);
        dst.talkIndex = src.talkIndex;
        dst.talkTimer = src.talkTimer;
        dst.targetIndex = src.targetIndex;
        dst.targetScale = src.targetScale;
        dst.timer = src.timer;
        dst.triggerIndex = src.triggerIndex;
        dst.upgradeLevel = src.upgradeLevel;
        dst.velX = src.velX;
        dst.velY = src.velY;
        dst.velocityY = src.velocityY;
        dst.visualId = src.visualId;
        dst.voiceId = src.voiceId;
        dst.walkSpeed = src.walkSpeed;
        dst.weaponType = src.weaponType;
        dst.width = src.width;
        dst.xOffset = src.xOffset;
        // If dst and src are the same record, each step writes a value onto itself, and the record
        // ends unchanged.
        dst.active = src.active;
        dst.attackTimer = src.attackTimer;
    }

    /**
     * Forwards to copyFrom, so the same rules hold: both arguments must be non-null, and sortKey,
     * stopRequested and targets[2] are not copied.
     */
    public static void copy(UnitState dst, UnitState src) {
        copyFrom(dst, src);
    }

    /**
     * Also forwards to copyFrom; copy, copyUnit and copyFrom give the same result.
     */
    public static void copyUnit(UnitState dst, UnitState src) {
        copyFrom(dst, src);
    }
}
