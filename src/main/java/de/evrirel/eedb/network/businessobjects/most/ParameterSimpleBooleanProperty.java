package de.evrirel.eedb.network.businessobjects.most;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Property of a simple boolean parameter with a length of 1.
 * 
 */
@Entity
@Table(name = "M_PARAM_PROP")
@DiscriminatorValue("SimpleBoolean")
public class ParameterSimpleBooleanProperty extends ParameterProperty {

    /**
     * Default constructor.
     */
    public ParameterSimpleBooleanProperty() {
        super();
    }

    /**
     * Constructor overloading
     * 
     * @param pType {@link AbstractParameterType}
     */
    public ParameterSimpleBooleanProperty(AbstractParameterType pType) {
        super(pType);
    }

    @Override
    public Integer getLength() {
        // A simple boolean always has length 1, whatever its type.
        return 1;
    }

    @Override
    public boolean isTypeBoolean() {
        return true;
    }
}
