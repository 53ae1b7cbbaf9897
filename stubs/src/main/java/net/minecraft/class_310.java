package net.minecraft;

import java.io.IOException;
import java.nio.file.Path;

/** Stand-in for the game client: only its options. */
public class class_310 {

    private static class_310 instance;

    public final class_315 field_1690;

    public class_310(Path gameDir) throws IOException {
        field_1690 = new class_315(gameDir);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }
}
