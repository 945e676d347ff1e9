package io.github.galranex.voltworks.sim;

import io.github.galranex.voltworks.sim.node.INode;

import org.ejml.data.DMatrixRMaj;
import org.jetbrains.annotations.Nullable;

/**
 * Writes element contributions into the MNA matrix and right-hand side. Node rows are Kirchhoff current sums
 * (conductance times voltage = injected current); a null node is ground and is skipped.
 */
public final class Stamp {
    final DMatrixRMaj a;
    final DMatrixRMaj b;

    Stamp(DMatrixRMaj a, DMatrixRMaj b) {
        this.a = a;
        this.b = b;
    }

    private static int idx(@Nullable INode node) {
        return node == null ? -1 : node.getIndex();
    }

    public void add(int row, int col, double value) {
        if (row >= 0 && col >= 0) a.add(row, col, value);
    }

    public void rhs(int row, double value) {
        if (row >= 0) b.add(row, 0, value);
    }

    /** A conductance {@code g} between two nodes. */
    public void conductance(@Nullable INode i, @Nullable INode j, double g) {
        int p = idx(i), q = idx(j);
        add(p, p, g);
        add(q, q, g);
        add(p, q, -g);
        add(q, p, -g);
    }

    /** A fixed current {@code amps} flowing through the element from {@code from} to {@code to}. */
    public void current(@Nullable INode from, @Nullable INode to, double amps) {
        rhs(idx(from), -amps);
        rhs(idx(to), amps);
    }

    /** A current {@code gm·(V(c+) − V(c−))} flowing from {@code out+} to {@code out−}. */
    public void transconductance(@Nullable INode outPlus, @Nullable INode outMinus,
                                 @Nullable INode ctrlPlus, @Nullable INode ctrlMinus, double gm) {
        int op = idx(outPlus), om = idx(outMinus), cp = idx(ctrlPlus), cm = idx(ctrlMinus);
        add(op, cp, gm);
        add(op, cm, -gm);
        add(om, cp, -gm);
        add(om, cm, gm);
    }
}
