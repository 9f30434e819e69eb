/*
 * Represents a persisted, abstract parameter that owns exactly one ParameterProperty through a
 * lazy value holder and records which objects point at it: optype call positions, array
 * properties, record and stream field positions, and stream properties that use it as
 * discriminator. Those back-reference sets are turned into sorted or hashed "parent" collections,
 * which drive the reference count, display names, usage queries and cycle detection. Copying,
 * equality, diffing and the exchange calls all hand most of their work to the property. On a fresh
 * object the sets and the value holder stay null until initializeAssociations runs or persistence
 * fills them.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Differentiable;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.FlexibleUserOfSignal;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.diff.ChangeNode;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name="M_PARAM")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class AbstractParameter
extends StandardElement 
implements ParameterPropertied, FlexibleUserOfMOSTUnit, IReferenceCount, FlexibleUserOfSignal, FlexibleUserOfParameter {
	
	/**
	 * Only "name" is listed as a key attribute, and the components array is empty.
	 */
	public static final String[] DIFF_KEY_ATTRIBUTES = new String[] { "name" };
    public static final String[] DIFF_COMPONENTS = new String[] {};

    /**
     * Inverse side of OptypeCallPosition.argument; it is kept in step only through
     * primAdd/primRemoveOptypeCallPosition and is read by getFunctionsOrderByName.
     */
    @OneToMany(targetEntity=OptypeCallPosition.class, mappedBy="argument")
    private Set<OptypeCallPosition> optypeCallPositions;
    
    /**
     * Cascade ALL with orphanRemoval means the property row follows this parameter's lifecycle and
     * a detached old property is deleted; the value holder lets the property load lazily.
     */
    @OneToOne(targetEntity=ParameterProperty.class,cascade=CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name="M_PARAM_PROP_ID")
	protected ValueHolderInterface property;
    
    
    /**
     * Array properties whose subParameter is this parameter; each one leads to an owning parameter
     * in getSuperArrayParametersOrderByName.
     */
    @OneToMany(targetEntity=AbstractParameterArrayProperty.class, mappedBy="subParameter")
    private Set<AbstractParameterArrayProperty> superArrayProperties;
    
    /**
     * Record field positions whose field is this parameter; positions without a record property
     * are ignored when parents are collected.
     */
    @OneToMany(targetEntity=AbstractRecordFieldPosition.class, mappedBy="field")
    private Set<AbstractRecordFieldPosition> superRecordFieldPositions;
    
    /**
     * Stream field positions whose field is this parameter, reached through their stream case to
     * the owning stream parameter.
     */
    @OneToMany(targetEntity=StreamFieldPosition.class, mappedBy="field")
    private Set<StreamFieldPosition> superStreamFieldPositions;
    
    /**
     * Stream properties that use this parameter as discriminator; these count as parents only when
     * discriminator usages are requested.
     */
    @OneToMany(targetEntity=ParameterStreamProperty.class, mappedBy="discriminatorParameter")
    private Set<ParameterStreamProperty> superStreamProperties;
    
    @Column(name="DATA_ELEMENT_GROUP_NAME")
    private String dataElementGroupName;
    
    /**
     * Stored through the named "BooleanConverter"; this flag is independent of the abstract
     * isShared.
     */
    @Column(name="SHARED")
    @Convert("BooleanConverter")
    private boolean directlyShared = false;
    
    public AbstractParameter() {
    }
    
    public AbstractParameter(final String name) {
        super(name);
    }

    /**
     * Copies the superclass part first, then copies the property into the same registry and copy
     * map and links it through setProperty, so the copy's property points back to the copy; a null
     * property fails here.
     */
    @Override
    protected AbstractParameter copy(final ObjectRegistry reg, final Map<VersionPart, VersionPart> copyMap) {
        final AbstractParameter copy = (AbstractParameter)super.copy(reg, copyMap);
        final ParameterProperty newProp = (ParameterProperty)this.getProperty().copy(reg, copyMap);
        copy.setProperty(newProp);
        return copy;
    }

    /**
     * Same pattern as copy but with the DBObject-keyed map, so objects already copied in this pass
     * are reused through the map.
     */
    @Override
	protected AbstractParameter deepCopy(ObjectRegistry reg, HashMap<DBObject, DBObject> copyMap) {
		AbstractParameter deepCopy = (AbstractParameter)super.deepCopy(reg, copyMap);
		deepCopy.setProperty(this.getProperty().deepCopy(reg, copyMap));
		return deepCopy;
	}
    
    /**
     * The parameter adds no children of its own; all children come from its property.
     */
    @Override
    public Collection<? extends Element> getChildrenVersions() {
        return this.getProperty().getChildrenVersions();
    }
    
    /**
     * Several call positions inside the same function collapse to one entry, because the TreeSet
     * deduplicates by the functions' natural ordering.
     */
    public SortedSet<AbstractFunction> getFunctionsOrderByName() {
        final SortedSet<AbstractFunction> functions = new TreeSet<AbstractFunction>();
        for (final Object element : this.optypeCallPositions) {
            final OptypeCallPosition optCallPos = (OptypeCallPosition)element;
            functions.add(optCallPos.getOptypeCall().getFunction());
        }
        return Collections.unmodifiableSortedSet(functions);
    }
    
    /**
     * With an id the result is "name {id}", for example "Speed {42}"; without one it falls back to
     * the name plus reference count.
     */
    @Override
    public String getExtendedName() {
        if (this.getId() != null) {
            final StringBuffer s = new StringBuffer(super.getName());
            s.append(" {");
            s.append(this.getId());
            s.append("}");
            return s.toString();
        }
        return this.getNameAndReferenceCount();
    }
    
    /**
     * Same "{id}" suffix, but appended to the superclass's name-and-number text.
     */
    @Override
    public String getNameAndNumber() {
        if (this.getId() != null) {
            final StringBuffer s = new StringBuffer(super.getNameAndNumber());
            s.append(" {");
            s.append(this.getId());
            s.append("}");
            return s.toString();
        }
        return this.getNameAndReferenceCount();
    }
    
    /**
     * Used by three distinct parents gives "Speed (3)"; zero or one parent gives just "Speed".
     */
    @Override
    public String getNameAndReferenceCount() {
        final StringBuffer s = new StringBuffer(this.getName());
        if (this.getReferenceCount() > 1) {
            s.append(" (" + this.getReferenceCount() + ")");
        }
        return s.toString();
    }
    
    /**
     * Counts distinct parents without discriminator usages, so a parameter used only as a stream
     * discriminator has count 0.
     */
    @Override
    public int getReferenceCount() {
        return this.primGetParentVersions(false).size();
    }
    
    /**
     * The TreeSet merges all routes, so a parent reached by two routes, such as both an array and
     * a record user, is counted once; all collected Elements must be mutually comparable.
     */
    public Collection<Element> primGetParentVersions(boolean considerDiscriminatorUsages) {
        final Collection<Element> parents = new TreeSet<Element>();
        parents.addAll(this.getFunctionsOrderByName());
        parents.addAll(this.getSuperArrayParametersOrderByName());
        parents.addAll(this.getSuperRecordParametersOrderByName());
        if(considerDiscriminatorUsages){
            parents.addAll(this.getSuperStreamParametersAsDiscriminatorOrderByName());
        }
        parents.addAll(this.getSuperStreamParametersOrderByName());
        parents.addAll(this.getProperty().getParentVersions());
        return parents;
    }
    
    /**
     * Unlike getReferenceCount, this includes the stream parameters that use this one as
     * discriminator.
     */
    @Override
    public Collection<Element> getParentVersions() {
        return this.primGetParentVersions(true);
    }
    
    /**
     * Always includes discriminator usages and deduplicates by equals/hashCode in a HashSet, so
     * the result has no order.
     */
    @Override
    public Collection<Element> getBequeathingParentVersions() {
        final Collection<Element> parents = new HashSet<Element>();
        parents.addAll(this.getFunctionsOrderByName());
        parents.addAll(this.getSuperArrayParametersOrderByName());
        parents.addAll(this.getSuperRecordParametersOrderByName());
        parents.addAll(this.getSuperStreamParametersAsDiscriminatorOrderByName());
        parents.addAll(this.getSuperStreamParametersOrderByName());
        parents.addAll(this.getProperty().getBequeathingParentVersions());
        return parents;
    }
    
    /**
     * Only this parameter's own parents pass through the configuration intersection; the
     * property's parents are added afterwards, already filtered by its own call with the same
     * configuration.
     */
    @Override
    public Collection<Element> getUsingParentVersionsInConfiguration(final Configuration cfg) {
        Collection<Element> parents = new HashSet<Element>();
        parents.addAll(getFunctionsOrderByName());
        parents.addAll(getSuperArrayParametersOrderByName());
        parents.addAll(getSuperRecordParametersOrderByName());
        parents.addAll(getSuperStreamParametersAsDiscriminatorOrderByName());
        parents.addAll(getSuperStreamParametersOrderByName());
        // Reassigned because the intersection is taken from the configuration's return value, not
        // by changing the set in place.
        parents = cfg.getIntersectionOfElements(parents);
        parents.addAll(getProperty().getUsingParentVersionsInConfiguration(cfg));
        return parents;
    }
    
    @Override
    public abstract ParameterProperty getProperty();
    
    public String getPropertyTypeName() {
        return this.getProperty().getType().getName();
    }
    
    public String getPropertyTypeDisplayString() {
        return this.getProperty().getType().getDisplayString();
    }
    
    /**
     * A display string "Enum" with base type "UInt8" gives "Enum(UInt8)"; a null or empty base
     * type leaves just "Enum".
     */
    public String getPropertyTypeNameWithBaseType() {
        String baseType = this.getProperty().getBaseTypeString();
        String name = this.getProperty().getType().getDisplayString();
        
        return name + ((baseType == null || baseType.length() == 0) ? "" : "(" + baseType + ")");
    }
    
    /**
     * Returns the backing set itself, not a read-only view, so changes made through it alter this
     * parameter's associations.
     */
    public Collection<OptypeCallPosition> getOptypeCallPositions() {
        return this.optypeCallPositions;
    }
    
    /**
     * Maps each array property that holds this parameter as sub-parameter to the parameter owning
     * that array property.
     */
    Collection<AbstractParameter> getSuperArrayParametersOrderByName() {
        final Collection<AbstractParameter> superArrayParams = new TreeSet<AbstractParameter>();
        for (final AbstractParameterArrayProperty element : this.superArrayProperties) {
            superArrayParams.add(element.getParameter());
        }
        return Collections.unmodifiableCollection(superArrayParams);
    }
    
    /**
     * Positions whose record property is null are skipped, so they never contribute a parent.
     */
    Collection<AbstractParameter> getSuperRecordParametersOrderByName() {
        final Collection<AbstractParameter> superRecordParams = new TreeSet<AbstractParameter>();
        for (final AbstractRecordFieldPosition fieldPos : this.superRecordFieldPositions) {
            if (fieldPos.getRecordProperty() != null) {
                superRecordParams.add(fieldPos.getRecordProperty().getParameter());
            }
        }
        return Collections.unmodifiableCollection(superRecordParams);
    }
    
    protected final Collection<ParameterStreamProperty> getSuperStreamProperties() {
        return Collections.unmodifiableCollection(this.superStreamProperties);
    }
    
    /**
     * Each stream property using this parameter as discriminator maps to its owning stream
     * parameter.
     */
    Collection<AbstractParameter> getSuperStreamParametersAsDiscriminatorOrderByName() {
        final Collection<AbstractParameter> superStreamParams = new TreeSet<AbstractParameter>();
        for (final Object element : this.superStreamProperties) {
            final ParameterStreamProperty streamProperty = (ParameterStreamProperty)element;
            superStreamParams.add(streamProperty.getParameter());
        }
        return Collections.unmodifiableCollection(superStreamParams);
    }
    
    /**
     * Follows position, then stream case, then stream property, then owning parameter; every link
     * on that path must be set.
     */
    Collection<AbstractParameter> getSuperStreamParametersOrderByName() {
        final Collection<AbstractParameter> superStreamParams = new TreeSet<AbstractParameter>();
        for (final Object element : this.superStreamFieldPositions) {
            final StreamFieldPosition streamFieldPos = (StreamFieldPosition)element;
            final ParameterStreamProperty streamProperty = streamFieldPos.getStreamCase().getProperty();
            superStreamParams.add(streamProperty.getParameter());
        }
        return Collections.unmodifiableCollection(superStreamParams);
    }
    
    /**
     * Replaces every association with an empty set and an empty value holder, so calling it on a
     * populated object drops all links.
     */
    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        this.optypeCallPositions = new HashSet<OptypeCallPosition>();
        this.superArrayProperties = new HashSet<AbstractParameterArrayProperty>();
        this.superRecordFieldPositions = new HashSet<AbstractRecordFieldPosition>();
        this.superStreamFieldPositions = new HashSet<StreamFieldPosition>();
        this.superStreamProperties = new HashSet<ParameterStreamProperty>();
        this.property =  new ValueHolder();
    }
    
    /**
     * Requires both superclass equality and equal properties.
     */
    private boolean isEqualTo(final AbstractParameter param, AbstractComparisonContext pComparisonContext) {
        return super.isEqualTo(param, pComparisonContext) && this.isShallowEqualTo(param, pComparisonContext);
    }
    
    /**
     * Identical objects are equal at once; null and non-parameters are unequal without consulting
     * the context.
     */
    @Override
    public boolean isEqualTo(final Object obj, AbstractComparisonContext pComparisonContext) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof AbstractParameter) {
            return this.isEqualTo((AbstractParameter)obj, pComparisonContext);
        }
        return false;
    }
    
    /**
     * Two null properties count as equal; a null property against a non-null one is unequal;
     * otherwise the property comparison decides, even when the other side's property is null.
     */
    private boolean isShallowEqualTo(final AbstractParameter param, AbstractComparisonContext pComparisonContext) {
        if (this.getProperty() == null) {
            if (param.getProperty() != null) {
                return false;
            }
        }
        else if (!this.getProperty().isEqualTo(param.getProperty(), pComparisonContext)) {
            return false;
        }
        return true;
    }
    
    /**
     * The prim methods change only this side of a bidirectional link; the caller must update the
     * other object's reference itself.
     */
    void primAddOptypeCallPosition(final OptypeCallPosition optypeCallPos) {
        this.optypeCallPositions.add(optypeCallPos);
    }
    
    void primAddSuperArrayProperty(final AbstractParameterArrayProperty arrayProperty) {
        this.superArrayProperties.add(arrayProperty);
    }
    
    void primAddSuperRecordFieldPosition(final AbstractRecordFieldPosition fieldPosition) {
        this.superRecordFieldPositions.add(fieldPosition);
    }
    
    void primAddSuperStreamFieldPosition(final StreamFieldPosition fieldPosition) {
        this.superStreamFieldPositions.add(fieldPosition);
    }
    
    void primAddSuperStreamProperty(final ParameterStreamProperty streamProperty) {
        this.superStreamProperties.add(streamProperty);
    }
    
    void primRemoveOptypeCallPosition(final OptypeCallPosition optypeCallPos) {
        this.optypeCallPositions.remove(optypeCallPos);
    }
    
    void primRemoveSuperArrayProperty(final AbstractParameterArrayProperty arrayProperty) {
        this.superArrayProperties.remove(arrayProperty);
    }
    
    void primRemoveSuperRecordFieldPosition(final AbstractRecordFieldPosition fieldPosition) {
        this.superRecordFieldPositions.remove(fieldPosition);
    }
    
    void primRemoveSuperStreamFieldPosition(final StreamFieldPosition fieldPosition) {
        this.superStreamFieldPositions.remove(fieldPosition);
    }
    
    void primRemoveSuperStreamProperty(final ParameterStreamProperty streamProperty) {
        this.superStreamProperties.remove(streamProperty);
    }
    
    /**
     * Sets only the value holder; setProperty also writes the back pointer on the property.
     */
    void primSetProperty(final ParameterProperty property) {
        this.property.setValue(property);
    }
    
    /**
     * Releases the superclass part first, then detaches the property, turning the checked
     * association exception into an unchecked IllegalArgumentException.
     */
    @Override
    public void release(final Factory reg) {
        super.release(reg);
        try {
            this.unsetProperty();
        }
        catch (IllegalAssociationException ex) {
            throw new IllegalArgumentException(ex);
        }
    }
    
    /**
     * The old property is released and unlinked before the new one is attached; the new property
     * must be non-null, because setProperty dereferences it.
     */
    @Override
    public void resetProperty(final ParameterProperty property) {
        try {
            this.unsetProperty();
        }
        catch (IllegalAssociationException ex) {
            throw new IllegalArgumentException(ex);
        }
        this.setProperty(property);
    }
    
    public abstract void resetPropertyType(String typeName) throws ParameterTypeException, IllegalOptypeCallTransformation;
    
    /**
     * Links both directions: the value holder holds the property and the property's parameter
     * becomes this object.
     */
    public void setProperty(final ParameterProperty property) {
        this.primSetProperty(property);
        property.primSetParameter(this);
    }
    
    public String toStringWithType() {
        return this.getName() + ": " + this.getPropertyTypeDisplayString();
    }
    
    public String toRefCountStringWithType() {
        return this.getExtendedName() + ": " + this.getPropertyTypeDisplayString();
    }
    
    /**
     * Returns the property's releasability result instead of throwing it; with no property the
     * result is null.
     */
    public IllegalAssociationException isPropertyUnsettable() {
        return (this.getProperty() == null) ? null : this.getProperty().isReleasable();
    }
    
    /**
     * Release happens before the links are cleared, so if release throws, both the value holder
     * and the back pointer stay as they were.
     */
    public void unsetProperty() throws IllegalAssociationException {
        if (this.getProperty() != null) {
        	ParameterProperty propertyValue = (ParameterProperty) property.getValue();
           	propertyValue.release();
           	propertyValue.primSetParameter(null);
            this.primSetProperty(null);
        }
    }

    /**
     * The property diff is merged into the same node rather than nested; the argument must be an
     * AbstractParameter, and both parameters need a property.
     */
    @Override
    public ChangeNode getDiff(Differentiable differentiable) {
        ChangeNode changeNode = super.getDiff(differentiable);
        AbstractParameter parameter = (AbstractParameter)differentiable;
        
        ParameterProperty property1 = getProperty();
        ParameterProperty property2 = parameter.getProperty();
        ChangeNode propertyChangeNode = property1.getDiff(property2);
        
        changeNode.addDiffAttributes(propertyChangeNode.getDiffAttributes());
        changeNode.addSubDiffNodes(propertyChangeNode.getSubDiffNodes());
        
        return changeNode;
    }

    /**
     * Depth-first search that returns the path ending at the first repeated parameter, or an empty
     * list when none repeats.
     */
    public List getRecursivePathIfAny() {
        return getRecursivePathIfAny(new ArrayList());
    }
    
    /**
     * For A→B→A the walk adds A, adds B, meets A again, appends it and returns [A, B, A].
     * Backtracking removes each node, so in a diamond A→B→D, A→C→D the second visit of D is not
     * reported as a cycle. The empty result is the immutable shared empty list.
     */
    private List getRecursivePathIfAny(List visitedParameters) {
        if (visitedParameters.contains(this)) {
            visitedParameters.add(this);
            return visitedParameters;
        } else {
            visitedParameters.add(this);
            for (Object objectChild:getChildrenVersions()) {
                if (objectChild instanceof AbstractParameter) {
                    AbstractParameter parameterChild = (AbstractParameter)objectChild;
                    if (!parameterChild.getRecursivePathIfAny(visitedParameters).isEmpty()) {
                        return visitedParameters;
                    }
                }
            }
            visitedParameters.remove(this);
            return Collections.EMPTY_LIST;
        }
    }
    
    /**
     * The visited set is also the result: this parameter plus every sub-parameter reachable
     * through properties.
     */
    public Collection<AbstractParameter> getAllSubparametersWithRecursionCheck() {
        return getAllSubparametersWithRecursionCheck(new HashSet<AbstractParameter>());
    }

    /**
     * An already visited parameter stops the descent, which keeps cyclic structures from recursing
     * forever.
     */
    protected Collection<AbstractParameter> getAllSubparametersWithRecursionCheck(Collection<AbstractParameter> pVisitedParameters) {
        if (pVisitedParameters.contains(this)) {
            return pVisitedParameters;
        } 
        pVisitedParameters.add(this);
        return getProperty().getAllSubparametersWithRecursionCheck(pVisitedParameters);
    }

	/**
	 * Null when there is no property or the property has no length; otherwise the property's
	 * length as an Integer.
	 */
	public Integer getLength() {
		return (getProperty()==null || getProperty().getLength()==null) ? null : Integer.valueOf(getProperty().getLength().intValue());
	}
    
	public void checkAgainstUsageAsSignalStream() throws IllegalOptypeCallTransformation{
		// no check by default; subclasses override
	}

    /**
     * Each exchange call forwards only when the property implements the matching interface;
     * otherwise it does nothing.
     */
    @Override
    public void exchangeMOSTUnit(MOSTUnit oldUnit, MOSTUnit newUnit) {
        if ( this.getProperty() instanceof FlexibleUserOfMOSTUnit ) {
            ((FlexibleUserOfMOSTUnit)this.getProperty()).exchangeMOSTUnit(oldUnit, newUnit);
        }
    }
    
    @Override
    public void exchangeSignal(Signal oldSignal, Signal newSignal) {
        if ( this.getProperty() instanceof FlexibleUserOfSignal ) {
            ((FlexibleUserOfSignal)this.getProperty()).exchangeSignal(oldSignal, newSignal);
        }
    }

    @Override
    public void exchangeParameter(AbstractParameter oldPar, AbstractParameter newPar) {
        if ( this.getProperty() instanceof FlexibleUserOfParameter ) {
            ((FlexibleUserOfParameter)this.getProperty()).exchangeParameter(oldPar, newPar);
        }
    }

	/**
	 * These type checks return false when there is no property, and otherwise ask the property.
	 */
	public boolean isTypeVoid() {
		return getProperty()!=null && getProperty().isVoid();
	}

	public boolean isTypeBoolean() {
		return getProperty()!=null && getProperty().isTypeBoolean();
	}

	public boolean isTypeBooleanLegacy() {
		return getProperty()!=null && getProperty().isTypeBooleanLegacy();
	}
	
	public final String getDataElementGroupName() {
		return dataElementGroupName;
	}

	public final void setDataElementGroupName(String dataElementGroupName) {
		this.dataElementGroupName = dataElementGroupName;
	}
	
	/**
	 * These accessors give subclasses read-only views of the back-reference sets, unlike
	 * getOptypeCallPositions.
	 */
	protected final Collection<AbstractRecordFieldPosition> getSuperRecordFieldPositions() {
		return Collections.unmodifiableCollection(superRecordFieldPositions);
	}

	protected final Collection<StreamFieldPosition> getSuperStreamFieldPositions() {
		return Collections.unmodifiableCollection(superStreamFieldPositions);
	}
	
	protected final Collection<AbstractParameterArrayProperty> getSuperArrayProperties() {
		return Collections.unmodifiableCollection(superArrayProperties);
	}

	public abstract Collection<SharedParameterReference> getSharedReferences();
	
	public boolean isDirectlyShared() {
		return directlyShared;
	}

	public void setDirectlyShared(boolean shared) {
		this.directlyShared = shared;
	}
	
	public abstract boolean isShared();
}
