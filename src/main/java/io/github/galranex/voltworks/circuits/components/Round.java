/*
 * Expression that rounds its operand to the nearest integer, with halves rounded upward.
 */
package io.github.galranex.voltworks.circuits.components;

class Round extends OneValueExpr {
    public Round(Expression e) {
        super(e);
    }

    @Override
    public float eval(IVarSet variables) {
        return Math.round(e.eval(variables));
    }
}
