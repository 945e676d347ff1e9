/*
 * Global simulation counters, held as LongAdders so several threads can add to them; reset clears
 * all three and records the game time, and -1 means no reset yet.
 */
package io.github.galranex.voltworks.board;

import java.util.concurrent.atomic.LongAdder;

/**
 * Board simulation stats; ns accumulators, reset on demand.
 */
public final class BoardStats {

    public static final LongAdder MAIN_NS = new LongAdder();

    public static final LongAdder SIM_NS = new LongAdder();
    
    public static final LongAdder BOARD_TICKS = new LongAdder();

    public static volatile long startTick = -1;

    private BoardStats() {
    }

    public static void reset(long gameTime) {
        MAIN_NS.reset();
        SIM_NS.reset();
        BOARD_TICKS.reset();
        startTick = gameTime;
    }
}
