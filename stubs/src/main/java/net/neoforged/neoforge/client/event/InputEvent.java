// Stand-in for NeoForge's InputEvent (host stand-in, written from the mod's calls): posted by the stand-in Minecraft's input helpers.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    protected InputEvent() {}

    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaX, scrollDeltaY, mouseX, mouseY;
        private final boolean left, middle, right;

        public MouseScrollingEvent(double scrollDeltaX, double scrollDeltaY, boolean left, boolean middle,
                                   boolean right, double mouseX, double mouseY) {
            this.scrollDeltaX = scrollDeltaX;
            this.scrollDeltaY = scrollDeltaY;
            this.left = left;
            this.middle = middle;
            this.right = right;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        /**
         * Only the vertical delta can be read here; NeoForge also exposes the horizontal delta,
         * mouse position and buttons.
         */
        public double getScrollDeltaY() { return scrollDeltaY; }
    }

    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean handSwing = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public boolean isUseItem() { return button == 1; }
        public InteractionHand getHand() { return hand; }
        /**
         * The flag is stored but nothing here reads it back, unlike NeoForge's shouldSwingHand.
         */
        public void setSwingHand(boolean value) { handSwing = value; }
    }
}
