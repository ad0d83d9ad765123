// Stand-in for the game's ResourceManager (host stub): reads assets/<namespace>/<path> from the classpath.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    public Optional<Resource> getResource(ResourceLocation location) {
        // Only the classpath is searched, context loader first; the game's manager reads the
        // loaded resource packs instead.
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = loader == null ? null : loader.getResource(path);
        if (url == null) {
            url = ResourceManager.class.getClassLoader().getResource(path);
        }
        return Optional.ofNullable(url).map(Resource::new);
    }

    public InputStream open(ResourceLocation location) throws IOException {
        Optional<Resource> resource = getResource(location);
        if (resource.isEmpty()) {
            throw new FileNotFoundException(location.toString());
        }
        return resource.get().open();
    }
}
