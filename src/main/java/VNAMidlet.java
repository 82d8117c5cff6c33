import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Điểm vào MIDlet. Hiện Intro trước rồi mới chuyển vào game.
 */
public class VNAMidlet extends MIDlet {

    private GameCanvas game;
    private Intro intro;
    private Light backlight;            // thread giữ đèn nền
    private boolean started;      // startGame() đã chạy: game trên màn, game loop đã chạy

    protected void startApp() {
        Display display = Display.getDisplay(this);

        // giữ đèn nền luôn sáng
        if (backlight == null) {
            backlight = new Light(display);
            new Thread(backlight).start();
        }

        if (game == null) {
            // The game canvas is built here, but its thread starts only in startGame.
            game = new GameCanvas(this);
            intro = new Intro(this);
            display.setCurrent(intro); // Intro giữ trên màn cho đến khi người chơi bấm
            return;
        }

        if (!started) {
            // Before the player leaves Intro, resume shows Intro again, and the game thread is
            // still not running.
            display.setCurrent(intro); // resume khi còn ở Intro: hiện lại Intro
            return;
        }

        // resume sau khi đã vào game: hiện lại canvas game, bật lại nhạc trừ màn 0 và 25
        display.setCurrent(game);
        // On resume, music stays off on screens 0 and 25.
        if (GameCanvas.screenId != 0 && GameCanvas.screenId != 25) {
            SoundManager.setMusic(true);
        }
    }

    /** Vào game: tạo thread, dời khỏi Intro. Chỉ chạy một lần nhờ cờ started. */
    final void startGame() {
        if (started) return;
        started = true;
        // running is set before the thread starts so the game loop sees true from its first check.
        game.running = true;
        new Thread(game).start();
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
        if (GameCanvas.screenId == 25)
            CameraManager.requestPause();
        SoundManager.stopSound();
        if (backlight != null) {
            backlight.stop();
            backlight = null;
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (backlight != null) {
            backlight.stop();
            backlight = null;
        }
        if (game != null) game.running = false;
        // Progress is saved on every destroy, including quit().
        GameProgress.saveGame();
        SoundManager.stopSound();
    }

    /** Thoát game. */
    final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
