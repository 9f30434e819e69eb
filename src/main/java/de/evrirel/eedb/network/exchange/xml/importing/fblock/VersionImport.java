/*
 * Copies a Version element's release, date, author, company and modifications into the function
 * catalog attributes held by the XML factory. This happens only when the application runs as the
 * MOST editor and the context is not an XML import; otherwise the element has no effect. A date
 * that does not parse is recorded as a violation against the Date child, and the remaining fields
 * are still copied.
 */
package de.evrirel.eedb.network.exchange.xml.importing.fblock;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.exchange.xml.IncorrectDateModelViolation;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;
import de.evrirel.eedb.network.factory.XMLFactory;

import java.text.ParseException;

import org.jdom.Element;

/**
 * Define the import of a version object
 * 
 * <pre>
 * &lt;Version&gt;
 *   &lt;Release&gt;...&lt;/Release&gt;
 *   &lt;Date&gt;...&lt;/Date&gt;
 *   &lt;Author&gt;...&lt;/Author&gt;
 *   &lt;Company&gt;...&lt;/Company&gt;
 *   &lt;Modification&gt;
 *     &lt;Change&gt;...&lt;/Change&gt;
 *     &lt;Reason&gt;...&lt;/Reason&gt;
 *   &lt;/Modification&gt;
 * &lt;/Version&gt;
 * </pre>
 * 
 */
public class VersionImport extends Import {

    @Override
    public void basicUniqueConvert(ImportContext pContext) {
        
        if (ApplicationContext.isMOSTEditor() && !pContext.isXmlImport()) {
        	// In this branch the context's factory is cast to XMLFactory, so it must be one.
        	XMLFactory xmlFactory = (XMLFactory) pContext.getFactory();
            FunctionCatalogAttributes functionCatalogAttributes = xmlFactory.getAttributes();
            functionCatalogAttributes.setNumber(getNamedPCdata("Release"));
            String dateString = getNamedPCdata("Date");
            try {
                functionCatalogAttributes.setDate(dateString);
            } catch (ParseException pe) {
                addModelViolation(pContext, new IncorrectDateModelViolation(dateString,
                        (ElementWithPosition)getDocumentNode().getChild("Date")));
            }
            // Author and Company are set even when empty or null, unlike AccessVersionImport,
            // which skips blank values.
            functionCatalogAttributes.setAuthor(getNamedPCdata("Author"));
            functionCatalogAttributes.setCompany(getNamedPCdata("Company"));
            // Previous modifications are cleared, so the list holds exactly one entry per
            // Modification child, in document order.
            functionCatalogAttributes.removeAllModifications();
            for (Object childObj : getDocumentNode().getChildren()) {
                Element childElement = (Element) childObj;
                if ("Modification".equals(childElement.getName())) {
                    Modification<?> modification = functionCatalogAttributes.addModification(null);
                    // Each modification takes its date from a fresh call to getNewElementDateTime
                    // on the context, not from one shared Date advanced by hand.
                    modification.setDate(pContext.getNewElementDateTime());

                    // Change and Reason children must exist, because getChild returns null when
                    // they are absent. Blank text leaves that field unset on the modification.
                    Element changeElement = childElement.getChild("Change");
                    if (changeElement.getText() != null && changeElement.getText().length() > 0) {
                        modification.setChange(changeElement.getText());
                    }
                    Element reasonElement = childElement.getChild("Reason");
                    if (reasonElement.getText() != null && reasonElement.getText().length() > 0) {
                        modification.setReason(reasonElement.getText());
                    }
                }
            }
        }

    }
}
