package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Stand-in for the game options: only the language, read from options.txt. */
public class class_315 {

    public String field_1883 = "en_us";

    public class_315(Path gameDir) throws IOException {
        Path file = gameDir.resolve("options.txt");
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file)) {
                if (line.startsWith("lang:")) {
                    field_1883 = line.substring("lang:".length());
                }
            }
        }
    }
}
