package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.BAPOptype;
import de.evrirel.eedb.network.businessobjects.most.IllegalOptypeCallTransformation;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeException;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

import org.jdom.Attribute;

/**
 * Represents an Optypedef import of parameter.
 * 
 *
 */
public class OptypeImport extends Import {

	/**
	 * Add the businessobject to it's parent.
	 * 
	 * @param importContext can be used to collect {@link XMLModelViolation}s
	 */
	@Override
	public void appendToParent(ImportContext importContext) {
		AbstractFunction function = getFunction();

		AbstractOptype optype = (AbstractOptype) getNamedBusinessObject(".");
		String paramPosStr = getNamedPCdata("ParamPos");
		// Zero means "no position", used both when ParamPos is absent and when it cannot be
		// parsed.
		int position = 0;
		if (paramPosStr != null) {
			try {
				// Integer.decode accepts hex and octal prefixes, so "0x2" gives 2; shortValue
				// keeps only the low 16 bits.
				position = Integer.decode(paramPosStr).shortValue();
			} catch (NumberFormatException ex) {
				// Wrong Number Format -> position = 0
				addModelViolation(importContext, new XMLModelViolation("Version.IncorrectNumber", (ElementWithPosition) getDocumentNode()));
			}
		}
		// Position zero: the optype belongs to the function itself, not to an argument slot.
		if (position == 0) {
			Import parentImport = null;
			// Search for ParameterImport ancestor
			for (parentImport = getParent(); parentImport != null; parentImport = parentImport.getParent()) {
				if (parentImport instanceof ParameterImport) {
					// Break if ParameterImport ancestor was found
					break;
				}
			}
			// The violation is skipped only when that ancestor has details="false"; no ancestor or
			// any other value reports it.
			if (parentImport == null || parentImport.getAttributeValue("details") == null || !parentImport.getAttributeValue("details").equals("false")) {
				// The XOptype does not have a ParamPos -> its Position is zero
				addModelViolation(importContext, new XMLModelViolation("OptypeCall.IllegalArgumentPositionZero", (ElementWithPosition) getDocumentNode()));
			}
			try {
				function.addOptype(optype); 
			} catch (ModelViolation mv) {
				XMLModelViolation modelViolation = new XMLModelViolation(mv);
				modelViolation.setElement((ElementWithPosition) getDocumentNode());
				addModelViolation(importContext, modelViolation);
			}
		} else if (position == 1 && "-".equals(getNamedPCdata("..:..:..:ParamName"))) {
			// A XOptype with the position 1 and a name equal to "-" is actually not a parameter, but a XOpTypeDef
			try {
				function.addOptype(optype);
			} catch (ModelViolation mv) {
				XMLModelViolation modelViolation = new XMLModelViolation(mv);
				modelViolation.setElement((ElementWithPosition) getDocumentNode());
				addModelViolation(importContext, modelViolation);
			}
		} else {
			AbstractParameter parameter = getParameter();
			try {
				// ParamPos counts from 1 and the argument index from 0, so ParamPos 2 becomes
				// index 1.
				function.addArgument(optype, position-1, parameter);
			} catch (ModelViolation mv) {
				XMLModelViolation modelViolation = new XMLModelViolation(mv);
				modelViolation.setElement((ElementWithPosition) getDocumentNode());
				addModelViolation(importContext, modelViolation);
			} catch (IllegalOptypeCallTransformation ex) {
				// A transformation failure is not recorded as a model violation; it aborts the
				// import.
				throw new RuntimeException(ex);
			}
		}
		// Search for channel attribute
		Attribute channelAttribute = getDocumentNode().getAttribute("Channel");
		if (channelAttribute != null) {
			// set channel if there is an attribute with this name
			OptypeCall optypeCall = function.getOptypeCall(optype);
			// The channel can only be set once the optype call exists, so this step must stay
			// after the add calls above.
			optypeCall.setChannel(OptypeCall.Channel.lookup(channelAttribute.getValue()));
		}
	}

	/**
	 * Create the businessobject for this optype.
	 * 
	 * @param importContext can be used to collect {@link XMLModelViolation}s
	 * @return the businessobject
	 */
	@Override
	public Object createBusinessObject(ImportContext importContext) {
		try {
			if(isMOST()) {
				return MOSTOptype.named(optypeName());
			}
			return BAPOptype.named(optypeName());
		} catch (OptypeException e) {
			// An unknown optype name is reported, and the MOST default stands in even when the
			// parameter is BAP.
			addModelViolation(importContext, new XMLModelViolation("MostSpecific.WrongOptype", ModelViolation.Severity.Error, (ElementWithPosition)getDocumentNode()));
			return MOSTOptype.getDefault();
		}
	}

	/**
	 * @return the optype name to be used in a model violation
	 */
	@Override
	protected String localPosition() {
		return optypeName() + ".";
	}

	/**
	 * Return the name of the optype, taken from the {@linkplain #getProperty() property} of the element.
	 * 
	 * @return the optype name
	 */
	protected String optypeName() {
		return  (String) getProperty();
	}

}
