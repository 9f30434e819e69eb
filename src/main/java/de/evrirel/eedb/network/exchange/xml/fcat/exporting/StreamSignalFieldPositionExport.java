/*
 * Exports one signal position of a stream case as a StreamSignal element with signedness, name,
 * index, description and bit length. The signal comes from the position, and the index string
 * reads the cyclic field count from the parent ParameterStreamCaseExport, so the export must be
 * created by that class's newChildExport.
 */
package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.StreamSignalFieldPosition;
import de.evrirel.eedb.network.exchange.xml.exporting.Export;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import org.jdom.Element;

class StreamSignalFieldPositionExport extends Export {


	@Override
	protected Element createLocalXml(ExportContext context) {
		Element streamParamNode = new Element("StreamSignal"); //$NON-NLS-1$
		//sign
		if(getSignal().isSigned()) {
			streamParamNode.setAttribute("Signedness", "Signed"); //$NON-NLS-1$ //$NON-NLS-2$
		}else {
			streamParamNode.setAttribute("Signedness", "Unsigned"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Element signalNameNode = addTextedChildNode(streamParamNode, "SignalName", getSignal().getName()); //$NON-NLS-1$
		// SignalIdx goes on the SignalName child rather than on StreamSignal.
		signalNameNode.setAttribute("SignalIdx", signalIdx()); //$NON-NLS-1$
		addTextedChildNode(streamParamNode, "SignalDescription", getSignal().getDescription()); //$NON-NLS-1$
		// A null bit length still produces a SignalBitLength element, with empty text rather than
		// being left out.
		addTextedChildNode(streamParamNode, "SignalBitLength", getSignal().getLength() != null ? getSignal().getLength().toString() : "");  //$NON-NLS-1$//$NON-NLS-2$

		return streamParamNode;
	}

	protected Signal getSignal() {
		return getStreamSignalFieldPosition().getSignal();
	}

	protected int getPosition() {
		return getStreamSignalFieldPosition().getPosition();
	}

	protected StreamSignalFieldPosition getStreamSignalFieldPosition() {
		return (StreamSignalFieldPosition)getElement();
	}

	protected int numberOfCyclicFields() {
		// Requires the ParameterStreamCaseExport parent set when this export is created.
		ParameterStreamCaseExport caseExport = (ParameterStreamCaseExport)getParent();
		return caseExport.numberOfCyclicFields();
	}

	/**
	 * Built the same way as a parameter position's index: position 5, cyclic, in a case with 1
	 * cyclic field gives "5seq1", and a non-cyclic position 5 gives "5".
	 */
	protected String signalIdx() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getPosition());
		if(getStreamSignalFieldPosition().isCyclic()) {
			buffer.append("seq"); //$NON-NLS-1$
			buffer.append(numberOfCyclicFields());
		}
		return buffer.toString();
	}
}
