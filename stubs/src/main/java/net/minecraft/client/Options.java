// Stand-in for Minecraft's Options (host stand-in, written from the mod's calls).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

public class Options {
    public boolean hideGui;
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, "key.categories.gameplay");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    public KeyMapping[] keyMappings;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public Options() {
        // Only these five of the game's key mappings exist here, plus whatever
        // RegisterKeyMappingsEvent.REGISTERED holds when Options is built, since the array is
        // filled once.
        List<KeyMapping> keys = new ArrayList<>(List.of(keyUse, keyAttack, keyPickItem, keyShift, keyInventory));
        keys.addAll(RegisterKeyMappingsEvent.REGISTERED);
        keyMappings = keys.toArray(new KeyMapping[0]);
    }

    public CameraType getCameraType() { return cameraType; }
    public OptionInstance<Integer> fov() { return fov; }
}
