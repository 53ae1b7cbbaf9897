package net.fabricmc.loader.api;

import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Stand-in for Fabric Loader: the game, and a mod for each fabric.mod.json on the class path. */
public class FabricLoader {

    private static FabricLoader instance;

    private final List<ModContainer> mods = new ArrayList<>();

    private FabricLoader() throws Exception {
        // The game entry is fixed at version 1.20.1 here, while Fabric Loader takes the version
        // from the installed game.
        mods.add(new ModContainer(parse("{\"id\":\"minecraft\",\"name\":\"Minecraft\",\"version\":\"1.20.1\"}"), List.of()));
        Enumeration<URL> found = Thread.currentThread().getContextClassLoader().getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            URI uri = found.nextElement().toURI();
            if (uri.getScheme().equals("jar")) {
                FileSystems.newFileSystem(uri, Map.of());
            }
            Path file = Path.of(uri);
            mods.add(new ModContainer(parse(Files.readString(file)), List.of(file.getParent())));
        }
    }

    private static JsonObject parse(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            try {
                instance = new FabricLoader();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public Collection<ModContainer> getAllMods() {
        return mods;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(mod -> mod.getMetadata().getId().equals(id)).findFirst();
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) throws ReflectiveOperationException {
        List<T> entrypoints = new ArrayList<>();
        for (ModContainer mod : mods) {
            JsonObject all = mod.json().getAsJsonObject("entrypoints");
            if (all != null && all.has(key)) {
                // Entries must be plain class-name strings here, while Fabric also accepts objects
                // with a value and an adapter.
                for (JsonElement name : all.getAsJsonArray(key)) {
                    Class<?> entrypoint = Class.forName(name.getAsString(), true, Thread.currentThread().getContextClassLoader());
                    entrypoints.add(type.cast(entrypoint.getConstructor().newInstance()));
                }
            }
        }
        return entrypoints;
    }
}
