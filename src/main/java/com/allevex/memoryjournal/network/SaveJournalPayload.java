/*
 * Carries a client's request to save journal content to the server, in one of three modes: a
 * single page, the cover, or the whole journal. Each mode fills a different subset of the optional
 * fields. The convenience constructors fix the mode and leave unused fields empty or false, and
 * the codec writes absent Optionals as missing keys. baseVersion holds the version the client
 * edited from, so the server can compare it against SharedJournalStore's current version before
 * accepting the write.
 */
package com.allevex.memoryjournal.network;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allevex.memoryjournal.journal.Bookmark;
import com.allevex.memoryjournal.journal.JournalPage;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 日记保存包。
 * <p>
 * mode=0 保存单页；mode=1 保存封面；mode 2 保存完整日记。
 * page / back / pages 是 Optional，未提供的字段不发送。
 */
public record SaveJournalPayload(
        boolean mainHand,
        String title,
        int mode,
        int index,
        int lastPage,
        Optional<JournalPage> page,
        Optional<JournalPage> backPage,
        Optional<List<JournalPage>> pages,
        Optional<List<Bookmark>> bookmarks,
        long baseVersion,
        boolean lockedReadOnly,
        boolean localLocked
) implements CustomPacketPayload {

    /**
     * Resource id memoryjournal:save_journal. TYPE wraps it, and ModNetworking registers the
     * payload under that TYPE.
     */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("memoryjournal", "save_journal");
    public static final Type<SaveJournalPayload> TYPE = new Type<>(ID);

    /** 保存单页（mode=0）。 */
    public SaveJournalPayload(boolean mainHand, String title, int index, JournalPage page, long baseVersion) {
        // Mode 0 stores the edited page in `page` and uses `index` to say which page it replaces.
        // lastPage stays 0, and both lock flags stay false.
        this(mainHand, title, 0, index, 0, Optional.of(page), Optional.empty(), Optional.empty(), Optional.empty(), baseVersion, false, false);
    }

    /** 保存封面（mode=1）。 */
    public SaveJournalPayload(boolean mainHand, String title, JournalPage cover, long baseVersion) {
        // Mode 1 reuses the `page` field for the cover, so the mode number, not the field name,
        // tells the receiver what `page` holds. index stays 0.
        this(mainHand, title, 1, 0, 0, Optional.of(cover), Optional.empty(), Optional.empty(), Optional.empty(), baseVersion, false, false);
    }

    /**
     * The full saves (mode 2) put the cover in `page`, the back cover in `backPage` and the body
     * in `pages`. This variant sends no bookmarks and leaves lastPage at 0.
     */
    public SaveJournalPayload(boolean mainHand, String title, JournalPage cover, JournalPage backCover, List<JournalPage> pages, long baseVersion) {
        this(mainHand, title, 2, 0, 0, Optional.of(cover), Optional.of(backCover), Optional.of(pages), Optional.empty(), baseVersion, false, false);
    }

    public SaveJournalPayload(boolean mainHand, String title, int lastPage, JournalPage cover, JournalPage backCover, List<JournalPage> pages, long baseVersion) {
        this(mainHand, title, 2, 0, lastPage, Optional.of(cover), Optional.of(backCover), Optional.of(pages), Optional.empty(), baseVersion, false, false);
    }

    public SaveJournalPayload(boolean mainHand, String title, JournalPage cover, JournalPage backCover, List<JournalPage> pages, List<Bookmark> bookmarks, long baseVersion) {
        this(mainHand, title, 2, 0, 0, Optional.of(cover), Optional.of(backCover), Optional.of(pages), Optional.of(bookmarks), baseVersion, false, false);
    }

    /** 完整保存（含书签 + lastPage + baseVersion + lockedReadOnly）。 */
    public SaveJournalPayload(boolean mainHand, String title, int lastPage, JournalPage cover, JournalPage backCover,
                              List<JournalPage> pages, List<Bookmark> bookmarks, long baseVersion, boolean lockedReadOnly) {
        // Same as the next constructor except that localLocked is always sent as false.
        this(mainHand, title, 2, 0, lastPage, Optional.of(cover), Optional.of(backCover), Optional.of(pages), Optional.of(bookmarks),
                baseVersion, lockedReadOnly, false);
    }

    /** 完整保存（含书签 + lastPage + baseVersion + lockedReadOnly + localLocked）。 */
    public SaveJournalPayload(boolean mainHand, String title, int lastPage, JournalPage cover, JournalPage backCover,
                              List<JournalPage> pages, List<Bookmark> bookmarks, long baseVersion, boolean lockedReadOnly, boolean localLocked) {
        // The only constructor that can set both lock flags. Each earlier constructor passes false
        // for any flag it does not take.
        this(mainHand, title, 2, 0, lastPage, Optional.of(cover), Optional.of(backCover), Optional.of(pages), Optional.of(bookmarks),
                baseVersion, lockedReadOnly, localLocked);
    }

    /** 不带页面数据的保存（仅 mode / index / lastPage）。 */
    public SaveJournalPayload(boolean mainHand, String title, int mode, int index, int lastPage, long baseVersion) {
        // All four Optionals are empty, so only mode, index and lastPage travel. With mode 2 this
        // still decodes, but `page`, `backPage` and `pages` will be absent.
        this(mainHand, title, mode, index, lastPage, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), baseVersion, false, false);
    }

    /**
     * Short keys keep the encoded form small. Keys declared with optionalFieldOf and a default
     * decode to that default when missing: title to "", n to 0, v to 0L, ro and ll to false. The
     * four Optional fields decode to Optional.empty() when their key is absent. The argument order
     * of apply must match the canonical record constructor.
     */
    public static final Codec<SaveJournalPayload> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.fieldOf("main").forGetter(SaveJournalPayload::mainHand),
            Codec.STRING.optionalFieldOf("title", "").forGetter(SaveJournalPayload::title),
            Codec.INT.fieldOf("m").forGetter(SaveJournalPayload::mode),
            Codec.INT.fieldOf("i").forGetter(SaveJournalPayload::index),
            Codec.INT.optionalFieldOf("n", 0).forGetter(SaveJournalPayload::lastPage),
            JournalPage.CODEC.optionalFieldOf("page").forGetter(SaveJournalPayload::page),
            JournalPage.CODEC.optionalFieldOf("back").forGetter(SaveJournalPayload::backPage),
            JournalPage.CODEC.listOf().optionalFieldOf("pages").forGetter(SaveJournalPayload::pages),
            Bookmark.CODEC.listOf().optionalFieldOf("bookmarks").forGetter(SaveJournalPayload::bookmarks),
            Codec.LONG.optionalFieldOf("v", 0L).forGetter(SaveJournalPayload::baseVersion),
            Codec.BOOL.optionalFieldOf("ro", false).forGetter(SaveJournalPayload::lockedReadOnly),
            Codec.BOOL.optionalFieldOf("ll", false).forGetter(SaveJournalPayload::localLocked)
    ).apply(instance, SaveJournalPayload::new));

    /**
     * Encodes the payload through CODEC with registry-aware ops rather than field by field. This
     * lets page elements such as ItemElement, which hold ItemStacks, be serialized along with the
     * text.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SaveJournalPayload> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    @Override
    public Type<SaveJournalPayload> type() {
        return TYPE;
    }
}
