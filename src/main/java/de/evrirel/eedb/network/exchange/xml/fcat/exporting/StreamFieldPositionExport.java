/*
 * Exports one parameter position of a stream case as a StreamParam element with name, index and
 * description, and exports the referenced parameter as its only child. Name and description come
 * from SharedReference using both the position and its parameter. The index string needs the
 * parent case export, because cyclic positions append the case's cyclic field count, so the parent
 * must be the ParameterStreamCaseExport set in its newChildExport.
 */
package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.SharedReference;
import de.evrirel.eedb.network.businessobjects.most.StreamFieldPosition;
import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;
import de.evrirel.eedb.network.exchange.xml.exporting.Export;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.param.ParameterPropertyParentExport;

import java.util.Collection;
import java.util.HashSet;

import org.jdom.Element;

class StreamFieldPositionExport extends Export implements
		ParameterPropertyParentExport {

	@Override
	protected Element createLocalXml(ExportContext context) {
		Element streamParamNode = new Element("StreamParam"); //$NON-NLS-1$
		Element paramNameNode = addTextedChildNode(streamParamNode, "ParamName", SharedReference.getName(getStreamFieldPosition(), getParameter())); //$NON-NLS-1$
		// ParamIdx goes on the ParamName child, not on the StreamParam element itself.
		paramNameNode.setAttribute("ParamIdx", paramIdx()); //$NON-NLS-1$
		addTextedChildNode(streamParamNode, "ParamDescription", SharedReference.getDescription(getStreamFieldPosition(), getParameter())); //$NON-NLS-1$
		return streamParamNode;
	}

	@Override
	protected Collection getChildElements(ExportContext context) {
		// A single-element set with the position's parameter, which newChildExport turns into a
		// parameter export.
		Collection answer = new HashSet();
		answer.add(getParameter());
		return answer;
	}

	protected AbstractParameter getParameter() {
		return getStreamFieldPosition().getField();
	}

	protected int getPosition() {
		return getStreamFieldPosition().getPosition();
	}

	protected StreamFieldPosition getStreamFieldPosition() {
		return (StreamFieldPosition)getElement();
	}

	@Override
	public String getXmlParamTypeAsParent() {
		return "ParamType";
	}

	@Override
	protected AbstractExport newChildExport(Element parentXmlElement, Object childElement) {
		return newParameterExport(parentXmlElement, (AbstractParameter)childElement);
	}

	protected int numberOfCyclicFields() {
		// The cast holds only when the parent is a ParameterStreamCaseExport.
		ParameterStreamCaseExport caseExport = (ParameterStreamCaseExport)getParent();
		return caseExport.numberOfCyclicFields();
	}

	/**
	 * The position, followed for cyclic positions by "seq" and the case's cyclic field count:
	 * position 3 in a case with 2 cyclic fields gives "3seq2", while a non-cyclic position 3 gives
	 * "3".
	 */
	protected String paramIdx() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getPosition());
		if(getStreamFieldPosition().isCyclic()) {
			buffer.append("seq"); //$NON-NLS-1$
			buffer.append(numberOfCyclicFields());
		}
		return buffer.toString();
	}
}
