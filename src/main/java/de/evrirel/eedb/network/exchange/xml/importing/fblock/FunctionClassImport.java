/*
 * Works out a function's classification from the element's children and stores the classification
 * name on the enclosing function. createBusinessObject finds the first Method or Property child
 * and uses the element name of that child's first child node as the class node name. It looks this
 * name up together with the ClassRef attribute in the MOST or BAP classification table.
 * appendToParent then hands the resulting name to the function and records a rejected name as an
 * error violation. An unknown name and ClassRef pair is reported, then looked up again by node
 * name alone.
 */
package de.evrirel.eedb.network.exchange.xml.importing.fblock;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassificationException;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassification;
import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassificationBAP;
import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassificationMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

/**
 * Import the FunctionClassification
 * 
 */
public class FunctionClassImport extends Import {

    /**
     * Set the function classification name
     */
    @Override
    public void appendToParent(ImportContext context) {
        // getBusinessObject holds the name returned by createBusinessObject, which is null when no
        // Method or Property child was found or when no lookup matched.
        try {
            getFunction().setFunctionClassificationName((String) getBusinessObject());
        } catch (AbstractFunctionClassificationException e) {
            ModelViolation modelViolation = new XMLModelViolation(
                "MostSpecific.WrongFunctionClassification",
                ModelViolation.Severity.Error,
                (ElementWithPosition)getDocumentNode(),
                e);
            addModelViolation(context, modelViolation);
        }       
    }  

    @Override
    public Object createBusinessObject(ImportContext importContext) {
        // Stays null if no child is a Method or Property element, and the method then returns
        // null.
        XmlFunctionClassification xmlFC = null;
        for (Object importNode1 : getChildNodes()) {
            // Each child import node is cast to DefaultImport, so every child of this element must
            // be handled by DefaultImport.
            DefaultImport defaultImportNode1 = (DefaultImport) importNode1;
            String docName = defaultImportNode1.getDocumentNode().getName();
            if ("Method".equals(docName) || "Property".equals(docName)) {
                // Only the first child of the Method or Property node is read, and its element
                // name names the classification. A Method or Property with no children makes
                // next() throw NoSuchElementException.
                Object classificImportNodeObj = defaultImportNode1.getChildNodes().iterator().next();
                Import classificImportNode = (Import) classificImportNodeObj;
                String classNodeName = classificImportNode.getDocumentNode().getName();
                if (isMOST()) {
                    String classRef = getAttributeValue("ClassRef");
                    // Array-of-record references are rewritten to their plain array forms before
                    // the lookup, each with a warning. For example, class_array_of_record becomes
                    // class_array and raises
                    // MostSpecific.WrongFunctionClassificationArrayOfRecord.
                    if ("class_array_of_record".equals(classRef)) {
                        classRef = "class_array";
                        ModelViolation modelViolation = new XMLModelViolation(
                                "MostSpecific.WrongFunctionClassificationArrayOfRecord",
                                ModelViolation.Severity.Warning,
                                (ElementWithPosition)getDocumentNode());

                        addModelViolation(importContext, modelViolation);
                    } else if ("class_dynamic_array_of_record".equals(classRef)) {
                        classRef = "class_dynamic_array";
                        ModelViolation modelViolation = new XMLModelViolation(
                                "MostSpecific.WrongFunctionClassificationDynamicArrayOfRecord",
                                ModelViolation.Severity.Warning,
                                (ElementWithPosition)getDocumentNode());

                        addModelViolation(importContext, modelViolation);
                    } else if ("class_long_array_of_record".equals(classRef)) {
                        classRef = "class_long_array";
                        ModelViolation modelViolation = new XMLModelViolation(
                                "MostSpecific.WrongFunctionClassificationLongArrayOfRecord",
                                ModelViolation.Severity.Warning,
                                (ElementWithPosition)getDocumentNode());

                        addModelViolation(importContext, modelViolation);
                    }

                    // Looks up the class node name together with the ClassRef value, which may
                    // have been rewritten above. A null result means the pair is unknown.
                    xmlFC = XmlFunctionClassificationMOST.forClassID(classNodeName,
                            classRef);
                    if (xmlFC == null) {
                        ModelViolation modelViolation = new XMLModelViolation(
                                "Funktion.UnknownClassification",
                                (ElementWithPosition)getDocumentNode());
                        addModelViolation(importContext, modelViolation);
                        // After the unknown-classification violation, the lookup falls back to the
                        // node name alone. This may still return null, and then no name is
                        // returned.
                        xmlFC = XmlFunctionClassificationMOST.forNodeName(classNodeName);
                    }
                    
                    // For MOST properties, the Property element's Notification attribute is parsed
                    // with Boolean.valueOf. Any value other than a case-insensitive "true" gives
                    // false, and an absent attribute leaves the flag untouched.
                    if ("Property".equals(docName)) {
                        MOSTFunction mostFunction = (MOSTFunction) getFunction();
                        String propertyNotificationString = defaultImportNode1.getDocumentNode().getAttributeValue("Notification");
                        if (propertyNotificationString != null) {
                            Boolean propertyNotificationBool = Boolean.valueOf(propertyNotificationString);
                            mostFunction.setPropertyNotification(propertyNotificationBool);
                        }
                    }

                } else {
                    // On the BAP path the ClassRef attribute is used unchanged, with no
                    // array-of-record rewriting and no warnings about it.
                    xmlFC = XmlFunctionClassificationBAP.forClassID(classNodeName,
                            getAttributeValue("ClassRef"));
                    if (xmlFC == null) {
                        ModelViolation modelViolation = new XMLModelViolation(
                                "Funktion.UnknownClassification",
                                (ElementWithPosition)getDocumentNode());
                        addModelViolation(importContext, modelViolation);
                        xmlFC = XmlFunctionClassificationBAP.forNodeName(classNodeName);
                    }
                }
                // Only the first Method or Property child decides the classification, and any
                // later ones are ignored.
                break;
            }
        }
        // Returns the classification's name string, or null when no classification was found.
        return xmlFC != null ? xmlFC.getName() : xmlFC;
    }

    @Override
    protected FunctionClassImport getFunctionClassImport() {
        return this;
    }
}
