/*
 * Writes FunctionClassDesc and PosDescription for a function whose classification property is a
 * record, listing its fields in position order. getRecordProperty casts the property stored by the
 * base class, and both methods iterate it without a null check. The factory only maps the Record
 * types to this class when that property is non-null. addPosDecription builds the whole-record
 * text and, when access by component is on, writes the per-field entries inside the same loop.
 * getNElements reports the field count directly from a function.
 */
package de.evrirel.eedb.network.exchange.xml.exporting.param;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractRecordFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;

import java.util.Iterator;

import org.jdom.Element;

/**
 * This is the exporter subclass for function records.
 * 
 */
public class PosDescriptionRecordExport extends PosDescriptionExport {

	/**
	 * <FunctionClassUsage>
	 *   <FunctionClassDesc>Record of { $field1 $fieldN }</FunctionClassDesc>
	 *
	 *   @see PosDescriptionExport#addFunctionClassDesc
	 */
	public void addFunctionClassDesc() {
		StringBuffer fcDesc = new StringBuffer();
		fcDesc.append("Record of { ");
		// The delimiter is empty for the first field and a space afterwards, so fields of
		// classification A and B give "Record of { A B }".
		String delimiter = "";
		for (Iterator<? extends AbstractRecordFieldPosition> i = getRecordProperty()
				.getFieldPositionsOrderByPosition().iterator(); i.hasNext();) {
			AbstractRecordFieldPosition fieldPosition = i.next();
			fcDesc.append(delimiter);
			delimiter = " ";
			fcDesc.append(getFunctionClassificationNameFor(fieldPosition.getField()));
		}
		fcDesc.append(" }");

		addTextedChildNode(getElement(), "FunctionClassDesc", fcDesc.toString());
	}

	/**
	 * <FunctionClassUsage>
	 *   <PosDescription PosX="=0" PosY="#NULL#">{Param1, Param2, Param3}</PosDescription>
	 *   [<PosDescription PosX="$position1" PosY="#NULL#">{Param1}</PosDescription>]
	 *   [<PosDescription PosX="$position2" PosY="#NULL#">{Param2}</PosDescription>]
	 *   ...
	 *   </FunctionClassUsage>
	 *
	 *   @see PosDescriptionExport#addPosDecription
	 */
	public void addPosDecription() {
		Element posDescription = addChildNode(getElement(), "PosDescription");
		posDescription.setAttribute("PosX", "=0");
		posDescription.setAttribute("PosY", "#NULL#");

		// Fields Param1 and Param2 give "{Param1, Param2}". The element was created before the
		// loop, so its text is set only after all fields have been read.
		StringBuffer bufferContent = new StringBuffer();
		bufferContent.append("{");

		String delimiter = "";
		for (Iterator<? extends AbstractRecordFieldPosition> i = getRecordProperty()
				.getFieldPositionsOrderByPosition().iterator(); i.hasNext();) {
			AbstractRecordFieldPosition fieldPosition = i.next();
			bufferContent.append(delimiter);
			delimiter = ", ";

			String paramName = fieldPosition.getField().getName();

			bufferContent.append(paramName);

			// Per-field entries are written during the same pass that builds the whole-record
			// text, so they follow the field order.
			if (getFunction().isAccessByComponent()) {
				Element byComponentPosDescription = addChildNode(getElement(),
						"PosDescription");
				// PosX is the field's own position number: Param2 at position 2 gives PosX "2"
				// with "{Param2}".
				byComponentPosDescription.setAttribute("PosX", Integer.toString(fieldPosition
						.getPosition().intValue()));
				byComponentPosDescription.setAttribute("PosY", "#NULL#");

				byComponentPosDescription.addContent("{" + paramName + "}");
			}
		}
		bufferContent.append("}");

		posDescription.addContent(bufferContent.toString());
	}

	/**  Return the number of record fields. */
	public static int getNElements(AbstractFunction pFunction) {
		// Returns 0 when the function has neither an array nor a record property; otherwise
		// returns the record's size.
		ParameterRecordProperty recordProperty = (ParameterRecordProperty) PosDescriptionExport
				.getClassificationProperty(pFunction);
		return (recordProperty != null) ? recordProperty.size() : 0;
	}

	/** Return the function record property. */
	protected ParameterRecordProperty getRecordProperty() {
		return (ParameterRecordProperty) getClassificationProperty();
	}
}
