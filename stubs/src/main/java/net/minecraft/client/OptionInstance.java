// Stand-in for Minecraft's OptionInstance (host stand-in, written from the mod's calls): a settable value.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() { return value; }
    public void set(T value) { this.value = value; }
}
