/*
 * Draws text into an AWT BufferedImage using the game's bitmap font glyphs. ensureLoaded reads
 * minecraft:font/default.json and the files it references, and maps each code point to a cell of a
 * loaded atlas. rasterize wraps the text with the client font, measures the lines and paints each
 * glyph through drawGlyph at the chosen supersample scale. Characters with no bitmap cell are
 * drawn with an AWT sans-serif font instead. Loading is retried on later calls until at least one
 * glyph is found.
 */
package com.allevex.memoryjournal.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public final class McFontRasterizer {

    /**
     * Distance in font units from the top of the image to the first line's baseline; it is also
     * added once to the image height.
     */
    public static final int ASCENT = 7;

    private static final Font FALLBACK_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

    /**
     * One bitmap entry from a font JSON: the atlas file, the glyph height and ascent in font
     * units, and the rows of characters as laid out in the atlas.
     */
    private record Provider(String file, int height, int ascent, String[] rows) {
    }

    /**
     * A glyph's cell inside its shared atlas image, together with the provider's height and ascent
     * used to place it.
     */
    private record GlyphData(NativeImage image, int srcX, int srcY, int cellW, int cellH, int height, int ascent) {
    }

    /**
     * Maps a code point to its glyph; each successful load replaces the whole map.
     */
    private static Map<Integer, GlyphData> glyphs;
    /**
     * Once a load succeeds, tried stops further loading; it is reset whenever nothing was found,
     * so the load runs again.
     */
    private static boolean tried;
    private static boolean available;

    private McFontRasterizer() {
    }

    /**
     * Returns null when no glyphs are loaded, the client font is missing, or wrapping yields no
     * lines. wrapWidth is in font units, and zero or less splits only on newlines. color is ARGB,
     * so 0x80FF0000 gives rgb 0xFF0000 with alpha 128.
     */
    public static BufferedImage rasterize(String text, int color, int wrapWidth, int supersample) {
        ensureLoaded();
        Minecraft mc = Minecraft.getInstance();
        if (!available || mc == null || mc.font == null) {
            return null;
        }
        // Clamps the scale between 1 and TextRasterizer.MAX_SUPERSAMPLE, so a value of 0 becomes
        // 1.
        int ss = Math.max(1, Math.min(TextRasterizer.MAX_SUPERSAMPLE, supersample));
        net.minecraft.client.gui.Font font = mc.font;
        List<String> lines = splitLines(mc, text, wrapWidth);
        if (lines.isEmpty()) {
            return null;
        }
        final int lineHeight = font.lineHeight;
        int maxW = 1;
        for (String line : lines) {
            maxW = Math.max(maxW, font.width(line));
        }
        int w = Math.max(1, maxW);
        // Two lines with a line height of 9 give 2*9+7 = 25 units of height, or 50 pixels at ss 2.
        // The width is the widest line as the client font measures it, and at least 1.
        int h = Math.max(1, lines.size() * lineHeight + ASCENT);

        BufferedImage image = new BufferedImage(w * ss, h * ss, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The scale only affects the AWT fallback drawing; drawGlyph writes pixels directly and
        // applies ss itself.
        g.scale(ss, ss);
        // The fallback text uses only the low 24 bits as an opaque colour, so its glyphs ignore
        // the alpha byte.
        g.setColor(new Color(color & 0xFFFFFF, false));
        g.setFont(FALLBACK_FONT);
        final int rgb = color & 0xFFFFFF;
        final int colorAlpha = color >>> 24;

        for (int row = 0; row < lines.size(); row++) {
            String line = lines.get(row);
            // With a line height of 9, the baseline of the third row (row 2) is 7+18 = 25.
            int baseline = ASCENT + row * lineHeight;
            float pen = 0f;
            int[] cps = line.codePoints().toArray();
            for (int cp : cps) {
                String ch = new String(Character.toChars(cp));
                // The pen always advances by the client font's width for the character, whether it
                // is drawn from a bitmap, drawn by AWT or skipped as a space.
                int advance = font.width(ch);
                GlyphData data = glyphs.get(cp);
                if (data != null) {
                    // The pen is rounded to whole font units before drawGlyph scales it.
                    drawGlyph(image, data, Math.round(pen), baseline, rgb, colorAlpha, ss);
                } else if (cp != ' ') {
                    // Characters without a bitmap glyph are drawn with the AWT fallback font
                    g.drawString(ch, pen, baseline);
                }
                pen += advance;
            }
        }
        g.dispose();
        return image;
    }

    private static void drawGlyph(BufferedImage target, GlyphData data, int x, int baseline,
                                  int rgb, int colorAlpha, int ss) {
        // The cell is scaled to height*ss pixels in both directions, nearest-neighbour. With an 8 px
        // cell, height 8 and ss 2, dst is 16, so each source pixel maps to two target pixels.
        int dst = data.height() * ss;
        // The top of the cell sits ascent units above the baseline, so with baseline 7 and ascent
        // 7 it starts at row 0.
        int y0 = (baseline - data.ascent()) * ss;
        int x0 = x * ss;
        int imgW = target.getWidth();
        int imgH = target.getHeight();
        // These ranges clip the scaled cell to the image: if x0 is 60 in a 64-pixel-wide image
        // with dst 16, tx runs only from 0 to 3.
        int tyStart = Math.max(0, -y0);
        int tyEnd = Math.min(dst, imgH - y0);
        int txStart = Math.max(0, -x0);
        int txEnd = Math.min(dst, imgW - x0);
        if (tyStart >= tyEnd || txStart >= txEnd) {
            return;
        }
        int srcX = data.srcX();
        int srcY = data.srcY();
        NativeImage image = data.image();
        for (int ty = tyStart; ty < tyEnd; ty++) {
            int sy = ty * data.cellH() / dst;
            for (int tx = txStart; tx < txEnd; tx++) {
                int sx = tx * data.cellW() / dst;
                // Only the low byte of the atlas sample is used as coverage, and a value of zero
                // is treated as transparent and skipped.
                int alpha = image.getLuminanceOrAlpha(srcX + sx, srcY + sy) & 0xFF;
                if (alpha <= 0) {
                    continue;
                }
                // Coverage is scaled by the text alpha, so full coverage 255 with alpha 128 gives
                // 128; a colour alpha of 0 writes nothing.
                alpha = alpha * colorAlpha / 255;
                if (alpha <= 0) {
                    continue;
                }
                // setRGB replaces the pixel rather than blending it, so where glyph pixels overlap
                // the last one written is kept.
                target.setRGB(x0 + tx, y0 + ty, (alpha << 24) | rgb);
            }
        }
    }

    private static List<String> splitLines(Minecraft mc, String text, int wrapWidth) {
        try {
            if (wrapWidth <= 0) {
                // The -1 limit keeps trailing empty strings, so "a\n" yields two lines, "a" and
                // "".
                return List.of(text.split("\n", -1));
            }
            List<String> out = new ArrayList<>();
            // With a positive width, the client font's splitter breaks the text into lines at most
            // wrapWidth units wide, using an empty style.
            List<FormattedText> formatted =
                    mc.font.getSplitter().splitLines(Component.literal(text),
                            wrapWidth, Style.EMPTY);
            for (FormattedText ft : formatted) {
                out.add(ft.getString());
            }
            return out;
        } catch (Throwable t) {
            return List.of(text.split("\n", -1));
        }
    }

    private static void ensureLoaded() {
        if (tried) {
            return;
        }
        // The flag is set before loading so that a failure partway through is not retried within
        // the same call; it is cleared again below when nothing was loaded.
        tried = true;
        try {
            Minecraft mc = Minecraft.getInstance();
            ResourceManager rm = mc != null ? mc.getResourceManager() : null;
            // If this is called before the resource manager exists, tried is cleared so a later
            // call loads again.
            if (rm == null) {
                tried = false;
                return;
            }
            Map<Integer, GlyphData> map = new HashMap<>();
            ResourceLocation root = ResourceLocation.parse("minecraft:font/default.json");
            try (InputStream in = rm.open(root)) {
                parseFontJson(in, rm, map);
            } catch (Exception ignored) {
            }
            glyphs = map;
            available = !map.isEmpty();
        } catch (Throwable t) {
            available = false;
        }
        if (!available) {
            tried = false;
        }
    }

    private static void parseFontJson(InputStream in, ResourceManager rm,
                                      Map<Integer, GlyphData> out) throws Exception {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonArray providers = root.getAsJsonArray("providers");
        // A file without a providers array adds nothing.
        if (providers == null) {
            return;
        }
        for (JsonElement element : providers) {
            JsonObject provider = element.getAsJsonObject();
            String type = provider.has("type") ? provider.get("type").getAsString() : "";
            if ("bitmap".equals(type)) {
                String file = provider.get("file").getAsString();
                // Height defaults to 8 when it is absent. Ascent has no default: a missing ascent
                // throws, and that ends parsing of the current file at that provider.
                int height = provider.has("height") ? provider.get("height").getAsInt() : 8;
                int ascent = provider.get("ascent").getAsInt();
                JsonArray chars = provider.getAsJsonArray("chars");
                if (chars == null) {
                    continue;
                }
                String[] rows = new String[chars.size()];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = chars.get(i).getAsString();
                }
                // Providers are applied in file order, so a later provider replaces earlier glyphs
                // for the same code point.
                addProvider(rm, new Provider(file, height, ascent, rows), out);
            } else if ("reference".equals(type)) {
                String id = provider.get("id").getAsString();
                // The id's namespace is dropped: "minecraft:include/space" reads
                // "font/include/space.json", which parse places in the minecraft namespace.
                // Referenced files are parsed recursively into the same map, and one that fails to
                // open or parse is skipped.
                String path = "font/" + id.substring(id.indexOf(':') + 1) + ".json";
                try (InputStream sub = rm.open(ResourceLocation.parse(path))) {
                    parseFontJson(sub, rm, out);
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static void addProvider(ResourceManager rm, Provider provider,
                                    Map<Integer, GlyphData> out) {
        try {
            // "minecraft:font/ascii.png" becomes "minecraft:textures/font/ascii.png".
            ResourceLocation tex = ResourceLocation.parse(provider.file())
                    .withPrefix("textures/");
            try (InputStream in = rm.open(tex)) {
                NativeImage image = NativeImage.read(NativeImage.Format.RGBA, in);
                String[] rows = provider.rows();
                int width = image.getWidth();
                int height = image.getHeight();
                // The atlas splits evenly into the rows and columns of chars, as the game reads it.
                // An atlas too small for one pixel a cell is closed and the provider skipped.
                int columns = rows.length == 0 ? 0 : rows[0].codePointCount(0, rows[0].length());
                int cellW = columns == 0 ? 0 : width / columns;
                int cellH = rows.length == 0 ? 0 : height / rows.length;
                if (cellW == 0 || cellH == 0) {
                    image.close();
                    return;
                }
                // A 128x128 atlas with 16 rows of 16 characters gives 8x8 cells, so the character
                // in row 4, column 1 starts at pixel (8, 32).
                for (int r = 0; r < rows.length; r++) {
                    int[] cps = rows[r].codePoints().toArray();
                    for (int c = 0; c < cps.length; c++) {
                        int cp = cps[c];
                        // Cells holding code point 0 are skipped and get no glyph.
                        if (cp == 0) {
                            continue;
                        }
                        // Every glyph from this provider refers to the same atlas image, which
                        // stays open while the map holds it.
                        out.put(cp, new GlyphData(image, c * cellW, r * cellH, cellW, cellH,
                                provider.height(), provider.ascent()));
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
