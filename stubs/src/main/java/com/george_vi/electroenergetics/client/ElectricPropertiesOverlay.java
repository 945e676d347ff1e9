// Stand-in for Electro Energetics' ElectricPropertiesOverlay (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.client;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;

/** The wire-tool overlay's state (drawing is a no-op here): hovered node, connection flags and the ammeter reading. */
public class ElectricPropertiesOverlay {
    public static final ElectricPropertiesOverlay INSTANCE = new ElectricPropertiesOverlay();

    public boolean invalidConnection;
    public boolean connectionTooLong;
    private InWorldNode hoveredNode;
    private float ammeter;

    public void setHoveredNode(InWorldNode node) {
        hoveredNode = node;
    }

    public void removeHoveredNode() {
        hoveredNode = null;
    }


    public void setAmmeter(float amperes) {
        ammeter = amperes;
    }

}
