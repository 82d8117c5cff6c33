/*
 * Loads champion and monster tuning from two bundled UTF-8 text resources into static arrays,
 * which are read by hero index (0..49), by skill slot (hero*3 + 0..2) or by monster row. load()
 * runs its body once. It pads the GameData skill rows, then parses "/tuong.txt" line by line as
 * key/value pairs that belong to the most recent "hero" line. It then fills defaults for stats
 * left unset, parses "/quai.txt", and derives per-hero attack letters and AP-caster flags. Inside
 * a line, values are space-separated key=value tokens read through findValue and findInt, which
 * fall back to a default when a key is absent or not numeric. Distances are stored scaled by
 * 15/100 and move speeds by 18/100.
 */
import java.io.InputStream;

final class ChampionConfig
{
    /**
     * Each hero owns three consecutive skill slots, so slot = hero*3 + 0..2.
     */
    static final int SKILL_COUNT = 50 * 3;
    /**
     * Columns: 0 hp, 1 mana, 2 ad, 3 ap, 4 arm, 5 mr, 6 move*18/100, 7 attack interval 100000/as,
     * 8 range*15/100. An hp of 0 or less after parsing marks a hero that had no stat line.
     */
    static int[][] heroStats = new int[50][9];
    static int[] colors = new int[50];
    static int[] difficulties = new int[50];
    /**
     * True when at least two of the hero's three skills have stat index 1 (AP). It is computed at
     * the end of load.
     */
    static boolean[] apCaster = new boolean[50];

    static String[] titles = new String[50];
    static String[] roles = new String[50];
    static String[] looks = new String[50];
    static String[] passiveNames = new String[50];
    static String[] passiveDescs = new String[50];
    static String[] combos = new String[50];
    static String[] skillNames = new String[SKILL_COUNT];
    static String[] skillDescs = new String[SKILL_COUNT];
    /**
     * Holds the text of the first parse exception, or else a count of defaulted stats. It is null
     * when neither happened.
     */
    static String loadError = null;
    /**
     * Set only at the end of load, including after errors, so later calls return at once and a
     * failed load is not retried.
     */
    private static boolean loaded = false;
    /**
     * Counts the defaults applied during load. It is never reset.
     */
    private static int defaultedCount;
    /**
     * One letter per hero from the "style" key. A char 0 means unset and becomes 's' in
     * GameData.attackLetters.
     */
    private static char[] styles = new char[50];
    /**
     * Percentages that default to 100 for every hero and are overwritten by a "bal" line.
     */
    static int[] damageBalance = new int[50];
    static int[] hpBalance = new int[50];
    /**
     * Order is hp, mana, ad, ap, arm, mr. A "grow" line replaces all six, and any key it lacks
     * falls back to these same starting numbers.
     */
    static int[] growth = new int[] {6, 6, 4, 5, 3, 2};

    /**
     * The position in this list is stored in passive[0]. Entry 0 is empty, so a missing or unknown
     * type leaves 0.
     */
    private static String[] passiveTypes = new String[]
            {
                    "", "MARKHIT", "MARKSKILL", "NTH", "LOWSHIELD", "CHARGE", "RAGE", "STACKANY", "BURN", "SKILLSLOW", "HITARMOR", "AFTERDASH", "STACKAS", "STILLRANGE", "IDLESHIELD", "HEALSHIELD", "MOVECHARGE", "AFTERSKILL", "RIFT", "ALLYARMOR", "SKILLCHARGE", "PET", "LOWARMOR", "BUSHREGEN", "CHASE", "SKILLORB", "MOVEHASTE", "BACKSTAB", "CURSE", "SKILLSHIELD", "STACKAD", "AMBUSH", "AFTERNSKILL", "HEALBOOST"
            };
    /**
     * Column 0 is the type index; columns 14 and 18 are scaled by 15/100 and the rest are stored
     * as written.
     */
    static int[][] passiveStats = new int[50][23];

    /**
     * The position is stored in skill[0], so an unknown kind leaves 0, the same as CONE.
     */
    private static String[] skillKinds = new String[]
            {
                    "CONE", "NOVA", "DASH", "PROJ", "PIERCE", "METEOR", "SHIELD", "HEAL", "BUFF", "STEALTH", "CHAIN", "BLINK", "ZONE", "VOLLEY", "BURST", "BERSERK", "ROLL", "GUARD", "TRANS", "SUMMON", "ATTACH"
            };
    /**
     * A name in a monster line selects the monsterStats row with the same index.
     */
    private static String[] monsterNames = new String[]
            {
                    "small", "blue", "red", "river", "abyss1", "abyss2", "abyss3", "slayer1", "slayer2", "slayer3"
            };
    /**
     * The position becomes stats[13] of a monster row.
     */
    private static String[] monsterRewards = new String[]
            {
                    "none", "bluebuff", "redbuff", "river", "minions", "power"
            };
    static int[][] monsterStats = new int[10][14];
    static String[] monsterTitles = new String[10];

    /**
     * Multiplies before dividing and truncates, e.g. 180 gives 2700/100 = 27, and 6 gives 90/100 =
     * 0.
     */
    static int scale15(int value)
    {
        return value * 15 / 100;
    }

    static void load()
    {
        if(loaded)
            return;
        // Heroes with no "bal" line keep these 100% values.
        for(int i = 0; i < 50; i++)
        {
            damageBalance[i] = 100;
            hpBalance[i] = 100;
        }
        // parseSkill writes indices 0..61, so shorter rows are copied into a 62-entry array that
        // keeps their values and zero-fills the rest. GameData.skillRows must hold at least
        // SKILL_COUNT rows.
        for(int i = 0; i < SKILL_COUNT; i++)
            if(GameData.skillRows[i].length < 62)
            {
                int[] next = new int[62];
                System.arraycopy(GameData.skillRows[i], 0, next, 0, GameData.skillRows[i].length);
                GameData.skillRows[i] = next;
            }
        try
        {
            // An exception while reading or parsing jumps to the catch below and skips the rest of
            // the file. Values already set are kept, and the default pass still runs.
            String text = readResource("/tuong.txt");
            // While this is -1, every line except "grow" and "hero" is skipped.
            int hero = -1;
            int pos = 0;
            int length = text.length();
            while(pos < length)
            {
                // For a last line with no newline, end becomes length and pos moves past it, which
                // ends the loop.
                int end = text.indexOf('\n', pos);
                if(end < 0)
                    end = length;
                String line = text.substring(pos, end).trim();
                pos = end + 1;
                if(line.length() == 0 || line.charAt(0) == '#')
                    continue;
                // The key is the text before the first space; a line with no space gets an empty
                // value.
                int space = line.indexOf(' ');
                String key = space < 0 ? line : line.substring(0, space);
                String value = space < 0 ? "" : line.substring(space + 1).trim();
                if(key.equals("grow"))
                {
                    growth[0] = findInt(value, "hp", 6);
                    growth[1] = findInt(value, "mana", 6);
                    growth[2] = findInt(value, "ad", 4);
                    growth[3] = findInt(value, "ap", 5);
                    growth[4] = findInt(value, "arm", 3);
                    growth[5] = findInt(value, "mr", 2);
                    continue;
                }
                if(key.equals("hero"))
                {
                    // A non-numeric value throws and ends parsing through the catch. An
                    // out-of-range number sets -1, so the lines after it are ignored until the
                    // next valid "hero".
                    hero = Integer.parseInt(value);
                    if(hero < 0 || hero >= 50)
                        hero = -1;
                    continue;
                }
                if(hero < 0)
                    continue;
                if(key.equals("title"))
                {
                    titles[hero] = value;
                    continue;
                }
                if(key.equals("bal"))
                {
                    damageBalance[hero] = findInt(value, "dmg", 100);
                    hpBalance[hero] = findInt(value, "hp", 100);
                    continue;
                }
                if(key.equals("roles"))
                {
                    roles[hero] = value;
                    continue;
                }
                if(key.equals("look"))
                {
                    looks[hero] = value;
                    continue;
                }
                if(key.equals("pasn"))
                {
                    passiveNames[hero] = value;
                    continue;
                }
                if(key.equals("pasd"))
                {
                    passiveDescs[hero] = value;
                    continue;
                }
                if(key.equals("combo"))
                {
                    combos[hero] = value;
                    continue;
                }
                if(key.equals("diff"))
                {
                    difficulties[hero] = Integer.parseInt(value);
                    continue;
                }
                if(key.equals("style"))
                {
                    styles[hero] = value.charAt(0);
                    continue;
                }
                if(key.equals("col"))
                {
                    // Parsed as hex, e.g. "ff8800" gives 16746496.
                    colors[hero] = Integer.parseInt(value, 16);
                    continue;
                }
                if(key.equals("lane"))
                {
                    GameData.heroLanes[hero] = Integer.parseInt(value);
                    continue;
                }
                if(key.equals("role"))
                {
                    // Stores the index 0..5; a name that matches nothing leaves the previous role.
                    // The default pass later treats 1, 2 and 5 as spell roles.
                    String[] roleNames = new String[] {"FIGHT", "MM", "MAGE", "TANK", "ASSA", "SUP"};
                    for(int i = 0; i < 6; i++)
                        if(roleNames[i].equals(value))
                            GameData.heroRoles[hero] = i;
                    continue;
                }
                if(key.equals("stat"))
                {
                    int[] stat = heroStats[hero];
                    stat[0] = findInt(value, "hp", 3000);
                    stat[1] = findInt(value, "mana", 500);
                    stat[2] = findInt(value, "ad", 150);
                    stat[3] = findInt(value, "ap", 0);
                    stat[4] = findInt(value, "arm", 80);
                    stat[5] = findInt(value, "mr", 70);
                    // E.g. move 350 gives 63 and range 180 gives 27. Attack speed 70 gives
                    // 100000/70 = 1428, and the floor of 20 caps the interval at 5000 and avoids
                    // dividing by zero.
                    stat[6] = findInt(value, "move", 350) * 18 / 100;
                    stat[8] = findInt(value, "range", 180) * 15 / 100;
                    stat[7] = 100000 / Math.max(20, findInt(value, "as", 70));
                    continue;
                }
                if(key.equals("pas"))
                {
                    int[] passive = passiveStats[hero];
                    String type = findValue(value, "type");
                    // Starts at 1 to skip the empty entry.
                    for(int i = 1; i < 34; i++)
                        if(passiveTypes[i].equals(type))
                            passive[0] = i;
                    passive[1] = findInt(value, "n", 0);
                    passive[2] = findInt(value, "dur", 0);
                    passive[3] = findInt(value, "base", 0);
                    passive[4] = findInt(value, "ratio", 0);
                    // statIndex maps AP to 1, HP to 2 and anything else, including absent, to 0.
                    passive[5] = statIndex(findValue(value, "stat"));
                    passive[6] = "M".equals(findValue(value, "dmg")) ? 1 : 0;
                    passive[7] = findInt(value, "slow", 0);
                    passive[8] = findInt(value, "slowms", 0);
                    passive[9] = findInt(value, "cd", 0);
                    passive[10] = findInt(value, "pct", 0);
                    passive[11] = findInt(value, "thr", 0);
                    passive[12] = findInt(value, "per", 0);
                    passive[13] = findInt(value, "period", 0);
                    passive[14] = findInt(value, "range", 0) * 15 / 100;
                    passive[15] = findInt(value, "hpp", 0);
                    passive[16] = findInt(value, "max", 0);
                    passive[17] = findInt(value, "sh", 0);
                    passive[18] = findInt(value, "rad", 0) * 15 / 100;
                    passive[19] = findInt(value, "full", 0);
                    passive[20] = findInt(value, "onhit", 0);
                    passive[21] = findInt(value, "onblink", 0);
                    passive[22] = findInt(value, "permil", 0);
                    continue;
                }
                // Keys "s1".."s3" carry a full skill; charAt(1) - 49 turns '1'..'3' into 0..2,
                // e.g. hero 4 with "s2" writes slot 12 + 1 = 13.
                if(key.length() == 2 && key.charAt(0) == 's' && key.charAt(1) >= '1' && key.charAt(1) <= '3')
                {
                    parseSkill(GameData.skillRows[hero * 3 + key.charAt(1) - 49], value);
                    continue;
                }
                // Three-letter keys use suffix 'n' for the name and 'd' for the description; any
                // other suffix is ignored.
                if(key.length() == 3 && key.charAt(0) == 's' && key.charAt(1) >= '1' && key.charAt(1) <= '3')
                {
                    int slot = hero * 3 + key.charAt(1) - 49;
                    if(key.charAt(2) == 'n')
                        skillNames[slot] = value;
                    else if(key.charAt(2) == 'd')
                        skillDescs[slot] = value;
                }
            }
        }
        catch(Throwable t)
        {
            t.printStackTrace();
            loadError = new StringBuffer("tuong.txt: ").append(t).toString();
        }
        // Runs even after a parse failure. A hero without hp gets a full set of role-based base
        // stats.
        for(int hero = 0; hero < 50; hero++)
        {
            int[] stat = heroStats[hero];
            int role = GameData.heroRoles[hero];
            // Roles 1, 2 and 5 are MM, MAGE and SUP in the role list.
            boolean spell = role == 1 || role == 2 || role == 5;
            if(stat[0] <= 0)
            {
                stat[0] = spell ? 3000 : 3600;
                stat[1] = 500;
                stat[2] = spell ? 170 : 200;
                // Role 1 gets 40 ap, roles 2 and 5 get 150, and non-spell roles get 40.
                stat[3] = spell && role != 1 ? 150 : 40;
                stat[4] = 75;
                stat[5] = 65;
                defaultedCount++;
            }
            // 63, 1428 and 27 equal the parse defaults move 350, as 70 and range 180 after
            // scaling.
            if(stat[6] <= 0)
                stat[6] = 63;
            if(stat[7] <= 0)
                stat[7] = 1428;
            // Spell heroes with a scaled range under 60 are raised and counted, e.g. role 1 with
            // range 300 parses to 45 and becomes 82.
            if(spell && stat[8] < 60)
            {
                stat[8] = role == 1 ? 82 : 75;
                defaultedCount++;
            }
            if(!spell && stat[8] <= 0)
                stat[8] = 27;
        }
        // The defaults count is reported only when no parse error was recorded.
        if(defaultedCount > 0 && loadError == null)
            loadError = new StringBuffer().append(defaultedCount).append(" chỉ số tướng phải dùng mặc định").toString();
        try
        {
            // A failure here is printed but does not set loadError.
            loadMonsters(readResource("/quai.txt"));
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < 50; i++)
            sb.append(styles[i] == 0 ? 's' : styles[i]);
        GameData.attackLetters = sb.toString();
        // Column 13 of a skill row holds its statIndex, e.g. two skills with stat=AP make the hero
        // an AP caster.
        for(int i = 0; i < 50; i++)
        {
            int count = 0;
            for(int s = 0; s < 3; s++)
                if(GameData.skillRows[i * 3 + s][13] == 1)
                    count++;
            apCaster[i] = count >= 2;
        }
        loaded = true;
    }

    /**
     * Reads the whole stream into a byte array that doubles when full (4096, 8192, ...), then
     * decodes it. Any failure, including a missing resource, is rethrown unchecked through
     * undeclaredThrowable.
     */
    private static String readResource(String file)
    {
        try
        {
            InputStream stream = ChampionConfig.class.getResourceAsStream(file);
            if(stream == null)
                throw new Exception("missing " + file);
            byte[] data = new byte[4096];
            int size = 0;
            // Keeps reading while read returns more than 0; the buffer is grown whenever it fills,
            // so there is always room to read.
            for(int n = 0; (n = stream.read(data, size, data.length - size)) > 0; )
            {
                size += n;
                if(size == data.length)
                {
                    byte[] next = new byte[data.length << 1];
                    System.arraycopy(data, 0, next, 0, size);
                    data = next;
                }
            }
            stream.close();
            // Decode UTF-8 (1 to 3 byte sequences) by hand
            char[] text = new char[size];
            int j = 0;
            for(int i = 0; i < size; )
            {
                // The lead byte sets the length: below 128 is one byte, below 224 is two (5+6
                // bits), and anything else is three (4+6+6 bits). E.g. bytes C3 A0 give (3 << 6) |
                // 32 = 224.
                int c = data[i] & 255;
                if(c < 128)
                {
                    text[j++] = (char)c;
                    i++;
                }
                else if(c < 224)
                {
                    text[j++] = (char)((c & 31) << 6 | data[i + 1] & 63);
                    i += 2;
                }
                else
                {
                    text[j++] = (char)((c & 15) << 12 | (data[i + 1] & 63) << 6 | data[i + 2] & 63);
                    i += 3;
                }
            }
            // j never exceeds size, because each char consumes at least one byte.
            return new String(text, 0, j);
        }
        catch(Throwable t)
        {
            throw ChampionConfig.<RuntimeException>undeclaredThrowable(t);
        }
    }

    /**
     * Returns the text after "key=" up to the next space, or null when absent. A match counts only
     * at the start of the line or after a space, so "hp" in "maxhp=5 hp=9" skips the hit at 3 and
     * returns "9". Because the '=' is part of the search, "hp=" never matches "hpmin=".
     */
    private static String findValue(String line, String key)
    {
        int start = 0;
        while(true)
        {
            start = line.indexOf(new StringBuffer().append(key).append("=").toString(), start);
            if(start < 0)
                return null;
            if(start == 0 || line.charAt(start - 1) == ' ')
                break;
            start++;
        }
        start += key.length() + 1;
        int end = line.indexOf(' ', start);
        if(end < 0)
            return line.substring(start);
        return line.substring(start, end);
    }

    /**
     * An empty or non-numeric value returns the fallback, e.g. "cd=abc" gives fallback.
     */
    private static int findInt(String line, String key, int fallback)
    {
        String text = findValue(line, key);
        if(text == null || text.length() == 0)
            return fallback;
        try
        {
            return Integer.parseInt(text);
        }
        catch(Throwable ignored)
        {
            return fallback;
        }
    }

    private static int statIndex(String stat)
    {
        if("AP".equals(stat))
            return 1;
        if("HP".equals(stat))
            return 2;
        return 0;
    }

    /**
     * Zeroes the whole row first, so keys absent from the line read 0 rather than values left from
     * an earlier parse. Only cd (8000) and hits (1) have non-zero defaults.
     */
    private static void parseSkill(int[] skill, String line)
    {
        for(int i = 0; i < skill.length; i++)
            skill[i] = 0;
        String kind = findValue(line, "kind");
        for(int i = 0; i < 21; i++)
            if(skillKinds[i].equals(kind))
                skill[0] = i;
        skill[1] = findInt(line, "cd", 8000);
        skill[2] = findInt(line, "mana", 0);
        skill[3] = findInt(line, "base", 0);
        skill[4] = findInt(line, "ratio", 0);
        skill[5] = "M".equals(findValue(line, "dmg")) ? 1 : 0;
        skill[13] = statIndex(findValue(line, "stat"));
        skill[6] = findInt(line, "range", 0) * 15 / 100;
        skill[7] = findInt(line, "rad", 0) * 15 / 100;
        skill[8] = findInt(line, "slow", 0);
        skill[9] = findInt(line, "cc", 0);
        skill[10] = findInt(line, "dur", 0);
        skill[11] = findInt(line, "n", 0);
        skill[12] = findInt(line, "slowms", 0);
        // Clamped to at least 1, so "hits=0" stores 1.
        skill[14] = Math.max(1, findInt(line, "hits", 1));
        skill[15] = findInt(line, "pierce", 0);
        skill[16] = findInt(line, "fall", 0);
        skill[17] = findInt(line, "knock", 0) * 15 / 100;
        skill[18] = findInt(line, "delay", 0);
        skill[19] = findInt(line, "ls", 0);
        skill[20] = findInt(line, "pull", 0);
        skill[21] = findInt(line, "dr", 0);
        skill[22] = findInt(line, "smove", 0);
        skill[23] = findInt(line, "smovems", 0);
        skill[24] = findInt(line, "adp", 0);
        skill[25] = findInt(line, "bonus", 0);
        skill[26] = findInt(line, "ticks", 0);
        skill[27] = findInt(line, "total", 0);
        skill[28] = findInt(line, "burst", 0);
        skill[29] = findInt(line, "leap", 0);
        skill[30] = findInt(line, "hitnow", 0);
        skill[31] = findInt(line, "trap", 0);
        skill[32] = findInt(line, "sh", 0);
        skill[33] = findInt(line, "shr", 0);
        skill[34] = findInt(line, "hpp", 0);
        skill[35] = findInt(line, "cdq", 0);
        skill[36] = findInt(line, "shred", 0);
        skill[37] = findInt(line, "shredms", 0);
        skill[38] = findInt(line, "target", 0);
        skill[39] = findInt(line, "rep", 0);
        skill[40] = findInt(line, "cmove", 0);
        skill[41] = findInt(line, "trail", 0);
        skill[42] = findInt(line, "burn", 0);
        skill[43] = findInt(line, "burnb", 0);
        skill[44] = findInt(line, "burnr", 0);
        skill[45] = findInt(line, "stealth", 0);
        skill[46] = findInt(line, "self", 0);
        skill[47] = findInt(line, "front", 0);
        skill[48] = findInt(line, "atstart", 0);
        skill[49] = findInt(line, "amove", 0);
        skill[50] = findInt(line, "w", 0) * 15 / 100;
        skill[51] = findInt(line, "period", 0);
        skill[52] = findInt(line, "splash", 0);
        skill[53] = findInt(line, "sslow", 0);
        skill[54] = findInt(line, "zb", 0);
        skill[55] = findInt(line, "zr", 0);
        skill[56] = findInt(line, "zdur", 0);
        skill[57] = findInt(line, "ally", 0);
        skill[58] = findInt(line, "heal", 0);
        skill[59] = findInt(line, "expl", 0) * 15 / 100;
        skill[60] = findInt(line, "as", 0);
        skill[61] = findInt(line, "dmgp", 0);
    }

    /**
     * Only lines starting with "quai " are used, and the first token after that is the monster
     * name. Unknown names are skipped, and a later line with the same name overwrites the row.
     */
    private static void loadMonsters(String text)
    {
        int pos = 0;
        for(int length = text.length(); pos < length; )
        {
            int end = text.indexOf('\n', pos);
            if(end < 0)
                end = length;
            String line = text.substring(pos, end).trim();
            pos = end + 1;
            if(!line.startsWith("quai "))
                continue;
            line = line.substring(5).trim();
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            int index = -1;
            for(int i = 0; i < 10; i++)
                if(monsterNames[i].equals(name))
                    index = i;
            if(index < 0)
                continue;
            int[] stats = monsterStats[index];
            stats[0] = findInt(line, "hp", 3000);
            stats[1] = findInt(line, "hpmin", 0);
            stats[2] = findInt(line, "arm", 20);
            stats[3] = findInt(line, "mr", 20);
            stats[4] = findInt(line, "taken", 100);
            stats[5] = findInt(line, "ad", 80);
            stats[6] = findInt(line, "atk", 1200);
            stats[7] = findInt(line, "range", 175) * 15 / 100;
            stats[8] = findInt(line, "move", 230) * 18 / 100;
            stats[9] = findInt(line, "gold", 50);
            stats[10] = findInt(line, "xp", 50);
            stats[11] = findInt(line, "first", 0);
            stats[12] = findInt(line, "respawn", 120000);
            // A reward that matches nothing leaves the previous stats[13], which starts at 0
            // ("none").
            String reward = findValue(line, "reward");
            for(int i = 0; i < 6; i++)
                if(monsterRewards[i].equals(reward))
                    stats[13] = i;
            // Values end at a space, so a title writes spaces as underscores, e.g. "a_b" becomes
            // "a b". With no title, the name is used.
            String title = findValue(line, "ten");
            monsterTitles[index] = title == null ? name : title.replace('_', ' ');
        }
    }

    static int monsterRow(int kind, int level)
    {
        // The level is clamped to a step of 0..2. Kinds 3 and 4 then take rows 4..6 and 7..9,
        // kinds 0..2 map directly, and any other kind gets row 3.
        int step = Math.max(0, Math.min(2, level - 1));
        // E.g. kind 3 at level 5 gives step 2 and row 6, while level 0 gives step 0 and row 4.
        switch(kind)
        {
        default:
            return 3;
        case 0:
            return 0;
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            return 4 + step;
        case 4:
            return 7 + step;
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException undeclaredThrowable(Throwable t) throws T
    {
        // At the call site T is inferred as RuntimeException, so the cast is unchecked and no
        // throws clause is needed. The RuntimeException return type lets callers write throw in
        // front of the call.
        throw (T)t;
    }
}
