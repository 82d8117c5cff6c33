/*
 * Checks that ChampionConfig.load fills the hero, skill and monster tables from the bundled text
 * files. load runs once before both tests, so they read the same static tables. The first test
 * checks 50 heroes, their three skills each and 10 monsters for non-null names and values in
 * range. The second rereads /tuong.txt line by line and checks that each named role, passive or
 * non-CONE skill kind left a nonzero value.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Loads /tuong.txt and /quai.txt through ChampionConfig.load, as the game does at start-up.
 */
public class ChampionConfigTest
{
    @BeforeClass
    public static void load()
    {
        ChampionConfig.load();
    }

    @Test
    public void everyHeroLoadsWithItsSkills()
    {
        assertNull(ChampionConfig.loadError);
        assertEquals(50, GameData.attackLetters.length());
        for(int hero = 0; hero < 50; hero++)
        {
            int[] stat = ChampionConfig.heroStats[hero];
            assertTrue("hero " + hero + " hp", stat[0] > 0);
            assertTrue("hero " + hero + " role", GameData.heroRoles[hero] >= 0 && GameData.heroRoles[hero] < 6);
            assertTrue("hero " + hero + " lane", GameData.heroLanes[hero] >= 0 && GameData.heroLanes[hero] < 5);
            assertNotNull("hero " + hero + " passive", ChampionConfig.passiveNames[hero]);
            for(int slot = 0; slot < 3; slot++)
            {
                // Skills are stored three per hero, so hero 2, slot 1 is row 7.
                int row = hero * 3 + slot;
                assertNotNull("skill name " + row, ChampionConfig.skillNames[row]);
                assertNotNull("skill text " + row, ChampionConfig.skillDescs[row]);
                // Column 1 of a skill row is checked as its cooldown; column 0 holds the kind read
                // by the next test.
                assertTrue("skill cooldown " + row, GameData.skillRows[row][1] > 0);
            }
        }
        for(int i = 0; i < 10; i++)
        {
            assertNotNull("monster " + i, ChampionConfig.monsterTitles[i]);
            assertTrue("monster hp " + i, ChampionConfig.monsterStats[i][0] > 0);
        }
    }

    /**
     * load skips an unknown skill kind, passive type or role name without an error and leaves 0
     * (CONE, no passive, FIGHT) in place, so every such name in the file must be one it knows.
     */
    @Test
    public void everyNamedKindIsRecognised() throws Exception
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(ChampionConfigTest.class.getResourceAsStream("/tuong.txt"), "UTF-8"));
        // Stays -1 until the first "hero " line, so a role, pas or skill line before it would
        // index with -1 and throw.
        int hero = -1;
        int checked = 0;
        for(String line; (line = in.readLine()) != null; )
        {
            // A line "s2 ..." maps to row hero * 3 + 1 through charAt(1) - '1'. "role FIGHT" and
            // kind=CONE are skipped because they load as 0 anyway.
            if(line.startsWith("hero "))
                hero = Integer.parseInt(line.substring(5).trim());
            else if(line.startsWith("role ") && !line.equals("role FIGHT"))
                assertNotEquals("role of hero " + hero, 0, GameData.heroRoles[hero]);
            else if(line.startsWith("pas "))
                assertNotEquals("passive of hero " + hero, 0, ChampionConfig.passiveStats[hero][0]);
            else if(line.matches("s[123] .*") && line.indexOf("kind=CONE") < 0)
                assertNotEquals(line, 0, GameData.skillRows[hero * 3 + line.charAt(1) - '1'][0]);
            else
                continue;
            // Only lines that reached an assertion are counted.
            checked++;
        }
        in.close();
        // Requiring more than 150 checks keeps the test from passing when few lines match.
        assertTrue(checked > 150);
    }
}
