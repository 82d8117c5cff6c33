import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The saved profile (GameProgress.saveGame / loadGame through RMS) and the rules loadGame applies. */
public class ProfileTest {
    @BeforeClass
    public static void toMenu() throws Exception {
        Phone.toMainMenu();
    }

    static void writeRecord(byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore("VNA_SAVE_1", true);
        try {
            if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
            else store.setRecord(1, data, 0, data.length);
        } finally {
            store.closeRecordStore();
        }
    }

    static byte[] readRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("VNA_SAVE_1", true);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    static void assertDefaults() {
        assertEquals("Nam", GameProgress.playerName);
        assertEquals(3000, GameProgress.gold);
        assertEquals(50, GameProgress.energy);
        assertEquals(0x813FFL, GameProgress.unlockFlags);
        assertEquals(1, GameProgress.lives);
    }

    @Test
    public void profileAndOptionsSurviveSaveAndLoad() throws Exception {
        GameProgress.playerName = "Tester";
        GameProgress.gold = 777;
        GameProgress.energy = 66;
        GameProgress.unlockFlags |= 1L << 30;
        GameProgress.stage = 30;
        GameProgress.stageRanks[30] = 4;
        GameProgress.stageFlags[30] = 1 << 2;
        GameProgress.stageLevels[30] = 2;
        GameProgress.stageGrades[30] = 3;
        GameProgress.slotItems[0] = 42;
        GameProgress.lang = 5;
        GameProgress.lives = 3;
        GameProgress.graphics = 0;
        GameProgress.quality = 1;
        GameProgress.slot = 2;
        GameProgress.weaponLevel = 3;
        GameProgress.armorLevel = 0;
        GameProgress.bonusEnabled = true;
        GameProgress.musicOn = false;
        GameProgress.timeLimit = 32;
        GameProgress.saveGame();
        GameProgress.gold = GameProgress.energy = GameProgress.stage = GameProgress.lang = 0;
        GameProgress.stageLevels = new byte[50];
        GameProgress.loadGame();

        assertEquals("Tester", GameProgress.playerName);
        assertEquals(777, GameProgress.gold);
        assertEquals(66, GameProgress.energy);
        assertTrue(GameProgress.isUnlocked(30));
        assertEquals(30, GameProgress.stage);
        assertEquals(4, GameProgress.stageRanks[30]);
        assertEquals(2, GameProgress.getStageLevel(30));
        assertEquals(3, GameProgress.stageGrades[30]);
        assertEquals(42, GameProgress.slotItems[0]);
        assertEquals(5, GameProgress.lang);
        assertEquals(3, GameProgress.lives);
        assertEquals(0, GameProgress.graphics);
        assertEquals(1, GameProgress.quality);
        assertEquals(2, GameProgress.slot);
        assertEquals(3, GameProgress.weaponLevel);
        assertEquals(0, GameProgress.armorLevel);
        assertTrue(GameProgress.bonusEnabled);
        assertFalse(GameProgress.musicOn);
        assertEquals(32, GameProgress.timeLimit);
    }

    @Test
    public void corruptOrShortRecordGivesDefaultsAndAFreshSave() throws Exception {
        GameProgress.gold = 999;
        GameProgress.saveGame();
        byte[] data = readRecord();
        data[10] ^= 0x55;  // checksum no longer matches
        writeRecord(data);
        GameProgress.loadGame();
        assertDefaults();
        GameProgress.gold = 1;
        GameProgress.loadGame();
        assertEquals(3000, GameProgress.gold);

        writeRecord(new byte[] {1, 2, 3});
        GameProgress.gold = 1;
        GameProgress.loadGame();
        assertDefaults();
    }

    @Test
    public void valueOutOfRangeResetsTheWholeProfile() throws Exception {
        GameProgress.gold = 4444;
        GameProgress.lives = 7;
        GameProgress.saveGame();
        GameProgress.loadGame();
        assertDefaults();
    }

    @Test
    public void firstLaunchWritesDefaults() throws Exception {
        RecordStore.deleteRecordStore("VNA_SAVE_1");
        GameProgress.gold = 5;
        GameProgress.loadGame();
        assertDefaults();
        assertNotNull(readRecord());
    }

    @Test
    public void freeHeroesStayOwnedAndAnUnownedMainHeroFallsBackToTheFirst() throws Exception {
        GameProgress.unlockFlags = 0;
        GameProgress.stage = 40;
        GameProgress.saveGame();
        GameProgress.loadGame();
        for (int h = 0; h < 10; h++) assertTrue(GameProgress.isUnlocked(h));
        assertFalse(GameProgress.isUnlocked(40));
        assertEquals(0, GameProgress.stage);
    }

    @Test
    public void badItemSlotsAndSkinLevelsAreCleared() throws Exception {
        GameProgress.slotItems[1] = 120;
        GameProgress.stageFlags[3] = (byte) 0xFF;
        GameProgress.stageLevels[3] = 9;
        GameProgress.stageLevels[4] = 2;  // skin not owned
        GameProgress.saveGame();
        GameProgress.loadGame();
        assertEquals(-1, GameProgress.slotItems[1]);
        assertEquals(0, GameProgress.stageLevels[3]);
        // bit 0 (the default look) and bit 7 (past the 7 skins) are dropped
        assertEquals(0x7E, GameProgress.stageFlags[3]);
        assertEquals(0, GameProgress.getStageLevel(4));
    }
}
