package net.fabricmc.api;

/** Stand-in for Fabric's mark of a side-only class. */
public @interface Environment {
    EnvType value();
}
