/*
 * Builds the business object for collection parameter types and, when it is a collection property,
 * sets access flags on the function. The flags come from the function class's ClassRef and from
 * the position descriptions among the function classification's children. createBusinessObject
 * first lets the base import resolve the XML type and create the property, then chooses which
 * flags to set. For MOST, Record sets only component access, while Array, Dynamic Array and Long
 * Array set component, row and column access; for BAP only Array sets component access. Each flag
 * is true when at least one position description has the matching sign pair on its X and Y
 * positions.
 */
package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.ParameterCollectionProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassificationBAP;
import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassificationMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.FunctionClassImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.FunctionClassificationImport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Declared abstract, so only subclasses are instantiated; they inherit the access-flag handling
 * and the collection marker below.
 */
abstract class ParameterTypeCollectionImport extends ParameterTypeImport
{
    public ParameterTypeCollectionImport()
    {
        super();
    }

    public Object createBusinessObject(ImportContext pImportContext)
    {
        // The base call has to run first because it sets xmlType and creates the property whose
        // kind decides the branch below.
        Object bo = super.createBusinessObject(pImportContext);

        FunctionClassImport functionClassImport = getFunctionClassImport();
        // classRef is null when the ClassRef attribute is missing; no access flags are set then.
        String classRef = functionClassImport.getAttributeValue("ClassRef");

        if (bo instanceof ParameterCollectionProperty)
        {
            ParameterCollectionProperty collectionProp = (ParameterCollectionProperty) bo;

            if (classRef == null)
            {
                // Without a class reference no access flag is set.
            }
            else if (isMOST())
            {
                // Class IDs are compared for equality with the IDs looked up by classification
                // name, so a ClassRef that matches none of the listed names sets no flag at all.
                if (classRef.equals(
                    XmlFunctionClassificationMOST.forMOSTFunctionClassification("Record").getClassID()))
                {
                    getFunction().setAccessByComponent(isAccessByComponent());
                }
                else if (
                    classRef.equals(
                        XmlFunctionClassificationMOST.forMOSTFunctionClassification("Array").getClassID())
                        || classRef.equals(
                            XmlFunctionClassificationMOST
                                .forMOSTFunctionClassification("Dynamic Array")
                                .getClassID())
                        || classRef.equals(
                            XmlFunctionClassificationMOST
                                .forMOSTFunctionClassification("Long Array")
                                .getClassID()))
                {
                    // Example: with position descriptions (X positive, Y positive) and (X
                    // positive, Y negative), component and row access become true and column
                    // access false.
                    getFunction().setAccessByComponent(isAccessByComponent());
                    getFunction().setAccessByRow(isAccessByRow());
                    getFunction().setAccessByColumn(isAccessByColumn());
                }
            }
            else
            {
                if (classRef.equals(
                    XmlFunctionClassificationBAP.forBAPFunctionClassification("Array").getClassID()))
                {
                    getFunction().setAccessByComponent(isAccessByComponent());
                }
            }

            return collectionProp;
        }
        else
        {
            // A property of any other kind is reported as an error and replaced by an empty record
            // property, so the caller still gets an object back.
            addModelViolation(
                pImportContext,
                new XMLModelViolation(
                    "Parameter.TypeCollection",
                    ModelViolation.Severity.Error,
                    (ElementWithPosition) getDocumentNode()));
        }
        // Ignore type collection
        return new ParameterRecordProperty();
    }

    /**
     * Column access means some position description has a negative X and a positive Y.
     */
    private boolean isAccessByColumn()
    {
        return hasPosXNegativeAndPosYPositive();
    }

    /**
     * Row access means some position description has a positive X and a negative Y.
     */
    private boolean isAccessByRow()
    {
        return hasPosXPositiveAndPosYNegative();
    }

    /**
     * Component access means some position description is positive on both X and Y.
     */
    private boolean isAccessByComponent()
    {
        return hasPosXPositiveAndPosYPositive();
    }

    /**
     * Rebuilt on every call by scanning the function classification's child imports in order and
     * keeping those flagged as position descriptions. With no such children the list is empty, and
     * each of the has... checks below then returns false.
     */
    protected Collection<PosDescriptionImport> getPosDescriptions()
    {
        Collection<PosDescriptionImport> posDescriptions = new ArrayList<PosDescriptionImport>();
        FunctionClassificationImport fcImport = getFunctionClassificationImport();
        Iterator i = fcImport.getChildNodes().iterator();
        while (i.hasNext())
        {
            Import child = (Import) i.next();
            if (child.isPosDescription())
            {
                posDescriptions.add((PosDescriptionImport) child);
            }
        }
        return posDescriptions;
    }

    /**
     * Returns true at the first match. Each of the three checks rescans the children, so the MOST
     * array case scans them three times.
     */
    protected boolean hasPosXPositiveAndPosYPositive()
    {
        Iterator i = getPosDescriptions().iterator();
        while (i.hasNext())
        {
            PosDescriptionImport posDescription = (PosDescriptionImport) i.next();
            if (posDescription.isPosXpositive() && posDescription.isPosYpositive())
            {
                return true;
            }
        }
        return false;
    }

    protected boolean hasPosXPositiveAndPosYNegative()
    {
        Iterator i = getPosDescriptions().iterator();
        while (i.hasNext())
        {
            PosDescriptionImport posDescription = (PosDescriptionImport) i.next();
            if (posDescription.isPosXpositive() && posDescription.isPosYnegative())
            {
                return true;
            }
        }
        return false;
    }

    protected boolean hasPosXNegativeAndPosYPositive()
    {
        Iterator i = getPosDescriptions().iterator();
        while (i.hasNext())
        {
            PosDescriptionImport posDescription = (PosDescriptionImport) i.next();
            if (posDescription.isPosXnegative() && posDescription.isPosYpositive())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports true for every import in this hierarchy.
     */
    protected boolean isCollectionImport()
    {
        return true;
    }
}
