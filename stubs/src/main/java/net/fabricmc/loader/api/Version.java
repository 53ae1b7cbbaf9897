package net.fabricmc.loader.api;

/** Stand-in for a mod's version. */
public interface Version {
    String getFriendlyString();
}
