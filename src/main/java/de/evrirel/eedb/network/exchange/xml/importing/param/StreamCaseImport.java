package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;
import de.evrirel.eedb.network.util.IntegerRange;

import java.util.Collection;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Imports one case of a stream parameter, taking its position, discriminator and description from
 * the PosDescription child.
 */
public class StreamCaseImport extends Import
{

	/**
	 * Adds the case to the parent stream property; the position is taken from
	 * attribute "PosY" of the PosDescription element.
	 */
	@Override
	public void appendToParent(ImportContext importContext)
	{
		try {
			String posString =getPosString();
			// Without a position string the case is appended unpositioned. "#BitEncoded#" marks
			// the whole stream as bit encoded. Any other value is parsed as an integer range.
			if(!isNullString(posString))
				if ("#BitEncoded#".equals(posString)) {
					getStreamProperty().setBitEncoded(true);
					getStreamProperty().addCase(getStreamCase());
				} else {
					getStreamProperty().addCase(getPosition(),getStreamCase());
				}
			else{
				getStreamProperty().addCase(getStreamCase());
			}
			// ByteOrder is an attribute of the case itself, not of PosDescription
			Attribute byteOrderAttribute = getDocumentNode().getAttribute("ByteOrder");
			if(byteOrderAttribute!=null) {
				String byteOrder =byteOrderAttribute.getValue();
				try {
					getStreamCase().setByteOrder( ParameterStreamCase.ByteOrder.valueOf(byteOrder));
				} catch (IllegalArgumentException iae) {
					ModelViolation modelViolation = new XMLModelViolation(
							"Parameter.IncorrectAttributeValue", (ElementWithPosition) getDocumentNode());
					addModelViolation(importContext, modelViolation);
				}
			}
		} catch (ModelViolation mv) {
			XMLModelViolation modelViolation = new XMLModelViolation(mv);
			addModelViolation(importContext,modelViolation);
			modelViolation.setElement((ElementWithPosition) getDocumentNode());
		}
	}

	@Override
	public Object createBusinessObject(ImportContext importContext)
	{
		// The description is the text of PosDescription; without that child it stays unset.
		ParameterStreamCase parameterStreamCase = instanciateClass(importContext, ParameterStreamCase.class);
		// Get the Description from PosDescription
		Element posDescription = getDocumentNode().getChild("PosDescription");
		if (posDescription != null) {
			parameterStreamCase.setDescription(posDescription.getText());
		}
		return parameterStreamCase;
	}
	/**
	 * Discrimator is taken from attribute "PosX" of the PosDescription Element
	 */
	private String getDiscriminatorName() {
		// Callers must make sure PosDescription exists, or this throws NullPointerException.
		return getDocumentNode().getChild("PosDescription").
				getAttributeValue("PosX");
	}
	
	/**
	 * The discriminator parameter must be a parameter of the function.
	 */
	protected AbstractParameter getDiscriminatorParameter() {
		// The match is by exact name; the first matching parameter of the function wins, and null
		// means none was found.
		Collection<AbstractParameter> allParameters = getFunction().getAllParameters();
		for (AbstractParameter parameter : allParameters) {
			if (parameter.getName().equals(getDiscriminatorName())) {
				return parameter;
			}
		}
		return null;
	}


	/**
	 * Position range is parsed from the position string.
	 */
	protected IntegerRange getPosition()	{
			return IntegerRange.newFrom(getPosString());
	}

	/**
	 * Position is taken from attribute "PosY" of the PosDescription element, or is "#NULL#" if there is none.
	 */
	private String getPosString(){
		// "#NULL#" is returned when there is no PosDescription, so callers can test with
		// isNullString instead of a null check.
		if(getDocumentNode().getChild("PosDescription")!=null)
			return getDocumentNode().getChild("PosDescription").
					getAttributeValue("PosY");
		
		return 	"#NULL#";
	}
	/**
	 * The stream case is the business object of this node.
	 */
	protected ParameterStreamCase getStreamCase() {
		return (ParameterStreamCase) getBusinessObject();
	}
	/**
	 * The stream property is the parental node.
	 */
	protected ParameterStreamProperty getStreamProperty() throws ModelViolation {
		Object bo = getNamedBusinessObject("..");
		if (bo instanceof ParameterStreamProperty) {
			return (ParameterStreamProperty) bo;
		} else {
			throw new XMLModelViolation("Parameter.StreamCaseProperty", ModelViolation.Severity.Error, (ElementWithPosition)getDocumentNode());
		}
	}
	
	/**
	 * Check and set discriminator parameter
	 */
	@Override
	public void postProcessing(ImportContext context) throws ModelViolation {
		// A positioned case needs a discriminator that names an existing parameter. An empty or
		// null-marked name is not reported.
		if (!isNullString(getPosString())) {// if position is not null get the discriminator parameter
			AbstractParameter discrimParameter = getDiscriminatorParameter();
			// referenced parameter must exist
			if (discrimParameter == null &&  getDiscriminatorName()!=null && getDiscriminatorName().length()!=0 && !isNullString(getDiscriminatorName())) {
				ModelViolation modelViolation = new XMLModelViolation(
						"Parameter.WrongDiscriminatorParameter", (ElementWithPosition) getDocumentNode());
				addModelViolation(context, modelViolation);
			}
			// only one discriminator parameter is allowed
			else if (getStreamProperty().getDiscriminatorParameter()!=null && getStreamProperty().getDiscriminatorParameter() != discrimParameter) {
				ModelViolation modelViolation = new XMLModelViolation(
						"Parameter.MultipleDiscriminatorParameters", (ElementWithPosition) getDocumentNode());
				addModelViolation(context, modelViolation);
			} else {
				getStreamProperty().resetDiscriminatorParameterNoException(discrimParameter);
			}
		} else {//if position is null give message if stream is complex
			// An unpositioned case in a complex stream is reported, since such a stream needs a
			// discriminator.
			if (getStreamProperty().isComplexStream()) {
				ModelViolation modelViolation = new XMLModelViolation(
						"Parameter.ComplexStreamNeedsDiscriminatorParameter", (ElementWithPosition) getDocumentNode());
				addModelViolation(context, modelViolation);
			}
		}
		//reset the byte order if fields are present
		if(!getStreamCase().getFieldPositions().isEmpty())	{
			getStreamCase().setByteOrder(null);
		}
		//check if range is editable
		getStreamCase().setRangeEditable( getStreamCase().getLowestValue()!=null &&  getStreamCase().getHighestValue()!=null );
		// post process the rest
		postProcessingChilds(context);
	}
}
