// Stand-in for Forge's mod loader: the host's part of loading one mod.
package net.minecraftforge.fml;

import java.nio.file.Path;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

public final class ModLoader {
    /**
     * Constructs the @Mod class as Forge does, loads the configs it registered from the config
     * folder, then posts common setup and runs the work it enqueued.
     */
    public static Object load(Class<?> modClass, Path configDir) throws ReflectiveOperationException {
        ModLoadingContext context = new ModLoadingContext(modClass.getAnnotation(Mod.class).value());
        ModLoadingContext.current = context;
        Object mod = modClass.getConstructor().newInstance();
        loadConfigs(configDir);
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        context.listeners.forEach(listener -> listener.accept(setup));
        setup.runQueuedWork();
        return mod;
    }

    /** Reads every config the loaded mod registered from its file in the config folder. */
    public static void loadConfigs(Path configDir) {
        for (ModConfig config : ModLoadingContext.current.configs) {
            config.spec().load(configDir.resolve(config.fileName()));
        }
    }
}
