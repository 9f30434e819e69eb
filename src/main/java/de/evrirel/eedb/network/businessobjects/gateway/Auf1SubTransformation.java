/*
 * Holds one sub-transformation of a 1-to-1 transformation that has no source data of its own. Its
 * source info, source port and timeout cycle are all read from the parent Auf1Transformation,
 * which is reached through the backTransformation holder. The parent sets that link through
 * primSetTransformation when it adds the sub-transformation and clears it when it removes it, so
 * these getters throw a NullPointerException while no parent is linked. The type is always KOP.
 */
package de.evrirel.eedb.network.businessobjects.gateway;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.global.Port;

import java.math.BigDecimal;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.eclipse.persistence.annotations.Customizer;
import org.eclipse.persistence.indirection.ValueHolder;

/**
 * Ein "übergebender" Teil einer Auf N Transformation. Beinhaltet die Transformationsdefinition für die Informationen der
 * tieferen Ebenen z.B. gibt es bei einer Auf2 Transformation ein übergebenes Paar Auf1SubTransformations, die Kinder
 * von der AufN Transformation.
 * 
 */
@Entity
@DiscriminatorValue(value = "Auf1SubTransformation")
@Customizer(DBObject.Customizer.class)
public class Auf1SubTransformation extends SubTransformation {

    /**
     * @see DBObject#DIFF_COMPONENTS
     */
    public static final String[] DIFF_COMPONENTS = { "sourceInfo", "sourcePort" };

    // =============================================== LifeCycle ==============================================

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        // A fresh holder starts empty, so getTransformation returns null until a parent registers
        // itself.
        backTransformation = new ValueHolder();
    }

    // =============================================== AndereKlassen ==============================================

    @Override
    public Auf1Transformation getTransformation() {
        return (Auf1Transformation) backTransformation.getValue();
    }

    /**
     * This is package-private so that only Auf1Transformation.addSubTransformation and
     * removeSubTransformation, which passes null, maintain the link from the parent side.
     */
    void primSetTransformation(final Auf1Transformation tp) {
        backTransformation.setValue(tp);
    }

    @Override
    public AbstractInfo getSourceInfo() {
        // Source info, source port and timeout cycle are shared with the parent, so changing them
        // on the parent changes every sub-transformation's view at once.
        return getTransformation().getSourceInfo();
    }

    @Override
    public Port getSourcePort() {
        return getTransformation().getSourcePort();
    }

    @Override
    public BigDecimal getTimeOutCycle() {
        return getTransformation().getTimeOutCycle();
    }

    @Override
    public Type getType() {
        // The type is constant here, whereas AusNSubTransformation keeps a settable type.
        return Type.KOP;
    }

}
