/*
 * Embeddable, inheritable holder for a GatewayMatrixType, persisted by enum name, that may either
 * carry its own value or inherit one. The text accessors map inheritance to null and parse names
 * back into the enum.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.tellevo.inheritable.InheritableNonNullValue;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Embeddable
@Access(AccessType.FIELD)
public class InheritableGatewayMatrixType extends InheritableNonNullValue<GatewayMatrixType> {

    @Enumerated(EnumType.STRING)
    private GatewayMatrixType val;

    public InheritableGatewayMatrixType() {
        this.val = null;
    }

    public InheritableGatewayMatrixType(GatewayMatrixType value) {
        setValue(value);
    }

    @Override
    public GatewayMatrixType getValue() {
        return val;
    }

    @Override
    protected void primSetValue(GatewayMatrixType t) {
        val = t;
    }

    @Override
    public InheritableGatewayMatrixType copy() {
        return (InheritableGatewayMatrixType) super.copy();
    }

    @Override
    public Class<?> getBaseClass() {
        return GatewayMatrixType.class;
    }

    public String getTLValue() {
        // Inheritance maps to null; otherwise the enum constant's name is returned.
        return getInherit() ? null : getValue().name();
    }

    public void setTLValue(String value) {
        // A null string switches the holder back to inheriting instead of storing a value.
        if (value != null) {
            try {
                setValue(GatewayMatrixType.valueOf(value));
            } catch (Exception e) {
                setValue(GatewayMatrixType.NONE);
            }
        } else {
            setInherit();
        }
    }
}
