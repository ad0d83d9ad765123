/*
 * Handles journal packets: saves, item transfers, waypoint teleports, shared open/close, copies
 * and the client-side sync. Each handler runs its work through enqueueWork and acts on the journal
 * in the hand named by the payload. When a journal id has an entry in SharedJournalStore, changes
 * pass through that store, are written back to every matching item and go out as
 * JournalSyncPayload to the viewers that handleOpen registered. Consume transfers must arrive
 * before the save that places the item, because PAID records what was taken and paidItems spends
 * those records during the save.
 */
package com.allevex.memoryjournal.network;

import com.allevex.memoryjournal.Config;
import com.allevex.memoryjournal.client.screen.MemoryJournalScreen;
import com.allevex.memoryjournal.item.MemoryJournalItem;
import com.allevex.memoryjournal.journal.JournalData;
import com.allevex.memoryjournal.journal.JournalElement;
import com.allevex.memoryjournal.journal.JournalPage;
import com.allevex.memoryjournal.journal.element.ItemElement;
import com.allevex.memoryjournal.registry.ModComponents;
import com.allevex.memoryjournal.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class JournalNetworkHandler {
    private JournalNetworkHandler() {}

    /** Items taken from each player's inventory that no save has placed in a journal yet. */
    private static final Map<ServerPlayer, List<ItemStack>> PAID = new HashMap<>();

    public static void handleSave(SaveJournalPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            InteractionHand hand = payload.mainHand() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            ItemStack stack = player.getItemInHand(hand);
            // Only a journal actually in that hand is edited; if the player has switched items,
            // the save is dropped.
            if (!(stack.getItem() instanceof MemoryJournalItem)) return;

            JournalData current = stack.getOrDefault(ModComponents.JOURNAL.get(), JournalData.EMPTY);
            JournalData data;
            // Modes: 0 sets one page at index, 1 the front cover, 2 replaces everything, 3 the
            // back cover, 4 only the last-opened page; any other value keeps the data. An absent
            // page in the payload keeps the current content.
            switch (payload.mode()) {
                //逐页保存
                case 0 -> data = current.withPage(payload.index(),
                        payload.page().orElse(current.page(payload.index()))).withTitle(payload.title());
                case 1 -> data = current.withCover(payload.page()
                        .orElse(current.cover())).withTitle(payload.title());
                // A full save rebuilds the record, but isCopy, localLocked and copyCount come from
                // the stack, not the client, and a null or NIL id is replaced with a new random
                // UUID.
                case 2 -> data = new JournalData(
                        payload.title(),
                        payload.page().orElse(current.cover()),
                        payload.backPage().orElse(current.backCover()),
                        payload.pages().orElse(current.pages()),
                        payload.lastPage(),
                        payload.bookmarks().orElse(current.bookmarks()),
                        current.journalId() != null && !current.journalId().equals(JournalData.NIL_UUID)
                                ? current.journalId() : UUID.randomUUID(),
                        current.isCopy(),
                        payload.lockedReadOnly(),
                        current.localLocked(),
                        current.copyCount());
                case 3 -> data = current.withBackCover(payload.backPage()
                        .orElse(current.backCover())).withTitle(payload.title());
                case 4 -> data = current.withLastPage(payload.lastPage());
                default -> data = current;
            }

            // The local lock only ever turns on: the OR keeps it set once either the stack or the
            // payload has it.
            data = data.withLocalLocked(data.localLocked() || payload.localLocked());
            // Runs after the mode switch so that item elements added by any mode are checked
            // against what the journal held and what was paid.
            data = paidItems(player, current, data);

            //作为共享日记内容权威的副本：加版本号并广播给其它观众
            UUID jid = data.journalId();
            // Takes the shared path only if the store already has a snapshot for this id;
            // otherwise the stack is simply overwritten at the end.
            if (jid != null && !jid.equals(JournalData.NIL_UUID)
                    && SharedJournalStore.peek(jid) != null) {
                //共享数据不携带本地锁定
                JournalData sharedData = data.withLocalLocked(false);
                // A non-null result is the version given to this edit, and that same version is
                // sent to the other viewers.
                Long version = SharedJournalStore.tryApply(jid, payload.baseVersion(), sharedData);
                if (version != null) {
                    stack.set(ModComponents.JOURNAL.get(), data);
                    //把数据回写到本服务器上所有共享日记物品
                    MinecraftServer server = player.level().getServer();
                    if (server != null) SharedJournalStore.writeToAllItems(server, jid, data);
                    JournalSyncPayload sync = new JournalSyncPayload(jid, version, sharedData);
                    for (ServerPlayer viewer : SharedJournalStore.viewers(jid)) {
                        // The sender is skipped because its client already shows this edit.
                        if (viewer != player) PacketDistributor.sendToPlayer(viewer, sync);
                    }
                } else {
                    //版本冲突：拒绝陈旧编辑，把当前权威版本发回本人以校准客户端
                    SharedJournalStore.Snapshot snap = SharedJournalStore.peek(jid);
                    // Peeked again, and checked for null, before the current snapshot is sent back
                    // to the sender.
                    if (snap != null) {
                        PacketDistributor.sendToPlayer(player,
                                new JournalSyncPayload(jid, snap.version(), snap.data()));
                    }
                }
            } else {
                stack.set(ModComponents.JOURNAL.get(), data);
            }
        });
    }

    /** 放置记忆/摘抄：消耗物品栏物品 / 取出已放置物品。 */
    public static void handleItemTransfer(JournalItemTransferPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // With consume off, pasted items are free and nothing moves; paidItems also returns
            // saves unchanged in that case.
            if (!Config.CONSUME_ITEM_ON_PASTE.getAsBoolean()) return;

            InteractionHand hand = payload.mainHand() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            ItemStack journal = player.getItemInHand(hand);
            if (!(journal.getItem() instanceof MemoryJournalItem)) return;

            ItemStack moved = payload.stack();
            if (moved.isEmpty()) return;

            if (payload.mode() == JournalItemTransferPayload.MODE_CONSUME) {
                Inventory inventory = player.getInventory();
                int slot = payload.slot();
                // A slot outside the inventory counts as empty, which forces the search below.
                ItemStack inSlot = slot >= 0 && slot < inventory.getContainerSize()
                        ? inventory.getItem(slot) : ItemStack.EMPTY;
                // If the hinted slot no longer holds enough of the exact item and components, the
                // first slot with at least the full count is used; counts are never gathered
                // across slots, so needing 5 when two slots hold 3 each fails.
                if (!ItemStack.isSameItemSameComponents(inSlot, moved) || inSlot.getCount() < moved.getCount()) {
                    slot = -1;
                    for (int i = 0; i < inventory.getContainerSize(); i++) {
                        if (ItemStack.isSameItemSameComponents(inventory.getItem(i), moved)
                                && inventory.getItem(i).getCount() >= moved.getCount()) {
                            slot = i;
                            break;
                        }
                    }
                    if (slot < 0) return;
                    inSlot = inventory.getItem(slot);
                }
                inSlot.shrink(moved.getCount());
                // Sets the slot to the EMPTY stack once the shrink brings its count to zero.
                if (inSlot.isEmpty()) inventory.setItem(slot, ItemStack.EMPTY);
                // Sends the changed slots to the client.
                player.containerMenu.broadcastChanges();
                // Recorded so that the next save may keep one element equal to this exact stack,
                // count included.
                PAID.computeIfAbsent(player, p -> new ArrayList<>()).add(moved);
            } else if (payload.mode() == JournalItemTransferPayload.MODE_RETURN) {
                JournalData current = journal.getOrDefault(ModComponents.JOURNAL.get(), JournalData.EMPTY);
                UUID jid = current.journalId();
                if (jid != null && !jid.equals(JournalData.NIL_UUID)
                        && SharedJournalStore.peek(jid) != null) {
                    SharedJournalStore.ItemConsumeResult res =
                            SharedJournalStore.consumeFirstItem(jid, moved);
                    // Null means the store gave nothing back for this stack, so the player
                    // receives nothing.
                    if (res == null) return;
                    // Gives no more than was removed: asking for 10 when the element held 6
                    // returns 6.
                    int give = Math.min(moved.getCount(), res.removedCount());
                    ItemStack giveStack = moved.copyWithCount(give);
                    // If the inventory cannot take the whole stack, it is dropped at the player.
                    if (!player.getInventory().add(giveStack)) {
                        player.drop(giveStack, false);
                    }
                    player.containerMenu.broadcastChanges();
                    MinecraftServer server = player.level().getServer();
                    if (server != null) {
                        SharedJournalStore.writeToAllItems(server, jid, res.data());
                    }
                    JournalSyncPayload sync = new JournalSyncPayload(jid, res.version(), res.data());
                    for (ServerPlayer viewer : SharedJournalStore.viewers(jid)) {
                        if (viewer != player) {
                            PacketDistributor.sendToPlayer(viewer, sync);
                        }
                    }
                } else {
                    // For a journal without a shared entry, the count is that of the largest
                    // single matching element, not a sum across elements.
                    int stored = storedItemCount(journal, moved);
                    if (stored <= 0) return;
                    int give = Math.min(moved.getCount(), stored);
                    ItemStack giveStack = moved.copyWithCount(give);
                    // The element leaves the journal with its items, so they come back once.
                    List<ItemStack> wanted = new ArrayList<>(List.of(giveStack));
                    JournalData without = filterItems(current, s -> take(wanted, s));
                    // filterItems removes the first element equal to giveStack including its
                    // count. If the request was 3 but the only element holds 4, nothing equals it,
                    // wanted stays non-empty and the transfer stops here unchanged.
                    if (!wanted.isEmpty()) return;
                    journal.set(ModComponents.JOURNAL.get(), without);
                    if (!player.getInventory().add(giveStack)) {
                        player.drop(giveStack, false);
                    }
                    player.containerMenu.broadcastChanges();
                }
            }
        });
    }

    private static int storedItemCount(ItemStack journalStack, ItemStack wanted) {
        JournalData data = journalStack.getOrDefault(ModComponents.JOURNAL.get(), JournalData.EMPTY);
        // Covers and every page are scanned, and the result is the largest matching element found.
        int max = Math.max(pageItemCount(data.cover(), wanted), pageItemCount(data.backCover(), wanted));
        for (JournalPage page : data.pages()) {
            max = Math.max(max, pageItemCount(page, wanted));
        }
        return max;
    }

    private static int pageItemCount(JournalPage page, ItemStack wanted) {
        int max = 0;
        for (JournalElement element : page.elements()) {
            if (element instanceof ItemElement item
                    && ItemStack.isSameItemSameComponents(item.stack(), wanted)) {
                max = Math.max(max, item.stack().getCount());
            }
        }
        return max;
    }

    /**
     * With consume on, a save keeps only the items the journal held or that were taken from this
     * player for it (the client sends consume before the save); other item elements are dropped.
     */
    private static JournalData paidItems(ServerPlayer player, JournalData current, JournalData data) {
        if (!Config.CONSUME_ITEM_ON_PASTE.getAsBoolean()) return data;
        // Every item element already stored, covers first and then pages; each one can vouch for
        // only one element in the new data.
        List<ItemStack> held = Stream.concat(Stream.of(current.cover(), current.backCover()), current.pages().stream())
                .flatMap(page -> page.elements().stream())
                .filter(e -> e instanceof ItemElement)
                .map(e -> ((ItemElement) e).stack())
                .collect(Collectors.toCollection(ArrayList::new));
        // This is the player's live PAID list, so a stack matched here is removed for good and
        // cannot pay for a second element.
        List<ItemStack> paid = PAID.computeIfAbsent(player, p -> new ArrayList<>());
        // An element is kept if it takes a held stack, or else a paid stack. For example, with one
        // held stack of 4 apples and two such elements in the new data, the second survives only
        // if a paid stack of 4 apples was recorded.
        return filterItems(data, s -> !take(held, s) && !take(paid, s));
    }

    /** The journal without the item elements that drop picks, tested in order: covers, then pages. */
    private static JournalData filterItems(JournalData data, Predicate<ItemStack> drop) {
        UnaryOperator<JournalPage> keep = page -> new JournalPage(page.elements().stream()
                .filter(e -> !(e instanceof ItemElement item) || !drop.test(item.stack()))
                .toList());
        return data.withCover(keep.apply(data.cover())).withBackCover(keep.apply(data.backCover()))
                .withPages(data.pages().stream().map(keep).toList());
    }

    /** Removes the first stack equal to this one, count included; false when there is none. */
    private static boolean take(List<ItemStack> stacks, ItemStack stack) {
        for (int i = 0; i < stacks.size(); i++) {
            // matches also compares the count, so a stack of 3 does not match a stack of 4.
            if (ItemStack.matches(stacks.get(i), stack)) {
                stacks.remove(i);
                return true;
            }
        }
        return false;
    }

    /** 路标传送：玩家需拥有管理员权限(op等级2+)或允许路标传送配置开启。 */
    public static void handleTeleport(TeleportWaypointPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            MinecraftServer server = player.level().getServer();
            // Permission level 2 or higher on this server skips the config switch.
            boolean isAdmin = server != null && server.getProfilePermissions(player.getGameProfile()) >= 2;
            if (!isAdmin && !Config.ALLOW_WAYPOINT_TELEPORT.getAsBoolean()) {
                player.displayClientMessage(
                        Component.translatable("memoryjournal.waypoint.teleport_denied"), true);
                return;
            }
            // A player with no server gets past the check only when the config allows teleports,
            // and is then stopped here without a message.
            if (server == null) return;

            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(payload.dimension()));
            // A dimension id the server has not loaded gives null and a message instead of a
            // teleport.
            ServerLevel target = server.getLevel(key);
            if (target == null) {
                player.displayClientMessage(
                        Component.translatable("memoryjournal.waypoint.teleport_no_dim"), true);
                return;
            }
            // Keeps the player's current yaw and pitch.
            player.teleportTo(target, payload.x(), payload.y(), payload.z(),
                    player.getYRot(), player.getXRot());
            player.displayClientMessage(
                    Component.translatable("memoryjournal.waypoint.teleported"), true);
        });
    }

    //==================== 共享日记 ====================

    /** 打开共享日记：登记观众，下发权威快照并写回所有共享日记物品。 */
    public static void handleOpen(JournalOpenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            UUID jid = payload.journalId();
            // A null or NIL id never gets a shared entry.
            if (jid == null || jid.equals(JournalData.NIL_UUID)) return;
            //按持有状态寻找种子：优先采用原件，副本仅作兜底
            JournalData seed = findJournalData(player, jid);
            // seed is null when the player holds no journal with this id; open registers the
            // player as a viewer and returns the snapshot.
            SharedJournalStore.Snapshot snap = SharedJournalStore.open(jid, player, seed);
            PacketDistributor.sendToPlayer(player,
                    new JournalSyncPayload(jid, snap.version(), snap.data()));
            //将权威快照推回本服务器的所有共享日记物品
            MinecraftServer server = player.level().getServer();
            if (server != null) {
                SharedJournalStore.writeToAllItems(server, jid, snap.data());
            }
        });
    }

    /** 关闭共享日记：移除观众登记。 */
    public static void handleClose(JournalClosePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            SharedJournalStore.close(payload.journalId(), player);
        });
    }

    /** 制作副本：检查副本数量上限，增加原件计数并发放副本物品。 */
    public static void handleCreateCopy(CreateCopyPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            InteractionHand hand = payload.mainHand() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            ItemStack stack = player.getItemInHand(hand);
            if (!(stack.getItem() instanceof MemoryJournalItem)) return;
            JournalData data = stack.getOrDefault(ModComponents.JOURNAL.get(), JournalData.EMPTY);
            // A copy cannot make further copies.
            if (data.isCopy()) return;

            // The limit counts every copy ever made from this original, because copyCount only
            // rises here; with a limit of 3, a journal at 3 is refused.
            if (!canCreateCopy(player, data)) {
                player.displayClientMessage(Component.translatable(
                        "memoryjournal.copy.limit_reached", Config.MAX_COPY_COUNT.get()), true);
                return;
            }

            // Increment copyCount on the main journal
            JournalData updatedMain = data.withCopyCount(data.copyCount() + 1);
            // The original is updated first, so the copy built from updatedMain carries the same
            // raised count and the same journalId.
            stack.set(ModComponents.JOURNAL.get(), updatedMain);

            // 副本从第1页(封面)开始显示
            JournalData copyData = updatedMain.withIsCopy(true).withLastPage(0);
            ItemStack copy = new ItemStack(ModItems.MEMORY_JOURNAL.get());
            copy.set(ModComponents.JOURNAL.get(), copyData);
            // If there is no room for the copy, it drops at the player.
            if (!player.getInventory().add(copy)) {
                player.drop(copy, false);
            }

            player.containerMenu.broadcastChanges();

            //权威数据写回 registry，供后续打开者收到最新 copyCount
            UUID jid = data.journalId();
            if (jid != null && !jid.equals(JournalData.NIL_UUID)) {
                MinecraftServer server = player.level().getServer();
                // The store and the other items change only when a shared entry exists; otherwise
                // only this stack changed.
                if (server != null && SharedJournalStore.peek(jid) != null) {
                    SharedJournalStore.updateData(jid, updatedMain);
                    SharedJournalStore.writeToAllItems(server, jid, updatedMain);
                }
            }
        });
    }

    /** 接收共享日记的权威同步：交给当前打开的日记界面处理。 */
    public static void handleSync(JournalSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Runs on the client; if no journal screen is open, the sync is dropped.
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof MemoryJournalScreen journalScreen) {
                journalScreen.applyRemoteSync(payload.data(), payload.version());
            }
        });
    }

    /**
     * 按共享日记的 journalId 从玩家手持物品与物品栏找到对应日记物品的数据，作为初始种子。
     * 优先返回非副本的原件；找不到时返回首个匹配的副本，都没有则返回 null。
     */
    private static JournalData findJournalData(ServerPlayer player, UUID jid) {
        if (jid == null || jid.equals(JournalData.NIL_UUID)) return null;
        //第一轮：优先手持物品
        JournalData fallback = null; //对应 copy 副本线索，兜底用
        for (ItemStack s : new ItemStack[]{
                player.getItemInHand(InteractionHand.MAIN_HAND),
                player.getItemInHand(InteractionHand.OFF_HAND)}) {
            JournalData d = journalDataIfMatch(s, jid);
            if (d == null) continue;
            if (!d.isCopy()) return d; //非副本：直接返回
            if (fallback == null) fallback = d; //副本兜底
        }
        //第二轮：整个物品栏
        Inventory inventory = player.getInventory();
        // An original found anywhere in the inventory still beats a copy found in the hands.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            JournalData d = journalDataIfMatch(inventory.getItem(i), jid);
            if (d == null) continue;
            if (!d.isCopy()) return d;
            if (fallback == null) fallback = d;
        }
        return fallback; //找不到非副本时兜底返回 copy 副本的线索
    }

    /**
     * 若 s 是 MemoryJournalItem 且 journalId 匹配 jid，返回该物品的 JournalData；
     * 否则返回 null。journalId 为 null 或 NIL_UUID 的物品不算匹配。
     */
    private static JournalData journalDataIfMatch(ItemStack s, UUID jid) {
        if (!(s.getItem() instanceof MemoryJournalItem)) return null;
        UUID sid = s.getOrDefault(ModComponents.JOURNAL.get(), JournalData.EMPTY).journalId();
        if (sid == null || sid.equals(JournalData.NIL_UUID) || !jid.equals(sid)) return null;
        return s.getOrDefault(ModComponents.JOURNAL.get(), JournalData.EMPTY);
    }

    /** MAX_COPY_COUNT 上限检查：已制作的副本数须小于配置上限。 */
    private static boolean canCreateCopy(ServerPlayer player, JournalData data) {
        // Only the journal's own count is checked, not the player.
        return data.copyCount() < Config.MAX_COPY_COUNT.get();
    }
}
