/**
 * One unit of the match: hero (type 0), minion (1), tower (2), base (3) or monster (4). The match
 * keeps 150 of them in CameraManager.units and reuses a slot through reset().
 *
 * Times are in ms (one game step is 50 ms); a timer above 0 means its effect is running.
 * Positions are pixels << 4.
 */
final class Unit {
    boolean alive;
    int type;
    // minion: 0 melee, 1 ranged, 2 siege, 3 super, 4 Caesar, 5 Caesar vanguard, 6 training dummy;
    // monster: its row in the monster table
    int subType;
    // 0 blue, 1 red, 2 neutral
    int team;
    // hero row, -1 for units that are not heroes
    int classIndex;
    // hero slot in CameraManager.heroes and MatchDraft, -1 otherwise
    int slotIndex;
    // ring entity a monster was spawned from, -1 otherwise
    int homeCamp;
    // icon of a monster, CameraManager.icons index
    int iconIndex;
    int level;
    // AI tier of a bot hero; upgrade tier of a minion
    int tier;
    // AI level of the hero's team (MatchDraft.teamAiLevels), 3 being the strongest
    int aiLevel;
    // upgrade level 0..10 of the hero (the player's GameProgress.heroUpgrades): +2% HP and damage each
    int startRank;
    int slotLevel;
    int skinValue;
    String playerName;
    boolean isHuman;
    // the hero plays the jungle (assigned lane 3)
    boolean isJungler;
    int pixelX, pixelY;
    int homeX, homeY;
    // current lane 0..2 (towers, minions, heroes), -1 for none
    int lane;
    // lane a hero was given at the start, 3 for the jungle
    int assignedLane;
    // tower position in its lane, 0 next to the base
    int stage;
    int waypointIndex;
    // random offset per unit, used to spread minions and to shift animation phases
    int jitter;
    int facingX, facingY;
    boolean moving;
    int moveTicks;
    int pathIndex;
    int spawnDelay;
    int id;

    int hp, maxHp;
    int mana, maxMana;
    int bonusMaxHp;
    int hpRegen, manaRegen;
    int regenBonus;
    int gold;
    // all gold received this match
    int goldEarned;
    int exp;

    int attackPower;
    int abilityPower;
    int itemAbilityPower;
    int attackRange;
    int attackInterval;
    int attackCooldown;
    int attackSpeedBonus;
    int moveSpeed;
    int moveSpeedBonus;
    // move speed percent from skills, cleared with speedBonusTime
    int speedBonus;
    int speedBonusTime;
    int radius;
    int armor, magicResist;
    int baseDefense;
    int bonusArmor;
    int bonusDamage;
    // attack damage percent added by skills
    int bonusPct;
    int critChance;
    int lifeSteal;
    int armorPenetration;
    int cooldownReduction;
    int splashPercent;
    int damageReduction;
    int spellDamageBonus;
    int monsterDamageBonus;
    // item passive bits (item column 17)
    int passiveFlags;
    int traits;

    // transformation skill: while formTimer runs the unit gets these bonuses
    int formTimer;
    int formSpeed;
    int buffRange;
    // attack speed percent
    int formAttackSpeed;
    // damage percent
    int buffDamageBonus;
    int lifestealBonus;

    int[] items = new int[7];
    int itemCount;
    int[] skillRanks = new int[4];
    // 0..2 skills, 3 the spell
    int[] skillCooldowns = new int[4];
    int spellId;
    int skillCooldown;
    int skillCharge;
    int itemCooldown;

    int kills, deaths, assists;
    int towersDestroyed;
    int creepScore;
    int streak;
    int multiKills;
    int lastKillTick;
    // gameTime of the last hit by each hero slot
    int[] lastHitTimes;
    int lastHitTime;
    int lastAttackTime;
    int respawnTimer;
    // gameTime a dead monster comes back
    int respawnAt;
    int recallTimer;
    int comboCount;
    int aliveTime;
    int abilityId;
    int ammo;

    int stunTimer;
    int slowPercent, slowTime;
    int rootTimer;
    int debuffTimer;
    int debuffAmount;
    int armorBreak, armorBreakTimer;
    int armorStacks;
    int armorStackTimer;
    int attackStacks;
    int atkStackTimer;
    int invisibleTime;
    // time the unit stays visible after attacking or casting
    int revealTimer;
    int invulnerableTimer;
    int shield, shieldTime;
    int hasteTimer;
    int powerTime;
    // +20% damage after the team killed the tyrant dragon
    int buffTimer;
    int blueBuff, redBuff;
    int blindTime;
    int flashTimer;
    int defenseBuffTimer;
    int empowered;
    int growthStacks, growthTimer;
    int eyeBuffPercent, eyeBuffTime;
    int powerBuffPercent, powerBuffTime;
    int bonusArmorTimer;
    int burnStacks, burnTimer;
    int poisonTimer, poisonDamage;
    Unit poisonSource;
    int markTimer, markDamage, markTick;
    Unit markSource;
    int damageReductionTimer;
    int rage;
    boolean fury;
    int charge;
    int phase;
    int hitCount;
    int comboTimer;
    Unit comboAttacker;
    int lastTriggerTime, nextTriggerTime;
    int lastProcTime;
    int undamagedTime;
    int lastX, lastY;
    int idleTicks;
    int lockTimer;
    int boostCooldown;
    int bondTimer;
    int linkTimer, linkTickTimer, linkHeal;
    int pulseTimer, pulseCountdown, pulseDamage, pulseRadius;
    int waveTimer, waveCountdown, waveCount, waveInterval, waveDamage, waveRange;
    int disabledDuration;
    int hintPos;

    int procCooldown;
    int abilityCooldown;
    int regenCooldown;
    int lowHpCooldown;
    int reviveCooldown;
    int invulnCooldown;
    int resurrectTimer;
    int shieldCooldown;
    int synergyCooldown;
    int assistCooldown;
    int lowHpAlertCooldown;
    int potionTimer;
    int stanceTimer;
    int deathFxTimer;

    int attackTicks;
    int animTimer;
    int blessTicks, calmTicks;
    int bonusStacks;
    int pushDx;
    // visible to team 0 / team 1 (set by CameraManager each step)
    boolean visibleToBlue, visibleToRed;
    boolean inBush;

    Unit target;
    // tower's current target
    Unit attackTarget;
    // the tower that must fall before this one can be hit
    Unit guard;
    // ally this unit is attached to
    Unit linkHost;
    Unit partner;
    Unit followTarget;
    boolean alternateBuild;

    // bot AI
    int aiState;
    Unit goal;
    int thinkTimer;
    int targetCamp;
    int hideX, hideY;
    int moveX, moveY;
    int hideTimer;
    int detourTimer;
    int stuckTicks;
    boolean idle;

    /** Clears the slot for a new living unit; the caller sets type, team, position and stats. */
    void reset() {
        alive = true;
        // Zero type and team mean a blue hero, so a caller that sets neither gets one.
        type = subType = team = 0;
        // -1 is the "none" value here because 0 is a valid hero row, slot and camp.
        classIndex = slotIndex = homeCamp = -1;
        iconIndex = level = tier = aiLevel = startRank = slotLevel = skinValue = 0;
        playerName = null;
        isHuman = isJungler = false;
        pixelX = pixelY = homeX = homeY = 0;
        // -1 means no lane; reset gives no waypoint either.
        lane = assignedLane = waypointIndex = -1;
        stage = jitter = facingX = facingY = moveTicks = pathIndex = spawnDelay = id = 0;
        moving = false;
        hp = maxHp = mana = maxMana = bonusMaxHp = hpRegen = manaRegen = regenBonus = 0;
        gold = goldEarned = exp = 0;
        attackPower = abilityPower = itemAbilityPower = attackRange = attackInterval = attackCooldown = 0;
        attackSpeedBonus = moveSpeed = moveSpeedBonus = speedBonus = speedBonusTime = radius = 0;
        armor = magicResist = baseDefense = bonusArmor = bonusDamage = bonusPct = critChance = 0;
        lifeSteal = armorPenetration = cooldownReduction = splashPercent = damageReduction = 0;
        spellDamageBonus = monsterDamageBonus = passiveFlags = traits = 0;
        formTimer = formSpeed = buffRange = formAttackSpeed = buffDamageBonus = lifestealBonus = 0;
        // The arrays survive reuse and are cleared in place. These bounds must match their sizes
        // of 7 and 4.
        for (int i = 0; i < 7; i++) items[i] = 0;
        for (int i = 0; i < 4; i++) skillRanks[i] = skillCooldowns[i] = 0;
        itemCount = spellId = skillCooldown = skillCharge = itemCooldown = 0;
        kills = deaths = assists = towersDestroyed = creepScore = streak = multiKills = lastKillTick = 0;
        // Per-slot hit times start absent. A unit that records them needs a new array after each
        // reset.
        lastHitTimes = null;
        lastHitTime = lastAttackTime = respawnTimer = respawnAt = recallTimer = comboCount = 0;
        aliveTime = abilityId = ammo = 0;
        stunTimer = slowPercent = slowTime = rootTimer = debuffTimer = debuffAmount = 0;
        armorBreak = armorBreakTimer = armorStacks = armorStackTimer = attackStacks = atkStackTimer = 0;
        invisibleTime = revealTimer = invulnerableTimer = shield = shieldTime = hasteTimer = powerTime = 0;
        buffTimer = blueBuff = redBuff = blindTime = flashTimer = defenseBuffTimer = 0;
        empowered = growthStacks = growthTimer = 0;
        eyeBuffPercent = eyeBuffTime = powerBuffPercent = powerBuffTime = bonusArmorTimer = 0;
        burnStacks = burnTimer = poisonTimer = poisonDamage = markTimer = markDamage = markTick = 0;
        // References are dropped so a reused slot does not keep acting on or for the units of its
        // previous life.
        poisonSource = markSource = comboAttacker = null;
        damageReductionTimer = rage = charge = phase = hitCount = comboTimer = 0;
        fury = false;
        lastTriggerTime = nextTriggerTime = lastProcTime = undamagedTime = lastX = lastY = idleTicks = 0;
        lockTimer = boostCooldown = bondTimer = linkTimer = linkTickTimer = linkHeal = 0;
        pulseTimer = pulseCountdown = pulseDamage = pulseRadius = 0;
        waveTimer = waveCountdown = waveCount = waveInterval = waveDamage = waveRange = 0;
        disabledDuration = hintPos = 0;
        procCooldown = abilityCooldown = regenCooldown = lowHpCooldown = reviveCooldown = invulnCooldown = 0;
        resurrectTimer = shieldCooldown = synergyCooldown = assistCooldown = lowHpAlertCooldown = 0;
        potionTimer = stanceTimer = deathFxTimer = 0;
        attackTicks = animTimer = blessTicks = calmTicks = bonusStacks = pushDx = 0;
        visibleToBlue = visibleToRed = inBush = false;
        target = attackTarget = guard = linkHost = partner = followTarget = goal = null;
        alternateBuild = false;
        aiState = thinkTimer = hideX = hideY = moveX = moveY = hideTimer = detourTimer = stuckTicks = 0;
        // Like homeCamp, -1 means no camp. 0 would name a real one.
        targetCamp = -1;
        idle = false;
    }

    /** Position in pixels. */
    int posX() {
        // Arithmetic shift rounds down: 1000 gives 62 and -1 gives -1.
        return pixelX >> 4;
    }

    int posY() {
        return pixelY >> 4;
    }

    int hpPercent() {
        // maxHp must be above 0 first, since reset leaves it 0 and the division would throw. The
        // result truncates: 455 of 1000 HP gives 45.
        return hp * 100 / maxHp;
    }

    boolean isVisibleTo(int team) {
        // Every team other than 0, neutral included, reads the red flag.
        return team == 0 ? visibleToBlue : visibleToRed;
    }
}
