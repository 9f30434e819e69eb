package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.exchange.xml.DTDFileResolver;
import de.evrirel.eedb.network.exchange.xml.XMLGlobals;
import de.evrirel.eedb.network.exchange.xml.exporting.FunctionCatalogExportMOST;
import de.evrirel.eedb.network.factory.Factory;

import org.jdom.Document;
import org.jdom.Namespace;

/**
 * Export into a (Most) XML function catalog validated against the schema 0.6.5 instead of the
 * DTD: the catalog is built like the DTD one, and the root names the schema in
 * xsi:noNamespaceSchemaLocation.
 */
public class FunctionCatalogExportMOSTXSD065 extends FunctionCatalogExportMOST {

    /**
     * Schema validators recognise these attributes by the namespace URI, not by the xsi prefix.
     */
    private static final Namespace XSI = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

    public FunctionCatalogExportMOSTXSD065(Factory fct) {
        // The superclass sets up the validator; the lines below switch it from DTD checking to
        // schema checking.
        super(fct);
        // The validator resolves the schema from the MOST directory, e.g. "most/mostfcat_0_6_5.xsd".
        getValidator().setEntityResolver(new DTDFileResolver(MOST_DIR + getDtdName()));
        // Without this feature the validator would not check the document against an XML Schema.
        getValidator().setFeature("http://apache.org/xml/features/validation/schema", true);
        // Gives the validator the schema name directly; the entity resolver above finds the file
        // in the MOST directory.
        getValidator().setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation",
                getDtdName());
    }

    @Override
    protected String getDtdName() {
        return XMLGlobals.XSD065_NAME_MOST;
    }

    /**
     * filePath is written into the output unchanged as the schema location.
     */
    @Override
    protected void initDocType(Document document, String filePath) {
        // No DOCTYPE: the root element names the schema file.
        document.getRootElement().setAttribute("noNamespaceSchemaLocation", filePath, XSI);
    }

}
