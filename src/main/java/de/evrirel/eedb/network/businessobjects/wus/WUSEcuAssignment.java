package de.evrirel.eedb.network.businessobjects.wus;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IOwner;
import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.ECU;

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
 * Assignment between an ECU and a function cluster.
 */
@Entity
@Table(name = "WUS_ECUASS")
@DiscriminatorValue("WUSEcuAssignment")
@Access(AccessType.FIELD)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class WUSEcuAssignment extends VersionPart implements Comparable
{
	// associations --------------------------------
	@JoinColumn(name="ECU_ID")
	@ManyToOne(targetEntity=ECU.class)
	private ECU backEcu;

	/**
	 * Inverse side of the cluster's ecuAssignments mapping; this column, not the cluster's set, is
	 * what gets persisted.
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
	 * @return an ECU.
	 */
	public ECU getEcu()
	{
		return this.backEcu;
	}

	/**
	 * Setter.
	 * @param ecu is the new ECU.
	 */
	public void setEcu(ECU ecu)
	{
		// Sets only this side; WUSFunctionCluster.addEcuAssignment registers the assignment with
		// the ECU, so calling this after adding leaves the ECU pointing at the old assignment.
		this.backEcu = ecu;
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

	@Override
    public int compareTo(Object o)
    {
	    // Any other object falls back to the generic DBObject ordering; a non-DBObject argument
	    // fails the cast with a ClassCastException.
	    if (!(o instanceof WUSEcuAssignment)) return super.compareTo((DBObject)o);
	    
	    // Assignments of one cluster sort by their ECU's own ordering. The ECU of both sides must
	    // be non-null, or this throws a NullPointerException.
	    return this.backEcu.compareTo((IVersion)((WUSEcuAssignment)o).backEcu);
    }

	/**
	 * Getter.
	 * @return true if requesting.
	 */
	public final boolean isRequest()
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
}
