package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import com.google.gson.JsonElement;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/** Stand-in for Fabric's launcher: boots Mixin, then loads the game and the mods through its transformer. */
public class Knot extends ClassLoader {

    static final Knot LOADER = new Knot();

    private Knot() {
        super(Knot.class.getClassLoader());
    }

    public static void main(String[] args) throws Exception {
        MixinBootstrap.init();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            if (mod.json().has("mixins")) {
                // Entries must be plain strings here, while Fabric also accepts objects naming a
                // config and an environment.
                for (JsonElement config : mod.json().getAsJsonArray("mixins")) {
                    Mixins.addConfiguration(config.getAsString());
                }
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        MixinService.phases.accept(MixinEnvironment.Phase.DEFAULT);
        Thread.currentThread().setContextClassLoader(LOADER);
        Class.forName("net.minecraft.client.main.Main", true, LOADER).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        String file = name.replace('.', '/') + ".class";
        if (!name.startsWith("net.minecraft.") && FabricLoader.getInstance().getAllMods().stream()
                .noneMatch(mod -> mod.getRootPaths().stream().anyMatch(root -> Files.exists(root.resolve(file))))) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) {
                return loaded;
            }
            try (InputStream in = getParent().getResourceAsStream(file)) {
                if (in == null) {
                    throw new ClassNotFoundException(name);
                }
                byte[] bytes = MixinService.transformer.transformClassBytes(name, name, in.readAllBytes());
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }
}
