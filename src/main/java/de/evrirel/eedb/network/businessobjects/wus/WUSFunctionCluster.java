package de.evrirel.eedb.network.businessobjects.wus;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Function cluster.
 * <b>ORDER BY:</b> {@link #orderNumber}.
 */
@Entity
@Table(name = "WUS_FCLUSTER")
@DiscriminatorValue("WUSFunctionCluster")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class WUSFunctionCluster extends StandardElement
{
	/**
	 * Empty arrays: a cluster declares no parent or child version classes, although
	 * getChildrenVersions still returns assigned ECUs and FBlocks.
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = new Class<?>[0];
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[0];
	/**
	 * Returned as the shared array itself, so callers that modify it change the sort order for
	 * everyone.
	 */
	private static final String[] SORT_ATTRIBUTES = {"orderNumber", "name"};

	// associations ---------------------------------
	@OneToMany(mappedBy="backFunctionCluster", cascade=CascadeType.ALL, orphanRemoval=true)
	private Set<WUSEcuAssignment> ecuAssignments = new HashSet<>();
	@OneToMany(mappedBy="backFunctionCluster", cascade=CascadeType.ALL, orphanRemoval=true)
	private Set<WUSFBlockAssignment> fblockAssignments = new HashSet<>();

	// attributes ----------------------------------
	@Column(name="ORDER_ID")
	private int orderNumber;

	public WUSFunctionCluster()
	{
		super();
	}

	public WUSFunctionCluster(String name)
	{
		super(name);
	}

	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		// Fresh sets replace any inherited ones so a reinitialized cluster starts with no
		// assignments.
		this.ecuAssignments = new HashSet<>();
		this.fblockAssignments = new HashSet<>();
	}

	@Override
	protected WUSFunctionCluster copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap)
	{
		WUSFunctionCluster copy = (WUSFunctionCluster) super.copy(reg, copyMap);

		// Each assignment is rebuilt rather than shared, because an assignment belongs to exactly
		// one cluster through its CLUSTER_ID column. ECU, request flag and RWUF flag are carried
		// over.
		for (WUSEcuAssignment wea : getEcuAssignments())
		{
			WUSEcuAssignment weaCopy = new WUSEcuAssignment();
			weaCopy.setEcu(wea.getEcu());
			weaCopy.setRequest(wea.isRequest());
			weaCopy.setRwuf(wea.isRwuf());
			copy.addEcuAssignment(weaCopy);
			
			// The new assignment is registered after it is linked to the copy, so the registry
			// sees a fully attached object.
			reg.registerNewObject(weaCopy);
		}
		// Same rebuilding as for ECU assignments.
		for (WUSFBlockAssignment wef : getFblockAssignments())
		{
			WUSFBlockAssignment wefCopy = new WUSFBlockAssignment();
			wefCopy.setFBlock(wef.getFBlock());
			wefCopy.setRequest(wef.isRequest());
			wefCopy.setRwuf(wef.isRwuf());
			copy.addFblockAssignment(wefCopy);
			
			reg.registerNewObject(wefCopy);
		}

		return copy;
	}

    @Override
    public String getExtendedName()
    {
	    // Example: order number 3 and extended name "X" give "(3) X".
	    return "(" + this.orderNumber + ") " + super.getExtendedName();
    }

    /**
     * @return the sort-by attributes for the GUI.
     */
    public static String[] sortBy()
    {
    	return SORT_ATTRIBUTES;
    }
    
	@Override
    public Collection<? extends Element> getChildrenVersions()
    {
		// A set, so an ECU or FBlock assigned twice, for example once requesting and once
		// offering, appears once.
		Collection<Element> children = new HashSet<>();
		for (WUSEcuAssignment ecuAss : getEcuAssignments())
			children.add(ecuAss.getEcu());
		for (WUSFBlockAssignment fblockAss : getFblockAssignments())
			children.add(fblockAss.getFBlock());
		return children;
    }

	@Override
	public Collection<? extends Element> getParentVersions()
	{
		return Collections.emptyList();
	}

	@Override
	public Collection<Element> getBequeathingParentVersions()
	{
		return Collections.emptySet();
	}

	@Override
	public Collection<LINBus> getUsingParentVersionsInConfiguration(Configuration cfg)
	{
		return Collections.emptyList();
	}

	/**
	 * @return a set of all possible children version classes.
	 */
	public static Class<?>[] getChildrenVersionClasses()
	{
		return CHILDREN_VERSION_CLASSES;
	}

	/**
	 * @return a set of all possible parent version classes.
	 */
	public static Class<?>[] getParentVersionClasses()
	{
		return PARENT_VERSION_CLASSES;
	}
	
	/**
	 * Getter.
	 * @return a set of available ECU assignments.
	 */
	public Set<? extends WUSEcuAssignment> getEcuAssignments()
	{
		return this.ecuAssignments;
	}

	/**
	 * Getter.
	 * @param requesting if true requesting ECU assignments are returned, otherwise offering ECU assignments.
	 * @return the requesting/offering ECU assignments.
	 */
	public Set<? extends WUSEcuAssignment> getEcuAssignments(boolean requesting)
	{
		Set<WUSEcuAssignment> coll = new HashSet<>();
		
		for (WUSEcuAssignment ecuAss : getEcuAssignments())
			if (requesting && ecuAss.isRequest() || !requesting && !ecuAss.isRequest())
				coll.add(ecuAss);
		
		return coll;
	}

	/**
	 * Adds a new ECU assignment.
	 * @param _ecuAss is the new ECU assignment.
	 */
	public void addEcuAssignment(WUSEcuAssignment _ecuAss)
	{
		// Order matters: the back reference is set before the assignment enters the set and before
		// the ECU learns of it, so both sides see the owning cluster. The assignment's ECU must
		// already be set, or the next call throws a NullPointerException.
		_ecuAss.setFunctionCluster(this);
		this.ecuAssignments.add(_ecuAss);
		_ecuAss.getEcu().primAddClusterAssignment(_ecuAss);
		markAsDirty();
	}
	
	/**
	 * Removes the given ECU assignments.
	 * @param toDelete are the ECU assignments.
	 */
	public void removeEcuAssignments(List<WUSEcuAssignment> toDelete)
	{
		// Removes only from this side; the ECU side is left untouched here, and orphanRemoval
		// deletes the removed rows on commit.
		this.ecuAssignments.removeAll(toDelete);
		markAsDirty();
	}

	/**
	 * Getter.
	 * @return a set of available FBlock assignments.
	 */
	public Set<? extends WUSFBlockAssignment> getFblockAssignments()
	{
		return this.fblockAssignments;
	}

	/**
	 * Getter.
	 * @param requesting if true requesting FBlock assignments are returned, otherwise offering FBlock assignments.
	 * @return the requesting/offering FBlock assignments.
	 */
	public Set<? extends WUSFBlockAssignment> getFblockAssignments(boolean requesting)
	{
		Set<WUSFBlockAssignment> coll = new HashSet<>();
		
		for (WUSFBlockAssignment fblockAss : getFblockAssignments())
			if (requesting && fblockAss.isRequest() || !requesting && !fblockAss.isRequest())
				coll.add(fblockAss);
		
		return coll;
	}

	/**
	 * Adds a new FBlock assignment.
	 * @param _fblockAss is the new FBlock assignment.
	 */
	public void addFblockAssignment(WUSFBlockAssignment _fblockAss)
	{
		// Order matters: the back reference is set before the assignment enters the set and before
		// the FBlock learns of it. The assignment's FBlock must already be set, or this throws a
		// NullPointerException.
		_fblockAss.setFunctionCluster(this);
		this.fblockAssignments.add(_fblockAss);
		_fblockAss.getFBlock().primAddClusterAssignment(_fblockAss);
		markAsDirty();
	}
	
	/**
	 * Removes the given FBlock assignments.
	 * @param toDelete are the FBlock assignments.
	 */
	public void removeFblockAssignments(List<WUSFBlockAssignment> toDelete)
	{
		// Removes only from this side; the FBlock side is left untouched here, and orphanRemoval
		// deletes the removed rows on commit.
		this.fblockAssignments.removeAll(toDelete);
		markAsDirty();
	}

	/**
	 * Setter.
	 * @param orderNumber is the new order number.
	 */
	public void setOrderNumber(int orderNumber)
	{
		this.orderNumber = orderNumber;
	}
	
	/**
	 * Getter.
	 * @return the order number.
	 */
	public int getOrderNumber()
	{
		return this.orderNumber;
	}

	/**
	 * Getter.
	 * @param requesting if true, requesting ECUs are returned, otherwise offering ECUs.
	 * @return a list of requesting/offering ECUs.
	 */
	public Collection<ECU> getEcus(boolean requesting)
    {
	    List<ECU> ecus = new ArrayList<>();
	    // A list, unlike getEcus(), so the same ECU could occur more than once if it had several
	    // assignments with the same flag.
	    for (WUSEcuAssignment ass : getEcuAssignments(requesting))
	    	ecus.add(ass.getEcu());
	    
	    return ecus;
    }
	
	/**
	 * Getter.
	 * @return a set of all assigned ECUs.
	 */
	public Collection<ECU> getEcus()
	{
		HashSet<ECU> ecus = new HashSet<>();
		for (WUSEcuAssignment ass : getEcuAssignments())
			ecus.add(ass.getEcu());
		
		return ecus;
	}
	
	/**
	 * Getter.
	 * @param requesting if true, requesting FBlocks are returned, otherwise offering FBlocks.
	 * @return a list of requesting/offering FBlocks.
	 */
	public Collection<ProcessingModule> getFblocks(boolean requesting)
    {
	    List<ProcessingModule> fblocks = new ArrayList<>();
	    // A list, so the same FBlock could occur more than once if it had several assignments with
	    // the same flag.
	    for (WUSFBlockAssignment ass : getFblockAssignments(requesting))
	    	fblocks.add(ass.getFBlock());
	    
	    return fblocks;
    }
	
	/**
	 * Getter.
	 * @return a set of all assigned FBlocks.
	 */
	public Collection<ProcessingModule> getFblocks()
	{
		HashSet<ProcessingModule> fblocks = new HashSet<>();
		for (WUSFBlockAssignment ass : getFblockAssignments())
			fblocks.add(ass.getFBlock());
		
		return fblocks;
	}
	
	/**
	 * Computes all busses (CAN or FlexRay) which are connected with the ECUs of this function cluster.
	 * It is ensured that the list of busses does not contain duplicates.
	 * @param cfg is the configuration used to look up the busses of the ECUs.
	 * @return the busses, never {@code null}.
	 */
	public Collection<Bus> getCanAndFRBusses(Configuration cfg)
	{
		// Collected in a set so a bus shared by several ECUs is returned once; buses of other
		// types, such as LIN, are skipped.
		HashSet<Bus> busses = new HashSet<>();
		for (ECU ecu : getEcus())
			for (Bus bus : ecu.getBusses(cfg))
			{
				if (bus instanceof CANBus || bus instanceof FlexRayChannel)
					busses.add(bus);
			}
		
		return busses;
	}
}
