/*
 * Resolves the UnitRef attribute to a MOSTUnit through XmlUnit.getUnit with the import context,
 * then sets that unit on the parent business object, which must be a ParameterNumberProperty. The
 * unit is built in createBusinessObject and read back through getBusinessObject in appendToParent,
 * so creation must run first.
 */
package de.evrirel.eedb.network.exchange.xml.importing.fblock;

import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.exchange.xml.XmlUnit;
import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

/**
 * Implements the import of the unit
 * 
 */
public class UnitImport extends Import {

    @Override
    public void appendToParent(ImportContext context) {
        getNumberProperty().setUnit(getUnit());
    }

    @Override
    public Object createBusinessObject(ImportContext importContext) {
        return XmlUnit.getUnit(getRefString(), importContext);
    }

    private ParameterNumberProperty getNumberProperty() {
        return (ParameterNumberProperty) getNamedBusinessObject("..");
    }

    private String getRefString() {
        return getAttributeValue("UnitRef");
    }

    private MOSTUnit getUnit() {
        return (MOSTUnit) getBusinessObject();
    }

}
