package net.fabricmc.loader.api.metadata;

import com.google.gson.JsonObject;

import net.fabricmc.loader.api.Version;

/** Stand-in for a mod's metadata, read from its fabric.mod.json. */
public record ModMetadata(JsonObject json) {

    public String getId() {
        return json.get("id").getAsString();
    }

    public String getName() {
        return json.get("name").getAsString();
    }

    public Version getVersion() {
        return json.get("version")::getAsString;
    }
}
