// Stand-in for the game's Language (host stub): English strings from every assets/*/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class Language {
    private static volatile Language instance;

    private final Map<String, String> strings;

    private Language(Map<String, String> strings) {
        this.strings = strings;
    }

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = new Language(load());
                l = instance;
            }
        }
        return l;
    }

    // The key itself when no file names it.
    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    /**
     * Reads the en_us.json of every namespace found on the classpath, where the game's default
     * language reads only its own; for a key named in two files, the file read last wins.
     */
    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        try {
            // Folders come from "assets", jars from their manifest (a jar may list no folder entries).
            for (URL url : Collections.list(loader.getResources("assets"))) {
                if (url.getProtocol().equals("file")) readFolder(Paths.get(url.toURI()), out);
                else if (url.getProtocol().equals("jar")) readJar(url, out);
            }
            for (URL url : Collections.list(loader.getResources("META-INF/MANIFEST.MF"))) {
                if (url.getProtocol().equals("jar")) readJar(url, out);
            }
        } catch (Exception e) {
            // Any unreadable or malformed file fails the whole load here, and the next getInstance
            // call tries again; the game's default language logs such a file and goes on.
            throw new IllegalStateException("Cannot read language files", e);
        }
        return out;
    }

    private static void readFolder(Path assets, Map<String, String> out) throws IOException {
        if (!Files.isDirectory(assets)) return;
        try (var namespaces = Files.list(assets)) {
            for (Path ns : (Iterable<Path>) namespaces::iterator) {
                Path file = ns.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(file)) {
                    try (InputStream in = Files.newInputStream(file)) {
                        read(in, out);
                    }
                }
            }
        }
    }

    private static void readJar(URL url, Map<String, String> out) throws IOException {
        File file;
        try {
            file = new File(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
        } catch (java.net.URISyntaxException e) {
            return;
        }
        if (!file.isFile()) return;
        try (JarFile jar = new JarFile(file)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry e = entries.nextElement();
                String[] parts = e.getName().split("/");
                if (parts.length == 4 && parts[0].equals("assets") && parts[2].equals("lang") && parts[3].equals("en_us.json")) {
                    try (InputStream in = jar.getInputStream(e)) {
                        read(in, out);
                    }
                }
            }
        }
    }

    private static void read(InputStream in, Map<String, String> out) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                out.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
