package com.allevex.memoryjournal;

import com.allevex.memoryjournal.network.ModNetworking;
import com.allevex.memoryjournal.registry.ModComponents;
import com.allevex.memoryjournal.registry.ModItems;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.registries.DeferredRegister;

// The value here should match an entry in the META-INF/neoforge.mods.toml file
@Mod(MemoryJournal.MODID)
public class MemoryJournal {
    public static final String MODID = "memoryjournal";
    public static final Logger LOGGER = LoggerFactory.getLogger(MemoryJournal.class);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);

    /**
     * The mod bus and container are handed in by the loader. Everything registers on the mod bus
     * before registration runs.
     */
    public MemoryJournal(IEventBus modEventBus, ModContainer modContainer) {
        ITEMS.register(modEventBus);
        ModComponents.register(modEventBus);
        ModItems.bootstrap();
        modEventBus.addListener(ModNetworking::register);
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }
}
