// Stand-in for Minecraft's KeyMapping (host stand-in, written from the mod's calls): clicks and held state set by a run through press()/release().
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping implements Comparable<KeyMapping> {
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private final IKeyConflictContext conflictContext;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext conflictContext, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.conflictContext = conflictContext;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        ALL.put(name, this);
    }

    /** Stand-in only: the key goes down once (one click, held until release()). */
    public void press() {
        clickCount++;
        isDown = true;
    }

    /** Stand-in only: the key comes up. */
    public void release() {
        isDown = false;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /**
     * NeoForge also requires the key's modifier to be active before reporting it down; this stub
     * checks only the conflict context.
     */
    public boolean isDown() {
        return isDown && conflictContext.isActive();
    }


    /**
     * The game asks the key for its display name; here printable codes become the character itself
     * and others a key.keyboard.<code> translation.
     */
    public net.minecraft.network.chat.Component getTranslatedKeyMessage() {
        int v = key.getValue();
        return v > 32 && v < 127 ? net.minecraft.network.chat.Component.literal(String.valueOf((char) v))
                : net.minecraft.network.chat.Component.translatable("key.keyboard." + v);
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }

    @Override
    public int compareTo(KeyMapping other) {
        int c = category.compareTo(other.category);
        return c != 0 ? c : name.compareTo(other.name);
    }
}
