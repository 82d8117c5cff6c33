/*
 * Runs a daily events screen with two kinds of content: 30 missions (a fixed sign-in plus 29
 * rolled ones) that pay a reward once their counter reaches a target, and a shop of six one-day
 * offers. refreshDaily rolls the day's content from a seed built only from the day number, and
 * resets the saved per-day state in GameProgress; countClaimable, updateProgress, paintList and
 * claimSelected call it first. updateProgress feeds match results into the
 * GameProgress.missionProgress counters. paintList draws the list and a detail panel, and records
 * the layout in static fields. moveSelection, handlePointer and claimSelected read that layout and
 * the selection state in EventScreen to claim rewards or buy offers.
 */
import javax.microedition.lcdui.Graphics;

final class DailyCheckIn {

    /* ---- mission catalogue ----------------------------------------------- */
    private static String achievementTitles[] = {
        "Khởi động",
        "Chiến thắng",
        "Sát thủ",
        "Đồng đội",
        "Phá trụ",
        "Nông dân",
        "Ngôi sao",
        "Leo rank",
        "Giải trí",
        "Vai trò hôm nay",
        "Đại gia",
        "Bất tử",
        "Tướng của ngày",
        "Săn rồng"
    };

    /**
     * Templates indexed by mission kind, like the titles, counterIndex and targets. All four hold
     * 14 entries in the same kind order, which must match the counter numbers passed to
     * addProgress in updateProgress. {n} becomes the tier target, {role} the role of the day and
     * {hero} the hero of the day.
     */
    private static String achievementDescriptions[] = {
        "Chơi {n} trận (không tính luyện tập).",
        "Thắng {n} trận.",
        "Hạ {n} tướng địch.",
        "Có {n} lần hỗ trợ hạ gục.",
        "Phá {n} trụ.",
        "Hạ {n} lính hoặc quái.",
        "Được MVP {n} lần.",
        "Chơi {n} trận Đấu xếp hạng.",
        "Chơi {n} trận ở chế độ giải trí (10v10, Ulti, Thần tài, Siêu cấp, Siêu tốc, Cờ).",
        "Chơi {n} trận bằng tướng {role}.",
        "Kiếm {n} vàng trong trận.",
        "Thắng {n} trận mà chết không quá 3 lần.",
        "Chơi {n} trận với {hero}.",
        "Đội bạn hạ {n} con rồng."
    };

    // progress counter in GameProgress.missionProgress used by each mission kind
    private static int counterIndex[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };

    /** Goal per mission kind, one number per tier (I, II, III). */
    private static int targets[][] = {
        {1, 2, 4},
        {1, 2, 3},
        {5, 12, 25},
        {8, 20, 40},
        {1, 3, 6},
        {40, 100, 200},
        {1, 2, 3},
        {1, 2, 3},
        {1, 2, 3},
        {1, 2, 3},
        {3000, 8000, 15000},
        {1, 2, 3},
        {1, 2, 3},
        {1, 3, 5}
    };

    private static String tierNames[] = { "I", "II", "III" };
    /**
     * Indexed by reward type, in the order of the RW_ constants below.
     */
    private static String rewardTypeNames[] =
        { "vàng", "ngọc", "rương", "thẻ x2 vàng", "trang phục ngẫu nhiên" };
    // reward types
    private static final int RW_GOLD = 0;
    private static final int RW_GEMS = 1;
    private static final int RW_CHEST = 2;
    private static final int RW_GOLDCARD = 3;
    private static final int RW_SKIN = 4;

    /* ----------------------------- daily roll -----------------------------*/
    private static int lastDay = -1;
    /**
     * State of nextRandom; refreshDaily reseeds it from the day number before each roll.
     */
    private static int randomState;
    private static int roleIndex;       // role of the day
    private static int heroIndex;       // hero of the day

    /** Per slot: which mission, which tier and the reward. Slot 0 is the
     *  fixed sign-in. Everything is rolled once a day. */
    private static int missionKind[] = new int[ 30 ];
    /**
     * Holds tier indexes for slots 1..29; missionKind beside it holds kind 0..13, or -1 for the
     * sign-in slot.
     */
    private static int missionTier[] = new int[ 30 ]; // 0/1/2 = I/II/III
    /**
     * One RW_ constant per slot; rewardAmount holds how many of that type the slot pays.
     */
    private static int rewardType[] = new int[ 30 ];
    private static int rewardAmount[] = new int[ 30 ];

    /* ------------------ shop: 6 packages, rolled once a day ---------------*/
    // 0,1 discounted skins - 2 discounted hero - 3 chest - 4 gold cards - 5 gold bag
    private static int slotOrder[] = new int[ 6 ];
    /**
     * Holds -1 for offers without a hero (slots 3..5) and a hero id for slots 0..2.
     */
    private static int slotHeroId[] = new int[ 6 ];
    private static int slotSkinLevel[] = new int[ 6 ];
    /**
     * Price is in gems or in gold, as slotUsesGems says for the same slot.
     */
    private static int slotPrice[] = new int[ 6 ];
    private static boolean slotUsesGems[] = new boolean[ 6 ];

    /* ----------------------------- layout ---------------------------------*/
    private static int listX;
    /**
     * These layout fields are written by paintList and paintDetail on every paint; handlePointer
     * hit-tests taps against them.
     */
    private static int listY;
    private static int listWidth;
    private static int rowHeight;
    private static int visibleRows;
    private static int detailX;
    private static int detailY;
    private static int detailWidth;
    private static int detailHeight;
    private static int buttonX;
    private static int buttonY;
    private static int buttonWidth;
    private static int buttonHeight;

    /**
     * Linear congruential step on randomState, where int overflow simply wraps as part of the
     * sequence. Bits 16 to 30 give 0..32767, reduced modulo bound, so the result lies in
     * 0..bound-1 for bounds up to 32768. A bound of 0 or less becomes 1 and yields 0. Each call
     * advances the state, so the number and order of calls in refreshDaily fix every later value
     * of the day's roll.
     */
    private static int nextRandom( int bound ) {
        randomState = randomState * 1103515245 + 12345;
        return ( ( randomState >>> 16 ) & 0x7FFF ) % Math.max( 1, bound );
    }

    /* =========================== DATA ===================================*/
    /**
     * Resets the daily counters when the day changes and rolls the day's
     * missions, rewards and shop from a seed derived from the day number,
     * so the same day always yields the same roll.
     */
    static void refreshDaily() {
        int day = GameProgress.currentDay();
        // new day: clear claimed/bought marks and counters, sign-in counts at once
        if ( GameProgress.missionDay != day ) {
            GameProgress.missionDay = day;
            GameProgress.claimedMissions = 0; GameProgress.boughtOffers = 0;
            // All 16 counters are cleared, including 15, the match score total. Setting 14 to 1
            // afterwards makes the sign-in slot claimable at once, since its target is 1.
            for ( int i = 0; i < 16; i++ ) GameProgress.missionProgress[ i ] = 0;
            GameProgress.missionProgress[ 14 ] = 1;
            // Saved at once so the reset survives a restart; the saved missionDay is what prevents
            // a second reset later the same day.
            GameProgress.saveGame();
        }

        // lastDay is a per-process cache, separate from the saved missionDay. The roll lives only
        // in static arrays, so it must be rebuilt after a restart even when the saved day already
        // matches, and it is skipped on later calls the same day.
        if ( lastDay == day ) return;
        lastDay = day;
        // Seed example: day 100 gives 100*7919+17 = 791917. Because only the day feeds the seed,
        // every session rolls the same missions, rewards and shop for a given day.
        randomState = day * 7919 + 17;

        // The role of the day is 0..5; updateProgress compares it with GameData.heroRoles of the
        // hero played.
        roleIndex = nextRandom( 6 );

        // hero of the day is picked among the heroes that qualify
        int[] freeHeroes = new int[ 64 ];
        int freeCount = 0;
        for ( int h = 0; h < 50; h++ )
            if ( GameData.isFree( h ) ) freeHeroes[ freeCount++ ] = h;
        // Relies on at least one available hero among ids 0..49; with none, nextRandom(0) returns
        // 0 and freeHeroes[0] is read as hero 0.
        heroIndex = freeHeroes[ nextRandom( freeCount ) ];

        /* ---------- mission slots: sign-in + 29 rolled ---------------------*/
        boolean taken[] = new boolean[ 3 * 14 ];
        // slot 0 is the sign-in
        missionKind[ 0 ] = -1;
        rewardType[ 0 ] = RW_GOLD;
        rewardAmount[ 0 ] = 300;
        // Rejection sampling of 29 distinct (kind, tier) pairs out of the 42; the loop ends
        // because 29 never exceeds 42, and pickedCount advances only on a new pick.
        for ( int pickedCount = 1; pickedCount < 30; ) {
            int pick = nextRandom( 3 * 14 );
            if ( !taken[pick] ) { taken[pick] = true; pickedCount++; }
        }
        // Slots are filled in ascending pick index, not in draw order, so the list is sorted by
        // kind and then tier. For example, pick 17 becomes kind 5 with tier index 2 (III).
        int slot = 1;
        for ( int i = 0; i < 3 * 14; i++ ) {
            if ( taken[i] ) {
                missionKind[ slot ] = i / 3; // 14 kinds, 3 tiers each
                missionTier[ slot ] = i % 3;
                slot++;
            }
        }
        // rewards by tier; at most two random skins a day, only on tier III
        // of kinds 1, 6 and 11
        int skinRolls = 0;
        // Reward draws happen after all mission picks and in slot order, so any change to the pick
        // loop also shifts every reward.
        for ( int i = 1; i < 30; i++ ) {
            int tier = missionTier[i];
            int kind = missionKind[i];
            if ( tier == 0 ) {                       // I
                rewardType[ i ] = RW_GOLD;
                rewardAmount[ i ] = 300 + nextRandom( 4 ) * 50;
            } else if ( tier == 1 ) {                // II: gold or gems
                // Tier II has an even chance of 800..1200 gold in steps of 100, or of 10, 15 or 20
                // gems.
                if ( nextRandom( 2 ) == 0 ) {
                    rewardType[ i ] = RW_GOLD;
                    rewardAmount[ i ] = 800 + nextRandom( 5 ) * 100;
                } else {
                    rewardType[ i ] = RW_GEMS;
                    rewardAmount[ i ] = 10 + nextRandom( 3 ) * 5;
                }
            } else {                                 // III
                // choice is drawn even when the slot ends up with a skin, so the random sequence
                // for later slots does not depend on which branch runs.
                int choice = nextRandom( 4 );
                // Only the first two qualifying tier III slots in list order get the skin; any
                // further one falls through to choice.
                if ( ( kind == 1 || kind == 6 || kind == 11 )
                     && skinRolls < 2 ) {
                    rewardType[ i ] = RW_SKIN;
                    rewardAmount[ i ] = 1;
                    skinRolls++;
                } else if ( choice == 0 ) {
                    rewardType[ i ] = RW_GEMS;
                    // Gives 25, 30 or 35 gems.
                    rewardAmount[ i ] = 25 + nextRandom( 3 ) * 5;
                } else if ( choice == 1 ) {
                    rewardType[ i ] = RW_CHEST;
                    rewardAmount[ i ] = 1;
                } else if ( choice == 2 ) {
                    rewardType[ i ] = RW_GOLDCARD;
                    rewardAmount[ i ] = 1 + nextRandom( 2 );   // 1..2 cards
                } else {
                    rewardType[ i ] = RW_GOLD;
                    // Gives 1500 to 2000 gold in steps of 100.
                    rewardAmount[ i ] = 1500 + nextRandom( 6 ) * 100;
                }
            }
        }

        /* ----------------------------- shop packages ---------------------*/
        for ( int s = 0; s < 6; s++ ) { slotOrder[s] = s; slotHeroId[s] = -1; slotSkinLevel[s] = 0; }
        // 0..1: a skin at half its grade price, paid in gems
        for ( int s = 0; s < 2; s++ ) {
            // A skin offer may name any hero 0..49, even one the player lacks; claimSelected then
            // refuses the purchase. The level is 1..maxLevels-1, so level 0 is never offered. The
            // price is half the gem price of the skin's grade, rounded down.
            slotHeroId[ s ] = nextRandom( 50 );
            slotSkinLevel[ s ] = 1 + nextRandom( HeroSkins.maxLevels[ slotHeroId[s] ] - 1 );
            slotPrice[ s ] = HeroSkins.rankGemPrices[ HeroSkins.getSkinRank( slotHeroId[s], slotSkinLevel[s] ) ] / 2;
            slotUsesGems[ s ] = true;
        }
        // 2: a hero at half price, paid in gold
        slotHeroId[ 2 ] = 10 + nextRandom( 40 );
        // The hero offer draws 10 + 0..39, so hero ids 0..9 are never offered. The price is half
        // the gold price of the hero's price tier, rounded down.
        slotPrice[ 2 ] = GameData.tierPrices[ GameData.heroPriceTiers[ slotHeroId[2] ] ] / 2;
        slotUsesGems[ 2 ] = false;
        // 3: 1 lucky chest; 4: 3 double-gold cards; 5: 2.000 gold
        slotPrice[ 3 ] = 600; slotUsesGems[ 3 ] = false;
        // Slots 3..5 keep slotHeroId -1 from the reset loop above; paintDetail uses that to draw a
        // text badge instead of a hero icon.
        slotPrice[ 4 ] = 40; slotUsesGems[ 4 ] = true;
        slotPrice[ 5 ] = 30; slotUsesGems[ 5 ] = true;
    }

    /**
     * The sign-in slot always has target 1. Other slots read targets by kind and tier; for
     * example, kind 2 at tier II needs 12 kills.
     */
    private static int getTarget( int i ) {
        return i == 0 ? 1 : targets[ missionKind[i] ][ missionTier[i] ];
    }

    private static int getProgress( int i ) {
        // progress lives in the global counters; counter 14 is the sign-in
        short cur = i == 0 ? GameProgress.missionProgress[ 14 ] : GameProgress.missionProgress[ counterIndex[ missionKind[i] ] ];
        // gold is counted in hundreds
        return missionKind[i] == 10 ? cur * 100 : cur;
    }

    private static boolean isClaimed( int i ) {
        // GameProgress.claimedMissions holds one claimed bit per slot, 30 slots, so it fits in an int.
        return ( GameProgress.claimedMissions & ( 1 << i ) ) != 0;
    }

    /**
     * Progress above the target still counts as claimable; only the claimed bit blocks a second
     * claim.
     */
    private static boolean isClaimable( int i ) {
        return !isClaimed( i ) && getProgress( i ) >= getTarget( i );
    }

    /** number of finished but unclaimed missions */
    static int countClaimable() {
        // Refreshing first makes a new day clear the claimed bits and counters before counting;
        // the result lies in 0..30.
        refreshDaily();
        int n = 0;
        for ( int i = 0; i < 30; i++ ) if ( isClaimable( i ) ) n++;
        return n;
    }

    /**
     * Joins the kind title and the tier numeral; for example, kind 4 with tier index 1 gives the
     * tower title followed by II.
     */
    private static String getSlotTitle( int i ) {
        if ( i == 0 ) return "Điểm danh hôm nay";
        return achievementTitles[ missionKind[i] ] + " " + tierNames[ missionTier[i] ];
    }

    /**
     * Replaces only the first occurrence. When the token is absent the text comes back unchanged,
     * which lets paintDetail apply all three placeholders to every template.
     */
    private static String replaceFirst( String text, String token, String value ) {
        int at = text.indexOf( token );
        return at < 0 ? text
            : text.substring( 0, at ) + value + text.substring( at + token.length() );
    }

    /* ======================== PROGRESS TRACKING ============================*/
    /** Adds a finished match to the daily counters. */
    static void updateProgress( EntityPool result ) {
        // The roll must exist before the role and hero of the day are compared below.
        refreshDaily();

        // Counter numbers equal mission kinds here, because counterIndex maps each kind to itself.
        addProgress( 0, 1 );                                  // played
        if ( result.won ) addProgress( 1, 1 );                // win

        // Negative counts add nothing, since addProgress clamps them to 0.
        addProgress( 2, result.killCount );                   // heroes killed
        addProgress( 3, result.assistCount );                 // assists
        addProgress( 4, result.towerCount );                  // towers broken
        addProgress( 5, result.minionCount );                 // minions + neutrals

        if ( result.mvp ) addProgress( 6, 1 );                // MVP

        if ( result.mode == 1 ) addProgress( 7, 1 );          // ranked
        // Any mode other than 0, 1, 8 and 9 counts as a fun mode.
        if ( result.mode != 0 && result.mode != 1 && result.mode != 9 && result.mode != 8 )
            addProgress( 8, 1 );                              // fun mode
        // A negative hero id skips the role lookup; it also never equals heroIndex, which is
        // always drawn from ids 0..49.
        if ( result.hero >= 0 && GameData.heroRoles[ result.hero ] == roleIndex )
            addProgress( 9, 1 );                              // role of the day
        // Integer division drops each match's remainder: 1,250 gold adds 12, and the other 50 gold
        // is never counted.
        addProgress( 10, result.myGoldEarned / 100 );         // gold, in hundreds

        if ( result.won && result.deathCount <= 3 ) addProgress( 11, 1 ); // win with at most 3 deaths

        if ( result.hero == heroIndex )
            addProgress( 12, 1 );                             // hero of the day
        addProgress( 13, result.dragons );                    // dragons (team)

        // Counter 15 gathers a score only for matches that were neither practice nor surrendered.
        // Example: a ranked win with MVP scores (30+10)*3/2 = 60, and a ranked loss without MVP
        // scores 8*3/2 = 12.
        if ( !result.practice && !result.surrendered ) {
            int score = ( result.won ? 30 : 8 ) + ( result.mvp ? 10 : 0 );
            if ( result.mode == 1 ) score = score * 3 / 2;    // ranked counts 1.5x
            addProgress( 15, score );
        }
    }

    /**
     * Caps each counter at 30000, so the sum always fits the short type. Negative amounts count as
     * 0, so a counter never goes down before the daily reset.
     */
    private static void addProgress( int kind, int amount ) {
        GameProgress.missionProgress[ kind ] = (short) Math.min( 30000, GameProgress.missionProgress[ kind ] + Math.max( 0, amount ) );
    }

    /* ============================== LIST =================================*/
    static void paintList( Graphics g, int top ) {
        // The layout set below is stored in static fields and reused by handlePointer, so a tap is
        // tested against the last painted frame.
        refreshDaily();
        int sw = GameCanvas.screenWidth;
        int sh = GameCanvas.screenHeight;
        int footer = GameCanvas.smallLineHeight + 4;
        // Tab 2 is the shop with 6 rows; any other tab shows the 30 missions.
        boolean shop = EventScreen.tabIndex == 2;
        int rows = shop ? 6 : 30;
        GameCanvas.setCurrentFont( GameCanvas.smallFont );

        listX = 34;
        listY = top + 2;
        rowHeight = GameCanvas.smallLineHeight + 7;
        // Landscape example: on a 320-pixel-wide screen the list covers x 34..143, and the detail
        // panel starts at x 148 with width 168.
        if ( GameCanvas.landscape ) {
            // list on the left, detail panel beside it
            listWidth = 110;
            detailX = listX + listWidth + 4;
            detailY = top + 2;
            detailWidth = sw - detailX - 4;
            detailHeight = sh - detailY - footer - 2;
            visibleRows = ( sh - listY - footer - 2 ) / rowHeight;
        } else {
            // list on top, detail panel below it
            listWidth = sw - listX - 4;
            // Portrait always shows 6 rows, which fits the whole shop without scrolling.
            visibleRows = 6;
            detailX = listX;
            detailY = listY + visibleRows * rowHeight + 2;
            detailWidth = listWidth;
            detailHeight = sh - detailY - footer - 2;
        }

        // Scroll is adjusted so the selection stays on screen. With 6 visible rows, selection 8
        // and scroll 0, scroll becomes 8-6+1 = 3, so rows 3..8 are shown.
        if ( EventScreen.listSelection < EventScreen.listScroll ) EventScreen.listScroll = EventScreen.listSelection;
        if ( EventScreen.listSelection >= EventScreen.listScroll + visibleRows ) EventScreen.listScroll = EventScreen.listSelection - visibleRows + 1;

        for ( int row = EventScreen.listScroll; row < rows && row < EventScreen.listScroll + visibleRows; row++ ) {
            int rowY = listY + ( row - EventScreen.listScroll ) * rowHeight;
            boolean selected = ( row == EventScreen.listSelection );

            if ( selected ) {
                g.setColor( 0x3A2A14 );
                // Rows are filled 2 pixels shorter than rowHeight, which leaves a gap between
                // them.
                g.fillRect( listX, rowY, listWidth, rowHeight - 2 );
                g.setColor( 0xE03030 );
                g.drawRect( listX, rowY, listWidth - 1, rowHeight - 3 );
            } else {
                g.setColor( 0x141A34 );
                g.fillRect( listX, rowY, listWidth, rowHeight - 2 );
            }

            String name = shop ? getPackageTitle( row ) : getSlotTitle( row );
            // Shop rows dim once their bit in boughtOffers is set, and mission rows once they are
            // claimed.
            boolean dim = shop ? ( GameProgress.boughtOffers & ( 1 << row ) ) != 0
                               : isClaimed( row );
            // colour by state: claimed/bought, selected, idle

            g.setClip( listX, rowY, listWidth - 8, rowHeight );
            // The clip stops names 8 pixels before the row end, leaving room for the claimable
            // dot; the clip is reset to the full screen right after.
            GameCanvas.drawShadowText( g, "-" + name + "-", listX + 4, rowY + 3, Graphics.TOP | Graphics.LEFT,
                 dim ? 0x707890 : selected ? 0xFFE8A0 : 0xD8DCF0 );
            g.setClip( 0, 0, sw, sh );
            // The red dot appears only on the missions list, and marks a reward that is ready to
            // claim.
            if ( !shop && isClaimable( row ) ) {
                g.setColor( 0xFF3030 );
                g.fillArc( listX + listWidth - 8, rowY + 3, 6, 6, 0, 360 );
            }
        }

        // Arrows appear only when rows are hidden above or below the visible window.
        if ( EventScreen.listScroll > 0 ) {
            g.setColor( 0xE0B040 );
            g.fillTriangle( listX + listWidth / 2 - 4, listY, listX + listWidth / 2 + 4, listY, listX + listWidth / 2, listY - 4 );
        }

        if ( EventScreen.listScroll + visibleRows < rows ) {
            int listBottom = listY + visibleRows * rowHeight;
            g.setColor( 0xE0B040 );
            g.fillTriangle( listX + listWidth / 2 - 4, listBottom - 2, listX + listWidth / 2 + 4, listBottom - 2, listX + listWidth / 2, listBottom + 2 );
        }

        // The detail panel is drawn after the list, because it reads the detailX..detailHeight
        // fields just computed.
        paintDetail( g, EventScreen.listSelection, shop );

        // The hint for key 5 appears on the missions tab only while the selected slot is
        // claimable.
        Dialog.drawFooter(
            g,
            shop ? "5: mua • 1/3: mục"
                 : isClaimable( EventScreen.listSelection ) ? "5: nhận • 1/3: mục" : "1/3: mục",
            "Quay lại" );
    }

    /** Detail panel of the selected mission or shop package. */
    private static void paintDetail( Graphics g, int slot, boolean shop ) {
        // Position and size come from the fields paintList set, so this must run after them.
        int x = detailX, y = detailY, w = detailWidth, h = detailHeight;
        GameCanvas.fillGradient( g, x, y, w, h, 0x2A1A60, 0x0A0A28 );
        // decorative rays and stars
        g.setColor( 0x3A2A80 );
        for ( int i = 0; i < 6; i++ )
            g.drawLine( x + w - 20, y + 10, x + w - 20 - ( i + 1 ) * w / 7, y + h );
        // Star positions depend on lastDay, so they stay still through a day and move when the day
        // changes; taking them modulo w and h keeps them inside the panel.
        for ( int i = 0; i < 12; i++ ) {
            int sx = x + ( i * 37 + lastDay * 11 ) % w;
            int sy = y + ( i * 23 + lastDay * 7 ) % h;
            g.setColor( ( i % 3 == 0 ) ? 0xFFE8A0 : 0x8090FF );
            g.fillRect( sx, sy, 1, 1 );
        }
        g.setColor( 0xB08848 );
        g.drawRect( x, y, w - 1, h - 1 );
        g.setColor( 0x4A3A28 );
        g.drawRect( x + 1, y + 1, w - 3, h - 3 );

        // icon at the top right
        int iconHero = shop ? slotHeroId[slot]
                       : slot > 0 && missionKind[slot] == 12 ? heroIndex
                       : ( slot * 7 + lastDay ) % 50;
        // Shop slots 3..5 carry hero -1 and get a text badge instead. Mission slots show the hero
        // of the day for kind 12, and otherwise a decorative hero (slot*7+lastDay)%50; for
        // example, slot 3 on day 100 shows hero 21.
        int iconSkin = shop ? slotSkinLevel[slot] : 0;
        int iconX = x + w - 32 - 8, iconY = y + 8, iconSize = 32;
        if ( iconHero >= 0 ) {
             g.setColor( 0xFFD060 );
             g.drawRect( iconX - 2, iconY - 2, 35, 35 );
             HeroSkins.drawIcon( g, iconHero, iconSkin, iconX, iconY, iconSize );
             // Skin labels appear only for shop offers, because mission icons always use level 0.
             if ( iconSkin > 0 )
                  HeroSkins.drawLabel( g, iconHero, iconSkin, iconX, iconY + iconSize - GameCanvas.smallLineHeight );
        } else {
             g.setColor( 0x6A4A10 );
             g.fillRect( iconX, iconY, iconSize, iconSize );
             g.setColor( 0xFFD060 );
             g.drawRect( iconX, iconY, iconSize - 1, iconSize - 1 );
             // Badge text by slot: slot 3 shows the chest label, slot 4 the double-card label, and
             // slot 5 the gold label.
             GameCanvas.drawShadowText( g, slot == 3 ? "RƯƠNG" : slot == 4 ? "x2" : "VÀNG",
                  iconX + iconSize / 2, iconY + 10, Graphics.HCENTER | Graphics.TOP, 0xFFE8A0 );
        }
        // title, at most two lines, with a shadow
        int titleY = y + 6;
        // The title width leaves room for the 32-pixel icon and its margins; any wrapped title
        // lines beyond two are not drawn.
        int titleWidth = w - 32 - 22;
        GameCanvas.setCurrentFont( GameCanvas.mediumFont );
        String title = ( shop ? getPackageTitle( slot )
                               : getSlotTitle( slot ) ).toUpperCase();
        String[] titleLines = GameCanvas.wrapText( GameCanvas.localize( title ), titleWidth );
        for ( int i = 0; i < titleLines.length && i < 2; i++ ) {
            g.setColor( 0x000000 );
            GameCanvas.drawText( g, titleLines[i], x + 7, titleY + 1, Graphics.TOP | Graphics.LEFT );
            g.setColor( 0xFFD870 );
            GameCanvas.drawText( g, titleLines[i], x + 6, titleY, Graphics.TOP | Graphics.LEFT );
            titleY += GameCanvas.mediumLineHeight;
        }
        GameCanvas.setCurrentFont( GameCanvas.smallFont );
        // Body text starts below whichever sits lower, the title or the icon.
        int textY = Math.max( titleY + 2, iconY + iconSize + 4 );

        // description
        String desc;
        // Skin offers describe the skin's name, grade, skill damage bonus and required hero. The
        // hero offer names the hero and its role, and slots 3..5 use fixed texts.
        if ( shop ) {
            desc = slot < 2 ? "Trang phục " + HeroSkins.skinName( slotHeroId[slot], slotSkinLevel[slot] )
                              + " (bậc " + GameData.rankNames[ HeroSkins.getSkinRank( slotHeroId[slot], slotSkinLevel[slot] ) ]
                              + ", +" + HeroSkins.getSkinBonus( slotHeroId[slot], slotSkinLevel[slot] )
                              + "% sát thương kỹ năng). Cần có tướng " + GameData.heroNames[ slotHeroId[slot] ] + "."
                 : slot == 2 ? "Mở khóa " + GameData.heroNames[ slotHeroId[2] ] + " ("
                              + GameData.roleNames[ GameData.heroRoles[ slotHeroId[2] ] ] + ") với nửa giá."
                 : slot == 3 ? "1 rương: mở trong Túi đồ nhận 300–1.500 vàng."
                 : slot == 4 ? "3 thẻ nhân đôi vàng sau trận (dùng trong Túi đồ)."
                 : "Đổi 30 ngọc lấy 2.000 vàng.";
        } else if ( slot == 0 ) {
            desc = "Vào game mỗi ngày là nhận quà. Sự kiện hằng ngày làm mới lúc 0 giờ.";
        } else {
            // Kind 10 formats its target with thousands separators, matching its progress text
            // below.
            desc = achievementDescriptions[ missionKind[slot] ];
            desc = replaceFirst( desc, "{n}",
                missionKind[slot] == 10 ? GameCanvas.formatThousands( getTarget( slot ) )
                                        : Integer.toString( getTarget( slot ) ) );
            // Both replacements run on every template but only change the templates that contain
            // the token.
            desc = replaceFirst( desc, "{role}", GameData.roleNames[ roleIndex ] );
            desc = replaceFirst( desc, "{hero}", GameData.heroNames[ heroIndex ] );
        }
        String[] lines = GameCanvas.wrapText( GameCanvas.localize( desc ), w - 12 );
        // Lines stop once the next one would reach the bottom area kept for the reward line, the
        // progress bar and the button.
        for ( int i = 0; i < lines.length && textY < y + h - GameCanvas.smallLineHeight * 3 - 8; i++, textY += GameCanvas.smallLineHeight ) {
            g.setColor( 0xE0E4F8 );
            GameCanvas.drawText( g, lines[i], x + 6, textY, Graphics.TOP | Graphics.LEFT );
        }

        // reward and progress bar, or the price
        if ( !shop ) {
            // Skin rewards show a fixed text, gold amounts use thousands separators, and other
            // types show a plain count.
            GameCanvas.drawShadowText( g, GameCanvas.truncateText( "Quà: " + ( rewardType[ slot ] == RW_SKIN
                    ? "1 trang phục ngẫu nhiên (bậc A–S)"
                    : ( rewardType[ slot ] == RW_GOLD ? GameCanvas.formatThousands( rewardAmount[ slot ] )
                                                      : Integer.toString( rewardAmount[ slot ] ) )
                      + " " + rewardTypeNames[ rewardType[ slot ] ] ), w - 12 ),
                 x + 6, textY + 1, Graphics.TOP | Graphics.LEFT, 0x80FF80 );
            textY += GameCanvas.smallLineHeight + 3;
            int tgt = getTarget( slot );
            // Progress is capped at the target so neither the bar nor the count runs past full; 14
            // kills against a target of 12 show 12/12.
            int cur = Math.min( getProgress( slot ), tgt );
            GameCanvas.drawProgressBar( g, x + 6, textY, w - 60, 5, cur, tgt,
                  0x40C060, 0x202838 );
            GameCanvas.drawShadowText( g, missionKind[slot] == 10
                     ? GameCanvas.formatThousands( cur ) + "/" + GameCanvas.formatThousands( tgt )
                     : cur + "/" + tgt,
                 x + w - 8, textY - 4, Graphics.TOP | Graphics.RIGHT, 0xFFFFFF );
        } else {
            GameCanvas.drawShadowText( g, "Giá: " + GameCanvas.formatThousands( slotPrice[ slot ] )
                 + ( slotUsesGems[ slot ] ? " ngọc" : " vàng" ) + "  (chỉ hôm nay)",
                 x + 6, textY + 1, Graphics.TOP | Graphics.LEFT, 0xFFE080 );
        }

        // action button
        buttonWidth = Math.min( 100, w - 12 );
        // The button geometry is saved so handlePointer can hit-test it.
        buttonHeight = GameCanvas.mediumLineHeight + 6;
        buttonX = x + ( w - buttonWidth ) / 2;
        buttonY = y + h - buttonHeight - 4;
        // done and ready set both label and colour. An unbought shop offer always looks ready, and
        // claimSelected does the real checks when it is pressed.
        boolean done = shop ? ( GameProgress.boughtOffers & ( 1 << slot ) ) != 0 : isClaimed( slot );
        boolean ready = shop ? !done : isClaimable( slot );
        GameCanvas.drawButton( g, buttonX, buttonY, buttonWidth, buttonHeight,
              done ? ( shop ? "ĐÃ MUA" : "ĐÃ NHẬN" )
                   : shop ? "MUA" : ready ? "NHẬN" : "CHƯA ĐỦ",
              ready, ready ? 0x2A8A3A : 0x404050 );
    }

    /**
     * Skin offers show the described skin; slots 2..5 have fixed titles.
     */
    private static String getPackageTitle( int slot ) {
        return slot < 2 ? "Giảm 50%: " + HeroSkins.describeSkin( slotHeroId[slot], slotSkinLevel[slot] )
             : slot == 2 ? "Tướng giảm 50%"
             : slot == 3 ? "Rương may mắn"
             : slot == 4 ? "Gói 3 thẻ x2"
             : "Túi 2.000 vàng";
    }

    /* =========================== INPUT / UPDATE =========================== */
    static void moveSelection( int key ) {
        // Up and down wrap: key 1 on row 0 jumps to the last row. Keys 3 and 4 cycle the 3 tabs
        // backward and forward (tab 0 back to 2) and reset selection and scroll. Claim keys return
        // before the sound, and unknown keys do nothing.
        int rows = EventScreen.tabIndex == 2 ? 6 : 30;
        if ( key == 1 ) EventScreen.listSelection = ( EventScreen.listSelection + rows - 1 ) % rows;
        else if ( key == 2 ) EventScreen.listSelection = ( EventScreen.listSelection + 1 ) % rows;
        else if ( key == 5 || key == 6 ) { claimSelected(); return; }
        // left/right switch tabs
        else if ( key == 3 ) { EventScreen.tabIndex = ( EventScreen.tabIndex + 2 ) % 3; EventScreen.listSelection = 0; EventScreen.listScroll = 0; }
        else if ( key == 4 ) { EventScreen.tabIndex = ( EventScreen.tabIndex + 1 ) % 3; EventScreen.listSelection = 0; EventScreen.listScroll = 0; }
        else return;
        // The sound plays only for navigation and tab changes.
        SoundManager.playSound( 0 );
    }

    static void handlePointer( int x, int y ) {
        // The button is tested first, so a tap on it claims or buys regardless of the list below.
        if ( GameCanvas.isInside( x, y, buttonX, buttonY, buttonWidth, buttonHeight ) ) {
            claimSelected();
            return;
        }

        int rows = EventScreen.tabIndex == 2 ? 6 : 30;
        if ( !GameCanvas.isInside( x, y, listX, listY, listWidth, visibleRows * rowHeight ) ) return;
        // Row from the tap offset: a tap 40 pixels below listY, with rowHeight 20 and scroll 3,
        // gives row 5.
        int rowIndex = EventScreen.listScroll + ( y - listY ) / rowHeight;
        if ( rowIndex >= rows ) return;
        // Tapping the row already selected acts like the button; any other row is only selected.
        if ( rowIndex == EventScreen.listSelection ) claimSelected();
        else EventScreen.listSelection = rowIndex;
    }

    static void claimSelected() {
        // Refreshing first means a claim made after the day changes applies to the new roll and
        // the cleared bits.
        refreshDaily();
        int slot = EventScreen.listSelection;

        if ( EventScreen.tabIndex == 2 ) {
            // Checks run before payment in this order: already bought, hero missing, skin already
            // owned, hero already owned, funds. Each failure shows a toast and leaves all state
            // unchanged.
            if ( ( GameProgress.boughtOffers & ( 1 << slot ) ) != 0 ) { GameCanvas.showToast( "Hôm nay đã mua rồi" ); return; }
            if ( slot < 2 && !GameProgress.isUnlocked( slotHeroId[slot] ) )
                { GameCanvas.showToast( "Cần có tướng " + GameData.heroNames[slotHeroId[slot]] ); return; }
            if ( slot < 2 && GameProgress.ownsSkin( slotHeroId[slot], slotSkinLevel[slot] ) )
                { GameCanvas.showToast( "Đã có trang phục này" ); return; }
            if ( slot == 2 && GameProgress.isUnlocked( slotHeroId[2] ) )
                { GameCanvas.showToast( "Đã có tướng này" ); return; }
            if ( slotUsesGems[slot] ? GameProgress.gems < slotPrice[slot] : GameProgress.gold < slotPrice[slot] )
                { GameCanvas.showToast( "Không đủ " + ( slotUsesGems[slot] ? "ngọc" : "vàng" ) ); return; }

            // Payment is taken first; the grant, the bought bit and the save follow only after it.
            if ( slotUsesGems[slot] ) GameProgress.gems -= slotPrice[slot];
            else GameProgress.gold -= slotPrice[slot];
            String got;
            if ( slot < 2 ) {
                // unlock the skin and equip it
                GameProgress.ownedSkins[ slotHeroId[slot] ] |= (byte) ( 1 << slotSkinLevel[slot] );
                // A bought skin is also equipped at once; ownedSkins keeps one bit per level in a
                // byte.
                GameProgress.equippedSkins[ slotHeroId[slot] ] = (byte) slotSkinLevel[slot];
                Dialog.cachedSkinLevel = -1;
                got = HeroSkins.skinName( slotHeroId[slot], slotSkinLevel[slot] );
            } else if ( slot == 2 ) {
                // unlockFlags is a long, so 1L is needed for hero ids above 31.
                GameProgress.unlockFlags |= 1L << slotHeroId[2];
                got = "tướng " + GameData.heroNames[ slotHeroId[2] ];
            } else if ( slot == 3 ) {
                GameProgress.chests++; got = "1 rương";
            } else if ( slot == 4 ) {
                GameProgress.goldCards += 3; got = "3 thẻ x2 vàng";
            } else {
                GameProgress.gold += 2000; got = "2.000 vàng";
            }
            // One bit per shop slot marks the offer as bought until the daily reset clears
            // boughtOffers.
            GameProgress.boughtOffers |= 1 << slot;
            GameProgress.saveGame();
            GameCanvas.showMessageDialog( 0, "Đã mua " + got + "!" );
            return;
        }

        if ( isClaimed( slot ) ) { GameCanvas.showToast( "Đã nhận rồi" ); return; }
        if ( !isClaimable( slot ) )
            { GameCanvas.showToast( "Chưa đủ: " + getProgress( slot ) + "/" + getTarget( slot ) ); return; }

        // The claimed bit is set before granting, and a single save afterwards stores both the bit
        // and the reward.
        GameProgress.claimedMissions |= 1 << slot;
        String reward = grantReward( rewardType[slot], rewardAmount[slot] );
        GameProgress.saveGame();
        GameCanvas.showMessageDialog( 0, "Nhận " + reward + "!" );
    }

    /**
     * Applies a reward to GameProgress and returns its text for the message dialog. Type values
     * follow the RW_ constants; RW_SKIN, or any value without its own case, takes the skin path.
     */
    private static String grantReward( int type, int amount ) {
        switch ( type ) {
            case RW_GOLD: GameProgress.gold += amount; return GameCanvas.formatThousands( amount ) + " vàng";
            case RW_GEMS: GameProgress.gems += amount; return amount + " ngọc";
            case RW_CHEST: GameProgress.chests += amount; return amount + " rương";
            case RW_GOLDCARD: GameProgress.goldCards += amount; return amount + " thẻ x2 vàng";
            default: {
                // random skin of grade 2 or lower among owned heroes; gems if none is left
                int[] pool = new int[ 400 ]; int poolCount = 0;
                // Candidates are skins of owned heroes, levels 1..maxLevels-1, with grade index 2
                // or lower and not yet owned. Each one is packed as h*8+l; 50 heroes times 8 codes
                // fit the 400 entries.
                for ( int h = 0; h < 50; h++ ) if ( GameProgress.isUnlocked( h ) )
                    for ( int l = 1; l < HeroSkins.maxLevels[ h ]; l++ )
                        if ( HeroSkins.getSkinRank( h, l ) <= 2 && !GameProgress.ownsSkin( h, l ) )
                            pool[ poolCount++ ] = h * 8 + l;
                // When no skin qualifies, the player gets 60 gems instead.
                if ( poolCount == 0 ) { GameProgress.gems += 60; return "60 ngọc (đã có đủ trang phục)"; }
                // The skin is drawn with GameCanvas.randomInt, not the daily seed, so which skin
                // is granted is not fixed by the day.
                int pick = pool[ GameCanvas.randomInt( poolCount ) ];
                // Unpacking example: code 99 gives hero 12, level 3.
                int hero = pick / 8;
                int level = pick % 8;
                // A granted skin becomes owned but is not equipped, unlike a bought one.
                GameProgress.ownedSkins[ hero ] |= (byte) ( 1 << level );
                Dialog.cachedSkinLevel = -1;
                return "trang phục " + HeroSkins.skinName( hero, level ) + " (bậc " + GameData.rankNames[ HeroSkins.getSkinRank( hero, level ) ] + ")";
            }
        }
    }
}
