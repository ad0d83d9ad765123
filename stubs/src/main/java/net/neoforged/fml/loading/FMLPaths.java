// Stand-in for FML's FMLPaths (host stub): the game directory (property memoryjournal.gameDir, else ./run).
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR;

    public Path get() {
        return Paths.get(System.getProperty("memoryjournal.gameDir", "run")).toAbsolutePath().normalize();
    }
}
