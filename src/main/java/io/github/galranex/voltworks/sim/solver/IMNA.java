package io.github.galranex.voltworks.sim.solver;

import org.ejml.data.DMatrixRMaj;

/** Solves the network's modified-nodal-analysis system. */
public interface IMNA {
    /** Solves {@code a·x = b}; false when the system is singular or the result is not finite. */
    boolean solve(DMatrixRMaj a, DMatrixRMaj b, DMatrixRMaj x);

    /** Marks the last solved matrix as the converged Jacobian. */
    void markConverged();
}
