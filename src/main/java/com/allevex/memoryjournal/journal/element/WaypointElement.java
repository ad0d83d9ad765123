/*
 * Journal entry that marks a saved location: a name, a dimension string, a position, an optional
 * note and a display colour. The codec stores the position through Vec3's own codec and defaults
 * the note and colour. coordinateText formats the position for display. withPlacement and withNote
 * return modified copies.
 */
package com.allevex.memoryjournal.journal.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allevex.memoryjournal.journal.ElementType;
import com.allevex.memoryjournal.journal.ElementTypes;
import com.allevex.memoryjournal.journal.JournalElement;
import com.allevex.memoryjournal.journal.Placement;

import net.minecraft.world.phys.Vec3;

public record WaypointElement(
        Placement placement,
        String name,
        String dimension,
        Vec3 pos,
        String note,
        int color
) implements JournalElement {
    /**
     * Packed ARGB, fully opaque.
     */
    public static final int DEFAULT_COLOR = 0xFFCC4B37;

    /**
     * "name", "dimension" and "pos" are required. The dimension is kept as a plain string, and
     * this codec does not check it against any registry.
     */
    public static final MapCodec<WaypointElement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Placement.CODEC.fieldOf("placement").forGetter(WaypointElement::placement),
            Codec.STRING.fieldOf("name").forGetter(WaypointElement::name),
            Codec.STRING.fieldOf("dimension").forGetter(WaypointElement::dimension),
            Vec3.CODEC.fieldOf("pos").forGetter(WaypointElement::pos),
            Codec.STRING.optionalFieldOf("note", "").forGetter(WaypointElement::note),
            Codec.INT.optionalFieldOf("color", DEFAULT_COLOR).forGetter(WaypointElement::color)
    ).apply(i, WaypointElement::new));

    /**
     * Every waypoint made here starts with DEFAULT_COLOR; the record offers no with-method for
     * colour.
     */
    public static WaypointElement of(Placement placement, String name, String dimension, Vec3 pos, String note) {
        return new WaypointElement(placement, name, dimension, pos, note, DEFAULT_COLOR);
    }

    /**
     * Rounds each axis to a whole number with the default locale, using half-up rounding. For
     * example, (12.6, 64.0, -3.2) becomes "13, 64, -3". pos must not be null.
     */
    public String coordinateText() {
        return String.format("%.0f, %.0f, %.0f", pos.x, pos.y, pos.z);
    }

    @Override
    public ElementType<?> type() {
        return ElementTypes.WAYPOINT;
    }

    @Override
    public JournalElement withPlacement(Placement placement) {
        return new WaypointElement(placement, name, dimension, pos, note, color);
    }

    /**
     * Replaces only the note; the name, dimension, position and colour are carried over unchanged.
     */
    public WaypointElement withNote(String note) {
        return new WaypointElement(placement, name, dimension, pos, note, color);
    }
}
