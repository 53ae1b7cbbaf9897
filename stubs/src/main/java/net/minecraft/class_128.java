package net.minecraft;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;

/** Stand-in for the game's crash report: a title and what was thrown. */
public class class_128 {

    private final String title;
    private final Throwable cause;

    public class_128(String title, Throwable cause) {
        this.title = title;
        this.cause = cause;
    }

    public Throwable method_564() {
        return cause;
    }

    public String asString() {
        StringWriter trace = new StringWriter();
        cause.printStackTrace(new PrintWriter(trace));
        // This omits the joke line and the system details that the game's report has.
        return "---- Minecraft Crash Report ----\n\nTime: " + LocalDateTime.now() + "\nDescription: " + title + "\n\n" + trace;
    }
}
