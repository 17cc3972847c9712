// Stand-in for NeoForge's start and its client hooks: finds the @Mod class, constructs it, posts events.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;
import standin.launch.LoaderHooks;
import standin.launch.ModFiles;

/**
 * Reads each META-INF/neoforge.mods.toml on the class path, finds in the same class path entry
 * the class annotated {@code @Mod} with that id (read from class bytes with ASM, nothing loaded),
 * and constructs it with its mod bus and container.
 */
public final class NeoForgeStart implements LoaderHooks {
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";

    @Override
    public void start(Path gameDir) throws Exception {
        ClassLoader loader = NeoForgeStart.class.getClassLoader();
        FMLPaths.setup(gameDir);
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        Set<String> ids = new LinkedHashSet<>(List.of("minecraft", "neoforge"));
        List<Map.Entry<String, URL>> mods = new ArrayList<>();
        for (URL url : ModFiles.find(loader, ModFiles.NEOFORGE_MODS_TOML)) {
            for (String id : ModFiles.tomlValues(ModFiles.readToml(url), "mods", "modId")) {
                ids.add(id);
                mods.add(Map.entry(id, url));
            }
        }
        ModList.setup(ids);
        for (Map.Entry<String, URL> mod : mods) {
            String className = findModClass(mod.getValue(), mod.getKey());
            if (className == null) {
                throw new IllegalStateException("no class annotated @Mod(\"" + mod.getKey() + "\") next to " + mod.getValue());
            }
            IEventBus modBus = BusBuilder.builder().build();
            Class<?> type = Class.forName(className, true, loader);
            type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer());
        }
    }

    /** Scans the class directory that holds the mods.toml (the client runs from those, not jars) for the @Mod class of a mod id. */
    private static String findModClass(URL toml, String modId) throws IOException {
        Path root = Path.of(URI.create(toml.toString())).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String found = modClassOf(Files.readAllBytes(file), modId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String modClassOf(byte[] bytes, String modId) {
        String[] result = new String[1];
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            private String name;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                this.name = name;
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(MOD_DESC)) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String key, Object value) {
                        if (key.equals("value") && modId.equals(value)) {
                            result[0] = name.replace('/', '.');
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return result[0];
    }

    @Override
    public void joined() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    @Override
    public void left() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    @Override
    public void tickStart() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
    }

    @Override
    public void tickEnd() {
    }

    @Override
    public void stopping() {
        NeoForge.EVENT_BUS.post(new GameShuttingDownEvent());
    }
}
