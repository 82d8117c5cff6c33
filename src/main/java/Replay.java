import javax.microedition.lcdui.Graphics;

/**
 * Replay of the last match. A match depends only on the draft in MatchDraft, the seed of
 * CameraManager.random (CameraManager.randomSeed) and the input events applied between its game
 * steps, so a replay loads the same draft with the same seed and applies each recorded event
 * before the same game step as in the match.
 *
 * While a match is played, playEvent records every event it applies with CameraManager.gameTime
 * and the camera, and step notes the game time of each kill of the local player (the highlights).
 * When the match ends, finishRecording keeps the record for screen 26 and start plays it back: the
 * whole match, or only the highlights (the match runs on unseen until 8 s before each kill and
 * is shown until 3 s after it).
 */
final class Replay {
    /**
     * Set from start until stopReplay. While it is set, refreshSeed keeps the seed and the record,
     * and input is no longer recorded.
     */
    static boolean replaying;
    // fast-forwarding to the next highlight: only the replay's own screen is drawn
    static boolean overlayOnly;
    // the last match was recorded to its end
    static boolean available;
    /**
     * The number of noted kills; at most 64, the length of highlightTimes.
     */
    static int highlightCount;

    private static boolean highlightsOnly;
    // the viewer asked to leave; the replay stops at the end of the frame
    private static boolean quit;
    // recorded events: game time, type, both arguments, and the camera and the equipment screen's
    // first item row (GameRenderer scrolls it while drawing) when it was applied
    private static int[] eventTimes = new int[256], eventTypes = new int[256], eventA = new int[256],
            eventB = new int[256], eventCameraX = new int[256], eventCameraY = new int[256], eventScroll = new int[256];
    /**
     * All seven event arrays grow together, so index i is one event in every array.
     */
    private static int eventCount;
    /**
     * Index of the next recorded event to apply; start rewinds it to 0.
     */
    private static int nextEvent;
    private static int[] highlightTimes = new int[64];
    private static int nextHighlight;
    /**
     * The local player's kill count at the last step. A step where kills rises by more than one
     * notes a single highlight.
     */
    private static int lastKills;
    // game time at which the recorded match ended
    private static int endTime;
    // the training dummy's armor setting when the match started (it is kept from match to match)
    private static int dummyArmor;

    // A live match gets a new seed and a new record; a replay keeps the seed of the match it plays.
    static void refreshSeed() {
        // A replay reloads its match through the loading screen. Without this return, that reload
        // would take a new seed and erase the record being played.
        if (replaying) return;
        CameraManager.randomSeed = System.currentTimeMillis();
        // The dummy's armor is kept from match to match, so it is saved here and put back by
        // start; the replay then meets the same dummy.
        dummyArmor = CameraManager.dummyArmorIndex;
        // From here the arrays are being overwritten by the new match, so the old record can no
        // longer be played until finishRecording.
        available = false;
        // The arrays keep their grown size; only the counters restart.
        eventCount = highlightCount = lastKills = 0;
    }

    // The match has ended: its record becomes the replay of screen 26.
    static void finishRecording() {
        // Playback stops at this time in update, and step applies no event at or after it.
        endTime = CameraManager.gameTime;
        available = true;
    }

    static void start(boolean highlights) {
        replaying = true;
        highlightsOnly = highlights;
        overlayOnly = quit = false;
        // Both cursors go back to the first event and the first highlight.
        nextEvent = nextHighlight = 0;
        // Restored before screen 24 sets the match up, so the setup sees the recorded armor.
        CameraManager.dummyArmorIndex = dummyArmor;
        // The loading screen sets the match up again from the draft; refreshSeed keeps the seed.
        GameCanvas.setScreen(24);
    }

    static void stopReplay() {
        // Clearing replaying also means the next match records input and gets a new seed.
        replaying = overlayOnly = false;
        CameraManager.distanceMaps = null;
        CameraManager.bfsQueue = null;
        CameraManager.mapImage = null;
        GameCanvas.setScreen(26);
    }

    /**
     * An event taken from CameraManager's input queue. In a match it is recorded and applied;
     * the keys of a pause are recorded too (the game time stands still meanwhile, so the replay
     * applies the whole pause at once before the same step). During a replay it belongs to the
     * viewer, and a key press or a tap ends the replay.
     */
    static void playEvent(int type, int a, int b) {
        // During playback only the recorded events drive the match. The viewer's input is never
        // applied; types 0 and 2, a key press and a tap, only ask to quit.
        if (replaying) {
            if (type == 0 || type == 2) quit = true;
            return;
        }
        // Example: the 257th event doubles every array from 256 to 512 entries.
        if (eventCount == eventTimes.length) {
            eventTimes = grow(eventTimes);
            eventTypes = grow(eventTypes);
            eventA = grow(eventA);
            eventB = grow(eventB);
            eventCameraX = grow(eventCameraX);
            eventCameraY = grow(eventCameraY);
            eventScroll = grow(eventScroll);
        }
        // The camera and scroll are saved before handleCommand runs, so step can restore the exact
        // state the event was first applied in.
        eventTimes[eventCount] = CameraManager.gameTime;
        eventTypes[eventCount] = type;
        eventA[eventCount] = a;
        eventB[eventCount] = b;
        eventCameraX[eventCount] = CameraManager.cameraCenterX;
        eventCameraY[eventCount] = CameraManager.cameraCenterY;
        eventScroll[eventCount] = CameraManager.itemScrollRow;
        eventCount++;
        CameraManager.handleCommand(type, a, b);
    }

    // Pointer events are types 2..4 of the queue.
    static void playDelayed(int a, int b, int pointerEvent) {
        // Example: pointerEvent 0 becomes type 2, the tap that ends a replay.
        playEvent(pointerEvent + 2, a, b);
    }

    private static int[] grow(int[] a) {
        // Doubling copies the old entries unchanged. The arrays start at 256, so the length is
        // never 0.
        int[] b = new int[a.length << 1];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    // Called at the start of every game step (CameraManager.stepSimulation).
    static void step() {
        int now = CameraManager.gameTime;
        if (!replaying) {
            Unit player = CameraManager.localPlayer;
            // localPlayer is null until the match has spawned it; no highlight can be noted before
            // then.
            if (player != null && player.kills > lastKills) {
                // Kills after the 64th get no highlight, but lastKills still follows them so they
                // are never noted later.
                if (highlightCount < highlightTimes.length) highlightTimes[highlightCount++] = now;
                lastKills = player.kills;
            }
            return;
        }
        // Events at the end time (the pause that led to a surrender) are not played.
        while (nextEvent < eventCount && eventTimes[nextEvent] <= now && now < endTime) {
            // The camera and the item rows are put back first, so a tap means the same spot of the
            // map or the same item as in the match.
            CameraManager.cameraCenterX = eventCameraX[nextEvent];
            // These camera values are the ones saved before the event was applied in the match.
            CameraManager.cameraCenterY = eventCameraY[nextEvent];
            CameraManager.itemScrollRow = eventScroll[nextEvent];
            // The event goes straight to handleCommand, not through playEvent, so it is neither
            // recorded again nor read as the viewer quitting.
            CameraManager.handleCommand(eventTypes[nextEvent], eventA[nextEvent], eventB[nextEvent]);
            nextEvent++;
        }
    }

    // Called once a frame of the match (CameraManager.tickFrame), after its game steps.
    static void update() {
        if (!replaying) return;
        // A quit asked for by playEvent takes effect here, after the frame's game steps have run.
        if (quit || CameraManager.gameTime >= endTime) {
            stopReplay();
            return;
        }
        if (!highlightsOnly) return;
        while (nextHighlight < highlightCount && CameraManager.gameTime > highlightTimes[nextHighlight] + 3000) nextHighlight++;
        // With no highlight left to show, the replay ends before the match reaches endTime.
        if (nextHighlight == highlightCount) {
            stopReplay();
            return;
        }
        // Up to 40 steps (2 s of game) a frame until 8 s before the next highlight
        for (int i = 0; i < 40 && (overlayOnly = CameraManager.gameTime < highlightTimes[nextHighlight] - 8000); i++) {
            CameraManager.stepSimulation();
        }
    }

    static void paint(Graphics g) {
        int w = GameCanvas.screenWidth;
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // nextHighlight counts from 0, so 1 is added to show "1/3" rather than "0/3".
        String part = highlightsOnly ? "Pha nổi bật " + (nextHighlight + 1) + "/" + highlightCount : "XEM LẠI";
        if (overlayOnly) {
            int h = GameCanvas.screenHeight;
            GameCanvas.fillGradient(g, 0, 0, w, h, 0x202850, 0x101020);
            GameCanvas.drawShadowText(g, "Đang tua tới " + part, w / 2, h / 2 - GameCanvas.smallLineHeight - 4, Graphics.HCENTER | Graphics.TOP, 0xFFD040);
            // The bar fills with gameTime out of endTime, the whole recorded match.
            GameCanvas.drawProgressBar(g, w / 4, h / 2, w / 2, 5, CameraManager.gameTime, endTime, 0xFFD040, 0x303048);
            return;
        }
        // The text starts two small lines plus 10 px below the top.
        int y = (GameCanvas.smallLineHeight << 1) + 10;
        GameCanvas.drawShadowText(g, part + "  " + GameCanvas.formatTime(CameraManager.gameTime) + " / " + GameCanvas.formatTime(endTime),
                w / 2, y, Graphics.HCENTER | Graphics.TOP, 0xFF8060);
        GameCanvas.drawShadowText(g, "Bấm phím để thoát", w / 2, y + GameCanvas.smallLineHeight, Graphics.HCENTER | Graphics.TOP, 0xA0A8C0);
    }
}
