/*
 * Names and matches port prototypes that are created either for an ECU or for a processing module.
 * Service ports take their short name from the service, grouped under the methods, events or
 * fire-and-forget name. Plain signal ports are named from the signal with an "_XIX_" suffix naming
 * the module or the ECU's composition. matches compares the signal name and then either the module
 * name or the ECU name, depending on how the port was created.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.fiona;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarEcuAndSignalName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarProcessingModuleAndSignalName;
import de.tellevo.util.StringUtilities;

public abstract class ASRAbstractInnerPortPrototype extends ASRAbstractPortPrototype implements IAutosarProcessingModuleAndSignalName, IAutosarEcuAndSignalName
{

	public ASRAbstractInnerPortPrototype(AutosarExportModel41 model, AbstractModelElement<?> parent, Signal signal, ECU ecu, Service service, ServiceType servType)
	{
		super(model, parent, signal, ecu, service, servType);
	}

	public ASRAbstractInnerPortPrototype(AutosarExportModel41 model, AbstractModelElement<?> parent, Signal signal, ProcessingModule module, Service service, ServiceType servType)
	{
		super(model, parent, signal, module, service, servType);
	}

	@Override
	protected void initShortName(Signal signal, Service service)
	{
		// Called from the superclass constructor after serviceType, isFBlock and the module or ECU
		// name are assigned. Only those inherited fields are safe to use here.
		switch (serviceType)
		{
			case Method:
				// The null is cast to String to select the String-prefix overload of
				// setShortNameFromElement.
				setShortNameFromElement((String) null, METHODS, service);
				break;
			case Event:
				setShortNameFromElement((String) null, EVENTS, service);
				break;
			case FireAndForget:
				setShortNameFromElement((String) null, RNRMETHODS, service);
				break;
			// None and any unexpected value both fall back to naming from the signal.
			case None:
				initNotServiceName(signal);
				break;
			default:
				initNotServiceName(signal);
				break;
		}
	}

	protected void initNotServiceName(Signal signal)
	{
		// Module ports put the module name after "_XIX_". ECU ports use the ECU's composition name
		// instead.
		if (isFBlock)
			setShortNameFromElement(getPrefix(), signal, "_XIX_" + fBlockName);
		else
		{
			// Reassigns the same signal short name that the superclass constructor already stored.
			signalName = getShortNameFromElement(signal);
			// The composition name is GRUNDUMFANG followed by the ECU short name, which links the
			// port to that ECU's composition.
			String swcName = ASRCompositionSwComponentType.GRUNDUMFANG + ecuName;
			setShortNameFromElement(getPrefix(), signal, "_XIX_" + swcName);
		}
	}

	@Override
	public boolean matches(String fBlockOrEcuName, String signalName)
	{
		// Both comparisons ignore case. The first argument is checked against the module name for
		// module ports and against the ECU name otherwise.
		if (StringUtilities.equalsIgnoreCase(getSignalName(), signalName)
				&& (isFBlock ? StringUtilities.equalsIgnoreCase(getProcessingModuleName(), fBlockOrEcuName) : StringUtilities.equalsIgnoreCase(getEcuName(), fBlockOrEcuName)))
			return true;

		return false;
	}

	@Override
	public String getProcessingModuleName()
	{
		return fBlockName;
	}

	@Override
	public String getSignalName()
	{
		return signalName;
	}

	@Override
	public String getEcuName()
	{
		return ecuName;
	}
}
