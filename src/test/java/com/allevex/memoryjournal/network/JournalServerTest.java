/*
 * Drives the journal server handlers end to end. Before each test a fresh server starts with the
 * dev player, whose local client sends through ClientJournalHooks and PacketDistributor. Alex is
 * added alongside, and fromAlex hands his payloads straight to the registered handler. The tests
 * cover where saves land in the held journal, versioned sharing through SharedJournalStore and the
 * sync payloads Alex receives, the copy limit, waypoint teleport permission, and items consumed on
 * paste and returned on take-back. Config values a test changes are reset after it.
 */
package com.allevex.memoryjournal.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allevex.memoryjournal.Config;
import com.allevex.memoryjournal.client.ClientJournalHooks;
import com.allevex.memoryjournal.example.Example;
import com.allevex.memoryjournal.item.MemoryJournalItem;
import com.allevex.memoryjournal.journal.Bookmark;
import com.allevex.memoryjournal.journal.JournalData;
import com.allevex.memoryjournal.journal.JournalElement;
import com.allevex.memoryjournal.journal.JournalPage;
import com.allevex.memoryjournal.journal.Placement;
import com.allevex.memoryjournal.journal.element.ItemElement;
import com.allevex.memoryjournal.journal.element.TextElement;
import com.allevex.memoryjournal.registry.ModComponents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The server side, sent payloads as the client sends them; Alex is a second player with no client. */
class JournalServerTest {
    private MinecraftServer server;
    private ServerPlayer dev;
    /**
     * The dev's client-side player; its stacks change only through syncs from the server.
     */
    private LocalPlayer client;
    /**
     * Has no client; payloads sent to him collect in his received list, which lastSync reads.
     */
    private ServerPlayer alex;

    @BeforeEach
    void start() {
        Example.boot();
        server = Example.startServer();
        dev = Example.player;
        client = Minecraft.getInstance().player;
        alex = server.addPlayer("Alex");
    }

    /**
     * Restores the three settings a test may change, so that one test's config never carries into
     * the next.
     */
    @AfterEach
    void resetConfig() {
        Config.CONSUME_ITEM_ON_PASTE.set(Config.CONSUME_ITEM_ON_PASTE.getDefault());
        Config.ALLOW_WAYPOINT_TELEPORT.set(Config.ALLOW_WAYPOINT_TELEPORT.getDefault());
        Config.MAX_COPY_COUNT.set(Config.MAX_COPY_COUNT.getDefault());
    }

    @Test
    void everySaveModeLandsInTheHeldJournal() {
        ClientJournalHooks.saveStructure(true, "Trip", 1, text("cover"), text("back"), List.of(text("a"), text("b")),
                List.of(new Bookmark(1, 0, 20f, "here")), false, 0);
        JournalData saved = data(dev.getMainHandItem());
        assertEquals(List.of(text("a"), text("b")), saved.pages());
        assertEquals(List.of(new Bookmark(1, 0, 20f, "here")), saved.bookmarks());
        // The first whole-journal save replaces NIL_UUID with a real id.
        assertNotEquals(JournalData.NIL_UUID, saved.journalId());

        // Each targeted save sets the title plus one part: first page 1, then the cover, then the
        // back cover. saveLastPage only moves the reading position.
        ClientJournalHooks.saveTarget(true, "Trip 2", 1, text("b2"), 0);
        ClientJournalHooks.saveTarget(true, "Trip 3", text("cover2"), 0);
        ClientJournalHooks.saveBackCover(true, "Trip 4", text("back2"), 0);
        ClientJournalHooks.saveLastPage(true, 2, 0);
        JournalData d = data(dev.getMainHandItem());
        // The title ends as the last save's, "Trip 4". Page 0 keeps "a" while page 1 was replaced,
        // the bookmarks and id carry over, and the three flags and the final number come out
        // false, false, false and 0.
        assertEquals(new JournalData("Trip 4", text("cover2"), text("back2"), List.of(text("a"), text("b2")), 2,
                saved.bookmarks(), saved.journalId(), false, false, false, 0), d);

        // The client's own stack learns it from the server's sync, and reopening shows it.
        assertEquals(JournalData.EMPTY, data(client.getMainHandItem()));
        // A single server tick is enough for the sync to reach the client.
        server.tick();
        assertEquals(d, data(client.getMainHandItem()));

        // No journal in the off hand: nothing changes.
        ClientJournalHooks.saveTarget(false, "Off", 0, text("x"), 0);
        assertEquals(JournalData.EMPTY, data(dev.getOffhandItem()));
        assertEquals(d, data(dev.getMainHandItem()));
    }

    @Test
    void aSharedJournalSyncsItsViewersAndRefusesStaleSaves() {
        UUID id = giveId();
        // Makes one copy in dev's inventory; copySlots finds it below.
        ClientJournalHooks.notifyCreateCopy(id, true);
        // Dev hands the copy to Alex, who reads at page 2 and has locked his own item.
        int slot = copySlots().get(0);
        ItemStack copy = dev.getInventory().getItem(slot);
        dev.getInventory().setItem(slot, ItemStack.EMPTY);
        // These two fields are set only on Alex's item, so the checks after dev's save can show
        // that a sync leaves them alone.
        copy.set(ModComponents.JOURNAL.get(), data(copy).withLastPage(2).withLocalLocked(true));
        alex.setItemInHand(InteractionHand.MAIN_HAND, copy);

        // After both players have opened the journal, the last sync Alex has received is at
        // version 0.
        ClientJournalHooks.notifyOpen(id, false);
        fromAlex(new JournalOpenPayload(id, true, Optional.empty()));
        assertEquals(0, lastSync().version());

        // Dev's save raises the version to 1 and reaches Alex both as a sync and inside his item.
        // The content and title change, while isCopy, lastPage 2 and localLocked stay his own.
        ClientJournalHooks.saveTarget(true, "Shared", 0, text("new"), 0);
        assertEquals(1, lastSync().version());
        assertEquals(text("new"), lastSync().data().page(0));
        JournalData alexItem = data(alex.getMainHandItem());
        assertEquals(text("new"), alexItem.page(0));
        assertEquals("Shared", alexItem.title());
        assertTrue(alexItem.isCopy());
        assertEquals(2, alexItem.lastPage());
        assertTrue(alexItem.localLocked());
        assertFalse(data(dev.getMainHandItem()).isCopy());

        // Alex still saves on version 0: refused, and he gets version 1 back.
        fromAlex(new SaveJournalPayload(true, "Stale", 0, text("old"), 0));
        // The refusal is answered with a sync still at version 1, with the title unchanged, and
        // Alex's item keeps the new page.
        assertEquals(1, lastSync().version());
        assertEquals("Shared", lastSync().data().title());
        assertEquals(text("new"), data(alex.getMainHandItem()).page(0));

        // The snapshot stays after dev alone closes; only once Alex closes too does peek give
        // null.
        ClientJournalHooks.notifyClose(id);
        assertNotNull(SharedJournalStore.peek(id));
        fromAlex(new JournalClosePayload(id));
        assertNull(SharedJournalStore.peek(id));
    }

    @Test
    void copiesCountUpToTheLimitAndACopyMakesNone() {
        // With the limit at 2, three requests make two copies, and the third is refused with the
        // limit_reached message carrying 2.
        Config.MAX_COPY_COUNT.set(2);
        UUID id = giveId();
        // Moves the original to page 3, so the check that a copy starts at page 0 proves the copy
        // resets it.
        ClientJournalHooks.saveLastPage(true, 3, 0);
        for (int i = 0; i < 3; i++) ClientJournalHooks.notifyCreateCopy(id, true);

        // The count is kept on the original held in the main hand.
        assertEquals(2, data(dev.getMainHandItem()).copyCount());
        assertEquals(Component.translatable("memoryjournal.copy.limit_reached", 2), client.overlayMessage);
        List<Integer> copies = copySlots();
        assertEquals(2, copies.size());
        JournalData copy = data(dev.getInventory().getItem(copies.get(0)));
        assertEquals(id, copy.journalId());
        assertEquals("Trip", copy.title());
        assertEquals(0, copy.lastPage());
        // The client holds its own stack with equal journal data, which is a separate object from
        // the server's.
        ItemStack seen = client.getInventory().getItem(copies.get(0));
        assertEquals(copy, data(seen));
        assertNotSame(dev.getInventory().getItem(copies.get(0)), seen);

        // With a copy in hand nothing is made.
        client.getInventory().selected = copies.get(0);
        client.containerMenu.broadcastChanges();
        JournalData held = data(dev.getMainHandItem());
        assertTrue(held.isCopy());
        // A request made with a copy in hand creates no copy, and leaves both the held copy and
        // the original's count of 2 in slot 0 unchanged.
        ClientJournalHooks.notifyCreateCopy(id, true);
        assertEquals(2, copySlots().size());
        assertEquals(held, data(dev.getMainHandItem()));
        assertEquals(2, data(dev.getInventory().getItem(0)).copyCount());
    }

    @Test
    void waypointTeleportNeedsAnOpOrTheConfig() {
        // With the config at its default and dev not an op, the teleport is refused with
        // teleport_denied and dev stays in the overworld.
        teleport("minecraft:the_nether", 10.5, 70, -3);
        assertEquals(Level.OVERWORLD, dev.level().dimension());
        assertEquals(Component.translatable("memoryjournal.waypoint.teleport_denied"), client.overlayMessage);

        // Either the config or op level 2 allows the teleport, and each time dev lands in the
        // named dimension at exactly the given position.
        Config.ALLOW_WAYPOINT_TELEPORT.set(true);
        teleport("minecraft:the_nether", 10.5, 70, -3);
        assertEquals(Level.NETHER, dev.level().dimension());
        assertEquals(new Vec3(10.5, 70, -3), dev.position());

        Config.ALLOW_WAYPOINT_TELEPORT.set(false);
        server.setOpLevel(dev.getGameProfile(), 2);
        teleport("minecraft:the_end", 1, 2, 3);
        assertEquals(Level.END, dev.level().dimension());
        assertEquals(new Vec3(1, 2, 3), dev.position());

        // A dimension id that names no level leaves dev at (1, 2, 3) and shows teleport_no_dim.
        teleport("minecraft:nowhere", 0, 0, 0);
        assertEquals(new Vec3(1, 2, 3), dev.position());
        assertEquals(Component.translatable("memoryjournal.waypoint.teleport_no_dim"), client.overlayMessage);
    }

    @Test
    void pastedItemsLeaveTheInventoryAndComeBack() {
        // Slot 1 starts with five diamonds (3 + 2, as the take-back below shows), so paying two
        // leaves three. The client stack already shows three when the send returns.
        PacketDistributor.sendToServer(JournalItemTransferPayload.consume(1, true, new ItemStack(item("diamond"), 2)));
        assertEquals(3, dev.getInventory().getItem(1).getCount());
        assertEquals(3, client.getInventory().getItem(1).getCount());
        // A slot that no longer holds it: the first matching stack pays; none holds five, so none pays.
        PacketDistributor.sendToServer(JournalItemTransferPayload.consume(7, true, new ItemStack(item("apple"), 1)));
        PacketDistributor.sendToServer(JournalItemTransferPayload.consume(2, true, new ItemStack(item("apple"), 5)));
        // Slot 2 started with three apples. The single apple charged to slot 7 came from it,
        // leaving two, and the request for five took nothing.
        assertEquals(2, dev.getInventory().getItem(2).getCount());

        // The save keeps only what was taken: the five apples never paid for are left out.
        ItemStack two = new ItemStack(item("diamond"), 2);
        ItemStack one = new ItemStack(item("apple"), 1);
        ClientJournalHooks.saveStructure(true, "T", 0, JournalPage.EMPTY, items(one), List.of(items(two,
                new ItemStack(item("apple"), 5))), 0);
        // Page 0 ends with a single element, the two paid diamonds.
        assertEquals(1, data(dev.getMainHandItem()).page(0).size());
        // Each comes back once, the back cover's too.
        PacketDistributor.sendToServer(JournalItemTransferPayload.takeBack(true, one));
        PacketDistributor.sendToServer(JournalItemTransferPayload.takeBack(true, two));
        // Repeating the diamond take-back returns nothing, so slot 1 ends at five rather than
        // seven.
        PacketDistributor.sendToServer(JournalItemTransferPayload.takeBack(true, two));
        assertEquals(5, dev.getInventory().getItem(1).getCount());
        // Slot 2 is back to three apples, and page 0 is empty once its diamonds have been taken
        // back.
        assertEquals(3, dev.getInventory().getItem(2).getCount());
        assertEquals(List.of(), data(dev.getMainHandItem()).page(0).elements());

        // Shared: the element leaves the stored data, the version grows and the items follow.
        PacketDistributor.sendToServer(JournalItemTransferPayload.consume(1, true, two));
        ClientJournalHooks.saveTarget(true, "T", 0, items(two), 0);
        UUID id = data(dev.getMainHandItem()).journalId();
        ClientJournalHooks.notifyOpen(id, false);
        // Taking them back while the journal is shared returns slot 1 to five. It also removes the
        // element from both the store's snapshot, now at version 1, and the held item.
        PacketDistributor.sendToServer(JournalItemTransferPayload.takeBack(true, two));
        assertEquals(5, dev.getInventory().getItem(1).getCount());
        SharedJournalStore.Snapshot snap = SharedJournalStore.peek(id);
        assertEquals(1, snap.version());
        assertEquals(List.of(), snap.data().page(0).elements());
        assertEquals(List.of(), data(dev.getMainHandItem()).page(0).elements());
        ClientJournalHooks.notifyClose(id);

        // Page 0 is empty now, so slot 1 staying at five shows the paste took nothing while
        // consume-on-paste is off.
        Config.CONSUME_ITEM_ON_PASTE.set(false);
        PacketDistributor.sendToServer(JournalItemTransferPayload.consume(1, true, two));
        PacketDistributor.sendToServer(JournalItemTransferPayload.takeBack(true, two));
        assertEquals(5, dev.getInventory().getItem(1).getCount());
    }

    /**
     * Returns JournalData.EMPTY when the component is absent, so a stack without a journal
     * compares equal to EMPTY.
     */
    private static JournalData data(ItemStack stack) {
        return stack.getOrDefault(ModComponents.JOURNAL.get(), JournalData.EMPTY);
    }

    private static JournalPage items(ItemStack... stacks) {
        // One item element per stack, in order, at the default placement; the cast widens each one
        // so that toList gives a List of JournalElement.
        return new JournalPage(Arrays.stream(stacks).map(s -> (JournalElement) ItemElement.of(Placement.DEFAULT, s)).toList());
    }

    private static JournalPage text(String text) {
        return new JournalPage(List.of(TextElement.of(Placement.DEFAULT, text)));
    }

    private static Item item(String name) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(name));
    }

    /** A whole-journal save gives the held journal an id. */
    private UUID giveId() {
        // Main hand, title "Trip", a cover page and a single page "p0".
        ClientJournalHooks.saveStructure(true, "Trip", 0, text("cover"), JournalPage.EMPTY, List.of(text("p0")), 0);
        return data(dev.getMainHandItem()).journalId();
    }

    /**
     * Indexes of every journal in dev's inventory marked as a copy, in slot order; the original is
     * not included.
     */
    private List<Integer> copySlots() {
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < dev.getInventory().getContainerSize(); i++) {
            ItemStack s = dev.getInventory().getItem(i);
            if (s.getItem() instanceof MemoryJournalItem && data(s).isCopy()) slots.add(i);
        }
        return slots;
    }

    private void teleport(String dimension, double x, double y, double z) {
        PacketDistributor.sendToServer(new TeleportWaypointPayload(dimension, x, y, z));
    }

    private JournalSyncPayload lastSync() {
        // Throws if Alex has received nothing or if his last payload is not a sync.
        return (JournalSyncPayload) alex.received.get(alex.received.size() - 1);
    }

    /** Alex has no client: his payloads go straight to the handler the mod registered. */
    @SuppressWarnings("unchecked")
    private <T extends CustomPacketPayload> void fromAlex(T payload) {
        ((IPayloadHandler<T>) PayloadRegistrar.handler(payload.type())).handle(payload, new IPayloadContext() {
            @Override
            public Player player() {
                return alex;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
