/*
 * Blames a mod for a throwable by walking its stack trace. Frames from Minecraft, JDK, LWJGL and
 * Mojang packages are skipped, and each remaining class name is mapped to the first loaded mod
 * whose files contain its path. Mods listed in IGNORED_MOD_IDS are dropped. The mod with the most
 * matching frames wins, and the exception's simple class name picks a category. Only the given
 * throwable's own frames and class are examined, not any cause chained inside it.
 */
package com.pritevex.improvedcrashreports.util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public class CrashAnalyzer {

    /**
     * Library and API mod ids whose frames never add to any score; matching is exact on the id
     * string.
     */
    private static final Set<String> IGNORED_MOD_IDS = Set.of(
            // Fabric API
            "fabric-api", "fabricloader",
            // Моди-инфраструктура и UI
            "modmenu", "cloth-config", "architectury", "owo",
            // Cardinal Components
            "cardinal-components-base", "cardinal-components-entity", "cardinal-components-block",
            "cardinal-components-item", "cardinal-components-level", "cardinal-components-scoreboard",
            "cardinal-components-util", "cardinal-components-world",
            // Fabric-мод (основные)
            "fabric-key-binding-api-v1", "fabric-lifecycle-events-v1",
            "fabric-resource-loader-v0", "fabric-rendering-v1", "fabric-renderer-api-v1",
            "fabric-screen-api-v1", "fabric-command-api-v2", "fabric-dimensions-v1",
            "fabric-entity-events-v1", "fabric-model-loading-api-v1", "fabric-transfer-api-v1",
            "fabric-networking-api-v1", "fabric-registry-sync-v0", "fabric-item-group-api-v1",
            "fabric-rendering-data-attachment-v1",
            // Другие полезные зависимости
            "fabric-game-rule-api-v1", "fabric-events-interaction-v0",
            "fabric-events-lifecycle-v0", "fabric-api-base",
            "fabric-api-lookup-api-v1", "fabric-api-transfer-v1",
            // Конфиги
            "midnightlib", "yet-another-config-lib", "yacl", "forgeconfigapiport", "configured"
    );

    /**
     * Returns null when no frame maps to a non-ignored mod, which includes an empty stack trace.
     */
    public static CrashAnalysisResult analyze(Throwable cause) {
        Map<ModContainer, Integer> modScores = new HashMap<>();

        for (StackTraceElement element : cause.getStackTrace()) {
            String className = element.getClassName();

            if (isMinecraftClass(className)) {
                continue;
            }

            Optional<ModContainer> mod = findModByClassName(className);
            mod.ifPresent(container -> {
                String modId = container.getMetadata().getId();

                if (isIgnoredMod(modId)) {
                    // This return leaves only the lambda, skipping this frame; the loop over
                    // frames continues.
                    return;
                }

                // One point per frame, so a mod appearing in three frames beats one appearing in
                // two.
                int score = modScores.getOrDefault(container, 0) + 1;
                modScores.put(container, score);
            });
        }

        if (modScores.isEmpty()) return null;

        // Ties go to whichever top-scoring entry the HashMap iterates first, and that order is not
        // defined.
        ModContainer topMod = Collections.max(modScores.entrySet(), Map.Entry.comparingByValue()).getKey();
        // Never out of range here, since a non-empty score map implies at least one frame. This
        // frame's class may belong to Minecraft, the JDK or an ignored mod rather than to topMod.
        String topClass = cause.getStackTrace()[0].getClassName();
        CrashCategory category = categorize(cause);
        return new CrashAnalysisResult(topMod, cause.getClass().getSimpleName(), topClass, category);
    }

    /**
     * A plain prefix test; classes outside these prefixes go on to the mod lookup.
     */
    private static boolean isMinecraftClass(String className) {
        return className.startsWith("net.minecraft") ||
                className.startsWith("java.") ||
                className.startsWith("jdk.") ||
                className.startsWith("sun.") ||
                className.startsWith("org.lwjgl") ||
                className.startsWith("com.mojang");
    }

    private static boolean isIgnoredMod(String modId) {
        return IGNORED_MOD_IDS.contains(modId);
    }

    /**
     * Called once per frame, this walks every file under every root path of every loaded mod. A
     * mod matches when any file path string contains the class name with dots turned into slashes,
     * so com.example.Foo is searched as com/example/Foo. The first match in getAllMods order wins.
     */
    private static Optional<ModContainer> findModByClassName(String className) {
        String internalPath = className.replace('.', '/');

        return FabricLoader.getInstance().getAllMods().stream()
                .filter(mod -> mod.getRootPaths().stream().anyMatch(path -> {
                    // Try-with-resources closes the stream that Files.walk keeps open; any failure
                    // during the walk counts as no match for that root.
                    try (Stream<Path> files = Files.walk(path)) {
                        return files.anyMatch(p -> p.toString().contains(internalPath));
                    } catch (Exception e) {
                        return false;
                    }
                }))
                .findFirst();
    }

    /**
     * Groups are tested in order and the first hit wins, using substrings of the simple name. For
     * example, NoSuchMethodError gives UPDATE_MOD, NullPointerException gives BUG_IN_MOD, and
     * ClassCastException gives MOD_CONFLICT. A RuntimeException wrapping a NullPointerException
     * gives UNKNOWN, since only the outer class is checked.
     */
    private static CrashCategory categorize(Throwable cause) {
        String name = cause.getClass().getSimpleName();

        // Covers classes, methods or fields that are missing when the code runs.
        if (name.contains("ClassNotFound") ||
                name.contains("NoSuchMethod") ||
                name.contains("NoSuchField")) {
            return CrashCategory.UPDATE_MOD;
        }

        if (name.contains("NullPointer") ||
                name.contains("ArrayIndex") ||
                name.contains("IllegalState")) {
            return CrashCategory.BUG_IN_MOD;
        }

        if (name.contains("Mixin") ||
                name.contains("ClassCast") ||
                name.contains("IncompatibleClassChange")) {
            return CrashCategory.MOD_CONFLICT;
        }

        return CrashCategory.UNKNOWN;
    }
}
