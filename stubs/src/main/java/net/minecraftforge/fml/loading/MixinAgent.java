// The stand-in host's mixin loader: a Java agent that boots the real Mixin library with a service of
// its own and weaves the mixin configs named in its argument (comma separated) into the host's
// classes as they load. Use: -javaagent:<stubs jar>=relentlessundead.mixins.json
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class MixinAgent {
    private static IMixinTransformerFactory transformerFactory;

    public static void premain(String configs, Instrumentation instrumentation) throws ReflectiveOperationException {
        System.setProperty("mixin.service", Service.class.getName());
        MixinBootstrap.init();
        // The stand-in host is one game with no client and server sides.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        // Each comma-separated name goes to Mixin as it is, so spaces around the commas stay part
        // of the config name.
        for (String config : configs.split(",")) {
            Mixins.addConfiguration(config);
        }
        // Added configs belong to the DEFAULT phase; the environment's move there is package-private.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // A null name or a class outside net/minecraft/ returns null, which the JVM takes
                // as leaving the bytes unchanged.
                if (name == null || !name.startsWith("net/minecraft/")) {
                    return null;
                }
                try {
                    return transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                } catch (Throwable e) {
                    // The JVM drops a transformer's exceptions without a word.
                    e.printStackTrace();
                    throw e;
                }
            }
        });
    }

    /** The host's Mixin service: classes and their bytes come from the system class loader. */
    public static final class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
        @Override
        public String getName() {
            return "StandInHost";
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void offer(IMixinInternal internal) {
            super.offer(internal);
            // Keeps the offered transformer factory in the static field that premain reads to
            // build its transformer; every other offered internal only reaches the base class.
            if (internal instanceof IMixinTransformerFactory factory) {
                transformerFactory = factory;
            }
        }

        @Override
        public IClassProvider getClassProvider() {
            return this;
        }

        @Override
        public IClassBytecodeProvider getBytecodeProvider() {
            return this;
        }

        @Override
        public ITransformerProvider getTransformerProvider() {
            return null;
        }

        @Override
        public IClassTracker getClassTracker() {
            return null;
        }

        @Override
        public IMixinAuditTrail getAuditTrail() {
            return null;
        }

        @Override
        public Collection<String> getPlatformAgents() {
            return List.of();
        }

        @Override
        public IContainerHandle getPrimaryContainer() {
            return new ContainerHandleVirtual(getName());
        }

        @Override
        public InputStream getResourceAsStream(String name) {
            return ClassLoader.getSystemResourceAsStream(name);
        }

        @Override
        public URL[] getClassPath() {
            return new URL[0];
        }

        @Override
        public Class<?> findClass(String name) throws ClassNotFoundException {
            return findClass(name, true);
        }

        @Override
        public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, ClassLoader.getSystemClassLoader());
        }

        @Override
        public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
            return findClass(name, initialize);
        }

        @Override
        public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
            return getClassNode(name, true, 0);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
            return getClassNode(name, runTransformers, 0);
        }

        /**
         * runTransformers is ignored here: the node is always parsed from the unchanged class file
         * found through the system class loader.
         */
        @Override
        public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
                throws ClassNotFoundException, IOException {
            try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) {
                    throw new ClassNotFoundException(name);
                }
                ClassNode node = new ClassNode();
                new ClassReader(in).accept(node, readerFlags);
                return node;
            }
        }

        /** Mixin's own adapter drops everything; warnings and errors go to stderr (stdout is Surefire's channel). */
        @Override
        protected ILogger createLogger(String name) {
            return new LoggerAdapterAbstract(name) {
                @Override
                public String getType() {
                    return "stderr";
                }

                @Override
                public void catching(Level level, Throwable t) {
                    log(level, "Catching", t);
                }

                @Override
                public void log(Level level, String message, Object... params) {
                    if (level.compareTo(Level.WARN) <= 0) {
                        System.err.println("[" + getId() + "/" + level + "] " + new FormattedMessage(message, params));
                    }
                }

                @Override
                public void log(Level level, String message, Throwable t) {
                    log(level, message);
                    if (level.compareTo(Level.WARN) <= 0) {
                        t.printStackTrace();
                    }
                }

                @Override
                public <T extends Throwable> T throwing(T t) {
                    log(Level.WARN, "Throwing", t);
                    return t;
                }
            };
        }
    }

    /** Mixin's global properties: a plain map. */
    public static final class Properties implements IGlobalPropertyService {
        private final Map<String, Object> values = new HashMap<>();

        private record Key(String name) implements IPropertyKey {
        }

        @Override
        public IPropertyKey resolveKey(String name) {
            return new Key(name);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) {
            return (T) values.get(((Key) key).name());
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            values.put(((Key) key).name(), value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) values.getOrDefault(((Key) key).name(), defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = values.get(((Key) key).name());
            // A stored value of any type comes back through its toString; only a missing or null
            // value gives the default.
            return value == null ? defaultValue : value.toString();
        }
    }
}
