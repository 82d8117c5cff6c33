final class CameraManager {
    /**
     * Indexed by side. A nonzero tier upgrades that side's new creeps, until tierExpiry[side] when
     * reviveCooldown is positive.
     */
    static int[] bestTier = new int[2];
    static int[] tierExpiry = new int[2];
    static int lastTick;
    static int mapWidth;
    static int mapHeight2;
    static byte[] mapData;
    static boolean compactMode;
    /**
     * One path per lane, stored as flat x,y tile pairs: side 0 spawns at the first pair and side 1
     * at the last pair.
     */
    static int[][] laneHistory = new int[3][];
    static int[] baseX = new int[2];
    static int[] baseY = new int[2];
    private static int[] alertX = new int[2];
    private static int[] alertY = new int[2];
    private static int mode;
    static int heroCount;
    static boolean botMode;
    static boolean allowRespawn = true;
    static boolean endFlag;
    static Unit controlledUnit;
    static int elapsedTicks;
    static int cachedCount;
    static final int[] levelSteps = {0, 100, 200};
    static Unit[] units = new Unit[150];
    static int unitCount;
    static Unit[] heroes = new Unit[20];
    static Unit localPlayer;
    static Unit[] bases = new Unit[2];
    static int[] entityX = new int[28];
    static Unit[] entityUnits = new Unit[28];
    static int gameTime;
    static long lastFrameTime;
    private static int spawnAccumulator;
    static boolean gameOver;
    private static int nextWaveTime;
    private static int bonusA;
    private static int bonusB;
    static int endingState = -1;
    static int dropDelay;
    static GameSession session;
    private static int cannonPower = GameCanvas.getIntProperty("caepow", 75);
    private static int itemPower = GameCanvas.getIntProperty("itempow", 100);
    private static int heroDamage = GameCanvas.getIntProperty("herodmg", 144);
    private static int rewardPool;
    private static int rewardTimer;
    static short[] tileFlags;
    static int reviveCooldown = GameCanvas.getIntProperty("empms", 0);
    static long randomSeed;
    private static int[] pairBuffer = new int[2];
    private static int caesarSide = -1;
    private static int caesarLevel;
    static int[] lanePositions = new int[64];
    private static int[] lastAttackTimes = new int[20];
    static String[] messageLines = new String[14];
    static int gameState;
    static int cameraTileX;
    static int cameraTileY;
    static boolean inputLeft;
    static boolean inputRight;
    static boolean inputUp;
    static boolean inputFire;
    private static int[] drainedEventTypes = new int[64];
    private static int[] drainedEventA = new int[64];
    private static int[] drainedEventB = new int[64];

    /**
     * Runs once per rendered frame. It turns real elapsed time into fixed 50 ms simulation steps,
     * then moves the camera.
     */
    static void tickFrame() {
        if (Flags.paused) {
            Flags.update();
            return;
        }

        long nowMs = GameCanvas.frameTime;
        // On the first frame the delta is 0, not the whole clock value.
        if (lastFrameTime == 0L) lastFrameTime = nowMs;
        int dtMs = (int) (nowMs - lastFrameTime);
        lastFrameTime = nowMs;
        if (dtMs > 250) { dtMs = 250; } // cap the step after a long pause

        // Apply queued events.
        int evtN = drainEventQueue();
        for (int ei = 0; ei < evtN; ei++) {
            Flags.applyEvent(drainedEventTypes[ei], drainedEventA[ei], drainedEventB[ei]);
            handleCommand(drainedEventTypes[ei], drainedEventA[ei], drainedEventB[ei]);
        }

        if (!gameOver && gameState != 1) {

            // The spectate speed setting is 1-based, so it is shifted to index speedOptions.
            int mul = endFlag ? SpectatorMenu.speedOptions[SpectatorMenu.spectateSpeed - 1] : 1;

            // Fixed 50 ms game ticks, scaled by the spectate speed; at most
            // 5 × mul ticks per frame, the rest is dropped.
            spawnAccumulator += dtMs * mul;
            int bursts = 0;
            while (spawnAccumulator >= 50 && bursts < 5 * mul) {
                spawnWave();
                spawnAccumulator -= 50;
                bursts++;
            }
            // If the cap was hit, the backlog is thrown away so the simulation does not keep
            // trying to catch up.
            if (bursts == 5 * mul) {
                spawnAccumulator = 0;
            }

            if (endFlag && SpectatorMenu.freeCamera) {
                // Fire and up drive cameraTileX, and right and left drive cameraTileY, as the code
                // stands. Input handlers elsewhere must keep this pairing.
                int cdy = (inputFire ? 1 : 0) - (inputUp ? 1 : 0);
                int cdx = (inputRight ? 1 : 0) - (inputLeft ? 1 : 0);
                // Free camera speed scales with frame time. For example, 50 ms gives 17 tiles, and
                // the 250 ms cap gives 87.
                int spd = dtMs * 35 / 100;
                cameraTileX += cdy * spd;
                cameraTileY += cdx * spd;
                if (cameraTileX < 0) cameraTileX = 0;
                if (cameraTileY < 0) cameraTileY = 0;
                if (cameraTileX > mapWidth) cameraTileX = mapWidth;
                if (cameraTileY > mapHeight2) cameraTileY = mapHeight2;
            } else if (localPlayer != null && !localPlayer.alive && endingState < 0 && !endFlag) {
                int cdy = (inputFire ? 1 : 0) - (inputUp ? 1 : 0);
                int cdx = (inputRight ? 1 : 0) - (inputLeft ? 1 : 0);
                // A dead local player can pan more slowly: 50 ms gives 15 tiles.
                int spd = dtMs * 3 / 10;
                cameraTileX += cdy * spd;
                cameraTileY += cdx * spd;
                if (cameraTileX < 0) cameraTileX = 0;
                if (cameraTileY < 0) cameraTileY = 0;
                if (cameraTileX > mapWidth) cameraTileX = mapWidth;
                if (cameraTileY > mapHeight2) cameraTileY = mapHeight2;
            } else if (localPlayer != null) {
                // Unit positions are kept in 1/16-tile steps, so >> 4 gives tiles.
                int tgX = localPlayer.pixelX >> 4;
                int tgY = localPlayer.pixelY >> 4;
                // Closes half the gap each frame, then snaps when within 2 tiles so it does not
                // creep toward the target forever.
                cameraTileX += (tgX - cameraTileX) / 2;
                cameraTileY += (tgY - cameraTileY) / 2;
                if (Math.abs(tgX - cameraTileX) < 2) cameraTileX = tgX;
                if (Math.abs(tgY - cameraTileY) < 2) cameraTileY = tgY;
            }
            // dropDelay is never reset here, so once it passes 3000 ms, saveReplay(false) is
            // called on every later frame while on screen 25.
            if (endingState >= 0) {
                dropDelay += dtMs;
                if (dropDelay > 3000 && GameCanvas.screenId == 25) {
                    saveReplay(false);
                }
            }
        } else {
            MenuController.clearState();
        }
    }

    /**
     * One fixed 50 ms simulation step. gameTime only ever advances here, so every gameTime % N
     * check below relies on steps of exactly 50.
     */
    static void spawnWave() {
        gameTime += 50;
        MenuController.clearState();
        if (endingState >= 0) {
            tickEffects();
            return;
        }

        // Both sides replan every 15 s, but not in bot mode.
        if (gameTime > 0 && gameTime % 15000 == 0 && !botMode) {
            UnitAi.planArmy(0);
            UnitAi.planArmy(1);
        }

        // bonusA counts waves, so every third wave adds one type-2 unit per lane.
        if (gameTime >= nextWaveTime && (!botMode || allowRespawn)) {
            bonusA++;

            // Count live units of state 1.
            int alive = 0;
            for (int ai = 0; ai < unitCount; ai++) {
                if (units[ai].alive && units[ai].state == 1) {
                    alive++;
                }
            }

            // Boss-Welle alle 3 Wellen
            boolean bossWave = (bonusA % 3 == 0);

            // After ten minutes one side gets a boosted wave when the tower counts differ.
            int catchUpSide = -1;
            if (gameTime >= 600000) {
                int tCA = countLiveTowers(1);
                int tCB = countLiveTowers(0);
                // Side 0 is boosted when countLiveTowers(1) is higher, and side 1 when
                // countLiveTowers(0) is higher. A tie boosts no one.
                catchUpSide = tCA > tCB ? 0 : (tCB > tCA ? 1 : -1);
            }

            spawnLoop:
            {
                // Für beide Seiten
                for (int s = 0; s < 2; s++) {
                    // 3 Lanes
                    for (int lane = 0; lane < 3; lane++) {
                        // Im Modus 2 nur Lane 1
                        if (mode == 2 && lane != 1) {
                            continue;
                        }

                        // pairBuffer holds one bit per lane for each side. A set bit, or the
                        // catch-up side, replaces the normal pattern with five type-3 units.
                        boolean wave40 = (pairBuffer[s] & (1 << lane)) != 0
                                || catchUpSide == s;
                        int[] pattern = wave40
                                ? new int[]{3, 3, 3, 3, 3}
                                : GameProgress.hardMode
                                ? new int[]{0, 0, 1}
                                : new int[]{0, 0, 0, 1, 1};
                        int extraCount = caesarSide == s ? 2 : 0;
                        int units2Spawn = pattern.length + (bossWave ? 1 : 0) + extraCount;

                        for (int ui = 0; ui < units2Spawn; ui++) {
                            // A cap of 96 live state-1 units over both sides. Leaving the labeled
                            // block also skips the wave sound and the first-wave message, but
                            // nextWaveTime is still set.
                            if (alive >= 96) {
                                break spawnLoop;
                            }

                            // Einheitentyp bestimmen
                            int uType;
                            if (ui < pattern.length) {
                                uType = pattern[ui];
                            } else if (bossWave && ui == pattern.length) {
                                uType = 2;
                            } else if (caesarLevel >= 3) {
                                uType = 5;
                            } else {
                                uType = 4;
                            }

                            int[] path = laneHistory[lane];
                            // Side 0 starts at the path's first point and side 1 at its last
                            // point, so they walk the same lane in opposite directions.
                            int spawnX = s == 0 ? path[0] : path[path.length - 2];
                            int spawnY = s == 0 ? path[1] : path[path.length - 1];
                            int pairGap = (uType == 3) ? 7 : 3;
                            // Units stand in a diagonal row, spaced 7 tiles for type 3 and 3 tiles
                            // otherwise. For types 4 and 5 the row position stops growing at 5.
                            int rowIdx = (uType >= 4) ? Math.min(ui, 5) : ui;
                            int uX = spawnX + randomBelow(9) - 4
                                    - (s == 0 ? rowIdx * pairGap : -rowIdx * pairGap);
                            int uY = spawnY + randomBelow(9) - 4
                                    + (s == 0 ? rowIdx * pairGap : -rowIdx * pairGap);
                            Unit u;
                            if ((u = allocEntity(1, s, uX, uY)) == null) {
                                break spawnLoop;
                            }
                            alive++;

                            u.unitType = uType;
                            u.lane = lane;
                            // Side 1 starts at point index length/2 - 2. For example, a 20-entry
                            // path has 10 points, so it starts at point 8.
                            u.waypoint = s == 0 ? 1 : path.length / 2 - 2;
                            u.jitter = randomBelow(13) - 6;

                            // For example, at 5 minutes statMul is 120. A type-0 unit then gets
                            // 1200*120*75/10000 = 1080 HP and 80*120*140/10000 = 134 attack.
                            int statMul = 100 + ((gameTime / 60000) << 2); // +4% pro Minute
                            if (uType == 0) {
                                u.maxHp = 1200;
                                u.attackPower = 80;
                                u.attackRange = 20;
                                u.attackInterval = 1000;
                            } else if (uType == 1) {
                                u.maxHp = 870;
                                u.attackPower = 105;
                                u.attackRange = 72;
                                u.attackInterval = 1200;
                            } else if (uType == 3) {
                                u.maxHp = 4800;
                                u.attackPower = 190;
                                u.attackRange = 24;
                                u.attackInterval = 1300;
                            } else if (uType == 4) {
                                u.maxHp = caesarLevel >= 2 ? 4300 : 3100;
                                u.attackPower = caesarLevel >= 2 ? 210 : 160;
                                u.attackRange = 70;
                                u.attackInterval = caesarLevel >= 2 ? 800 : 1200;
                            } else if (uType == 5) {
                                u.maxHp = 9500;
                                u.attackPower = 330;
                                u.attackRange = 80;
                                u.attackInterval = 615;
                            } else {
                                u.maxHp = 2270;
                                u.attackPower = 170;
                                u.attackRange = 90;
                                u.attackInterval = 1500;
                            }
                            u.maxHp = u.maxHp * statMul * 75 / 10000;
                            u.currentHp = u.maxHp;
                            u.attackPower = u.attackPower * statMul * 140 / 10000;

                            u.baseDamage = 36;
                            u.hitboxW = 10;
                            u.hitboxH = 10;
                            u.radius = 5;
                            u.spawnDelay = ui * 100;
                            u.stackCount = 0;

                            if (uType == 3) {
                                u.baseDamage = 27;
                                u.hitboxW = 45;
                                u.hitboxH = 45;
                                u.radius = 7;
                            }

                            // cannonPower (default 75%) is applied on top of the time scaling, and
                            // only to types 4 and 5.
                            if (uType >= 4) {
                                u.maxHp = u.maxHp * cannonPower / 100;
                                u.currentHp = u.maxHp;
                                u.attackPower = u.attackPower * cannonPower / 100;
                            }
                            if (uType == 4) {
                                u.baseDamage = 34;
                                u.hitboxW = caesarLevel >= 2 ? 45 : 30;
                                u.hitboxH = u.hitboxW;
                                u.radius = 6;
                            }
                            if (uType == 5) {
                                u.baseDamage = 34;
                                u.hitboxW = 70;
                                u.hitboxH = 70;
                                u.radius = 9;
                            }

                            // Only the second unit of a type-0 row gets ability 3.
                            u.abilityId = (uType == 0) ? (ui == 1 ? 3 : 0) : 0;

                            if (uType < 4) {
                                // reviveCooldown <= 0 means a side's tier never expires.
                                if (bestTier[s] > 0 && (reviveCooldown <= 0 || gameTime < tierExpiry[s])) {
                                    upgradeUnit(u, bestTier[s]);
                                }
                            }
                        }
                    }
                }

                if (localPlayer != null && GameCanvas.screenId == 25) {
                    if (bonusA == 1
                            || distanceSquaredTo(localPlayer, alertX[localPlayer.side], alertY[localPlayer.side])
                            < 160000) {
                        SoundManager.playSound(3);
                    }
                }
                // first spawn wave of the game
                if (bonusA == 1 && localPlayer != null) {
                    setLastMessage("Lính đã xuất chiến!", localPlayer.side);
                }
            }

            // ── Spawn-Timer ───────────────────────────────────────────────────────
            nextWaveTime = gameTime
                    + (mode == 0 ? 30000 : 25000)
                    * (MatchDraft.gameMode == 6 ? 7 : 10) / 10;
        }

        if (MatchDraft.gameMode == 4 && gameTime >= bonusB) {
            // Every 60 s all live heroes get a gold grant that grows with match time.
            bonusB = gameTime + 60000;
            int giv = 100 + 25 * (gameTime / 60000);
            // The first check, at 50 ms, only schedules the next grant. The first paid grant comes
            // at 60050 ms and gives 100+25*1 = 125.
            if (gameTime > 1000) {
                for (int i = 0; i < heroCount; i++) {
                    if (heroes[i].alive) {
                        heroes[i].hp += giv;
                        heroes[i].bonusHp += giv;
                    }
                }
                addRecentName("Thần Tài ban lộc: +" + giv + " vàng cho mọi tướng!", 0xFFD040);
            }
        } else if (botMode && !allowRespawn && gameTime >= nextWaveTime) {
            nextWaveTime = gameTime + 25000;
        }

        // Runs every 4th step, that is, every 200 ms.
        if (gameTime / 50 % 4 == 0) {
            periodicUpdate();
        }
        // Alternate the iteration direction every tick.
        boolean reverse = (gameTime / 50 & 1) != 0;
        for (int ui = 0; ui < unitCount; ui++) {
            Unit u;
            // State 0 with a slot is the hero path. updateUnit also handles dead heroes, so
            // aliveness is not checked here.
            if ((u = units[reverse ? unitCount - 1 - ui : ui]).state == 0 && u.slotIndex >= 0) {
                updateUnit(u);
            } else if (u.state == 4 && !u.alive && u.rebuildTime > 0 && gameTime >= u.rebuildTime
                    && u.rebuildId >= 0) {
                int ce = u.rebuildId;
                // The rebuild fields are cleared before rebuild() so this branch cannot fire twice
                // for the same unit.
                u.rebuildTime = 0;
                u.rebuildId = -1;
                rebuild(ce);
            } else if (u.alive) {
                tickTimers(u);
                switch (u.state) {
                    case 1:
                        // A creep under direct control skips its AI.
                        if (u != controlledUnit) {
                            updateCreep(u);
                        }
                        break;
                    case 2:
                    case 3:
                        updateTower(u);
                        break;
                    case 4:
                        updateBuilding(u);
                        break;
                    default:
                        break;
                }
            }
        }
        updateWorld();
        updateVisuals();
        tickEffects();
        // In bot mode the local player's hp is topped back up to 99999 whenever it drops below
        // 90000.
        if (botMode && localPlayer != null && localPlayer.hp < 90000) {
            localPlayer.hp = 99999;
        }

        if (gameTime % 1000 == 0 && !botMode) {
            for (int i = 0; i < heroCount; i++) {
                if (heroes[i].alive) {
                    heroes[i].hp += 3;
                    heroes[i].bonusHp += 3;
                }
            }
        }
    }

    /**
     * Every timer counts down by one 50 ms step. It may end slightly below zero, which is harmless
     * because every check is > 0. Expiring slow, debuff and buff timers also clear their amounts.
     */
    private static void tickTimers(Unit u) {
        if (u.spawnDelay > 0) {
            u.spawnDelay -= 50;
        }
        if (u.slowTimer > 0) {
            u.slowTimer -= 50;
            if (u.slowTimer <= 0) {
                u.slowPercent = 0;
            }
        }
        if (u.stunTimer > 0) {
            u.stunTimer -= 50;
        }
        if (u.debuffTimer > 0) {
            u.debuffTimer -= 50;
            if (u.debuffTimer <= 0) {
                u.debuffAmount = 0;
            }
        }
        if (u.rootTimer > 0) {
            u.rootTimer -= 50;
        }
        if (u.guardTimer > 0) {
            u.guardTimer -= 50;
        }
        if (u.hasteTimer > 0) {
            u.hasteTimer -= 50;
        }
        if (u.skillCooldown > 0) {
            u.skillCooldown -= 50;
        }
        if (u.itemCooldown > 0) {
            u.itemCooldown -= 50;
        }
        if (u.buffTimer > 0) {
            u.buffTimer -= 50;
            if (u.buffTimer <= 0) {
                u.buffRegen = 0;
                u.buffDefense = 0;
                u.buffRange = 0;
                u.buffSpeed = 0;
                u.buffAttack = 0;
            }
        }
        if (u.manaRegenTimer > 0) {
            u.manaRegenTimer -= 50;
        }
        if (u.flashTimer > 0) {
            u.flashTimer -= 50;
        }
        if (u.tintTimer > 0) {
            u.tintTimer -= 50;
        }
        if (u.knockTimer > 0) {
            u.knockTimer -= 50;
        }
        if (u.shakeTimer > 0) {
            u.shakeTimer -= 50;
        }
        if (u.silenceTimer > 0) {
            u.silenceTimer -= 50;
        }
        if (u.regenDelay > 0) {
            u.regenDelay -= 50;
        }
        if (u.deathFxTimer > 0) {
            u.deathFxTimer -= 50;
        }
        StatusEffects.update(u);
    }

    /**
     * Speed percentage is floored at 30%. For example, a base of 36 with a 90% slow gives 10%,
     * raised to 30%, so 36*30/100 = 10.
     */
    static int computeDamage(Unit u) {
        int pct;
        if ((pct = 100 + u.speedBonus + (u.buffTimer > 0 ? u.buffSpeed : 0) + (u.hasteTimer > 0 ? 50 : 0)
                + u.itemSpeed - u.slowPercent) < 30) {
            pct = 30;
        }
        return u.baseDamage * pct / 100;
    }

    static boolean isNearOwnBase(Unit u) {
        int dx = (u.pixelX >> 4) - baseX[u.side];
        int dy = (u.pixelY >> 4) - baseY[u.side];
        // 3136 is 56 tiles squared, the same base radius used in updateUnit.
        if (dx * dx + dy * dy < 3136) {
            return true;
        }
        return false;
    }

    private static void updateUnit(Unit u) {
        if (!u.alive) {
            // Respawn countdowns stop once the match is ending.
            if (endingState < 0) {
                u.respawnTimer -= 50;
                if (u.respawnTimer <= 0) {
                    respawn(u);
                    return;
                }
                if (!u.isPlayer) {
                    UnitAi.updateDead(u);
                }
            }
            return;
        }
        tickTimers(u);
        for (int i = 0; i < 4; i++) {
            if (u.skillCooldowns[i] > 0) {
                u.skillCooldowns[i] -= 50;
            }
        }
        if (u.potionTimer > 0) {
            u.potionTimer -= 50;
        }
        if (u.stanceTimer > 0) {
            u.stanceTimer -= 50;
        }
        updateAbilities(u);
        // Countdown before the first wave.
        if (u == localPlayer && bonusA == 0 && !botMode) {
            // These exact times work only because gameTime moves in 50 ms steps.
            if (gameTime == 1000) {
                setLastMessage("Chuẩn bị! Lính xuất chiến trong mười giây.", localPlayer.side);
                SoundManager.playBeep();
            } else if (gameTime == 5000) {
                setLastMessage("Chuẩn bị! Lính xuất chiến trong năm giây.", localPlayer.side);
                SoundManager.playBeep();
            } else if (gameTime == 7000) {
                setLastMessage("Lính sẽ xuất hiện sau 3 giây.", localPlayer.side);
                SoundManager.playBeep();
            }
        }
        // Low-health warning for the local player.
        if (u == localPlayer && u.alive) {
            if (u.lowHpAlertCooldown > 0) {
                u.lowHpAlertCooldown -= 50;
            }
            // Warns under 25% HP, at most once every 2500 ms.
            if (u.currentHp < u.maxHp / 4 && u.lowHpAlertCooldown <= 0) {
                SoundManager.playSound(27);
                u.lowHpAlertCooldown = 2500;
            }
        }
        if (gameTime % 1000 == 0) {
            // Per second, a unit with 5000 max HP regains 20 HP plus its bonuses.
            int regen = u.maxHp / 250 + u.regenBonus + u.regenItems * 3;
            // Aura: heal nearby allied heroes by 1% of their max HP.
            if ((u.passiveFlags & 0x80) != 0) {
                for (int i = 0; i < heroCount; i++) {
                    Unit ally;
                    if ((ally = heroes[i]) != u && ally.alive && ally.side == u.side
                            && distanceSquared(ally, u) < 22500) {
                        ally.currentHp = Math.min(ally.maxHp, ally.currentHp + ally.maxHp / 100);
                    }
                }
            }
            u.currentHp = Math.min(u.maxHp, u.currentHp + regen);
            u.mana = Math.min(u.maxMana, u.mana + 5 + u.regenBonus + (u.manaRegenTimer > 0 ? 20 : 0));
        }
        // Near a base: the own one heals, the enemy one deals damage.
        if (gameTime % 500 == 0) {
            for (int side = 0; side < 2; side++) {
                int dx = (u.pixelX >> 4) - baseX[side];
                int dy = (u.pixelY >> 4) - baseY[side];
                if (dx * dx + dy * dy < 3136) {
                    if (u.side == side) {
                        // Every 500 ms the own base gives back 5% HP and mana. The enemy base
                        // deals 700 through dealDamage.
                        u.currentHp = Math.min(u.maxHp, u.currentHp + u.maxHp / 20);
                        u.mana = Math.min(u.maxMana, u.mana + u.maxMana / 20);
                    } else {
                        dealDamage(bases[side], u, 700, false, true, true);
                    }
                }
            }
        }
        // Recall: teleport to the own base when the timer runs out.
        if (u.recallTimer > 0) {
            u.recallTimer -= 50;
            if (u.recallTimer <= 0) {
                u.recallTimer = 0;
                u.pixelX = baseX[u.side] << 4;
                u.pixelY = baseY[u.side] << 4;
                spawnEffect(0, u.pixelX >> 4, u.pixelY >> 4, 0, 0, 24, 6340863, 500);
                if (u.isPlayer) {
                    cameraTileX = u.pixelX >> 4;
                    cameraTileY = u.pixelY >> 4;
                }
                if (u == localPlayer) {
                    SoundManager.playSound(17);
                }
            }
        }
        // A stunned unit still regenerates and counts down its recall, but it neither moves nor
        // attacks.
        if (u.stunTimer > 0) {
            return;
        }
        if (u.isPlayer) {
            MenuController.updateUnitMovement(u);
        } else {
            UnitAi.updateUnit(u);
        }
        if (u.target != null
                && (!u.target.alive || u.target.side == u.side
                || (u.target.state == 0 && !u.target.canAct(u.side)))) {
            u.target = null;
        }
        // getDefense gives attack range plus any buffed range, and is used here as the reach.
        if (u.target != null && isInRange(u, u.target, getDefense(u))) {
            attackUnit(u, u.target);
        }
        u.aliveTime += 50;
    }

    static void respawn(Unit u) {
        u.alive = true;
        u.currentHp = u.maxHp;
        u.mana = u.maxMana;
        u.recallTimer = 0;
        u.target = null;
        u.buffTimer = 0;
        u.rootTimer = 0;
        u.debuffTimer = 0;
        u.stunTimer = 0;
        u.slowTimer = 0;
        u.slowPercent = 0;
        u.debuffAmount = 0;
        // + binds tighter than <<, so the random offset is in tiles before the whole value is
        // scaled to 1/16-tile steps.
        u.pixelX = baseX[u.side] + randomBelow(17) - 8 << 4;
        u.pixelY = baseY[u.side] + randomBelow(17) - 8 << 4;
        u.comboCount = 0;
        u.waypoint = -1;
        if (u.isPlayer) {
            cameraTileX = u.pixelX >> 4;
            cameraTileY = u.pixelY >> 4;
            addRecentName("Bạn đã hồi sinh", 8454016);
        }
    }

    static int getDefense(Unit u) {
        return u.attackRange + (u.buffTimer > 0 ? u.buffRange : 0);
    }

    static boolean isInRange(Unit u, Unit other, int range) {
        int dx = (u.pixelX >> 4) - (other.pixelX >> 4);
        int dy = (u.pixelY >> 4) - (other.pixelY >> 4);
        // The target's radius is added so large units can be hit from their edge. The test is
        // inclusive.
        int reach = range + other.radius;
        if (dx * dx + dy * dy <= reach * reach) {
            return true;
        }
        return false;
    }

    static int distanceSquared(Unit u, Unit other) {
        int dx = (u.pixelX >> 4) - (other.pixelX >> 4);
        int dy = (u.pixelY >> 4) - (other.pixelY >> 4);
        return dx * dx + dy * dy;
    }

    static int distanceSquaredTo(Unit u, int x, int y) {
        int dx = (u.pixelX >> 4) - x;
        int dy = (u.pixelY >> 4) - y;
        return dx * dx + dy * dy;
    }

    static int hypot(int x, int y) {
        // Squared in double so large offsets cannot overflow int.
        return (int) Math.sqrt((double) x * x + (double) y * y);
    }

    static boolean moveToward(Unit u, int targetX, int targetY, int stopRadius) {
        int dx = targetX - (u.pixelX >> 4);
        int dy = targetY - (u.pixelY >> 4);
        int dist;
        // With stopRadius >= 0 this return keeps dist above zero for the divisions below.
        if ((dist = hypot(dx, dy)) <= stopRadius) {
            u.moving = false;
            return true;
        }

        // Movement per 50 ms step, in 1/16-tile steps. For example, a value of 36 gives
        // 36*50*16/1000 = 28.
        int step = (computeDamage(u) * 50 << 4) / 1000;
        int moveX = dx * step / dist;
        int moveY = dy * step / dist;
        // When less than one step is left, the unit moves exactly the remaining distance instead
        // of overshooting.
        if (dist << 4 < step) {
            moveX = dx << 4;
            moveY = dy << 4;
        }

        moveUnit(u, moveX, moveY);
        return false;
    }

}
