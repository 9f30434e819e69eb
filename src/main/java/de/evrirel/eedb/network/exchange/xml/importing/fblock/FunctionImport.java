/*
 * Creates the Function business object, a MOSTFunction for MOST input and a BAPFunction otherwise,
 * and appends it to the enclosing FBlock. For MOST input it also reads the Virtual flag from the
 * element and the Wellknown and Occurrence values from its FunctionID child. An obsolete
 * FunctionSection attribute produces a single warning per import context. postProcessing switches
 * off row and column access for array classifications that are not array-of-record, then runs the
 * inherited post-processing.
 */
package de.evrirel.eedb.network.exchange.xml.importing.fblock;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.importing.AutarkyImport;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Import the Function business object. If the root elements are MOST, then a MOSTFunction object is created,
 * otherwise a BapFunction.
 * 
 */
public class FunctionImport extends AutarkyImport {
    /**
     * Append this function to it's parent
     */
    @Override
    public void appendToParent(ImportContext importContext) {
        // getFBlock resolves the enclosing FBlock and getFunction resolves this node's function.
        // The function is registered with the FBlock here.
        getFBlock().addFunction(getFunction());
    }
    
    @Override
    public Object createBusinessObject(ImportContext importContext) {
        AbstractFunction function;
        if (isMOST()) {
            function = instanciateClass(importContext, MOSTFunction.class);
        } else {
            function = instanciateClass(importContext, BAPFunction.class);
        }
        
        // The ImportContext flag lets the FunctionSection warning fire only for the first function
        // that carries the attribute. Later functions in the same import add no further warnings.
        if (getFunctionSectionName() != null) {
            if (!importContext.isFoundRedundantFunctionSection()) {
                importContext.setFoundRedundantFunctionSection(true);
                addModelViolation(importContext,
                    new XMLModelViolation(
                        "MostSpecific.ObsoleteFunctionSections",
                        ModelViolation.Severity.Warning,
                        (ElementWithPosition)getDocumentNode()));
            }
        }

        if (isMOST()) {
            MOSTFunction mostFunction = (MOSTFunction) function;
            // Virtual is read from the function element itself, while Wellknown and Occurrence
            // below come from the FunctionID child. Boolean.valueOf maps anything but a
            // case-insensitive "true" to false.
            Attribute virtualAttribute = getDocumentNode().getAttribute("Virtual");
            if (virtualAttribute != null) {
                String virtualString = virtualAttribute.getValue();
                if (virtualString != null) {
                    Boolean virtualBool = Boolean.valueOf(virtualString);
                    mostFunction.setVirtual(virtualBool);
                }
            }
            
            String wellKnownString = getFunctionWellKnown();
            if (wellKnownString != null) {
                Boolean wellKnownBool = Boolean.valueOf(wellKnownString);
                mostFunction.setWellKnown(wellKnownBool);
            }

            String occurrenceString = getFunctionOccurrence();
            if (occurrenceString != null) {
                // The Occurrence text is mapped through MOSTFunction.Occurrence.lookup, and the
                // result is passed to the setter as returned.
                MOSTFunction.Occurrence occurrence = MOSTFunction.Occurrence.lookup(occurrenceString);
                mostFunction.setOccurrence(occurrence);
            }
        }
        
        return function;
    }

    @Override
    protected FunctionImport getFunctionImport() {
        return this;
    }

    
    /**
     * Needs a FunctionID child: getChild returns null without one, and the attribute read then
     * throws. The same holds for the Wellknown and Occurrence readers below.
     */
    private String getFunctionSectionName() {
        Element functionIdNode = getDocumentNode().getChild("FunctionID");
        return functionIdNode.getAttributeValue("FunctionSection");
    }
    
    @Override
    protected String getNameNodeTag() {
        return "FunctionName";
    }

    @Override
    protected boolean isContainedInCollectionImport() {
        return false;
    }

    private String getFunctionWellKnown() {
        Element functionIdNode = getDocumentNode().getChild("FunctionID");
        return functionIdNode.getAttributeValue("Wellknown");
    }
    private String getFunctionOccurrence() {
        Element functionIdNode = getDocumentNode().getChild("FunctionID");
        return functionIdNode.getAttributeValue("Occurrence");
    }

    /**
     * post-process function to adjust row and column access
     */
    @Override
    public void postProcessing(ImportContext context) throws ModelViolation {
        // This is a case-sensitive substring test on the classification name, so the name must
        // already be set when post-processing runs.
        boolean isArray = getFunction().getFunctionClassificationName().contains ("Array");

        // Plain arrays lose both row and column access. Array-of-record classifications and
        // non-array functions keep their access flags.
        if (isArray && !getFunction().isArrayOfRecordClassification()) {
            getFunction().setAccessByColumn(false);
            getFunction().setAccessByRow(false);
        }

        // The inherited post-processing runs only after the access flags have been adjusted.
        super.postProcessing(context);
    }   

}
