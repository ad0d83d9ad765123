// Stand-in for the game's Registry (host stub): a map of ids to values, in registration order.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> idOf = new IdentityHashMap<>();
    private final Codec<T> byNameCodec;

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        this.byNameCodec = ResourceLocation.CODEC.flatXmap(this::lookup, this::nameOf);
    }

    public static <T> T register(Registry<? super T> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        registry.add(id, value);
        return value;
    }

    private void add(ResourceLocation id, Object value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        @SuppressWarnings("unchecked")
        T v = (T) value;
        byId.put(id, v);
        idOf.put(v, id);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    // Null when the value was never registered.
    public ResourceLocation getKey(T value) {
        return idOf.get(value);
    }

    // Null when nothing has that id.
    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    // Writes a value as its id; an unknown id or an unregistered value is an error.
    public Codec<T> byNameCodec() {
        return byNameCodec;
    }

    private DataResult<T> lookup(ResourceLocation id) {
        T value = byId.get(id);
        return value != null ? DataResult.success(value)
                : DataResult.error(() -> "Unknown registry key in " + key.location() + ": " + id);
    }

    private DataResult<ResourceLocation> nameOf(T value) {
        ResourceLocation id = idOf.get(value);
        return id != null ? DataResult.success(id)
                : DataResult.error(() -> "Unregistered value in " + key.location() + ": " + value);
    }
}
