/*
 * Draws text with the pixel font into an ARGB image enlarged by a supersample factor. Wrapping
 * uses Minecraft's font splitter when a client font exists; otherwise, or if that call throws, it
 * uses AWT width measurement. The image is as wide as the widest line and LINE_HEIGHT per line
 * tall, both multiplied by the factor.
 */
package com.allevex.memoryjournal.client;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public final class PixelTextRenderer {

    public static final int FONT_SIZE = 8;

    public static final int LINE_HEIGHT = 9;

    public static final int MAX_SUPERSAMPLE = 6;

    private PixelTextRenderer() {}

    public static BufferedImage rasterize(String text, int color, int wrapWidth, int supersample) {
        // Clamped to 1..MAX_SUPERSAMPLE: 0 becomes 1 and 10 becomes 6.
        int ss = Math.max(1, Math.min(MAX_SUPERSAMPLE, supersample));
        Font font = PixelFont.fontFor(text, FONT_SIZE);
        Minecraft mc = Minecraft.getInstance();
        List<String> lines;
        // A wrap width of zero or less disables wrapping, and the whole text becomes one line,
        // newlines included.
        if (wrapWidth <= 0) {
            lines = Collections.singletonList(text);
        } else if (mc != null && mc.font != null) {
            lines = splitLines(mc, text, wrapWidth, font);
        } else {
            lines = wrapFallback(text, wrapWidth, font);
        }

        // A 1x1 image exists only to obtain FontMetrics for measuring.
        BufferedImage measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D mg = measure.createGraphics();
        mg.setFont(font);
        FontMetrics fm = mg.getFontMetrics();
        int maxW = 1;
        for (String line : lines) maxW = Math.max(maxW, fm.stringWidth(line));
        int ascent = fm.getAscent();
        mg.dispose();

        // Example: two lines with the widest 40 wide, at ss 3, give a 120x54 image.
        int w = Math.max(1, maxW);
        int h = Math.max(1, lines.size() * LINE_HEIGHT);
        BufferedImage image = new BufferedImage(w * ss, h * ss, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        // Scaling lets every coordinate below stay in unscaled units.
        g.scale(ss, ss);
        // Color is built from the RGB bits only, so the top byte is applied as a composite
        // instead. For example, 0x80FFFFFF draws white at 128/255 opacity.
        int alpha = (color >>> 24) & 0xFF;
        if (alpha < 255) {
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255f));
        }
        g.setColor(new Color(color & 0xFFFFFF));
        g.setFont(font);
        // The first baseline sits at the font ascent, and each following line is LINE_HEIGHT
        // lower.
        int y = ascent;
        for (String line : lines) {
            g.drawString(line, 0, y);
            y += LINE_HEIGHT;
        }
        g.dispose();
        return image;
    }

    /**
     * Widths here are in Minecraft's font units, not AWT pixels. Any Throwable falls back to AWT
     * wrapping.
     */
    private static List<String> splitLines(Minecraft mc, String text, int wrapWidth, Font font) {
        try {
            List<String> out = new ArrayList<>();
            List<FormattedText> formatted = mc.font.getSplitter()
                    .splitLines(Component.literal(text), wrapWidth, Style.EMPTY);
            for (FormattedText ft : formatted) out.add(ft.getString());
            return out;
        } catch (Throwable t) {
            return wrapFallback(text, wrapWidth, font);
        }
    }

    /**
     * Splitting with limit -1 keeps trailing empty paragraphs as empty lines. This is a greedy
     * word wrap: a single word wider than wrapWidth is not broken and overflows its own line.
     */
    private static List<String> wrapFallback(String text, int wrapWidth, Font font) {
        List<String> out = new ArrayList<>();
        BufferedImage measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = measure.createGraphics();
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        for (String paragraph : text.split("\n", -1)) {
            if (wrapWidth <= 0 || fm.stringWidth(paragraph) <= wrapWidth) {
                out.add(paragraph);
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                // The non-empty check keeps the first word on a line even when it alone exceeds
                // the width.
                if (fm.stringWidth(candidate) > wrapWidth && !line.isEmpty()) {
                    out.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            if (!line.isEmpty()) out.add(line.toString());
        }
        g.dispose();
        return out;
    }
}
