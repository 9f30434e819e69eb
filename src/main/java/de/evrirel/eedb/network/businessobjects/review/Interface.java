/*
 * Persists a named, positionable interface that belongs to one review version and owns ordered
 * review subtitles and interface mappings to vehicles. Item counts and rating queries are summed
 * over the subtitles, while vehicle and bus-system queries walk the mappings. Each link is kept
 * two-way: a set, add or remove call also updates the other side, and the identity or contains
 * guards end the resulting round trip. Releasing first detaches the interface from its version and
 * then releases every subtitle and mapping.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.DependentElement;
import de.evrirel.eedb.network.businessobjects.Independent;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.UnmodifiableReason;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.OrderedList;
import de.tellevo.collection.Positionable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name="S_INTERFACE")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class Interface extends DependentElement implements Positionable
{
	/**
	 * With cascade ALL and orphanRemoval, subtitles are persisted with this interface and deleted
	 * once they leave this list.
	 */
	@OneToMany(targetEntity=ReviewSubtitle.class, mappedBy="mInterface", cascade=CascadeType.ALL, orphanRemoval=true)
	private OrderedList<ReviewSubtitle> mReviewSubtitles = new OrderedList<>();

	/**
	 * Mappings follow the same lifecycle: they are saved with the interface and deleted when
	 * removed from the list.
	 */
	@OneToMany(targetEntity=InterfaceMapping.class, mappedBy="mInterface", cascade=CascadeType.ALL, orphanRemoval=true)
	private OrderedList<InterfaceMapping> mInterfaceMappings = new OrderedList<>();

	@ManyToOne
	@JoinColumn(name="REVIEW_VERSION_ID")
	private ReviewVersion mReviewVersion;

	/**
	 * Stays null until setPosition is called, so getPosition may return null.
	 */
	@Column(name="POSITION")
	private Integer position;

	@Column(name="NAME")
	private String mName = "new Interface";

	/**
	 * Adds up the item counts of all subtitles, so an interface with no subtitles yields 0.
	 */
	public int getNumberOfReviewItems()
	{
		int lResult = 0;
		for (ReviewSubtitle lReviewSubtitle : mReviewSubtitles)
		{
			lResult += lReviewSubtitle.getNumberOfReviewItems();
		}
		return lResult;
	}

	public ReviewVersion getReviewVersion()
	{
		return mReviewVersion;
	}

	/**
	 * The old version is told to drop this interface before the field changes, and the new one is
	 * told to add it afterwards. Passing null only detaches the interface.
	 */
	public void setReviewVersion(ReviewVersion pReviewVersion)
	{
		// Returning early when nothing changes ends any call coming back from the version's add or
		// remove methods.
		if (mReviewVersion == pReviewVersion)
		{
			return;
		}
		if (mReviewVersion != null)
		{
			mReviewVersion.removeInterface(this);
		}
		mReviewVersion = pReviewVersion;
		if (mReviewVersion != null)
		{
			mReviewVersion.addInterface(this);
		}
	}

	@Override
	public Integer getPosition()
	{
		return position;
	}

	@Override
	public void setPosition(int pPosition)
	{
		position = pPosition;
	}

	@Override
	public void release(Factory pObjectRegistry)
	{
		// Calls getReviewVersion() without a null check, so a version must be set before release.
		getReviewVersion().removeInterface(this);
		// Iterates over a copy because a released child can detach itself from this list; a
		// released mapping, for example, calls removeInterfaceMapping.
		for (ReviewSubtitle lReviewSubtitle : new ArrayList<>(mReviewSubtitles))
		{
			lReviewSubtitle.release(pObjectRegistry);
		}
		for (InterfaceMapping lInterfaceMapping : new ArrayList<>(mInterfaceMappings))
		{
			lInterfaceMapping.release(pObjectRegistry);
		}
	}

	@Override
	public void releaseCheck(UserAsRole pUser, Factory pObjectRegistry) throws ReleaseException
	{
		// Release permission is decided entirely by the owning review version.
		mReviewVersion.releaseCheck(pUser, pObjectRegistry);
	}

	public OrderedList<ReviewSubtitle> getReviewSubtitles()
	{
		return mReviewSubtitles;
	}

	public void addReviewSubtitle(ReviewSubtitle pReviewSubtitle)
	{
		// Adding the same subtitle twice does nothing; a new subtitle is then pointed back at this
		// interface.
		if (getReviewSubtitles().contains(pReviewSubtitle) == false)
		{
			getReviewSubtitles().add(pReviewSubtitle);
			pReviewSubtitle.setInterface(this);
		}
	}

	public void removeReviewSubtitle(ReviewSubtitle pReviewSubtitle)
	{
		if (getReviewSubtitles().contains(pReviewSubtitle))
		{
			getReviewSubtitles().remove(pReviewSubtitle);
			pReviewSubtitle.setInterface(null);
		}
	}
    /**
     * Iterates over a copy because removeReviewSubtitle shrinks the list during the loop.
     */
    void removeReviewSubtitles()
    {
        for (ReviewSubtitle reviewSubtitle : new ArrayList<>(getReviewSubtitles()))
        {
            removeReviewSubtitle(reviewSubtitle);
        }
    }

	@Override
	public Independent getIndependent()
	{
		// Taken from the review version, so this throws if no version is set.
		return mReviewVersion.getIndependent();
	}

	public void addInterfaceMapping(InterfaceMapping pInterfaceMapping)
	{
		if (mInterfaceMappings.contains(pInterfaceMapping) == false)
		{
			mInterfaceMappings.add(pInterfaceMapping);
			pInterfaceMapping.setInterface(this);
		}
	}

	public void removeInterfaceMapping(InterfaceMapping pInterfaceMapping)
	{
		if (mInterfaceMappings.contains(pInterfaceMapping))
		{
			mInterfaceMappings.remove(pInterfaceMapping);
			pInterfaceMapping.setInterface(null);
		}
	}
	void removeInterfaceMappings()
	{
	    for (InterfaceMapping interfaceMapping : new ArrayList<>(getInterfaceMappings()))
	    {
	        removeInterfaceMapping(interfaceMapping);
	    }
	}

	/**
	 * The mapping is attached to this interface before its vehicle is set, so the vehicle
	 * registers a mapping that already has its interface.
	 */
	public void createNewInterfaceMapping(Vehicle pVehicle)
	{
		InterfaceMapping lInterfaceMapping = new InterfaceMapping();
		addInterfaceMapping(lInterfaceMapping);
		lInterfaceMapping.setVehicle(pVehicle);
	}

	public final OrderedList<InterfaceMapping> getInterfaceMappings()
	{
		return mInterfaceMappings;
	}

	public Set<Vehicle> getVehicles()
	{
		// The TreeSet sorts by VehicleComparator and removes duplicates with it, so three mappings
		// to the same vehicle yield one entry.
		Set<Vehicle> lVehicles = new TreeSet<>(new VehicleComparator());
		for (InterfaceMapping lInterfaceMapping : getInterfaceMappings())
		{
			lVehicles.add(lInterfaceMapping.getVehicle());
		}
		return lVehicles;
	}

	@Override
	public List<UnmodifiableReason> getUnmodifiableReasons(UserAsRole pUser, ObjectRegistry pReg)
	{
		// Every check runs on its own, so several reasons can be collected; an empty list means
		// the interface may be modified.
		List<UnmodifiableReason> lResultList = new ArrayList<>();

		if (pReg.isEditable() == false)
		{
			lResultList.add(new UnmodifiableReason("Datenbank ist nicht editierbar"));
		}
		if (getIndependent().isAllowedToModify(pUser) == false)
		{
			lResultList.add(new UnmodifiableReason("Benutzer hat kein Recht, das Objekt zu ändern."));
		}
		if (getReviewVersion().getStatus() == ReviewVersion.Status.Closed)
		{
			lResultList.add(new UnmodifiableReason("Review-Version ist bereits geschlossen."));
		}
		if (getReviewVersion().getStatus() == ReviewVersion.Status.Finished)
		{
			lResultList.add(new UnmodifiableReason("Review-Version ist bereits beendet."));
		}
		return lResultList;
	}

	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * Liefert die Anzahl für eine Bewertung. Als Eingangsparameter dient @param pRating für die Bewertung
	 * 
	 * @param pRating
	 */
	public int getNumberOfRatings(ReviewVersion.Rating pRating)
	{
		// Sums the per-subtitle counts for the given rating, giving 0 when there are no subtitles.
		int lResult = 0;

		for (ReviewSubtitle lReviewSubtitle : getReviewSubtitles())
		{
			lResult += lReviewSubtitle.getNumberOfReviewItemsWithRating(pRating);
		}

		return lResult;
	}

	/**
	 * Liefert alle Reviewitems mit der angegebenen Bewertung
	 */
	public List<ReviewItem> getReviewItemsWithRating(ReviewVersion.Rating pRating)
	{
		List<ReviewItem> result = new ArrayList<>();

		for (ReviewSubtitle lReviewSubtitle : getReviewSubtitles())
		{
			result.addAll(lReviewSubtitle.getReviewItemsWithRating(pRating));
		}

		return result;
	}

	@Override
	public String getName()
	{
		return mName;
	}

	@Override
	public void setName(String pName)
	{
		mName = pName;
	}

	/**
	 * Returns the set of all different bussystems of the given vehicle.
	 * 
	 * @param iVehicle 
	 */
	public HashSet<Bussystem> getBussystems(Vehicle iVehicle)
	{
		// Vehicles are compared by identity (==), and bus systems from several mappings of that
		// vehicle are merged without duplicates.
		HashSet<Bussystem> busSystems = new HashSet<>();
		for (InterfaceMapping map : getInterfaceMappings())
		{
			if (map.getVehicle() == iVehicle)
			{
				busSystems.addAll(map.getBussystems());
			}
		}
		return busSystems;
	}
}
