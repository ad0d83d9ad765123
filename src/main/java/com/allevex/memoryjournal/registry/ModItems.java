/*
 * Registers the memory journal item through the shared ITEMS register, limited to one per stack.
 */
package com.allevex.memoryjournal.registry;

import com.allevex.memoryjournal.MemoryJournal;
import com.allevex.memoryjournal.item.MemoryJournalItem;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

public final class ModItems {
    /**
     * The register builds the item by passing these properties to MemoryJournalItem::new when
     * registration runs.
     */
    public static final DeferredItem<Item> MEMORY_JOURNAL = MemoryJournal.ITEMS.registerItem(
            "memory_journal",
            MemoryJournalItem::new,
            new Item.Properties().stacksTo(1)
    );

    private ModItems() {
    }

    // Calling this loads the class so the static item registration runs.
    public static void bootstrap() {
    }
}
