/*
 * Draws text in a named font at 13 points into an ARGB image, with PAD pixels on every side,
 * enlarged by a supersample factor. Wrapping measures with AWT: it breaks at spaces first, then
 * breaks any single word still too wide character by character.
 */
package com.allevex.memoryjournal.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public final class TextRasterizer {

    public static final int FONT_SIZE = 13;

    public static final int LINE_HEIGHT = FONT_SIZE + 2;

    private static final int PAD = 2;

    public static final int MAX_SUPERSAMPLE = 6;

    private TextRasterizer() {}

    /**
     * Renders without supersampling (factor 1).
     */
    public static BufferedImage rasterize(String text, String family, int color, int wrapWidth) {
        return rasterize(text, family, color, wrapWidth, 1);
    }

    public static BufferedImage rasterize(String text, String family, int color, int wrapWidth, int supersample) {
        int ss = Math.max(1, Math.min(MAX_SUPERSAMPLE, supersample));
        Font font = resolveFont(family);
        List<String> lines = wrap(text, font, wrapWidth);

        BufferedImage measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D mg = measure.createGraphics();
        mg.setFont(font);
        // Measured with the hint the text is drawn with below.
        mg.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        FontMetrics fm = mg.getFontMetrics();
        int maxW = 1;
        for (String line : lines) maxW = Math.max(maxW, fm.stringWidth(line));
        mg.dispose();

        int w = Math.max(1, maxW + PAD * 2);
        int h = Math.max(1, lines.size() * LINE_HEIGHT + PAD * 2);

        BufferedImage image = new BufferedImage(w * ss, h * ss, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.scale(ss, ss);
        g.setFont(font);
        // The top byte of `color` is discarded, so the text is drawn fully opaque.
        g.setColor(new Color(color & 0xFFFFFF, false));
        int y = PAD + fm.getAscent();
        for (String line : lines) {
            g.drawString(line, PAD, y);
            y += LINE_HEIGHT;
        }
        g.dispose();
        return image;
    }

    /**
     * Falls back to SANS_SERIF when the family is null or empty, or when the constructor throws.
     */
    private static Font resolveFont(String family) {
        if (family != null && !family.isEmpty()) {
            try {
                return new Font(family, Font.PLAIN, FONT_SIZE);
            } catch (Exception ignored) {

            }
        }
        return new Font(Font.SANS_SERIF, Font.PLAIN, FONT_SIZE);
    }

    /**
     * Skipped entirely when wrapWidth <= 0: each paragraph is then added whole.
     */
    private static List<String> wrap(String text, Font font, int wrapWidth) {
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
                if (fm.stringWidth(candidate) > wrapWidth && !line.isEmpty()) {
                    // A word too wide for a line is broken by characters here too
                    out.addAll(wrap(line.toString(), font, wrapWidth));
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            // Checks the last accumulated line, which may be one word wider than wrapWidth.
            if (fm.stringWidth(line.toString()) > wrapWidth) {
                // A single word is still too wide: break it by characters
                StringBuilder chunk = new StringBuilder();
                for (char c : line.toString().toCharArray()) {
                    // The length check puts at least one character in each chunk, even one wider
                    // than wrapWidth, so the loop always advances.
                    if (fm.stringWidth(chunk.toString() + c) > wrapWidth && chunk.length() > 0) {
                        out.add(chunk.toString());
                        chunk = new StringBuilder();
                    }
                    chunk.append(c);
                }
                if (chunk.length() > 0) out.add(chunk.toString());
            } else if (!line.isEmpty()) {
                out.add(line.toString());
            }
        }
        g.dispose();
        return out;
    }
}
