/*
 * Tests the printed crash output end to end: crash builds a one-class mod whose client entry point
 * throws a chosen exception, runs Knot on it in a child JVM and returns the child's standard
 * output. The tests cover the summary, its Russian text, and the plain report when the thrower is
 * modmenu.
 */
package com.pritevex.improvedcrashreports;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CrashReportTest {

    /**
     * This is Maven Surefire's test class path, used both to compile the mod and as the child
     * JVM's class path. It is null when the tests run outside Surefire.
     */
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path");

    /**
     * JUnit makes a fresh folder for each test, but two crash calls in one test share it, so the
     * second call overwrites fabric.mod.json.
     */
    @TempDir
    Path dir;

    /** Starts the game with a mod whose client entry point throws, and returns the printed crash report. */
    private String crash(String id, String thrown, String options) throws Exception {
        Path mod = dir.resolve("mod"), source = mod.resolve(id + "/Entry.java");
        Files.createDirectories(source.getParent());
        Files.writeString(source, "package " + id + "; public class Entry implements net.fabricmc.api.ClientModInitializer {"
                + " public void onInitializeClient() { throw new " + thrown + "(); } }");
        // javac runs without -d, so Entry.class lands beside its source in mod/<id>, the folder
        // that matches its package. The compiler's exit code is not checked.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", CLASS_PATH, source.toString());
        Files.writeString(mod.resolve("fabric.mod.json"), "{\"id\": \"" + id + "\", \"name\": \"Test Mod\", \"version\": \"1\","
                + " \"entrypoints\": {\"client\": [\"" + id + ".Entry\"]}}");
        Files.writeString(dir.resolve("options.txt"), options);
        Process game = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), "-cp",
                CLASS_PATH + File.pathSeparator + mod, "net.fabricmc.loader.launch.Knot", "--gameDir", dir.toString()).start();
        // This blocks until the child closes its output, which Main does by exiting after it
        // prints the UTF-8 report.
        return new String(game.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    void summaryNamesTheModBeforeTheGameReport() throws Exception {
        String report = crash("brokenmod", "NullPointerException", "");
        assertTrue(report.startsWith("================ 💀 Improved Crash Reports"), report);
        assertTrue(report.contains("Likely cause: mod `brokenmod` (Test Mod)\n📄 Exception: NullPointerException\n"
                + "📍 Class: brokenmod.Entry\n💡 The mod appears to have an internal bug."), report);
        assertTrue(report.contains("Make a backup of your world"), report);
        assertTrue(report.contains("\n\n---- Minecraft Crash Report ----\n"), report);
        assertTrue(crash("oldmod", "NoSuchMethodError", "").contains("incompatible with Minecraft 1.20.1."));
    }

    @Test
    void russianWhenTheLanguageStartsWithRu() throws Exception {
        String report = crash("brokenmod", "IllegalStateException", "lang:RU_ru\n");
        assertTrue(report.contains("Проблемный мод: `brokenmod`") && report.contains("Важно:"), report);
    }

    @Test
    void gameReportUnchangedWithoutCulprit() throws Exception {
        assertTrue(crash("modmenu", "NullPointerException", "").startsWith("---- Minecraft Crash Report ----"));
    }
}
