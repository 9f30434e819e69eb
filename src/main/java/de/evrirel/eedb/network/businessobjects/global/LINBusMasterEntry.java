package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IOwner;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * LINBus Master Entry
 *
 */
@Entity
@Table(name="LIN_BUSMASTER_ENTRY")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class LINBusMasterEntry extends VersionPart implements Comparable<LINBusMasterEntry>
{
	/**
	 * The owning ECU; nullable, see getOwner and compareTo.
	 */
	@ManyToOne(targetEntity=ECU.class)
	@JoinColumn(name="ECU_ID")
	private ECU ecu;

	/**
	 * The bus this entry belongs to; isExportAktiv reads the bus's active and default entries
	 * through it.
	 */
	@ManyToOne(targetEntity=LINBus.class)
	@JoinColumn(name="BUS_ID")
	private LINBus bus;

	/**
	 * The name of the busmaster describes the function of the busmaster 
	 */
	@Column(name="BUSMASTER_NAME")
	private String busMasterName;

	/**
	 * The name of the bus pin or plug connector
	 */
	@Column(name="BUS_NAME")
	private String busName;

	/**
	 * export for this entry activ. If no entry of the bus is active the
	 * default entry is for the export
	 */
	@Column(name="EXPORT_AKTIV")
	@Convert("BooleanConverter")
	private boolean exportAktiv;

	/**
	 * Returns the ECU
	 *
	 * @return The ECU, can be <code>null</code>
	 * @uml.property name="ecU"
	 * @uml.associationEnd
	 */
	public ECU getECU()
	{
		return this.ecu;
	}

	/**
	 * Sets the ECU
	 * @param ecu
	 */
	public void setECU(ECU ecu)
	{
		this.ecu = ecu;
	}

	/**
	 * Set the name of the busmaster describes the function of the busmaster
	 * @param pBusMasterName the name of the busmaster
	 */
	public void setBusMasterName(String pBusMasterName)
	{
		this.busMasterName = pBusMasterName;
	}

	/**
	 * Returns the name of the busmaster 
	 * @return the name of the busmaster
	 */
	public String getBusMasterName()
	{
		return this.busMasterName;
	}

	/**
	 * Set the name of the bus pin or plug connector
	 * @param pBusName the name of the bus pin or plug connector
	 */
	public void setBusName(String pBusName)
	{
		this.busName = pBusName;
	}

	/**
	 * Returns the name of bus pin or plug connector 
	 * @return the name of the bus pin or plug connector
	 */
	public String getBusName()
	{
		return this.busName;
	}

	/**
	 * Set the export activity for this entry
	 * @param pExportAktiv the export activity
	 */
	public void setExportAktiv(boolean pExportAktiv)
	{
		this.exportAktiv = pExportAktiv;
	}

	/**
	 * Returns if for this entry the export is active
	 * @return true if this entry is active else false
	 */
	public boolean getExportAktiv()
	{
		return this.exportAktiv;
	}

	/**
	 * Returns if for this entry the export is active or if it is default
	 * @return true if this entry is active for export else false. If no entry of the
	 * bus is active, the default entry of the bus counts as active
	 */
	public boolean isExportAktiv(Configuration cfg)
	{
		// When the bus has no active entry in this configuration, the stored flag is ignored and
		// only the bus's default entry counts as active, compared by identity; otherwise the
		// stored flag decides alone. Throws NullPointerException if no bus is set.
		if (!getBus().hasActiveLinBusMasterEntries(cfg))
		{
			return getBus().getDefaultActiveLinBusEntry(cfg) == this;
		}
		else
		{
			return this.exportAktiv;
		}
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.VersionPart#getOwner()
	 */
	@Override
	public IOwner getOwner()
	{
		// The ECU owns this entry for versioning; with no ECU set the owner is null.
		return getECU();
	}

	public LINBus getBus() {
		return bus;
	}

	public void setBus(LINBus bus) {
		this.bus = bus;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(LINBusMasterEntry pO)
	{
		// Orders entries by the name of their ECU, so both entries need an ECU with a non-null
		// name or this throws NullPointerException; two entries of one ECU compare as equal.
		return this.getECU().getName().compareTo(pO.getECU().getName());
	}

}
