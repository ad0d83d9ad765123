/*
 * Declares the journal data component, so item stacks can carry JournalData that is saved through
 * its CODEC and synced to clients through its STREAM_CODEC. Nothing is registered until register
 * attaches COMPONENTS to the mod event bus.
 */
package com.allevex.memoryjournal.registry;

import com.allevex.memoryjournal.journal.JournalData;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModComponents {
    public static final DeferredRegister.DataComponents COMPONENTS = DeferredRegister.createDataComponents(
            Registries.DATA_COMPONENT_TYPE,
            "memoryjournal"
    );

    /**
     * Persistent means the data is written out with the stack when it is saved, and network
     * synchronized means it is also sent to clients.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<JournalData>> JOURNAL =
            COMPONENTS.registerComponentType("journal", builder -> builder
                    .persistent(JournalData.CODEC)
                    .networkSynchronized(JournalData.STREAM_CODEC)
            );

    private ModComponents() {
    }

    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
    }
}
