package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.accessmanagement.AccessControlled;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.factory.ObjectRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * 
 * A configuration for an LSGs. Associates BAPConfigs with the LSG, which in turn associates
 * an FBlock with the particular responsibilities (Functions) used for this FBlock.
 * This LSG configuration is only a collection of BAPConfigs, no additional logic (except naming)
 * is associated with it.
 * 
 *
 */
@Entity
@Table(name="M_LSGCFG")
@Inheritance(strategy=InheritanceType.JOINED)
@DiscriminatorColumn(
		name="LSGCFG_TYPE",
		discriminatorType=DiscriminatorType.STRING)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class AbstractBAPLsgConfig extends VersionPart implements Nameable, AccessControlled
{
	public static final String[] DIFF_ATTRIBUTES = {"useVarDLC", "name"};
	public static final String[] DIFF_KEY_ATTRIBUTES = {"name"};
	public static final String[] DIFF_COMPONENTS = {"bapConfigs"};

	@ManyToOne(targetEntity=AbstractBAPLsg.class)
	@JoinColumn(name="M_LSG_ID")
	private ValueHolderInterface backLsg;
	
	@Column(name="USE_VAR_DLC")
	@Convert("BooleanConverter")
	protected boolean useVarDLC = false;
	

	/**
	 * Collection of different BAPConfigs
	 */
	@OneToMany(targetEntity=BAPConfig.class, mappedBy="backLsgConfig", cascade=CascadeType.ALL, orphanRemoval=true)
	protected Set<BAPConfig> bapConfigs;

	/**
	 * Name of LSG configuration
	 */
	@Column(name="NAME")
	protected String name;
	
	/**
	 * Access operation for collection of BAPConfigs
	 * Returns the Collection of BAPConfigs contained in this configuration.
	 */
	public Collection<BAPConfig> getBapConfigs() {
		return (Collections.unmodifiableCollection(bapConfigs));
	}

	/**
	 * Returns a new (unassociated) BAPTransferFunction for use with this class of
	 * associated LSGConfig.
	 * The TransferFunction class varies depening if the LSGConfig is associated with
	 * an FLSG or an ALSG.
	 * 
	 */
	protected abstract AbstractBAPTransferFunction getNewTransferFunction();

	/**
	 * Add a new, empty BAPConfig to this LSG configuration
	 */
	public BAPConfig addBapConfig() {
		BAPConfig newBapConfig = new BAPConfig();
		return addBapConfig(newBapConfig);
	}
	
	/**
	 * Add a given config to this LSG configuration - without checks.
	 * All checks have to be made by the caller before executing this add operation.
	 */
	private BAPConfig addBapConfig(BAPConfig newBapConfig) {
		// No duplicate or null check is made here. Callers must make sure the config is new.
		bapConfigs.add(newBapConfig);
		newBapConfig.setLsgConfig(this);
		return newBapConfig;
	}

	/**
	 * Remove a BAPConfig from this LSGConfig
	 */
	public void removeBapConfig(BAPConfig bapConfig) {
		// A null argument is ignored. The config is unlinked first and then released.
		if (bapConfig!=null){
			bapConfigs.remove(bapConfig);
			bapConfig.setLsgConfig(null);
			bapConfig.release();
		}
	}
	
	/**
	 * Access operation for associated LSG
	 * @return associated LSG
	 */
	public AbstractBAPLsg getLsg() {
		return (AbstractBAPLsg) backLsg.getValue();
	}

	/**
	 * Set associated LSG
	 * @param lsg LSG to be associated
	 */
	public void setLsg(AbstractBAPLsg lsg) {
		backLsg.setValue(lsg);
	}
	
	/*
	 * This flag determines if multiple DLCs or only one is allowed/used for in BAP-Export.
	 */
	public boolean isUseVarDLC() {
		return useVarDLC;
	}
	public void setUseVarDLC(boolean useVarDLC) {
		this.useVarDLC = useVarDLC;
	}

	@Override
	public final String getName() {
		// A null name is read as an empty string.
		return name!=null? name:"";
	}

	/**
	 * Deletion is refused for every user.
	 */
	@Override
	public boolean isAllowedToDelete(UserAsRole user) {
		return false;
	}

	/**
	 * Modification is refused for every user.
	 */
	@Override
	public boolean isAllowedToModify(UserAsRole user) {
		return false;
	}
	
	/**
	 * Set name of LSG configuration
	 */
	public void setName(String newName){
		this.name = newName;
	}

	/** 
	 * Checks whether this configuration belongs to a function LSG.
	 */
	public abstract boolean isFunctionLsgConfig();
	
	public int compareTo(AbstractBAPLsgConfig elem) {
		if (elem==null) return -1;
		// Compare names, ignoring case
		int compareResult = 0;
		
		// case of multiple null values
		if (this.name == null){
			if(elem.getName() != null)
				compareResult = -1;
		}
		else {
			if(elem.getName() != null)
				compareResult = name.compareToIgnoreCase(elem.getName());
		}

		// Names that differ only in case give -1 for distinct instances, so compareTo returns 0
		// only for the same object. Sorted collections therefore keep both configs.
		if (compareResult==0){
			// Same name: only the same instance is considered equal
			return (this==elem? 0:-1);
		} else {
			return compareResult;
		}
	}
	
	public int compareTo(Object obj){
		return compareTo((AbstractBAPLsgConfig) obj);
	}

	public void initializeAssociations() {
		super.initializeAssociations();
		// backLsg must hold a ValueHolder before getLsg or setLsg is called. bapConfigs starts out
		// empty.
		backLsg = new ValueHolder();
		bapConfigs = new HashSet<BAPConfig>();
	}

	public String getDiffName(){
		// The "{0}" placeholder is left in the text for later substitution. Example: the name Main
		// gives "{0} 'Main'".
		return "{0} '"+getName()+"'";
	}
	public Object copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		AbstractBAPLsgConfig copy = (AbstractBAPLsgConfig) super.copy(reg, copyMap);
		for(Object element: getBapConfigs()){
			BAPConfig bapConfig = (BAPConfig) element;
			// Uses the unchecked private add, so every copied BAPConfig is linked to the new
			// config.
			copy.addBapConfig((BAPConfig)bapConfig.copy(reg, copyMap));
		}
		return copy;
	}
	public void release() {
		// Copy the set first, because removeBapConfig changes bapConfigs during the loop.
		Iterator configIter = new HashSet(getBapConfigs()).iterator();
		while (configIter.hasNext()) {
			BAPConfig bapConfig = (BAPConfig) configIter.next();
			removeBapConfig(bapConfig);
		}
	}
	

	/*********************************
	 * BAP specific check-implementation
	 */
	public void checkBAPConstraints(ConstraintCheckResult result) {
		/**
		 * Test Objekts
		 */
		for (BAPConfig config : getBapConfigs()) {
			config.checkBAPConstraints(result);
			
			String bapConfigName = (config.getName() == null) ? "" : config.getName();

			/** 
			 * Check DFMajor: 0 - 255
			 */
			int value = (config.getDfMajor() == null) ? 0 : config.getDfMajor();
			if ((value < 0) || (value > 255)) {
				// The error text uses the owning LSG's name, so this check expects the config to
				// be attached to an LSG.
				Object[] args = {getLsg().getName(), getName(), bapConfigName};
				result.addError("AbstractBAPLsgConfig.constraint.DFMajor", args);
			}

			value = (config.getDfMinor() == null) ? 0 : config.getDfMinor();
			if ((value < 0) || (value > 255)) {
				Object[] args = {getLsg().getName(), getName(), bapConfigName};
				result.addError("AbstractBAPLsgConfig.constraint.DFMinor", args);
			}

			value = (config.getSgClass() == null) ? 0 : config.getSgClass();
			if ((value < 0) || (value > 255)) {
				Object[] args = {getLsg().getName(), getName(), bapConfigName};
				result.addError("AbstractBAPLsgConfig.constraint.SGClass", args);
			}

			value = (config.getSgSub() == null) ? 0 : config.getSgSub();
			if ((value < 0) || (value > 255)) {
				Object[] args = {getLsg().getName(), getName(), bapConfigName};
				result.addError("AbstractBAPLsgConfig.constraint.SGSub", args);
			}

			value = (config.getPvMajor() == null) ? 0 : config.getPvMajor();
			if ((value < 0) || (value > 255)) {
				Object[] args = {getLsg().getName(), getName(), bapConfigName};
				result.addError("AbstractBAPLsgConfig.constraint.PVMajor", args);
			}

			value = (config.getPvMinor() == null) ? 0 : config.getPvMinor();
			if ((value < 0) || (value > 255)) {
				Object[] args = {getLsg().getName(), getName(), bapConfigName};
				result.addError("AbstractBAPLsgConfig.constraint.PVMinor", args);
			}
		}
	}

	public void checkFunctionConstraints(ConstraintCheckResult result) {
		/*
		 * Not needed, because LSG checks transfer functions for each lsg-config
		 * But could be implemented....
		 */
	}
	
	protected void checkCommonConstraints(ConstraintCheckResult result) {
		
	}

	/********************************* 
	 * Convenience methods
	 * 
	 * Operations for convenience access to various attributes of the LSG Config
	 */

	/**
	 * Get all functions of the BAP configurations of this config
	 **/
	public Collection getFunctions() {
		Collection functions = new HashSet();
		Iterator ports = getBapConfigs().iterator();
		while (ports.hasNext()) {
			BAPConfig bapConfig = (BAPConfig) ports.next();
			functions.addAll(bapConfig.getFunctions());
		}
		return functions;
	}

	/**
	 * Get all messages of the BAP configurations of this config
	 **/
	public Collection getMessages() {
		Collection messages = new HashSet();
		Iterator configs = getBapConfigs().iterator();
		while (configs.hasNext()) {
			BAPConfig bapConfig = (BAPConfig) configs.next();
			messages.addAll(bapConfig.getMessages());
		}
		return messages;
	}
	
	/**
	 * Get the bap fblocks this config belongs to
	 * @return collection of fblocks
	 */
	public Collection getBAPFBlocks() {
		Collection blocks = new HashSet();
		Iterator configs = getBapConfigs().iterator();
		while (configs.hasNext()) {
			BAPConfig bapConfig = (BAPConfig) configs.next();
			blocks.add(bapConfig.getBAPFBlock());
		}
		return blocks;
	}
	
	/**
	 * Get the lsg this config belongs to
	 * @return owning LSG
	 */
	public final AbstractBAPLsg getOwner() {
		return getLsg();
	}
}
