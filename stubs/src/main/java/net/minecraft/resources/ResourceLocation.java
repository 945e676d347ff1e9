// Stand-in for Minecraft's ResourceLocation (host stand-in, written from the mod's calls).
package net.minecraft.resources;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final StreamCodec<ByteBuf, ResourceLocation> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);
    private final String namespace, path;

    private ResourceLocation(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            // This stub throws IllegalArgumentException, while Minecraft throws
            // ResourceLocationException, a RuntimeException that is not an
            // IllegalArgumentException, so catch blocks that name either type behave differently.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String ns, String path) { return new ResourceLocation(ns, path); }
    public static ResourceLocation withDefaultNamespace(String path) { return new ResourceLocation(DEFAULT_NAMESPACE, path); }
    public static ResourceLocation parse(String s) { return bySeparator(s, ':'); }
    public static ResourceLocation bySeparator(String s, char sep) {
        int i = s.indexOf(sep);
        return i < 0 ? withDefaultNamespace(s) : new ResourceLocation(i == 0 ? DEFAULT_NAMESPACE : s.substring(0, i), s.substring(i + 1));
    }
    public static ResourceLocation tryParse(String s) {
        try {
            return s == null ? null : parse(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    static boolean validNamespace(String s) { return s.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9'); }
    static boolean validPath(String s) { return s.chars().allMatch(c -> c == '/' || c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9'); }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) {
        return this == o || o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
