// Stand-in for FML's ModContainer (host stub): a mod's id and configs.
package net.neoforged.fml;

import java.nio.file.Path;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    // Loads config/<modid>-<type>.toml under the game directory when it exists; else the defaults stay.
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        Path file = FMLPaths.GAMEDIR.get().resolve("config").resolve(modId + "-" + type.extension() + ".toml");
        spec.load(file);
    }

    // Nothing here asks for extension points (there is no mod list screen), so none is kept.
    public <T> void registerExtensionPoint(Class<T> point, T extension) {
    }
}
