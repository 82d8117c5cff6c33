import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Màn lời nói đầu: chữ cuộn được bằng phím Lên/Xuống hoặc kéo; bấm phím khác
 * hoặc chạm (sau ~0.7 giây) để vào game.
 */
final class Intro extends Canvas {

    private static final String TITLE = "LỜI NÓI ĐẦU";

    private static final String[] PARAS = {
        "VIET NAM ARENA là game fan-made do mình làm cho vui, vì đam mê và hoài niệm game Java.",
        "Game phi thương mại, không bán, không thu lợi nhuận, không đại diện cho nhà phát hành nào.",
        "Tên, hình ảnh, âm thanh hoặc tài nguyên của bên thứ ba (nếu có) thuộc quyền của chủ sở hữu tương ứng. Mình không tuyên bố sở hữu hay được cấp phép sử dụng chúng.",
        "Mình tôn trọng quyền sở hữu trí tuệ. Nếu có tài nguyên cần gỡ hoặc thay thế, mình sẽ cố gắng xử lý phù hợp.",
        "Có thiếu sót gì, mong mọi người hoan hỉ thông cảm. Chúc các bạn chơi game vui vẻ!",
        "Cảm ơn bạn đã trải nghiệm VIET NAM ARENA!"
    };

    private static final String HINT1 = "Bấm phím bất kỳ để vào game";
    private static final String HINT2A = "Lên/Xuống: cuộn tiếp";   // khi chữ dài hơn 1 màn
    private static final String HINT2B = "Phím khác: vào game";    // khi chữ dài hơn 1 màn

    private final VNAMidlet midlet;
    private final Font titleFont;
    private final Font bodyFont;

    private long shownAt;
    private boolean done;

    // ---- bố cục (tính lại khi cỡ màn đổi) ----
    private String[] lines;
    private int wrapW = -1;
    private int wrapH = -1;
    private int lineH;
    private int footLines = 1; // footer 1 dòng (đủ 1 màn) hoặc 2 dòng (phải cuộn)

    // ---- cuộn chữ ----
    private int scroll;     // dịch lên bao nhiêu px, 0..maxScroll
    private int maxScroll;  // = tổng cao chữ - chiều cao vùng chữ
    private int pressY;       // gốc kéo
    private int pressScroll;  // scroll lúc press
    private boolean moved;  // phân biệt đã kéo chưa

    Intro(VNAMidlet m) {
        midlet = m;
        setFullScreenMode(true);
        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    protected void showNotify() {
        if (shownAt == 0) shownAt = System.currentTimeMillis();
    }

    // ---------------- bố cục ----------------
    private int top() { return 4 + titleFont.getHeight() + 5; }
    /**
     * Height left for scrolling text: screen height minus a footer of footerRows body lines plus 6 px
     * padding, minus the title band from top().
     */
    private int viewH(int h, int footerRows) { return h - (bodyFont.getHeight() * footerRows + 6) - top(); }

    /** word-wrap rồi quyết định có cần cuộn không (chữ có vượt 1 màn không). */
    private void wrap(int w, int h) {
        wrapW = w;
        wrapH = h;
        lineH = bodyFont.getHeight() + 1;
        // Keeps an 8 px margin on each side, matching the x = 8 drawing offset in paint.
        int maxW = w - 16;
        Vector wrapped = new Vector();
        for (int i = 0; i < PARAS.length; i++) {
            String s = PARAS[i];
            int len = s.length();
            int start = 0;
            StringBuffer line = new StringBuffer();
            while (start < len) {
                int spaceAt = s.indexOf(' ', start);
                if (spaceAt < 0) spaceAt = len;
                String word = s.substring(start, spaceAt);
                start = spaceAt + 1;
                if (line.length() == 0) line.append(word);
                else {
                    String candidate = line.toString() + " " + word;
                    // A single word wider than maxW still takes a line by itself and is not
                    // broken, so it may run past the right margin.
                    if (bodyFont.stringWidth(candidate) <= maxW) line.append(' ').append(word);
                    else { wrapped.addElement(line.toString()); line.setLength(0); line.append(word); }
                }
            }
            if (line.length() > 0) wrapped.addElement(line.toString());
            // Each paragraph ends with an empty line, so the last line of lines is always blank
            // too.
            wrapped.addElement(""); // dòng trống giữa các đoạn
        }
        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);

        int n = lines.length;
        int total = n * lineH;
        // chữ có vừa 1 màn không (tính theo footer 1 dòng – trường hợp ít cần hơn)
        footLines = 1;
        if (total > viewH(h, 1)) footLines = 2; // phải cuộn hiện chỉ dẫn đầy đủ
        // Example: 30 lines at lineH 14 = 420 px in a 300 px view gives maxScroll 120.
        maxScroll = total - viewH(h, footLines);
        if (maxScroll < 0) maxScroll = 0;
        if (scroll > maxScroll) scroll = maxScroll;
    }

    // ---------------- vẽ ----------------
    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        // Wrapping is lazy: it runs on the first paint and again after sizeChanged sets wrapW to
        // -1.
        if (w != wrapW || h != wrapH) wrap(w, h);

        g.setClip(0, 0, w, h);
        g.setColor(0x0B1220);
        g.fillRect(0, 0, w, h);

        // tiêu đề
        g.setFont(titleFont);
        g.setColor(0xFFC83D);
        g.drawString(TITLE, w / 2, 4, Graphics.TOP | Graphics.HCENTER);
        // Same value as top(); both must change together or the divider and the text clip drift
        // apart.
        int top = 4 + titleFont.getHeight() + 5;
        g.drawLine(8, top - 2, w - 8, top - 2);

        // vùng chữ (cuộn) — clip riêng để chữ trượt trong đó, footer đè lên sau
        int footH = bodyFont.getHeight() * footLines + 6;
        int textBottom = h - footH;
        g.setClip(0, top, w, textBottom - top);
        g.setFont(bodyFont);
        g.setColor(0xEEF2F7);
        int y = top - scroll;
        for (int i = 0; i < lines.length; i++, y += lineH) {
            // Skips lines wholly outside the text area; lines that are partly visible are drawn
            // and cut by the clip.
            if (y + lineH <= top || y >= textBottom) continue;
            g.drawString(lines[i], 8, y, Graphics.TOP | Graphics.LEFT);
        }

        // footer chỉ dẫn (1 hoặc 2 dòng)
        g.setClip(0, 0, w, h);
        g.setColor(0x1B2A44);
        g.fillRect(0, textBottom, w, footH);
        g.setColor(0xFFFFFF);
        g.setFont(bodyFont);
        if (footLines == 1) {
            g.drawString(HINT1, w / 2, textBottom + 3, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString(HINT2A, w / 2, textBottom + 3, Graphics.TOP | Graphics.HCENTER);
            g.drawString(HINT2B, w / 2, textBottom + 3 + bodyFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }

    // ---------------- điều khiển ----------------
    private void enterGame() {
        if (done) return;
        // shownAt is set on the first showNotify, so presses within 700 ms of first showing are
        // ignored.
        if (System.currentTimeMillis() - shownAt < 700) return; // chống bấm lướt qua màn này
        // done is set before startGame so repeated keys or taps cannot start the game twice.
        done = true;
        midlet.startGame();
    }

    private void scrollBy(int dy) {
        scroll += dy;
        if (scroll < 0) scroll = 0;
        if (scroll > maxScroll) scroll = maxScroll;
        repaint();
    }

    private int gameActionOf(int keyCode) {
        // Any exception from getGameAction is mapped to 0, which matches neither UP nor DOWN, so
        // the key falls through to enterGame().
        try { return getGameAction(keyCode); } catch (Exception e) { return 0; }
    }

    protected void keyPressed(int keyCode) {
        int action = gameActionOf(keyCode);
        // With maxScroll 0, Up and Down are not scroll keys and enter the game like any other key.
        if (maxScroll > 0 && action == Canvas.UP) scrollBy(-lineH * 2);
        else if (maxScroll > 0 && action == Canvas.DOWN) scrollBy(lineH * 2);
        else enterGame();
    }

    /**
     * Held keys only scroll; a repeat never calls enterGame().
     */
    protected void keyRepeated(int keyCode) {
        int action = gameActionOf(keyCode);
        if (maxScroll > 0 && action == Canvas.UP) scrollBy(-lineH * 2);
        else if (maxScroll > 0 && action == Canvas.DOWN) scrollBy(lineH * 2);
    }

    protected void pointerPressed(int x, int y) {
        pressY = y;
        pressScroll = scroll;
        moved = false;
    }

    protected void pointerDragged(int x, int y) {
        int dy = y - pressY;
        // Movement over 6 px turns a press into a drag, and moved stays true until the next press,
        // so release will not enter the game.
        if (dy > 6 || dy < -6) moved = true;
        if (moved && maxScroll > 0) {
            // Drag is measured from the scroll position at press time, so the text follows the
            // finger with no accumulated error.
            int newScroll = pressScroll - dy;
            if (newScroll < 0) newScroll = 0;
            if (newScroll > maxScroll) newScroll = maxScroll;
            scroll = newScroll;
            repaint();
        }
    }

    protected void pointerReleased(int x, int y) {
        if (!moved) enterGame(); // chạm đứng yên (không kéo) = vào game
    }

    protected void sizeChanged(int w, int h) { wrapW = -1; repaint(); }
}
