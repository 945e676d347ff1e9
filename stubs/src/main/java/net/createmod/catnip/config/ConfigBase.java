// Stand-in for catnip's ConfigBase (host stand-in, written from the mod's calls).
package net.createmod.catnip.config;

/** Config groups whose values hold their defaults (readable before any file is loaded) and can be set. */
public abstract class ConfigBase {
    public static class ConfigInt {
        private final String name;
        private int value;

        public ConfigInt(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public Integer get() { return value; }

        public void set(int value) { this.value = value; }

        public String getName() { return name; }
    }
}
