/*
 * Journal entry for a sound clip, given by a source string with an optional label and a duration
 * in seconds. The codec and of() both default the duration to 0 and, in the codec, the label to
 * "". withPlacement builds a moved copy.
 */
package com.allevex.memoryjournal.journal.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allevex.memoryjournal.journal.ElementType;
import com.allevex.memoryjournal.journal.ElementTypes;
import com.allevex.memoryjournal.journal.JournalElement;
import com.allevex.memoryjournal.journal.Placement;

public record SoundElement(
        Placement placement,
        String source,
        String label,
        float seconds
) implements JournalElement {
    /**
     * "source" is required; "label" decodes to "" and "seconds" to 0.0 when absent.
     */
    public static final MapCodec<SoundElement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Placement.CODEC.fieldOf("placement").forGetter(SoundElement::placement),
            Codec.STRING.fieldOf("source").forGetter(SoundElement::source),
            Codec.STRING.optionalFieldOf("label", "").forGetter(SoundElement::label),
            Codec.FLOAT.optionalFieldOf("seconds", 0F).forGetter(SoundElement::seconds)
    ).apply(i, SoundElement::new));

    /**
     * The duration starts at 0F here; no shown method sets it afterwards.
     */
    public static SoundElement of(Placement placement, String source, String label) {
        return new SoundElement(placement, source, label, 0F);
    }

    @Override
    public ElementType<?> type() {
        return ElementTypes.SOUND;
    }

    @Override
    public JournalElement withPlacement(Placement placement) {
        // Copies every field, including seconds, into the new record and swaps only the placement.
        return new SoundElement(placement, source, label, seconds);
    }
}
