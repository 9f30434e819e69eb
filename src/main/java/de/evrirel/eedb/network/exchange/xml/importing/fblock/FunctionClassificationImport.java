/*
 * After the inherited conversion, reads the Length attribute as an integer and sets it as the
 * length of the enclosing function. A missing or non-numeric Length makes Integer.valueOf throw
 * NumberFormatException. That exception is swallowed, so the function keeps its earlier length.
 * For example, Length="8" sets 8, while Length="x" changes nothing.
 */
package de.evrirel.eedb.network.exchange.xml.importing.fblock;

import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

/**
 * Import the FunctionClassification
 * 
 */
public class FunctionClassificationImport extends Import {

    @Override
    public void basicUniqueConvert(ImportContext pContext) {
        super.basicUniqueConvert(pContext);
        try { 
            Integer length = Integer.valueOf(getAttributeValue("Length"));
            getFunction().setLength(length);
        } catch (NumberFormatException ex) {
            // missing or invalid length is ignored
        }
    }

    @Override
    public FunctionClassificationImport getFunctionClassificationImport() {
        return this;
    }
}
