/*
 * Subtracts the second operand from the first, evaluating both against the same variables.
 */
package io.github.galranex.voltworks.circuits.components;

class Subtract extends TwoValueExpr {
    public Subtract(Expression e1, Expression e2) {
        super(e1, e2);
    }

    @Override
    public float eval(IVarSet variables) {
        return e1.eval(variables) - e2.eval(variables);
    }
}
