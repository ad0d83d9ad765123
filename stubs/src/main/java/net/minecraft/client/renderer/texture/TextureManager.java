// Stand-in for the game's TextureManager (host stub): textures by id; unknown ids load their PNG from the resources.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private final ResourceManager resources;

    public TextureManager(ResourceManager resources) {
        this.resources = resources;
    }

    // A texture replaced under the same id is closed.
    public void register(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = textures.put(location, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void release(ResourceLocation location) {
        AbstractTexture old = textures.remove(location);
        if (old != null) {
            old.close();
        }
    }

    // Loads assets/<namespace>/<path> on first use; a missing or broken file draws nothing.
    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.computeIfAbsent(location, this::load);
    }

    private AbstractTexture load(ResourceLocation location) {
        try (InputStream in = resources.open(location)) {
            return new DynamicTexture(NativeImage.read(NativeImage.Format.RGBA, in));
        } catch (Exception e) {
            return new DynamicTexture(null);
        }
    }
}
