/*
 * Represents a vehicle linked to reviews through a set of interface mappings, which is the only
 * state it keeps. Query methods derive bus systems, bus types, reviews, ECU types and diagnostic
 * addresses from these mappings. The per-bus-system review queries instead walk the interfaces of
 * each review's last version and keep only mappings pointing at this vehicle. Adding and removing
 * keep each mapping's vehicle reference in step, release releases every mapping, and releaseWarn
 * warns while any mapping exists.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IndependentElementRoleBased;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.ReleaseWarning;
import de.evrirel.eedb.network.businessobjects.review.warnings.ReleaseWarningVehicleInInterfaceMappings;
import de.evrirel.eedb.network.factory.Factory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Fahrzeug, dem über InterfaceMappings Reviews, Bussysteme und Steuergerätetypen zugeordnet sind.
 */
@Entity
@Table(name = "S_VEHICLE")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class Vehicle extends IndependentElementRoleBased implements IIndependentElementRoleBased
{
    /**
     * Inverse side of the mapping's mVehicle field, so JPA stores the relation from
     * InterfaceMapping; changes should go through addInterfaceMapping and removeInterfaceMapping
     * so both sides match.
     */
    @OneToMany(targetEntity = InterfaceMapping.class, mappedBy = "mVehicle")
    private final Set<InterfaceMapping> interfaceMappings = new HashSet<InterfaceMapping>();
    
    /**
     * Default-Konstruktor dieser Klasse
     */
    public Vehicle()
    {
        super();
    }
    
    public Collection<InterfaceMapping> getInterfaceMappings()
    {
        return interfaceMappings;
    }
    
    /**
     * Adds the mapping once and then points it at this vehicle; a duplicate is ignored.
     */
    public void addInterfaceMapping(InterfaceMapping pInterfaceMapping)
    {
        if(!getInterfaceMappings().contains(pInterfaceMapping))
        {
            getInterfaceMappings().add(pInterfaceMapping);
            pInterfaceMapping.setVehicle(this);
        }
    }
    
    /**
     * Removes the mapping and clears its vehicle; a mapping not in the set is ignored.
     */
    public void removeInterfaceMapping(InterfaceMapping pInterfaceMapping)
    {
        if(getInterfaceMappings().contains(pInterfaceMapping))
        {
            getInterfaceMappings().remove(pInterfaceMapping);
            pInterfaceMapping.setVehicle(null);
        }
    }

    public Collection<Bussystem> getBussystems()
    {
    	// Union over all mappings in a HashSet, so a bus system shared by two mappings appears
    	// once.
    	Collection<Bussystem> bussystems = new HashSet<Bussystem>();
    	for(InterfaceMapping interfaceMapping : getInterfaceMappings())
    	{
    		bussystems.addAll(interfaceMapping.getBussystems());
    	}
    	return bussystems;
    }
    
    public Collection<Bussystem.Bustype> getBustypes()
    {
    	// Distinct bus types of those bus systems; for example three bus systems of which two
    	// share a type give two entries.
    	Collection<Bussystem.Bustype> lBustyps = new HashSet<Bussystem.Bustype>();

    	for (Bussystem lBussystem : getBussystems())
    	{
    		lBustyps.add(lBussystem.getBustype());
    	}

    	return lBustyps;
    }
    

    public Collection<Review> getReviewsForBussystem(Bussystem pBussystem)
    {
    	// Starts from getReviews but checks only the last version of each review, so a review
    	// whose latest version no longer maps this vehicle to the bus system is left out. Bus
    	// systems are matched by identity, and the TreeSet orders results by Review's natural
    	// ordering.
    	Set<Review> lReviews = new TreeSet<Review>();
    	
    	for (Review lReview : getReviews())
    	{
    		ReviewVersion lReviewVersion = lReview.getLastVersion();
    		
    		for (Interface lInterface : lReviewVersion.getInterfaces())
    		{
    			for (InterfaceMapping lInterfaceMapping : lInterface.getInterfaceMappings())
    			{
    				if (lInterfaceMapping.getVehicle() == this)
    				{
    					for (Bussystem lBussystem : lInterfaceMapping.getBussystems())
    					{
    						if (lBussystem == pBussystem)
    						{
    							lReviews.add(lReview);
    						}
    					}
    				}
    			}
    		}
    	}
    	
    	return lReviews;
    }
    
    public Collection<Review> getReviewsForBustype(Bussystem.Bustype pBustype)
    {
    	// Same walk as getReviewsForBussystem, matching by bus type and skipping null bus systems.
    	Set<Review> lReviews = new TreeSet<Review>();
    	
    	for (Review lReview : getReviews())
    	{
    		ReviewVersion lReviewVersion = lReview.getLastVersion();
    		
    		for (Interface lInterface : lReviewVersion.getInterfaces())
    		{
    			for (InterfaceMapping lInterfaceMapping : lInterface.getInterfaceMappings())
    			{
    				if (lInterfaceMapping.getVehicle() == this)
    				{
    					for (Bussystem lBussystem : lInterfaceMapping.getBussystems())
    					{
    						if ((lBussystem != null) && (lBussystem.getBustype() == pBustype))
    						{
    							lReviews.add(lReview);
    						}
    					}
    				}
    			}
    		}
    	}
    	
    	return lReviews;
    }
    
    public Set<Review> getReviewsWithoutBussystem()
    {
    	// A review is included when its last version has at least one mapping for this vehicle
    	// with no bus systems.
    	Set<Review> lReviews = new TreeSet<Review>();
    	
    	for (Review lReview : getReviews())
    	{
    		ReviewVersion lReviewVersion = lReview.getLastVersion();
    		
    		for (Interface lInterface : lReviewVersion.getInterfaces())
    		{
    			for (InterfaceMapping lInterfaceMapping : lInterface.getInterfaceMappings())
    			{
    				if ((lInterfaceMapping.getVehicle() == this) && (lInterfaceMapping.getBussystems().size() == 0))
    				{
    					lReviews.add(lReview);
    				}
    			}
    		}
    	}
    	
    	return lReviews;
    }
    
    public List<InterfaceMapping> getInterfaceMappingsForBussystem(Bussystem pBussystem)
    {
    	return new ArrayList<InterfaceMapping>();
    }
    
    public Collection<String> getDiagnosticAddresses()
    {
    	// Collects the diagnostic addresses of the ECU types of mapped reviews, skipping mappings
    	// without a review or ECU type; the HashSet keeps each address once, including a single
    	// null.
    	Collection<String> lDiagnosticAddresses = new HashSet<String>();
    	
        for (InterfaceMapping interfaceMapping:getInterfaceMappings())
        {
        	Review review = interfaceMapping.getReview();
        	if (review == null) continue;
        	if (review.getEcuType() == null) continue;
        	String lDiagnosticAddress = review.getEcuType().getDiagnosticAddress();
        	
        	// Auf Eineindeutigkeit prüfen
        	if (!lDiagnosticAddresses.contains(lDiagnosticAddress))
        	{
        		lDiagnosticAddresses.add(lDiagnosticAddress);
        	}
        }
    	
    	return lDiagnosticAddresses;
    }
    
    public Collection<EcuType> getEcuTypeWithDiagnosticAddress(String pDiagnosticAddress)
    {
    	// Matches addresses with equals and skips ECU types whose address is null, so a null
    	// argument finds nothing.
    	Collection<EcuType> lEcuTypeCollection = new HashSet<EcuType>();
    	
        for (InterfaceMapping interfaceMapping:getInterfaceMappings())
        {
        	Review review = interfaceMapping.getReview();
        	if (review == null) continue;
        	if (review.getEcuType() == null) continue;
        	EcuType lEcuType = review.getEcuType();
        	
        	if (lEcuType != null)
        	{
        		if (lEcuType.getDiagnosticAddress() != null)
        		{
        			if (lEcuType.getDiagnosticAddress().equals(pDiagnosticAddress))
        			{
        				lEcuTypeCollection.add(lEcuType);
        			}
        		}
        	}
        }
    	
    	return lEcuTypeCollection;
    }

    public Collection<EcuType> getEcuTypes()
    {
    	// Distinct ECU types of the reviews reached through this vehicle's mappings, skipping
    	// mappings without a review or ECU type.
    	Collection<EcuType> lEcuTypeCollection = new HashSet<EcuType>();
    	
        for (InterfaceMapping interfaceMapping:getInterfaceMappings())
        {
        	Review review = interfaceMapping.getReview();
        	if (review == null) continue;
        	if (review.getEcuType() == null) continue;
        	EcuType lEcuType = review.getEcuType();
        	
        	if (lEcuType != null)
        	{
    			lEcuTypeCollection.add(lEcuType);
        	}
        }
    	
    	return lEcuTypeCollection;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void release(Factory fct)
    {
        // Iterates over a copy so the loop stays valid if releasing a mapping removes it from
        // interfaceMappings.
        for (InterfaceMapping lInterfaceMapping:new ArrayList<InterfaceMapping>(interfaceMappings))
        {
            lInterfaceMapping.release(fct);
        }
        
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void releaseCheck(UserAsRole pUser, Factory pObjectRegistry) throws ReleaseException
    {
        super.releaseCheck(pUser, pObjectRegistry);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public List<ReleaseWarning> releaseWarn()
    {
        // One warning covers all mappings and is added as soon as at least one exists.
        List<ReleaseWarning> lReleaseWarningList = new ArrayList<ReleaseWarning>();
        
        if (getInterfaceMappings().size() > 0)
        {
            lReleaseWarningList.add(new ReleaseWarningVehicleInInterfaceMappings(this));
        }
        
        return lReleaseWarningList;
    }
    
    /**
     * Liefere die Reviews, in denen dieses Fahrzeug vorkommt
     */
    public Collection<Review> getReviews()
    {
    	// Only mappings contribute reviews, and the HashSet drops duplicates when several mappings
    	// lead to the same review.
    	Collection<Review> lReviews = new HashSet<Review>();
    	
    	for (InterfaceMapping interfaceMapping:getInterfaceMappings())
    	{
    		Review review = interfaceMapping.getReview();
    		// Mappings without a review contribute nothing.
    		if (review == null) continue;
    		lReviews.add(review);
    	}
    	
    	return lReviews;
    }


	@Override
	public String toString() {
		return getName();
	}
    
}
