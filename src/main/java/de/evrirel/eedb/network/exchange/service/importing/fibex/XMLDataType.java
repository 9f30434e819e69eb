/*
 * Base class for importing FIBEX data types. initXML records the package reference, short name,
 * description and ID, and marks the type as common when it has no package or belongs to the common
 * package. That mark decides where subclasses look for a same-named type to merge with: all common
 * types of the model, or the data types of the parent service. It also makes belongsToService
 * accept any service. saveInElement attaches the target to the parent service's business object
 * when the parent is an XMLServiceInterface.
 */
package de.evrirel.eedb.network.exchange.service.importing.fibex;

import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.exchange.service.importing.ServiceImportModel;

import fibex4.net.asam.xml.fbx.DATATYPETYPE;

import java.util.Collection;
import java.util.HashSet;

public abstract class XMLDataType<E extends DATATYPETYPE, T extends AbstractDataType> extends AbstractXMLElement<E, T>
{

    /**
     * ID of the package whose data types are treated as common.
     */
    public static String COMMON_PACKAGE = "Package_services";
    private String packageRef;
    private boolean isCommonDataType;

    public XMLDataType(ServiceImportModel model, E xmlElement)
    {
        super(model, xmlElement, null);
    }

    @Override
    protected void initXML(E dataType)
    {
        if (dataType.isSetPACKAGEREF())
        {
            packageRef = dataType.getPACKAGEREF().getIDREF();
        }
        setShortName(dataType.getSHORTNAME());
        setDescription(dataType.getDESCArray());
        this.setID(dataType.getID());
        // Example: a package reference of "Package_services", or no reference at all, makes the
        // type common, and any other reference keeps it service-specific.
        if (packageRef == null || packageRef.equals(COMMON_PACKAGE))
        {
            isCommonDataType = true;
        }
    }

    @Override
    protected void saveInElement(T dbObject)
    {
        super.saveInElement(dbObject);
        if (this.getParent() instanceof XMLServiceInterface)
            dbObject.setService(((XMLServiceInterface) getParent()).getElement());
    }

    /**
     * Returns <code>true</code> if this DataType has no package or is present in the common data package
     */
    public boolean isCommonDataType()
    {
        return isCommonDataType;
    }

    public String getPackageRef()
    {
        return packageRef;
    }

    /**
     * Returns all datatypes that could be merged with current datatype
     */
    protected Collection<AbstractDataType> getPossibleMergingSet()
    {
        Collection<AbstractDataType> possibleMergingSet = new HashSet<AbstractDataType>();
        if (isCommonDataType)
        {
            possibleMergingSet.addAll(getModel().getAllCommonDataTypes());
        }
        else
        {

            // For non-common types the parent must be an XMLServiceInterface. The set stays empty
            // while that service has no business object.
            Service service = ((XMLServiceInterface) this.getParent()).getElement();
            if (service != null)
            {
                possibleMergingSet.addAll(service.getDataTypes());
            }
        }
        return possibleMergingSet;
    }

    @Override
    public boolean belongsToService(Service service)
    {
        // Common types report membership in whatever service is passed. Other types defer to the
        // base class check.
        if (isCommonDataType)
        {
            return true;
        }
        else
        {
            return super.belongsToService(service);
        }
    }
}
