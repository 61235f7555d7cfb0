package com.obreto.ms.kr.battle;

/**
 * Mutable per-unit battle record whose fields are read and written directly by the battle code.
 * The array fields are allocated once here, and copyFrom relies on their starting lengths, so any
 * replacement array must be the same size.
 */
public class QuestUtil {

    public int attackPower;

    public float critRate;

    public int defense;

    public float evadeRate;

    public int fireResist;

    public float gaugeRate;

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

    public boolean hitStreak;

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

    public int chillTurns;

    /**
     * damagePerHit checks isPlayer only after unitKind and isSummoned, so it picks a count table
     * only when neither of those applies.
     */
    public boolean isPlayer;

    public boolean isSummoned;

    public int unitKind;

    public float aiWeightP;

    public float aiWeightQ;

    public float aiWeightR;

    public float speedLimit;

    public int moveStep;

    public int moveCount;

    public int rangeMin;

    /**
     * BattleTurn.exceedsThreshold sums index 0 over all player units and compares the sum with
     * damageTotals[2].
     */
    public float[] posXY = new float[2];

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

    float aiBias;

    public float aiAggro;

    public int[] slots = new int[2];

    public int guardMode;

    public int[] lanes = new int[2];

    public int sortKey;

    public boolean stopRequested;

    public float[] resistances = new float[4];

    public int[] buffSlotA = new int[2];

    public int[] buffSlotB = new int[2];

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

    // Copies every field except stopRequested and sortKey; only the first two targets are copied.
    public static void copyFrom(QuestUtil dst, QuestUtil src) {
        // Array elements are copied into dst's own arrays, so dst and src never share an array
        // afterwards. Both arguments must be non-null.
        dst.isPlayer = src.isPlayer;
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
        dst.posXY[0] = src.posXY[0];
        dst.posXY[1] = src.posXY[1];
        dst.coordU = src.coordU;
        dst.coordV = src.coordV;
        dst.moveStep = src.moveStep;
        dst.moveCount = src.moveCount;
        dst.speedLimit = src.speedLimit;
        dst.rangeMin = src.rangeMin;
        dst.attackPower = src.attackPower;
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
        dst.buffSlotA[0] = src.buffSlotA[0];
        dst.buffSlotA[1] = src.buffSlotA[1];
        dst.buffSlotB[0] = src.buffSlotB[0];
        dst.buffSlotB[1] = src.buffSlotB[1];
        dst.buffSlotC[0] = src.buffSlotC[0];
        dst.buffSlotC[1] = src.buffSlotC[1];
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
    }
}
