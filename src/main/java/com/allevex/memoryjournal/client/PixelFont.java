/*
 * Loads bundled TrueType fonts from the classpath on first use and registers them with AWT. It
 * then picks a font for a string: the CJK font if any code point is in the `isCjk` ranges,
 * otherwise the Latin font. It falls back to a plain SansSerif font when the chosen font failed to
 * load or cannot display every character.
 */
package com.allevex.memoryjournal.client;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.InputStream;

public final class PixelFont {

    private static final String LATIN_PATH = "/assets/memoryjournal/minecraft.ttf";

    private static final String CJK_PATH = "/assets/memoryjournal/minecraft.ttf";

    private static Font latin, cjk;
    private static boolean loaded = false;

    private PixelFont() {}

    /**
     * `loaded` is set before loading, so a font that fails to load stays null and is never
     * retried.
     */
    private static void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        latin = load(LATIN_PATH);
        cjk = load(CJK_PATH);
    }

    /**
     * Returns null when the resource is absent or reading, parsing or registering throws.
     */
    private static Font load(String path) {
        try (InputStream in = PixelFont.class.getResourceAsStream(path)) {
            if (in == null) return null;
            Font f = Font.createFont(Font.TRUETYPE_FONT, in);
            GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(f);
            return f;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isCjk(int cp) {
        return (cp >= 0x2E80 && cp <= 0x9FFF)
                || (cp >= 0x3000 && cp <= 0x303F)
                || (cp >= 0xFF00 && cp <= 0xFFEF)
                || (cp >= 0x3040 && cp <= 0x30FF);
    }

    public static Font fontFor(String text, float size) {
        ensureLoaded();
        boolean hasCjk = containsCjk(text);
        Font pixel = hasCjk ? cjk : latin;
        // `canDisplayUpTo` returns -1 only when every character of the text has a glyph in this
        // font.
        if (pixel != null && pixel.canDisplayUpTo(text) == -1) {
            return pixel.deriveFont(Font.PLAIN, size);
        }

        // The size is truncated to an int, so a size of 8.5 gives an 8-point fallback font.
        return new Font("SansSerif", Font.PLAIN, (int) size);
    }

    private static boolean containsCjk(String s) {
        if (s == null || s.isEmpty()) return false;
        for (int cp : s.codePoints().toArray()) if (isCjk(cp)) return true;
        return false;
    }

    public static boolean isPixelFontAvailable() {
        ensureLoaded();
        return latin != null || cjk != null;
    }
}
