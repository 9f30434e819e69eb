/*
 * Reports a comparison context in which both isMOSTDTD and isMOSTXSD answer true and isFIBEX4MOST
 * answers false, for comparisons run against MOST XSD data.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;

public class MOSTXSDComparisonContext extends AbstractComparisonContext {
    public MOSTXSDComparisonContext() {
        super();
    }
    
    @Override
    public boolean isMOSTDTD() {
        return true;
    }
    
    @Override
    public boolean isMOSTXSD() {
        return true;
    }
    
    @Override
    public boolean isFIBEX4MOST() {
        return false;
    }
}
