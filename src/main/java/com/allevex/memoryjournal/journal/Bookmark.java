/*
 * Immutable bookmark tied to a page index, a side and a vertical offset, with an optional note and
 * item. Decoding requires page_index and y, and fills a missing side, note or item with 0, an
 * empty string or an empty stack. Each with-method copies every other component into a new
 * instance.
 */
package com.allevex.memoryjournal.journal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;

public record Bookmark(int pageIndex, int side, float y, String note, ItemStack item) {
    public static final MapCodec<Bookmark> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.INT.fieldOf("page_index").forGetter(Bookmark::pageIndex),
            Codec.INT.optionalFieldOf("side", 0).forGetter(Bookmark::side),
            Codec.FLOAT.fieldOf("y").forGetter(Bookmark::y),
            Codec.STRING.optionalFieldOf("note", "").forGetter(Bookmark::note),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("item", ItemStack.EMPTY).forGetter(Bookmark::item)
    ).apply(instance, Bookmark::new));
    public static final Codec<Bookmark> CODEC = MAP_CODEC.codec();

    /**
     * The item slot is left as the empty stack, which matches what decoding yields when the item
     * field is absent.
     */
    public Bookmark(int pageIndex, int side, float y, String note) {
        this(pageIndex, side, y, note, ItemStack.EMPTY);
    }

    public Bookmark withNote(String note) {
        return new Bookmark(pageIndex, side, y, note, item);
    }

    public Bookmark withY(float y) {
        return new Bookmark(pageIndex, side, y, note, item);
    }

    public Bookmark withItem(ItemStack item) {
        return new Bookmark(pageIndex, side, y, note, item);
    }
}
