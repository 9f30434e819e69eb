package de.evrirel.eedb.network.exchange.xml.importing.fblock;

import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.exchange.xml.importing.AutarkyImport;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

/**
 * 
 * Import the FBlock business object. If the root elements are MOST, then a MOSTFBlock object is created, otherwise a BapFBlock.
 * 
 */
public class FBlockImport extends AutarkyImport {
    
    @Override
    public Object createBusinessObject(ImportContext importContext) {
        // The root protocol decides the concrete type, MOSTFBlock for MOST and BAPFBlock
        // otherwise.
        if (isMOST()) {
            return instanciateClass(importContext, MOSTFBlock.class);
        } else {
            return instanciateClass(importContext, BAPFBlock.class);
        }
    }

    /**
     * This import is the function block itself, so descendants that ask for the enclosing FBlock
     * import get this instance.
     */
    @Override
    protected FBlockImport getFBlockImport() {
        return this;
    }

    @Override
    protected String getNameNodeTag() {
        return "FBlockName";
    }
}
