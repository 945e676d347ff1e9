package io.github.galranex.voltworks.circuits.components;

import io.github.galranex.voltworks.circuits.schematic.BoardContext;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

/** A part a player can use on the board (switches, buttons, knobs). Shapes are board-local, in blocks. */
public interface IInteractableComponent {
    /** Height of the board plate the parts sit on. */
    double PLATE = 0.125;

    VoxelShape getShape(@NotNull PlacedComponent component);

    InteractionResult use(BoardContext board, PlacedComponent component, Player player);

    /** Parts with a client screen open it instead of being used on the server. */
    default boolean hasClientScreen(PlacedComponent component) {
        return false;
    }

    /** The footprint's cells raised {@code height} blocks above the plate. */
    static VoxelShape extrudedFootprint(PlacedComponent component, float height) {
        var fp = component.footprint();
        return Shapes.box(component.x / 16.0, PLATE, component.y / 16.0,
                (component.x + fp.getWidth()) / 16.0, PLATE + height, (component.y + fp.getHeight()) / 16.0);
    }
}
