/*
 * Boots the example game once, then checks what registration left behind. The journal item is
 * looked up by name in the item registry, and its data component in the component registry. The
 * payload registrar must hold a handler for every network message type. The loop names each type
 * in its failure message, and the final count confirms the registrar holds no handlers beyond
 * these seven.
 */
package com.allevex.memoryjournal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.allevex.memoryjournal.example.Example;
import com.allevex.memoryjournal.item.MemoryJournalItem;
import com.allevex.memoryjournal.network.JournalItemTransferPayload;
import com.allevex.memoryjournal.network.JournalSyncPayload;
import com.allevex.memoryjournal.network.TeleportWaypointPayload;
import com.allevex.memoryjournal.network.CreateCopyPayload;
import com.allevex.memoryjournal.network.JournalClosePayload;
import com.allevex.memoryjournal.network.JournalOpenPayload;
import com.allevex.memoryjournal.network.SaveJournalPayload;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

class ModStartTest {
    @Test
    void registrationGivesTheItemTheComponentAndEveryPayload() {
        // Boot runs the mod's registration, which every lookup below relies on.
        Example.boot();
        assertInstanceOf(MemoryJournalItem.class,
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("memoryjournal", "memory_journal")));
        assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.fromNamespaceAndPath("memoryjournal", "journal")));
        // Seven payload types: save, open, close, copy, sync, teleport and item transfer.
        for (var type : List.of(SaveJournalPayload.TYPE, JournalOpenPayload.TYPE, JournalClosePayload.TYPE, CreateCopyPayload.TYPE,
                JournalSyncPayload.TYPE, TeleportWaypointPayload.TYPE, JournalItemTransferPayload.TYPE)) {
            // The type's id is the failure message, so a missing handler names its payload.
            assertNotNull(PayloadRegistrar.handler(type), type.id().toString());
        }
        // The exact count fails if any handler is registered beyond the seven listed.
        assertEquals(7, PayloadRegistrar.handlerCount());
    }
}
