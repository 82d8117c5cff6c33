import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/*  GAME PROGRESS
    Dữ liệu tiến trình / lưu trữ.
*/

final class GameProgress {
    // nhân vật / tiến trình (save)
    static String playerName;
    static int gold, gems;
    static long unlockFlags;
    static byte[] heroUpgrades = new byte[50];
    static int level, exp;
    static int mainHero, spell;
    static boolean soundOn, musicOn, lowDetail;
    static int accentMode, fontSize, quality;
    static int allyAiStyle = 1, enemyAiStyle = 1;      // kiểu chơi AI đồng đội / đối thủ
    static int missionDay = 0, claimedMissions = 0, boughtOffers = 0;        // ngày nhiệm vụ, bit nhiệm vụ đã nhận, bit món đã mua
    static short[] missionProgress = new short[16];    // bộ đếm nhiệm vụ trong ngày
    static int frameRate = 2;                        // tốc độ khung hình (0..2)
    static int displayFlags = 0b10111;                 // bitmask tùy chọn hiển thị
    static boolean touchButtons = false;
    static int aiDifficulty;
    static int modeEntry = 0;
    // chỉ số tích lũy
    static int matchesPlayed = 0, matchesWon = 0, careerKills = 0, careerDeaths = 0, careerAssists = 0, careerTowers = 0, mvpCount = 0, mostKills = 0, careerMinions = 0;
    // nhiệm vụ hằng ngày
    private static int lastPlayDay = 0;
    static int[] dailyCounts = new int[5];
    // bit nhiệm vụ ngày đã nhận, ngày và số lần điểm danh
    static int dailyClaimed = 0, signInDay = 0, signInCount = 0;
    // bit thành tích đã nhận, bit thư đã nhận
    static int achievementsClaimed = 0, mailClaimed = 0;
    // thẻ x2 vàng, rương, số trận x2 vàng còn lại
    static int goldCards, chests, doubleGoldMatches = 0;
    // bộ đồ tự xếp: 6 món (-1 = ô trống)
    static byte[] customBuild = new byte[6];
    // bộ đồ chọn cho mỗi tướng (0..2 gợi ý, 3 tự xếp)
    static byte[] buildChoices = new byte[50];
    // id của trận đã trả thưởng
    static int lastRecordId = 0;
    static byte[] ownedSkins = new byte[50];
    // tướng → trang phục đang dùng
    static byte[] equippedSkins = new byte[50];
    static int claimedEvents = 0;
    // số trận / số trận thắng tính cho sự kiện
    static int eventMatches = 0, eventWins = 0;
    // điểm rank hiện tại + cao nhất
    static int rankPoints = 0, bestRankPoints = 0;
    static int historyCount = 0;
    static byte[] histMode = new byte[15], histHero = new byte[15],
                 histFlags = new byte[15], histKills = new byte[15],
                 histDeaths = new byte[15], histAssists = new byte[15],
                 histRating = new byte[15];
    // tên bậc xếp hạng, mốc điểm và màu của từng bậc
    static final String[] TIER_NAMES = {"\u0110\u1ed3ng", "B\u1ea1c", "V\u00e0ng", "B\u1ea1ch Kim", "Kim C\u01b0\u01a1ng",
            "Tinh Anh", "Cao Th\u1ee7", "Th\u00e1ch \u0110\u1ea5u"};
    private static int[] tierThresholds = {0, 100, 200, 350, 550, 800, 1100, 1500};
    static final int[] TIER_COLORS = {12615760, 12634328, 16764992, 6349008, 8433919, 12611839, 16736352, 16752672};

    static boolean isDisplayFlagOn(int mask) { return (displayFlags & mask) != 0; }
    /**
     * Returns the highest tier whose threshold is at most points, e.g. 360 gives index 3; any value
     * below 0 still gives 0.
     */
    static int tierOf(int points) {
        int tier = 0;
        for (int i = 0; i < 8; i++)
            if (points >= tierThresholds[i]) tier = i;
        return tier;
    }
    static void pushHistory(int entry, int hero, int flags, int kills, int deaths, int assists, int rating) {
        // Shifts the history down one place, dropping the oldest of the 15 entries; index 0 is
        // always the newest.
        for (int i = 15 - 1; i > 0; i--) {
            histMode[i] = histMode[i-1]; histHero[i] = histHero[i-1];
            histFlags[i] = histFlags[i-1]; histKills[i] = histKills[i-1];
            histDeaths[i] = histDeaths[i-1]; histAssists[i] = histAssists[i-1]; histRating[i] = histRating[i-1];
        }
        histMode[0] = (byte)entry; histHero[0] = (byte)hero;
        histFlags[0] = (byte)flags;
        // Values are capped at 127 so they fit a signed byte; entry, hero and flags are cast
        // directly and can wrap.
        histKills[0] = (byte)Math.min(127, kills);
        histDeaths[0] = (byte)Math.min(127, deaths);
        histAssists[0] = (byte)Math.min(127, assists);
        histRating[0] = (byte)Math.min(127, rating);
        // Count stops at 15 since older entries are overwritten.
        if (historyCount < 15) historyCount++;
    }
    /**
     * Skin 0 is always owned; higher skins need bit skin of the hero's owned-skin byte.
     */
    static boolean ownsSkin(int hero, int skin) { return skin == 0 || (ownedSkins[hero] & (1 << skin)) != 0; }
    static int getEquippedSkin(int hero) {
        // A negative hero index yields skin 0 instead of indexing the array.
        byte skin = hero >= 0 ? equippedSkins[hero] : 0;
        // The stored skin is used only when it is below the hero's skin count and it is owned;
        // otherwise 0.
        return (skin > 0 && skin < HeroSkins.maxLevels[hero] && ownsSkin(hero, skin)) ? skin : 0;
    }

    private static void resetState() {
        playerName = "Nam";
        gold = 3000;
        gems = 50;
        unlockFlags = 0x813FF;
        heroUpgrades = new byte[50];
        level = 1;
        exp = 0;
        mainHero = 0;
        spell = 0;
        soundOn = true;
        musicOn = true;
        lowDetail = false;
        accentMode = 0;
        fontSize = 0;
        quality = 0;
        touchButtons = false;
        aiDifficulty = 1;
        modeEntry = 0;
        frameRate = 2;
        displayFlags = 0b10111;
        allyAiStyle = 1;
        enemyAiStyle = 1;
        missionDay = 0;
        claimedMissions = 0;
        boughtOffers = 0;
        missionProgress = new short[16];
        matchesPlayed = matchesWon = careerKills = careerDeaths = careerAssists = careerTowers = mvpCount = mostKills = careerMinions = 0;
        lastPlayDay = 0;
        for (int i = 0; i < dailyCounts.length; i++) dailyCounts[i] = 0;
        dailyClaimed = signInDay = signInCount = 0;
        achievementsClaimed = mailClaimed = 0;
        goldCards = 1;
        chests = 1;
        doubleGoldMatches = 0;
        // -1 marks an empty equipment slot.
        for (int i = 0; i < 6; i++) customBuild[i] = -1;
        buildChoices = new byte[50];
        lastRecordId = 0;
        ownedSkins = new byte[50];
        equippedSkins = new byte[50];
        claimedEvents = 0;
        eventMatches = 0;
        eventWins = 0;
        rankPoints = bestRankPoints = 0;
        historyCount = 0;
    }

    /**
     * An unlock comes either from GameData's bit flags or from the saved mask.
     */
    static boolean isUnlocked(int hero) { return GameData.isFree(hero) || (unlockFlags & (1L << hero)) != 0; }

    static void loadGame() {
        resetState();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("VNA_SAVE_1", true);
            // An empty store means first launch, so defaults are written immediately.
            if (store.getNumRecords() == 0) {
                saveGame();
                return;
            }

            byte[] data = store.getRecord(1);
            // Fewer than 8 bytes cannot hold the 4-byte checksum plus data.
            if (data == null || data.length < 8) throw new IOException("short");
            int sum = 0;
            // Rolling hash sum*31+byte over everything after the 4-byte header, using signed
            // bytes; it must match saveGame exactly or every load is treated as corrupt.
            for (int i = 4; i < data.length; i++) sum = sum * 31 + data[i];
            if (sum != (((data[0] & 255) << 24) | ((data[1] & 255) << 16) | ((data[2] & 255) << 8) | (data[3] & 255)))
                throw new IOException("checksum");
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 4, data.length - 4));
            int version = in.readByte();
            if (version < 3 || version > 19) throw new IOException("ver");

            // Đọc dữ liệu lưu trữ tạm, sau đó kiểm tra tính hợp lệ mới áp dụng
            String savedName = in.readUTF();
            int savedGold = in.readInt();
            int savedGems = in.readInt();
            // Versions before 6 stored unlock flags as an int; reading the wrong width would shift
            // every later field.
            long savedUnlockFlags = version >= 6 ? in.readLong() : in.readInt();
            int savedLevel = in.readShort();
            int savedExp = in.readInt();
            // Old unlocks are refunded as gold: 4000 per set bit in 3..19, e.g. 5 such bits give
            // 20000 gold, and the flags are cleared.
            if (version < 6) {
                int oldUnlocked = 0;
                for (int i = 3; i < 20; i++) if ((savedUnlockFlags & (1L << i)) != 0) oldUnlocked++;
                savedGold += oldUnlocked * 4000;
                savedUnlockFlags = 0;
            }
            int savedMainHero = in.readByte();
            int savedSpell = in.readByte();
            boolean savedSound = in.readBoolean();
            boolean savedMusic = in.readBoolean();
            boolean savedLowDetail = in.readBoolean();
            int savedAccentMode = in.readByte();
            int savedAiDifficulty = in.readByte();
            int savedModeEntry = in.readByte();
            int savedMatchesPlayed = in.readInt();
            int savedMatchesWon = in.readInt();
            int savedKills = in.readInt();
            int savedDeaths = in.readInt();
            int savedAssists = in.readInt();
            int savedTowers = in.readInt();
            int savedMvpCount = in.readInt();
            int savedMostKills = in.readInt();
            int savedMinionKills = in.readInt();
            int dayStamp = in.readInt();
            int[] counts = new int[5];
            for (int i = 0; i < counts.length; i++) counts[i] = in.readShort();
            int savedDailyClaimed = in.readInt();
            int savedSignInDay = in.readInt();
            int savedSignInCount = in.readShort();
            int savedAchievementsClaimed = in.readInt();
            int savedMailClaimed = in.readInt();
            int savedGoldCards = in.readShort();
            int savedChests = in.readShort();
            int savedDoubleGoldMatches = in.readShort();
            byte[] savedBuild = new byte[6];
            in.readFully(savedBuild);
            int savedLastRecordId = in.readInt();
            int savedFontSize = version >= 4 ? in.readByte() : 0;
            if (savedFontSize < 0 || savedFontSize > 2) savedFontSize = 0;
            int savedQuality = version >= 5 ? in.readByte() : (savedLowDetail ? 2 : 0);
            boolean savedTouchButtons = version >= 5 && in.readBoolean();
            byte[] savedUpgrades = new byte[50];
            // Versions 8 and 9 stored 51 upgrade levels, so one extra byte must be consumed to stay
            // aligned; levels before version 10 are read but discarded.
            int upgradeCount = version < 10 && version >= 8 ? 51 : 50;
            if (version >= 7) {
                for (int i = 0; i < upgradeCount; i++) {
                    byte r = in.readByte();
                    if (version >= 10) savedUpgrades[i] = r;
                }
                for (int i = 0; i < savedUpgrades.length; i++)
                    if (savedUpgrades[i] < 0 || savedUpgrades[i] > 10) savedUpgrades[i] = 0;
            }
            if (savedQuality < 0 || savedQuality > 2) savedQuality = 0;
            byte[] savedOwnedSkins = new byte[50];
            byte[] savedEquippedSkins = new byte[50];
            int savedClaimedEvents = 0;
            short savedEventMatches = 0, savedEventWins = 0;
            if (version >= 10) {
                in.readFully(savedOwnedSkins); in.readFully(savedEquippedSkins);
                savedClaimedEvents = in.readInt();
                savedEventMatches = in.readShort(); savedEventWins = in.readShort();
            } else if (version == 9) {
                for (int i = 0; i < 51; i++) {
                    int m = in.readByte() & 255;
                    while (m != 0) { if ((m & 1) != 0) savedGems += 100; m >>>= 1; }
                }
                for (int i = 0; i < 51; i++) in.readByte();
                savedClaimedEvents = in.readInt();
                savedEventMatches = in.readShort(); savedEventWins = in.readShort();
            }
            int savedRankPoints = 0, savedBestRankPoints = 0, savedHistoryCount = 0;
            byte[][] savedHist = new byte[7][15];
            if (version >= 11) {
                savedRankPoints = in.readInt(); savedBestRankPoints = in.readInt(); savedHistoryCount = in.readByte();
                for (byte[] c : savedHist) in.readFully(c);
            }
            // tốc độ khung hình: bản cũ suy từ chất lượng đã lưu
            int savedFrameRate = savedQuality == 0 ? 2 : (savedQuality == 1 ? 1 : 0);
            int savedDisplayFlags = 0b10111;
            if (version >= 12) { savedFrameRate = in.readByte(); savedDisplayFlags = in.readInt(); }
            int savedAllyAi = 1, savedEnemyAi = 1;
            if (version >= 14) { savedAllyAi = in.readByte(); savedEnemyAi = in.readByte(); }
            int savedMissionDay = 0, savedClaimedMissions = 0, savedBoughtOffers = 0;
            short[] savedMissionProgress = new short[16];
            if (version >= 15) {
                savedMissionDay = in.readInt(); savedClaimedMissions = in.readInt(); savedBoughtOffers = in.readInt();
                for (int i = 0; i < savedMissionProgress.length; i++) savedMissionProgress[i] = in.readShort();
            }
            byte[] savedBuildChoices = new byte[50];
            if (version >= 16) in.readFully(savedBuildChoices);
            if (version >= 17) {
                // Tournament errors only reset its stage, so a bad tournament block does not
                // discard the rest of the save.
                try { Tournament.loadState(in, version); } catch (Throwable ignore) { Tournament.stage = 0; }
            }
            for (int i = 0; i < savedBuildChoices.length; i++)
                if (savedBuildChoices[i] < 0 || savedBuildChoices[i] > 3) savedBuildChoices[i] = 0;
            if (savedAllyAi < 0 || savedAllyAi > 3) savedAllyAi = 1;
            if (savedEnemyAi < 0 || savedEnemyAi > 3) savedEnemyAi = 1;
            // Mode indices of saves before version 12 are remapped (1 to 2, 2 to 3) only when the
            // frame-rate byte is in range; an out-of-range frame rate only resets the frame rate.
            if (savedFrameRate >= 0 && savedFrameRate <= 2) {
                if (version < 12 && savedModeEntry == 1) savedModeEntry = 2;
                else if (version < 12 && savedModeEntry == 2) savedModeEntry = 3;
            } else {
                savedFrameRate = 2;
            }
            // Saves before version 10 refund every unlocked bit in 0..50 outside the mask at 4000
            // gold each, clear unlocks, and make hero 19 the main hero.
            if (version < 10) {
                for (int i = 0; i <= 50; i++) {
                    if ((savedUnlockFlags & (1L << i)) == 0) continue;
                    if ((0x40000000003FFL & (1L << i)) != 0) continue;
                    savedGold += 4000;
                }
                savedUnlockFlags = 0;
                savedMainHero = 19;
                savedClaimedEvents &= ~1;
            }
            for (int i = 0; i < 50; i++) {
                // Keeps only flag bits 1..maxLevels-1, e.g. maxLevels 4 gives mask 0b1110; bit 0
                // is dropped because skin 0 always counts as owned.
                savedOwnedSkins[i] &= (byte)((1 << HeroSkins.maxLevels[i]) - 2);
                if (savedEquippedSkins[i] < 0 || savedEquippedSkins[i] >= HeroSkins.maxLevels[i]) savedEquippedSkins[i] = 0;
            }

            // Chỉ áp dụng dữ liệu hợp lệ
            if (savedGold < 0 || savedGems < 0 || savedLevel <= 0 || savedLevel > 99
                    || savedMainHero < 0 || savedMainHero >= 50 || savedSpell < 0 || savedSpell >= 9
                    || savedAiDifficulty < 0 || savedAiDifficulty > 3 || savedModeEntry < 0 || savedModeEntry >= 12
                    || savedAccentMode < 0 || savedAccentMode > 2 || savedName.length() == 0 || savedName.length() > 16)
                throw new IOException("range");
            for (int i = 0; i < 6; i++) {
                // Slot items saved before version 13 are cleared to -1 (empty), as are values
                // outside -1..97.
                if (savedBuild[i] < -1 || savedBuild[i] >= 98 || version < 13) savedBuild[i] = -1;
            }

            playerName = savedName;
            gold = savedGold;
            gems = savedGems;
            // The base unlock mask is always OR-ed back so default content cannot be lost from a
            // save.
            unlockFlags = savedUnlockFlags | 0x813FFL;
            level = savedLevel;
            exp = savedExp;
            mainHero = savedMainHero;
            spell = savedSpell;
            soundOn = savedSound;
            musicOn = savedMusic;
            lowDetail = savedLowDetail;
            accentMode = savedAccentMode;
            aiDifficulty = savedAiDifficulty;
            modeEntry = savedModeEntry;
            matchesPlayed = savedMatchesPlayed;
            matchesWon = savedMatchesWon;
            careerKills = savedKills;
            careerDeaths = savedDeaths;
            careerAssists = savedAssists;
            careerTowers = savedTowers;
            mvpCount = savedMvpCount;
            mostKills = savedMostKills;
            careerMinions = savedMinionKills;
            lastPlayDay = dayStamp;
            dailyCounts = counts;
            dailyClaimed = savedDailyClaimed;
            signInDay = savedSignInDay;
            signInCount = savedSignInCount;
            achievementsClaimed = savedAchievementsClaimed;
            mailClaimed = savedMailClaimed;
            goldCards = Math.max(0, savedGoldCards);
            chests = Math.max(0, savedChests);
            doubleGoldMatches = Math.max(0, savedDoubleGoldMatches);
            GameProgress.customBuild = savedBuild;
            lastRecordId = savedLastRecordId;
            fontSize = savedFontSize;
            quality = savedQuality;
            // lowDetail is derived from quality, overriding the stored boolean.
            lowDetail = savedQuality == 2;
            touchButtons = savedTouchButtons;
            heroUpgrades = savedUpgrades;
            ownedSkins = savedOwnedSkins;
            equippedSkins = savedEquippedSkins;
            claimedEvents = savedClaimedEvents;
            eventMatches = Math.max(0, savedEventMatches);
            eventWins = Math.max(0, savedEventWins);
            frameRate = savedFrameRate;
            displayFlags = savedDisplayFlags;
            allyAiStyle = savedAllyAi;
            enemyAiStyle = savedEnemyAi;
            missionDay = savedMissionDay;
            claimedMissions = savedClaimedMissions;
            boughtOffers = savedBoughtOffers;
            missionProgress = savedMissionProgress;
            buildChoices = savedBuildChoices;
            rankPoints = Math.max(0, savedRankPoints);
            // The best rank points can never be lower than the current ones.
            bestRankPoints = Math.max(rankPoints, savedBestRankPoints);
            historyCount = Math.max(0, Math.min(15, savedHistoryCount));
            histMode = savedHist[0]; histHero = savedHist[1];
            histFlags = savedHist[2]; histKills = savedHist[3];
            histDeaths = savedHist[4]; histAssists = savedHist[5]; histRating = savedHist[6];
            for (int i = 0; i < 15; i++) {
                if (histMode[i] < 0 || histMode[i] >= 12) histMode[i] = 0;
                if (histHero[i] < 0 || histHero[i] >= 50) histHero[i] = 0;
            }
            // Runs after unlockFlags is applied, so a main hero that is no longer unlocked falls
            // back to hero 0.
            if (!isUnlocked(mainHero)) mainHero = 0;
        } catch (Throwable ex) {
            // Any read or validation failure resets to defaults, deletes the store and writes a
            // fresh save; the store is closed first because deleting an open store can fail.
            resetState();
            try {
                if (store != null) {
                    store.closeRecordStore();
                    store = null;
                }
                RecordStore.deleteRecordStore("VNA_SAVE_1");
            } catch (Throwable ignore) {}
            saveGame();
        } finally {
            try {
                if (store != null) store.closeRecordStore();
            } catch (Throwable ignore) {}
        }
    }

    static void saveGame() {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            // The first 4 bytes are a placeholder for the checksum; loadGame skips them when
            // summing, so nothing may be written before this int.
            out.writeInt(0); // checksum, ghi đè trước khi lưu xuống RMS
            // Format version 19; loadGame accepts 3..19, and every field added here must be read
            // in loadGame behind a matching version check in the same order.
            out.writeByte(19);
            out.writeUTF(playerName);
            out.writeInt(gold);
            out.writeInt(gems);
            out.writeLong(unlockFlags);
            out.writeShort(level);
            out.writeInt(exp);
            out.writeByte(mainHero);
            out.writeByte(spell);
            out.writeBoolean(soundOn);
            out.writeBoolean(musicOn);
            out.writeBoolean(lowDetail);
            out.writeByte(accentMode);
            out.writeByte(aiDifficulty);
            out.writeByte(modeEntry);
            out.writeInt(matchesPlayed);
            out.writeInt(matchesWon);
            out.writeInt(careerKills);
            out.writeInt(careerDeaths);
            out.writeInt(careerAssists);
            out.writeInt(careerTowers);
            out.writeInt(mvpCount);
            out.writeInt(mostKills);
            out.writeInt(careerMinions);
            out.writeInt(lastPlayDay);
            for (int i = 0; i < 5; i++) out.writeShort(dailyCounts[i]);
            out.writeInt(dailyClaimed);
            out.writeInt(signInDay);
            out.writeShort(signInCount);
            out.writeInt(achievementsClaimed);
            out.writeInt(mailClaimed);
            out.writeShort(goldCards);
            out.writeShort(chests);
            out.writeShort(doubleGoldMatches);
            out.write(customBuild);
            out.writeInt(lastRecordId);
            out.writeByte(fontSize);
            out.writeByte(quality);
            out.writeBoolean(touchButtons);
            out.write(heroUpgrades);
            out.write(ownedSkins);
            out.write(equippedSkins);
            out.writeInt(claimedEvents);
            // Clamped so the value fits in the signed short that loadGame reads back.
            out.writeShort(Math.min(30000, eventMatches));
            out.writeShort(Math.min(30000, eventWins));
            out.writeInt(rankPoints);
            out.writeInt(bestRankPoints);
            out.writeByte(historyCount);
            out.write(histMode); out.write(histHero); out.write(histFlags);
            out.write(histKills); out.write(histDeaths); out.write(histAssists); out.write(histRating);
            out.writeByte(frameRate);
            out.writeInt(displayFlags);
            out.writeByte(allyAiStyle);
            out.writeByte(enemyAiStyle);
            out.writeInt(missionDay);
            out.writeInt(claimedMissions);
            out.writeInt(boughtOffers);
            for (int i = 0; i < 16; i++) out.writeShort(missionProgress[i]);
            out.write(buildChoices);
            Tournament.saveState(out);
            out.flush();
            byte[] data = bos.toByteArray();
            int sum = 0;
            // Same rolling hash as loadGame, computed after all fields are written; any byte
            // appended after this point would not be covered.
            for (int i = 4; i < data.length; i++) sum = sum * 31 + data[i];
            data[0] = (byte)(sum >> 24);
            data[1] = (byte)(sum >> 16);
            data[2] = (byte)(sum >> 8);
            data[3] = (byte)sum;
            store = RecordStore.openRecordStore("VNA_SAVE_1", true);
            // The save always lives in record 1: it is created on first write and overwritten
            // afterwards.
            if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
            else store.setRecord(1, data, 0, data.length);
        } catch (Throwable ex) {
            GameCanvas.showToast("Không lưu được dữ liệu");
        } finally {
            try {
                if (store != null) store.closeRecordStore();
            } catch (Throwable ignore) {}
        }
    }

    static void eraseSave() {
        // Deleting a missing store throws, which is ignored so the reset and fresh save still
        // happen.
        try { RecordStore.deleteRecordStore("VNA_SAVE_1"); } catch (Throwable e) {}
        resetState();
        saveGame();
    }

    // ===== NHIỆM VỤ HẰNG NGÀY =====
    // Số ngày theo giờ VN (UTC+7).
    static int currentDay() {
        // Adds 7 hours (25200000 ms) before dividing by a day, so days roll over at local midnight
        // in UTC+7.
        return (int)((System.currentTimeMillis() + 25200000L) / 86400000L);
    }

    // Sang ngày mới thì xoá tiến trình nhiệm vụ — chỉ ghi đĩa khi thật sự sang ngày
    static void refreshDaily() {
        int today = currentDay();
        // Saves only on a real day change so repeated calls do not write storage every frame.
        if (lastPlayDay != today) {
            lastPlayDay = today;
            for (int i = 0; i < 5; i++) dailyCounts[i] = 0;
            dailyClaimed = 0;
            saveGame();
        }
    }

    /**
     * Level 1 needs 160 exp, level 2 needs 220.
     */
    static int expForNextLevel() { return 100 + level * 60; }

    static void addExp(int amount) {
        exp += amount;
        // A large gain can pass several levels at once; each level gained adds 10 gems.
        while (exp >= expForNextLevel()) {
            exp -= expForNextLevel();
            level++;
            gems += 10;
        }
    }

}
