/*
 * Reads an FBlock class identifier from the element text. When the parent business object is a
 * BAPFBlock, it passes the identifier to that parent as a hex string; for any other parent type
 * the value is dropped.
 */
package de.evrirel.eedb.network.exchange.xml.importing.fblock;

import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

public class FBlockClassImport extends Import {

    @Override
    public void appendToParent(ImportContext importContext) {
        Object parentBO = getNamedBusinessObject("..");
        if (parentBO instanceof BAPFBlock) {
            BAPFBlock bapFBlock = (BAPFBlock) parentBO;
            try {
                // If the text is rejected with NumberFormatException, a
                // Protocol.FBlockClassIdentifierNotValid violation is recorded at this element
                // instead of aborting the import.
                bapFBlock.setClassIdAsHexString((String) getNamedBusinessObject("."));
            } catch (NumberFormatException nfe) {
                addModelViolation(importContext,new XMLModelViolation("Protocol.FBlockClassIdentifierNotValid",(ElementWithPosition)getDocumentNode()));
            }
        }
    }

    @Override
    public Object createBusinessObject(ImportContext importContext) {
        return getPCdata();
    }

}
