/*
 * Writes a common config file into the game directory, constructs the mod against it, and checks
 * that the mod applies valid values and leaves an invalid one at its default. After each test the
 * file is deleted and the two changed values are set back to their defaults, so later tests start
 * from defaults.
 */
package com.allevex.memoryjournal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConfigFileTest {
    /**
     * The file lives where the mod reads its common config, under config/ in the game directory.
     */
    private final Path file = FMLPaths.GAMEDIR.get().resolve("config/memoryjournal-common.toml");

    @Test
    void theModReadsItsValuesFromTheConfigFileAndKeepsDefaultsForBadOnes() throws Exception {
        Files.createDirectories(file.getParent());
        // Both booleans are flipped from what the screen tests expect, and the copy count is
        // negative.
        Files.writeString(file, "consumeItemOnPaste = false\nallowWaypointTeleport = true\nmaxCopyCount = -4\n");
        // Constructing the mod with a fresh event bus and container is what reads the file written
        // above.
        new MemoryJournal(BusBuilder.builder().build(), new ModContainer(MemoryJournal.MODID, null));
        assertEquals(false, Config.CONSUME_ITEM_ON_PASTE.get());
        assertEquals(true, Config.ALLOW_WAYPOINT_TELEPORT.get());
        // A count of -4 is refused, so the value read back equals the declared default.
        assertEquals(Config.MAX_COPY_COUNT.getDefault(), Config.MAX_COPY_COUNT.get());
    }

    @AfterEach
    void restore() throws Exception {
        // Deleting the file keeps it from being read by a later mod start.
        Files.deleteIfExists(file);
        Config.CONSUME_ITEM_ON_PASTE.set(Config.CONSUME_ITEM_ON_PASTE.getDefault());
        Config.ALLOW_WAYPOINT_TELEPORT.set(Config.ALLOW_WAYPOINT_TELEPORT.getDefault());
    }
}
