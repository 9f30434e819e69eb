/*
 * Models an array-like parameter property whose element type is one sub-parameter, stored with a
 * size string (default "NMax"), a base type string and an element count. Name, description and
 * property calls are passed on to the sub-parameter. The link is kept in both directions:
 * setSubParameter registers this object on the sub-parameter, unsetSubParameter removes it, and
 * the reset methods unset before setting so the old sub-parameter loses its back link. The object
 * is also the target of a shared reference, whose owner is the sub-parameter when that is a
 * MOSTParameter. getLength multiplies a numeric size by the sub-parameter's length.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Descriptive;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@MappedSuperclass
@Table(name = "M_PARAM_PROP")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class AbstractParameterArrayProperty
		extends ParameterCollectionProperty
		implements ParameterPropertied, Nameable, Descriptive, FlexibleUserOfParameter, ISharedReferenceTarget {

	/**
	 * The strings match the field names of this class: DIFF_COMPONENTS names the field holding the
	 * nested object, DIFF_ATTRIBUTES the plain value fields, so renaming a field requires updating
	 * these strings.
	 */
	public static final String	DIFF_COMPONENTS[]	= { "subParameter" };

	public static final String	DIFF_ATTRIBUTES[]	= { "size", "baseTypeString" };

	/**
	 * Default for size; because it is not numeric, getLength returns null while it is in place.
	 */
	public final static String	NMAX				= "NMax";

	@Column(name = "BASE_TYPE")
	private String				baseTypeString;

	@ManyToOne(targetEntity = AbstractParameter.class)
	@JoinColumn(name = "M_SUBPARAM_ID")
	private AbstractParameter	subParameter;

	@Column(name = "A_SIZE")
	private String				size;

	@Column(name = "ELEMENT_COUNT")
	private Integer				elementCount		= 4;
	
	/**
	 * Inverse side of the reference's "target" mapping; with orphanRemoval, a reference dropped
	 * from this field is removed by the persistence provider when changes are written.
	 */
	@OneToOne(targetEntity = SharedArraySubParameterReference.class, mappedBy = "target", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	private SharedArraySubParameterReference	backSharedReference;

	/**
	 * initializes a default size (e.g. NMax)
	 */
	public AbstractParameterArrayProperty() {
		super();
		// Called from the constructor, so an override of initDefaultSize runs before the
		// subclass's own field initializers.
		initDefaultSize();
	}

	public AbstractParameterArrayProperty(AbstractParameterType type) {
		super(type);
		initDefaultSize();
		// The base type is only set when a type is given; the no-argument constructor leaves it
		// null.
		setDefaultBaseTypeString(type);
	}

	protected void initDefaultSize() {
		//default size is NMax
		size = NMAX;
	}

	public Object copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// A shallow copy shares the same sub-parameter, and setSubParameter registers the copy as
		// one more array property using it.
		AbstractParameterArrayProperty copy = (AbstractParameterArrayProperty) super.copy(reg, copyMap);
		if (getSubParameter() != null) {
			copy.setSubParameter(getSubParameter());
		}
		return copy;
	}
	
	protected AbstractParameterArrayProperty deepCopy(ObjectRegistry reg, HashMap<DBObject, DBObject> copyMap) {
		AbstractParameterArrayProperty deepCopy = (AbstractParameterArrayProperty) super.deepCopy(reg, copyMap);
		if (getSubParameter() != null) {
			// The sub-parameter is deep-copied through copyMap, and the shared reference is copied
			// only when the copy's new sub-parameter is a MOSTParameter that can own it.
			deepCopy.setSubParameter(getSubParameter().deepCopy(reg, copyMap));
			if (getSharedReference() != null && deepCopy.getSharedReferenceOwner() != null) {
				deepCopy.getSharedReferenceOwner().addSharedReference(getSharedReference().deepCopy(reg, copyMap, deepCopy));
			}
		}

		return deepCopy;
	}
	
	@Override
	public ISharedReferencesOwner getSharedReferenceOwner() {
		// Any other sub-parameter type, or none, yields null, and no shared reference is copied in
		// deepCopy.
		return getSubParameter() instanceof MOSTParameter ? (MOSTParameter) getSubParameter() : null;
	}

	@Override
	public Collection getChildrenVersions() {
		if (hasSubParameter()) {
			// The sub-parameter is the only child version; with none, an empty set is returned.
			return Collections.singleton(getSubParameter());
		}
		return Collections.EMPTY_SET;
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.Descriptive#getDescription()
	 */
	public String getDescription() {
		// Description and name live on the sub-parameter; both getters return null when there is
		// none.
		return getSubParameter() == null ? null : getSubParameter().getDescription();
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.Nameable#getName()
	 */
	public String getName() {
		return getSubParameter() == null ? null : getSubParameter().getName();
	}

	/**
	 * @see de.evrirel.eedb.network.businessobjects.most.ParameterPropertied#getProperty()
	 */
	public ParameterProperty getProperty() {
		return subParameter != null ? subParameter.getProperty() : null;
	}

	public String getSize() {
		// Never returns null, so a null size and "" compare as equal in isEqualTo.
		return size != null ? size : "";
	}

	public AbstractParameter getSubParameter() {
		return subParameter;
	}

	public boolean hasSubParameter() {
		return subParameter != null;
	}

	public void initializeAssociations() {
		super.initializeAssociations();
		// Assigns the field directly instead of calling unsetSubParameter, so the sub-parameter's
		// list of array properties is not changed.
		subParameter = null;
	}

	/**
	 * Returns whether the receiver has the same subparameter, size, basetype as the argument and whether 
	 * the subparameters are "equal-to". 
	 * @return boolean
	 */
	private boolean isEqualTo(AbstractParameterArrayProperty property,AbstractComparisonContext pComparisonContext) {
		// Checks the superclass state first, then base type and size by string equality, then the
		// sub-parameters recursively with the same comparison context; both sides must be null or
		// both non-null.
		if (!super.isEqualTo(property, pComparisonContext)) {
			return false;
		}
		if (getBaseTypeString() == null) {
			if (property.getBaseTypeString() != null) {
				return false;
			}
		} else if (!getBaseTypeString().equals(property.getBaseTypeString())) {
			return false;
		}
		if (getSize() == null) {
			if (property.getSize() != null) {
				return false;
			}
		} else if (!getSize().equals(property.getSize())) {
			return false;
		}
		if (getSubParameter() == null) {
			if (property.getSubParameter() != null) {
				return false;
			}
		} else if (!getSubParameter().isEqualTo(property.getSubParameter(),pComparisonContext)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns whether the receiver has the same subparameter, size, basetype as the argument and whether 
	 * the subparameters are "equal-to". 
	 * @return boolean
	 */
	@Override
	public boolean isEqualTo(Object pObj, AbstractComparisonContext pComparisonContext) {
		if (this == pObj) {
			return true;
		}
		if (pObj == null) {
			return false;
		}
		if (pObj instanceof AbstractParameterArrayProperty) {
			return isEqualTo((AbstractParameterArrayProperty) pObj,pComparisonContext);
		}
		return false;
	}

	/**
	 * Raw setter without the back link; setSubParameter and unsetSubParameter wrap it to keep both
	 * sides in step.
	 */
	void primSetSubParameter(AbstractParameter subParameter) {
		this.subParameter = subParameter;
	}

	protected void release() {
		// Releasing only drops the two-way link to the sub-parameter.
		unsetSubParameter();
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.most.ParameterPropertied#resetProperty(de.evrirel.eedb.network.businessobjects.most.ParameterProperty)
	 */
	public void resetProperty(ParameterProperty property) {
		if (subParameter != null) {
			subParameter.resetProperty(property);
		}
	}

	public void resetSubParameter(AbstractParameter pSubParameter) {
		// The local swap runs first, then the owning parameter, if any, gets the new
		// sub-parameter's configuration; exchangeParameter performs only the local swap.
		resetSubParameterLocal(pSubParameter);
		if (getParameter() != null) {
			getParameter().addConfigurationHierarchically(pSubParameter);
		}
	}
	
	protected void resetSubParameterLocal(AbstractParameter pSubParameter) {
		unsetSubParameter();
		setSubParameter(pSubParameter);
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.Descriptive#setDescription(java.lang.String)
	 */
	public void setDescription(String pDescription) {
		if (subParameter != null) {
			subParameter.setDescription(pDescription);
		}
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.Nameable#setName(java.lang.String)
	 */
	public void setName(String pName) {
		// Requires a sub-parameter; with none this throws NullPointerException, unlike
		// setDescription.
		subParameter.setName(pName);
	}

	public void setSize(String pSize) {
		size = pSize;
	}

	void setSubParameter(AbstractParameter pParameter) {
		primSetSubParameter(pParameter);
		if (pParameter != null) {
			// Back link from the sub-parameter to this property.
			pParameter.primAddSuperArrayProperty(this);
		}
	}

	public void unsetSubParameter() {
		// Does nothing when no sub-parameter is set.
		if (getSubParameter() != null) {
			getSubParameter().primRemoveSuperArrayProperty(this);
			primSetSubParameter(null);
		}
	}

	private void setDefaultBaseTypeString(AbstractParameterType type) {
		if (type != null) {
			setBaseTypeString(type.getDefaultBaseType());
		}
	}

	public String getBaseTypeString() {
		return baseTypeString;
	}

	public void setBaseTypeString(String pBaseTypeString) {
		this.baseTypeString = pBaseTypeString;
		
	}

	public enum ParameterArrayBaseType {
		Array,
		ArrayOfRecord,
		DynamicArray
	}

	@Override
	public Collection<AbstractParameter> getAllSubparametersWithRecursionCheck(
			Collection<AbstractParameter> pVisitedParameters) {
		// Collects the superclass's subparameters first, then descends into the sub-parameter, all
		// into the same visited collection.
		super.getAllSubparametersWithRecursionCheck(pVisitedParameters);
		if (getSubParameter() != null) {
			getSubParameter().getAllSubparametersWithRecursionCheck(pVisitedParameters);
		}
		return pVisitedParameters;
	}

	public Integer getLength() {
		// Example: size "3" and sub-parameter length 8 give 24; "0" or "-2" give 0; "NMax" fails
		// parsing and gives null, as does an unknown sub-parameter length.
		if (getSize() != null && getSubParameter() != null) {
			try {
				int s = Integer.parseInt(getSize());
				if (s <= 0)
					return 0;
				Integer l = getSubParameter().getLength();
				return l != null ? s * l : null;
			} catch (NumberFormatException ex) {
				// non-numeric size (e.g. NMax): length unknown
			}
		}
		return null;
	}

	public void exchangeParameter(AbstractParameter oldPar, AbstractParameter newPar) {
		// Matched by identity, not by isEqualTo.
		if (getSubParameter() == oldPar) {
			resetSubParameterLocal(newPar);
		}
	}
	
	public void setElementCount(Integer elemCount)
	{
		this.elementCount = elemCount;
	}
	
	public final Integer getElementCount()
	{
		return this.elementCount;
	}

	@Override
	public void unsetSharedReference() {
		// Only clears this side; the reference itself keeps its target.
		backSharedReference = null;
	}

	@Override
	public void setSharedReference(SharedReference ref) {
		this.backSharedReference = (SharedArraySubParameterReference) ref;
	}

	@Override
	public String getTargetName() {
		// Requires an owner and a sub-parameter, and joins their names with a dot, e.g.
		// "Owner.Sub".
		return getOwner().getName() + "." + getSubParameter().getName();
	}

	@Override
	public Version getTargetVersion() {
		return getOwner();
	}

	@Override
	public SharedReference getSharedReference() {
		return this.backSharedReference;
	}

	@Override
	public SharedReference createNewSharedReference() {
		return new SharedArraySubParameterReference();
	}
	
	
}
