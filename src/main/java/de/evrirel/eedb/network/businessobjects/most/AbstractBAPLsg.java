package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * 
 * A collection of different application-layer functions used by an LSG.
 * An LSG is responsible for a collection of FBlocks.
 * LSGs of this class collect application-layer functions belonging to those FBlocks.
 * 
 *
 */
@Entity
@Table(name="M_LSG")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class AbstractBAPLsg extends StandardElement implements IVisibilityFlag, FlexibleUserOfFunction
{
	// One of these values goes into the field "bapVersion"
	public static final String BAP_VERSIONS[] = {"1.3", "1.4"};

	/** some attributes for diff handling */
	public static final String[] DIFF_ATTRIBUTES = {"bapCANIncludeFile", "bapRxRingBufferSize", "bapSGType", "bapTaskTime", "bapVersion"}; 
	public static final String[] DIFF_COMPONENTS = {"LSGConfigs"}; 

	/**
	 * Collection of lsg configurations.
	 */
	@OneToMany(targetEntity=AbstractBAPLsgConfig.class, mappedBy="backLsg", cascade=CascadeType.ALL, orphanRemoval=true)
	private Set<AbstractBAPLsgConfig> lsgConfigs;

	@Column(name="BAP_CAN_INCLUDE_FILE")
	private String bapCANIncludeFile = null;
	
	@Column(name="BAP_RING_BUFFER_SIZE")
	private Integer bapRxRingBufferSize = null;
	
	@Column(name="BAP_SG_TYPE")
	private String bapSGType = "ASG";
	
	@Column(name="BAP_TASK_TIME")
	private Integer bapTaskTime = 0;
	
	/**
	 * Defaults to the first entry of BAP_VERSIONS.
	 */
	@Column(name="BAP_VERSION")
	private String bapVersion = BAP_VERSIONS[0];
	
	/**
	 * Access function for collection of LSG configurations
	 * 
	 * @return List of LSG configuration
	 */
	public Collection<AbstractBAPLsgConfig> getLSGConfigs() {
		// Read-only view. Changes must go through addLsgConfig and removeLsgConfig so that the
		// back link to this LSG stays in step.
		return (Collections.unmodifiableCollection(lsgConfigs));
	}

	/**
	 * Calculate and return reference to all children 
	 */
	public Collection getChildrenVersions() {
		// FBlocks, functions and messages are merged into one HashSet, so an object reached
		// several ways appears once.
		Collection children = new HashSet();
		children.addAll(getFBlocks());
		children.addAll(getFunctions());
		children.addAll(getMessages());
		return children;
	}

	/** 
	 * Add a new LSG configuration
	 * @param newConfig New LSG configuration to be added
	 */
	public AbstractBAPLsgConfig addLsgConfig(AbstractBAPLsgConfig newConfig) {
		// The contains check runs on the read-only view. Adding the same config again does
		// nothing, and the back link is set only on the first add. The argument is returned either
		// way.
		if (!getLSGConfigs().contains(newConfig)) {
			lsgConfigs.add(newConfig);
			newConfig.setLsg(this);
		}
		return newConfig;
	}

	/**
	 * Remove the specified LSG configuration
	 * @param lsgConfig config to be removed
	 */
	public AbstractBAPLsgConfig removeLsgConfig(AbstractBAPLsgConfig lsgConfig) {
		// Only a contained config is unlinked and released, in that order. A config that is not
		// contained is returned unchanged.
		if (getLSGConfigs().contains(lsgConfig)) {
			lsgConfigs.remove(lsgConfig);
			lsgConfig.setLsg(null);
			lsgConfig.release();
		}
		return lsgConfig;
	}

	/**
	 * Creating and returning unassigned LSG configuration
	 */
	public abstract AbstractBAPLsgConfig getNewLsgConfig();

	/**
	 * Get all bap rx messages from all lsg configs of the lsg
	 * Nearly the same as getTxMessages()
	 */
	public HashSet getRxMessages() {
		HashSet messages = new HashSet();

		Iterator configs = getLSGConfigs().iterator();
		while (configs.hasNext()) {
			AbstractBAPLsgConfig config = (AbstractBAPLsgConfig) configs.next();
			for (Object bapConfigObj : config.getBapConfigs()) {
				BAPConfig bapConfig = (BAPConfig) bapConfigObj;
				messages.addAll(bapConfig.getRxMessages());
			}
		}
		return messages;
	}
	
	/**
	 * Get all bap tx messages from all lsg configs of the lsg
	 * Nearly the same as getRxMessages()
	 */
	public HashSet getTxMessages() {
		HashSet messages = new HashSet();

		Iterator configs = getLSGConfigs().iterator();
		while (configs.hasNext()) {
			AbstractBAPLsgConfig config = (AbstractBAPLsgConfig) configs.next();
			for (Object bapConfigObj : config.getBapConfigs()) {
				BAPConfig bapConfig = (BAPConfig) bapConfigObj;
				messages.addAll(bapConfig.getTxMessages());
			}
		}
		return messages;
	}
	
	/**
	Get all bap messages from all lsg configs of the lsg
	 **/
	public Collection getMessages() {
		HashSet messages = new HashSet();

		Iterator configs = getLSGConfigs().iterator();
		while (configs.hasNext()) {
			AbstractBAPLsgConfig config = (AbstractBAPLsgConfig) configs.next();
			for (Object bapConfigObj : config.getBapConfigs()) {
				BAPConfig bapConfig = (BAPConfig) bapConfigObj;
				messages.addAll(bapConfig.getMessages());
			}
		}
		return messages;
	}

	/**
	 * Get functions associated with this LSG (via the LSG configurations)
	 **/
	public Collection getFunctions() {
		HashSet functions = new HashSet();

		Iterator configs = getLSGConfigs().iterator();
		while (configs.hasNext()) {
			AbstractBAPLsgConfig config = (AbstractBAPLsgConfig) configs.next();
			for (Object bapConfigObj : config.getBapConfigs()) {
				BAPConfig bapConfig = (BAPConfig) bapConfigObj;
				functions.addAll(bapConfig.getFunctions());
			}
		}
		return functions;
	}

	/**
	 * Get all FBLocks from all lsg configs of the lsg
	 **/
	public Collection<BAPFBlock> getFBlocks() {
		Set<BAPFBlock> blocks = new HashSet();
		for (AbstractBAPLsgConfig config : getLSGConfigs()) {
			for (Object bapConfigObj : config.getBapConfigs()) {
				BAPConfig bapConfig = (BAPConfig) bapConfigObj;
				blocks.add(bapConfig.getBAPFBlock());
			}
		}
		return blocks;
	}

	public AbstractBAPLsg() {
		super();
	}
	
	/**
	 * Constructor for LSG with specified name
	 * @param name
	 */
	public AbstractBAPLsg(String name) {
		super(name);
	}

	/** 
	 * Checks whether this LSG is a function LSG.
	 */
	public abstract boolean isFunctionLSG();

	/**
	 * Return all parent elements 
	 */
	public Collection getParentVersions() {
		// An LSG has no parent versions, so this always returns the shared immutable empty set.
		return Collections.EMPTY_SET;
	}

	public void initializeAssociations() {
		super.initializeAssociations();
		// lsgConfigs stays null until this runs, and every accessor depends on it.
		lsgConfigs = new HashSet<AbstractBAPLsgConfig>();
	}

	/**
	 * Factory function to release all internal links to other parts of the AG
	 * @param reg
	 */
	public void release(Factory reg) {
		super.release(reg);
		// Copy the configs into a list before looping, because removeLsgConfig changes lsgConfigs
		// while the loop runs and iterating the live view would throw
		// ConcurrentModificationException. The configs go through reg.registerAllObjects before
		// they are removed.
		Iterator lsgConfigIter = new ArrayList(reg.registerAllObjects(getLSGConfigs())).iterator();
		while (lsgConfigIter.hasNext()) {
			removeLsgConfig((AbstractBAPLsgConfig) lsgConfigIter.next());
		}
	}

	protected AbstractBAPLsg copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		AbstractBAPLsg copy = (AbstractBAPLsg)super.copy(reg, copyMap);
		for(Object element: getLSGConfigs()){
			AbstractBAPLsgConfig lsgConfig =(AbstractBAPLsgConfig) element;
			// Each copied config goes through addLsgConfig, so its back link points to the new LSG
			// rather than to this one.
			copy.addLsgConfig((AbstractBAPLsgConfig)lsgConfig.copy(reg, copyMap));
		}
		return copy;
	}

	/**
	 * Check if the consistency of all bap-objects below this lsg is ok
	 * @param result
	 */
	public void checkBAPConstraints(ConstraintCheckResult result) {
		/**
		 * Check LSG: Does the LSG have at least one LSG Configuration?
		 */ 
		if (getLSGConfigs().isEmpty()) {
			// Child configs and function ids are checked only when at least one config exists.
			Object[] args = {getName()};
			result.addError("AbstractBAPLsg.constraint.LSGMustHaveALSGConfig", args);
		} else {
			for (Object lsgConfigObj : getLSGConfigs()) {
				AbstractBAPLsgConfig bapLsgConfig = (AbstractBAPLsgConfig) lsgConfigObj;
				bapLsgConfig.checkBAPConstraints(result);  // Check all childs...
			}
			
			checkFunctionIdConstraint(result);
		}
	}
	
	/**
	 * Check LSG: FunctionIds
	 * 
	 * Reports transfer functions with incorrect optypes. If there are none, reports function ids
	 * used by more than one function, a missing valid transfer function and missing functions
	 * with the ids 2 and 3.
	 */
	public void checkFunctionIdConstraint(ConstraintCheckResult result) {
		boolean noTransferFunctionForExport = true;
		
		/** 
		 * Map with (Integer)ProtocolId - (HashSet<BAPFunction>)Referenzed BAPFuntions
		 */
		Map<Integer, Set<BAPFunction>> functionIdMap = new HashMap<Integer, Set<BAPFunction>>();
		
		boolean thereAreTransferFunctionsWithIncorrectOptypeSSW = false;
		
		for (Object lsgConfigObj : getLSGConfigs()) {
			AbstractBAPLsgConfig bapLsgConfig = (AbstractBAPLsgConfig) lsgConfigObj;
			for (Object bapConfigObj : bapLsgConfig.getBapConfigs()) {
				BAPConfig bapConfig = (BAPConfig) bapConfigObj;
				for (Object transferFunctionObj : bapConfig.getTransferFunctions()) {
					AbstractBAPTransferFunction transferFunction = (AbstractBAPTransferFunction) transferFunctionObj;
					
					/** 
					 * For this algorithm we have to deal with the functions....
					 */
					BAPFunction bapFunction = transferFunction.getFunction();
					
					/** 
					 * Check SSW
					 */
					if (transferFunction.areBAPOptypesSSWCorrect() == true) {
						// Only transfer functions with correct SSW optypes count as exportable,
						// and only their functions enter the id map. A function whose protocol id
						// is null is left out of the map.
						noTransferFunctionForExport = false;
						
						/**
						 * Which ProtocolId is used.
						 */
						if (bapFunction.getProtocolId() != null) {
							// Group functions by protocol id. Example: functions A and B both with
							// id 5 give {5: {A, B}}, which later yields one
							// LSGFunctionsWithTheSameId error naming 'A' 'B'. The same function
							// reached through two transfer functions is stored once.
							Set<BAPFunction> bapFunctionsWithId = functionIdMap.get(bapFunction.getProtocolId());
							if (bapFunctionsWithId == null) { // If there are no current BAPFunctions
								bapFunctionsWithId = new HashSet<BAPFunction>();
							}
							
							/** 
							 * Add the current function
							 */
							bapFunctionsWithId.add(bapFunction);
							
							/**
							 * Put it to the hashmap with function-ids
							 */
							functionIdMap.put(bapFunction.getProtocolId(), bapFunctionsWithId);
						}
					} else { // Error - incorrect SSW Functions 
						thereAreTransferFunctionsWithIncorrectOptypeSSW = true;
						
						BAPFunction.BAPSSWFunctionConstraint bapLsgFctBAPSSWFunctionConstraint = null;
						if (transferFunction instanceof BAPALsgTransferFunction) {
							bapLsgFctBAPSSWFunctionConstraint = BAPFunction.getALsgFctBAPSSWFunctionConstraint(
									bapFunction.getFunctionClassificationType(), transferFunction.getType());
						} else if (transferFunction instanceof BAPFLsgTransferFunction) {
							bapLsgFctBAPSSWFunctionConstraint = BAPFunction.getFLsgFctBAPSSWFunctionConstraints(
									bapFunction.getFunctionClassificationType(), transferFunction.getType());
						}
						// If the transfer function is neither the ALsg nor the FLsg kind, or no
						// constraint is found, no message is added. The optype-error flag is still
						// set, so the id checks below are skipped.
						if (bapLsgFctBAPSSWFunctionConstraint != null) {
							String[][] optypeConstraintsALsgFct = bapLsgFctBAPSSWFunctionConstraint.getAllowedOpcodes();
							Object[] args = {
									transferFunction.getFunctionName(),
									AbstractBAPTransferFunction.getOptypeConstraintsAsString(optypeConstraintsALsgFct)};
							result.addError("AbstractBAPLsg.constraint.TransferFunctionHasIncorrectOptypes", args);
						}
					}
				}
			}
		}
		
		/**
		 * Function-Ids: An id used by more than one function produces an error.
		 */
		if (!thereAreTransferFunctionsWithIncorrectOptypeSSW) {
			// Duplicate ids, a missing valid transfer function and missing ids 2 and 3 are
			// reported only when no transfer function had wrong SSW optypes. A single optype error
			// hides all of these checks.
			for (Map.Entry<Integer, Set<BAPFunction>> entry : functionIdMap.entrySet()) {
				Integer functionId = entry.getKey();
				Set<BAPFunction> bapFunctions = entry.getValue();
				if (bapFunctions.size() > 1) {
					StringBuffer functionNames = new StringBuffer();
					for (BAPFunction bapFunction: bapFunctions) {
						functionNames.append("'");
						functionNames.append(bapFunction.getName());
						functionNames.append("' ");
					}
					Object[] args = {
							getName(),
							functionId,
							functionNames.toString()};
					result.addError("AbstractBAPLsg.constraint.LSGFunctionsWithTheSameId", args);
				}
			}
			
			/** 
			 * Check if there is at least one transfer function with correct optypes
			 */
			if (noTransferFunctionForExport) {
				Object[] args = {getName()};
				result.addError("AbstractBAPLsg.constraint.LSGNoValidFunction", args);
			}
			
			/** 
			 * Check if there are the 2 and the 3 function id
			 */
			Set<BAPFunction> functionsWithId2 = functionIdMap.get(2);
			// Ids 2 and 3 must each belong to at least one function with correct optypes. Each
			// missing id gives its own error.
			if ((functionsWithId2 == null) || (functionsWithId2.size() < 1)) {
				Object[] args = {getName()};
				result.addError("AbstractBAPLsg.constraint.LSGNoFunctionWithId2", args);
			}
			Set<BAPFunction> functionsWithId3 = functionIdMap.get(3);
			if ((functionsWithId3 == null) || (functionsWithId3.size() < 1)) {
				Object[] args = {getName()};
				result.addError("AbstractBAPLsg.constraint.LSGNoFunctionWithId3", args);
			}
		}
	}
	
	/*==========================================================*/
	/* Generated getters and setters for class and attributes   */
	/*==========================================================*/
	
	
	public String getBapCANIncludeFile() {
		return bapCANIncludeFile;
	}
	public void setBapCANIncludeFile(String pBapCANIncludeFile) {
		this.bapCANIncludeFile = pBapCANIncludeFile;
	}

	public Integer getBapRxRingBufferSize() {
		return bapRxRingBufferSize;
	}
	public void setBapRxRingBufferSize(Integer bapRxRingBufferSize) {
		this.bapRxRingBufferSize = bapRxRingBufferSize;
	}

	public String getBapSGType() {
		return bapSGType;
	}
	public abstract String[] getBAPSgTypes();
	public void setBapSGType(String pBapSGType) {
		this.bapSGType = pBapSGType;
	}

	public Integer getBapTaskTime() {
		return bapTaskTime;
	}
	public void setBapTaskTime(Integer pBapTaskTime) {
		this.bapTaskTime = pBapTaskTime;
	}

	public String getBapVersion() {
		return bapVersion;
	}
	public void setBapVersion(String pBapVersion) {
		this.bapVersion = pBapVersion;
	}
	
	public void checkCommonConstraints(ConstraintCheckResult result) {
		// The common check for an LSG is its BAP check.
		checkBAPConstraints(result);
	}

	/**
	 * Replaces in all TransferFunctions of the Lsg all usages of the old function by the new one
	 */
	@Override
	public void exchangeFunction(AbstractFunction oldFct, AbstractFunction newFct) {
		// Every transfer function in every BAPConfig of every config gets the exchange.
		for (AbstractBAPLsgConfig config : getLSGConfigs()) {
			for (BAPConfig bapConfig : config.getBapConfigs()) {
				for (AbstractBAPTransferFunction transfer : bapConfig.getTransferFunctions()) {
					transfer.exchangeFunction(oldFct, newFct);
				}
			}
		}
	}
}
