/*
 * Supplies the page background images that JournalImageRenderer draws when exporting a journal,
 * loaded from the mod's own GUI textures. install registers the single shared instance with the
 * renderer. texture then maps a kind to a texture location, loads it through the client resource
 * manager and caches each successful load by kind.
 */
package com.allevex.memoryjournal.client;

import com.allevex.memoryjournal.export.JournalImageRenderer;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

public final class ClientPageTextureProvider implements JournalImageRenderer.PageBackgroundProvider {
    private static final ClientPageTextureProvider INSTANCE = new ClientPageTextureProvider();

    /**
     * Guards against registering the provider again on repeated install calls.
     */
    private static boolean installed = false;
    private final Map<String, BufferedImage> cache = new HashMap<>();

    private ClientPageTextureProvider() {
    }

    public static void install() {
        if (installed) {
            return;
        }
        installed = true;
        JournalImageRenderer.setPageBackgroundProvider(INSTANCE);
    }

    /**
     * Only "cover" and "endcover" have their own textures; any other kind gets the open-page
     * texture. A failed load returns null and is not cached, so the next call tries again. A null
     * kind gets past the cache lookup and then throws NullPointerException at the switch.
     */
    @Override
    public BufferedImage texture(String kind) {
        BufferedImage cached = cache.get(kind);
        if (cached != null) {
            return cached;
        }

        final ResourceLocation loc;
        switch (kind) {
            case "cover" -> loc = ResourceLocation.fromNamespaceAndPath(
                    "memoryjournal", "textures/gui/journal_cover_custom_half.png");
            case "endcover" -> loc = ResourceLocation.fromNamespaceAndPath(
                    "memoryjournal", "textures/gui/journal_end_cover_custom_half.png");
            default -> loc = ResourceLocation.fromNamespaceAndPath(
                    "memoryjournal", "textures/gui/journal_open_custom_half.png");
        }

        BufferedImage img = load(loc);
        if (img != null) {
            cache.put(kind, img);
        }
        return img;
    }

    private static BufferedImage load(ResourceLocation loc) {
        Minecraft mc = Minecraft.getInstance();
        // Returns null if called before the client or its resource manager exists.
        if (mc == null || mc.getResourceManager() == null) {
            return null;
        }
        Optional<Resource> res = mc.getResourceManager().getResource(loc);
        if (res.isEmpty()) {
            return null;
        }
        try (InputStream in = res.get().open()) {
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
                return null;
            }
            int w = image.getWidth();
            int h = image.getHeight();
            // A texture taller than it is wide by an exact multiple, such as a 64x256 strip, is
            // cut down to its top 64x64 square; a 64x100 image is left whole.
            if (h > w && w > 0 && h % w == 0) {
                image = image.getSubimage(0, 0, w, w);
            }
            return image;
        } catch (Exception e) {
            return null;
        }
    }
}
