// Stand-in for NeoForge's RegisterEvent (host stub): posted once on the mod bus; listeners add entries to the built-in registries.
package net.neoforged.neoforge.registries;

import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Fires once for all registries and reaches only items, blocks and component types; NeoForge fires
 * one per registry.
 */
public class RegisterEvent extends Event implements IModBusEvent {
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation id, Supplier<T> value) {
        Registry.register(registry(registryKey), id, value.get());
    }

    @SuppressWarnings("unchecked")
    private static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        for (Registry<?> r : List.of(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK, BuiltInRegistries.DATA_COMPONENT_TYPE)) {
            if (r.key().equals(key)) return (Registry<T>) r;
        }
        throw new IllegalArgumentException("No built-in registry " + key.location());
    }
}
