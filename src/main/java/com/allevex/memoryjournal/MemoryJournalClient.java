package com.allevex.memoryjournal;

import com.allevex.memoryjournal.client.ClientItemIconProvider;
import com.allevex.memoryjournal.client.ClientPageTextureProvider;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

// This class will not load on dedicated servers. Accessing client side code from here is safe.
@Mod(value = "memoryjournal", dist = Dist.CLIENT)
// You can use EventBusSubscriber to automatically register all static methods in the class annotated with @SubscribeEvent
@EventBusSubscriber(modid = "memoryjournal", value = Dist.CLIENT)
public class MemoryJournalClient {
    public MemoryJournalClient(ModContainer container) {
        // Allows NeoForge to create a config screen for this mod's configs.
        // The config screen is accessed by going to the Mods screen > clicking on your mod > clicking on config.
        // Do not forget to add translations for your config options to the en_us.json file.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    /**
     * Runs once during client setup. It logs the current user name and then installs the icon and
     * page-texture providers so journal exports can use them.
     */
    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        MemoryJournal.LOGGER.info("HELLO FROM CLIENT SETUP");
        MemoryJournal.LOGGER.info("MINECRAFT NAME >> {}", Minecraft.getInstance().getUser().getName());

        ClientItemIconProvider.install();

        // Real resource textures for Export Journal images
        ClientPageTextureProvider.install();
    }
}
