/*
 * Immutable position, scale, rotation and visibility of an element. The map codec requires x and y
 * and defaults scale to 1, rotation to 0 and visible to true. Each modifier returns a new instance
 * with one aspect changed.
 */
package com.allevex.memoryjournal.journal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Position, scale, rotation and visibility of an element on a page.
 */
public record Placement(float x, float y, float scale, float rotation, boolean visible) {
    /**
     * DEFAULT sits at (16, 16), while at(x, y) gives the same scale, rotation and visibility at a
     * point the caller chooses.
     */
    public static final Placement DEFAULT = new Placement(16, 16, 1, 0, true);

    /**
     * As a MapCodec its fields can be inlined into another record's object, while CODEC wraps them
     * in an object of their own.
     */
    public static final MapCodec<Placement> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.FLOAT.fieldOf("x").forGetter(Placement::x),
            Codec.FLOAT.fieldOf("y").forGetter(Placement::y),
            Codec.FLOAT.optionalFieldOf("scale", 1f).forGetter(Placement::scale),
            Codec.FLOAT.optionalFieldOf("rotation", 0f).forGetter(Placement::rotation),
            Codec.BOOL.optionalFieldOf("visible", true).forGetter(Placement::visible)
    ).apply(instance, Placement::new));

    public static final Codec<Placement> CODEC = MAP_CODEC.codec();

    public static Placement at(float x, float y) {
        return new Placement(x, y, 1f, 0f, true);
    }

    /**
     * Adds the offsets to the current position: moved(4, -2) on (16, 16) gives (20, 14).
     */
    public Placement moved(float dx, float dy) {
        return new Placement(x + dx, y + dy, scale, rotation, visible);
    }

    public Placement withPosition(float x, float y) {
        return new Placement(x, y, scale, rotation, visible);
    }

    public Placement withScale(float scale) {
        return new Placement(x, y, scale, rotation, visible);
    }

    public Placement withRotation(float rotation) {
        return new Placement(x, y, scale, rotation, visible);
    }

    public Placement withVisible(boolean visible) {
        return new Placement(x, y, scale, rotation, visible);
    }
}
