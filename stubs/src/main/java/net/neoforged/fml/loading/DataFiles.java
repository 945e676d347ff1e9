// Stand-in for the loader's data-pack reading (host stand-in, written from the mod's calls).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/**
 * Lists the resources of the class path (directories and jars, following jar Class-Path
 * manifests) and reads data/&lt;ns&gt;/&lt;dir&gt;/&lt;path&gt;.json files from them.
 */
public final class DataFiles {
    private static List<String> resources;

    private DataFiles() {
    }

    /** Every resource name on the class path (e.g. "data/voltworks/tags/item/x.json"). */
    public static synchronized List<String> resources() {
        if (resources != null) return resources;
        Set<String> out = new LinkedHashSet<>();
        Set<Path> seen = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (!entry.isEmpty()) scan(Paths.get(entry).toAbsolutePath().normalize(), out, seen);
        }
        resources = List.copyOf(out);
        return resources;
    }

    private static void scan(Path path, Set<String> out, Set<Path> seen) {
        if (!seen.add(path) || !Files.exists(path)) return;
        try {
            if (Files.isDirectory(path)) {
                try (Stream<Path> walk = Files.walk(path)) {
                    walk.filter(Files::isRegularFile).forEach(p -> out.add(path.relativize(p).toString().replace('\\', '/')));
                }
            } else if (path.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(path.toFile())) {
                    jar.stream().filter(e -> !e.isDirectory()).forEach(e -> out.add(e.getName()));
                    Manifest mf = jar.getManifest();
                    String cp = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
                    if (cp != null) {
                        for (String ref : cp.trim().split("\\s+")) {
                            if (ref.isEmpty()) continue;
                            Path p = ref.startsWith("file:") ? Paths.get(java.net.URI.create(ref)) : path.getParent().resolve(ref);
                            scan(p.toAbsolutePath().normalize(), out, seen);
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // Unreadable class path entries hold no data.
        }
    }

    /** data/&lt;ns&gt;/&lt;dir&gt;/&lt;path&gt;.json as id → parsed object, for every namespace. */
    public static Map<ResourceLocation, JsonObject> readJson(String dir) {
        Map<ResourceLocation, JsonObject> out = new LinkedHashMap<>();
        for (String name : resources()) {
            if (!name.startsWith("data/") || !name.endsWith(".json")) continue;
            int slash = name.indexOf('/', 5);
            if (slash < 0) continue;
            String ns = name.substring(5, slash);
            String rest = name.substring(slash + 1);
            if (!rest.startsWith(dir + "/")) continue;
            String path = rest.substring(dir.length() + 1, rest.length() - 5);
            JsonElement json = parse(name);
            if (json != null && json.isJsonObject()) out.put(ResourceLocation.fromNamespaceAndPath(ns, path), json.getAsJsonObject());
        }
        return out;
    }

    /** Tag files of one registry kind: tag id → its raw values ("ns:id" or "#ns:tag"). */
    public static Map<ResourceLocation, List<String>> readTags(String kind) {
        Map<ResourceLocation, List<String>> out = new LinkedHashMap<>();
        readJson("tags/" + kind).forEach((id, json) -> {
            List<String> values = new ArrayList<>();
            if (json.has("values")) {
                for (JsonElement v : json.getAsJsonArray("values")) {
                    // Tag entries may be plain strings or objects, and only the object's "id" is
                    // kept here; unlike the game's tag loader, which honours a "required": false
                    // entry and the file's "replace" flag, this reader ignores both.
                    values.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
                }
            }
            out.put(id, values);
        });
        return out;
    }

    private static JsonElement parse(String name) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = DataFiles.class.getClassLoader();
        try (InputStream in = cl.getResourceAsStream(name)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
