package net.minecraft.client.main;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_128;
import net.minecraft.class_310;

/** Stand-in for the game's start: makes the client, runs the mods' entry points and reports a crash. */
public class Main {

    public static void main(String[] args) throws IOException {
        int gameDirAt = List.of(args).indexOf("--gameDir") + 1;
        Path gameDir = Path.of(gameDirAt > 0 ? args[gameDirAt] : "");
        try {
            new class_310(gameDir);
            for (ModInitializer mod : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
                mod.onInitialize();
            }
            for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
                mod.onInitializeClient();
            }
        } catch (Throwable thrown) {
            String report = new class_128("Initializing game", thrown).asString();
            String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss"));
            Path file = gameDir.resolve("crash-reports/crash-" + time + "-client.txt");
            Files.createDirectories(file.getParent());
            Files.writeString(file, report);
            System.out.writeBytes(report.getBytes(StandardCharsets.UTF_8));
            System.exit(-1);
        }
    }
}
