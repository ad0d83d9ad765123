// Stand-in for the game's Util (host stub): the platform's way to open a link, remembering the last address.
package net.minecraft;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.net.URI;

public class Util {
    private static volatile String lastOpenedUri;

    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase();
        if (name.contains("win")) {
            return OS.WINDOWS;
        }
        if (name.contains("mac")) {
            return OS.OSX;
        }
        return name.contains("linux") || name.contains("unix") ? OS.LINUX : OS.UNKNOWN;
    }

    // Stand-in: the address last given to openUri, or null.
    public static String lastOpenedUri() {
        return lastOpenedUri;
    }

    public enum OS {
        LINUX, WINDOWS, OSX, UNKNOWN;

        // Records the address and asks the desktop to browse it when there is one (never in headless runs).
        public void openUri(String uri) {
            lastOpenedUri = uri;
            if (GraphicsEnvironment.isHeadless()) {
                return;
            }
            Thread browse = new Thread(() -> {
                try {
                    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                        Desktop.getDesktop().browse(URI.create(uri));
                    }
                } catch (Exception ignored) {
                    // No browser: the address stays recorded.
                }
            }, "open-uri");
            browse.setDaemon(true);
            browse.start();
        }
    }
}
