// Stand-in for the game's BuiltInRegistries (host stub): items, blocks and data component types, air pre-registered.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    /**
     * Unknown ids give null here, while the game's item and block registries are defaulted to air.
     */
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(Registries.DATA_COMPONENT_TYPE);

    static {
        Registry.register(BLOCK, "minecraft:air", Blocks.AIR);
        Registry.register(ITEM, "minecraft:air", Items.AIR);
    }
}
