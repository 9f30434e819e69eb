/*
 * Stores the text of a Description element on the parent business object, which must implement
 * Descriptive. A null text leaves the parent's description unchanged.
 */
package de.evrirel.eedb.network.exchange.xml.importing.fblock;

import de.evrirel.eedb.network.businessobjects.Descriptive;
import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;
import de.tellevo.blocks.Block;

public class DescriptionImport extends Import {

    @Override
    public void appendToParent(ImportContext context) {
        Descriptive parentBO = (Descriptive) getNamedBusinessObject("..");
        String description = (String) getNamedBusinessObject(".");
        if (description != null)
            parentBO.setDescription(description);
    }

    @Override
    public void basicUniqueConvert(ImportContext context) {
        // The text is obtained through optional. appendToParent is called straight after because
        // it reads this value back through the "." name and the parent through "..".
        setBusinessObject(optional(new Block() {
            @Override
            public Object value() {
                return getPCdata();
            }
        }));

        appendToParent(context);
    }

}
