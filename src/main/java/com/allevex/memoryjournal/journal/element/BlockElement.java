/*
 * Journal entry that shows one block at a placement, with a codec that stores the block by its
 * registry name. The static factory and withPlacement both build fresh records, so an existing
 * element is never edited in place.
 */
package com.allevex.memoryjournal.journal.element;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allevex.memoryjournal.journal.ElementType;
import com.allevex.memoryjournal.journal.ElementTypes;
import com.allevex.memoryjournal.journal.JournalElement;
import com.allevex.memoryjournal.journal.Placement;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

public record BlockElement(Placement placement, Block block) implements JournalElement {
    /**
     * byNameCodec writes the block's registry id; decoding a name that is not in the block
     * registry fails instead of producing a block.
     */
    public static final MapCodec<BlockElement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Placement.CODEC.fieldOf("placement").forGetter(BlockElement::placement),
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block").forGetter(BlockElement::block)
    ).apply(i, BlockElement::new));

    /**
     * Same as the constructor; gives call sites the same of(...) shape as the other element
     * records.
     */
    public static BlockElement of(Placement placement, Block block) {
        return new BlockElement(placement, block);
    }

    @Override
    public ElementType<?> type() {
        return ElementTypes.BLOCK;
    }

    @Override
    public JournalElement withPlacement(Placement placement) {
        return new BlockElement(placement, block);
    }
}
