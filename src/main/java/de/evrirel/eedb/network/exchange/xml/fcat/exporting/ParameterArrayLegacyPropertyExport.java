package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayProperty;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeBAP;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.param.ParameterPropertyParentExport;

import java.util.ArrayList;
import java.util.Collection;

import org.jdom.Element;

/**
 * Export of an array parameter in the legacy form: a TArray node with the maximum number of
 * elements (NMax), the name and description of the array, and the type of its element parameter
 * inside a TArrayType child.
 */
public class ParameterArrayLegacyPropertyExport extends ParameterPropertyExportMOST implements ParameterPropertyParentExport {

	@Override
	protected Element createTailXml(Element root, ExportContext context) {
		// The superclass creates the array node; everything below is added to that node.
		Element arrayNode = super.createTailXml(root, context);
		// The kind of array (e.g. "DynamicArray") is told by the TypeRef of the array node.
		String baseTypeString = getArrayProperty().getBaseTypeString();
		// With no base type string, or one the protocol mapping does not know, the array node gets
		// no TypeRef.
		if (baseTypeString != null) {
			// MOST and BAP map the same base type string through different type tables.
			XmlParameterType baseType = isMOST()
					? XmlParameterTypeMOST.forMOSTParameterType(getProperty().getType(), baseTypeString)
					: XmlParameterTypeBAP.forBAPParameterType(getProperty().getType(), baseTypeString);
			if (baseType != null) {
				arrayNode.setAttribute("TypeRef", baseType.getTypeID()); //$NON-NLS-1$
			}
		}
		arrayNode.setAttribute("NMax", getArrayProperty().getSize()); //$NON-NLS-1$
		addTextedChildNode(arrayNode, "TArrayName", getArrayProperty().getName()); //$NON-NLS-1$
		addTextedChildNode(arrayNode, "TArrayDesc", getArrayProperty().getDescription()); //$NON-NLS-1$
		return arrayNode;
	}

	/**
	 * The element parameter is the only child; an array without one has none.
	 */
	@Override
	protected Collection<?> getChildElements(ExportContext context) {
		// A new list on each call. When the array has no element parameter, the list stays empty
		// and no child is exported.
		Collection<AbstractParameter> answer = new ArrayList<AbstractParameter>();
		if (getArrayProperty().getSubParameter() != null) {
			answer.add(getArrayProperty().getSubParameter());
		}
		return answer;
	}

	@Override
	protected AbstractExport newChildExport(Element parentXmlElement, Object childElement) {
		// The cast holds because getChildElements only ever yields AbstractParameter objects.
		return newParameterExport(parentXmlElement, (AbstractParameter) childElement);
	}

	@Override
	public String getXmlParamTypeAsParent() {
		// Nodes exported under an array use this tag in place of their usual type node name.
		return "TArrayType"; //$NON-NLS-1$
	}

	protected ParameterArrayProperty getArrayProperty() {
		return (ParameterArrayProperty) getProperty();
	}
}
