package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.most.ParameterCStreamProperty;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import org.jdom.Element;

/**
 * Export of a classified stream parameter, adding the media type and the maximum length to the
 * type node when they are set.
 */
public class ParameterCStreamPropertyExport extends ParameterPropertyExportMOST {

	@Override
	protected Element createTailXml(Element root, ExportContext context) {
		Element typeNode = super.createTailXml(root, context);
		// An unset media type or length leaves that attribute out instead of writing it empty.
		if (getCStreamProperty().getMediaType() != null) {
			typeNode.setAttribute("MediaType", getCStreamProperty().getMediaType()); //$NON-NLS-1$
		}
		if (getCStreamProperty().getMaxLength() != null) {
			// Written in its toString form.
			typeNode.setAttribute("MaxLength", getCStreamProperty().getMaxLength().toString()); //$NON-NLS-1$
		}
		return typeNode;
	}

	protected ParameterCStreamProperty getCStreamProperty() {
		return (ParameterCStreamProperty) getProperty();
	}
}
