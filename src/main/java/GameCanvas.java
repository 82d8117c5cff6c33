/*
 * Runs the game's frame loop and routes each frame, paint and input event to the screen module
 * picked by screenId. run() loops while running is true. Each pass ticks the active module, then
 * repaints and waits for the paint to finish, then sleeps for a period set by
 * GameProgress.frameRate. paint draws the module's screen first and then layers the shared
 * overlays on top. Key and pointer callbacks turn raw input into small action codes and send them
 * to an open modal dialog first, and otherwise to the module. setScreen is the single transition
 * point: it stamps the clocks that drive the fade and the input lockout, calls the module's entry
 * hook and resets sound.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's full-screen Canvas.
 * <p>
 * It runs the frame loop and dispatches update, paint and input by screen id:
 * {@code 0..19} and {@code 26} go to {@link Dialog}, {@code 20..24} to
 * {@link MatchDraft} and {@code 25} to {@link CameraManager}.  It also draws
 * the shared overlays (screen transition, modal dialog, toast, error strip)
 * and holds the fonts, images and drawing helpers used by the screens.
 */
final class GameCanvas extends Canvas implements Runnable {
    /**
     * Set by the constructor; getSoftKeyType calls getKeyName through it, so a canvas must exist
     * before any key code is classified.
     */
    static GameCanvas instance;
    static VNAMidlet midlet;

    /**
     * Screen size and orientation are set in the constructor and again in sizeChanged; landscape
     * is true only when the width is strictly greater than the height.
     */
    static int screenWidth;
    static int screenHeight;
    static boolean landscape;

    // --- Fonts ---
    static GlyphFont smallFont;
    static GlyphFont mediumFont;
    static GlyphFont largeFont;
    /**
     * Font that drawText uses. Helpers such as drawButton and the overlays set it and leave it
     * set, so callers must choose their font before they draw text.
     */
    private static GlyphFont currentFont;
    static int smallLineHeight;
    static int mediumLineHeight;
    static int largeLineHeight;

    // --- Image groups ---
    static Image[] icons = new Image[11];
    static Image fxImage;
    static Image hbImage;
    static Image lnImage;
    static Image drImage;
    static Image hpImage;
    static Image mnImage;
    static Image moImage;
    static Image twImage;
    static Image bsImage;

    static Image tlImage;
    private static Image iconImage;
    static Image itImage;
    private static Image skImage;
    private static Image sp14Image;
    static Image sp28Image;
    static Image emImage;
    /**
     * Written only by updateFontFallback and read by localize.
     */
    private static boolean stripDiacritics;

    private static Random random = new Random();

    /**
     * Ids 20..24 belong to MatchDraft and 25 to CameraManager; 0 is the splash, and every other id
     * falls to the Dialog branches.
     */
    static int screenId = 0;
    static int previousScreenId;
    static long lastActivityTime;
    /**
     * Stamped at the start of each frame, on each key press, on each pointer event and in
     * setScreen. Blink and fade timing read it instead of the live clock, so those animations
     * advance once per frame.
     */
    static long frameTime;
    // Timestamp of the last setScreen transition; drives the transition fade,
    // and key presses within 120 ms of it are ignored (except on screen 25).
    private static long transitionStart;

    static boolean pointerSupported;

    // Active modal dialog (yes/no or info-only).
    static String dialogMessage;
    /**
     * Id the dialog was opened with; closeDialog uses its range to pick the handler that gets the
     * answer.
     */
    private static int dialogType;
    /**
     * 0 highlights the accept button and 1 the reject button; arrow keys toggle it with 1 -
     * selection.
     */
    private static int dialogSelection;
    private static boolean dialogIsInfo;

    // Transient toast message.
    private static String toastMessage;
    private static long toastStart;

    /**
     * Set when a frame update or paint throws; while it is non-null, paint draws the red error
     * strip on every frame.
     */
    static String errorMessage;

    /**
     * Volatile because the loop thread reads it while other threads may write it; a cleared flag
     * ends the loop after the current frame's sleep.
     */
    volatile boolean running;

    /**
     * frameCounter counts frames inside a window that starts at fpsWindowStart, and fps holds the
     * count from the last window that closed.
     */
    private static int frameCounter;
    static int fps;
    private static long fpsWindowStart;

    // Panel metrics of the currently shown modal, shared between its drawing
    // and pointer hit-testing.
    private static int dialogX;
    private static int dialogY;
    private static int dialogWidth;
    private static int dialogHeight;

    GameCanvas(VNAMidlet owner) {
        instance = this;
        midlet = owner;
        // Full-screen mode is set before the size is read, so width and height cover the whole
        // display.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        landscape = screenWidth > screenHeight;
        pointerSupported = hasPointerEvents();

        // The saved game must be loaded first, because initFonts reads GameProgress.fontSize and accentMode.
        GameProgress.loadGame();
        initFonts();
        // transitionStart is still 0 here, so no fade and no key lockout apply until the first
        // setScreen.
        lastActivityTime = frameTime = System.currentTimeMillis();
    }

    // =====================================================================
    // Fonts
    // =====================================================================

    static void initFonts() {
        GlyphFont small = null;
        GlyphFont medium = null;
        GlyphFont large = null;
        if (GameProgress.fontSize != 2) {
            // fontSize 1 selects set 3, so ids 3, 4 and 5 are loaded; every other value except 2
            // loads ids 0, 1 and 2.
            int gfxSet = GameProgress.fontSize == 1 ? 3 : 0;
            small = GlyphFont.load(gfxSet + 0);
            medium = GlyphFont.load(gfxSet + 1);
            large = GlyphFont.load(gfxSet + 2);
        }
        if (small == null || medium == null || large == null) {
            small = new GlyphFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            medium = new GlyphFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            large = new GlyphFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        }
        smallFont = small;
        mediumFont = medium;
        largeFont = large;
        currentFont = smallFont;
        smallLineHeight = smallFont.height;
        mediumLineHeight = mediumFont.height;
        largeLineHeight = largeFont.height;
        // Must run after the fonts are assigned, because it probes smallFont to decide whether
        // diacritics are removed.
        updateFontFallback();
    }

    static void setCurrentFont(GlyphFont font) {
        currentFont = font;
    }

    /**
     * Draw a string at (x, y) with anchor, honoring the bitmap font through
     * clipped fillRect glyphs, or delegating to the system font when the
     * current font wraps one.  Only HCENTER/RIGHT and BOTTOM/BASELINE adjust
     * the origin; any other anchor is treated as TOP|LEFT.
     */
    static void drawText(Graphics g, String str, int x, int y, int anchor) {
        GlyphFont font = currentFont;
        if (str == null) {
            return;
        }
        // System-font path: the Graphics font is set on each call and the anchor goes to
        // drawString unchanged, so any anchor the platform accepts works here.
        if (font.hasFont) {
            g.setFont(font.font);
            g.drawString(str, x, y, anchor);
            return;
        }

        // Resolve anchor to a top-left origin.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= font.stringWidth(str) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= font.stringWidth(str);
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= font.height;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= font.baseline;
        }

        int clipLeft = g.getClipX();
        int clipRight = clipLeft + g.getClipWidth();
        int clipTop = g.getClipY();
        int clipBottom = clipTop + g.getClipHeight();
        // Skips the whole string when its row lies entirely above or below the clip.
        if (y > clipBottom || y + font.height < clipTop) {
            return;
        }

        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            // Each glyph is drawn from the rectangles charStart[glyph] through charStart[glyph +
            // 1] - 1, so charStart holds one more entry than there are glyphs; advances gives the
            // pen step.
            int glyph = font.glyphIndex(c);
            byte adv = font.advances[glyph];
            // Spaces draw nothing but still move the pen, and glyphs that end left of the clip are
            // skipped.
            if (c != ' ' && x + adv >= clipLeft) {
                // Once the pen passes the right clip edge, no later glyph can be visible, so the
                // loop stops early.
                if (x > clipRight) {
                    break;
                }
                int segStart = font.charStart[glyph];
                int segEnd = font.charStart[glyph + 1];
                for (int s = segStart; s < segEnd; s++) {
                    g.fillRect(x + font.rectX[s], y + font.rectY[s], font.rectW[s], font.rectH[s]);
                }
            }
            x += adv;
        }
    }

    // =====================================================================
    // Game loop
    // =====================================================================

    public final void run() {
        while (running) {
            long startTime = System.currentTimeMillis();
            frameTime = startTime;
            try {
                // The default branch covers id 26 and every other id outside 0 and 20..25.
                switch (screenId) {
                    case 0:
                        Dialog.updateSplash();
                        break;
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                        MatchDraft.updatePhase();
                        break;
                    case 25:
                        CameraManager.tickFrame();
                        break;
                    default:
                        Dialog.updateSearch();
                        break;
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                errorMessage = "L\u1ed7i: " + ex.toString();
            }
            // serviceRepaints blocks until paint has run, so each update is followed by exactly
            // one paint before the next update.
            repaint();
            serviceRepaints();

            frameCounter++;
            // fpsWindowStart starts at 0, so the very first frame closes a window and reports fps
            // 1; after that, each report counts the frames started in at least 1000 ms.
            if (startTime - fpsWindowStart >= 1000L) {
                fps = frameCounter;
                frameCounter = 0;
                fpsWindowStart = startTime;
            }
            long elapsed = System.currentTimeMillis() - startTime;
            // Target frame periods of 33, 41 or 66 ms give about 30, 24 or 15 frames per second.
            long sleepTime = GameProgress.frameRate == 2 ? 33L : GameProgress.frameRate == 1 ? 41L : 66L;
            try {
                // Sleeps at least 5 ms even when a frame overran its budget; for example, a period
                // of 33 ms with 40 ms elapsed still sleeps 5 ms. An interrupt only ends the sleep
                // early.
                Thread.sleep(Math.max(5L, sleepTime - elapsed));
            } catch (InterruptedException ex) {
            }
        }
    }

    // =====================================================================
    // Paint
    // =====================================================================

    /**
     * Dispatches painting to the active module, then composites the global
     * overlays in order: the Dialog overlay when active, transition fade,
     * modal dialog, toast, and the error strip.
     */
    protected final void paint(Graphics g) {
        try {
            g.setClip(0, 0, screenWidth, screenHeight);
            switch (screenId) {
                case 0:
                    Dialog.drawSplash(g);
                    break;
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    MatchDraft.paint(g);
                    break;
                case 25:
                    CameraManager.render(g);
                    break;
                default:
                    Dialog.paintScreen(g);
                    break;
            }

            // The clip is reset again because the module may have narrowed it, and the overlays
            // need the full screen.
            g.setClip(0, 0, screenWidth, screenHeight);
            // The searching overlay appears only on Dialog screens 1..19, never on the splash or
            // on id 26.
            if (Dialog.searching && screenId < 20 && screenId != 0) {
                Dialog.drawSearching(g);
            }

            long transitAge = frameTime - transitionStart;
            // The fade splits the screen into 8 bands, each covered in black from its top by
            // reveal pixels, which shrinks linearly to 0 over 320 ms. With a 320 px screen,
            // bandHeight is 40, and 160 ms after the change reveal is 40 * 160 / 320 = 20.
            if (transitAge < 320L && screenId != 0) {
                int bands = 8;
                // Rounds up so the bands cover the whole height; for example, 321 / 8 gives 41,
                // not 40.
                int bandHeight = (screenHeight + bands - 1) / bands;
                int reveal = (int) (bandHeight * (320L - transitAge) / 320L);
                g.setColor(0);
                for (int i = 0; i < bands; i++) {
                    g.fillRect(0, i * bandHeight, screenWidth, reveal);
                }
                g.setColor(0xE8B840);
                for (int i = 0; i < bands; i++) {
                    if (reveal > 1) {
                        // A gold line marks the lower edge of each black part, and it is left out
                        // once that part is 1 px or less.
                        g.drawLine(0, i * bandHeight + reveal, screenWidth, i * bandHeight + reveal);
                    }
                }
            }

            // --- Modal yes/no dialog ---
            if (dialogMessage != null) {
                currentFont = smallFont;
                // The layout is recomputed every frame from the current screen size. For example,
                // 3 wrapped lines with a small height of 12 and a medium height of 14 give a panel
                // 3 * 12 + 14 + 34 = 84 px tall.
                String[] lines = wrapText(localize(dialogMessage), Math.min(screenWidth - 30, 220));
                dialogWidth = Math.min(screenWidth - 20, 236);
                dialogHeight = lines.length * smallLineHeight + mediumLineHeight + 34;
                dialogX = (screenWidth - dialogWidth) / 2;
                // These four fields are written only here, so pointer hit-testing uses the layout
                // of the last painted frame.
                dialogY = (screenHeight - dialogHeight) / 2;

                g.setColor(0);
                // Black on every other scanline darkens the screen behind the dialog without
                // needing alpha blending.
                for (int y = 0; y < screenHeight; y += 2) {
                    g.drawLine(0, y, screenWidth, y);
                }

                drawPanel(g, dialogX, dialogY, dialogWidth, dialogHeight, 0x141A2C);
                for (int i = 0; i < lines.length; i++) {
                    g.setColor(0xFFFFFF);
                    drawText(g, lines[i], screenWidth / 2, dialogY + 8 + i * smallLineHeight, Graphics.HCENTER | Graphics.TOP);
                }

                // handlePointer uses the same formula for the button row, so the two must change
                // together.
                int btnY = dialogY + dialogHeight - mediumLineHeight - 12;
                int btnWidth = 68;
                int btnHeight = mediumLineHeight + 6;
                if (dialogIsInfo) {
                    drawButton(g, screenWidth / 2 - btnWidth / 2, btnY, btnWidth, btnHeight, "OK", true, 0x2A6AD8);
                } else {
                    // The left button is the accept choice (dialogSelection 0) and the right one
                    // is the reject choice; the two 68 px buttons sit 12 px apart around the
                    // center.
                    drawButton(g, screenWidth / 2 - btnWidth - 6, btnY, btnWidth, btnHeight, "\u0110\u1ed2NG \u00dd", dialogSelection == 0, 0x2A8A3A);
                    drawButton(g, screenWidth / 2 + 6, btnY, btnWidth, btnHeight, "H\u1ee6Y", dialogSelection == 1, 0x8A2A2A);
                }
            }

            // --- Toast ---
            if (toastMessage != null && frameTime - toastStart < 2200L) {
                currentFont = smallFont;
                int toastW = smallFont.stringWidth(localize(toastMessage)) + 12;
                int toastH = smallLineHeight + 6;
                int toastX = (screenWidth - toastW) / 2;
                int toastY = screenHeight / 2 - 50;
                g.setColor(0x101018);
                g.fillRect(toastX, toastY, toastW, toastH);
                g.setColor(0xE8B840);
                g.drawRect(toastX, toastY, toastW - 1, toastH - 1);
                // The raw message is passed because drawShadowText localizes it again itself.
                drawShadowText(g, toastMessage, screenWidth / 2, toastY + 3, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
            }

            // --- Error strip ---
            if (errorMessage != null) {
                currentFont = smallFont;
                g.setColor(0x800000);
                g.fillRect(0, screenHeight - smallLineHeight - 2, screenWidth, smallLineHeight + 2);
                g.setColor(0xFFFFFF);
                // Diacritics are always removed in the error strip, whatever the accent setting.
                drawText(g, GameData.removeDiacritics(errorMessage), 2, screenHeight - smallLineHeight - 1, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            // A paint failure is stored the same way as an update failure, and the strip shows it
            // from the next paint on.
            errorMessage = "L\u1ed7i v\u1ebd: " + ex.toString();
        }
    }

    /**
     * Screen transition.  Ids below 20 and id 26 are entered through Dialog,
     * 20..24 through MatchDraft and 25 through CameraManager.  Resets the
     * transition and activity clocks and updates the sound state.
     */
    static void setScreen(int newScreenId) {
        previousScreenId = screenId;
        screenId = newScreenId;
        // frameTime is set to the same instant as transitionStart, so the next paint sees age 0
        // and draws the fade at full cover.
        lastActivityTime = frameTime = System.currentTimeMillis();
        transitionStart = frameTime;
        // Negative ids also go to Dialog, and ids above 26 get no entry call.
        if (newScreenId < 20) {
            Dialog.onStateChanged(newScreenId);
        } else if (newScreenId <= 24) {
            MatchDraft.enterPhase(newScreenId);
        } else if (newScreenId == 25) {
            CameraManager.beginMatch();
        } else if (newScreenId == 26) {
            Dialog.onStateChanged(newScreenId);
        }
        SoundManager.clearSound();
        // Pending sounds are cleared on every change; music plays on every screen except 0 and 25.
        SoundManager.setMusic(newScreenId != 0 && newScreenId != 25);
    }

    // =====================================================================
    // Input
    // =====================================================================

    static int getIntProperty(String key, int defaultValue) {
        // Returns the default when the property is missing, empty or not a number, and also when
        // reading it throws; surrounding whitespace is trimmed before parsing.
        try {
            String value = System.getProperty(key);
            if (value == null || value.length() == 0) {
                return defaultValue;
            }
            return Integer.parseInt(value.trim());
        } catch (Throwable ex) {
            return defaultValue;
        }
    }

    static void showToast(String message) {
        // A new toast replaces the current one and restarts its 2200 ms display.
        toastMessage = message;
        toastStart = System.currentTimeMillis();
    }

    /** Shows a yes/no dialog with the cursor on the No button. */
    static void showYesNoDialog(int type, String message) {
        // A new dialog replaces any open one without resolving it, so that earlier dialog's
        // handler never gets an answer.
        dialogType = type;
        dialogMessage = message;
        dialogSelection = 1;
        dialogIsInfo = false;
    }

    /** Shows an info-only dialog with a single OK button. */
    static void showMessageDialog(int type, String message) {
        dialogType = type;
        dialogMessage = message;
        dialogSelection = 0;
        dialogIsInfo = true;
    }

    /**
     * Resolves the active dialog with the player's choice and routes the
     * result to the right handler by id range: &gt;= 300 CameraManager, &gt;=
     * 200 MatchDraft, &lt; 200 Dialog.
     */
    private static void closeDialog(boolean accepted) {
        // The type is saved and the message cleared before the handler runs, so the handler can
        // open a follow-up dialog without it being closed right after.
        int type = dialogType;
        dialogMessage = null;
        SoundManager.playSound(0);
        if (type >= 300) {
            CameraManager.onDialogResult(type, accepted);
        } else if (type >= 200) {
            MatchDraft.onDialogResult(type, accepted);
        } else {
            Dialog.onDialogAnswer(type, accepted);
        }
    }

    /**
     * Classifies a key code as the left soft key (1), the right soft key (2)
     * or neither (0), first from known vendor key codes and otherwise from a
     * key name containing "SOFT".
     */
    private static int getSoftKeyType(int rawKey) {
        if (rawKey == -6 || rawKey == -21 || rawKey == 21 || rawKey == -202 || rawKey == 0xE001) {
            return 1;
        }
        if (rawKey == -7 || rawKey == -22 || rawKey == 22 || rawKey == -203 || rawKey == 0xE002) {
            return 2;
        }
        try {
            // getKeyName can throw for a code the device does not know; the catch then reports no
            // soft key.
            String name = instance.getKeyName(rawKey);
            if (name == null) {
                return 0;
            }
            String upper = name.toUpperCase();
            int softIndex = upper.indexOf("SOFT");
            if (softIndex < 0) {
                return 0;
            }
            // A '1' or "LEFT" anywhere in the name means the left key.
            if (upper.indexOf('1') >= 0 || upper.indexOf("LEFT") >= 0) {
                return 1;
            }
            return 2;
        } catch (Throwable ex) {
        }
        return 0;
    }

    protected final void keyPressed(int rawKey) {
        handleKey(rawKey, true);
    }

    protected final void keyReleased(int rawKey) {
        handleKey(rawKey, false);
    }

    /**
     * Shared key handling for press and release.  Letter keys are first
     * remapped onto the keypad ("rtyfghvbnm" -> 1..9 and 0, u -> star,
     * j -> pound); then the key is classified to an action
     * (0 none, 1 up, 2 down, 3 left, 4 right, 5 fire/select, 6 left-soft,
     * 7 right-soft, 8 star, 9 pound).  outputDigit holds the pressed digit,
     * or -1.  Releases are only forwarded on screen 25; presses within 120 ms
     * of a screen change are ignored except on screen 25.
     */
    private void handleKey(int rawKey, boolean isDown) {
        int action = 0;
        int outputDigit = -1;

        int key = rawKey;
        // Letters go through the keypad map: 'g' is at index 4 and becomes KEY_NUM5, which is
        // fire, while 'm' at index 9 becomes KEY_NUM0. Other codes in this range that are not
        // mapped stay as they are.
        if (key >= 65 && key <= 122) {
            int index;
            if ((index = "rtyfghvbnm".indexOf(key)) < 0) {
                index = "RTYFGHVBNM".indexOf(key);
            }
            key = index >= 0 ? (index == 9 ? Canvas.KEY_NUM0 : Canvas.KEY_NUM1 + index) : (key == 117 || key == 85 ? Canvas.KEY_STAR : (key == 106 || key == 74 ? Canvas.KEY_POUND : key));
        }

        // Soft keys are checked first, so a soft key code never reaches the digit or game-action
        // branches.
        int softKeyType = getSoftKeyType(key);
        if (softKeyType == 1) {
            action = 6;
        } else if (softKeyType == 2) {
            action = 7;
        } else if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            // Only digits 2, 8, 4, 6 and 5 set an action; every other digit reaches modules as
            // outputDigit with action 0.
            outputDigit = key - Canvas.KEY_NUM0;
            if (outputDigit == 2) {
                action = 1;
            } else if (outputDigit == 8) {
                action = 2;
            } else if (outputDigit == 4) {
                action = 3;
            } else if (outputDigit == 6) {
                action = 4;
            } else if (outputDigit == 5) {
                action = 5;
            }
        } else if (key == Canvas.KEY_STAR) {
            action = 8;
        } else if (key == Canvas.KEY_POUND) {
            action = 9;
        } else {
            int gameAction = 0;
            try {
                // getGameAction can throw for an unknown code; the catch leaves gameAction 0, so
                // only the raw-code checks below can still apply.
                gameAction = getGameAction(key);
            } catch (Throwable ex) {
            }
            if (gameAction == Canvas.UP) {
                action = 1;
            } else if (gameAction == Canvas.DOWN) {
                action = 2;
            } else if (gameAction == Canvas.LEFT) {
                action = 3;
            } else if (gameAction == Canvas.RIGHT) {
                action = 4;
            } else if (gameAction == Canvas.FIRE) {
                action = 5;
            } else if (key == -8 || key == 8) {
                action = 7;
            } else if (key == -5 || key == 10 || key == -10) {
                action = 5;
            }
        }

        // Releases are classified like presses, so screen 25 receives matching action and digit
        // values for both.
        if (!isDown) {
            if (screenId == 25) {
                CameraManager.queueKeyRelease(action, outputDigit);
            }
            return;
        }

        frameTime = System.currentTimeMillis();

        // While a dialog is open it consumes every press and the 120 ms lockout does not apply. An
        // info dialog closes on select or on either soft key. A yes/no dialog toggles with left or
        // right, resolves the highlighted button on select, accepts with left soft and rejects
        // with right soft.
        if (dialogMessage != null) {
            if (dialogIsInfo) {
                if (action == 5 || action == 6 || action == 7) {
                    closeDialog(true);
                }
                return;
            }
            if (action == 3 || action == 4) {
                dialogSelection = 1 - dialogSelection;
                SoundManager.playSound(0);
                return;
            }
            if (action == 5) {
                closeDialog(dialogSelection == 0);
                return;
            }
            if (action == 6) {
                closeDialog(true);
                return;
            }
            if (action == 7) {
                closeDialog(false);
                return;
            }
            return;
        }

        // For example, a press 100 ms after setScreen is dropped, so a key held through a
        // transition does not act on the new screen.
        if (frameTime - transitionStart < 120L && screenId != 25) {
            return;
        }

        switch (screenId) {
            case 0:
                Dialog.handleSplashKey(action, outputDigit);
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                MatchDraft.handleKey(action, outputDigit);
                break;
            case 25:
                CameraManager.queueKeyPress(action, outputDigit);
                break;
            default:
                Dialog.handleMenuKey(action, outputDigit);
                break;
        }
    }

    protected final void pointerPressed(int x, int y) {
        handlePointer(x, y, 0);
    }

    protected final void pointerReleased(int x, int y) {
        handlePointer(x, y, 1);
    }

    protected final void pointerDragged(int x, int y) {
        handlePointer(x, y, 2);
    }

    /**
     * Routes stylus events (eventKind 0 press, 1 release, 2 drag).  A modal dialog
     * consumes everything: a press on its button row resolves Yes/No (or OK
     * for info-only); other events are ignored.  Otherwise the event goes to
     * the active module; only screen 25 receives releases and drags.
     */
    private static void handlePointer(int x, int y, int eventKind) {
        // Any pointer event sets pointerSupported, even when hasPointerEvents reported false.
        pointerSupported = true;
        frameTime = System.currentTimeMillis();

        if (dialogMessage != null) {
            if (eventKind != 0) {
                return;
            }
            int btnY = dialogY + dialogHeight - mediumLineHeight - 12;
            // The hit band reaches 4 px above the button row and medium height + 10 px below its
            // top. An info dialog closes on a press anywhere across that band; a yes/no dialog
            // accepts on the left half of the screen and rejects on the right. Presses outside the
            // band are still consumed.
            if (y >= btnY - 4 && y <= btnY + mediumLineHeight + 10) {
                if (dialogIsInfo) {
                    closeDialog(true);
                } else if (x < screenWidth / 2) {
                    closeDialog(true);
                } else {
                    closeDialog(false);
                }
            }
            return;
        }

        // Screens other than 25 receive presses only.
        switch (screenId) {
            case 0:
                if (eventKind == 0) {
                    Dialog.handleSplashPointer(x, y);
                }
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                if (eventKind == 0) {
                    MatchDraft.handlePointer(x, y);
                }
                break;
            case 25:
                CameraManager.queueTouch(x, y, eventKind);
                break;
            default:
                if (eventKind == 0) {
                    Dialog.handleMenuPointer(x, y);
                }
                break;
        }
    }

    // =====================================================================
    // Lifecycle
    // =====================================================================

    protected final void sizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        landscape = screenWidth > screenHeight;
        // Only Dialog screens recompute their layout here; the modal, toast and fade read the new
        // size on the next paint.
        if (screenId < 20 || screenId == 26) {
            Dialog.layoutRegions();
        }
    }

    protected final void hideNotify() {
        if (screenId == 25) {
            CameraManager.requestPause();
        }
    }

    // =====================================================================
    // Assets and drawing helpers
    // =====================================================================

    static Image loadImage(String path) {
        try {
            // Returns null when the resource is missing or cannot be decoded, and every draw
            // helper checks for null before drawing.
            return Image.createImage(path);
        } catch (Throwable ex) {
        }
        return null;
    }

    /**
     * Loads one group of images by index (0..4); other indices do nothing.
     * Images that fail to load are left null and drawn with fallbacks.
     */
    static void loadImageGroup(int group) {
        // Group 1 also loads ChampionConfig; sp28.png is not in any group and is loaded on first
        // use by drawIcon28.
        switch (group) {
            case 0:
                loadImage("/logo.png");
                iconImage = loadImage("/ic.png");
                return;
            case 1:
                hpImage = loadImage("/hp.png");
                ChampionConfig.load();
                return;
            case 2:
                skImage = loadImage("/sk.png");
                itImage = loadImage("/it.png");
                sp14Image = loadImage("/sp14.png");
                return;
            case 3:
                lnImage = loadImage("/ln.png");
                emImage = loadImage("/em.png");
                return;
            case 4:
                fxImage = loadImage("/fx.png");
                hbImage = loadImage("/hb.png");
                mnImage = loadImage("/mn.png");
                moImage = loadImage("/mo.png");
                twImage = loadImage("/tw.png");
                bsImage = loadImage("/bs.png");
                tlImage = loadImage("/tl.png");
                drImage = loadImage("/dr.png");
                return;
        }

    }

    static String localize(String str) {
        return stripDiacritics ? GameData.removeDiacritics(str) : str;
    }

    static void drawShadowText(Graphics g, String str, int x, int y, int anchor, int color) {
        // The text is localized once and then drawn twice: first in black at an offset of 1 px
        // right and down, then in the color over it.
        String text = localize(str);
        g.setColor(0);
        drawText(g, text, x + 1, y + 1, anchor);
        g.setColor(color);
        drawText(g, text, x, y, anchor);
    }

    static void drawOutlinedText(Graphics g, String str, int x, int y, int anchor, int color) {
        String text = localize(str);
        // Four copies at 1 px offsets, left, right, up and down, in dark brown form the outline
        // under the final fill.
        g.setColor(0x1A0A00);
        drawText(g, text, x - 1, y, anchor);
        drawText(g, text, x + 1, y, anchor);
        drawText(g, text, x, y - 1, anchor);
        drawText(g, text, x, y + 1, anchor);
        g.setColor(color);
        drawText(g, text, x, y, anchor);
    }

    static void fillGradient(Graphics g, int x, int y, int width, int height, int colorTop, int colorBottom) {
        if (height <= 0) {
            return;
        }
        // Each channel is interpolated on its own with integer division. For example, red going
        // from 0 to 100 over a height of 10 gives 40 at sy = 4. Because sy never reaches height,
        // the last band stays just short of colorBottom.
        int r0 = (colorTop >> 16) & 0xFF;
        int g0 = (colorTop >> 8) & 0xFF;
        int b0 = colorTop & 0xFF;
        int r1 = (colorBottom >> 16) & 0xFF;
        int g1 = (colorBottom >> 8) & 0xFF;
        int b1 = colorBottom & 0xFF;
        int step = GameProgress.lowDetail ? 4 : 2;
        for (int sy = 0; sy < height; sy += step) {
            g.setColor(r0 + (r1 - r0) * sy / height,
                    g0 + (g1 - g0) * sy / height,
                    b0 + (b1 - b0) * sy / height);
            // The last band is shortened so the fill never runs past the requested height.
            g.fillRect(x, y + sy, width, Math.min(step, height - sy));
        }
    }

    /**
     * Dark framed bevel panel used by dialogs.  Outer border
     * {@code 0x5A3C0C}, inner inset {@code 0xE0B040}, with a light accent tick
     * at the top-left corner.
     */
    static void drawPanel(Graphics g, int x, int y, int width, int height, int fillColor) {
        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        g.setColor(0x5A3C0C);
        // MIDP drawRect covers width + 1 pixels, hence the - 1 and - 3 that keep both frames
        // inside the panel.
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(0xE0B040);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        g.setColor(0xFFF0A0);
        g.drawLine(x + 3, y + 1, x + 8, y + 1);
    }

    static void drawFrame(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.drawRect(x, y, width - 1, height - 1);
        // Two nested 1 px rectangles form a 2 px border inside the given bounds.
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }

    /**
     * Button: vertical gradient from a brightened baseColor at the top to
     * baseColor at the bottom, with a border that is light when
     * {@code selected}.  A selected button also gets a second outer border
     * and a blinking white inner ring.  The label is centered in the medium
     * font with a shadow.
     */
    static void drawButton(Graphics g, int x, int y, int width, int height, String label, boolean selected, int baseColor) {
        fillGradient(g, x, y, width, height, brighten(baseColor), baseColor);
        g.setColor(selected ? 0xFFE060 : 0x8A6A20);
        g.drawRect(x, y, width - 1, height - 1);
        if (selected) {
            g.drawRect(x - 1, y - 1, width + 1, height + 1);
            // The white inner ring is on for 300 ms and off for 300 ms.
            if (frameTime / 300L % 2L == 0L) {
                g.setColor(0xFFFFFF);
                g.drawRect(x + 1, y + 1, width - 3, height - 3);
            }
        }
        // Leaves currentFont set to mediumFont after returning.
        currentFont = mediumFont;
        drawShadowText(g, label, x + width / 2, y + (height - mediumLineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
    }

    static void drawSelectionGlow(Graphics g, int x, int y, int width, int height) {
        // Alternates between gold and white every 250 ms and draws two rings just outside the
        // given bounds.
        g.setColor(frameTime / 250L % 2L == 0L ? 0xFFE060 : 0xFFFFFF);
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
        g.drawRect(x - 2, y - 2, width + 3, height + 3);
    }

    static int brighten(int color) {
        // Adds 60 to each channel and caps it at 255; for example, 0x2A8A3A becomes 0x66C676.
        int r = Math.min(255, ((color >> 16) & 0xFF) + 60);
        int gr = Math.min(255, ((color >> 8) & 0xFF) + 60);
        int b = Math.min(255, (color & 0xFF) + 60);
        return (r << 16) | (gr << 8) | b;
    }

    static void drawProgressBar(Graphics g, int x, int y, int width, int height, int current, int max, int barColor, int bgColor) {
        g.setColor(bgColor);
        g.fillRect(x, y, width, height);
        if (max > 0 && current > 0) {
            g.setColor(barColor);
            // The long product keeps width * current from overflowing int, and the fill is capped
            // at the full width when current exceeds max. For example, width 50 with 3 of 4 fills
            // 37 px.
            g.fillRect(x, y, Math.min(width, (int) ((long) width * current / max)), height);
        }
    }

    static void drawIcon16(Graphics g, int iconId, int x, int y) {
        if (iconImage != null) {
            // The icon strip has 16 px cells in one row, so the source x is iconId * 16.
            g.drawRegion(iconImage, iconId << 4, 0, 16, 16, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.setColor(0xE0B040);
        g.fillRect(x + 2, y + 2, 12, 12);
    }

    static void drawIcon32(Graphics g, int championId, int x, int y) {
        if (hpImage != null) {
            // The portrait strip uses 32 px cells indexed by championId. Without the image, a
            // square is filled in the rank color of that champion's price tier.
            g.drawRegion(hpImage, championId << 5, 0, 32, 32, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.setColor(GameData.rankColors[GameData.heroPriceTiers[championId]]);
        g.fillRect(x, y, 32, 32);
    }

    static void drawIconScaled(Graphics g, int championId, int x, int y, int size) {
        if (size >= 32) {
            drawIcon32(g, championId, x, y);
            return;
        }
        // Crops a centered size x size square from the 32 px cell, raised 3 px but never above the
        // cell top. For example, size 24 gives crop 4 and reads from x = id * 32 + 4, y = 1.
        int crop = (32 - size) / 2;
        if (hpImage != null) {
            g.drawRegion(hpImage, (championId << 5) + crop, Math.max(0, crop - 3), size, size, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.setColor(GameData.rankColors[GameData.heroPriceTiers[championId]]);
        g.fillRect(x, y, size, size);
    }

    static void drawIcon14(Graphics g, int spriteId, int x, int y) {
        if (skImage != null) {
            // Each strip of 14 px icons is indexed straight by id, and a failed load falls back to
            // a solid colored square.
            g.drawRegion(skImage, spriteId * 14, 0, 14, 14, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.setColor(0x6060C0);
        g.fillRect(x, y, 14, 14);
    }

    static void drawSpellIcon14(Graphics g, int spellId, int x, int y) {
        if (sp14Image != null) {
            g.drawRegion(sp14Image, spellId * 14, 0, 14, 14, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.setColor(0x60A0C0);
        g.fillRect(x, y, 14, 14);
    }

    static void drawIcon28(Graphics g, int spellId, int x, int y) {
        if (sp28Image == null) {
            // Loaded on first use; if loading fails, it is tried again on every call until it
            // succeeds.
            sp28Image = loadImage("/sp28.png");
        }
        if (sp28Image != null) {
            g.drawRegion(sp28Image, spellId * 28, 0, 28, 28, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.setColor(0x60A0C0);
        g.fillRect(x, y, 28, 28);
    }

    static void drawItemIcon(Graphics g, int itemId, int x, int y) {
        if (itImage != null) {
            // The cell comes from the first column of the item's row in itemStats, not from itemId
            // itself.
            g.drawRegion(itImage, GameData.itemStats[itemId][0] << 4, 0, 16, 16, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.setColor(0xC0A060);
        g.fillRect(x, y, 16, 16);
    }

    /**
     * Draws a placeholder person silhouette (head and shoulders) in the
     * given color on a dark square at the given top-left position.
     */
    static void drawSilhouette(Graphics g, int x, int y, int size, int color) {
        g.setColor(0x1A1010);
        g.fillRect(x, y, size, size);
        g.setColor(color);
        int half = size / 2;
        // The head is a circle of diameter size / 3, centered horizontally. The shoulders are the
        // upper half of an ellipse, and a rectangle fills the bottom quarter.
        g.fillArc(x + half - size / 6, y + size / 6, size / 3, size / 3, 0, 360);
        g.fillArc(x + size / 4, y + size / 2, size / 2, half + 4, 0, 180);
        g.fillRect(x + size / 4, y + size * 3 / 4, size / 2, size / 4);
    }

    /** Integer to string with '.' thousands separators. */
    static String formatThousands(int value) {
        boolean negative = value < 0;
        if (negative) {
            value = -value;
        }
        String digits = Integer.toString(value);
        StringBuffer buf = new StringBuffer();
        int len = digits.length();
        for (int i = 0; i < len; i++) {
            // A dot goes before each digit whose count of remaining digits is a multiple of 3; for
            // example, 1234567 becomes "1.234.567".
            if (i > 0 && (len - i) % 3 == 0) {
                buf.append('.');
            }
            buf.append(digits.charAt(i));
        }
        return negative ? "-" + buf.toString() : buf.toString();
    }

    /** Compact shorthand: 12345 -> "12k", 1234 -> "1.2k". */
    static String formatCompact(int value) {
        // Values are truncated, not rounded: 19999 gives "19k" and 1999 gives "1.9k". Values below
        // 1000, including negatives, are returned as plain numbers.
        if (value >= 10000) {
            return value / 1000 + "k";
        }
        if (value >= 1000) {
            return (value / 1000) + "." + (value % 1000 / 100) + "k";
        }
        return Integer.toString(value);
    }

    /** MM:SS from a duration in milliseconds. */
    static String formatTime(long millis) {
        // Minutes are not capped at 59, so 3725000 ms gives "62:05"; anything under one second
        // gives "00:00".
        int totalSeconds = (int) (millis / 1000L);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

    /**
     * Word-wraps text to the given pixel width using the small font, honoring
     * explicit '\n' line breaks.
     */
    static String[] wrapText(String text, int maxWidth) {
        // Greedy wrapping, always measured with smallFont whatever currentFont is. A line grows
        // while its width fits; on overflow it breaks after the last space past the line start,
        // and it keeps at least one character so a very narrow width still progresses. For
        // example, "a\n\nb" gives "a", "", "b", and an empty text gives no lines.
        Vector lines = new Vector();
        int textLength = text.length();
        int paraStart = 0;
        while (paraStart < textLength) {
            int paraEnd = text.indexOf('\n', paraStart);
            if (paraEnd < 0) {
                paraEnd = textLength;
            }
            String paragraph = text.substring(paraStart, paraEnd);
            int lineStart = 0;
            while (lineStart < paragraph.length()) {
                int lineEnd = lineStart;
                int lastSpace = -1;
                while (lineEnd < paragraph.length() && smallFont.substringWidth(paragraph, lineStart, lineEnd - lineStart + 1) <= maxWidth) {
                    if (paragraph.charAt(lineEnd) == ' ') {
                        lastSpace = lineEnd;
                    }
                    lineEnd++;
                }
                if (lineEnd < paragraph.length() && lastSpace > lineStart) {
                    lineEnd = lastSpace + 1;
                }
                if (lineEnd == lineStart) {
                    lineEnd = lineStart + 1;
                }
                lines.addElement(paragraph.substring(lineStart, lineEnd).trim());
                lineStart = lineEnd;
            }
            if (paragraph.length() == 0) {
                lines.addElement("");
            }
            paraStart = paraEnd + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    static String truncateText(String str, int maxWidth) {
        String text = localize(str);
        // Returns the localized text. Characters are dropped from the end until the prefix plus
        // ".." fits, but at least one character always remains. Widths use smallFont.
        if (smallFont.stringWidth(text) <= maxWidth) {
            return text;
        }
        int length = text.length();
        while (length > 1 && smallFont.substringWidth(text, 0, length) + smallFont.stringWidth("..") > maxWidth) {
            length--;
        }
        return text.substring(0, length) + "..";
    }

    static boolean isInside(int px, int py, int x, int y, int width, int height) {
        // The right and bottom edges are exclusive, so a width of 10 at x = 0 accepts px from 0 to
        // 9.
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    static int randomInt(int bound) {
        if (bound <= 0) {
            return 0;
        }
        // The unsigned shift makes the value non-negative before the modulo, giving 0..bound-1; a
        // bound of 0 or less returns 0.
        return (random.nextInt() >>> 1) % bound;
    }

    /**
     * Recomputes whether text is shown with its diacritics removed.  Setting
     * 1 keeps diacritics and 2 always removes them; otherwise they are
     * removed when the small font wraps a system font that reports no width
     * for U+1EC7 or U+1EEF, or when probing fails.
     */
    static void updateFontFallback() {
        if (GameProgress.accentMode == 1) {
            stripDiacritics = false;
            return;
        }
        if (GameProgress.accentMode == 2) {
            stripDiacritics = true;
            return;
        }
        boolean strip;
        try {
            // In automatic mode, bitmap fonts (hasFont false) never cause stripping; only a
            // wrapped system font is probed. This must run again whenever the fonts or accentMode
            // change.
            strip = smallFont.hasFont && (smallFont.charWidth((char) 7879) <= 0 || smallFont.charWidth((char) 7919) <= 0);
        } catch (Throwable ex) {
            strip = true;
        }
        stripDiacritics = strip;
    }
}
