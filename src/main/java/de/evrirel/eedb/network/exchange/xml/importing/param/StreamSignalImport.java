/*
 * Reads one stream-signal XML element into a Signal and adds it as a field of the parent
 * ParameterStreamCase. appendToParent copies signedness, name, description and bit length onto the
 * Signal. It then derives the field position and the cyclic flag from the SignalIdx attribute of
 * the SignalName child and calls addField with them. Bad bit lengths and addField failures are
 * recorded as model violations in the import context, so the import goes on.
 */
package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.importing.AutarkyImport;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

import org.jdom.Attribute;

public class StreamSignalImport extends AutarkyImport
{
    /**
     * Position used when SignalIdx is absent or decodes to zero or less.
     */
    public static final int DEFAULT_STREAM_SIGNAL_POSITION = 1;

    @
        Override
    public void appendToParent(ImportContext importContext)
    {
	// Signedness is only touched when the attribute exists; any value other than exactly "Signed"
	// makes the signal unsigned.
	Attribute signednessAttribute = getDocumentNode().getAttribute("Signedness");
	if (signednessAttribute != null)
	{
	    getSignal().setSigned("Signed".equals(signednessAttribute.getValue()));
	}

        // SignalName is required here: JDOM's getChild returns null for a missing child, and
        // getText would then throw.
        String signalName = getDocumentNode().getChild("SignalName").getText();
	getSignal().setName(signalName);
	
	String signalDescription = getDocumentNode().getChildText("SignalDescription");
	if (signalDescription != null)
	{
	    getSignal().setDescription(signalDescription);
	}
	
	try
	{
	    // A non-numeric length leaves the Signal's length unchanged and records an
	    // IncorrectAttributeValue violation on this element.
	    String signalBitLengthAsString = getDocumentNode().getChildText("SignalBitLength");
	    // an empty string is ignored.
            if ((signalBitLengthAsString != null) && (signalBitLengthAsString.length() != 0))
	    {
		getSignal().setLength(Integer.valueOf(signalBitLengthAsString));
	    }
	} 
	catch (NumberFormatException ex) 
	{
	    addModelViolation(importContext, new XMLModelViolation("Parameter.IncorrectAttributeValue", (ElementWithPosition) getDocumentNode()));
	}

	try
	{
	    // A violation from addField is wrapped, added to the context and tied to this element, so
	    // the next sibling signal is still imported.
	    getStreamCase().addField(getPosition(), isCyclic(), getSignal());
	}
	catch (ModelViolation violation)
	{
	    XMLModelViolation modelViolation = new XMLModelViolation(violation);
	    addModelViolation(importContext, modelViolation);
	    modelViolation.setElement((ElementWithPosition) getDocumentNode());
	}
    }

    /**
     * Decodes SignalIdx with Integer.decode and narrows it to short, e.g. "3seq" gives 3, "0x10"
     * gives 16, "0" or "-5" gives 1, and "40000" narrows to -25536 and so also gives 1.
     */
    private int getPosition() throws ModelViolation
    {
	String positionStr;
	// For a cyclic index only the text before "seq" counts; "seq" alone leaves an empty string,
	// which Integer.decode rejects, giving a Version.IncorrectNumber violation.
	if (isCyclic())
	{
	    positionStr = getSignalIdxString().substring(0, getSignalIdxString().indexOf("seq"));
	}
        else
	{
	    positionStr = getSignalIdxString();
	}

	// Null only for a non-cyclic signal without SignalIdx.
	if (positionStr != null)
	{
	    try
	    {
		short position = Integer.decode(positionStr).shortValue();
		if (position <= 0)
		{
		    position = DEFAULT_STREAM_SIGNAL_POSITION;
		}
		return position;
	    }
	    catch (NumberFormatException ex)
	    {
		throw new XMLModelViolation("Version.IncorrectNumber", ModelViolation.Severity.Error, (ElementWithPosition) getDocumentNode(), ex);
	    }
	}
	else
	{
	    return DEFAULT_STREAM_SIGNAL_POSITION;
	}
    }

    /**
     * The parent is looked up through the ".." name, and it must be a ParameterStreamCase or the
     * cast fails.
     */
    protected ParameterStreamCase getStreamCase()
    {
	return (ParameterStreamCase) getNamedBusinessObject("..");
    }

    /**
     * Cyclic means SignalIdx contains "seq" anywhere; no attribute means not cyclic.
     */
    private boolean isCyclic()
    {
	if (getSignalIdxString() != null)
	{
	    return getSignalIdxString().indexOf("seq") >= 0;
	}
        else
	{
	    return false;
	}
    }

    /**
     * The attribute sits on the SignalName child, not on the stream-signal element itself.
     */
    protected String getSignalIdxString()
    {
	return getDocumentNode().getChild("SignalName").getAttributeValue("SignalIdx");
    }
    
    @
    Override
    public boolean isSuperflous()
    {
	return false;
    }

    @
    Override
    protected String getNameNodeTag()
    {
	return null;
    }

    /**
     * The Signal created here is what getSignal later casts back from getBusinessObject.
     */
    @Override
    public Object createBusinessObject(ImportContext importContext)
    {
	return instanciateClass(importContext, Signal.class);
    }
    
    protected Signal getSignal()
    {
	return (Signal) getBusinessObject();
    }
}
