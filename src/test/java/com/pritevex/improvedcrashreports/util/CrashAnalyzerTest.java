/*
 * Unit tests for CrashAnalyzer.analyze: mods exposes two mod folders through the context class
 * loader, and each test passes a throwable whose stack is a list of class names, then checks the
 * blamed mod, the reported class or the category.
 */
package com.pritevex.improvedcrashreports.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CrashAnalyzerTest {

    /** Puts the mods "othermod", which also holds game and JDK classes, and the ignored "modmenu" on the class path. */
    @BeforeAll
    static void mods(@TempDir Path dir) throws Exception {
        for (String path : new String[] {"othermod/othermod/Thing", "othermod/net/minecraft/class_1", "othermod/java/util/Thing", "modmenu/modmenu/Thing"}) {
            Files.createDirectories(dir.resolve(path));
        }
        for (String id : new String[] {"othermod", "modmenu"}) {
            Files.writeString(dir.resolve(id + "/fabric.mod.json"), "{\"id\": \"" + id + "\", \"name\": \"\", \"version\": \"1\"}");
        }
        URL[] roots = {dir.resolve("othermod").toUri().toURL(), dir.resolve("modmenu").toUri().toURL()};
        // FabricLoader builds its mod list once, from the context loader, on its first
        // getInstance, so this loader must be set before that call. Its parent, the system loader,
        // also exposes this project's own mod.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(roots));
    }

    private static CrashAnalysisResult analyze(Throwable cause, String... classes) {
        // Frames keep the given order, so the first name becomes the top frame.
        cause.setStackTrace(Arrays.stream(classes).map(name -> new StackTraceElement(name, "run", null, 1)).toArray(StackTraceElement[]::new));
        return CrashAnalyzer.analyze(cause);
    }

    @Test
    void blamesTheModWithMostFrames() {
        // Two frames from this project's classes outnumber the one from othermod, so the project's
        // mod is blamed. The reported class is still the top frame.
        CrashAnalysisResult result = analyze(new RuntimeException(), "othermod.Thing", CrashAnalyzer.class.getName(), CrashCategory.class.getName());
        assertEquals("improvedcrashreports", result.mod().getMetadata().getId());
        assertEquals("othermod.Thing", result.crashClass());
    }

    @Test
    void countsNoIgnoredModOrGameFrame() {
        // Frames from the ignored modmenu go uncounted, and so do the game and JDK classes even
        // though othermod's folder holds them. That leaves no culprit.
        assertNull(analyze(new RuntimeException(), "modmenu.Thing", "modmenu.Thing", "net.minecraft.class_1", "java.util.Thing"));
    }

    @Test
    void categoryFollowsTheExceptionName() {
        assertEquals(CrashCategory.UPDATE_MOD, analyze(new NoSuchFieldError(), "othermod.Thing").category());
        assertEquals(CrashCategory.BUG_IN_MOD, analyze(new ArrayIndexOutOfBoundsException(), "othermod.Thing").category());
        assertEquals(CrashCategory.MOD_CONFLICT, analyze(new ClassCastException(), "othermod.Thing").category());
        assertEquals(CrashCategory.UNKNOWN, analyze(new RuntimeException(), "othermod.Thing").category());
    }
}
