package io.github.galranex.voltworks.sim.solver;

import org.ejml.data.DMatrixRMaj;
import org.ejml.dense.row.factory.LinearSolverFactory_DDRM;
import org.ejml.interfaces.linsol.LinearSolverDense;

/**
 * Dense LU solver (EJML). Keeps the factorisation of the last converged Jacobian so that sensitivities can be probed
 * with {@link #solveLinearized} (e.g. a unit right-hand side on a source row, whose row reads V+ − V− = E).
 */
public class JavaMNA implements IMNA {
    private LinearSolverDense<DMatrixRMaj> working;
    private LinearSolverDense<DMatrixRMaj> converged;
    private int size = -1;
    private boolean hasConverged;

    private void ensure(int n) {
        if (n == size) return;
        size = n;
        working = LinearSolverFactory_DDRM.lu(n);
        converged = LinearSolverFactory_DDRM.lu(n);
        hasConverged = false;
    }

    @Override
    public boolean solve(DMatrixRMaj a, DMatrixRMaj b, DMatrixRMaj x) {
        ensure(a.getNumRows());
        if (!working.setA(a)) return false;
        working.solve(b, x);
        return finite(x);
    }

    @Override
    public void markConverged() {
        var t = converged;
        converged = working;
        working = t;
        hasConverged = true;
    }

    /** Solves the last converged Jacobian for {@code rhs}; false when there is none or the result is not finite. */
    public boolean solveLinearized(DMatrixRMaj rhs, DMatrixRMaj out) {
        if (!hasConverged || rhs.getNumRows() != size) return false;
        converged.solve(rhs, out);
        return finite(out);
    }

    private static boolean finite(DMatrixRMaj x) {
        for (int i = 0; i < x.getNumElements(); i++) if (!Double.isFinite(x.get(i))) return false;
        return true;
    }
}
