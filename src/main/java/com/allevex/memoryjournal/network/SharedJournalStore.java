/*
 * Keeps an in-memory, server-side copy of each shared journal, keyed by journal UUID. Each copy
 * holds the current data, a version counter and the set of players viewing it. open creates an
 * entry from the item's data or joins an existing one. tryApply and consumeFirstItem replace the
 * data and bump the version; updateData replaces the data without a bump. close drops the entry
 * once no viewers remain. writeToAllItems pushes data into players' item stacks and broadcast
 * sends a sync payload to current viewers. Every method that reads or replaces an entry is
 * synchronized on the class; writeToAllItems and broadcast are not.
 */
package com.allevex.memoryjournal.network;

import com.allevex.memoryjournal.item.MemoryJournalItem;
import com.allevex.memoryjournal.journal.JournalData;
import com.allevex.memoryjournal.journal.JournalElement;
import com.allevex.memoryjournal.journal.JournalPage;
import com.allevex.memoryjournal.journal.element.ItemElement;
import com.allevex.memoryjournal.registry.ModComponents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 服务器端的"共享日记"存储。当玩家持有一本属于共享 journalId 的日记时：
 * - 所有持有同一个 journalId 的物品都被视为同一份日记；
 * - 写门通过 baseVersion（乐观锁）防并发；
 * - 保存成功后向所有正在浏览这个 id 的玩家广播最新内容。
 */
public final class SharedJournalStore {

    private SharedJournalStore() {
    }

    /**
     * Immutable result handed to callers, so the live viewer set inside Entry never leaves this
     * class.
     */
    public record Snapshot(JournalData data, long version) {
    }

    /**
     * Entries are replaced whole on each change, but the same viewers set instance is carried into
     * the replacement. That set is a plain HashSet, touched only inside synchronized methods.
     */
    private record Entry(JournalData data, long version, Set<ServerPlayer> viewers) {
    }

    /**
     * Lives only in memory. An entry exists only while at least one player has the journal open.
     */
    private static final Map<UUID, Entry> STORE = new ConcurrentHashMap<>();

    /**
     * 玩家尝试打开日记浏览。
     * 若已存在则直接返回当前内容；若不存在则用 seed（来自物品）初始化一份内容。
     */
    public static synchronized Snapshot open(UUID journalId, ServerPlayer player, JournalData seed) {
        Entry entry = STORE.get(journalId);
        if (entry == null) {
            // The first opener's item seeds the shared data, with localLocked cleared because it
            // is a per-item flag that writeToAllItems restores from each stack. A null seed starts
            // from JournalData.EMPTY, and a new entry starts at version 0.
            JournalData data = seed != null ? seed.withLocalLocked(false) : JournalData.EMPTY;
            Set<ServerPlayer> viewers = new HashSet<>();
            viewers.add(player);
            entry = new Entry(data, 0L, viewers);
            STORE.put(journalId, entry);
        } else {
            // A set ignores duplicates, so a player who opens twice is removed by a single close.
            entry.viewers().add(player);
        }
        return new Snapshot(entry.data(), entry.version());
    }

    /** 玩家关闭日记浏览，释放引用。 */
    public static synchronized void close(UUID journalId, ServerPlayer player) {
        Entry entry = STORE.get(journalId);
        if (entry == null) return;
        entry.viewers().remove(player);
        if (entry.viewers().isEmpty()) {
            // Dropping the entry means the next open reseeds from that player's item, and the
            // version restarts at 0.
            STORE.remove(journalId);
        }
    }

    /**
     * 提交保存。成功返回新版本号；版本冲突或不存在返回 null。
     */
    public static synchronized Long tryApply(UUID journalId, long baseVersion, JournalData merged) {
        Entry entry = STORE.get(journalId);
        if (entry == null) return null;
        // Optimistic check. If the entry is at version 3, a save with baseVersion 3 is stored as
        // version 4 and returns 4. A second save that also started from 3 then gets null and must
        // reload. A boxed Long is returned so that null can signal failure.
        if (entry.version() != baseVersion) return null;
        long newVersion = entry.version() + 1;
        STORE.put(journalId, new Entry(merged, newVersion, entry.viewers()));
        return newVersion;
    }

    public static synchronized Snapshot peek(UUID journalId) {
        Entry entry = STORE.get(journalId);
        return entry == null ? null : new Snapshot(entry.data(), entry.version());
    }

    public static synchronized void updateData(UUID journalId, JournalData data) {
        Entry entry = STORE.get(journalId);
        if (entry == null) return;
        // Swaps in new data but keeps the version, so clients already holding that version can
        // still save against it. Does nothing for an unknown id.
        STORE.put(journalId, new Entry(data, entry.version(), entry.viewers()));
    }

    /**
     * 把最新的 data 写回所有在线玩家背包、末影箱和手中持有这个 journalId 的物品，
     * 保留各物品自己的副本标记、lastPage 与 localLocked。
     */
    public static void writeToAllItems(MinecraftServer server, UUID journalId, JournalData data) {
        // Only online players' inventories, ender chests and hands are scanned. Journals in other
        // containers, or held by offline players, keep their old data.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            writeInto(player.getInventory().getContainerSize(), i -> player.getInventory().getItem(i), (i, s) -> player.getInventory().setItem(i, s), journalId, data);
            writeInto(player.getEnderChestInventory().getContainerSize(), i -> player.getEnderChestInventory().getItem(i), (i, s) -> player.getEnderChestInventory().setItem(i, s), journalId, data);
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack held = player.getItemInHand(hand);
                if (held.getItem() instanceof MemoryJournalItem && journalId.equals(held.getOrDefault(ModComponents.JOURNAL.get(), JournalData.EMPTY).journalId())) {
                    JournalData current = held.getOrDefault(ModComponents.JOURNAL.get(), JournalData.EMPTY);
                    // The stack held in a hand is changed in place. The shared content is written,
                    // but this stack's own isCopy, lastPage and localLocked are kept.
                    held.set(ModComponents.JOURNAL.get(), data.withIsCopy(current.isCopy()).withLastPage(current.lastPage()).withLocalLocked(current.localLocked()));
                }
            }
        }
    }

    private interface IndexedGetter {
        ItemStack get(int index);
    }

    private interface IndexedSetter {
        void set(int index, ItemStack stack);
    }

    /**
     * Through the two functional interfaces, one loop serves both the player inventory and the
     * ender chest. A stack only matches if it is a MemoryJournalItem whose journal component
     * carries this journalId.
     */
    private static void writeInto(int size, IndexedGetter get, IndexedSetter set, UUID journalId, JournalData data) {
        for (int i = 0; i < size; i++) {
            ItemStack stack = get.get(i);
            if (stack.getItem() instanceof MemoryJournalItem) {
                JournalData current = stack.getOrDefault(ModComponents.JOURNAL.get(), JournalData.EMPTY);
                if (journalId.equals(current.journalId())) {
                    stack.set(ModComponents.JOURNAL.get(),
                            data.withIsCopy(current.isCopy()).withLastPage(current.lastPage()).withLocalLocked(current.localLocked()));
                    set.set(i, stack);
                }
            }
        }
    }

    /** 广播最新内容给所有正在浏览该 id 的玩家。 */
    public static void broadcast(UUID journalId, JournalSyncPayload payload) {
        // Iterates over the copy returned by viewers(), so packets are sent without holding the
        // class lock.
        for (ServerPlayer player : viewers(journalId)) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    public static synchronized Set<ServerPlayer> viewers(UUID journalId) {
        Entry entry = STORE.get(journalId);
        // Returns a snapshot copy, or an empty immutable set for an unknown id, so callers can
        // iterate while other threads open or close.
        return entry == null ? Set.of() : new HashSet<>(entry.viewers());
    }

    /**
     * 从当前版本的日记数据里移除第一份匹配模板（同 Item + Components）的物品；并自增一个版本号。
     * 返回 null 说明该 journalId 不存在或没有匹配的物品；返回结果里的 version 直接可用作后续 sync 的 baseVersion。
     */
    public static synchronized ItemConsumeResult consumeFirstItem(UUID journalId, ItemStack wanted) {
        Entry entry = STORE.get(journalId);
        if (entry == null) return null;
        JournalData data = entry.data();
        int removed = firstItemCount(data, wanted);
        // A matched stack with count 0 is treated the same as no match.
        if (removed <= 0) return null;
        JournalPage cover = removeFirstFromPage(data.cover(), wanted);
        // Identity comparison works because removeFirstFromPage returns the very same page object
        // when nothing matched. Once done is true, later parts are copied unchanged, so only one
        // element is removed across the whole journal.
        boolean done = cover != data.cover();
        JournalPage back = done ? data.backCover() : removeFirstFromPage(data.backCover(), wanted);
        done |= back != data.backCover();
        List<JournalPage> pages = new ArrayList<>();
        for (JournalPage p : data.pages()) {
            // 只移除整本日记中的第一个匹配物品
            JournalPage updated = done ? p : removeFirstFromPage(p, wanted);
            done |= updated != p;
            pages.add(updated);
        }
        JournalData after = data.withCover(cover).withBackCover(back).withPages(pages);
        long newVersion = entry.version() + 1;
        STORE.put(journalId, new Entry(after, newVersion, entry.viewers()));
        // removedCount is the full count of the removed element. For example, an element holding
        // 16 torches yields 16 even if `wanted` has a count of 1.
        return new ItemConsumeResult(after, newVersion, removed);
    }

    public record ItemConsumeResult(JournalData data, long version, int removedCount) {
    }

    /**
     * Searches in the same order as the removal (cover, back cover, then pages in order), so the
     * count belongs to the same element that gets removed.
     */
    private static int firstItemCount(JournalData data, ItemStack wanted) {
        for (JournalElement el : data.cover().elements()) {
            if (matches(el, wanted)) return ((ItemElement) el).stack().getCount();
        }
        for (JournalElement el : data.backCover().elements()) {
            if (matches(el, wanted)) return ((ItemElement) el).stack().getCount();
        }
        for (JournalPage p : data.pages()) {
            for (JournalElement el : p.elements()) {
                if (matches(el, wanted)) return ((ItemElement) el).stack().getCount();
            }
        }
        return 0;
    }

    private static JournalPage removeFirstFromPage(JournalPage page, ItemStack wanted) {
        List<JournalElement> list = new ArrayList<>(page.elements());
        for (int i = 0; i < list.size(); i++) {
            if (matches(list.get(i), wanted)) {
                list.remove(i);
                return new JournalPage(list);
            }
        }
        // Returning the original instance on a miss is what the identity checks in
        // consumeFirstItem rely on.
        return page;
    }

    private static boolean matches(JournalElement element, ItemStack wanted) {
        if (element instanceof ItemElement item) {
            // Compares item and components but not count, so stacks of different sizes still
            // match.
            return ItemStack.isSameItemSameComponents(item.stack(), wanted);
        }
        return false;
    }
}
