/*
 * Exports a stream parameter property: the parent's type node gets Length and, for streams other
 * than short streams, MinLength. Each stream case, ordered by indicator, becomes a
 * ParameterStreamCaseExport child carrying the property's complex-stream flag.
 */
package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;
import de.evrirel.eedb.network.exchange.xml.exporting.Export;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import java.util.Collection;

import org.jdom.Element;

public class ParameterStreamPropertyExport extends
		ParameterPropertyExportMOST {

	@Override
	protected Element createTailXml(Element root, ExportContext context) {
		Element typeNode = super.createTailXml(root, context);
		// Length is written only when set; a null length leaves no attribute.
		if(getStreamProperty().getLength() != null) {
			typeNode.setAttribute("Length", getStreamProperty().getLength().toString()); //$NON-NLS-1$
		}
		// Short stream properties never get MinLength here, even when they have one; for other
		// streams it is written only when non-null.
		if (!(getStreamProperty() instanceof ParameterShortStreamProperty)
				&& getStreamProperty().getMinLength() != null) {
			typeNode.setAttribute("MinLength", getStreamProperty()
					.getMinLength().toString()); //$NON-NLS-1$
		}
		return typeNode;
	}

	@Override
	protected Collection getChildElements(ExportContext context) {
		return getStreamProperty().getCasesOrderByIndicator();
	}

	protected ParameterStreamProperty getStreamProperty() {
		return (ParameterStreamProperty)getProperty();
	}

	@Override
	protected AbstractExport newChildExport(Element parentXmlElement, Object childElement) {
		// Each case export gets this export as its parent and the same export type, which its
		// position children later rely on.
		Export childExport = new ParameterStreamCaseExport(getStreamProperty().isComplexStream());
		childExport.setElement(childElement);
		childExport.setParent(this);
		childExport.setExportType(getExportType());
		return childExport;
	}

}
