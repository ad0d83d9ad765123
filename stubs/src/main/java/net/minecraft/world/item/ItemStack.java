// Stand-in for the game's ItemStack (host stub): an item, a count and data components, with its codecs.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /**
     * Components are kept as a plain map with no item defaults; the game saves a patch against the
     * item's default components instead, marking removed ones with a leading "!".
     */
    private static final Codec<Map<DataComponentType<?>, Object>> COMPONENTS_CODEC = new ComponentsCodec();

    // A non-empty stack: {"id", "count" (left out when 1), "components" (left out when none)}.
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.<ItemStack>create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            COMPONENTS_CODEC.optionalFieldOf("components", Map.of()).forGetter(s -> s.components)
    ).apply(i, ItemStack::new)).flatXmap(ItemStack::nonEmpty, ItemStack::nonEmpty);

    // Any stack; the empty stack is written as {} and read back as EMPTY.
    public static final Codec<ItemStack> OPTIONAL_CODEC = RecordCodecBuilder.<ItemStack>create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().optionalFieldOf("id", Items.AIR).forGetter(ItemStack::getItem),
            Codec.INT.optionalFieldOf("count", 1).forGetter(s -> s.isEmpty() ? 1 : s.count),
            COMPONENTS_CODEC.optionalFieldOf("components", Map.of()).forGetter(s -> s.components)
    ).apply(i, ItemStack::new)).xmap(s -> s.isEmpty() ? EMPTY : s, s -> s);

    // Count (0 for empty), then the item id and each saved component as JSON through its codec.
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            ItemStack::write, ItemStack::read);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count, Map.of());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new LinkedHashMap<>(components);
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        // Read from the item alone; the game's ItemStack reads the stack's own max stack size
        // component, which can differ per stack.
        return getItem().getMaxStackSize();
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        return new ItemStack(item, count, components);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    // Returns the previous value; null removes the component.
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public Component getHoverName() {
        // Always the item's translated name here; the game's stack shows a custom name or item
        // name component first when one is set.
        return getItem().getDescription();
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.getItem() != b.getItem()) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return Objects.equals(a.components, b.components);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    private static DataResult<ItemStack> nonEmpty(ItemStack stack) {
        return stack.isEmpty() ? DataResult.error(() -> "Item stack is empty") : DataResult.success(stack);
    }

    /**
     * The item goes as its id text and the components as JSON text; the game sends a registry id
     * number and a binary component patch, so these bytes differ from its format.
     */
    private static void write(RegistryFriendlyByteBuf buf, ItemStack stack) {
        buf.writeVarInt(stack.getCount());
        if (stack.isEmpty()) return;
        buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.item).toString());
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, buf.registryAccess());
        JsonElement json = COMPONENTS_CODEC.encodeStart(ops, stack.components).getOrThrow();
        buf.writeUtf(json.toString());
    }

    private static ItemStack read(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf()));
        if (item == null) throw new IllegalStateException("Unknown item in stack");
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, buf.registryAccess());
        Map<DataComponentType<?>, Object> components =
                COMPONENTS_CODEC.parse(ops, JsonParser.parseString(buf.readUtf())).getOrThrow();
        return new ItemStack(item, count, components);
    }

    // Saved components as {"<type id>": value}; components without a persistent codec are left out.
    private static final class ComponentsCodec implements Codec<Map<DataComponentType<?>, Object>> {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<DataComponentType<?>, Object> input) {
            Map<String, T> fields = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> e : input.entrySet()) {
                if (e.getKey().codec() == null) continue;
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
                if (id == null) return DataResult.error(() -> "Unregistered component type");
                DataResult<T> value = encodeValue(e.getKey(), e.getValue(), ops);
                if (value.isError()) return value;
                fields.put(id.toString(), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(fields));
        }

        @SuppressWarnings("unchecked")
        private static <V, T> DataResult<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
            return type.codec().encodeStart(ops, (V) value);
        }

        @Override
        public <T> DataResult<Map<DataComponentType<?>, Object>> parse(DynamicOps<T> ops, T input) {
            DataResult<Map<String, T>> map = ops.getMap(input);
            if (map.isError()) return DataResult.error(() -> "Components are not a map: " + input);
            Map<DataComponentType<?>, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, T> e : map.getOrThrow().entrySet()) {
                DataResult<ResourceLocation> id = ResourceLocation.read(e.getKey());
                DataComponentType<?> type = id.isError() ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id.getOrThrow());
                if (type == null || type.codec() == null) {
                    return DataResult.error(() -> "Unknown component type " + e.getKey());
                }
                DataResult<?> value = type.codec().parse(ops, e.getValue());
                if (value.isError()) return DataResult.error(() -> "Component " + e.getKey() + ": " + value);
                out.put(type, value.getOrThrow());
            }
            return DataResult.success(out);
        }
    }
}
