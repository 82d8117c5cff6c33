import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CameraManager {
    static int[] pairBuffer = new int[2];
    private static int[] milestoneKills = new int[4];
    static int mapWidth;
    static int mapHeight2;
    static byte[][] frameData;
    static Image bannerImage;
    static int totalPlayers;
    static boolean AmPlayer;
    static boolean collision;
    static int totalUnits;
    static Unit[] unitPool = new Unit[150];
    static int unitCount;
    static Unit[] playerPools = new Unit[20];
    static Unit localPlayer;
    static int currentTick;
    static boolean pauseRequested;
    static int winningTeam = -1;
    static int nextUnitId;
    static EntityPool lastRecord;
    static int[] bfsQueue;
    static long randomSeed;
    static int[] gameLanes = new int[64];
    static boolean[] isLaneMoving = new boolean[64];
    static int[] fx_imgIdx = new int[40];
    static int[] fx_x = new int[40];
    static int[] fx_y = new int[40];
    static int[] fx_subType = new int[40];
    static int[] fx_flag = new int[40];
    static int[] fx_param = new int[40];
    static int[] fx_frame = new int[40];
    static int[] fx_alive = new int[40];
    static int[] fx_duration = new int[40];
    static int[] messageIcon = new int[14];
    static int[] messageY = new int[14];
    static int[] messageTimer = new int[14];
    static int[] messageColor = new int[14];
    static String[] messageTitle = new String[14];
    private static int messageHead;

    static void saveReplay(boolean type) {
        if (Replay.replaying) {
            Replay.stopReplay();
        } else {
            Replay.startRecording();
            System.out.println("REC " + getStateSummary());
            EntityPool record = new EntityPool();
            record.posX = 1 + GameMidlet.randomInt(2000000000);
            record.posY = GameSetup.roleIndex;
            record.width = GameSetup.gameMode;
            record.active = AmPlayer;
            record.dead = type;
            record.timer = currentTick;
            record.height = totalPlayers;
            // With collision set, side 0 counts as the local side instead of the local player's
            // team.
            record.flipped = !type && winningTeam == (collision ? 0 : localPlayer.team);
            int mvpIdx = -1;
            // Start far below any plausible score so the first eligible player always wins; mvpIdx
            // stays -1 when no player is eligible.
            int mvpScore = -1073741824;
            for (int i = 0; i < totalPlayers; ++i) {
                Unit p = playerPools[i];
                record.xs[i] = p.team;
                record.ys[i] = p.classIndex;
                record.states[i] = p.attack;
                record.hitCounts[i] = p.armor;
                record.cooldowns[i] = p.agility;
                record.damages[i] = p.exp;
                record.names[i] = p.nameId;
                record.flags[i] = p.skinId;
                record.ws[i] = p.skillSlot;
                record.hs[i] = p.crit;
                record.frames[i] = p.gold;
                record.anims[i] = p.level;
                record.links[i] = p.skillCount;
                for (int j = 0; j < 7; ++j) {
                    // Rows always get 7 entries, padded with -1 past skillCount; levels beyond the
                    // seventh are not stored.
                    record.hitBoxes[i][j] = (j < p.skillCount) ? p.skillLevels[j] : -1;
                }
                // Worked example: attack 10, agility 5, armor 4, crit 2, exp 1600, gold 250 scores
                // 30 + 10 - 8 + 6 + 2 + 25 = 65.
                int score = p.attack * 3 + (p.agility << 1) - (p.armor << 1) + p.crit * 3 + (p.exp / 800) + (p.gold / 10);
                // Once a winner is set, only that team's players can be MVP; strict > keeps the
                // earlier slot on a tie.
                if ((winningTeam < 0 || p.team == winningTeam) && score > mvpScore) {
                    mvpScore = score;
                    mvpIdx = i;
                }
            }
            // A team counts as ready when every living unit of state 2 on the opposing side is down
            for (int team = 0; team < 2; ++team) {
                int enemies = 0;
                int dead = 0;
                for (int i = 0; i < unitCount; ++i) {
                    Unit o = unitPool[i];
                    if (o.state == 2 && o.team == 1 - team && o.health > 0) {
                        ++enemies;
                        if (!o.alive) {
                            ++dead;
                        }
                    }
                }
                record.ready[team] = enemies > 0 && dead == enemies;
            }
            record.frame = type ? -1 : mvpIdx;
            // Set only when the local player is MVP and AmPlayer is false.
            record.visible = !type && mvpIdx == localPlayer.slotIndex && !AmPlayer;
            record.speed = localPlayer.attack;
            record.dirX = localPlayer.armor;
            record.dirY = localPlayer.agility;
            record.health = localPlayer.crit;
            record.maxHealth = localPlayer.exp;
            record.ammo = localPlayer.gold;
            record.kind = localPlayer.classIndex;
            // Two counters per team, at team*2 and team*2+1, so team must be 0 or 1 for the
            // 4-entry array.
            record.team = milestoneKills[localPlayer.team << 1] + milestoneKills[(localPlayer.team << 1) + 1];
            // Clamped at 0. Example: attack 10, agility 5, armor 4, crit 2, gold 250, flipped
            // gives 300 + 75 - 40 + 80 + 250 + 100 = 765.
            record.power = Math.max(0, localPlayer.attack * 30 + localPlayer.agility * 15 - localPlayer.armor * 10 + localPlayer.crit * 40 + localPlayer.gold + (record.flipped ? 100 : 0));
            lastRecord = record;
            // These references are dropped before leaving for screen 26; the record does not use
            // them.
            frameData = null;
            bfsQueue = null;
            bannerImage = null;
            GameMidlet.setScreen(26);
        }
    }

    static void addEffect(int type, int param, int x, int y, boolean dir, int durMs) {
        addEffect(6, x, y, type, dir ? 1 : 0, param, 0, durMs);
    }

    static void addEffect(int imgIdx, int x, int y, int subType, int flag, int param, int frame, int durMs) {
        // In hard mode, effects using image 1 or 3 are never added.
        if (Options.hardMode && (imgIdx == 1 || imgIdx == 3)) {
            return;
        }
        // Take a free slot, or else overwrite the one closest to expiring
        int slot = -1;
        int oldest = 0;
        for (int i = 0; i < 40; ++i) {
            if (fx_alive[i] <= 0) {
                slot = i;
                break;
            }
            // If every slot is live, the one with the least time left is reused; ties keep the
            // lower index.
            if (fx_alive[i] < fx_alive[oldest]) {
                oldest = i;
            }
        }
        if (slot < 0) {
            slot = oldest;
        }
        fx_imgIdx[slot] = imgIdx;
        fx_x[slot] = x;
        fx_y[slot] = y;
        fx_subType[slot] = subType;
        fx_flag[slot] = flag;
        fx_param[slot] = param;
        fx_frame[slot] = frame;
        // fx_alive counts down; fx_duration keeps the starting value.
        fx_alive[slot] = durMs;
        fx_duration[slot] = durMs;
    }

    private static void tickEffects() {
        for (int i = 0; i < 40; ++i) {
            if (fx_alive[i] > 0) {
                // Each tick is 50 ms, so an 800 ms message lasts 16 ticks and rises 16 pixels;
                // timers may go below zero and still count as free.
                fx_alive[i] -= 50;
            }
        }
        for (int i = 0; i < 14; ++i) {
            if (messageTimer[i] > 0) {
                messageTimer[i] -= 50;
                --messageY[i];
            }
        }
        if (stateCounter > 0) {
            stateCounter -= 50;
        }
    }

    static String lastMessage;
    static int lastMessageKind;
    static long lastMessageTime;
    private static int stateCounter;

    private static void setLastMessage(String text, int kind) {
        lastMessage = text;
        lastMessageKind = kind;
        lastMessageTime = GameMidlet.frameTime;
    }

    static void addMessage(int icon, int y, String text, int color) {
        int i = messageHead;
        // Ring of 14; a new message overwrites the oldest even if it is still showing.
        messageHead = (messageHead + 1) % 14;
        messageIcon[i] = icon;
        messageY[i] = y;
        messageTitle[i] = text;
        messageColor[i] = color;
        messageTimer[i] = 800;
    }

    static String[] recentHeroNames = new String[3];
    static int[] recentHeroIcons = new int[3];
    static int[] recentHeroTimers = new int[3];

    static void addRecentName(String name, int icon) {
        // Shifting down drops the oldest of the three names.
        for (int i = 2; i > 0; --i) {
            recentHeroNames[i] = recentHeroNames[i - 1];
            recentHeroIcons[i] = recentHeroIcons[i - 1];
            recentHeroTimers[i] = recentHeroTimers[i - 1];
        }
        recentHeroNames[0] = name;
        recentHeroIcons[0] = icon;
        // An absolute tick deadline, unlike the countdown timers elsewhere.
        recentHeroTimers[0] = currentTick + 3500;
        stateCounter = 3000;
    }

    static int nextRandom(int bound) {
        if (bound <= 0) {
            return 0;
        }
        // The unsigned shift clears the sign bit, so the result is in 0..bound-1.
        return (random.nextInt() >>> 1) % bound;
    }

    static int gameState;
    static int scores;

    static Random random = new Random();

    static boolean _left, _right, _up, _fire;
    private static Object eventLock = new Object();
    private static int[] queuedEventTypes = new int[64];
    private static int[] queuedEventA = new int[64];
    private static int[] queuedEventB = new int[64];
    private static int queuedEventCount;
    private static int[] activeEventTypes = new int[64];
    private static int[] activeEventA = new int[64];
    private static int[] activeEventB = new int[64];

    private static void setInputFlag(int idx, boolean flag) {
        if (idx == 1) _left = flag;
        else if (idx == 2) _right = flag;
        else if (idx == 3) _up = flag;
        else if (idx == 4) _fire = flag;
    }

    static void handleCommand(int key, int a, int b) {
        switch(key) {
            case 0:
                setInputFlag(a, true);
                GameMenu.handleKey(a, b);
                break;
            case 1:
                setInputFlag(a, false);
                GameMenu.releaseKey(a, b);
                break;
            case 2:
            case 3:
            case 4:
                GameMenu.handleTouch(a, b, key - 2);
                break;
            case 6:
                _fire = _up = _right = _left = false;
                // During replay this event only clears the held keys.
                if (!Replay.replaying) {
                    // The switch to gameState 1 happens only on screen 25 while no team has won.
                    if(GameMidlet.screenId == 25 && gameState == 0 && winningTeam < 0) {
                        gameState = 1;
                        scores = 0;
                    }

                    pauseRequested = true;
                }
                break;
        }
    }

    // Moves the queued events into the active buffers and returns how many were taken
    private static int drainEvents() {
        int count;
        // Copying under the lock lets other threads keep queuing while this batch is replayed
        // outside it.
        synchronized(eventLock) {
            count = queuedEventCount;
            System.arraycopy(queuedEventTypes, 0, activeEventTypes, 0, count);
            System.arraycopy(queuedEventA, 0, activeEventA, 0, count);
            System.arraycopy(queuedEventB, 0, activeEventB, 0, count);
            queuedEventCount = 0;
        }
        return count;
    }

    static void processEvents() {
        int count = drainEvents();

        for(int i = 0; i < count; i++) {
            if(activeEventTypes[i] >= 2 && activeEventTypes[i] <= 4) {
                Replay.playDelayed(activeEventA[i], activeEventB[i], activeEventTypes[i] - 2);
            } else {
                Replay.playEvent(activeEventTypes[i], activeEventA[i], activeEventB[i]);
            }
        }
    }

    static String getStateSummary() {
        long sum = currentTick;
        int ents = 0;
        for (int i = 0; i < totalPlayers; ++i) {
            Unit e = playerPools[i];
            // Long arithmetic wraps on overflow; the hash depends on player and pool order.
            sum = sum * 31 + e.pixelX;
            sum = sum * 31 + e.pixelY;
            sum = sum * 31 + e.id;
            sum = sum * 31 + e.exp;
            sum = sum * 31 + (e.attack * 7 + e.armor);
            sum = sum * 31 + e.skillCount;
        }
        for (int i = 0; i < unitCount; ++i) {
            if (unitPool[i].alive) {
                ++ents;
                sum = sum * 17 + unitPool[i].id;
            }
        }
        return "gt=" + currentTick + " alive=" + ents + " hash=" + sum;
    }

    static void setWindowFlag(int idx, boolean flag) {
        GameMenu.onDialogResult(idx, flag);
    }

    static void resetInput() {
        synchronized(eventLock) {
            // Events queued but not yet drained are discarded.
            queuedEventCount = 0;
        }
        _fire = _up = _right = _left = false;
        GameMenu.dragging = false;
        GameMenu.category = (GameMenu.dragDirY = (GameMenu.dragDirX = 0));
        GameMenu.subMenuState = 1;
        GameMenu.skillCursor = (GameMenu.itemCursor = 0);
    }

    private static void addEvent(int key, int a, int b) {
        synchronized(eventLock) {
            // The queue holds 64 events; anything more is dropped until the next drain.
            if(queuedEventCount < 64) {
                queuedEventTypes[queuedEventCount] = key;
                queuedEventA[queuedEventCount] = a;
                queuedEventB[queuedEventCount] = b;
                queuedEventCount++;
            }
        }
    }

    static void queuePrimaryEvent(int a, int b) {
        addEvent(0, a, b);
    }

    static void queueSecondaryEvent(int a, int b) {
        addEvent(1, a, b);
    }

    static void queueIndexedEvent(int a, int b, int index) {
        // Index 0..2 becomes type 2..4, which processEvents sends to playDelayed; any other index
        // falls through to playEvent.
        addEvent(index + 2, a, b);
    }

    static void render(Graphics graphics) {
        if (Replay.replaying && Replay.overlayOnly) {
            Replay.paint(graphics);
            return;
        }
        WorldRenderer.paint(graphics);
        if (Replay.replaying) {
            Replay.paint(graphics);
        }
    }

}
