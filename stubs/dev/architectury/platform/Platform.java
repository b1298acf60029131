// Stand-in for Architectury's Platform: the game folder, set by the host before the mods start.
package dev.architectury.platform;

import java.nio.file.Path;

public final class Platform {
    private static Path gameFolder = Path.of(".");

    public static Path getConfigFolder() {
        return gameFolder.resolve("config");
    }

    /** Host: where this game keeps its config and world. */
    public static void setGameFolder(Path folder) {
        gameFolder = folder;
    }
}
