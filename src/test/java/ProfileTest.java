/*
 * Tests saving and loading the player profile. Each test sets `GameProgress` statics, saves them
 * with `saveGame`, sometimes rewrites the stored record directly through `writeRecord`, then calls
 * `loadGame` and checks what came back. All tests share the game's statics and the `VNA_SAVE_1`
 * record store, and nothing resets them between tests, so each test sets every value it later
 * checks.
 */
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The saved profile (GameProgress.saveGame / loadGame through RMS) and the rules loadGame applies. */
public class ProfileTest {
    @BeforeClass
    public static void toMenu() throws Exception {
        // Starts the MIDlet once per class, so the game's statics and the emulator's in-memory RMS
        // exist before any save or load.
        Phone.toMainMenu();
    }

    static void writeRecord(byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore("VNA_SAVE_1", true);
        try {
            // A fresh store hands out record id 1 first, so both branches leave the save at id 1,
            // the id `readRecord` reads.
            if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
            else store.setRecord(1, data, 0, data.length);
        } finally {
            store.closeRecordStore();
        }
    }

    static byte[] readRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("VNA_SAVE_1", true);
        try {
            // Opening with create true makes an empty store if none exists, but `getRecord(1)`
            // still throws when that id holds no record.
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * The values `loadGame` puts back whenever it rejects the stored record.
     */
    static void assertDefaults() {
        assertEquals("Nam", GameProgress.playerName);
        assertEquals(3000, GameProgress.gold);
        assertEquals(50, GameProgress.gems);
        assertEquals(0x813FFL, GameProgress.unlockFlags);
        assertEquals(1, GameProgress.aiDifficulty);
    }

    @Test
    public void profileAndOptionsSurviveSaveAndLoad() throws Exception {
        GameProgress.playerName = "Tester";
        GameProgress.gold = 777;
        GameProgress.gems = 66;
        GameProgress.unlockFlags |= 1L << 30;
        GameProgress.mainHero = 30;
        GameProgress.heroUpgrades[30] = 4;
        GameProgress.ownedSkins[30] = 1 << 2;
        GameProgress.equippedSkins[30] = 2;
        GameProgress.buildChoices[30] = 3;
        GameProgress.customBuild[0] = 42;
        GameProgress.modeEntry = 5;
        GameProgress.aiDifficulty = 3;
        GameProgress.frameRate = 0;
        GameProgress.quality = 1;
        GameProgress.accentMode = 2;
        GameProgress.allyAiStyle = 3;
        GameProgress.enemyAiStyle = 0;
        GameProgress.touchButtons = true;
        GameProgress.musicOn = false;
        GameProgress.displayFlags = 32;
        GameProgress.saveGame();
        // Clearing these fields and replacing the array before loading means the later asserts can
        // only pass if the values came from the record.
        GameProgress.gold = GameProgress.gems = GameProgress.mainHero = GameProgress.modeEntry = 0;
        GameProgress.equippedSkins = new byte[50];
        GameProgress.loadGame();

        assertEquals("Tester", GameProgress.playerName);
        assertEquals(777, GameProgress.gold);
        assertEquals(66, GameProgress.gems);
        assertTrue(GameProgress.isUnlocked(30));
        assertEquals(30, GameProgress.mainHero);
        assertEquals(4, GameProgress.heroUpgrades[30]);
        assertEquals(2, GameProgress.getEquippedSkin(30));
        assertEquals(3, GameProgress.buildChoices[30]);
        assertEquals(42, GameProgress.customBuild[0]);
        assertEquals(5, GameProgress.modeEntry);
        assertEquals(3, GameProgress.aiDifficulty);
        assertEquals(0, GameProgress.frameRate);
        assertEquals(1, GameProgress.quality);
        assertEquals(2, GameProgress.accentMode);
        assertEquals(3, GameProgress.allyAiStyle);
        assertEquals(0, GameProgress.enemyAiStyle);
        assertTrue(GameProgress.touchButtons);
        assertFalse(GameProgress.musicOn);
        assertEquals(32, GameProgress.displayFlags);
    }

    @Test
    public void corruptOrShortRecordGivesDefaultsAndAFreshSave() throws Exception {
        GameProgress.gold = 999;
        GameProgress.saveGame();
        byte[] data = readRecord();
        // XOR with 0x55 always changes the byte, whatever it held, so the stored data is sure to
        // differ from what was saved.
        data[10] ^= 0x55;  // checksum no longer matches
        writeRecord(data);
        GameProgress.loadGame();
        assertDefaults();
        // Loading again with gold set to 1 and getting 3000 shows that the rejected record was
        // replaced by a saved default profile.
        GameProgress.gold = 1;
        GameProgress.loadGame();
        assertEquals(3000, GameProgress.gold);

        // Three bytes is shorter than the record `saveGame` writes.
        writeRecord(new byte[] {1, 2, 3});
        GameProgress.gold = 1;
        GameProgress.loadGame();
        assertDefaults();
    }

    @Test
    public void valueOutOfRangeResetsTheWholeProfile() throws Exception {
        GameProgress.gold = 4444;
        // Difficulty 7 is out of range, and the whole profile is reset, including the valid gold
        // value.
        GameProgress.aiDifficulty = 7;
        GameProgress.saveGame();
        GameProgress.loadGame();
        assertDefaults();
    }

    @Test
    public void firstLaunchWritesDefaults() throws Exception {
        RecordStore.deleteRecordStore("VNA_SAVE_1");
        GameProgress.gold = 5;
        // With no store at all, `loadGame` falls back to defaults and writes a record, which
        // `readRecord` then finds.
        GameProgress.loadGame();
        assertDefaults();
        assertNotNull(readRecord());
    }

    @Test
    public void freeHeroesStayOwnedAndAnUnownedMainHeroFallsBackToTheFirst() throws Exception {
        // Even with every unlock bit cleared, heroes 0 to 9 still load as owned. Hero 40 does not,
        // so the main hero set to 40 falls back to 0.
        GameProgress.unlockFlags = 0;
        GameProgress.mainHero = 40;
        GameProgress.saveGame();
        GameProgress.loadGame();
        for (int h = 0; h < 10; h++) assertTrue(GameProgress.isUnlocked(h));
        assertFalse(GameProgress.isUnlocked(40));
        assertEquals(0, GameProgress.mainHero);
    }

    @Test
    public void badItemSlotsAndSkinLevelsAreCleared() throws Exception {
        // Item 120 is refused and the slot is set to -1. Skin byte 0xFF loses bits 0 and 7: 0xFF &
        // ~0x01 & ~0x80 = 0x7E. Equipped skin 9 is past the 7 skins and becomes 0.
        GameProgress.customBuild[1] = 120;
        GameProgress.ownedSkins[3] = (byte) 0xFF;
        GameProgress.equippedSkins[3] = 9;
        GameProgress.equippedSkins[4] = 2;  // skin not owned
        GameProgress.saveGame();
        GameProgress.loadGame();
        assertEquals(-1, GameProgress.customBuild[1]);
        assertEquals(0, GameProgress.equippedSkins[3]);
        // bit 0 (the default look) and bit 7 (past the 7 skins) are dropped
        assertEquals(0x7E, GameProgress.ownedSkins[3]);
        assertEquals(0, GameProgress.getEquippedSkin(4));
    }
}
