package com.allevex.memoryjournal.export;

import com.allevex.memoryjournal.client.FontLibrary;
import com.allevex.memoryjournal.client.McFontRasterizer;
import com.allevex.memoryjournal.client.PixelTextRenderer;
import com.allevex.memoryjournal.client.TextRasterizer;
import com.allevex.memoryjournal.journal.JournalData;
import com.allevex.memoryjournal.journal.JournalElement;
import com.allevex.memoryjournal.journal.JournalPage;
import com.allevex.memoryjournal.journal.Placement;
import com.allevex.memoryjournal.journal.element.AchievementElement;
import com.allevex.memoryjournal.journal.element.BlockElement;
import com.allevex.memoryjournal.journal.element.HyperlinkElement;
import com.allevex.memoryjournal.journal.element.InlineImageElement;
import com.allevex.memoryjournal.journal.element.ItemElement;
import com.allevex.memoryjournal.journal.element.PhotoElement;
import com.allevex.memoryjournal.journal.element.SoundElement;
import com.allevex.memoryjournal.journal.element.TextElement;
import com.allevex.memoryjournal.journal.element.VideoElement;
import com.allevex.memoryjournal.journal.element.WaypointElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.world.item.ItemStack;

/**
 * Draws each side of a journal (cover, every page, back cover) into an image, laid out as the
 * screen lays it out: one side is PAGE_WIDTH x PAGE_HEIGHT gui units, SCALE image pixels each.
 */
public final class JournalImageRenderer {

    public static final int PAGE_WIDTH = 160;
    public static final int PAGE_HEIGHT = 200;
    public static final int SCALE = 4;

    private static final int PARCHMENT = 0xFFF3E6C4;
    private static final int PHOTO_PLACEHOLDER = 0xFF8A7F6A;
    private static final int INK = 0xFF2B1D0E;
    private static final int COORDINATES = 0xFF6B5B3A;

    /** Item icons, e.g. from the client's resource packs. */
    public interface IconProvider {
        BufferedImage icon(ItemStack stack);
    }

    /** Side backgrounds by kind: "cover", "endcover", anything else a page. */
    public interface PageBackgroundProvider {
        BufferedImage texture(String kind);
    }

    private static IconProvider iconProvider;
    private static PageBackgroundProvider backgroundProvider;

    private JournalImageRenderer() {
    }

    public static void setIconProvider(IconProvider provider) {
        iconProvider = provider;
    }

    public static void setPageBackgroundProvider(PageBackgroundProvider provider) {
        backgroundProvider = provider;
    }

    public static List<BufferedImage> render(JournalData data) {
        List<BufferedImage> images = new ArrayList<>();
        images.add(renderSide(data.cover(), "cover", data.title()));
        for (JournalPage page : data.pages()) {
            images.add(renderSide(page, "page", ""));
        }
        images.add(renderSide(data.backCover(), "endcover", ""));
        return images;
    }

    private static BufferedImage renderSide(JournalPage page, String kind, String title) {
        BufferedImage image = new BufferedImage(PAGE_WIDTH * SCALE, PAGE_HEIGHT * SCALE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // From here on everything is drawn in gui units.
        g.scale(SCALE, SCALE);
        fill(g, 0, 0, PAGE_WIDTH, PAGE_HEIGHT, PARCHMENT);
        // The parchment stays under a background with transparent parts.
        BufferedImage background = backgroundProvider == null ? null : backgroundProvider.texture(kind);
        if (background != null) {
            drawImage(g, background, 0, 0, PAGE_WIDTH, PAGE_HEIGHT);
        }
        for (JournalElement element : page.elements()) {
            Placement p = element.placement();
            if (!p.visible()) continue;
            Graphics2D eg = (Graphics2D) g.create();
            // As the screen's pose: translate, then rotate and scale around the top-left.
            eg.translate(p.x(), p.y());
            eg.rotate(Math.toRadians(p.rotation()));
            eg.scale(p.scale(), p.scale());
            drawElement(eg, element);
            eg.dispose();
        }
        // The title on the cover, centred 24 units down in white with a shadow, as on the screen.
        if (!title.isEmpty()) {
            BufferedImage text = label(title, 0xFFFFFFFF);
            float x = (PAGE_WIDTH - units(text.getWidth())) / 2f;
            drawText(g, label(title, 0xFF3F3F3F), x + 1, 25);
            drawText(g, text, x, 24);
        }
        g.dispose();
        return image;
    }

    private static void drawElement(Graphics2D g, JournalElement element) {
        if (element instanceof TextElement text) {
            drawText(g, textImage(text), 0, 0);
        } else if (element instanceof ItemElement item) {
            drawItem(g, item.stack(), item.showCount());
        } else if (element instanceof BlockElement block) {
            drawItem(g, new ItemStack(block.block().asItem()), false);
        } else if (element instanceof PhotoElement photo) {
            drawPhoto(g, photo);
        } else if (element instanceof InlineImageElement inline) {
            BufferedImage decoded = inline.decode();
            if (decoded != null) drawImage(g, decoded, 0, 0, inline.width(), inline.height());
        } else if (element instanceof HyperlinkElement link) {
            BufferedImage label = label(link.displayText(), link.color());
            drawText(g, label, 0, 0);
            // Underlined like a link in chat.
            fill(g, 0, 8, units(label.getWidth()), 1, link.color());
        } else if (element instanceof SoundElement sound) {
            String label = sound.label().isEmpty() ? sound.source() : sound.label();
            drawText(g, label(label, INK), 0, 0);
        } else if (element instanceof VideoElement video) {
            drawVideo(g, video);
        } else if (element instanceof WaypointElement waypoint) {
            drawText(g, label(waypoint.name(), waypoint.color()), 0, 0);
            drawText(g, label(waypoint.coordinateText(), COORDINATES), 0, 10);
        } else if (element instanceof AchievementElement achievement) {
            drawAchievement(g, achievement);
        }
    }

    /** A text element as the screen rasterizes it: a chosen font family, else the game's font. */
    private static BufferedImage textImage(TextElement text) {
        String family = text.fontFamily();
        if (FontLibrary.available(family)) {
            return TextRasterizer.rasterize(text.text(), family, text.color(), text.wrapWidth(), SCALE);
        }
        return gameText(text.text(), text.color(), text.wrapWidth());
    }

    /** A one-line label in the game's font; a colour without alpha is opaque, as the game draws it. */
    private static BufferedImage label(String text, int color) {
        return gameText(text, (color & 0xFC000000) == 0 ? color | 0xFF000000 : color, 0);
    }

    private static BufferedImage gameText(String text, int color, int wrapWidth) {
        BufferedImage image = McFontRasterizer.rasterize(text, color, wrapWidth, SCALE);
        return image != null ? image : PixelTextRenderer.rasterize(text, color, wrapWidth, SCALE);
    }

    /** Draws a rasterized text at its size in units (image size / SCALE). */
    private static void drawText(Graphics2D g, BufferedImage text, float x, float y) {
        if (text == null) return;
        drawImage(g, text, x, y, units(text.getWidth()), units(text.getHeight()));
    }

    private static float units(int pixels) {
        return pixels / (float) SCALE;
    }

    /** A 16x16 icon; the count at the bottom right as the game's item decorations draw it. */
    private static void drawItem(Graphics2D g, ItemStack stack, boolean showCount) {
        drawIcon(g, stack, 0, 0);
        if (showCount && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            BufferedImage shadow = label(count, 0xFF3F3F3F);
            BufferedImage text = label(count, 0xFFFFFFFF);
            float x = 17 - units(text.getWidth());
            drawText(g, shadow, x + 1, 10);
            drawText(g, text, x, 9);
        }
    }

    private static void drawIcon(Graphics2D g, ItemStack stack, float x, float y) {
        if (stack.isEmpty()) return;
        BufferedImage icon = iconProvider == null ? null : iconProvider.icon(stack);
        if (icon != null) {
            drawImage(g, icon, x, y, 16, 16);
        } else {
            // No icon for this item: a plain framed square where it would be.
            fill(g, x + 1, y + 1, 14, 14, 0xFF202020);
            fill(g, x + 2, y + 2, 12, 12, 0xFF8B8378);
        }
    }

    private static void drawPhoto(Graphics2D g, PhotoElement photo) {
        BufferedImage image = readLocal(photo.source());
        if (image != null) drawImage(g, image, 0, 0, photo.width(), photo.height());
        else fill(g, 0, 0, photo.width(), photo.height(), PHOTO_PLACEHOLDER);
        if (!photo.caption().isEmpty()) {
            BufferedImage caption = label(photo.caption(), INK);
            drawText(g, caption, (photo.width() - units(caption.getWidth())) / 2f, photo.height() + 2);
        }
    }

    /** Photos are exported from local files only; an address or a missing file gives null. */
    private static BufferedImage readLocal(String source) {
        if (source == null || source.isEmpty() || source.startsWith("http") || source.startsWith("photo:")) {
            return null;
        }
        try {
            Path path = Path.of(source);
            return Files.isRegularFile(path) ? ImageIO.read(path.toFile()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static void drawVideo(Graphics2D g, VideoElement video) {
        int w = video.width();
        int h = video.height();
        fill(g, 0, 0, w, h, 0xFF202020);
        // A play triangle in the middle.
        float size = Math.min(w, h) / 3f;
        Path2D.Float play = new Path2D.Float();
        play.moveTo(w / 2f - size / 2f, h / 2f - size / 2f);
        play.lineTo(w / 2f + size / 2f, h / 2f);
        play.lineTo(w / 2f - size / 2f, h / 2f + size / 2f);
        play.closePath();
        g.setColor(Color.WHITE);
        g.fill(play);
        String label = video.label().isEmpty() ? video.source() : video.label();
        drawText(g, label(label, INK), 0, h + 2);
    }

    /** A framed square as on the screen (gold once obtained), icon inside, title beside it. */
    private static void drawAchievement(Graphics2D g, AchievementElement achievement) {
        int size = AchievementElement.SIZE;
        fill(g, 0, 0, size, size, achievement.obtained() ? 0xFF8A6A1C : 0xFF3C3C3C);
        fill(g, 2, 2, size - 4, size - 4, achievement.obtained() ? 0xFFE2B93B : 0xFF9A9A9A);
        float iconAt = (size - 16) / 2f;
        drawIcon(g, achievement.icon(), iconAt, iconAt);
        BufferedImage title = label(achievement.title(), INK);
        drawText(g, title, size + 3, (size - 8) / 2f);
    }

    private static void fill(Graphics2D g, float x, float y, float w, float h, int argb) {
        g.setColor(new Color(argb, true));
        g.fill(new Rectangle2D.Float(x, y, w, h));
    }

    /** Draws an image stretched to w x h units: crisp when enlarged (pixel art), smooth when shrunk. */
    private static void drawImage(Graphics2D g, BufferedImage image, float x, float y, float w, float h) {
        if (w <= 0 || h <= 0) return;
        AffineTransform saved = g.getTransform();
        Object interpolation = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
        g.translate(x, y);
        g.scale(w / image.getWidth(), h / image.getHeight());
        AffineTransform t = g.getTransform();
        boolean enlarged = Math.hypot(t.getScaleX(), t.getShearY()) >= 1;
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, enlarged
                ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
                : RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, null);
        if (interpolation != null) g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
        g.setTransform(saved);
    }
}
