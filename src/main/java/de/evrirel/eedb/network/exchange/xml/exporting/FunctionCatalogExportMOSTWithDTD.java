/*
 * Writes the MOST function catalog against fcat.dtd: documents get a FunctionCatalog DOCTYPE, and
 * the validator resolves entities through most/fcat.dtd.
 */
package de.evrirel.eedb.network.exchange.xml.exporting;

import de.evrirel.eedb.network.exchange.xml.DTDFileResolver;
import de.evrirel.eedb.network.factory.Factory;

import org.jdom.DocType;
import org.jdom.Document;

/**
 * Declares all necessary functions for the export into a (Most) XML function catlog
 */
public class FunctionCatalogExportMOSTWithDTD extends FunctionCatalogExportMOST {

    public FunctionCatalogExportMOSTWithDTD(Factory fct) {
        super(fct);
        getValidator().setEntityResolver(new DTDFileResolver(MOST_DIR + getDtdName()));
    }

    @Override
    protected String getDtdName() {
        return "fcat.dtd";
    }

    @Override
    protected void initDocType(Document document, String filePath) {
        // The file path becomes the DOCTYPE's system identifier.
        document.setDocType(new DocType("FunctionCatalog", filePath));
    }

}
