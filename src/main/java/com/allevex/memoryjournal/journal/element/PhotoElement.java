/*
 * Journal entry for a photo, identified by a source string and shown at a given width and height
 * with an optional caption. CODEC and the of() factory both fall back to a 64 by 48 size.
 * withPlacement and withSize produce altered copies.
 */
package com.allevex.memoryjournal.journal.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allevex.memoryjournal.journal.ElementType;
import com.allevex.memoryjournal.journal.ElementTypes;
import com.allevex.memoryjournal.journal.JournalElement;
import com.allevex.memoryjournal.journal.Placement;

public record PhotoElement(Placement placement, String source, int width, int height, String caption) implements JournalElement {
    /**
     * The default size used both by of() and by the codec when "width" or "height" is missing.
     */
    public static final int DEFAULT_WIDTH = 64;
    public static final int DEFAULT_HEIGHT = 48;

    /**
     * Only "source" is required; a missing caption becomes "" and missing dimensions take the
     * defaults above.
     */
    public static final MapCodec<PhotoElement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Placement.CODEC.fieldOf("placement").forGetter(PhotoElement::placement),
            Codec.STRING.fieldOf("source").forGetter(PhotoElement::source),
            Codec.INT.optionalFieldOf("width", DEFAULT_WIDTH).forGetter(PhotoElement::width),
            Codec.INT.optionalFieldOf("height", DEFAULT_HEIGHT).forGetter(PhotoElement::height),
            Codec.STRING.optionalFieldOf("caption", "").forGetter(PhotoElement::caption)
    ).apply(i, PhotoElement::new));

    /**
     * Always starts at the default 64 by 48 size; use withSize to change it.
     */
    public static PhotoElement of(Placement placement, String source, String caption) {
        return new PhotoElement(placement, source, DEFAULT_WIDTH, DEFAULT_HEIGHT, caption);
    }

    @Override
    public ElementType<?> type() {
        return ElementTypes.PHOTO;
    }

    @Override
    public JournalElement withPlacement(Placement placement) {
        return new PhotoElement(placement, source, width, height, caption);
    }

    /**
     * Stores the values unchanged: unlike InlineImageElement.of, zero or negative sizes are not
     * clamped here.
     */
    public PhotoElement withSize(int width, int height) {
        return new PhotoElement(placement, source, width, height, caption);
    }
}
