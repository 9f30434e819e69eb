package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * the derived class for the arraytype property
 */

@Entity
@Table(name = "M_PARAM_PROP")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@DiscriminatorValue("ArrayType")
public class ParameterArrayTypeProperty extends AbstractParameterArrayProperty {

    /**
     * the array of valid default sizes
     */
    public static final Integer[] ELEMENT_SIZES = new Integer[] {1,2,4};
	
    public ParameterArrayTypeProperty(AbstractParameterType pParameterType) {
		super(pParameterType);
	}


	protected ParameterArrayTypeProperty() {
		
	}


    /**
     * Left empty on purpose so that the array-type variant never receives a default size.
     */
    @Override
    protected void initDefaultSize() {
        // in this class default size is not available
    }
}
