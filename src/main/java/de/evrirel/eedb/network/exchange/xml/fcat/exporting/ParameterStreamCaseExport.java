/*
 * Exports one stream case as a StreamCase element and walks its positions as children. The
 * position description is filled in by a PosDescriptionStreamCaseExport using the complex-stream
 * flag fixed at construction. The byte order attribute is written only for little endian. Children
 * are the case's parameter field positions followed by its signal field positions, each dispatched
 * by runtime type to a parameter or signal position export, and those exports call
 * numberOfCyclicFields through their parent to build their index strings.
 */
package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.StreamFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.StreamSignalFieldPosition;
import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;
import de.evrirel.eedb.network.exchange.xml.exporting.Export;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.param.PosDescriptionStreamCaseExport;

import java.util.ArrayList;
import java.util.Collection;

import org.jdom.Element;

public class ParameterStreamCaseExport extends Export {

	/**
	 * Set once in the constructor and handed to the position description builder.
	 */
	private boolean complexStream;

	public ParameterStreamCaseExport(boolean pComplexStream) {
		super();
		setComplexStream(pComplexStream);
	}

	@Override
	protected Element createLocalXml(ExportContext context) {
		Element streamCaseNode = new Element("StreamCase"); //$NON-NLS-1$
		PosDescriptionStreamCaseExport childExport =
			new PosDescriptionStreamCaseExport(streamCaseNode,
											getStreamCase(),
											isComplexStream());
		childExport.addPosDecription();
		// Only LittleEndian produces an attribute; any other byte order leaves ByteOrder absent.
		if (getStreamCase().getByteOrder() == ParameterStreamCase.ByteOrder.LittleEndian) {
			streamCaseNode.setAttribute("ByteOrder", "LittleEndian"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return streamCaseNode;
	}

	@Override
	protected Collection getChildElements(ExportContext context) {
		// Copied into a new list so that adding the signal positions leaves the case's own field
		// collection unchanged; parameter positions come first, signal positions after.
		Collection streamFieldPositions = new ArrayList(getStreamCase().getFieldPositions());
		streamFieldPositions.addAll(getStreamCase().getStreamSignalFieldPositions());
		return streamFieldPositions;
	}

	protected ParameterStreamCase getStreamCase() {
		return (ParameterStreamCase)getElement();
	}

	@Override
	protected AbstractExport newChildExport(Element parentXmlElement, Object childElement) {
		// An element that is neither position type leaves childExport null, and null is returned.
		Export childExport = null;
		if(childElement instanceof StreamFieldPosition) {
			childExport = new StreamFieldPositionExport();
			childExport.setElement(childElement);
			childExport.setParent(this);
			childExport.setExportType(getExportType());
		} else if(childElement instanceof StreamSignalFieldPosition) {
			childExport = new StreamSignalFieldPositionExport();
			childExport.setElement(childElement);
			childExport.setParent(this);
			childExport.setExportType(getExportType());
		}
		return childExport;
	}

	/**
	 * Counts the case's cyclic fields; child position exports append this count after "seq" in
	 * their index attribute.
	 */
	public int numberOfCyclicFields() {
		return getStreamCase().getCyclicFields().size();
	}

	private boolean isComplexStream() {
		return complexStream;
	}

	private void setComplexStream(boolean pComplexStream) {
		complexStream = pComplexStream;
	}
}
