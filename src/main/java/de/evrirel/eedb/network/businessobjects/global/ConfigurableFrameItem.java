/*
 * Links one LIN slave parameter set to one frame and carries an identifier for that pairing,
 * persisted as an entity with its own configuration assignments. Construction wires the item into
 * the frame's side through primAddConfigurableFrameItem, and release undoes that link.
 * Configuration assignments are created here, added with their owner set to this item, and removed
 * with release before leaving the owned set. Name, owner and sort order all come from the frame,
 * so the frame must be set before any of them are used.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.util.CompareTo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Dump-Objekt fuer Frame-Uebertragungen (LIN)
 * 
 * @label LIN frame in LIN database
 */
@Entity
@Table( name = "LIN_SLAVE_PARAM_FRAME" )
@org.eclipse.persistence.annotations.Customizer( DBObject.Customizer.class )
public class ConfigurableFrameItem extends ConfigurableVersionPart
{
	/**
	 * Rückwärtsreferenz auf den Parameterset
	 */
	@ManyToOne( targetEntity = LINSlaveParameter.class )
	@JoinColumn( name = "LIN_SLAVE_PARAM_ID" )
	private LINSlaveParameter                                       linSlaveParameter;

	/**
	 * Referenz auf den Frame
	 */
	@ManyToOne( targetEntity = Element.class )
	@JoinColumn( name = "FRAME_ID" )
	private ConfigurableFrame                                       frame;

	/**
	 * Identifikator im Steuergerät
	 */
	@Column( name = "IDENT" )
	private Integer                                                 identifier;

	/**
	 * Set von Konfigurationszuweisungen
	 */
	@OneToMany( targetEntity = ConfigurationAssignment4ConfigurableFrameItem.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true )
	private Set<ConfigurationAssignment4ConfigurableFrameItem> configAssignments;

	/**
	 * default constructor for persistence purpose
	 */
	@SuppressWarnings( "unused" )
	private ConfigurableFrameItem() {
	}

	/**
	 * Konstruktor
	 * 
	 * @param pParam
	 * @param pFrame
	 */
	public ConfigurableFrameItem(LINSlaveParameter pParam, ConfigurableFrame pFrame)
	{
		// Only the two references are stored; the identifier stays null until setIdentifier is
		// called.
		this.linSlaveParameter = pParam;
		this.frame = pFrame;

		// The frame keeps its own back link to this item; a null frame throws a
		// NullPointerException here.
		pFrame.primAddConfigurableFrameItem( this );
	}

	/**
	 * initialize association
	 */
	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		// The assignment set only exists after this runs, so addConfigurationAssignment and
		// getConfigurationAssignments depend on it having been called first.
		configAssignments = new HashSet<ConfigurationAssignment4ConfigurableFrameItem>();
	}

	/**
	 * Konstruktor mit Registrierung der Objekte in der ObjectRegistry
	 * 
	 * @param pParam
	 * @param pFrame
	 * @param registry
	 */
	public ConfigurableFrameItem(LINSlaveParameter pParam, ConfigurableFrame pFrame, ObjectRegistry registry)
	{
		// The fields keep the instances the registry returns, not necessarily the arguments passed
		// in.
		this.linSlaveParameter = registry.registerObject( pParam );
		this.frame = registry.registerObject( pFrame );

		// The frame is given the registry's instance for this item, so both sides refer to the
		// same registered object.
		this.frame.primAddConfigurableFrameItem( registry.registerObject( this ) );
	}

	/**
	 * @return Returns the linSlaveParameter.
	 */
	final public LINSlaveParameter getLinSlaveParameter() {
		return linSlaveParameter;
	}


	final public ConfigurableFrame getFrame() {
		return frame;
	}


	/**
	 * @return Returns the identifier.
	 */
	final public Integer getIdentifier() {
		return identifier;
	}


	/**
	 * @param pIdentifier The identifier to set.
	 */
	final public void setIdentifier(Integer pIdentifier) {
		this.identifier = pIdentifier;
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart#release()
	 */
	@Override
	public void release()
	{
		// Only the frame's link is removed; the reference to the slave parameter stays as it is.
		getFrame().primRemoveConfigurableFrameItem( this );
	}


	@Override
	public final LINFrame getOwner()
	{
		// The frame is typed as ConfigurableFrame but cast here, so an owner that is not a
		// LINFrame throws a ClassCastException.
		return (LINFrame) getFrame();
	}


	/**
	 * Vergleichsmethode zum sortieren der ConfigurableFrame
	 */
	@Override
	public int compareTo(IConfigurableVersionPart o)
	{
		// Two items are compared by slave parameter, then frame, then identifier; any other part
		// falls back to a case-insensitive name comparison, where this item's name is its frame's
		// name.
		if( o instanceof ConfigurableFrameItem )
		{
			ConfigurableFrameItem rhs = (ConfigurableFrameItem) o;
			return CompareTo.lexCompareTo( this.getLinSlaveParameter(), rhs.getLinSlaveParameter(), this.getFrame(), rhs.getFrame(), this.getIdentifier(), rhs.getIdentifier() );
		}
		return this.getName().compareToIgnoreCase( o.getName() );
	}


	@Override
	public Collection<? extends ConfigurationAssignment> getConfigurationAssignments()
	{
		// Callers get a read-only view, so changes must go through addConfigurationAssignment and
		// removeConfigurationAssignment.
		return Collections.unmodifiableCollection( configAssignments );
	}


	@Override
	protected ConfigurationAssignment createNewConfigurationAssignment()
	{
		return new ConfigurationAssignment4ConfigurableFrameItem();
	}


	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca)
	{
		ConfigurationAssignment4ConfigurableFrameItem tca = (ConfigurationAssignment4ConfigurableFrameItem) ca;
		configAssignments.add( tca );
		// Setting the owner keeps both sides of the owner mapping consistent with the set.
		tca.primSetOwner( this );
	}


	@Override
	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss)
	{
		cfgAss.release();
		// With orphanRemoval set on the mapping, dropping the assignment from this set lets the
		// persistence layer delete it.
		configAssignments.remove( cfgAss );
	}


	@Override
	public String getName()
	{
		// The item has no name of its own; with a null frame this throws a NullPointerException.
		return this.getFrame().getName();
	}

}
