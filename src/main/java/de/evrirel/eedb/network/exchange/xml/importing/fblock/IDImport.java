/*
 * Reads a protocol identifier from the element text and passes it as a hex string to the parent
 * business object, which must implement ApplicationProtocolable.
 */
package de.evrirel.eedb.network.exchange.xml.importing.fblock;

import de.evrirel.eedb.network.businessobjects.ApplicationProtocolable;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

public class IDImport extends Import {

    @Override
    public void appendToParent(ImportContext importContext) {
        ApplicationProtocolable parentBO = (ApplicationProtocolable)getNamedBusinessObject("..");
        // The parent is cast without a type check. A value the setter rejects with
        // NumberFormatException becomes a Protocol.IdentifierNotValid violation at this element
        // rather than an exception.
        try {
            String protocolId = (String) getNamedBusinessObject(".");
            parentBO.setProtocolIdAsHexString(protocolId);
        } catch (NumberFormatException nfe) {
            addModelViolation(importContext,new XMLModelViolation("Protocol.IdentifierNotValid",(ElementWithPosition)getDocumentNode()));
        }
    }

    @Override
    public Object createBusinessObject(ImportContext importContext) {
        return getPCdata();
    }

}
