/*
 * Stores one use of a function inside an FBlock, mapped to the block-function table with lazily
 * loaded owner and function links. The instance doubles as a shared-reference target: its target
 * version and target name come from the owning block. Its name and reference count come from the
 * function. setFunction keeps the function's own list of instances consistent whenever the link
 * changes.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;

import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name = "M_FBLOCK_M_FUNCT")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class MOSTFunctionInstance extends VersionPart implements INameable, ISharedReferenceTarget, IReferenceCount
{
	/**
	 * EclipseLink value holders load the linked block and function only when they are first read.
	 * initializeAssociations must create the holders before any get or set call.
	 */
	@ManyToOne(targetEntity = AbstractFBlock.class)
	@JoinColumn(name = "M_FBLOCK_ID")
	private ValueHolderInterface owner;
	@ManyToOne(targetEntity = AbstractFunction.class)
	@JoinColumn(name = "M_FUNCT_ID")
	private ValueHolderInterface function;
	
	/**
	 * This is the inverse side of SharedFunctionReference.target. Because of cascade and
	 * orphanRemoval, clearing the field lets the persistence layer delete the reference.
	 */
	@OneToOne(targetEntity = SharedFunctionReference.class, mappedBy = "target", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
    private SharedFunctionReference backSharedReference;

	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		this.owner = new ValueHolder();
		this.function = new ValueHolder();
	}

	@Override
	public MOSTFunctionInstance copy(ObjectRegistry pObjectRegistry, Map<VersionPart, VersionPart> pCopyMap)
	{
		// setFunction is used rather than copying the field, so the function records the copy as
		// one of its instances. The owner is not copied.
		MOSTFunctionInstance lCopy = (MOSTFunctionInstance)super
				.copy(pObjectRegistry, pCopyMap);
		if (getFunction() != null)
		{
			lCopy.setFunction(getFunction());
		}
		return lCopy;
	}

	@Override
	public ISharedReferencesOwner getSharedReferenceOwner() {
        // The result is null when the function is not a MOSTFunction or is missing.
        return getFunction() instanceof MOSTFunction ? (MOSTFunction) getFunction() : null; 
    }
	
	@Override
	public AbstractFBlock getOwner()
	{
		return (AbstractFBlock) owner.getValue();
	}

	public void primSetOwner(AbstractFBlock pBlock)
	{
		owner.setValue(pBlock);
	}

	public AbstractFunction getFunction()
	{
		return (AbstractFunction) function.getValue();
	}

	public void setFunction(AbstractFunction pModule)
	{
		// The instance is first detached from the old function, then attached to the new one.
		// Passing null only detaches.
		if (getFunction() != null)
			getFunction().primRemoveFunctionInstance(this);
		function.setValue(pModule);
		if (getFunction() != null)
			getFunction().primAddFunctionInstance(this);
	}

	@Override
	public String getName()
	{
		// The function must be set, because the name is taken from it. toString relies on this
		// too.
		return getFunction().getNameAndNumber();
	}

	@Override
	public String toString()
	{
		return getName();   
	}

  @Override
  public void unsetSharedReference()
  {
    this.backSharedReference = null;
  }

@Override
public void setSharedReference(SharedReference pSharedReference)
  {
    this.backSharedReference = ((SharedFunctionReference)pSharedReference);
  }

  @Override
  public String getTargetName()
  {
    return getOwner().getExtendedName();
  }

  @Override
  public Version getTargetVersion()
  {
    // The owning block is used as the version that the shared reference points into.
    return getOwner();
  }

  @Override
  public SharedReference getSharedReference()
  {
    return this.backSharedReference;
  }

  @Override
  public int getReferenceCount()
  {
	// The count belongs to the function, so every instance of the same function reports the same
	// number.
	return getFunction().getReferenceCount();
  }

@Override
public String getNameAndReferenceCount()
{
	return getFunction().getNameAndReferenceCount();
}

@Override
public void exchangeParameter(AbstractParameter oldPar, AbstractParameter newPar) 
{
	// This always throws. Only the declaration of the interface method is kept.
	throw new UnsupportedOperationException("Unsupported but keep interface 'FlexibleUserOfParameter' in !");
	
}

@Override
public SharedReference createNewSharedReference() {
	// It returns a new, unlinked reference; the caller sets its owner and target.
	return new SharedFunctionReference();
}
}
