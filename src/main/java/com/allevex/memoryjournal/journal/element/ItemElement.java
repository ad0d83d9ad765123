/*
 * Journal entry that displays an item stack and, optionally, its count. The codec defaults the
 * count display to off. of() copies the caller's stack, and the with-methods carry the stored
 * stack reference into each new record.
 */
package com.allevex.memoryjournal.journal.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allevex.memoryjournal.journal.ElementType;
import com.allevex.memoryjournal.journal.ElementTypes;
import com.allevex.memoryjournal.journal.JournalElement;
import com.allevex.memoryjournal.journal.Placement;

import net.minecraft.world.item.ItemStack;

public record ItemElement(Placement placement, ItemStack stack, boolean showCount) implements JournalElement {
    /**
     * "show_count" is optional and decodes to false, the same default that of() uses.
     */
    public static final MapCodec<ItemElement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Placement.CODEC.fieldOf("placement").forGetter(ItemElement::placement),
            ItemStack.CODEC.fieldOf("stack").forGetter(ItemElement::stack),
            Codec.BOOL.optionalFieldOf("show_count", false).forGetter(ItemElement::showCount)
    ).apply(i, ItemElement::new));

    /**
     * Copies the stack, so later changes to the caller's ItemStack do not alter this element.
     */
    public static ItemElement of(Placement placement, ItemStack stack) {
        return new ItemElement(placement, stack.copy(), false);
    }

    @Override
    public ElementType<?> type() {
        return ElementTypes.ITEM;
    }

    @Override
    public JournalElement withPlacement(Placement placement) {
        // The new record shares this record's stack object instead of copying it again.
        return new ItemElement(placement, stack, showCount);
    }

    public ItemElement withShowCount(boolean showCount) {
        // Like withPlacement, this shares the same stack instance between the old and new record.
        return new ItemElement(placement, stack, showCount);
    }
}
