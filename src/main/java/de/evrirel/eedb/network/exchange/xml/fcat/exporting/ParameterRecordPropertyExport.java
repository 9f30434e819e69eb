/*
 * Exports a record parameter property by reusing the parent's type node and tagging it with the
 * record's element count. Each field position, in position order, is handed to a
 * RecordFieldPositionExport child that has this export as its parent and the same export type.
 */
package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;
import de.evrirel.eedb.network.exchange.xml.exporting.Export;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import java.util.Collection;

import org.jdom.Element;

public class ParameterRecordPropertyExport extends ParameterPropertyExportMOST {

	@Override
	protected Element createTailXml(Element root, ExportContext context) {
		Element tail = super.createTailXml(root, context);
		// NElements is the record property's size(), written after the base class has set the type
		// reference.
		tail.setAttribute("NElements", String.valueOf(getRecordProperty().size())); //$NON-NLS-1$
		return tail;
	}

	@Override
	protected Collection getChildElements(ExportContext context) {
		return getRecordProperty().getFieldPositionsOrderByPosition();
	}

	/**
	 * The exported property must be a ParameterRecordProperty for this cast to succeed.
	 */
	protected ParameterRecordProperty getRecordProperty() {
		return (ParameterRecordProperty)getProperty();
	}

	@Override
	protected AbstractExport newChildExport(Element parentXmlElement, Object childElement) {
		Export childExport = new RecordFieldPositionExport();
		childExport.setElement(childElement);
		childExport.setParent(this);
		childExport.setExportType(getExportType());
		return childExport;
	}
}
