/*
 * Exports a short stream parameter property: the parent's type node gets a MaxLength attribute
 * when one is set, and each stream case, ordered by indicator, becomes a ParameterStreamCaseExport
 * child. The property's complex-stream flag is passed to every case export, which uses it when
 * describing its positions.
 */
package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;
import de.evrirel.eedb.network.exchange.xml.exporting.Export;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import java.util.Collection;

import org.jdom.Element;

public class ParameterShortStreamPropertyExport extends
		ParameterPropertyExportMOST {

	@Override
	protected Element createTailXml(Element root, ExportContext context) {
		Element element = super.createTailXml(root, context);
		// MaxLength is left out, not written empty, when the property has no maximum.
		if(getShortStreamProperty().getMaxLength() != null) {
			element.setAttribute("MaxLength", getShortStreamProperty().getMaxLength().toString()); //$NON-NLS-1$
		}
		return element;
	}

	protected ParameterShortStreamProperty getShortStreamProperty() {
		return (ParameterShortStreamProperty)getProperty();
	}

	@Override
	protected Collection getChildElements(ExportContext context) {
		return getShortStreamProperty().getCasesOrderByIndicator();
	}

	@Override
	protected AbstractExport newChildExport(Element parentXmlElement, Object childElement) {
		// Each case export is linked back to this export and inherits its export type before being
		// returned to the base class.
		Export childExport = new ParameterStreamCaseExport(getShortStreamProperty().isComplexStream());
		childExport.setElement(childElement);
		childExport.setParent(this);
		childExport.setExportType(getExportType());
		return childExport;
	}

}
