/*
 * Turns the Base64 PNG data of inline image elements into registered textures and remembers them
 * by that data string. get decodes, registers and uploads an image the first time it sees it, and
 * returns the same Cached entry afterwards. Once there are more than 64 entries, the earliest
 * inserted one is released from the texture manager. close releases all of them.
 */
package com.allevex.memoryjournal.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.allevex.memoryjournal.journal.element.InlineImageElement;

import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public final class InlineImageCache {

    private final Minecraft minecraft;

    /**
     * Holds the registered texture location and two sizes: width and height as stored on the
     * element, and texWidth and texHeight of the decoded image.
     */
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
     * The map keeps insertion order and lookups do not reorder it, so eviction removes the entry
     * added first even if it was used recently.
     */
    private final Map<String, Cached> map = new LinkedHashMap<>();
    /**
     * Each new texture takes the next number, which gives locations memoryjournal:inline/0,
     * inline/1 and so on.
     */
    private int counter = 0;

    public InlineImageCache(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Cached get(InlineImageElement element) {
        // Empty data returns null without touching the map.
        if (element.data().isEmpty()) {
            return null;
        }
        Cached cached = map.get(element.data());
        if (cached != null) {
            return cached;
        }
        try {
            byte[] png = Base64.getDecoder().decode(element.data());
            NativeImage nativeImage = NativeImage.read(png);
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath(
                    "memoryjournal", "inline/" + counter++);
            SmoothDynamicTexture texture = new SmoothDynamicTexture(nativeImage);
            minecraft.getTextureManager().register(location, texture);
            texture.upload();
            cached = new Cached(location, element.width(), element.height(),
                    nativeImage.getWidth(), nativeImage.getHeight());
            map.put(element.data(), cached);
            // Adding the 65th entry evicts the first one, which keeps the map at 64 entries.
            if (map.size() > 64) {
                evictOldest();
            }
            return cached;
        } catch (Exception e) {
            return null;
        }
    }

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

    /**
     * Leaves the cache empty and still usable; the counter keeps counting, so later locations do
     * not reuse earlier numbers.
     */
    public void close() {
        for (Cached cached : map.values()) {
            release(cached);
        }
        map.clear();
    }
}
