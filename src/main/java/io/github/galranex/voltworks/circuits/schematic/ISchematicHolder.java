/*
 * Implemented by objects holding a circuit schematic and its name, which is declared non-null.
 */
package io.github.galranex.voltworks.circuits.schematic;

import org.jetbrains.annotations.NotNull;

public interface ISchematicHolder {
    CircuitSchematic getSchematic();

    void setSchematic(CircuitSchematic schematic);

    @NotNull String getSchematicName();

    void setSchematicName(String schematicName);
}
