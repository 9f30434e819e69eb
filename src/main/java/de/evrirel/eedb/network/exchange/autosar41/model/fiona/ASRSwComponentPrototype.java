/*
 * Represents one software component prototype inside a composition's COMPONENTS element, built
 * either from a processing module or from an ECU. Each constructor derives bus, ECU and CPU-port
 * filters from that object and records its name for later lookups. At export it writes a
 * SWCOMPONENTPROTOTYPE with the short name. It adds a type reference only when the model holds an
 * ASRCompositionSwComponentType with the same ECU or processing-module name.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.fiona;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarEcuName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarProcessingModuleName;
import de.tellevo.util.StringUtilities;

import java.util.Collection;

import org.autosar.schema.r40.COMPOSITIONSWCOMPONENTTYPE;
import org.autosar.schema.r40.SWCOMPONENTPROTOTYPE;
import org.autosar.schema.r40.SWCOMPONENTTYPESUBTYPESENUM;

public class ASRSwComponentPrototype extends AbstractModelElement<COMPOSITIONSWCOMPONENTTYPE.COMPONENTS> implements IAutosarEcuName, IAutosarProcessingModuleName {

	/**
	 * Each constructor sets only one of these two names and leaves the other null;
	 * getPathFromFBlock and matches depend on which one is present.
	 */
	private String processingModuleName;
	private String ecuName;

	public ASRSwComponentPrototype(AutosarExportModel41 model,
								   AbstractModelElement<?> parent,
								   ProcessingModule fBlock) {
		super(model, parent,
			  FilterFactory.createBusFilter((Collection) model.getBussesByFBlock(fBlock)),
			  FilterFactory.createEcuFilter((Collection) model.getEcusByFBlock(fBlock)),
			  FilterFactory.createCPUPortFilter(model, fBlock),
			  fBlock
		);
		// For a processing module, the recorded name is also the short name, so connectors can
		// find this prototype by module name.
		this.processingModuleName = getShortNameFromElement(fBlock);
		this.setShortname(this.processingModuleName);
	}

	@SuppressWarnings("unused")
	public ASRSwComponentPrototype(AutosarExportModel41 model,
								   AbstractModelElement<?> parent,
								   ECU ecu) {
		super(model, parent,
			  FilterFactory.createBusFilter((Collection) model.getBussesByEcu(ecu)),
			  FilterFactory.createEcuFilter(ecu),
			  FilterFactory.createCPUPortFilter(model, ecu),
			  ecu);

		this.ecuName = getShortNameFromElement(ecu);
		// The short name comes from GRUNDUMFANG and the ECU, while ecuName keeps the element's own
		// name, which ASRSwConnector uses for lookups.
		this.setShortNameFromElement(ASRCompositionSwComponentType.GRUNDUMFANG, ecu, null);
	}

	/**
	 * Finds the composition type built for the same ECU or module and returns its path. It returns
	 * null when neither name is set or no such composition exists.
	 */
	private String getPathFromFBlock() {
		ASRCompositionSwComponentType fBlock = null;
		if (this.ecuName != null) {
			fBlock = getModel().findElementWithEcuname(ASRCompositionSwComponentType.class, this.ecuName);
		} else if (this.processingModuleName != null) {
			fBlock = getModel().findElementWithProcessingModuleName(ASRCompositionSwComponentType.class, this.processingModuleName);
		}
		if (fBlock != null) {
			return fBlock.getPath();
		}
		return null;
	}

	@Override
	protected void exportInternal(AutosarExportContext41 context, COMPOSITIONSWCOMPONENTTYPE.COMPONENTS components) {
		SWCOMPONENTPROTOTYPE swComponentPrototype = this.registerForUUID(context, components.addNewSWCOMPONENTPROTOTYPE());
		swComponentPrototype.addNewSHORTNAME().setStringValue(getShortName());
		// If no matching composition is found, the prototype is still exported, but with only its
		// short name and no TYPE-TREF.
		String pathFromFBlock = getPathFromFBlock();
		if (pathFromFBlock != null) {
			SWCOMPONENTPROTOTYPE.TYPETREF typeTref = swComponentPrototype.addNewTYPETREF();
			typeTref.setDEST(SWCOMPONENTTYPESUBTYPESENUM.COMPOSITION_SW_COMPONENT_TYPE);
			typeTref.setStringValue(pathFromFBlock);
		}
	}

	@Override
	public String getProcessingModuleName() {
		return this.processingModuleName;
	}

	@Override
	public String getEcuName() {
		return this.ecuName;
	}

	@Override
	public boolean matches(String ecuOrProcessingModule) {
		// Lets name-based lookups treat an ECU-based and a module-based prototype the same way:
		// the argument may match either name.
		return StringUtilities.equalsIgnoreCase(ecuOrProcessingModule, getProcessingModuleName()) ||
			   StringUtilities.equalsIgnoreCase(ecuOrProcessingModule, getEcuName());
	}
}
