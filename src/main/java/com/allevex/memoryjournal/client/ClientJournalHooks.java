/*
 * Client-side entry points for the journal: one opens the editing screen from the item's stored
 * journal data, and the rest wrap their arguments into network payloads sent to the server.
 * Nothing here keeps state, and each call sends exactly one payload. The save helpers differ only
 * in which parts of the journal they fill in. Open, close and copy notices carry the journal's
 * UUID, while saves name the hand holding the journal (mainHand true for the main hand) and pass
 * an expected version along unchanged.
 */
package com.allevex.memoryjournal.client;

import com.allevex.memoryjournal.client.screen.MemoryJournalScreen;
import com.allevex.memoryjournal.journal.Bookmark;
import com.allevex.memoryjournal.journal.JournalData;
import com.allevex.memoryjournal.journal.JournalPage;
import com.allevex.memoryjournal.network.CreateCopyPayload;
import com.allevex.memoryjournal.network.JournalClosePayload;
import com.allevex.memoryjournal.network.JournalOpenPayload;
import com.allevex.memoryjournal.network.SaveJournalPayload;
import com.allevex.memoryjournal.registry.ModComponents;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ClientJournalHooks {
    private ClientJournalHooks() {
    }

    /**
     * Reads the journal component from the stack and falls back to JournalData.EMPTY when the
     * stack has none, so the screen always gets non-null data.
     */
    public static void openJournal(InteractionHand hand, ItemStack stack) {
        JournalData data = stack.getOrDefault(ModComponents.JOURNAL.get(), JournalData.EMPTY);
        Minecraft.getInstance().setScreen(new MemoryJournalScreen(hand, data));
    }

    public static void notifyOpen(UUID journalId, boolean isCopy) {
        // The third payload field is always left empty when sent from here.
        PacketDistributor.sendToServer(new JournalOpenPayload(journalId, isCopy, Optional.empty()));
    }

    public static void notifyClose(UUID journalId) {
        PacketDistributor.sendToServer(new JournalClosePayload(journalId));
    }

    public static void notifyCreateCopy(UUID journalId, boolean mainHand) {
        PacketDistributor.sendToServer(new CreateCopyPayload(journalId, mainHand));
    }

    /**
     * Sends only the title and the single writing page; the overload below also carries a page
     * index.
     */
    public static void saveTarget(boolean mainHand, String title, JournalPage writingPage, long expectedVersion) {
        PacketDistributor.sendToServer(new SaveJournalPayload(mainHand, title, writingPage, expectedVersion));
    }

    public static void saveTarget(boolean mainHand, String title, int index, JournalPage writingPage,
                                  long expectedVersion) {
        PacketDistributor.sendToServer(
                new SaveJournalPayload(mainHand, title, index, writingPage, expectedVersion));
    }

    /**
     * Structural saves send the title, last page, both covers and the full page list; the longer
     * overloads below add bookmarks and the read-only flag, and then the local-lock flag as well.
     */
    public static void saveStructure(boolean mainHand, String title, int lastPage, JournalPage cover, JournalPage backCover,
                                     List<JournalPage> pages, long expectedVersion) {
        PacketDistributor.sendToServer(
                new SaveJournalPayload(mainHand, title, lastPage, cover, backCover, pages, expectedVersion));
    }

    public static void saveStructure(boolean mainHand, String title, int lastPage, JournalPage cover, JournalPage backCover,
                                     List<JournalPage> pages, List<Bookmark> bookmarks,
                                     boolean lockedReadOnly, long expectedVersion) {
        // The payload takes expectedVersion before the lock flags, which is the reverse of this
        // method's parameter order.
        PacketDistributor.sendToServer(new SaveJournalPayload(mainHand, title, lastPage, cover, backCover, pages,
                bookmarks, expectedVersion, lockedReadOnly));
    }

    public static void saveStructure(boolean mainHand, String title, int lastPage, JournalPage cover, JournalPage backCover,
                                     List<JournalPage> pages, List<Bookmark> bookmarks,
                                     boolean lockedReadOnly, boolean localLocked, long expectedVersion) {
        PacketDistributor.sendToServer(new SaveJournalPayload(mainHand, title, lastPage, cover, backCover, pages,
                bookmarks, expectedVersion, lockedReadOnly, localLocked));
    }

    public static void save(boolean mainHand, JournalData data, long expectedVersion) {
        // Sends a whole JournalData at once: every Optional is filled from the record, the leading
        // integer is 2 and the index is 0.
        PacketDistributor.sendToServer(new SaveJournalPayload(mainHand, data.title(), 2, 0, data.lastPage(),
                Optional.of(data.cover()), Optional.of(data.backCover()), Optional.of(data.pages()),
                Optional.of(data.bookmarks()), expectedVersion, data.lockedReadOnly(), data.localLocked()));
    }

    public static void saveBackCover(boolean mainHand, String title, JournalPage backCover, long expectedVersion) {
        // Only the back cover is present; the other content slots are empty, both lock flags are
        // false and the leading integer is 3.
        PacketDistributor.sendToServer(new SaveJournalPayload(mainHand, title, 3, 0, 0,
                Optional.empty(), Optional.of(backCover), Optional.empty(), Optional.empty(), expectedVersion, false,
                false));
    }

    public static void saveLastPage(boolean mainHand, int lastPage, long expectedVersion) {
        // Carries no content at all, with an empty title, every Optional empty and both flags
        // false, so the last page number is its only data; the leading integer is 4.
        PacketDistributor.sendToServer(new SaveJournalPayload(mainHand, "", 4, 0, lastPage,
                Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), expectedVersion, false, false));
    }
}
