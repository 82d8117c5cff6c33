import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

/**
 * Holds static state shared by every instance, including the help-line cache, so all dialogs see
 * one copy of the wrapped text.
 */
final class Dialog implements CommandListener {

    private static int mode;

    // Help screen: cached wrapped lines, rebuilt only when the screen width changes.
    private static String[] cachedLines;
    /**
     * Holds the screen width used for the last build. It only means something while cachedLines is
     * non-null.
     */
    private static int cachedKey;
    private static Image[] animFrames;

    /**
     * Returns the help text split into display lines for the current screen width. The result is
     * rebuilt lazily and kept in static fields, so every caller gets the same array until the
     * width changes.
     */
    private static String[] getHelpLines() {
        // Wrapping depends only on the width, so a height-only change reuses the cached lines. The
        // null test forces the first build even when the width happens to equal the initial key of
        // 0.
        if (cachedLines == null || cachedKey != GameCanvas.screenWidth) {
            // The key is recorded before the lines are rebuilt, so it always matches the width
            // handed to wrapText in the following statement.
            cachedKey = GameCanvas.screenWidth;
            // The literal is built only from constant pieces joined by +, so Java folds it into
            // one compile-time constant. Rebuilding the cache costs no concatenation, only the
            // localize and wrap work.
            String body =
                    "\u25a0 M\u1ee4C TI\u00caU TR\u1eacN \u0110\u1ea4U\n"
                    + "Ph\u00e1 NH\u00c0 CH\u00cdNH c\u1ee7a \u0111\u1ed1i th\u1ee7. Nh\u00e0 ch\u00ednh ch\u1ec9 b\u1ecb \u0111\u00e1nh khi \u0111\u00e3 ph\u00e1 h\u1ebft 3 tr\u1ee5 c\u1ee7a \u00edt nh\u1ea5t m\u1ed9t \u0111\u01b0\u1eddng. Tr\u1ee5 ph\u1ea3i ph\u00e1 l\u1ea7n l\u01b0\u1ee3t: tr\u1ee5 ngo\u00e0i \u2192 tr\u1ee5 gi\u1eefa \u2192 tr\u1ee5 trong (tr\u1ee5 ph\u00eda sau \u0111\u01b0\u1ee3c tr\u1ee5 ph\u00eda tr\u01b0\u1edbc b\u1ea3o v\u1ec7, c\u00f3 vi\u1ec1n v\u00e0ng).\n\n"
                    + "\u25a0 \u0110I\u1ec0U KHI\u1ec2N\n"
                    + "2/4/6/8 ho\u1eb7c ph\u00edm \u0111i\u1ec1u h\u01b0\u1edbng: di chuy\u1ec3n (gi\u1eef 2 ph\u00edm \u0111\u1ec3 \u0111i ch\u00e9o).\n"
                    + "5: \u0111\u00e1nh th\u01b0\u1eddng. 1: chi\u00eau 1. 3: chi\u00eau 2. 7: chi\u00eau cu\u1ed1i. 9: ph\u00e9p b\u1ed5 tr\u1ee3.\n"
                    + "0: v\u1ec1 c\u0103n c\u1ee9 (\u0111\u1ee9ng y\u00ean 4 gi\u00e2y). Aya \u0111ang ng\u1ed3i tr\u00ean \u0111\u1ed3ng \u0111\u1ed9i: 0 = ti\u1ebfp s\u1ee9c (khi\u00ean + gi\u00e1p + h\u1ed3i m\u00e1u).\n"
                    + "*: b\u1ea3ng th\u00f4ng tin. #: c\u1eeda h\u00e0ng. Ph\u00edm m\u1ec1m tr\u00e1i: menu t\u1ea1m d\u1eebng.\n"
                    + "M\u00e1y b\u00e0n ph\u00edm ch\u1eef (E63, E71...): b\u1ea5m th\u1eb3ng R T Y / F G H / V B N / M = 1 2 3 / 4 5 6 / 7 8 9 / 0, U = *, J = # (kh\u00f4ng c\u1ea7n Fn).\n\n"
                    + "\u25a0 C\u00c1C M\u1ed0C TH\u1edcI GIAN QUAN TR\u1eccNG\n"
                    + "0:00 \u2013 V\u00e0o tr\u1eadn. Qu\u00e1i r\u1eebng nh\u1ecf, B\u00f9a xanh, B\u00f9a \u0111\u1ecf c\u00f3 s\u1eb5n.\n"
                    + "0:01 / 0:05 / 0:07 \u2013 Th\u00f4ng b\u00e1o \u0111\u1ebfm ng\u01b0\u1ee3c l\u00ednh.\n"
                    + "0:10 \u2013 \u0110\u1ee2T L\u00cdNH \u0110\u1ea6U TI\u00caN ra c\u1ea3 3 \u0111\u01b0\u1eddng.\n"
                    + "Sau \u0111\u00f3 c\u1ee9 30 gi\u00e2y m\u1ed9t \u0111\u1ee3t (3v3 v\u00e0 c\u00e1c ch\u1ebf \u0111\u1ed9 kh\u00e1c: 25 gi\u00e2y; \u0110\u1ea5u tr\u01b0\u1eddng si\u00eau t\u1ed1c nhanh h\u01a1n 30%).\n"
                    + "1:00 \u2013 R\u1ed3ng H\u1eafc \u00c1m v\u00e0 R\u1ed3ng B\u1ea1o Ch\u00faa (Caesar) xu\u1ea5t hi\u1ec7n l\u1ea7n \u0111\u1ea7u.\n"
                    + "0:00\u20134:00 \u2013 Tr\u1ee5 \u0111\u01b0\u1ee3c KHI\u00caN B\u1ea2O V\u1ec6: ch\u1ec9 nh\u1eadn m\u1ed9t n\u1eeda s\u00e1t th\u01b0\u01a1ng (bi\u1ec3u t\u01b0\u1ee3ng khi\u00ean tr\u00ean \u0111\u1ea7u tr\u1ee5).\n"
                    + "10:00 \u2013 \u0110\u1ed9i \u0111\u00e3 ph\u00e1 NHI\u1ec0U TR\u1ee4 H\u01a0N c\u00f3 l\u00ednh si\u00eau c\u1ea5p \u1edf c\u1ea3 3 \u0111\u01b0\u1eddng.\n\n"
                    + "\u25a0 L\u00cdNH\n"
                    + "M\u1ed7i \u0111\u1ee3t: 3 l\u00ednh ki\u1ebfm + 2 l\u00ednh ph\u00e1p. C\u1ee9 3 \u0111\u1ee3t th\u00eam 1 xe ph\u00e1o (m\u00e1u tr\u00e2u, b\u1eafn xa).\n"
                    + "L\u00ednh \u0111i theo \u0111\u01b0\u1eddng, \u0111\u00e1nh l\u00ednh \u2192 tr\u1ee5 \u2192 t\u01b0\u1edbng \u1edf g\u1ea7n. H\u1ea1 l\u00ednh (\u0111\u00f2n cu\u1ed1i) \u0111\u01b0\u1ee3c v\u00e0ng v\u00e0 kinh nghi\u1ec7m.\n"
                    + "L\u00ednh \u0111\u01b0\u1ee3c c\u01b0\u1eddng h\u00f3a (v\u00f2ng v\u00e0ng) sau khi \u0111\u1ed9i b\u1ea1n h\u1ea1 R\u1ed3ng H\u1eafc \u00c1m (r\u1ed3ng tr\u1eafng): th\u00eam m\u00e1u, s\u00e1t th\u01b0\u01a1ng, gi\u00e1p \u2013 gi\u1eef \u0111\u1ebfn h\u1ebft tr\u1eadn, c\u1ea5p r\u1ed3ng c\u00e0ng cao l\u00ednh c\u00e0ng m\u1ea1nh.\n\n"
                    + "\u25a0 L\u00cdNH SI\u00caU C\u1ea4P\n"
                    + "Hi\u1ec7p s\u0129 c\u1ea7m ch\u00f9y v\u00e0 khi\u00ean: m\u00e1u g\u1ea5p 4 l\u00ednh ki\u1ebfm, \u0111\u00e1nh m\u1ea1nh g\u1ea5p ~2,4 l\u1ea7n, gi\u00e1p d\u00e0y nh\u01b0ng \u0111i ch\u1eadm h\u01a1n 25%.\n"
                    + "Xu\u1ea5t hi\u1ec7n khi: ph\u00e1 TR\u1ee4 GI\u1eeeA ho\u1eb7c TR\u1ee4 TRONG c\u1ee7a m\u1ed9t \u0111\u01b0\u1eddng \u0111\u1ed1i th\u1ee7 \u2192 \u0111\u1ed9i b\u1ea1n c\u00f3 l\u00ednh si\u00eau c\u1ea5p \u1edf \u0111\u01b0\u1eddng \u0111\u00f3 \u0111\u1ebfn h\u1ebft tr\u1eadn.\n"
                    + "Sau ph\u00fat 10: \u0111\u1ed9i ph\u00e1 nhi\u1ec1u tr\u1ee5 h\u01a1n c\u00f3 l\u00ednh si\u00eau c\u1ea5p \u1edf c\u1ea3 3 \u0111\u01b0\u1eddng.\n"
                    + "L\u00ednh si\u00eau c\u1ea5p \u0111i C\u1ea2 \u0110O\u00c0N: m\u1ed7i \u0111\u1ee3t \u1edf \u0111\u01b0\u1eddng \u0111\u00f3 l\u00e0 5 l\u00ednh si\u00eau c\u1ea5p (thay cho \u0111\u1ee3t l\u00ednh th\u01b0\u1eddng).\n\n"
                    + "\u25a0 L\u00cdNH CAESAR\n"
                    + "H\u1ea1 R\u1ed3ng B\u1ea1o Ch\u00faa (Caesar) c\u1ea5p 1 ho\u1eb7c 2: t\u1eeb \u0111\u1ee3t l\u00ednh sau, \u0111\u1ed9i h\u1ea1 \u0111\u01b0\u1ee3c c\u00f3 th\u00eam 2 L\u00cdNH CAESAR (n\u1ecf t\u00edm, b\u1eafn xa, \u0111i sau h\u00e0ng l\u00ednh th\u01b0\u1eddng) \u1edf m\u1ed7i \u0111\u01b0\u1eddng trong m\u1ecdi \u0111\u1ee3t. Caesar c\u1ea5p 2 cho l\u00ednh Caesar m\u00e1u, s\u00e1t th\u01b0\u01a1ng cao h\u01a1n v\u00e0 b\u1eafn nhanh h\u01a1n 50%. Ti\u00ean phong b\u1eafn nhanh h\u01a1n l\u00ednh c\u1ea5p 2 th\u00eam 30%.\n"
                    + "L\u00ednh Caesar \u0111\u1ed5i phe: n\u1ebfu \u0111\u1ed9i kia h\u1ea1 con Caesar k\u1ebf ti\u1ebfp, l\u00ednh Caesar sinh b\u00ean \u0111\u1ed9i \u0111\u00f3.\n"
                    + "H\u1ea1 Caesar c\u1ea5p 3 (c\u1ea5p cu\u1ed1i): \u0111\u1ed9i \u0111\u00f3 c\u00f3 L\u00cdNH CAESAR TI\u00caN PHONG (to g\u1ea5p 1,5 l\u1ea7n, r\u1ea5t tr\u00e2u, b\u1eafn r\u1ea5t \u0111au) \u1edf m\u1ed7i \u0111\u01b0\u1eddng \u0111\u1ebfn h\u1ebft tr\u1eadn, v\u00e0 R\u1ed3ng B\u1ea1o Ch\u00faa kh\u00f4ng xu\u1ea5t hi\u1ec7n n\u1eefa.\n\n"
                    + "\u25a0 QU\u00c1I R\u1eeaNG V\u00c0 B\u00d9A\n"
                    + "Qu\u00e1i nh\u1ecf (ch\u1ea5m v\u00e0ng tr\u00ean b\u1ea3n \u0111\u1ed3): c\u00f3 t\u1eeb \u0111\u1ea7u, h\u1ed3i sinh sau 2 ph\u00fat.\n"
                    + "B\u00f9a xanh: h\u1ed3i n\u0103ng l\u01b0\u1ee3ng nhanh, gi\u1ea3m h\u1ed3i chi\u00eau. B\u00f9a \u0111\u1ecf: \u0111\u00f2n \u0111\u00e1nh g\u00e2y th\u00eam s\u00e1t th\u01b0\u01a1ng v\u00e0 l\u00e0m ch\u1eadm. M\u1ed7i b\u00f9a gi\u1eef 70 gi\u00e2y, h\u1ed3i sinh sau 2 ph\u00fat. M\u1ed7i phe c\u00f3 1 b\u00f9a xanh + 1 b\u00f9a \u0111\u1ecf.\n"
                    + "Ph\u00e9p Tr\u1eebng tr\u1ecb (9) g\u00e2y th\u00eam s\u00e1t th\u01b0\u01a1ng l\u00ean qu\u00e1i \u2013 d\u00f9ng \u0111\u1ec3 \u0111i r\u1eebng v\u00e0 c\u01b0\u1edbp r\u1ed3ng.\n\n"
                    + "\u25a0 R\u1ed2NG\n"
                    + "R\u1ed3ng H\u1eafc \u00c1m (r\u1ed3ng tr\u1eafng v\u00e0ng, hang tr\u1eafng, ph\u00eda d\u01b0\u1edbi ph\u1ea3i): ra l\u00fac 1:00, h\u1ed3i sinh 2 ph\u00fat sau khi b\u1ecb h\u1ea1. C\u1ea5p 1 R\u1ed3ng ti\u1ec3u lam \u2192 c\u1ea5p 2 R\u1ed3ng th\u01b0\u1eddng \u2192 c\u1ea5p 3 R\u1ed3ng \u00c1nh S\u00e1ng. H\u1ea1 \u0111\u01b0\u1ee3c: c\u1ea3 \u0111\u1ed9i nh\u1eadn v\u00e0ng + kinh nghi\u1ec7m, L\u00cdNH \u0110\u01af\u1ee2C C\u01af\u1edcNG H\u00d3A v\u0129nh vi\u1ec5n.\n"
                    + "R\u1ed3ng B\u1ea1o Ch\u00faa \u2013 Caesar (r\u1ed3ng t\u00edm, hang t\u00edm, ph\u00eda tr\u00ean tr\u00e1i): ra l\u00fac 1:00, h\u1ed3i sinh 2 ph\u00fat. C\u1ea5p 1 Caesar ti\u00ean phong \u2192 Caesar b\u00f3ng t\u1ed1i \u2192 Caesar b\u1ea1o ch\u00faa. H\u1ea1 \u0111\u01b0\u1ee3c: c\u1ea3 \u0111\u1ed9i +20% s\u1ee9c m\u1ea1nh trong 1,5\u20132,5 ph\u00fat, v\u00e0ng + kinh nghi\u1ec7m, v\u00e0 L\u00cdNH CAESAR \u0111i c\u00f9ng m\u1ed7i \u0111\u1ee3t l\u00ednh (xem m\u1ee5c L\u00ednh Caesar).\n"
                    + "M\u1ed7i l\u1ea7n b\u1ecb h\u1ea1, r\u1ed3ng l\u00ean 1 c\u1ea5p (t\u1ed1i \u0111a 3): m\u00e1u v\u00e0 s\u00e1t th\u01b0\u01a1ng l\u1edbn h\u01a1n, ph\u1ea7n th\u01b0\u1edfng l\u1edbn h\u01a1n.\n\n"
                    + "\u25a0 H\u1ed2I SINH\n"
                    + "Th\u1eddi gian ch\u1edd h\u1ed3i sinh t\u0103ng theo tr\u1eadn: d\u01b0\u1edbi 2:00 \u2013 20 gi\u00e2y; 2\u20133 ph\u00fat \u2013 30 gi\u00e2y; 3\u20135 ph\u00fat \u2013 40 gi\u00e2y; 5\u20137 ph\u00fat \u2013 60 gi\u00e2y; 7\u201310 ph\u00fat \u2013 70 gi\u00e2y; sau 10:00 \u2013 90 gi\u00e2y.\n"
                    + "B\u1ec7 \u0111\u00e1 trong c\u0103n c\u1ee9 h\u1ed3i m\u00e1u v\u00e0 n\u0103ng l\u01b0\u1ee3ng r\u1ea5t nhanh, b\u1eafn ch\u1ebft t\u01b0\u1edbng \u0111\u1ecbch \u0111\u1ee9ng tr\u00ean \u0111\u00f3.\n\n"
                    + "\u25a0 H\u1ea0 G\u1ee4C V\u00c0 CHU\u1ed6I\n"
                    + "Chi\u1ebfn c\u00f4ng \u0111\u1ea7u: m\u1ea1ng \u0111\u1ea7u ti\u00ean c\u1ee7a tr\u1eadn. H\u1ea1 li\u00ean ti\u1ebfp trong 10 gi\u00e2y: Gi\u1ebft hai / ba / b\u1ed1n / n\u0103m m\u1ea1ng.\n"
                    + "Chu\u1ed7i kh\u00f4ng ch\u1ebft: Cu\u1ed3ng s\u00e1t (3) \u2192 B\u00e1 \u0111\u1ea1o \u2192 Th\u1ed1ng tr\u1ecb \u2192 T\u1eafm m\u00e1u \u2192 C\u1ed7 m\u00e1y gi\u1ebft ng\u01b0\u1eddi \u2192 Th\u1ea7n th\u00e1nh. H\u1ea1 t\u01b0\u1edbng \u0111ang c\u00f3 chu\u1ed7i: CH\u1ea4M D\u1ee8T.\n\n"
                    + "\u25a0 V\u00c0NG, C\u1ea4P V\u00c0 TRANG B\u1eca\n"
                    + "V\u00e0ng trong tr\u1eadn: h\u1ea1 l\u00ednh, h\u1ea1 t\u01b0\u1edbng, h\u1ed7 tr\u1ee3, ph\u00e1 tr\u1ee5 (c\u1ea3 \u0111\u1ed9i +120), qu\u00e1i r\u1eebng, r\u1ed3ng. C\u1ea5p t\u1ed1i \u0111a 15, chi\u00eau cu\u1ed1i m\u1edf \u1edf c\u1ea5p 4.\n"
                    + "Mua \u0111\u1ed3 \u1edf b\u1ea5t k\u1ef3 \u0111\u00e2u (#). T\u1ed1i \u0111a 7 \u00f4. Mua 2 m\u00f3n gi\u1ed1ng nhau: m\u00f3n sau ch\u1ec9 c\u00f2n 40% ch\u1ec9 s\u1ed1, tr\u1eeb Ki\u1ebfm ng\u1eafn, Ki\u1ebfm d\u00e0i, S\u00e1ch ph\u00e9p, S\u00e1ch c\u1ed5 (mua bao nhi\u00eau c\u0169ng \u0111\u1ee7 100%). \u0110\u00e1nh th\u01b0\u1eddng d\u00f9ng c\u00f4ng v\u1eadt l\u00fd; chi\u00eau ph\u00e9p t\u0103ng theo s\u1ee9c m\u1ea1nh ph\u00e9p. S\u00e1t th\u01b0\u01a1ng theo vai tr\u00f2: x\u1ea1 th\u1ee7 v\u00e0 ph\u00e1p s\u01b0 m\u1ea1nh nh\u1ea5t, \u0111\u1ea5u s\u0129 / s\u00e1t th\u1ee7 / tr\u1ee3 th\u1ee7 v\u1eeba, \u0111\u1ee1 \u0111\u00f2n nh\u1eb9. M\u00f3n k\u1ebf ti\u1ebfp trong combo \u0111\u00e3 ch\u1ecdn hi\u1ec7n \u1edf g\u00f3c tr\u00e1i khi \u0111\u1ee7 v\u00e0ng (ch\u1ea1m \u0111\u1ec3 mua), c\u1eeda h\u00e0ng m\u1edf s\u1eb5n \u1edf m\u00f3n \u0111\u00f3.\n"
                    + "Menu Trang b\u1ecb: m\u1ed7i t\u01b0\u1edbng c\u00f3 3 combo \u0111\u1ec1 xu\u1ea5t (ph\u00edm 7 \u0111\u1ed5i) ho\u1eb7c t\u1ef1 x\u1ebfp (5 th\u00eam m\u00f3n, 0 b\u1ecf m\u00f3n cu\u1ed1i). \u0110\u1ed3 ph\u1ee5 tr\u1ee3 (b\u1ea3o th\u1ea1ch) m\u1ed7i 30 gi\u00e2y th\u00eam 1 m\u1ea3nh nguy\u00ean t\u1ed1.\n\n"
                    + "\u25a0 KI\u1ec2U CH\u01a0I C\u1ee6A M\u00c1Y (C\u00e0i \u0111\u1eb7t > M\u00e1y)\n"
                    + "Lo farm: ch\u1ee7 y\u1ebfu \u0103n l\u00ednh, h\u1ea7u nh\u01b0 kh\u00f4ng \u0111\u00e1nh r\u1ed3ng, \u0111i l\u1ebb t\u1ebb, \u00edt giao tranh.\n"
                    + "C\u00e2n b\u1eb1ng: th\u1ec9nh tho\u1ea3ng 2 m\u00e1y r\u1ee7 nhau \u0111\u00e1nh r\u1ed3ng, bi\u1ebft lao v\u00e0o khi c\u00f3 l\u1ee3i, bi\u1ebft n\u00fap b\u1ee5i khi th\u1ea5p m\u00e1u, hay \u0111i nh\u00f3m 2\u20133.\n"
                    + "Cao th\u1ee7: ch\u1edbp th\u1eddi c\u01a1, \u01b0u ti\u00ean r\u1ed3ng, b\u00f9a (c\u1ea3 c\u01b0\u1edbp b\u00f9a \u0111\u1ed1i ph\u01b0\u01a1ng), \u0103n l\u00ednh \u0111\u1ec1u; c\u00f3 l\u00fac c\u1ea3 4\u20135 m\u00e1y t\u1ee5 l\u1ea1i \u0111\u1ea9y m\u1ed9t \u0111\u01b0\u1eddng ph\u00e1 tr\u1ee5.\n"
                    + "Th\u00e1ch \u0111\u1ea5u (m\u1edbi): ki\u1ec3u cao nh\u1ea5t \u2013 ph\u1ea3n \u1ee9ng nhanh h\u01a1n, \u0111\u1ed9 kh\u00f3 t\u1ed1i \u0111a, ch\u1ec9 s\u1ed1 nh\u1ec9nh h\u01a1n 12%, giao tranh v\u00e0 l\u1ea5y m\u1ee5c ti\u00eau nh\u01b0 Cao th\u1ee7 nh\u01b0ng s\u1eafc b\u00e9n h\u01a1n. R\u1ea5t kh\u00f3 th\u1eafng.\n"
                    + "M\u1ecdi ki\u1ec3u: khi \u0111\u1ed9i ch\u1ec9 c\u00f2n 1\u20132 tr\u1ee5 (ho\u1eb7c nh\u00e0 ch\u00ednh \u0111\u00e3 b\u1ecb \u0111\u00e1nh \u0111\u01b0\u1ee3c), m\u00e1y lui v\u1ec1 d\u1ecdn l\u00ednh quanh nh\u00e0 ch\u00ednh. Khi c\u1ea3 3 \u0111\u01b0\u1eddng ch\u1ec9 c\u00f2n 1 tr\u1ee5: d\u1ecdn l\u00ednh l\u00e0 \u01b0u ti\u00ean s\u1ed1 1 (ch\u1ec9 r\u00fat khi m\u00e1u qu\u00e1 th\u1ea5p).\n"
                    + "Ch\u1ecdn ri\u00eang cho \u0111\u1ed3ng \u0111\u1ed9i v\u00e0 \u0111\u1ed1i th\u1ee7.\n\n"
                    + "\u25a0 \u0110\u1ea4U X\u1ebeP H\u1ea0NG\n"
                    + "Th\u1eafng +20 \u0111i\u1ec3m (MVP +5), thua \u221215. B\u1eadc: \u0110\u1ed3ng \u2192 B\u1ea1c \u2192 V\u00e0ng \u2192 B\u1ea1ch Kim \u2192 Kim C\u01b0\u01a1ng \u2192 Tinh Anh \u2192 Cao Th\u1ee7 \u2192 Th\u00e1ch \u0110\u1ea5u.\n"
                    + "Rank c\u00e0ng cao, m\u00e1y c\u00e0ng gi\u1ecfi: \u0110\u1ed3ng\u2013B\u1ea1c ch\u01a1i ki\u1ec3u Lo farm, V\u00e0ng\u2013B\u1ea1ch Kim ki\u1ec3u C\u00e2n b\u1eb1ng, Kim C\u01b0\u01a1ng\u2013Tinh Anh ki\u1ec3u Cao th\u1ee7, t\u1eeb Cao Th\u1ee7 tr\u1edf l\u00ean g\u1eb7p ki\u1ec3u Th\u00e1ch \u0111\u1ea5u; \u0111\u1ed9 kh\u00f3 v\u00e0 c\u00e1ch l\u00ean \u0111\u1ed3 c\u1ee7a m\u00e1y c\u0169ng t\u1ed1t d\u1ea7n (rank th\u1ea5p m\u00e1y hay mua \u0111\u1ed3 lung tung).\n\n"
                    + "\u25a0 SOLO 1V1\n"
                    + "Ch\u1ecdn ch\u1ebf \u0111\u1ed9 \u2192 PVP \u2192 Solo 1v1: b\u1ea1n \u0111\u1ea5u 1 m\u00e1y \u1edf \u0111\u01b0\u1eddng gi\u1eefa b\u1ea3n \u0111\u1ed3 nh\u1ecf, c\u00f3 l\u00ednh, tr\u1ee5, qu\u00e1i r\u1eebng v\u00e0 r\u1ed3ng. Ph\u00e1 nh\u00e0 ch\u00ednh \u0111\u1ed1i th\u1ee7 \u0111\u1ec3 th\u1eafng.\n\n"
                    + "\u25a0 CH\u1ebe \u0110\u1ed8 KH\u00c1N GI\u1ea2\n"
                    + "Ch\u1ecdn ch\u1ebf \u0111\u1ed9 \u2192 Kh\u00e1n gi\u1ea3: ch\u1ecdn b\u1ea3n \u0111\u1ed3 (1v1 / 3v3 / 5v5), ki\u1ec3u ch\u01a1i v\u00e0 \u0111\u1ed9 kh\u00f3 cho \u0111\u1ed9i xanh v\u00e0 \u0111\u1ed9i \u0111\u1ecf, r\u1ed3i xem hai \u0111\u1ed9i m\u00e1y t\u1ef1 \u0111\u1ea5u. Ph\u00edm \u0111i\u1ec1u h\u01b0\u1edbng: camera t\u1ef1 do \u0111i kh\u1eafp b\u1ea3n \u0111\u1ed3. 1/3: v\u00e0o g\u00f3c nh\u00ecn t\u01b0\u1edbng tr\u01b0\u1edbc/sau (th\u1ea5y m\u00e1u, \u0111\u1ed3, chi\u00eau c\u1ee7a t\u01b0\u1edbng \u0111\u00f3). 0: b\u00e1m theo t\u01b0\u1edbng / camera t\u1ef1 do. 5: d\u1eebng. 7/9: t\u1ed1c \u0111\u1ed9 1x\u20132x\u20134x. *: b\u1ea3ng th\u00f4ng tin. Kh\u00f4ng nh\u1eadn th\u01b0\u1edfng.\n\n"
                    + "\u25a0 LUY\u1ec6N T\u1eacP\n"
                    + "Lu\u00f4n c\u00f3 99.999 v\u00e0ng \u0111\u1ec3 th\u1eed m\u1ecdi m\u00f3n \u0111\u1ed3. Menu (ph\u00edm m\u1ec1m tr\u00e1i): B\u00f9 nh\u00ecn \u0111o s\u00e1t th\u01b0\u01a1ng (c\u1ecdc g\u1ed7 c\u1ea1nh b\u1ea1n, kh\u00f4ng bao gi\u1edd ch\u1ebft, hi\u1ec7n t\u1ed5ng s\u00e1t th\u01b0\u01a1ng, s\u00e1t th\u01b0\u01a1ng m\u1ed7i gi\u00e2y, \u0111\u00f2n cu\u1ed1i), Gi\u00e1p b\u00f9 nh\u00ecn 0/100/200, X\u00f3a s\u1ed1 \u0111o.\n\n"
                    + "\u25a0 B\u1ea2NG X\u1ebeP H\u1ea0NG (\u00f4 \u1edf s\u1ea3nh)\n"
                    + "100 ng\u01b0\u1eddi ch\u01a1i kh\u00e1c c\u00e0y \u0111i\u1ec3m trong ng\u00e0y c\u00f9ng b\u1ea1n. \u0110i\u1ec3m \u0111\u1ec9nh cao m\u1ed7i tr\u1eadn: th\u1eafng 30, thua 8, MVP +10, \u0111\u1ea5u x\u1ebfp h\u1ea1ng x1,5. H\u1ebft ng\u00e0y (0 gi\u1edd) c\u1ea3 b\u1ea3ng l\u00e0m l\u1ea1i t\u1eeb 0. Ph\u00edm 0: t\u1edbi h\u00e0ng c\u1ee7a b\u1ea1n.\n\n"
                    + "\u25a0 GI\u1ea2I \u0110\u1ea4U LI\u00caN QU\u00c2N (\u00f4 \u1edf s\u1ea3nh)\n"
                    + "Ch\u1ecdn th\u1ec3 th\u1ee9c (Ch\u01a1i \u0111\u01a1n / \u0110\u1ed9i 3 / \u0110\u1ed9i 5) \u2192 L\u1eadp \u0111\u1ed9i (t\u00ean, bi\u1ec3u t\u01b0\u1ee3ng, \u0111\u1ed3ng \u0111\u1ed9i c\u1ed1 \u0111\u1ecbnh c\u1ea3 m\u00f9a) \u2192 Tham gia \u2192 T\u1ea1o gi\u1ea3i: 15 \u0111\u1ed9i chia 3 b\u1ea3ng, m\u1ed7i b\u1ea3ng 5 \u0111\u1ed9i \u0111\u00e1 v\u00f2ng tr\u00f2n 1 l\u01b0\u1ee3t. 2 \u0111\u1ed9i \u0111\u1ea7u m\u1ed7i b\u1ea3ng v\u00e0o b\u1ea3ng chung k\u1ebft 6 \u0111\u1ed9i, \u0111\u00e1 v\u00f2ng tr\u00f2n 1 l\u01b0\u1ee3t n\u1eefa.\n"
                    + "\u0110i\u1ec3m: th\u1eafng 2; ph\u00e1 h\u1ebft tr\u1ee5 \u0111\u1ed1i th\u1ee7 +1; th\u1eafng tr\u01b0\u1edbc 10 ph\u00fat +1; thua nh\u01b0ng ph\u00e1 h\u1ebft tr\u1ee5 +1.\n"
                    + "Th\u01b0\u1edfng: h\u1ea1ng 1 100.000 v\u00e0ng + 100.000 ng\u1ecdc; h\u1ea1ng 2 50.000 + 50.000; h\u1ea1ng 3 10.000 + 10.000; h\u1ea1ng 4 5.000 + 5.000; h\u1ea1ng 5\u20136 1.000 + 1.000.\n"
                    + "Tr\u1eadn c\u1ee7a b\u1ea1n l\u00e0 tr\u1eadn 5v5 th\u1eadt, \u0111\u1ed9i c\u00e0ng nhi\u1ec1u sao ch\u01a1i c\u00e0ng gi\u1ecfi; c\u00e1c tr\u1eadn kh\u00e1c trong l\u01b0\u1ee3t \u0111\u01b0\u1ee3c t\u00ednh t\u1ef1 \u0111\u1ed9ng.\n\n"
                    + "\u25a0 GH\u00c9P TR\u1eacN, XEM L\u1ea0I V\u00c0 HIGHLIGHT\n"
                    + "Nh\u1ea5n START: bi\u1ec3u t\u01b0\u1ee3ng \u0111ang t\u00ecm tr\u1eadn hi\u1ec7n \u1edf gi\u1eefa ph\u00eda tr\u00ean, gh\u00e9p xong sau 3\u20138 gi\u00e2y. Nh\u1ea5n START l\u1ea7n n\u1eefa ho\u1eb7c ch\u1ea1m d\u1ea5u X \u0111\u1ec3 h\u1ee7y ngay.\n"
                    + "Sau tr\u1eadn: m\u00e0n MVP \u2192 b\u1ea3ng th\u1ed1ng k\u00ea 2 \u0111\u1ed9i (trang b\u1ecb, K/D/A, \u0111i\u1ec3m). Xem l\u1ea1i: ph\u00e1t l\u1ea1i c\u1ea3 tr\u1eadn (1/3 t\u1ed1c \u0111\u1ed9 1x\u20138x, 5 d\u1eebng, \u2190\u2192 \u0111\u1ed5i t\u01b0\u1edbng theo d\u00f5i, # tua 15 gi\u00e2y, 0 b\u1eadt camera t\u1ef1 do: ph\u00edm \u0111i\u1ec1u h\u01b0\u1edbng ho\u1eb7c k\u00e9o tay \u0111\u1ec3 \u0111i kh\u1eafp b\u1ea3n \u0111\u1ed3, ch\u1ea1m b\u1ea3n \u0111\u1ed3 nh\u1ecf \u0111\u1ec3 nh\u1ea3y t\u1edbi). Highlight: t\u1ef1 c\u1eaft c\u00e1c kho\u1ea3nh kh\u1eafc c\u1ee7a b\u1ea1n (h\u1ea1 g\u1ee5c, chu\u1ed7i, ph\u00e1 tr\u1ee5, r\u1ed3ng). Ch\u1ec9 gi\u1eef tr\u1eadn v\u1eeba \u0111\u1ea5u.\n\n"
                    + "\u25a0 B\u1eacC T\u01af\u1edaNG V\u00c0 TRANG PH\u1ee4C\n"
                    + "T\u01b0\u1edbng kh\u00f4ng c\u00f3 b\u1eadc. Trang ph\u1ee5c c\u00f3 b\u1eadc A < B < S < S+ < SS < SSS: b\u1eadc c\u00e0ng cao chi\u00eau c\u00e0ng m\u1ea1nh th\u00eam m\u1ed9t ch\u00fat.";
            // Localizing comes before wrapping so that line breaks are measured on the text that
            // is actually drawn. The wrap width is 16 less than the screen width: a 240-wide
            // screen wraps at 224.
            cachedLines = GameCanvas.wrapText(GameCanvas.localize(body),
                    GameCanvas.screenWidth - 16);
        }
        // This returns the shared cached array itself, so callers must not modify its elements, or
        // every later call sees the change until the width changes.
        return cachedLines;
    }

}
