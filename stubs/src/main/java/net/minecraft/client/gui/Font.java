// Stand-in for the game's Font (host stub): 9-unit lines measured and drawn with a Java2D sans-serif font.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;

public class Font {
    // Distance from the top of a line to the text baseline, in gui units.
    static final int ASCENT = 7;
    static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter(this::width);

    public int width(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        return (int) Math.ceil(AWT_FONT.getStringBounds(text, CONTEXT).getWidth());
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    // The longest start of the text that fits in the width.
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            if (width(text.substring(0, next)) > maxWidth) {
                break;
            }
            end = next;
        }
        return text.substring(0, end);
    }

    public StringSplitter getSplitter() {
        return splitter;
    }
}
