/*
 * Builds the AUTOSAR package element for one function. It is filtered to the buses, ECUs and CPU
 * ports that the model links to that function. The constructor passes those filters to the base
 * class and then records the short names of the function's qualifying processing modules. At
 * export time each recorded name is resolved to a composition software component type. Only
 * compositions that are exportable in the current context are kept, and their sorted paths go into
 * the package's admin data under the group id that a subclass returns from getSdgGid.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.fiona;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.AbstractPackage;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarFunctionName;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.REFERRABLESUBTYPESENUM;

public abstract class ASRAbstractFunction extends AbstractModelElement<ARPACKAGE> implements IAutosarFunctionName
{
	protected String functionName;
	protected String functionId;
	/**
	 * A HashSet, so modules that share a short name are stored once. Its order does not matter
	 * because getFBlockPathFromName sorts the paths it produces.
	 */
	protected Collection<String> fBlockNames = new HashSet<>();
	
	protected boolean exportFunctionName;

	public ASRAbstractFunction(AutosarExportModel41 model, AbstractPackage parent, Function function)
	{
		super(model, parent, FilterFactory.createBusFilter((Collection) model.getBussesByFunction(function)),
				FilterFactory.createEcuFilter((Collection) model.getEcusByFunction(function)), FilterFactory.createCPUPortFilter(model, function), function);

		// Runs after the superclass constructor, so getModel() and the short-name helpers can
		// already be used here.
		initFunctionData(parent, function);
	}

	private void initFunctionData(AbstractModelElement<?> parent, Function function)
	{
		functionName = getShortNameFromElement(function);
		// functionId stays null when the function has no id.
		if (function.getFunctionId() != null)
			functionId = String.valueOf(function.getFunctionId());

		// Modules that were created manually, or that the model does not accept as valid FBlocks,
		// are left out. They never reach the exported paths.
		for (ProcessingModule modul : CommonAutosarModel.sort(function.getFBlocks(getModel().getCfg())))
			if (!modul.isManuallyCreated() && getModel().isValidFBlock(modul))
				fBlockNames.add(getShortNameFromElement(modul));
	}

	private Collection<String> getFBlockPathFromName(AutosarExportContext41 context)
	{
		Collection<String> paths = new ArrayList<String>();
		for (String fBlockName : fBlockNames)
		{
			// A name with no matching composition, or whose composition is not exportable in this
			// context, adds no path. The result can therefore be empty.
			ASRCompositionSwComponentType element = getModel().findElementWithProcessingModuleName(ASRCompositionSwComponentType.class, fBlockName);
			if (element != null && element.isExportable(context))
				paths.add(element.getPath());
		}
		return CollectionsOps.asSortedList(paths);
	}

	protected abstract String getSdgGid();

	@Override
	protected void exportInternal(AutosarExportContext41 context, ARPACKAGE arPackage)
	{
		String sdgGID = getSdgGid();
		// The admin-data entry is typed as referring to composition software component types,
		// which matches the kind of paths collected by getFBlockPathFromName.
		AutosarExportHelper.addAdminData(arPackage, sdgGID, getShortName(), REFERRABLESUBTYPESENUM.COMPOSITION_SW_COMPONENT_TYPE, getFBlockPathFromName(context));
	}

	@Override
	public String getFunctionName()
	{
		return functionName;
	}
	
	@Override
	public boolean matches(String functionName)
	{
		// Compares without regard to case, so "Abc" matches "ABC".
		if (StringUtilities.equalsIgnoreCase(functionName,this.functionName))
			return true;
		
		return false;
	}
}
