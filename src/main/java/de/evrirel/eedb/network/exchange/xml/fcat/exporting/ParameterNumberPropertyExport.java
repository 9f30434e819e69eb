package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.most.NumberBigIntegerRange;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeBAP;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import java.math.BigInteger;

import org.jdom.Element;

/**
 * Export of a number parameter: a TNumber node whose BasisDataType child names the base type (e.g.
 * TUWord with TypeRef "type_unsigned_word"), followed by exponent, range, step and unit. Values
 * that are not set are written as empty text.
 */
public class ParameterNumberPropertyExport extends ParameterPropertyExportMOST {

	@Override
	protected Element createTailXml(Element root, ExportContext context) {
		// Unlike the other parameter exports, this one does not call super.createTailXml; it
		// builds its own TNumber node under root.
		Element numberNode = addChildNode(root, "TNumber"); //$NON-NLS-1$

		XmlParameterType baseType;
		if (isMOST()) {
			baseType = XmlParameterTypeMOST.forMOSTParameterType(getProperty().getType(), getNumberProperty().getBaseTypeString());
		} else {
			baseType = XmlParameterTypeBAP.forBAPParameterType(getProperty().getType(), getNumberProperty().getBaseTypeString());
		}
		// An unknown base type gives no BasisDataType child at all.
		if (baseType != null) {
			Element baseTypeNode = addChildNode(addChildNode(numberNode, "BasisDataType"), baseType.getTypeTag()); //$NON-NLS-1$
			baseTypeNode.setAttribute("TypeRef", baseType.getTypeID()); //$NON-NLS-1$
		}

		// Exponent, the range bounds and Step are always written, empty when unset, so every
		// TNumber has the same children in the same order.
		addTextedChildNode(numberNode, "Exponent", getNumberProperty().getExponentAsString()); //$NON-NLS-1$

		NumberBigIntegerRange range = getNumberProperty().getRange();
		// Each bound is formatted separately, so a range with only one bound set gives one empty
		// element.
		addTextedChildNode(numberNode, "RangeMin", range == null ? "" : toString(range.getLowestValue(), range.isHexFormat())); //$NON-NLS-1$ //$NON-NLS-2$
		addTextedChildNode(numberNode, "RangeMax", range == null ? "" : toString(range.getHighestValue(), range.isHexFormat())); //$NON-NLS-1$ //$NON-NLS-2$

		addTextedChildNode(numberNode, "Step", getNumberProperty().getStep() == null ? "" : getNumberProperty().getStep().toString()); //$NON-NLS-1$ //$NON-NLS-2$

		// The unit is referenced by its id from the unit definitions.
		if (getNumberProperty().getUnit() != null) {
			addChildNode(numberNode, "Unit").setAttribute("UnitRef", getNumberProperty().getUnit().getUnitId()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return numberNode;
	}

	/**
	 * A bound in the format it was entered in: hex as "0x" plus upper case digits, e.g. "0xFF",
	 * otherwise decimal; empty when the bound is not set.
	 */
	private static String toString(BigInteger value, boolean hexFormat) {
		if (value == null) {
			return "";
		}
		// For example, 255 gives "0xFF" in hex format and "255" otherwise. A negative value keeps
		// its sign after the prefix: -10 gives "0x-A".
		return hexFormat ? "0x" + value.toString(16).toUpperCase() : value.toString();
	}

	protected ParameterNumberProperty getNumberProperty() {
		return (ParameterNumberProperty) getProperty();
	}
}
