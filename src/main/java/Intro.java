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
    private final Font fTitle;
    private final Font fBody;

    private long t0;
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
    private int ptrY;       // gốc kéo
    private int ptrScroll;  // scroll lúc press
    private boolean moved;  // phân biệt đã kéo chưa

    Intro(VNAMidlet m) {
        midlet = m;
        setFullScreenMode(true);
        fTitle = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        fBody = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    protected void showNotify() {
        if (t0 == 0) t0 = System.currentTimeMillis();
    }

    // ---------------- bố cục ----------------
    private int top() { return 4 + fTitle.getHeight() + 5; }
    /**
     * Height left for scrolling text: screen height minus a footer of nf body lines plus 6 px
     * padding, minus the title band from top().
     */
    private int viewH(int h, int nf) { return h - (fBody.getHeight() * nf + 6) - top(); }

    /** word-wrap rồi quyết định có cần cuộn không (chữ có vượt 1 màn không). */
    private void wrap(int w, int h) {
        wrapW = w;
        wrapH = h;
        lineH = fBody.getHeight() + 1;
        // Keeps an 8 px margin on each side, matching the x = 8 drawing offset in paint.
        int maxW = w - 16;
        Vector v = new Vector();
        for (int i = 0; i < PARAS.length; i++) {
            String s = PARAS[i];
            int len = s.length();
            int start = 0;
            StringBuffer line = new StringBuffer();
            while (start < len) {
                int sp = s.indexOf(' ', start);
                if (sp < 0) sp = len;
                String word = s.substring(start, sp);
                start = sp + 1;
                if (line.length() == 0) line.append(word);
                else {
                    String cand = line.toString() + " " + word;
                    // A single word wider than maxW still takes a line by itself and is not
                    // broken, so it may run past the right margin.
                    if (fBody.stringWidth(cand) <= maxW) line.append(' ').append(word);
                    else { v.addElement(line.toString()); line.setLength(0); line.append(word); }
                }
            }
            if (line.length() > 0) v.addElement(line.toString());
            // Each paragraph ends with an empty line, so the last line of lines is always blank
            // too.
            v.addElement(""); // dòng trống giữa các đoạn
        }
        lines = new String[v.size()];
        v.copyInto(lines);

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
        g.setFont(fTitle);
        g.setColor(0xFFC83D);
        g.drawString(TITLE, w / 2, 4, Graphics.TOP | Graphics.HCENTER);
        // Same value as top(); both must change together or the divider and the text clip drift
        // apart.
        int top = 4 + fTitle.getHeight() + 5;
        g.drawLine(8, top - 2, w - 8, top - 2);

        // vùng chữ (cuộn) — clip riêng để chữ trượt trong đó, footer đè lên sau
        int foot = fBody.getHeight() * footLines + 6;
        int textBot = h - foot;
        g.setClip(0, top, w, textBot - top);
        g.setFont(fBody);
        g.setColor(0xEEF2F7);
        int y = top - scroll;
        for (int i = 0; i < lines.length; i++, y += lineH) {
            // Skips lines wholly outside the text area; lines that are partly visible are drawn
            // and cut by the clip.
            if (y + lineH <= top || y >= textBot) continue;
            g.drawString(lines[i], 8, y, Graphics.TOP | Graphics.LEFT);
        }

        // footer chỉ dẫn (1 hoặc 2 dòng)
        g.setClip(0, 0, w, h);
        g.setColor(0x1B2A44);
        g.fillRect(0, textBot, w, foot);
        g.setColor(0xFFFFFF);
        g.setFont(fBody);
        if (footLines == 1) {
            g.drawString(HINT1, w / 2, textBot + 3, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString(HINT2A, w / 2, textBot + 3, Graphics.TOP | Graphics.HCENTER);
            g.drawString(HINT2B, w / 2, textBot + 3 + fBody.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }

    // ---------------- điều khiển ----------------
    private void go() {
        if (done) return;
        // t0 is set on the first showNotify, so presses within 700 ms of first showing are
        // ignored.
        if (System.currentTimeMillis() - t0 < 700) return; // chống bấm lướt qua màn này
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

    private int action(int k) {
        // Any exception from getGameAction is mapped to 0, which matches neither UP nor DOWN, so
        // the key falls through to go().
        try { return getGameAction(k); } catch (Exception e) { return 0; }
    }

    protected void keyPressed(int k) {
        int a = action(k);
        // With maxScroll 0, Up and Down are not scroll keys and enter the game like any other key.
        if (maxScroll > 0 && a == Canvas.UP) scrollBy(-lineH * 2);
        else if (maxScroll > 0 && a == Canvas.DOWN) scrollBy(lineH * 2);
        else go();
    }

    /**
     * Held keys only scroll; a repeat never calls go().
     */
    protected void keyRepeated(int k) {
        int a = action(k);
        if (maxScroll > 0 && a == Canvas.UP) scrollBy(-lineH * 2);
        else if (maxScroll > 0 && a == Canvas.DOWN) scrollBy(lineH * 2);
    }

    protected void pointerPressed(int x, int y) {
        ptrY = y;
        ptrScroll = scroll;
        moved = false;
    }

    protected void pointerDragged(int x, int y) {
        int dy = y - ptrY;
        // Movement over 6 px turns a press into a drag, and moved stays true until the next press,
        // so release will not enter the game.
        if (dy > 6 || dy < -6) moved = true;
        if (moved && maxScroll > 0) {
            // Drag is measured from the scroll position at press time, so the text follows the
            // finger with no accumulated error.
            int ns = ptrScroll - dy;
            if (ns < 0) ns = 0;
            if (ns > maxScroll) ns = maxScroll;
            scroll = ns;
            repaint();
        }
    }

    protected void pointerReleased(int x, int y) {
        if (!moved) go(); // chạm đứng yên (không kéo) = vào game
    }

    protected void sizeChanged(int w, int h) { wrapW = -1; repaint(); }
}
