import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Giữ đèn nền sáng trên một thread nền: mỗi giây, nếu màn hiện tại đang hiện
 * thì bật lại đèn.
 */
final class Light implements Runnable {

    private final Display display;
    private volatile boolean alive = true;
    /**
     * Cleared after the first failure from the Nokia call, so later ticks use only flashBacklight.
     */
    private boolean nokiaLights = true;

    Light(Display display) {
        this.display = display;
    }

    void stop() {
        alive = false;
    }

    public void run() {
        while (alive) {
            try {
                Displayable cur = display.getCurrent();
                if (cur != null && cur.isShown()) {
                    on();
                }
            } catch (Throwable ignored) {}

            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {}
        }
    }

    /** Bật đèn qua flashBacklight và qua API Nokia (bỏ API Nokia nếu máy không có). */
    private void on() {
        try {
            // 30 s flash renewed every second keeps the light on while the loop runs.
            display.flashBacklight(30000);
        } catch (Throwable ignored) {}

        if (nokiaLights) {
            try {
                NokiaLight.on();
            } catch (Throwable ignored) {
                nokiaLights = false;
            }
        }
    }
}
