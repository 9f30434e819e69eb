/*
 * Turns an AccessVersion XML element into field values on the Version business object held by the
 * parent import node. It sets the access visibility from the Access attribute, copies the Release,
 * Date, Author and Company text, and rebuilds the version's modification list from the
 * Modification children. A bad access value or a date that does not parse is not thrown. Each is
 * recorded as a model violation in the import context, and the rest of the element is still
 * imported.
 */
package de.evrirel.eedb.network.exchange.xml.importing.fblock;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.Modification4Version;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.most.AccessVisibilityException;
import de.evrirel.eedb.network.businessobjects.most.AccessVisible;
import de.evrirel.eedb.network.exchange.xml.IncorrectDateModelViolation;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

import java.text.ParseException;
import java.util.Date;

import org.jdom.Element;

/**
 * Implementation of the import process.
 * 
 *  <AccessVersion Access="write">
 *       <Release>...</Release>
 *       <Date>...</Date>
 *       <Author>...</Author>
 *       <Company>...</Company>
 *       <Modification>
 *            <Change>...</Change>
 *            <Reason>...</Reason>
 *       </Modification>
 *  </AccessVersion>
 * 
 */
public class AccessVersionImport extends Import {

    @Override
    public void basicUniqueConvert(ImportContext pContext) {
        // The parent's business object is cast to both Version and AccessVisible, so it must
        // implement both or a ClassCastException ends the conversion.
        Object parentBO = getNamedBusinessObject("..");
        Version version = (Version) parentBO;

        String accessVisibility = getAttributeValue("Access");
        try {
            ((AccessVisible)parentBO).setAccessVisibilityAsString(accessVisibility);
        } catch (AccessVisibilityException e) {
            // An Access value the setter rejects becomes an error-severity violation at this
            // element's position, and the import goes on with the remaining fields.
            ModelViolation modelViolation = new XMLModelViolation(
                "MostSpecific.WrongAccessVisibility",
                ModelViolation.Severity.Error,
                (ElementWithPosition)getDocumentNode(),
                e);
            addModelViolation(pContext, modelViolation);
        }

        version.setNumber(getNamedPCdata("Release"));
        String dateString = getNamedPCdata("Date");
        try {
            // A date that fails to parse is reported against the Date child element rather than
            // the AccessVersion element, so the violation points at the offending value.
            version.setDate(dateString);
        } catch (ParseException pe) {
            IncorrectDateModelViolation incorrectDateMV = new IncorrectDateModelViolation(dateString,
                (ElementWithPosition)getDocumentNode().getChild("Date"));

            addModelViolation(pContext, incorrectDateMV);
        }
        String author = getNamedPCdata("Author");
        // A missing or empty Author or Company is skipped, so the version keeps any value it
        // already had for that field.
        if (author != null && author.length() > 0)
            version.setAuthor(author);

        String company = getNamedPCdata("Company");
        if (company != null && company.length() > 0)
            version.setCompany(company);

        // Existing modifications are removed first, so the list ends up holding one entry per
        // Modification child, in document order.
        version.removeAllModifications();
        // One Date object from the context serves all modifications. It is moved forward in place
        // by 1000 ms after each Modification, so with a start time t the loop passes t, then t+1s,
        // then t+2s to setDate.
        Date date = pContext.getNewElementDateTime();
        for (Object childObj : getDocumentNode().getChildren()) {
            Element childElement = (Element) childObj;
            if ("Modification".equals(childElement.getName())) {
                Modification4Version modification = version.addModification(null);
                modification.setDate(date);

                // Change and Reason children are required here, because JDOM's getChild returns
                // null when the child is absent. Blank text leaves that field unset on the
                // modification.
                Element changeElement = childElement.getChild("Change");
                if (changeElement.getText() != null && changeElement.getText().length() > 0)
                    modification.setChange(changeElement.getText());

                Element reasonElement = childElement.getChild("Reason");
                if (reasonElement.getText() != null && reasonElement.getText().length() > 0)
                    modification.setReason(reasonElement.getText());

                date.setTime(date.getTime() + 1000);
            }
        }

    }

}
