/*
 * Declares the mod's three common settings on one shared builder, each define appending its entry
 * in declaration order, and builds the spec from them; MemoryJournal registers SPEC with its
 * container.
 */
package com.allevex.memoryjournal;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Common config, read from config/memoryjournal-common.toml. */
public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue CONSUME_ITEM_ON_PASTE = BUILDER
            .comment("Placing an item in a journal takes it from the inventory; removing it gives it back")
            .define("consumeItemOnPaste", true);

    public static final ModConfigSpec.BooleanValue ALLOW_WAYPOINT_TELEPORT = BUILDER
            .comment("Let players who are not operators teleport to journal waypoints")
            .define("allowWaypointTeleport", false);

    public static final ModConfigSpec.IntValue MAX_COPY_COUNT = BUILDER
            .comment("How many copies one original journal can make")
            .defineInRange("maxCopyCount", 5, 0, 1000);

    /**
     * Must stay the last field: static fields initialise top to bottom, so building earlier would
     * leave the values above out of the spec.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
