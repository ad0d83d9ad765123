/*
 * Journal entry for a block of text with a colour, a wrap width and a font family name. The codec
 * supplies defaults for everything except the placement and the text itself. A set of with-methods
 * returns copies with one property changed, and withFont turns null into an empty name.
 */
package com.allevex.memoryjournal.journal.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allevex.memoryjournal.journal.ElementType;
import com.allevex.memoryjournal.journal.ElementTypes;
import com.allevex.memoryjournal.journal.JournalElement;
import com.allevex.memoryjournal.journal.Placement;

public record TextElement(Placement placement, String text, int color, int wrapWidth, String fontFamily) implements JournalElement {
    /**
     * Packed ARGB, fully opaque because the top byte is 0xFF.
     */
    public static final int DEFAULT_COLOR = 0xFF2B1D0E;

    /**
     * The field fontFamily is stored under the key "font", not "font_family". A missing wrap_width
     * decodes to 0 and a missing font to "".
     */
    public static final MapCodec<TextElement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Placement.CODEC.fieldOf("placement").forGetter(TextElement::placement),
            Codec.STRING.fieldOf("text").forGetter(TextElement::text),
            Codec.INT.optionalFieldOf("color", DEFAULT_COLOR).forGetter(TextElement::color),
            Codec.INT.optionalFieldOf("wrap_width", 0).forGetter(TextElement::wrapWidth),
            Codec.STRING.optionalFieldOf("font", "").forGetter(TextElement::fontFamily)
    ).apply(i, TextElement::new));

    /**
     * Uses the same defaults as the codec: DEFAULT_COLOR, a wrap width of 0 and an empty font
     * name.
     */
    public static TextElement of(Placement placement, String text) {
        return new TextElement(placement, text, DEFAULT_COLOR, 0, "");
    }

    @Override
    public ElementType<?> type() {
        return ElementTypes.TEXT;
    }

    @Override
    public JournalElement withPlacement(Placement placement) {
        return new TextElement(placement, text, color, wrapWidth, fontFamily);
    }

    /**
     * Passes text through unchanged, with no null check, unlike withFont.
     */
    public TextElement withText(String text) {
        return new TextElement(placement, text, color, wrapWidth, fontFamily);
    }

    public TextElement withColor(int color) {
        return new TextElement(placement, text, color, wrapWidth, fontFamily);
    }

    /**
     * Null becomes "", so fontFamily keeps the same empty-string form that the codec gives when
     * "font" is missing.
     */
    public TextElement withFont(String fontFamily) {
        return new TextElement(placement, text, color, wrapWidth, fontFamily == null ? "" : fontFamily);
    }
}
