/*
 * Exports one field of a record as a TRecordField element carrying the field index, name and
 * description. The field's parameter is then exported as its single child through the inherited
 * newParameterExport. As a parameter property parent, it supplies TRecordFieldType as its type
 * tag.
 */
package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.RecordFieldPosition;
import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;
import de.evrirel.eedb.network.exchange.xml.exporting.Export;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.param.ParameterPropertyParentExport;

import java.util.Collection;
import java.util.HashSet;

import org.jdom.Element;

public class RecordFieldPositionExport extends Export implements ParameterPropertyParentExport {

	@Override
	protected Element createLocalXml(ExportContext context) {
		Element tRecordFieldNode = new Element("TRecordField"); //$NON-NLS-1$
		// FieldIdx is the position rendered as a decimal integer, so the position must be set for
		// intValue() to succeed.
		tRecordFieldNode.setAttribute("FieldIdx", Integer.toString(getRecordFieldPosition().getPosition().intValue())); //$NON-NLS-1$
		addTextedChildNode(tRecordFieldNode,"TRecordFieldName", getField().getName()); //$NON-NLS-1$
		addTextedChildNode(tRecordFieldNode,"TRecordFieldDesc", getField().getDescription()); //$NON-NLS-1$
		return tRecordFieldNode;
	}

	@Override
	protected Collection getChildElements(ExportContext context) {
		// A one-element set holding the field's parameter, so each record field yields exactly one
		// parameter export.
		AbstractParameter parameter = getRecordFieldPosition().getField();
		Collection answer = new HashSet();
		answer.add(parameter);
		return answer;
	}

	protected AbstractParameter getField() {
		return getRecordFieldPosition().getField();
	}

	protected RecordFieldPosition getRecordFieldPosition() {
		return (RecordFieldPosition)getElement();
	}

	@Override
	public String getXmlParamTypeAsParent() {
		return "TRecordFieldType"; //$NON-NLS-1$
	}

	@Override
	protected AbstractExport newChildExport(Element parentXmlElement, Object childElement) {
		// The cast relies on getChildElements yielding only the field's AbstractParameter.
		return newParameterExport(parentXmlElement, (AbstractParameter)childElement);
	}
}
