/*
 * Imports a parameter that is a field of a stream case: the parent node's business object is the
 * case. The field is added at a position and with a cyclic flag, both derived from the parameter
 * index string. An index containing "seq" marks the field as cyclic, and only the part before
 * "seq" is parsed as the position.
 */
package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

public class StreamParameterImport extends ParameterImport
{

	public static final int DEFAULT_STREAM_PARAMETER_POSITION= 1;

	/**
	 * Adds the parameter as a field of the parent stream case.
	 */
	@Override
	public void appendToParent(ImportContext importContext)
	{
		try {
			// A ModelViolation from addField or from parsing the position is recorded against this
			// node instead of stopping the import.
			getStreamCase().addField(getPosition(), isCyclic(), getParameter());
		} catch (ModelViolation mv) {
			XMLModelViolation modelViolation = new XMLModelViolation(mv);
			addModelViolation(importContext,modelViolation);
			modelViolation.setElement((ElementWithPosition) getDocumentNode());
		}
	}

	private int getPosition() throws ModelViolation{
		// For "3seq" the number part is "3"; for "seq" alone it is empty, which fails to parse and
		// raises the violation below.
		String positionStr = isCyclic() ?
				 getParamIdxString().substring(0, getParamIdxString().indexOf("seq")) : getParamIdxString();
		if (positionStr != null) {
			try {
				// Integer.decode accepts hex such as "0x0A" (10). shortValue keeps the low 16
				// bits, so 65537 becomes 1, and zero or negative results fall back to position 1.
				int position =Integer.decode(positionStr).shortValue();
				return position<=0 ? DEFAULT_STREAM_PARAMETER_POSITION : position;
			} catch (NumberFormatException ex) {
				throw new XMLModelViolation("Version.IncorrectNumber", ModelViolation.Severity.Error, (ElementWithPosition)getDocumentNode(),ex);
			}
		}
		// No index string means the field is not cyclic and gets the default position 1.
		return DEFAULT_STREAM_PARAMETER_POSITION;
	}


	/**
	 * The stream case is the parental node.
	 */
	protected ParameterStreamCase getStreamCase() {
		return (ParameterStreamCase) getNamedBusinessObject("..");
	}

	/**
	 * This element is never superfluous.
	 */
	@Override
	public boolean isSuperflous()
	{
		return false;
	}

	private boolean isCyclic() {
		if (getParamIdxString() != null)
			return  getParamIdxString().indexOf("seq") >= 0;
		return false;
	}
}
