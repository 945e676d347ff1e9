// Stand-in for Minecraft's Util (host stand-in, written from the mod's calls).
package net.minecraft;

public final class Util {
    private Util() {}


    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
}
