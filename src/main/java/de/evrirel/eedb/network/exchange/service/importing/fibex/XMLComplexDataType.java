/*
 * Narrows XMLDataType to FIBEX complex data type elements and leaves the business object type
 * open. It only passes the model and XML element up.
 */
package de.evrirel.eedb.network.exchange.service.importing.fibex;

import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.exchange.service.importing.ServiceImportModel;

import fibex4.net.asam.xml.fbx.COMPLEXDATATYPETYPE;

public abstract class XMLComplexDataType<T extends AbstractDataType> extends XMLDataType<COMPLEXDATATYPETYPE, T>
{
    public XMLComplexDataType(ServiceImportModel model, COMPLEXDATATYPETYPE xmlElement)
    {
        super(model, xmlElement);
    }

}
