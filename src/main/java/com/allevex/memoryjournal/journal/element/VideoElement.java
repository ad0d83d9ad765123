/*
 * Journal entry for a video: a source string, an optional label and thumbnail, and a display size.
 * CODEC and of() share the 80 by 45 defaults, and of() always starts with an empty thumbnail.
 * withPlacement copies every field except the position.
 */
package com.allevex.memoryjournal.journal.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allevex.memoryjournal.journal.ElementType;
import com.allevex.memoryjournal.journal.ElementTypes;
import com.allevex.memoryjournal.journal.JournalElement;
import com.allevex.memoryjournal.journal.Placement;

public record VideoElement(
        Placement placement,
        String source,
        String label,
        String thumbnail,
        int width,
        int height
) implements JournalElement {
    /**
     * An 80 by 45 size, a 16:9 ratio. It is used by of() and by the codec when the dimensions are
     * missing.
     */
    public static final int DEFAULT_WIDTH = 80;
    public static final int DEFAULT_HEIGHT = 45;

    /**
     * Only "source" is required; label and thumbnail decode to "" and the size to the defaults
     * when absent.
     */
    public static final MapCodec<VideoElement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Placement.CODEC.fieldOf("placement").forGetter(VideoElement::placement),
            Codec.STRING.fieldOf("source").forGetter(VideoElement::source),
            Codec.STRING.optionalFieldOf("label", "").forGetter(VideoElement::label),
            Codec.STRING.optionalFieldOf("thumbnail", "").forGetter(VideoElement::thumbnail),
            Codec.INT.optionalFieldOf("width", DEFAULT_WIDTH).forGetter(VideoElement::width),
            Codec.INT.optionalFieldOf("height", DEFAULT_HEIGHT).forGetter(VideoElement::height)
    ).apply(i, VideoElement::new));

    /**
     * The thumbnail starts as ""; no shown method on this record sets it afterwards.
     */
    public static VideoElement of(Placement placement, String source, String label) {
        return new VideoElement(placement, source, label, "", DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    @Override
    public ElementType<?> type() {
        return ElementTypes.VIDEO;
    }

    @Override
    public JournalElement withPlacement(Placement placement) {
        // Keeps the source, label, thumbnail and size exactly, changing only where the element
        // sits.
        return new VideoElement(placement, source, label, thumbnail, width, height);
    }
}
