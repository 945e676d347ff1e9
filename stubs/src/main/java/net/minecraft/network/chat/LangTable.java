// Stand-in for Minecraft's language lookup (host stand-in): en_us.json files of every assets namespace on the class path.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

public final class LangTable {
    private LangTable() {}

    private static Map<String, String> table;

    /**
     * Only en_us.json files are read and merged into one table, built on first use, whatever
     * language is selected, so a key with no en_us entry resolves to itself, unlike the game,
     * which layers the selected language over en_us.
     */
    private static synchronized Map<String, String> table() {
        if (table != null) return table;
        Map<String, String> t = new HashMap<>();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = LangTable.class.getClassLoader();
        Set<String> namespaces = new TreeSet<>();
        try {
            for (Enumeration<URL> e = cl.getResources("assets/"); e.hasMoreElements(); ) {
                URL u = e.nextElement();
                if ("file".equals(u.getProtocol())) {
                    try (Stream<Path> s = Files.list(Path.of(u.toURI()))) {
                        s.filter(Files::isDirectory).forEach(p -> namespaces.add(p.getFileName().toString()));
                    }
                } else if (u.openConnection() instanceof JarURLConnection j) {
                    j.getJarFile().stream().map(x -> x.getName().split("/"))
                            .filter(p -> p.length >= 2 && p[0].equals("assets")).forEach(p -> namespaces.add(p[1]));
                }
            }
            for (String ns : namespaces) {
                for (Enumeration<URL> e = cl.getResources("assets/" + ns + "/lang/en_us.json"); e.hasMoreElements(); ) {
                    try (InputStreamReader r = new InputStreamReader(e.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                        o.entrySet().forEach(en -> t.put(en.getKey(), en.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException | RuntimeException ex) {
            // An unreadable file leaves its keys untranslated.
        }
        return table = t;
    }

    public static boolean has(String key) { return table().containsKey(key); }
    public static String getOrDefault(String key) { return table().getOrDefault(key, key); }

    /** Fills %s and %n$s with the arguments (components by their string); %% is a percent sign. */
    static String format(String pattern, Object[] args) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) { sb.append(c); continue; }
            char d = pattern.charAt(i + 1);
            if (d == '%') { sb.append('%'); i++; continue; }
            int j = i + 1, index = -1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                i = j + 1;
            } else if (d == 's') {
                index = next++;
                i++;
            } else { sb.append(c); continue; }
            if (index < 0 || index >= args.length) return pattern;
            Object a = args[index];
            // Arguments are flattened to plain text here, so a component argument loses its style
            // and the styles of its siblings, unlike the game's translatable contents, which keep
            // argument components as they are.
            sb.append(a instanceof Component comp ? comp.getString() : String.valueOf(a));
        }
        return sb.toString();
    }
}
