// Stand-in for the game's GuiGraphics (host stub): draws gui units with Java2D onto a BufferedImage.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class GuiGraphics {
    private final Graphics2D g;
    // Image pixels per gui unit.
    private final double scale;
    private final PoseStack pose = new PoseStack();
    // Clip rectangles in image pixels; the top one is in force.
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphics(BufferedImage target, double scale) {
        this.scale = scale;
        this.g = target.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    public PoseStack pose() {
        return pose;
    }

    // Gui scale times the current pose, as a 2D transform (z is dropped).
    private AffineTransform transform() {
        Matrix4f m = pose.last().pose();
        AffineTransform t = AffineTransform.getScaleInstance(scale, scale);
        t.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return t;
    }

    private void prepare() {
        g.setTransform(new AffineTransform());
        g.setClip(scissors.peek());
        g.setTransform(transform());
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        prepare();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    // Colour with no alpha bits is drawn opaque; the shadow is a quarter as bright, one unit down-right.
    // Returns the x just after the text.
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty()) {
            return x;
        }
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        prepare();
        g.setFont(Font.AWT_FONT);
        if (shadow) {
            g.setColor(new Color(((argb & 0xFCFCFC) >> 2) | (argb & 0xFF000000), true));
            g.drawString(text, x + 1f, y + 1f + Font.ASCENT);
        }
        g.setColor(new Color(argb, true));
        g.drawString(text, (float) x, (float) (y + Font.ASCENT));
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    // Centred on x, with a shadow.
    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    // Draws the (u, v, uWidth, vHeight) part of a texture, whose whole is textureWidth x textureHeight,
    // into the (x, y, width, height) rectangle.
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        if (width <= 0 || height <= 0 || uWidth <= 0 || vHeight <= 0) {
            return;
        }
        AbstractTexture tex = Minecraft.getInstance().getTextureManager().getTexture(texture);
        BufferedImage image = tex.uploadedImage();
        if (image == null) {
            return;
        }
        double sx = image.getWidth() / (double) textureWidth;
        double sy = image.getHeight() / (double) textureHeight;
        double su = u * sx;
        double sv = v * sy;
        double sw = uWidth * sx;
        double sh = vHeight * sy;
        int x0 = Math.max(0, (int) Math.floor(su));
        int y0 = Math.max(0, (int) Math.floor(sv));
        int x1 = Math.min(image.getWidth(), (int) Math.ceil(su + sw));
        int y1 = Math.min(image.getHeight(), (int) Math.ceil(sv + sh));
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        prepare();
        AffineTransform t = g.getTransform();
        t.translate(x, y);
        t.scale(width / sw, height / sh);
        t.translate(x0 - su, y0 - sv);
        g.setTransform(t);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, tex.isBlur()
                ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(image.getSubimage(x0, y0, x1 - x0, y1 - y0), 0, 0, null);
    }

    // A 16x16 placeholder square: a colour from the item id, a dark rim and the name's first letter.
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        int hash = id == null ? 0 : id.toString().hashCode();
        int color = 0xFF000000 | (0x404040 + (hash & 0x7F7F7F));
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF202020);
        fill(x + 2, y + 2, x + 14, y + 14, color);
        String name = stack.getHoverName().getString();
        if (!name.isEmpty()) {
            Font font = Minecraft.getInstance().font;
            String letter = name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase();
            drawString(font, letter, x + 8 - font.width(letter) / 2, y + 4, 0xFFFFFFFF, true);
        }
    }

    // The stack size in the bottom right corner when it is not 1.
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty() || stack.getCount() == 1) {
            return;
        }
        String count = String.valueOf(stack.getCount());
        drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
    }

    // Drawing is clipped to the rectangle (in current pose coordinates) until disableScissor.
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle2D box = transform().createTransformedShape(
                new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)))
                .getBounds2D();
        Rectangle rect = new Rectangle((int) Math.round(box.getX()), (int) Math.round(box.getY()),
                (int) Math.round(box.getWidth()), (int) Math.round(box.getHeight()));
        Rectangle outer = scissors.peek();
        if (outer != null) {
            rect = rect.intersection(outer);
            if (rect.isEmpty()) {
                rect = new Rectangle(rect.x, rect.y, 0, 0);
            }
        }
        scissors.push(rect);
    }

    public void disableScissor() {
        scissors.poll();
    }
}
