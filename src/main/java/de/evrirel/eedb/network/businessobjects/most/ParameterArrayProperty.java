/*
 * Persists the variable array property as the "Array" row type of the shared parameter property
 * table, adding nothing to its abstract array base.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * the derived class for the variable array property
 */

@Entity
@Table(name="M_PARAM_PROP")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@DiscriminatorValue("Array")
public class ParameterArrayProperty extends AbstractParameterArrayProperty {
	
    public ParameterArrayProperty(AbstractParameterType pParameterType) {
		super(pParameterType);
	}


	/**
	 * No-argument constructor required by JPA when loading rows.
	 */
	public ParameterArrayProperty() {
		
	}

}
