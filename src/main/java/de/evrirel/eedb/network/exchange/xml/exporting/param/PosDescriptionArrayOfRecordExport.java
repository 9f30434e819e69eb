/*
 * Writes FunctionClassDesc and PosDescription for an array whose elements are records.
 * getRecordProperty reaches through the stored array property to its sub parameter's property and
 * keeps it only if it is a record property. Every listing therefore works from that record's field
 * positions in position order, or from an empty list when there is no record. addPosDecription
 * writes the whole-array entry, then optional entries for row, column and per-field component
 * access; the first three share writeFieldPositions with the index tokens "1", "NMax", "x" or "y".
 * The base class factory picks this class when the classification name contains "Array" and the
 * function reports an array-of-record classification.
 */
package de.evrirel.eedb.network.exchange.xml.exporting.param;

import de.evrirel.eedb.network.businessobjects.most.ParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.RecordFieldPosition;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.jdom.Element;

/**
 * This is the exporter subclass for function arrays of records.
 * 
 */
class PosDescriptionArrayOfRecordExport extends PosDescriptionExport {

	/**
	 * <FunctionClassUsage>
	 *   <FunctionClassDesc>Array of Record of { $field1 $fieldN }</FunctionClassDesc>
	 *
	 *   @see PosDescriptionExport#addFunctionClassDesc
	 */
	public void addFunctionClassDesc() {
		// Without a record the loop adds nothing, and the text degrades to "Array of Record of {
		// }" with two spaces.
		Collection<?> fieldPositions = (getRecordProperty() != null) ? getRecordProperty()
				.getFieldPositionsOrderByPosition()
				: Collections.EMPTY_LIST;

		StringBuffer fcDesc = new StringBuffer();
		fcDesc.append("Array of Record of { ");
		// The delimiter starts empty and becomes a space after the first field, so fields of
		// classification A and B give "Array of Record of { A B }" with no leading separator.
		String delimiter = "";
		for (Iterator<?> i = fieldPositions.iterator(); i.hasNext();) {
			RecordFieldPosition fieldPosition = (RecordFieldPosition) i.next();
			fcDesc.append(delimiter);
			delimiter = " ";
			fcDesc.append(getFunctionClassificationNameFor(fieldPosition.getField()));
		}
		fcDesc.append(" }");

		addTextedChildNode(getElement(), "FunctionClassDesc", fcDesc.toString());
	}

	/**
	 * <FunctionClassUsage>
	 *   <PosDescription PosX="0" PosY="0">{$field1[1], $field2[1],...,$field1[NMax], $field2[NMax]}</PosDescription>
	 *   [<PosDescription PosX=">0" PosY="0">{$field1[x], $field2[x]}</PosDescription>]
	 *   [<PosDescription PosX="0" PosY=">0">{$field1[y], $field2[y]}</PosDescription>]
	 *   [<PosDescription PosX=">0" PosY="1">{$field1[x]}</PosDescription>]
	 *   [<PosDescription PosX=">0" PosY="2">{$field2[x]}</PosDescription>]
	 *   ...
	 * </FunctionClassUsage>
	 *
	 *   @see PosDescriptionExport#addPosDecription
	 */
	public void addPosDecription() {
		Element posDescription = addChildNode(getElement(), "PosDescription");
		posDescription.setAttribute("PosX", "0");
		posDescription.setAttribute("PosY", "0");

		// Fields Id at position 1 and Name at position 2 give "{Id[1], Name[1],...,Id[NMax],
		// Name[NMax]}".
		StringBuffer bufferContent = new StringBuffer();
		bufferContent.append("{");
		writeFieldPositions(bufferContent, "1");
		bufferContent.append(",...,");
		writeFieldPositions(bufferContent, "NMax");
		bufferContent.append("}");

		posDescription.addContent(bufferContent.toString());

		// Row access lists every field at index x: "{Id[x], Name[x]}" at PosX ">0" and PosY "0".
		if (getFunction().isAccessByRow()) {
			Element byComponentPosDescription = addChildNode(getElement(),
					"PosDescription");
			byComponentPosDescription
					.setAttribute("PosX", ">0");
			byComponentPosDescription.setAttribute("PosY", "0");

			bufferContent = new StringBuffer();
			bufferContent.append("{");
			writeFieldPositions(bufferContent, "x");
			bufferContent.append("}");

			byComponentPosDescription.addContent(bufferContent.toString());
		}

		// Column access mirrors the row case with the axes swapped and index y: "{Id[y],
		// Name[y]}".
		if (getFunction().isAccessByColumn()) {
			Element byComponentPosDescription = addChildNode(getElement(),
					"PosDescription");
			byComponentPosDescription.setAttribute("PosX", "0");
			byComponentPosDescription
					.setAttribute("PosY", ">0");

			bufferContent = new StringBuffer();
			bufferContent.append("{");
			writeFieldPositions(bufferContent, "y");
			bufferContent.append("}");

			byComponentPosDescription.addContent(bufferContent.toString());
		}

		// Writes one entry per field, and PosY is that field's own position number. Id at position
		// 1 gives PosY "1" with "{Id[x]}".
		if (getFunction().isAccessByComponent()) {
			for (Iterator<?> i = getFieldPositions().iterator(); i.hasNext();) {
				RecordFieldPosition fieldPosition = (RecordFieldPosition) i.next();
				Element byComponentPosDescription = addChildNode(getElement(),
						"PosDescription");
				byComponentPosDescription.setAttribute("PosX", ">0");
				byComponentPosDescription.setAttribute("PosY", Integer
						.toString(fieldPosition.getPosition().intValue()));

				byComponentPosDescription.addContent("{" + fieldPosition.getField().getName()
						+ "[x]" + "}");
			}
		}
	}

	protected ParameterArrayProperty getArrayOfRecordProperty() {
		return (ParameterArrayProperty) getClassificationProperty();
	}

	/**
	 * Returns an empty list when there is no record, so the whole-array text becomes "{,...,}" and
	 * the component loop writes nothing.
	 */
	protected Collection<?> getFieldPositions() {
		return (getRecordProperty() != null) ? getRecordProperty()
				.getFieldPositionsOrderByPosition() : Collections.EMPTY_LIST;
	}

	/**
	 * Returns null when there is no stored array property, when it has no sub parameter, or when
	 * the sub parameter's property is not a record property.
	 */
	protected ParameterRecordProperty getRecordProperty() {
		if ((getArrayOfRecordProperty() == null)
				|| (getArrayOfRecordProperty().getSubParameter() == null)) {
			return null;
		}
		Object property = getArrayOfRecordProperty().getSubParameter()
				.getProperty();
		if (property instanceof ParameterRecordProperty) {
			return (ParameterRecordProperty) property;
		}
		return null;
	}

	/**
	 * Appends name[index] for each field in position order, separated by ", " and without a
	 * trailing separator. It fetches the field positions again on each call and appends nothing
	 * for an empty list.
	 */
	private void writeFieldPositions(StringBuffer pStringBuffer, String pIndex) {
		Iterator<?> parameters = getFieldPositions().iterator();
		String delimiter = "";
		while (parameters.hasNext()) {
			RecordFieldPosition fieldPosition = (RecordFieldPosition) parameters
					.next();
			pStringBuffer.append(delimiter);
			pStringBuffer.append(fieldPosition.getField().getName()).append("[")
					.append(pIndex).append("]");
			delimiter = ", ";
		}
	}
}
