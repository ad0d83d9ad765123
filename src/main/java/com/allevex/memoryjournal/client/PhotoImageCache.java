/*
 * Turns a photo element's source into a registered texture. Local paths are read and decoded on
 * the calling thread. Sources starting with "http" are fetched and decoded on a daemon thread,
 * which hands the image back to the client thread through `execute` to be registered. `pending`
 * and `failed` stop a source from being loaded twice, and stop a failed source from being retried
 * until `close` clears them. `get` returns null until a load has finished and its texture is in
 * `map`.
 */
package com.allevex.memoryjournal.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.allevex.memoryjournal.journal.element.PhotoElement;

import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class PhotoImageCache {
    private final Minecraft minecraft;

    /**
     * Texture name plus the pixel size of the decoded image it was made from.
     */
    public static final class Cached {
        public final ResourceLocation location;
        public final int texWidth;
        public final int texHeight;

        Cached(ResourceLocation location, int texWidth, int texHeight) {
            this.location = location;
            this.texWidth = texWidth;
            this.texHeight = texHeight;
        }
    }

    /**
     * Keeps insertion order, which `get` does not change, so eviction removes the earliest
     * registered source rather than the least recently drawn one.
     */
    private final LinkedHashMap<String, Cached> map = new LinkedHashMap<>();
    /**
     * Concurrent sets, because the loader thread and the client thread both add and remove keys.
     */
    private final Set<String> pending = ConcurrentHashMap.newKeySet();
    private final Set<String> failed = ConcurrentHashMap.newKeySet();
    /**
     * Per-instance sequence that gives each texture a distinct path: "photo/0", "photo/1", and so
     * on.
     */
    private int counter = 0;

    public PhotoImageCache(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Cached get(PhotoElement photo) {
        String source = photo.source();
        // Sources with the "photo:" prefix are never loaded here and always yield null.
        if (source == null || source.isEmpty() || source.startsWith("photo:")) return null;
        Cached cached = map.get(source);
        if (cached != null) return cached;
        if (pending.contains(source) || failed.contains(source)) return null;
        if (source.startsWith("http")) loadHttp(source);
        else loadLocal(source);
        // Null even after a local load has just finished; the next call finds the entry in `map`.
        return null;
    }

    /**
     * Runs on the caller's thread. The finally block clears `pending` whether the read succeeds or
     * fails, so a missing file or an undecodable image ends up only in `failed`.
     */
    private void loadLocal(String source) {
        pending.add(source);
        try {
            Path path = Path.of(source);
            if (!Files.isRegularFile(path)) {
                failed.add(source);
                return;
            }
            byte[] bytes = Files.readAllBytes(path);
            register(source, NativeImage.read(bytes));
        } catch (Exception ignored) {
            failed.add(source);
        } finally {
            pending.remove(source);
        }
    }

    private void loadHttp(String source) {
        pending.add(source);
        // The network read and the decode happen off the client thread. Texture registration and
        // upload are posted back with `execute`, and `pending` is cleared only after that, so
        // `get` cannot start a second download while the registration is queued.
        Thread loader = new Thread(() -> {
            try {
                URI uri = URI.create(source);
                byte[] bytes;
                try (InputStream in = uri.toURL().openStream()) {
                    bytes = in.readAllBytes();
                }
                NativeImage image = NativeImage.read(bytes);
                minecraft.execute(() -> {
                    try {
                        register(source, image);
                    } finally {
                        pending.remove(source);
                    }
                });
            } catch (Exception ignored) {
                pending.remove(source);
                failed.add(source);
            }
        }, "memoryjournal-photo-loader");
        // A daemon thread does not keep the JVM running if a download is still in progress at
        // exit.
        loader.setDaemon(true);
        loader.start();
    }

    /**
     * A null image is ignored and registers nothing. The texture is uploaded straight after
     * registration, and its size is taken from the image.
     */
    private void register(String source, NativeImage image) {
        if (image == null) return;
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath(
                "memoryjournal", "photo/" + (counter++));
        SmoothDynamicTexture texture = new SmoothDynamicTexture(image);
        minecraft.getTextureManager().register(location, texture);
        texture.upload();
        map.put(source, new Cached(location, image.getWidth(), image.getHeight()));
        // Capped at 64 entries: the 65th insertion removes the first-inserted source and releases
        // its texture.
        if (map.size() > 64) {
            Iterator<String> it = map.keySet().iterator();
            if (it.hasNext()) {
                Cached evicted = map.remove(it.next());
                if (evicted != null) minecraft.getTextureManager().release(evicted.location);
            }
        }
    }

    /**
     * Releases every registered texture. Emptying `failed` lets sources that failed before be
     * tried again.
     */
    public void close() {
        for (Cached cached : map.values()) {
            minecraft.getTextureManager().release(cached.location);
        }
        map.clear();
        pending.clear();
        failed.clear();
    }
}
