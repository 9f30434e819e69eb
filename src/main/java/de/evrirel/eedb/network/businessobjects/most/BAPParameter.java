package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;

import java.util.Collection;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The Class BAPParameter.
 */
@Entity
@Table(name = "M_PARAM")
@DiscriminatorValue("BAPParameter")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class BAPParameter extends AbstractParameter 
{

    /**
     * Parent and child classes used for versioning. A parameter can nest under another parameter.
     */
    private static final Class[] PARENT_VERSION_CLASSES   = { BAPFunction.class, BAPParameter.class };
    private static final Class[] CHILDREN_VERSION_CLASSES = { BAPParameter.class, MOSTUnit.class };

	/**
	 * Instantiates a new BAP parameter.
	 */
	public BAPParameter()
    {
		super();
	}

	/**
     * Instantiates a new BAP parameter.
     *
     * @param name the name
     */
    public BAPParameter(final String name) 
    {
        super(name);
    }    

    /**
     * Gets all of the BAP ParameterTypes.
     * 
     * @return all ParameterTypes
     */
    public static List getAllParameterTypes() 
    {
        return BAPParameterType.getAllNames();
    }

    public static Class[] getChildrenVersionClasses()
    {
        return CHILDREN_VERSION_CLASSES;
    }

    public static Class[] getParentVersionClasses()
    {
        return PARENT_VERSION_CLASSES;
    }


    /**
     * Reset the property type to the given type.
     * 
     * @param name the name of the type for the new ParameterProperty
     * @throws ParameterTypeException if the type does not exist
     */
    @Override
    public void resetPropertyType(final String name) 
    throws ParameterTypeException 
    {
        BAPParameterType type = BAPParameterType.named(name);
        resetProperty(type.newParameterProperty());
    }      

    public ParameterProperty getProperty() 
    {
        // A parameter without a property is lazily given a fresh Void property, the default type,
        // so this never returns null.
        if (property.getValue() == null) 
        {
            BAPParameterType type = BAPParameterType.getDefault();
            setProperty(type.newParameterProperty());
        }
        return (ParameterProperty) property.getValue();
    }

    public final Collection<SharedParameterReference> getSharedReferences()
    {
        // BAP parameters are never shared, matching isShared() returning false.
        throw new UnsupportedOperationException("dont try this for BAP");
    }

    @Override
    public boolean isShared() 
    {
        return false;
    }
}
