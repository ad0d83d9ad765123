/*
 * Journal entry for a clickable link, holding a URL, an optional label and a packed colour. CODEC
 * fills in an empty label and DEFAULT_COLOR when those keys are missing. displayText decides what
 * string is shown for the link.
 */
package com.allevex.memoryjournal.journal.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allevex.memoryjournal.journal.ElementType;
import com.allevex.memoryjournal.journal.ElementTypes;
import com.allevex.memoryjournal.journal.JournalElement;
import com.allevex.memoryjournal.journal.Placement;

public record HyperlinkElement(
        Placement placement,
        String url,
        String label,
        int color
) implements JournalElement {
    /**
     * Packed ARGB with alpha 0xFF, so the colour is fully opaque.
     */
    public static final int DEFAULT_COLOR = 0xFF3A6EA5;

    /**
     * Only "url" is required; a missing label becomes "" and a missing colour becomes
     * DEFAULT_COLOR, matching what of() produces.
     */
    public static final MapCodec<HyperlinkElement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Placement.CODEC.fieldOf("placement").forGetter(HyperlinkElement::placement),
            Codec.STRING.fieldOf("url").forGetter(HyperlinkElement::url),
            Codec.STRING.optionalFieldOf("label", "").forGetter(HyperlinkElement::label),
            Codec.INT.optionalFieldOf("color", DEFAULT_COLOR).forGetter(HyperlinkElement::color)
    ).apply(i, HyperlinkElement::new));

    public static HyperlinkElement of(Placement placement, String url, String label) {
        return new HyperlinkElement(placement, url, label, DEFAULT_COLOR);
    }

    /**
     * An empty label falls back to the URL. For example, label "" with url "a" yields "a", while
     * label "b" yields "b". label must not be null.
     */
    public String displayText() {
        return label.isEmpty() ? url : label;
    }

    @Override
    public ElementType<?> type() {
        return ElementTypes.HYPERLINK;
    }

    @Override
    public JournalElement withPlacement(Placement placement) {
        return new HyperlinkElement(placement, url, label, color);
    }
}
