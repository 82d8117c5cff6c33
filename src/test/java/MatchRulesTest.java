/*
 * Checks the match rules that other code depends on: damage reduction, level growth, tower order,
 * kills and respawn, link skills, news reset and timed buffs. Each test starts a fresh match with
 * Arena.start, then sets unit fields directly and calls CameraManager and SkillSystem methods
 * instead of playing. Arena.frames and Arena.key advance the loop or send keys, and
 * Phone.startLoop restarts the game thread after every test. enemyHero supplies a target whose
 * passive leaves the damage arithmetic exact.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/** Rules of the match the jobs rest on: damage and armor, levels, tower order, kills, timed buffs. */
public class MatchRulesTest {
    @After
    public void restartGameThread() {
        Phone.startLoop();
    }

    // An enemy hero whose passive does not react to being hit (shield, armor stacks, armor).
    private static Unit enemyHero() {
        // Only the first heroCount entries are scanned, and the first enemy of the local player
        // that qualifies is returned. If none qualifies, null is returned and the caller fails at
        // its first field access.
        for (int i = 0; i < CameraManager.heroCount; i++) {
            Unit h = CameraManager.heroes[i];
            int passive = ChampionConfig.passiveStats[h.classIndex][0];
            if (h.team != CameraManager.localPlayer.team && passive != 4 && passive != 10 && passive != 22) return h;
        }
        return null;
    }

    @Test
    public void armorMagicResistAndTrueDamage() throws Exception {
        Arena.start(0);
        Unit t = enemyHero();
        // A huge HP pool keeps the target alive through all five hits, and fixed armor and resist
        // values make each loss computable.
        t.maxHp = t.hp = 100000;
        t.armor = 50;
        t.magicResist = 100;
        int hp = t.hp;
        CameraManager.applyDamage(null, t, 300, false, false, false);
        assertEquals(hp - 200, t.hp); // 300 * 100 / (50 + 100)
        // Armor from passives (bonusArmor) counts like armor.
        t.armor = 0;
        t.bonusArmor = 50;
        hp = t.hp;
        CameraManager.applyDamage(null, t, 300, false, false, false);
        assertEquals(hp - 200, t.hp);
        hp = t.hp;
        // Magic damage uses only magicResist: 300 * 100 / (100 + 100) = 150, and the bonusArmor
        // set above plays no part.
        CameraManager.applyDamage(null, t, 300, true, false, false); // magic: resist only
        assertEquals(hp - 150, t.hp);
        hp = t.hp;
        // The fifth argument marks true damage, which skips armor and resist, so the full 300
        // lands.
        CameraManager.applyDamage(null, t, 300, false, true, false);
        assertEquals(hp - 300, t.hp);
        // The shield absorbs first: 100 of the 300 true damage empties it, and the remaining 200
        // comes off HP.
        t.shield = 100;
        hp = t.hp;
        CameraManager.applyDamage(null, t, 300, false, true, false);
        assertEquals(hp - 200, t.hp);
        assertEquals(0, t.shield);
    }

    @Test
    public void levelsRaiseStatsAndOpenTheUltimateAtFour() throws Exception {
        Arena.start(0);
        Unit me = CameraManager.localPlayer;
        // These two values pin the experience curve at both ends of the levels the hero can reach.
        assertEquals(135, CameraManager.xpForLevel(1));
        assertEquals(720, CameraManager.xpForLevel(14));
        int maxHp = me.maxHp;
        assertEquals(0, me.skillRanks[2]);
        // Three level-ups take level 1 to 4. The ultimate, slot 2, gets its first rank there, and
        // each level adds exactly one skill rank in total.
        for (int i = 1; i < 4; i++) CameraManager.levelUp(me);
        assertEquals(4, me.level);
        assertTrue(me.maxHp > maxHp);
        assertEquals(1, me.skillRanks[2]);
        assertEquals(me.level, me.skillRanks[0] + me.skillRanks[1] + me.skillRanks[2]);
        // Sixteen more calls would pass level 20, but the level stops at 15. The ranks end at 6, 6
        // and 3 (15 points), and slot 3 is never ranked.
        for (int i = 4; i < 20; i++) CameraManager.levelUp(me);
        assertEquals(15, me.level);
        assertArrayEquals(new int[] {6, 6, 3, 0}, me.skillRanks);
        // The hero's upgrade level from the menus adds 2% HP and damage a level.
        maxHp = me.maxHp;
        int attack = me.attackPower;
        // A startRank of 5 at 2% per level gives +10%, so recalcStats must scale maxHp and
        // attackPower by 110/100, within 1 for rounding.
        me.startRank = 5;
        CameraManager.recalcStats(me, true);
        assertEquals(maxHp * 110 / 100, me.maxHp, 1);
        assertEquals(attack * 110 / 100, me.attackPower, 1);
    }

    @Test
    public void towersFallOuterFirstAndTheBaseOnlyAfterALane() throws Exception {
        Arena.start(0);
        // Towers are type 2 units. The inner tower is the enemy lane-0 tower with a guard set, and
        // its guard is the outer tower in front of it; if several match, the last one found is
        // kept.
        Unit me = CameraManager.localPlayer, inner = null, base = CameraManager.mainBases[1 - me.team];
        for (int i = 0; i < CameraManager.unitCount; i++) {
            Unit u = CameraManager.units[i];
            if (u.type == 2 && u.team != me.team && u.lane == 0 && u.guard != null) inner = u;
        }
        Unit outer = inner.guard;
        // At first only the outer tower is attackable; the inner tower and the base stay locked
        // behind it.
        assertTrue(CameraManager.canAttack(me, outer));
        assertFalse(CameraManager.canAttack(me, inner));
        assertFalse(CameraManager.canAttack(me, base));
        // Early on, without own minions near, a hero deals a quarter to a tower.
        int hp = outer.hp;
        CameraManager.applyDamage(me, outer, 1000, false, true, false);
        assertTrue(hp - outer.hp < 500);
        // Ten times the current HP is always lethal. The kill must count in towersDestroyed and
        // unlock the inner tower, but not yet the base.
        CameraManager.applyDamage(me, outer, outer.hp * 10, false, true, false);
        assertFalse(outer.alive);
        assertEquals(1, me.towersDestroyed);
        assertTrue(CameraManager.canAttack(me, inner));
        assertFalse(CameraManager.canAttack(me, base));
        CameraManager.applyDamage(me, inner, inner.hp * 10, false, true, false);
        // Clearing both towers of one lane opens the base, and destroying the base sets
        // winningTeam to the attacker's team.
        assertTrue(CameraManager.canAttack(me, base));
        CameraManager.applyDamage(me, base, base.hp * 10, false, true, false);
        assertEquals(me.team, CameraManager.winningTeam);
    }

    @Test
    public void aHostCarriesOneLinkAndGetsItsHpBackWhenItEnds() throws Exception {
        Arena.start(0);
        Unit me = CameraManager.localPlayer;
        int linkClass = -1, slot = -1;
        // Searches the three skill rows of the first 50 classes for one whose first column is 20,
        // the code the test treats as the link skill. linkClass and slot stay -1 if none is found.
        for (int c = 0; c < 50 && slot < 0; c++)
            for (int s = 0; s < 3; s++) if (GameData.skillRows[c * 3 + s][0] == 20) { linkClass = c; slot = s; }
        int maxHp = me.maxHp;
        me.hp = me.maxHp / 2; // the nearest and most hurt ally, so both linkers want it
        Unit[] linkers = new Unit[2];
        // The first two allies get the link skill at rank 1, ample mana and the local player's
        // exact position, then cast it at once, so both aim at the same host.
        for (int i = 0, n = 0; i < CameraManager.heroCount && n < 2; i++) {
            Unit h = CameraManager.heroes[i];
            if (h == me || h.team != me.team) continue;
            linkers[n++] = h;
            h.classIndex = linkClass;
            h.skillRanks[slot] = 1;
            h.mana = 10000;
            h.pixelX = me.pixelX;
            h.pixelY = me.pixelY;
            SkillSystem.useSkill(h, slot);
        }
        // The first caster takes the host. Because a host carries only one link, the second caster
        // must end up with some other target or none.
        assertSame(me, linkers[0].linkHost);
        assertNotSame(me, linkers[1].linkHost);
        // Zeroing both timers makes the links expire on the next frame. The host's maxHp must then
        // be back to its value from before any link.
        linkers[0].linkTimer = linkers[1].linkTimer = 0;
        Arena.frames(1);
        assertNull(linkers[0].linkHost);
        assertEquals(maxHp, me.maxHp);
    }

    @Test
    public void aKillPaysTheKillerAndTheHeroComesBackAtItsBase() throws Exception {
        Arena.start(0);
        Unit me = CameraManager.localPlayer, t = enemyHero();
        int gold = me.gold;
        // True damage of hp + 1 kills in one hit. The killer's kills, the victim's deaths and the
        // team score must each rise by one.
        CameraManager.applyDamage(me, t, t.hp + 1, false, true, false);
        assertFalse(t.alive);
        assertEquals(1, me.kills);
        assertEquals(1, t.deaths);
        assertEquals(1, CameraManager.scores[me.team]);
        assertTrue(me.gold >= gold + 280); // 200 * 1.4
        assertTrue(t.respawnTimer > 0);
        // The wait divides respawnTimer by 250, treating one frame as 250 timer units, and adds 2
        // frames of margin.
        Arena.frames(t.respawnTimer / 250 + 2);
        assertTrue(t.alive);
        assertEquals(t.maxHp, t.hp);
        assertTrue(CameraManager.isNearOwnBase(t));
    }

    @Test
    public void aNewMatchShowsNoNewsOfTheLastOne() throws Exception {
        Arena.start(0);
        Arena.key(Canvas.KEY_NUM7); // "Chiêu cuối mở ở cấp 4"
        assertNotNull(CameraManager.newsTexts[1]);
        // A second start must reset newsTexts: slot 0 goes back to the welcome line and slot 1 is
        // cleared.
        Arena.start(0);
        assertEquals("Chào mừng đến Việt Nam Arena!", CameraManager.newsTexts[0]);
        assertNull(CameraManager.newsTexts[1]);
    }

    @Test
    public void timedBuffsRunOut() throws Exception {
        Arena.start(0);
        Unit me = CameraManager.localPlayer;
        me.spellId = 4; // the power spell: +25% damage for 6 s
        // KEY_NUM9 casts the summoner spell set above, and powerTime counts down its buff.
        Arena.key(Canvas.KEY_NUM9);
        assertTrue(me.powerTime > 0);
        Unit red = null;
        for (int i = 0; i < CameraManager.unitCount; i++) {
            Unit u = CameraManager.units[i];
            // The test takes the live type 4 unit with subType 2 as the red camp; the last one
            // found is used.
            if (u.type == 4 && u.subType == 2 && u.alive) red = u;
        }
        CameraManager.applyDamage(me, red, red.hp + 1, false, true, false);
        assertEquals(70000, me.redBuff);
        // At 250 per frame, 26 frames is 6500, just past the 6 s power buff. The 260 frames after
        // that bring the total to 71500, past the red buff's 70000.
        Arena.frames(26);
        assertTrue(me.powerTime <= 0);
        Arena.frames(260);
        assertTrue(me.redBuff <= 0);
    }
}
