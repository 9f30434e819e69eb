/*
 * Base class for imports named by the text of a child element: that name ends the position path
 * (as name plus a dot) and becomes the business object's name, and registration always goes
 * through registerUniqueBusinessObject.
 */
package de.evrirel.eedb.network.exchange.xml.importing;

import de.evrirel.eedb.network.businessobjects.Nameable;

import org.jdom.Element;

abstract public class AutarkyImport extends Import {

    abstract protected String getNameNodeTag();

    @Override
    public String getUnqualifiedName() {
        Element nameNode = getDocumentNode().getChild(getNameNodeTag());
        // Expects the child named by getNameNodeTag to be present in the document node.
        return nameNode.getText();
    }

    @Override
    protected String localPosition() {
        return getUnqualifiedName() + ".";
    }

    @Override
    protected void registerBusinessObject(ImportContext importContext) {
        registerUniqueBusinessObject(importContext);
    }

    @Override
    void setName() {
        // The business object built by createBusinessObject must implement Nameable.
        Nameable nameable = (Nameable) getBusinessObject();
        nameable.setName(getUnqualifiedName());
    }


}
