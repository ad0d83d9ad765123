/*
 * Immutable journal entry for an achievement: where it sits on the page, its resource id, title,
 * description, frame name, icon stack and whether it has been obtained. CODEC reads and writes
 * these under fixed keys. The with-methods return new records with one field replaced instead of
 * altering this one.
 */
package com.allevex.memoryjournal.journal.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allevex.memoryjournal.journal.ElementType;
import com.allevex.memoryjournal.journal.ElementTypes;
import com.allevex.memoryjournal.journal.JournalElement;
import com.allevex.memoryjournal.journal.Placement;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record AchievementElement(
        Placement placement,
        ResourceLocation id,
        String title,
        String description,
        String frame,
        ItemStack icon,
        boolean obtained
) implements JournalElement {
    /**
     * Every key is required except "obtained", which decodes to false when absent, so data without
     * it loads as not obtained.
     */
    public static final MapCodec<AchievementElement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Placement.CODEC.fieldOf("placement").forGetter(AchievementElement::placement),
            ResourceLocation.CODEC.fieldOf("id").forGetter(AchievementElement::id),
            Codec.STRING.fieldOf("title").forGetter(AchievementElement::title),
            Codec.STRING.fieldOf("description").forGetter(AchievementElement::description),
            Codec.STRING.fieldOf("frame").forGetter(AchievementElement::frame),
            ItemStack.CODEC.fieldOf("icon").forGetter(AchievementElement::icon),
            Codec.BOOL.optionalFieldOf("obtained", false).forGetter(AchievementElement::obtained)
    ).apply(i, AchievementElement::new));

    public static final int SIZE = 26;

    /**
     * Only the flag changes; the new record holds the same icon ItemStack reference, not a copy.
     */
    public AchievementElement withObtained(boolean obtained) {
        return new AchievementElement(placement, id, title, description, frame, icon, obtained);
    }

    @Override
    public ElementType<?> type() {
        return ElementTypes.ACHIEVEMENT;
    }

    @Override
    public JournalElement withPlacement(Placement placement) {
        // Keeps every other field, including the shared icon reference, and swaps only the
        // position.
        return new AchievementElement(placement, id, title, description, frame, icon, obtained);
    }
}
