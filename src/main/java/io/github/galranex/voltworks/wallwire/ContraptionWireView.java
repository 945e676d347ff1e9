/*
 * Gives read access to a list of drawable wire routes and an associated UUID.
 */
package io.github.galranex.voltworks.wallwire;

import java.util.List;
import java.util.UUID;

public interface ContraptionWireView {
    List<ContraptionWires.Drawn> voltworks$drawn();

    UUID voltworks$frozenId();
}
