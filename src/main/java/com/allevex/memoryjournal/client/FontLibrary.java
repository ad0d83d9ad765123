/*
 * Lists the font families that Java AWT can see, computed once and shared. families builds the
 * list lazily with double-checked locking on a volatile field, so the scan runs only once even
 * when several threads ask at the same time. available tests a name against that list.
 */
package com.allevex.memoryjournal.client;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FontLibrary {
    private static volatile List<String> cached;

    private FontLibrary() {
    }

    public static List<String> families() {
        List<String> result = cached;
        if (result == null) {
            synchronized (FontLibrary.class) {
                result = cached;
                if (result == null) {
                    List<String> names = new ArrayList<>();
                    try {
                        for (String name : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
                            if (name != null && !name.isBlank()) {
                                names.add(name);
                            }
                        }
                    } catch (Throwable ignored) {
                        names.add("Serif");
                        names.add("SansSerif");
                        names.add("Monospaced");
                    }
                    // The sort ignores case, and the list is then made unmodifiable before it is
                    // published to other callers.
                    Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
                    result = Collections.unmodifiableList(names);
                    cached = result;
                }
            }
        }
        return result;
    }

    public static boolean available(String family) {
        // Matching is exact and case-sensitive; a null or empty name returns false without
        // starting the scan.
        return family != null && !family.isEmpty() && families().contains(family);
    }
}
