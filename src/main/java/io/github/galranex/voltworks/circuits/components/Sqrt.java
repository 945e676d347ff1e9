/*
 * Square root of the operand, computed in double and narrowed to float; negatives give NaN.
 */
package io.github.galranex.voltworks.circuits.components;

class Sqrt extends OneValueExpr {
    public Sqrt(Expression e) {
        super(e);
    }

    @Override
    public float eval(IVarSet variables) {
        return (float) Math.sqrt(e.eval(variables));
    }
}
