/*
 * A persisted MOST parameter that can be used in operation-type calls, record and stream fields,
 * stream properties and array properties. It also owns a set of shared references that each point
 * at one such usage. When a usage is detached through one of the primRemove overrides, any shared
 * reference to it is dropped as well. computeTargets gathers every usage and referenced target
 * that has a target version. getProperty creates a default-typed property the first time it is
 * read.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.factory.ObjectRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "M_PARAM")
@DiscriminatorValue("MOSTParameter")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class MOSTParameter extends AbstractParameter implements ISharedReferencesOwner
{  
	// Version interface
	private static final Class[] PARENT_VERSION_CLASSES = {MOSTFunction.class,
			MOSTParameter.class, MOSTProcessingModule.class,
			TransformationModule.class};
	/**
	 * This array and the parent array above drive the version hierarchy through their static
	 * getters.
	 */
	private static final Class[] CHILDREN_VERSION_CLASSES = {MOSTParameter.class,
			Signal.class, MOSTUnit.class};

	/**
	 * This is the inverse side of SharedParameterReference.backParameter. With cascade and
	 * orphanRemoval, a reference removed from this set is deleted with it.
	 */
	@OneToMany(mappedBy = "backParameter", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<SharedParameterReference> sharedReferences;

	//	initialize the associations for Entity
	@Override
	public void initializeAssociations()
	{		
		super.initializeAssociations();
		this.sharedReferences = new HashSet();
	}
	
    @Override
    public ParameterProperty/* MOSTParameterProperty */getProperty()
    {
        // getter is overwritten due to the fact if it is not set the property
        // will be instanciated with
        // the default ParameterType
        if (property.getValue() == null)
        {
            // A property is created here only when none is held, using the default
            // MOSTParameterType.
            MOSTParameterType type = MOSTParameterType.getDefault();
            setProperty(type.newParameterProperty());
        }
        return (ParameterProperty) property.getValue();
    }

    public MOSTParameter()
    {
    }

    public MOSTParameter(String name)
    {
        super(name);
    }

    public static List<String> getAllParameterTypes()
    {
        return MOSTParameterType.getAllNames();
    }

    public static Class[] getChildrenVersionClasses()
    {
        return CHILDREN_VERSION_CLASSES;
    }

    /**
     * A target without a target version cannot be placed in the version tree, so it is left out.
     * The result is always a new set.
     */
    private static Collection<ISharedReferenceTarget> filterValidTargets(Collection<ISharedReferenceTarget> targets)
    {
        Collection<ISharedReferenceTarget> validTargets = new HashSet();
        for (ISharedReferenceTarget target : targets)
        {
            if (target.getTargetVersion() != null)
            {
                validTargets.add(target);
            }
        }
        return validTargets;
    }

    public static Class[] getParentVersionClasses()
    {
        return PARENT_VERSION_CLASSES;
    }

    @Override
    public void resetPropertyType(String pyType)
            throws ParameterTypeException, IllegalOptypeCallTransformation
    {
        // Usages are checked before the type is looked up or changed. If any operation-type call
        // rejects the change, the exception is thrown and the property stays as it was.
        checkAgainstUsageAsSignalStream();
        MOSTParameterType type = MOSTParameterType.named(pyType);
        resetProperty(type.newParameterProperty());
    }

    @Override
    public void checkAgainstUsageAsSignalStream() throws IllegalOptypeCallTransformation
    {
        for (OptypeCallPosition pos : getOptypeCallPositions())
        {
            pos.getOptypeCall().checkAgainstUsageAsSignalStream();
        }
    }

    @Override
    public final Collection<SharedParameterReference> getSharedReferences()
    {
        // Callers get a read-only view. Changes must go through the add and remove methods so that
        // owner and target stay linked.
        return Collections.unmodifiableCollection(sharedReferences);
    }

    @Override
    public SharedReference createSharedReference(ISharedReferenceTarget target)
    {
        // The target creates the reference, so its concrete class matches the target. The cast
        // requires that class to be a SharedParameterReference.
        SharedParameterReference newReference = (SharedParameterReference) target.createNewSharedReference();
        newReference.setTarget(target);
        return addSharedReference(newReference);
    }

    @Override
    public SharedReference addSharedReference(SharedReference newReference)
    {
        // The owner is set before the reference is stored, so every reference in the set points
        // back to this parameter.
        newReference.setOwner(this);
        sharedReferences.add((SharedParameterReference) newReference);
        return newReference;
    }

    private SharedReference findSharedReference(ISharedReferenceTarget target)
    {
        // Targets are matched by identity, and the first match is returned. The result is null
        // when no reference points at the target.
        for (SharedReference ref : sharedReferences)
        {
            if (ref.getTarget() == target)
            {
                return ref;
            }
        }
        return null;
    }

    @Override
    public void removeSharedReference(ISharedReferenceTarget target)
    {
        // When no reference matches, null is passed on and ignored by the null check in the
        // overload.
        removeSharedReference(findSharedReference(target));
    }

    @Override
    public void removeSharedReference(SharedReference ref)
    {
        if (ref != null)
        {
            // The target's back link is cleared before the reference leaves the set, so neither
            // side keeps pointing at the other.
            ref.getTarget().unsetSharedReference();
            sharedReferences.remove(ref);
        }
    }

    @Override
	void primRemoveSuperStreamProperty(ParameterStreamProperty streamProperty) 
    {
		// Each primRemove override follows the same pattern: the superclass detaches the usage,
		// and then any shared reference aimed at that usage is removed.
		super.primRemoveSuperStreamProperty(streamProperty);
		removeSharedReference(findSharedReference(streamProperty));
	}

	@Override
	void primRemoveOptypeCallPosition(OptypeCallPosition optypeCallPos) 
    {
		super.primRemoveOptypeCallPosition(optypeCallPos);
		removeSharedReference(findSharedReference(optypeCallPos));
	}

	@Override
	void primRemoveSuperArrayProperty(AbstractParameterArrayProperty arrayProperty) 
    {
		super.primRemoveSuperArrayProperty(arrayProperty);
		removeSharedReference(findSharedReference(arrayProperty));
	}

	@Override
	void primRemoveSuperRecordFieldPosition(AbstractRecordFieldPosition fieldPosition) 
    {
		super.primRemoveSuperRecordFieldPosition(fieldPosition);
		removeSharedReference(findSharedReference(fieldPosition));
	}

	@Override
	void primRemoveSuperStreamFieldPosition(StreamFieldPosition fieldPosition)
    {
		super.primRemoveSuperStreamFieldPosition(fieldPosition);
		removeSharedReference(findSharedReference(fieldPosition));
	}

	@Override
	public boolean isShared()
    {
        // Any one of these conditions is enough: the parameter is shared directly, it has a
        // reference count above one, or it holds at least one shared reference.
        return isDirectlyShared()
                || getReferenceCount() > 1
                || !getSharedReferences().isEmpty();
    }

    @Override
    public Collection<ISharedReferenceTarget> computeTargets()
    {
        // A HashSet merges a target that appears both as a usage and as a reference target. For
        // example, an operation-type call position that is also referenced is counted once.
        Collection<ISharedReferenceTarget> targets = new HashSet();
        targets.addAll(getOptypeCallPositions());
        targets.addAll(getSuperRecordFieldPositions());
        targets.addAll(getSuperStreamFieldPositions());
        targets.addAll(getSuperArrayProperties());
        for (SharedReference ref : getSharedReferences())
        {
            if (!targets.contains(ref.getTarget()))
            {
                targets.add(ref.getTarget());
            }
        }
        return filterValidTargets(targets);
    }
    
	 @Override
	 protected MOSTParameter/* AbstractParameter */ deepCopy(ObjectRegistry reg, HashMap<DBObject, DBObject> copyMap) 
     {
		   MOSTParameter deepCopy = (MOSTParameter) super.deepCopy(reg, copyMap);
		   
		   for (SharedReference ref : getSharedReferences())
		   {
		   }
		   
		   return deepCopy;
	   }

}
