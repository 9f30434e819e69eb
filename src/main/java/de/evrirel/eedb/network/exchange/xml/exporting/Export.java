/*
 * Extends the export tree by choosing a parameter export from the runtime class of a parameter's
 * property. A static map, filled once at class load, links each property class to its export
 * class. newParameterExport looks up that class and instantiates it by reflection, or falls back
 * to the generic export from newParameterPropertyExport, then wires in element, parent and export
 * type. Because the export type string travels from parent to child this way, isMOST gives the
 * same answer down the tree. getFunction climbs the parent chain to find the function.
 */
package de.evrirel.eedb.network.exchange.xml.exporting;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterCStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterLCStringProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStringProperty;
import de.evrirel.eedb.network.exchange.xml.exporting.param.ParameterPropertyExport;
import de.evrirel.eedb.network.exchange.xml.fcat.exporting.ParameterArrayLegacyPropertyExport;
import de.evrirel.eedb.network.exchange.xml.fcat.exporting.ParameterBitFieldPropertyExport;
import de.evrirel.eedb.network.exchange.xml.fcat.exporting.ParameterBooleanPropertyExport;
import de.evrirel.eedb.network.exchange.xml.fcat.exporting.ParameterCStreamPropertyExport;
import de.evrirel.eedb.network.exchange.xml.fcat.exporting.ParameterEnumerationPropertyExport;
import de.evrirel.eedb.network.exchange.xml.fcat.exporting.ParameterLengthCodedStringPropertyExport;
import de.evrirel.eedb.network.exchange.xml.fcat.exporting.ParameterNumberPropertyExport;
import de.evrirel.eedb.network.exchange.xml.fcat.exporting.ParameterPropertyExportMOST;
import de.evrirel.eedb.network.exchange.xml.fcat.exporting.ParameterRecordPropertyExport;
import de.evrirel.eedb.network.exchange.xml.fcat.exporting.ParameterShortStreamPropertyExport;
import de.evrirel.eedb.network.exchange.xml.fcat.exporting.ParameterStreamPropertyExport;
import de.evrirel.eedb.network.exchange.xml.fcat.exporting.ParameterStringPropertyExport;
import de.evrirel.eedb.network.util.DevelopmentError;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

public abstract class Export extends AbstractExport
{
    /**
     * Keys are exact property classes and lookup uses getClass, so a subclass of a mapped property
     * class finds no entry and gets the generic export.
     */
    private static Map<Class<?>, Class<?>> propertyExports;
    /**
     * getPropertyClass chooses this map only when isMOSTXSD31 returns true; initClass creates it
     * without entries.
     */
    private static Map<Class<?>, Class<?>> propertyExportsMOSTXSD31;

    static {
        initClass();
    }

    private String exportType = null;


    /**
     * Gets the Function attribute of the Export object by delegating to the parent export.
     *
     * @return Function attribute value.
     */
    public AbstractFunction getFunction() {
        // Recurses up through the parents, casting each to Export. The walk ends only at a
        // subclass that overrides this method; a parent that is null or not an Export ends it with
        // an exception.
        return ((Export) getParent()).getFunction();
    }


    private static void initClass() {
        propertyExports = new HashMap<Class<?>, Class<?>>();
        propertyExportsMOSTXSD31 = new HashMap<Class<?>, Class<?>>();
        propertyExports.put(ParameterBooleanProperty.class, ParameterBooleanPropertyExport.class);
        propertyExports.put(ParameterBitFieldProperty.class, ParameterBitFieldPropertyExport.class);
        propertyExports.put(ParameterEnumerationProperty.class, ParameterEnumerationPropertyExport.class);
        propertyExports.put(ParameterStringProperty.class, ParameterStringPropertyExport.class);
        propertyExports.put(ParameterLCStringProperty.class, ParameterLengthCodedStringPropertyExport.class);
        propertyExports.put(ParameterShortStreamProperty.class, ParameterShortStreamPropertyExport.class);
        propertyExports.put(ParameterCStreamProperty.class, ParameterCStreamPropertyExport.class);
        propertyExports.put(ParameterNumberProperty.class, ParameterNumberPropertyExport.class);
        propertyExports.put(ParameterArrayProperty.class, ParameterArrayLegacyPropertyExport.class);
        propertyExports.put(ParameterRecordProperty.class, ParameterRecordPropertyExport.class);
        propertyExports.put(ParameterStreamProperty.class, ParameterStreamPropertyExport.class);
    }


    /**
     * For example, with the default map a parameter whose property is a ParameterNumberProperty
     * gets a new ParameterNumberPropertyExport. A property class with no entry gets a
     * ParameterPropertyExportMOST by default.
     */
    protected Export newParameterExport(Element parentXmlElement, AbstractParameter childElement) {
        ParameterPropertyExport export;
        Class<?> propertyClass = childElement.getProperty().getClass();
        Class<?> exportClass = getPropertyClass(propertyClass);
        if (exportClass != null) {
            try {
                // Reflection needs a public no-argument constructor on each mapped export class;
                // failures are rethrown as DevelopmentError.
                export = (ParameterPropertyExport) exportClass.newInstance();
            } catch (InstantiationException e) {
                throw new DevelopmentError(e);
            } catch (IllegalAccessException e) {
                throw new DevelopmentError(e);
            }
            export.setElement(childElement);
        } else {
            // no specific property export found, use the generic one
            export = newParameterPropertyExport();
        }
        // Runs for both branches, so the generic export also receives the parameter, this export
        // as its parent and the same export type.
        export.setElement(childElement);
        export.setParent(this);
        export.setExportType(getExportType());
        return export;
    }


    private Class<?> getPropertyClass(Class<?> propertyClass) {
        // Because isMOSTXSD31 returns false here, lookups use propertyExports unless a subclass
        // overrides isMOSTXSD31.
        return isMOSTXSD31() ?
                propertyExportsMOSTXSD31.get(propertyClass) : propertyExports.get(propertyClass);
    }


    /**
     * Override point for the fallback export used when no export class is mapped.
     */
    protected ParameterPropertyExport newParameterPropertyExport() {
        return new ParameterPropertyExportMOST();
    }


    protected String getExportType() {
        return exportType;
    }


    public void setExportType(String exportType) {
        this.exportType = exportType;
    }


    protected boolean isMOST() {
        // Comparing from the literal side makes a null export type give false instead of an
        // exception.
        return "MOST".equals(exportType);
    }


    protected boolean isMOSTXSD31() {
        // XSD 3.1 export is disabled
        return false;
    }
}
