/*
 * Persists a BAP function block with a class id and a subclass id that can also be read and set as
 * hex strings. It keeps the in-memory inverse of the BAPConfig function block link, which
 * BAPConfig updates through the package-private add and remove methods. Equality adds a null-safe
 * comparison of both ids to the superclass check. The version hierarchy combines fixed parent and
 * child types with the LSGs reached through the configs that use this block.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.tellevo.util.NumberOps;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Used to store Functionblocks of type BAP.
 * <br/>
 */
@Entity
@Table(name = "M_FBLOCK")
@DiscriminatorValue(value = "BAPFBlock")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class BAPFBlock extends AbstractFBlock {
	public static final String[] DIFF_ATTRIBUTES = { "classIdAsHexString", "subClassIdAsHexString" };

	private static final Class[] PARENT_VERSION_CLASSES = { BAPALsg.class, BAPFLsg.class };
	private static final Class[] CHILDREN_VERSION_CLASSES = { BAPFunction.class };

	@Column(name = "CLASS_ID")
	private Integer classId;

	@Column(name = "SUBCLASS_ID")
	private Integer subClassId;

	/**
	 * Inverse side: the stored link is BAPConfig's holder, so this set only mirrors it in memory
	 * and must be changed together with that holder.
	 */
	@OneToMany(mappedBy = "bapFBlockValueHolder")
	private Set<BAPConfig> backBAPConfigs;

	public BAPFBlock() {
		super();
	}

	public BAPFBlock(String pName) {
		super(pName);
	}

	/**
	 * Returns the subclass id of the block as a string formated to base 16.
	 */
	public String getSubClassIdAsHexString() {
		// A null id is passed to NumberOps unchanged; the hex form is what DIFF_ATTRIBUTES
		// compares.
		return NumberOps.convertToHexString(subClassId);
	}

	/**
	 * Returns the class id of the function block as a string formated to base 16.
	 */
	public String getClassIdAsHexString() {
		return NumberOps.convertToHexString(classId);
	}

	public Integer getClassId() {
		return classId;
	}

	public Integer getSubClassId() {
		return subClassId;
	}

	public void setClassId(Integer pClassId) {
		classId = pClassId;
	}

	/**
	 * The string goes through NumberOps, and a parse failure is declared as NumberFormatException.
	 */
	public void setClassIdAsHexString(String pId) throws NumberFormatException {
		classId = NumberOps.convertToInteger(pId);
	}

	public void setSubclassId(Integer pSubclassId) {
		subClassId = pSubclassId;
	}

	public void setSubclassIdAsHexString(String pId) throws NumberFormatException {
		subClassId = NumberOps.convertToInteger(pId);
	}

	@SuppressWarnings({ "rawtypes" })
	public static Class[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	@SuppressWarnings({ "rawtypes" })
	public static Class[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	private boolean isShallowEqualTo(BAPFBlock pBapFBlock, AbstractComparisonContext pComparisonContext) {
		// own attributes
		if (getClassId() == null) {
			if (pBapFBlock.getClassId() != null) {
				return false;
			}
		} else if (!getClassId().equals(pBapFBlock.getClassId())) {
			return false;
		}
		{
			if (getSubClassId() == null) {
				if (pBapFBlock.getSubClassId() != null) {
					return false;
				}
			} else if (!getSubClassId().equals(pBapFBlock.getSubClassId())) {
				return false;
			}
		}

		return true;
	}

	private boolean isEqualTo(BAPFBlock pBapFBlock, AbstractComparisonContext pComparisonContext) {
		// Both the superclass attributes and the two ids must match.
		return super.isEqualTo(pBapFBlock, pComparisonContext) && isShallowEqualTo(pBapFBlock, pComparisonContext);
	}

	@SuppressWarnings({ "rawtypes" })
	public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}

		if (obj instanceof BAPFBlock) {
			return isEqualTo((BAPFBlock) obj, pComparisonContext);
		} else {
			return false;
		}
	}

	public Collection<BAPConfig> getBAPConfigs() {
		return backBAPConfigs;
	}

	/**
	 * Package-private so that only BAPConfig's reset and unset methods change the set, keeping
	 * both sides in step.
	 */
	void primAddBAPConfig(BAPConfig pBAPConfig) {
		backBAPConfigs.add(pBAPConfig);
	}

	void primRemoveBAPConfig(BAPConfig pBAPConfig) {
		backBAPConfigs.remove(pBAPConfig);
	}

	public void initializeAssociations() {
		super.initializeAssociations();
		backBAPConfigs = new HashSet<BAPConfig>();
	}

	/**
	 * @see de.evrirel.eedb.network.businessobjects.most.AbstractFBlock#getParentVersions()
	 */
	public Collection getParentVersions() {
		// Copies the superclass result into a new set so adding does not change it. Two configs
		// under the same LSG add that LSG once. Each config must have an LSG config.
		Collection parents = new HashSet(super.getParentVersions());
		BAPConfig cfg;

		for (Iterator it = getBAPConfigs().iterator(); it.hasNext();) {
			cfg = (BAPConfig) it.next();
			parents.add(cfg.getLsgConfig().getLsg());
		}
		return parents;
	}

	/**
	 * Overwritten method to propagate changes down to the corresponding {@link AbstractBAPLsgConfig}.
	 */
	@Override
	public MOSTFunctionInstance addFunction(AbstractFunction pFunction) {
		// Returns the instance from the local add; the hierarchical step follows it.
		MOSTFunctionInstance inst = addFunctionLocal(pFunction);
		addConfigurationHierarchically(pFunction);
		return(inst);
	}
}
