package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** Stand-in for a loaded mod: its fabric.mod.json and the folder or jar that holds it. */
public record ModContainer(JsonObject json, List<Path> rootPaths) {

    public ModMetadata getMetadata() {
        return new ModMetadata(json);
    }

    public List<Path> getRootPaths() {
        return rootPaths;
    }
}
