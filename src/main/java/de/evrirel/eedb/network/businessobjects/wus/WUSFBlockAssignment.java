package de.evrirel.eedb.network.businessobjects.wus;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IOwner;
import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * Assignment between a FBlock and a function cluster.
 */
@Entity
@Table(name = "WUS_FBLOCKASS")
@DiscriminatorValue("WUSFBlockAssignment")
@Access(AccessType.FIELD)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class WUSFBlockAssignment extends VersionPart implements Comparable
{
	// associations --------------------------------
	@JoinColumn(name="FBLOCK_ID")
	@ManyToOne(targetEntity=ProcessingModule.class)
	private ProcessingModule backFBlock;

	/**
	 * Inverse side of the cluster's fblockAssignments mapping; this column, not the cluster's set,
	 * is what gets persisted.
	 */
	@JoinColumn(name="CLUSTER_ID")
	@ManyToOne(targetEntity=WUSFunctionCluster.class)
	private WUSFunctionCluster backFunctionCluster;

	// attributes -----------------------------------
	@Column(name="RWUF")
	@Convert("BooleanConverter")
	private boolean rwuf;

	/**
	 * Receiving (not offering).
	 */
	@Column(name="IS_REQUEST")
	@Convert("BooleanConverter")
	private boolean isRequest;

	/**
	 * Getter.
	 * @return a FBlock.
	 */
	public ProcessingModule getFBlock()
	{
		return this.backFBlock;
	}

	/**
	 * Setter.
	 * @param fBlock is the new FBlock.
	 */
	public void setFBlock(ProcessingModule fBlock)
	{
		// Sets only this side; WUSFunctionCluster.addFblockAssignment registers the assignment
		// with the FBlock, so calling this after adding leaves the FBlock pointing at the old
		// assignment.
		this.backFBlock = fBlock;
	}

	@Override
	public IOwner getOwner()
	{
		// The function cluster owns this assignment, so ownership questions are answered by the
		// cluster, which may be null before the assignment is added to one.
		return getFunctionCluster();
	}

	/**
	 * Getter.
	 * @return the function cluster.
	 */
	public WUSFunctionCluster getFunctionCluster()
	{
		return this.backFunctionCluster;
	}

	/**
	 * Setter.
	 * @param functionCluster is the new function cluster.
	 */
	public void setFunctionCluster(WUSFunctionCluster functionCluster)
	{
		this.backFunctionCluster = functionCluster;
	}

	/**
	 * Getter.
	 * @return true if a RWUF exists.
	 */
	public boolean isRwuf()
	{
		return this.rwuf;
	}

	/**
	 * Setter.
	 * @param rwuf is the new RWUF state.
	 */
	public void setRwuf(boolean rwuf)
	{
		this.rwuf = rwuf;
	}

	/**
	 * Getter.
	 * @return true if requesting.
	 */
	public boolean isRequest()
	{
		return this.isRequest;
	}

	/**
	 * Setter.
	 * @param isRequest is the new requesting/offering state.
	 */
	public void setRequest(boolean isRequest)
	{
		this.isRequest = isRequest;
	}

	@Override
    public int compareTo(Object o)
    {
	    // Any other object falls back to the generic DBObject ordering; a non-DBObject argument
	    // fails the cast with a ClassCastException.
	    if (!(o instanceof WUSFBlockAssignment)) return super.compareTo((DBObject)o);
	    
	    // Assignments of one cluster sort by their FBlock's own ordering. The FBlock of both sides
	    // must be non-null, or this throws a NullPointerException.
	    return this.backFBlock.compareTo((IVersion)((WUSFBlockAssignment)o).backFBlock);
    }
}
