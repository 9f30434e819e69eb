package de.evrirel.eedb.network.exchange.xml.fcat3.exporting;

import com.mostcooperation.FBlock;
import com.mostcooperation.FunctionCatalog;
import com.mostcooperation.SharedFunctionReference;
import com.mostcooperation.Version;

import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionInstance;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.util.CompareTo;
import de.tellevo.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Creates the xml elements of the function catalog export.
 */
public class ElementFactoryXSD31 {

	/**
	 * Creates a list with the shared parameters.
	 * 
	 * @param fct
	 *            current factory.
	 * @param functionCatalog
	 *            functionCatalog element to add the shared parameter list.
	 * @param fBlocks
	 *            A list with function blocks to search for shared parameter.
	 */
	public static void createSharedParameters(Factory fct, FunctionCatalog functionCatalog, Collection<AbstractFBlock> fBlocks) {
		Collection<AbstractParameter> sharedParams = ExportHelperXSD31.findSharedParameters(fct, fBlocks);
		// An empty result adds no SharedParameters element at all, since an empty container would
		// be written otherwise.
		if (sharedParams.isEmpty()) {
			return;
		}
		FunctionCatalog.SharedParameters shared = functionCatalog.addNewSharedParameters();
		for (AbstractParameter param : sharedParams) {
			FunctionCatalog.SharedParameters.SharedParameter sharedParam = shared.addNewSharedParameter();
			sharedParam.setName(ExportHelperXSD31.getParameterName(fct, param));
			// Shared parameters are filled without a function context, hence the null last
			// argument.
			ExportHelperXSD31.fillParameter(fct, sharedParam.addNewParameter(), param, null);
		}
	}

	/**
	 * Creates a list with the shared signals.
	 * 
	 * @param fct
	 *            current factory.
	 * @param functionCatalog
	 *            functionCatalog to add the shared signal list.
	 * @param fBlocks
	 *            A list with function blocks to search for shared signal.
	 */
	public static void createSharedSignals(Factory fct, FunctionCatalog functionCatalog, Collection<AbstractFBlock> fBlocks) {
		Collection<Signal> sharedSignals = ExportHelperXSD31.findSharedSignals(fct, fBlocks);
		// As with parameters, no SharedSignals element is created when nothing is shared.
		if (sharedSignals.isEmpty()) {
			return;
		}
		FunctionCatalog.SharedSignals shared = functionCatalog.addNewSharedSignals();
		for (Signal signal : sharedSignals) {
			FunctionCatalog.SharedSignals.SharedSignal sharedSignal = shared.addNewSharedSignal();
			sharedSignal.setName(ExportHelperXSD31.getSignalName(fct, signal));
			ExportHelperXSD31.fillSignal(fct, sharedSignal.addNewStreamSignal(), signal);
		}
	}

	/**
	 * Creates a list with the shared functions.
	 * 
	 * @param fct
	 *            current factory.
	 * @param functionCatalog
	 *            functionCatalog to add the shared function list.
	 * @param functions
	 *            A list with function to search for shared function.
	 */
	public static void createSharedFunctions(Factory fct, FunctionCatalog functionCatalog, Collection<AbstractFunction> functions) {
		// filter shared functions
		List<AbstractFunction> sharedFunctions = new ArrayList<AbstractFunction>();
		for (AbstractFunction f : functions) {
			if (ExportHelperXSD31.isSharedFunction(fct, f)) {
				sharedFunctions.add(f);
			}
		}
		// Returns before adding the SharedFunctions element, so the catalog never carries an empty
		// list.
		if (sharedFunctions.isEmpty()) {
			return;
		}
		FunctionCatalog.SharedFunctions shared = functionCatalog.addNewSharedFunctions();
		for (AbstractFunction f : sharedFunctions) {
			FunctionCatalog.SharedFunctions.SharedFunction sharedFunction = shared.addNewSharedFunction();
			// The name must match the one createFunction writes into each SharedFunctionReference,
			// because both come from generateSharedID.
			sharedFunction.setName(ExportHelperXSD31.generateSharedID(fct, f));
			ExportHelperXSD31.fillFunction(fct, sharedFunction.addNewFunction(), f);
		}
	}

	/**
	 * Creates a TFBlock for a given AbstractFBlock and adds it to the given functionCatalog xmlBean.
	 * 
	 * @param fct
	 *            current factory.
	 * @param functionCatalog
	 *            functionCatalog element to add the Function Block.
	 * @param fBlock
	 *            The specific function block to add to the functionCatalog element.
	 * @return FBlock element from the fBlock xmlBean.
	 */
	public static FBlock createFBlock(Factory fct, FunctionCatalog functionCatalog, AbstractFBlock fBlock) {
		FBlock functionBlock = functionCatalog.addNewFBlock();
		if (fBlock.getProtocolId() != null) {
			functionBlock.setId(fBlock.getProtocolId().shortValue());
		}
		functionBlock.setName(fBlock.getName());
		functionBlock.setDescription(fBlock.getDescription());
		ExportHelperXSD31.fillVersion(functionBlock.addNewFBlockVersion(), fBlock);
		return functionBlock;
	}

	/**
	 * For a given Dynamic Function entity creates and adds a Function or reference to SharedFunction to
	 * the method argument fb xmlBean.
	 * 
	 * @param fct
	 *            current factory.
	 * @param tFBlock
	 *            The fb element to add the function.
	 * @param f
	 *            Function Element summarizing all dataClasses for a central access to the Element itself.
	 * @param fBlock
	 *            The function block the function belongs to.
	 */
	public static void createFunction(Factory fct, FBlock tFBlock, AbstractFunction f, AbstractFBlock fBlock) {
		// A shared function is written once in the SharedFunctions list; inside the block only a
		// reference by the same generated name is added.
		if (!ExportHelperXSD31.isSharedFunction(fct, f)) {
			ExportHelperXSD31.fillFunction(fct, tFBlock.addNewFunction(), f);
		} else {
			MOSTFunctionInstance functInst = fBlock.findFunctionInstance(f);
			SharedFunctionReference sharedRef = tFBlock.addNewSharedFunctionReference();
			sharedRef.setName(ExportHelperXSD31.generateSharedID(fct, f));
			// The id is optional: it is set only when the instance, its shared reference and the
			// function id are all present.
			if (functInst != null && functInst.getSharedReference() != null && functInst.getSharedReference().getFctId() != null) {
				sharedRef.setId(functInst.getSharedReference().getFctId());
			}
		}
	}

	/**
	 * Adds the modifications from list to the corresponding functionCatalog element.
	 * 
	 * @param versionType
	 *            version element to add the modifications.
	 * @param modifications
	 *            list with modification dates, reasons and changes.
	 */
	public static void createModifications(Version versionType, Collection<? extends Modification> modifications) {
		// Sorting a copy leaves the caller's collection in its own order.
		List<Modification> modificationsList = new ArrayList<Modification>(modifications);
		Collections.sort(modificationsList, new Comparator<Modification>() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public int compare(Modification pO1, Modification pO2) {
				// Modifications are written in date order so the exported history reads
				// chronologically.
				return CompareTo.lexCompareTo(pO1.getDate(), pO2.getDate());
			}
		});

		for (Modification mod : modificationsList) {
			com.mostcooperation.Modification modificationNodeObject = versionType.addNewModification();
			// Missing change or reason text is written as an empty string instead of leaving the
			// element unset.
			modificationNodeObject.setChange(mod.getChange() != null ? mod.getChange() : "");
			modificationNodeObject.setReason(mod.getReason() != null ? mod.getReason() : "");
			if (mod.getUserInfo() != null) {
				modificationNodeObject.setAuthor(mod.getUserInfo());
			}
			// Without a date neither date nor time is set; the time is added only when
			// useTime4MOST accepts the date.
			if (mod.getDate() != null) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(mod.getDate());
				modificationNodeObject.setDate(cal);
				if (DateUtils.useTime4MOST(mod.getDate())) {
					modificationNodeObject.setTime(cal);
				}
			}
		}
	}
}
