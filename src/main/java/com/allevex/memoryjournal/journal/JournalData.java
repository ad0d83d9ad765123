/*
 * Immutable journal: title, front and back covers, inner pages, a last-page index, bookmarks, an
 * id, and copy and lock flags with a copy count. The compact constructor normalizes every
 * instance, whether built by the codec, a convenience constructor or an edit method. It replaces
 * null covers with empty pages, never stores an empty page list, copies lists immutably, floors
 * counters at zero and maps a null id to NIL_UUID. Each edit rebuilds the whole record with one
 * component changed, so every result passes through that normalization, and one Codec backs both
 * the saved and the network form.
 */
package com.allevex.memoryjournal.journal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Immutable journal definition.
 */
public record JournalData(
        String title,
        JournalPage cover,
        JournalPage backCover,
        List<JournalPage> pages,
        int lastPage,
        List<Bookmark> bookmarks,
        UUID journalId,
        boolean isCopy,
        boolean lockedReadOnly,
        boolean localLocked,
        int copyCount) {

    /**
     * A missing journal_id decodes to this value, and the constructor maps a null id to it.
     */
    public static final UUID NIL_UUID = new UUID(0L, 0L);

    /**
     * EMPTY passes a null id, which becomes NIL_UUID, and holds one blank page because the page
     * list may not be empty.
     */
    public static final JournalData EMPTY = new JournalData(
            "", JournalPage.EMPTY, JournalPage.EMPTY, List.of(JournalPage.EMPTY), 0, List.of(), null, false, false, false, 0);

    public static final Codec<JournalData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("title", "").forGetter(JournalData::title),
            JournalPage.CODEC.optionalFieldOf("cover", JournalPage.EMPTY).forGetter(JournalData::cover),
            JournalPage.CODEC.optionalFieldOf("back_cover", JournalPage.EMPTY).forGetter(JournalData::backCover),
            JournalPage.CODEC.listOf().optionalFieldOf("pages", List.of(JournalPage.EMPTY)).forGetter(JournalData::pages),
            Codec.INT.optionalFieldOf("last_page", 0).forGetter(JournalData::lastPage),
            Bookmark.CODEC.listOf().optionalFieldOf("bookmarks", List.of()).forGetter(JournalData::bookmarks),
            UUIDUtil.CODEC.optionalFieldOf("journal_id", NIL_UUID).forGetter(JournalData::journalId),
            Codec.BOOL.optionalFieldOf("is_copy", false).forGetter(JournalData::isCopy),
            Codec.BOOL.optionalFieldOf("locked_readonly", false).forGetter(JournalData::lockedReadOnly),
            Codec.BOOL.optionalFieldOf("local_locked", false).forGetter(JournalData::localLocked),
            Codec.INT.optionalFieldOf("copy_count", 0).forGetter(JournalData::copyCount)
    ).apply(instance, JournalData::new));

    /**
     * The network form reuses CODEC through a registry-aware buffer, so it carries the same fields
     * and defaults as the saved form.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JournalData> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public JournalData {
        cover = cover == null ? JournalPage.EMPTY : cover;
        backCover = backCover == null ? JournalPage.EMPTY : backCover;
        // A null or empty page list collapses to one blank page, so page(int) always has an index
        // to clamp to. List.copyOf also makes the stored list immutable and throws on null
        // elements.
        pages = (pages == null || pages.isEmpty()) ? List.of(JournalPage.EMPTY) : List.copyOf(pages);
        // lastPage is only floored at zero here and not checked against the page count, so it can
        // exceed pageCount() - 1.
        lastPage = Math.max(0, lastPage);
        bookmarks = bookmarks == null ? List.of() : List.copyOf(bookmarks);
        journalId = (journalId == null || journalId.equals(NIL_UUID)) ? NIL_UUID : journalId;
        copyCount = Math.max(0, copyCount);
    }

    /** Convenience constructor without local-lock state and copy count. */
    public JournalData(String title, JournalPage cover, JournalPage backCover, List<JournalPage> pages,
                       int lastPage, List<Bookmark> bookmarks, UUID journalId, boolean isCopy, boolean lockedReadOnly) {
        this(title, cover, backCover, pages, lastPage, bookmarks, journalId, isCopy, lockedReadOnly, false, 0);
    }

    /** Number of inner content pages. */
    public int pageCount() {
        return pages.size();
    }

    public JournalPage page(int index) {
        // Out-of-range indices clamp to the nearest page: with three pages, -2 reads page 0 and 7
        // reads page 2. Since the list is never empty, the upper bound is at least 0.
        int clamped = Math.max(0, Math.min(index, pages.size() - 1));
        return pages.get(clamped);
    }

    public JournalData withTitle(String title) {
        return new JournalData(title, cover, backCover, pages, lastPage, bookmarks, journalId, isCopy, lockedReadOnly, localLocked, copyCount);
    }

    public JournalData withCover(JournalPage cover) {
        return new JournalData(title, cover, backCover, pages, lastPage, bookmarks, journalId, isCopy, lockedReadOnly, localLocked, copyCount);
    }

    public JournalData withBackCover(JournalPage backCover) {
        return new JournalData(title, cover, backCover, pages, lastPage, bookmarks, journalId, isCopy, lockedReadOnly, localLocked, copyCount);
    }

    public JournalData withLastPage(int lastPage) {
        return new JournalData(title, cover, backCover, pages, lastPage, bookmarks, journalId, isCopy, lockedReadOnly, localLocked, copyCount);
    }

    public JournalData withPage(int index, JournalPage page) {
        // Out-of-range indices return this unchanged rather than throwing, unlike page(int), which
        // clamps.
        if (index < 0 || index >= pages.size()) {
            return this;
        }
        List<JournalPage> copy = new ArrayList<>(pages);
        copy.set(index, page);
        return new JournalData(title, cover, backCover, copy, lastPage, bookmarks, journalId, isCopy, lockedReadOnly, localLocked, copyCount);
    }

    /**
     * Appends a blank page at the end and leaves lastPage and the bookmarks as they are.
     */
    public JournalData addPage() {
        List<JournalPage> copy = new ArrayList<>(pages);
        copy.add(JournalPage.EMPTY);
        return new JournalData(title, cover, backCover, copy, lastPage, bookmarks, journalId, isCopy, lockedReadOnly, localLocked, copyCount);
    }

    public JournalData removePage(int index) {
        if (index < 0 || index >= pages.size()) {
            return this;
        }
        // Removing the only page leaves one blank page. Bookmark page indices and lastPage are not
        // shifted, so after removing page 1 of four, a bookmark at index 2 refers to what was page
        // 3.
        if (pages.size() <= 1) {
            return new JournalData(title, cover, backCover, List.of(JournalPage.EMPTY), lastPage, bookmarks, journalId, isCopy, lockedReadOnly, localLocked, copyCount);
        }
        List<JournalPage> copy = new ArrayList<>(pages);
        copy.remove(index);
        return new JournalData(title, cover, backCover, copy, lastPage, bookmarks, journalId, isCopy, lockedReadOnly, localLocked, copyCount);
    }

    public JournalData withBookmarks(List<Bookmark> bookmarks) {
        return new JournalData(title, cover, backCover, pages, lastPage, bookmarks, journalId, isCopy, lockedReadOnly, localLocked, copyCount);
    }

    public JournalData withPages(List<JournalPage> pages) {
        return new JournalData(title, cover, backCover, pages, lastPage, bookmarks, journalId, isCopy, lockedReadOnly, localLocked, copyCount);
    }

    public JournalData withIsCopy(boolean isCopy) {
        return new JournalData(title, cover, backCover, pages, lastPage, bookmarks, journalId, isCopy, lockedReadOnly, localLocked, copyCount);
    }

    public JournalData withLockedReadOnly(boolean lockedReadOnly) {
        return new JournalData(title, cover, backCover, pages, lastPage, bookmarks, journalId, isCopy, lockedReadOnly, localLocked, copyCount);
    }

    public JournalData withLocalLocked(boolean localLocked) {
        return new JournalData(title, cover, backCover, pages, lastPage, bookmarks, journalId, isCopy, lockedReadOnly, localLocked, copyCount);
    }

    public JournalData withCopyCount(int copyCount) {
        return new JournalData(title, cover, backCover, pages, lastPage, bookmarks, journalId, isCopy, lockedReadOnly, localLocked, copyCount);
    }

    /** A journal with no title and no elements on its covers or pages. */
    public boolean isBlank() {
        // Bookmarks, id, flags and counts do not affect this check, and a journal with several
        // empty pages still counts as blank.
        return title.isEmpty()
                && cover.isEmpty()
                && backCover.isEmpty()
                && pages.stream().allMatch(JournalPage::isEmpty);
    }
}
