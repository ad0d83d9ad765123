/*
 * Maps text elements to uploaded textures, keyed by text, font family, color, wrap width and
 * supersample factor. It uses TextRasterizer when FontLibrary reports the family available, and
 * the pixel renderer otherwise. The AWT image goes through PNG bytes to become a NativeImage.
 * Entries are kept in insertion order and capped at 256, with the oldest released first.
 */
package com.allevex.memoryjournal.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.allevex.memoryjournal.journal.element.TextElement;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public final class RasterTextCache {

    private final Minecraft minecraft;

    public static final class Cached {
        public final ResourceLocation location;
        public final int width;
        public final int height;

        public final int texWidth;
        public final int texHeight;

        Cached(ResourceLocation location, int width, int height, int texWidth, int texHeight) {
            this.location = location;
            this.width = width;
            this.height = height;
            this.texWidth = texWidth;
            this.texHeight = texHeight;
        }
    }

    /**
     * Rounds the GUI scale up and clamps it to 1..6, so a scale of 2.5 gives 3. If reading the
     * window throws, it returns 2.
     */
    public static int supersample() {
        try {
            double scale = Minecraft.getInstance().getWindow().getGuiScale();
            return Math.max(1, Math.min(TextRasterizer.MAX_SUPERSAMPLE, (int) Math.ceil(scale)));
        } catch (Exception e) {
            return 2;
        }
    }

    private final Map<String, Cached> map = new LinkedHashMap<>();
    // Shared by every cache, so two caches never register the same texture name.
    private static int counter = 0;

    public RasterTextCache(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Cached get(TextElement text) {
        int ss = supersample();

        String family = text.fontFamily();
        // The factor is part of the key, so a GUI scale change builds new entries; older ones
        // remain until evicted.
        String key = text.text() + " " + family + " " + text.color() + " " + text.wrapWidth() + " @" + ss;
        Cached cached = map.get(key);
        if (cached != null) return cached;
        BufferedImage image;
        if (family != null && !family.isEmpty() && FontLibrary.available(family)) {
            image = TextRasterizer.rasterize(text.text(), family, text.color(), text.wrapWidth(), ss);
        } else {
            image = PixelTextRenderer.rasterize(text.text(), text.color(), text.wrapWidth(), ss);
        }
        // A failed upload is not cached, so the same text is rasterized again on the next call.
        Cached created = upload(image, ss);
        if (created != null) {
            map.put(key, created);
            if (map.size() > 256) evictOldest();
        }
        return created;
    }

    /**
     * Encodes to PNG because NativeImage is read from bytes. Any failure returns null.
     */
    private Cached upload(BufferedImage image, int supersample) {
        if (image == null) return null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(image, "png", baos);
            NativeImage nativeImage = NativeImage.read(baos.toByteArray());
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath(
                    "memoryjournal", "raster/" + (counter++));
            SmoothDynamicTexture texture = new SmoothDynamicTexture(nativeImage);
            minecraft.getTextureManager().register(location, texture);
            texture.upload();

            // Logical size is texture size divided by the factor: 300x54 at ss 3 gives 100x18. The
            // clamp keeps the divisor at least 1.
            int ss = Math.max(1, supersample);
            return new Cached(location, image.getWidth() / ss, image.getHeight() / ss,
                    image.getWidth(), image.getHeight());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes and releases the first-inserted entry, since `get` never reorders the map.
     */
    private void evictOldest() {
        Iterator<Map.Entry<String, Cached>> it = map.entrySet().iterator();
        if (it.hasNext()) {
            Cached cached = it.next().getValue();
            release(cached);
            it.remove();
        }
    }

    private void release(Cached cached) {
        minecraft.getTextureManager().release(cached.location);
    }

    public void close() {
        for (Cached cached : map.values()) release(cached);
        map.clear();
    }
}
