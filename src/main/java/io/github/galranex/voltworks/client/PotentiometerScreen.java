/*
 * Lets the player set a potentiometer's integer value with a slider and a Done button. The slider
 * only writes the screen's value field. Each tick compares it with sent and, when they differ,
 * pushes it to the local component and the server, so a drag sends at most one update per tick.
 * Closing flushes any change not yet sent.
 */
package io.github.galranex.voltworks.client;

import io.github.galranex.voltworks.circuits.components.PotentiometerComponent;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.network.UpdateComponentPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Slider screen for a placed {@link PotentiometerComponent}. Changes are applied to the
 * local {@link PlacedComponent}'s {@link PotentiometerComponent#VALUE} slot on the next
 * tick and sent to the server as an {@link UpdateComponentPayload}.
 */
public class PotentiometerScreen extends Screen {
    private final BlockPos pos;
    private final PlacedComponent placed;
    /**
     * Slider position as a whole percentage; sent is the last value pushed, and since both start
     * equal, opening and closing without moving sends nothing.
     */
    private int value;
    private int sent;

    public PotentiometerScreen(BlockPos pos, PlacedComponent placed) {
        super(Component.translatable("voltworks.gui.potentiometer.title"));
        this.pos = pos;
        this.placed = placed;
        this.value = placed.get(PotentiometerComponent.VALUE);
        this.sent = value;
    }

    @Override
    protected void init() {
        // The slider's fraction is value / 100, so a stored 37 starts at 0.37.
        addRenderableWidget(new AbstractSliderButton(this.width / 2 - 100, this.height / 2 - 10,
                200, 20, Component.empty(), value / 100.0) {
            {
                // Sets the label at construction so it shows the starting value instead of the
                // empty message.
                updateMessage();
            }

            @Override
            protected void updateMessage() {
                // Here value is the slider's own fraction, not the screen field, so 0.374 shows as
                // 37.
                setMessage(Component.translatable("voltworks.gui.potentiometer.value",
                        (int) Math.round(value * 100)));
            }

            @Override
            protected void applyValue() {
                // Only records the rounded percentage; tick does the sending.
                PotentiometerScreen.this.value = (int) Math.round(value * 100);
            }
        });
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(this.width / 2 - 50, this.height / 2 + 20, 100, 20)
                .build());
    }

    @Override
    public void tick() {
        // Comparing values rather than flagging a change means dragging away and back within one
        // tick sends nothing.
        if (value != sent) {
            send();
        }
    }

    private void send() {
        sent = value;
        // Apply locally too so the client sees the new value right away; the
        // server is updated by the payload below.
        placed.set(PotentiometerComponent.VALUE, value);

        CompoundTag tag = new CompoundTag();
        tag.put(PotentiometerComponent.VALUE.id().toString(), IntTag.valueOf(value));
        PacketDistributor.sendToServer(new UpdateComponentPayload(pos, placed.uuid,
                PotentiometerComponent.VALUE.id(), tag));
    }

    @Override
    public void render(GuiGraphics ctx, int mouseX, int mouseY, float partialTicks) {
        super.render(ctx, mouseX, mouseY, partialTicks);
        ctx.drawCenteredString(font, title, this.width / 2, this.height / 2 - 30, 0xFFFFFF);
    }

    @Override
    public void onClose() {
        // Sends a change made since the last tick, which would otherwise be lost on close.
        if (value != sent) {
            send();
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open.
        return false;
    }
}
