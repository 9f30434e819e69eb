/*
 * Parses a function catalog file with XMLBeans, rejects it when the schema it was read against is
 * not the 3.1.0 XSD, and passes the catalog to ImportHelperXSD31, which fills the ImportContext.
 * The result combines the business objects and the units that the context holds afterwards. The
 * constructor gives the inherited parser builder the same XSD name as its no-namespace schema
 * location.
 */
package de.evrirel.eedb.network.exchange.xml.fcat3.importing;

import com.mostcooperation.FunctionCatalogDocument;

import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;
import de.evrirel.eedb.network.exchange.xml.importing.ImportException;
import de.evrirel.eedb.network.exchange.xml.importing.ImporterMOSTWithXSD;
import de.tellevo.util.StringUtilities;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.apache.xmlbeans.XmlException;

public class ImporterMOSTWithXSD31 extends ImporterMOSTWithXSD {

    public ImporterMOSTWithXSD31() {
        super();
        builder.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation",
                "mostfcat_3_1_0.xsd");
    }

    @Override
    protected String getDtdName() {
        return "mostfcat_3_1_0.xsd";
    }  
    
    @Override
    public Collection convertToBusinessObjects(URL importFileURL, String versionNumber, ImportContext context) throws ImportException, IOException {
        FunctionCatalogDocument catalog = null;
        Collection res = new HashSet<Object>();
        try {
            catalog = FunctionCatalogDocument.Factory.parse(importFileURL);
            // The check runs before convert, so a catalog with the wrong schema stops before
            // anything enters the context; the returned name, possibly null, is later passed to
            // setDtdFilePath.
            String xsd=check(catalog);
            convert(catalog, context);
            setDtdFilePath(context, xsd);
        } catch (XmlException ex) {
            throw new ImportException(ex);
        } catch (IOException ex) {
            throw new ImportException(ex);
        }
        
        // Copying into a new list keeps the units from being added to the context's own business
        // object collection.
        Collection bizzObjects = new ArrayList(context.getBusinessobjects());
        bizzObjects.addAll(context.getUnits());
        return bizzObjects;
    }
    
    private void convert(FunctionCatalogDocument catalog, ImportContext context) throws ImportException {
        ImportHelperXSD31.importCatalog(catalog.getFunctionCatalog(), context);
    }
    
    private String check( FunctionCatalogDocument catalog ) throws ImportException {       
        // If there is no catalog or no schema type, xsd stays null and the name check below is
        // skipped.
        String xsd=(catalog==null||catalog.schemaType()==null)?null:catalog.schemaType().getSourceName();
        // The comparison ignores case, so "MOSTFCAT_3_1_0.XSD" passes; the error message gets the
        // found name as the first argument and the expected name as the second.
        if (xsd!=null && !StringUtilities.equals(xsd.toUpperCase(), getDtdName().toUpperCase())) {
            String wrongMOSTXSDName =  ExchangeResources.getString("Importer.error.wrongMOSTXSDName");
            Object[] args= new Object[2];
            args[0]=xsd; args[1]=getDtdName();
            String wrongMOSTDTDNameMsg = MessageFormat.format(wrongMOSTXSDName,args);
            throw new ImportException(wrongMOSTDTDNameMsg);          
        }
        return xsd;
    }
}
