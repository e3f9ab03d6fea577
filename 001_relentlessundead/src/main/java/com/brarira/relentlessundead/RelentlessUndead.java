/*
 * Bootstraps the mod: the constructor hooks a common-setup listener onto the mod event bus and
 * registers the common config. The setup listener later logs the swim setting read from that
 * config.
 */
package com.brarira.relentlessundead;

import com.mojang.logging.LogUtils;
import com.brarira.relentlessundead.common.config.RelentlessUndeadConfig;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(RelentlessUndead.MODID)
public class RelentlessUndead {
    public static final String MODID = "relentlessundead";
    public static final Logger LOGGER = LogUtils.getLogger();

    public RelentlessUndead() {
        // Register event listeners
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.addListener(this::onCommonSetup);

        // Register config
        RelentlessUndeadConfig.register();

        LOGGER.info("Relentless Undead initialized!");
    }

    private void onCommonSetup(final FMLCommonSetupEvent event) {
        // The log runs inside enqueueWork, so it is queued as setup work instead of running
        // directly in the event callback.
        event.enqueueWork(() -> {
            LOGGER.info("Common setup complete - Zombies can swim: {}",
                    RelentlessUndeadConfig.COMMON.zombiesCanSwim.get());
        });
    }
}
