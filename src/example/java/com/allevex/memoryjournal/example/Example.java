/*
 * Sets up a development run in a fixed order. boot builds a mod bus, constructs MemoryJournal and
 * MemoryJournalClient on it, registers the client and chat listeners, puts a few blocks and items
 * into the built-in registries and then posts the registration, payload and client-setup events.
 * startServer depends on those registrations to fill the player's inventory and to join the
 * client. The static server and player fields hold what startServer leaves behind, and main runs
 * boot, startServer and the window in that order.
 */
package com.allevex.memoryjournal.example;

import com.allevex.memoryjournal.MemoryJournal;
import com.allevex.memoryjournal.MemoryJournalClient;
import com.allevex.memoryjournal.client.ChatCapture;
import com.allevex.memoryjournal.registry.ModItems;

import com.mojang.authlib.GameProfile;

import java.util.Optional;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.GameWindow;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The game's part, and no more: builds the buses, constructs the mod, fires registration and client
 * setup, adds a few vanilla-like items, blocks and advancements, starts the integrated server with
 * one player and opens the window.
 */
public final class Example {
    /**
     * Set by startServer and replaced on each call; server and player always come from the same
     * call.
     */
    public static MinecraftServer server;
    public static ServerPlayer player;
    /**
     * Guards boot so the buses, mod and registry entries are built at most once per process.
     */
    private static boolean booted;

    private Example() {
    }

    public static void main(String[] args) {
        // boot must come first: startServer looks up registered items and the journal item, which
        // exist only after boot's events have run.
        boot();
        startServer();
        GameWindow.open();
    }

    public static synchronized void boot() {
        // boot is synchronized and sets the flag before any work, so a second or concurrent caller
        // returns at once instead of registering everything twice.
        if (booted) return;
        booted = true;
        IEventBus modBus = BusBuilder.builder().build();
        // The container carries this bus, so the mod's registerConfig call and its listeners all
        // end up on the one bus posted to below.
        ModContainer container = new ModContainer(MemoryJournal.MODID, modBus);
        new MemoryJournal(modBus, container);
        new MemoryJournalClient(container);
        // Passing the class rather than an instance registers its static event handlers;
        // ChatCapture goes on the game bus instead of the mod bus.
        modBus.register(MemoryJournalClient.class);
        NeoForge.EVENT_BUS.register(ChatCapture.class);

        // Blocks are registered before items because each BlockItem below needs its block
        // instance.
        Block stone = vanillaBlock("stone");
        Block log = vanillaBlock("oak_log");
        vanillaItem("stone", new BlockItem(stone, new Item.Properties()));
        vanillaItem("oak_log", new BlockItem(log, new Item.Properties()));
        vanillaItem("diamond", new Item(new Item.Properties()));
        vanillaItem("apple", new Item(new Item.Properties()));
        vanillaItem("bread", new Item(new Item.Properties()));

        // Posted only after every listener above is added, since the deferred registers fill in
        // their entries when this event reaches them; ModItems entries can be resolved only after
        // this, and client setup runs last.
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLClientSetupEvent());
    }

    /** A fresh integrated server with one player, "Dev", joined as the client. */
    public static MinecraftServer startServer() {
        // Each call makes a new server and player, leaving any earlier ones in place but no longer
        // referenced by these fields.
        server = new MinecraftServer();
        player = server.addPlayer("Dev");
        // Slots 0 to 3 get the journal, 5 diamonds, 3 apples and 16 stone, and the off hand 2
        // bread, so the journal's item and block menus have something to list.
        player.getInventory().setItem(0, new ItemStack(ModItems.MEMORY_JOURNAL.get()));
        player.getInventory().setItem(1, new ItemStack(item("diamond"), 5));
        player.getInventory().setItem(2, new ItemStack(item("apple"), 3));
        player.getInventory().setItem(3, new ItemStack(item("stone"), 16));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(item("bread"), 2));
        // Sends the inventory just set so the client-side player sees these stacks.
        player.containerMenu.broadcastChanges();
        Minecraft mc = Minecraft.getInstance();
        // The client player and level come from the server player joined here, so the journal
        // screen can read the held item and the registry access of this level.
        mc.player = LocalPlayer.join(player);
        mc.level = mc.player.clientLevel;
        mc.setScreen(null);
        // Runs after the join, since the advancements come from the client connection that the
        // join sets up.
        addAdvancements(mc);
        return server;
    }

    private static void addAdvancements(Minecraft mc) {
        var advancements = mc.getConnection().getAdvancements();
        // Root is added first with no parent; the two story entries name it as parent by its path,
        // and the bread goal is added with false where the others pass true.
        advancements.add(advancement("story/root", "Minecraft", "The heart and story of the game", "stone", AdvancementType.TASK, null), true);
        advancements.add(advancement("story/mine_diamond", "Diamonds!", "Acquire diamonds", "diamond", AdvancementType.TASK, "story/root"), true);
        advancements.add(advancement("story/eat_bread", "Baked Goods", "Eat some bread", "bread", AdvancementType.GOAL, "story/root"), false);
    }

    private static AdvancementHolder advancement(String path, String title, String description, String icon,
                                                 AdvancementType type, String parent) {
        DisplayInfo display = new DisplayInfo(new ItemStack(item(icon)), Component.literal(title),
                Component.literal(description), type);
        // A null parent gives an empty Optional, so root has none; a parent path like "story/root"
        // becomes an id in the default namespace.
        Optional<ResourceLocation> parentId = Optional.ofNullable(parent).map(ResourceLocation::withDefaultNamespace);
        return new AdvancementHolder(ResourceLocation.withDefaultNamespace(path), new Advancement(parentId, Optional.of(display)));
    }

    private static Block vanillaBlock(String name) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name),
                new Block(BlockBehaviour.Properties.of()));
    }

    private static void vanillaItem(String name, Item item) {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }

    private static Item item(String name) {
        // Finds items registered by vanillaItem; the name must match one registered in boot.
        return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(name));
    }
}
