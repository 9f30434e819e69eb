/*
 * Names and matches port prototypes built from an ECU name and id rather than from an ECU or
 * module object. Service ports take their short name from the service group. Every other port is
 * named from its signal with "_XIX_" plus the given ECU name. matches requires both the signal
 * name and the ECU name to agree, ignoring case.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.fiona;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarEcuAndSignalName;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.Set;

public abstract class ASRAbstractOuterPortPrototype extends ASRAbstractPortPrototype implements IAutosarEcuAndSignalName
{
	public ASRAbstractOuterPortPrototype(AutosarExportModel41 model, AbstractModelElement<?> parent, Signal signal, String ecuName, BigInteger ecuId, Set<BigInteger> ecuFilterIds,
			Service service, ServiceType servType)
	{
		super(model, parent, signal, ecuName, ecuId, ecuFilterIds, service, servType);
	}

	@Override
	protected void initShortName(Signal signal, Service service)
	{
		// Runs inside the superclass constructor, after ecuName has been copied from the
		// constructor argument.
		switch (serviceType)
		{
			case Method:
				setShortNameFromElement((String) null, METHODS, service);
				break;
			case Event:
				setShortNameFromElement((String) null, EVENTS, service);
				break;
			case FireAndForget:
				setShortNameFromElement((String) null, RNRMETHODS, service);
				break;
			// None and unexpected values both produce the signal-based name with the ECU suffix.
			case None:
				setShortNameFromElement(getPrefix(), signal, "_XIX_" + ecuName);
				break;
			default:
				setShortNameFromElement(getPrefix(), signal, "_XIX_" + ecuName);
				break;
		}
	}

	@Override
	public String getEcuName()
	{
		return ecuName;
	}

	@Override
	public String getSignalName()
	{
		return signalName;
	}

	@Override
	public boolean matches(String ecu, String signalName)
	{
		// Both names are compared without regard to case.
		if (StringUtilities.equalsIgnoreCase(getSignalName(), signalName) && StringUtilities.equalsIgnoreCase(ecu, getEcuName()))
			return true;
		return false;
	}
}
