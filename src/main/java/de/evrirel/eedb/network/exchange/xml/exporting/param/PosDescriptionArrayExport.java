/*
 * Writes the FunctionClassDesc and PosDescription children for a function whose classification
 * property is an array, using the array's sub parameter as the leaf. The static entry points in
 * PosDescriptionExport set the element, function and classification property before calling either
 * method, and getArrayProperty reads that stored property back as an array property.
 * addPosDecription always writes one whole-array entry and adds a per-element entry only when the
 * function allows access by component. getNMax reads the array size directly from a function,
 * without an exporter instance.
 */
package de.evrirel.eedb.network.exchange.xml.exporting.param;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayProperty;

import org.jdom.Element;

/**
 * This is the exporter subclass for function arrays.
 * 
 */
public class PosDescriptionArrayExport extends PosDescriptionExport {

	/**
	 * <FunctionClassUsage>
	 *   <FunctionClassDesc>Array of $ArrayElementClass</FunctionClassDesc>
	 *
	 *   @see PosDescriptionExport#addFunctionClassDesc
	 */
	public void addFunctionClassDesc() {
		// A null sub parameter makes getFunctionClassificationNameFor return "", so the text
		// becomes just "Array of ".
		AbstractParameter leaf = getArrayProperty().getSubParameter();
		addTextedChildNode(getElement(), "FunctionClassDesc",
				"Array of " + getFunctionClassificationNameFor(leaf));
	}

	/**
	 * <FunctionClassUsage>
	 *   <PosDescription PosX="0"  PosY="#NULL#">{Param[1],...,Param[NMax]}</PosDescription>
	 *   [<PosDescription PosX="> 0"  PosY="#NULL#">{Param[x]}</PosDescription>]
	 *   </FunctionClassUsage>
	 *
	 *   @see PosDescriptionExport#addPosDecription
	 */
	public void addPosDecription() {
		Element posDescription = addChildNode(getElement(), "PosDescription");
		posDescription.setAttribute("PosX", "0");
		posDescription.setAttribute("PosY", "#NULL#");

		AbstractParameter leaf = getArrayProperty().getSubParameter();
		// A missing leaf gives an empty name, so the content becomes "{[1],...,[NMax]}". A leaf
		// named Pos gives "{Pos[1],...,Pos[NMax]}".
		String leafName = leaf == null ? "" : leaf.getName();

		StringBuffer bufferContent = new StringBuffer();
		bufferContent.append("{").append(leafName).append("[1],...,").append(
				leafName).append("[NMax]}");

		posDescription.addContent(bufferContent.toString());

		if (getFunction().isAccessByComponent()) {
			Element byComponentPosDescription = addChildNode(getElement(),
					"PosDescription");
			byComponentPosDescription.setAttribute("PosX", "> 0");
			byComponentPosDescription.setAttribute("PosY", "#NULL#");

			// A fresh buffer keeps the whole-array text out of the single-element entry, which for
			// Pos reads "{Pos[x]}".
			bufferContent = new StringBuffer();
			bufferContent.append("{").append(leafName).append("[x]}");

			byComponentPosDescription.addContent(bufferContent.toString());
		}
	}

	
	/**
	 * Callers rely on the stored property being an array property; any other type makes the cast
	 * throw ClassCastException.
	 */
	protected ParameterArrayProperty getArrayProperty() {
		return (ParameterArrayProperty) getClassificationProperty();
	}
	
	/**
	 * Finds the property the same way the factory does and returns "" when the function has
	 * neither an array nor a record property.
	 */
	public static String getNMax(AbstractFunction pFunction) {
		ParameterArrayProperty property = (ParameterArrayProperty) PosDescriptionExport
				.getClassificationProperty(pFunction);
		if (property == null) {
			return "";
		}
		return property.getSize();
	}
}
