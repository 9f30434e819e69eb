/*
 * Persists one link from an interface to a vehicle, with the bus systems used for it, positioned
 * within the interface's ordered list. The vehicle and bus-system links are two-way: setVehicle
 * and addBussystem/removeBussystem also update the other side. The interface side is set only
 * through the package-private setInterface, which Interface calls. The name, Independent and edit
 * permission are all derived from the vehicle or from the interface and its review version.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.DependentElement;
import de.evrirel.eedb.network.businessobjects.Independent;
import de.evrirel.eedb.network.businessobjects.UnmodifiableReason;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.Positionable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name="S_IFMAP")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class InterfaceMapping extends DependentElement implements Positionable
{
    @ManyToOne(targetEntity=Vehicle.class)
    @JoinColumn(name="VEHICLE_ID")
    private Vehicle mVehicle;
    
    /**
     * There is no cascade here, so bus systems are shared and are not deleted with the mapping.
     */
    @ManyToMany(targetEntity=Bussystem.class)
    @JoinTable(name="S_IFMAP_X_BUSSYSTEM", joinColumns=@JoinColumn(name="IFMAP_ID"), inverseJoinColumns=@JoinColumn(name="BUSSYSTEM_ID"))
    private Set<Bussystem> mBussystems = new HashSet<>();

    @Column(name="POSITION")
	private Integer mPosition;
    
    /**
     * A back-reference filled in by Interface's add and remove methods.
     */
    @ManyToOne(targetEntity=Interface.class)
    @JoinColumn(name="INTERFACE_ID")
    private Interface mInterface;

	
  
    @Override
	public Integer getPosition()
    {
        return mPosition;
    }

    @Override
	public void setPosition(int pPosition)
    {
        mPosition = pPosition;
    }

	

	

	@Override
	public void release(Factory pObjectRegistry)
	{
		// The mapping is unlinked from its interface first, then from its vehicle, then from every
		// bus system. This needs a non-null interface.
		getInterface().removeInterfaceMapping(this);
		setVehicle(null);
		// Iterates over a copy because removeBussystem changes the set being looped over.
		for (Bussystem lBussystem : new ArrayList<>(getBussystems()))
		{
			removeBussystem(lBussystem);
		}
	}

    /**
     * The name is derived from the vehicle, so it cannot be set directly.
     */
    @Override
    public void setName(String name)
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * @return the name of the vehicle followed by " - Bus", or an empty string without vehicle
     */
    @Override
    public String getName()
    {
        // A vehicle named "Car" gives "Car - Bus"; with no vehicle the result is "".
        String ret = "";
        if (getVehicle() != null)
            ret = getVehicle().getName() + " - Bus";
        return ret;
    }

    @Override
    public Independent getIndependent()
    {
        // This needs an attached interface that has a review version, otherwise it throws.
        return mInterface.getIndependent();
    }

    public Interface getInterface()
    {
        return mInterface;
    }

    /**
     * This sets only the field and makes no call back. Interface's add and remove update its own
     * list, so calling this alone leaves that list unchanged.
     */
    void setInterface(Interface pInterface)
    {
        mInterface = pInterface;
    }
    
    
    public void addBussystem(Bussystem pBussystem)
	{
		// The contains guard makes a repeated add a no-op and ends the mutual call with the bus
		// system's addInterfaceMapping.
		if (getBussystems().contains(pBussystem) == false)
		{
			getBussystems().add(pBussystem);
			pBussystem.addInterfaceMapping(this);
		}
	}

	public void removeBussystem(Bussystem pBussystem)
	{
		if (getBussystems().contains(pBussystem))
		{
			getBussystems().remove(pBussystem);
			pBussystem.removeInterfaceMapping(this);
		}
	}

	/**
	 * Unregisters from the old vehicle before switching and registers with the new one afterwards;
	 * null just detaches.
	 */
	public void setVehicle(Vehicle pVehicle)
	{
		if (mVehicle != pVehicle)
		{
			if (mVehicle != null)
			{
				mVehicle.removeInterfaceMapping(this);
			}
			mVehicle = pVehicle;
			if (mVehicle != null)
			{
				mVehicle.addInterfaceMapping(this);
			}
		}
	}

	public Collection<Bussystem> getBussystems()
	{
		return mBussystems;
	}

	public Vehicle getVehicle()
	{
		return mVehicle;
	}
	
	/**
	 * @return the Review for this InterfaceMapping
	 */
    public Review getReview()
    {
    	// Returns null if the interface, its version or that version's review is missing.
    	Interface tInterface = getInterface();
    	if (tInterface != null)
    	{
    		ReviewVersion reviewVersion = tInterface.getReviewVersion();
    		if (reviewVersion != null)
    		{
    			Review review = reviewVersion.getReview();
    			if (review != null)
    			{
    				return review;
    			}
    		}
    	}
        return null;
    }
    
	@Override
    public List<UnmodifiableReason> getUnmodifiableReasons(UserAsRole pUser, ObjectRegistry pReg)
    {
        List<UnmodifiableReason> lResultList = new ArrayList<>();

        if (pReg.isEditable() == false)
        {
            lResultList.add(new UnmodifiableReason("Datenbank ist nicht editierbar"));
        }
        if (getIndependent().isAllowedToModify(pUser) == false)
        {
            lResultList.add(new UnmodifiableReason("Benutzer hat kein Recht, das Objekt zu ändern."));
        }
        // The same checks as in Interface, except that the version is reached through the
        // interface, so both must be set.
        if (getInterface().getReviewVersion().getStatus() == ReviewVersion.Status.Closed)
        {
            lResultList.add(new UnmodifiableReason("Review-Version ist bereits geschlossen."));
        }
        if (getInterface().getReviewVersion().getStatus() == ReviewVersion.Status.Finished)
        {
            lResultList.add(new UnmodifiableReason("Review-Version ist bereits beendet."));
        }

        return lResultList;
    }
}
