package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * LINBusParameter
 *
 */
@Entity
@Table(name="LINBUS_PARAM")
@DiscriminatorValue("LINBusParameter")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class LINBusParameter extends StandardElement
{
	// ***** start of constants

	public static final int PROTOCOL_VERSION_12 = 1;
	/**
	 * The int codes are kept in memory; the matching strings are what is stored in the database.
	 */
	public static final int PROTOCOL_VERSION_13 = 2;
	public static final int PROTOCOL_VERSION_20 = 3;
	public static final String PROTOCOL_VERSION_12_STRING = "1.2";
	public static final String PROTOCOL_VERSION_13_STRING = "1.3";
	public static final String PROTOCOL_VERSION_20_STRING = "2.0";
	
	public static final int LANGUAGE_VERSION_12 = 1;
	public static final int LANGUAGE_VERSION_13 = 2;
	public static final int LANGUAGE_VERSION_20 = 3;
	public static final String LANGUAGE_VERSION_12_STRING = "1.2";
	public static final String LANGUAGE_VERSION_13_STRING = "1.3";
	public static final String LANGUAGE_VERSION_20_STRING = "2.0";

	// ***** end of constants

	// ****** start of version section

	public static final String[] DIFF_ATTRIBUTES = {"speed", "protocolVersionAsString", "languageVersionAsString", "timeBase", "jitter"};
	/**
	 * The only parent version class is LINBus, matching getParentVersions; there are no child
	 * version classes.
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = { LINBus.class };
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = { };

	public static Class<?>[] getParentVersionClasses()
	{
		return PARENT_VERSION_CLASSES;
	}

	public static Class<?>[] getChildrenVersionClasses()
	{
		return CHILDREN_VERSION_CLASSES;
	}

	// ****** end of version section


	/**
	 * The speed of the bus
	 */
	@Column(name="SPEED")
	private BigDecimal speed = BigDecimal.ZERO;

	/**
	 * The version of the protocol this parameter is for
	 */
	@Transient
	private int protocolVersion = PROTOCOL_VERSION_20;

	/**
	 * The version of the LinLanguage this parameter is for
	 */
	@Transient
	private int languageVersion = LANGUAGE_VERSION_20;
	
	/**
	 * The time base of the bus
	 */
	@Column(name="TIMEBASE")
	private BigDecimal timeBase;

	/**
	 * The jitter of the bus
	 */
	@Column(name="JITTER")
	private BigDecimal jitter;

	/**
	 * Busses that have a relation to this 
	 */
	@OneToMany(targetEntity=ConfigurationAssignment4LINBus.class, mappedBy="parameter")
	private Set<ConfigurationAssignment4LINBus> backLinBusses;

	// ****** basic methods

	/**
	 * Default Constructor
	 */
	public LINBusParameter()
	{
		super();
	}

	/**
	 * Constructor
	 * @param pName
	 */
	public LINBusParameter(String pName)
	{
		super(pName);
	}

	// ****** internal methods

	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		// The back-reference set starts empty; primAddLINBus and primRemoveLINBus would throw
		// NullPointerException before this runs.
		this.backLinBusses = new HashSet<ConfigurationAssignment4LINBus>();
	}

	// ***** version section

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.VersionPart#copy()
	 */
	@Override
	protected LINBusParameter copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap)
	{
		// Holds no children, so the copy made by the superclass is enough.
		return (LINBusParameter)super.copy(reg, copyMap);
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.VersionPart#getParentVersions()
	 */
	@Override
	public Collection<LINBus> getParentVersions()
	{
		return getLINBusses();
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.VersionPart#getBequeathingParentVersions()
	 */
	@Override
	public Collection<Element> getBequeathingParentVersions()
	{
		// No parent passes versions down to this parameter.
		return Collections.emptySet();
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.VersionPart#getUsingParentVersionsInConfiguration(de.evrirel.eedb.network.sessionmanagement.Configuration)
	 */
	@Override
	public Collection<LINBus> getUsingParentVersionsInConfiguration(Configuration cfg)
	{
		return getLINBusses(cfg);
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.VersionPart#getChildrenVersions()
	 */
	@Override
	public Collection<Element> getChildrenVersions()
	{
		return Collections.emptySet();
	}

	// ****** version management methods

	/**
	 * LinBusParameter management
	 * 
	 * @param ca
	 */
	void primAddLINBus(ConfigurationAssignment4LINBus ca)
	{
		// Package-private so that only the LIN bus assignment updates this side; adding the same
		// assignment twice keeps one copy.
		this.backLinBusses.add(ca);
	}

	/**
	 * LinBusParameter management
	 * 
	 * @param ca
	 */
	void primRemoveLINBus(ConfigurationAssignment4LINBus ca)
	{
		this.backLinBusses.remove(ca);
	}

	/**
	 * Returns the busses using this parameter in the configuration
	 * @param cfg the configuration to search in
	 * @return set of busses
	 */
	public Set<LINBus> getLINBusses(Configuration cfg)
	{
		// Narrows all owning busses to those whose parameter reference points at this parameter in
		// the given configuration.
		return ConfigurationAssignment.filterToOneSourcesFor(this.getLINBusses(), LINBus.PARAMETER_REF, this, cfg);
	}

	/**
	 * Returns the busses associated with this parameter
	 * @return set of busses
	 */
	public Set<LINBus> getLINBusses()
	{
		// Turns the back-referencing assignments into their owning busses.
		return VersionPart.collectOwners(LINBus.class, this.backLinBusses);
	}

	// ****** element specific methods

	/**
	 * Returns the speed of the bus 
	 * @return the speed of the bus
	 */
	public final BigDecimal getSpeed()
	{
		return this.speed;
	}

	/**
	 * Set the speed of the bus 
	 * @param pSpeed the speed of the bus
	 */
	public final void setSpeed(BigDecimal pSpeed)
	{
		this.speed = pSpeed;
	}

	/**
	 * Returns the Language version of the parameter
	 * @return LINBusParameter.LANGUAGE_VERSION_12 or LINBusParameter.LANGUAGE_VERSION_13 or LINBusParameter.LANGUAGE_VERSION_20
	 */
	public int getLanguageVersion()
	{
		return this.languageVersion;
	}

	/**
	 * Returns the Language version of this element as String, used by the JPA
	 * @return Version as String
	 */
	@Column(name="LANGUAGE")
	@Access(AccessType.PROPERTY)
	public String getLanguageVersionAsString()
	{
		// Read by JPA to fill the LANGUAGE column, since the int field is transient. An int
		// outside the three constants throws IllegalStateException, which the setters prevent.
		switch(this.getLanguageVersion())
		{
		case LINBusParameter.LANGUAGE_VERSION_12 :
			return LINBusParameter.LANGUAGE_VERSION_12_STRING;
		case LINBusParameter.LANGUAGE_VERSION_13 :
			return LINBusParameter.LANGUAGE_VERSION_13_STRING;
		case LINBusParameter.LANGUAGE_VERSION_20 :
			return LINBusParameter.LANGUAGE_VERSION_20_STRING;
		default :
			throw new IllegalStateException();
		}
	}

	/**
	 * Sets the language version of this element. Has to be LINBusParameter.LANGUAGE_VERSION_12 or
	 * LINBusParameter.LANGUAGE_VERSION_13 or LINBusParameter.LANGUAGE_VERSION_20
	 * @param pLinLanguageVersion the language version
	 */
	public void setLanguageVersion(int pLinLanguageVersion)
	{
		// Rejects any int but the three language constants, keeping getLanguageVersionAsString
		// from failing on a later write.
		if(pLinLanguageVersion != LINBusParameter.LANGUAGE_VERSION_12 && 
				pLinLanguageVersion != LINBusParameter.LANGUAGE_VERSION_13 && 
				pLinLanguageVersion != LINBusParameter.LANGUAGE_VERSION_20)
		{
			throw new IllegalArgumentException();
		}
		this.languageVersion = pLinLanguageVersion;
	}

	/**
	 * Sets the language version of this element as a String.<br>
	 * Has to be LINBusParameter.LANGUAGE_VERSION_12_STRING or
	 * LINBusParameter.LANGUAGE_VERSION_13_STRING  or LINBusParameter.LANGUAGE_VERSION_20_STRING
	 * @param pLinLanguageVersion the language version
	 */
	public void setLanguageVersionAsString(String pLinLanguageVersion)
	{
		// Called by JPA when loading LANGUAGE; null or any text but "1.2", "1.3" or "2.0" throws
		// IllegalArgumentException, so a stored row with another value cannot be loaded.
		if(pLinLanguageVersion == null)
		{
			throw new IllegalArgumentException();
		}
		else if(pLinLanguageVersion.equals(LINBusParameter.LANGUAGE_VERSION_12_STRING))
		{
			this.languageVersion = LINBusParameter.LANGUAGE_VERSION_12;
		}
		else if(pLinLanguageVersion.equals(LINBusParameter.LANGUAGE_VERSION_13_STRING))
		{
			this.languageVersion = LINBusParameter.LANGUAGE_VERSION_13;
		}
		else if(pLinLanguageVersion.equals(LINBusParameter.LANGUAGE_VERSION_20_STRING))
		{
			this.languageVersion = LINBusParameter.LANGUAGE_VERSION_20;
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}

	
	/**
	 * Returns the protocol version of the parameter
	 * @return LINBusParameter.PROTOCOL_VERSION_12 or LINBusParameter.PROTOCOL_VERSION_13 or LINBusParameter.PROTOCOL_VERSION_20
	 */
	public int getProtocolVersion()
	{
		return this.protocolVersion;
	}

	/**
	 * Returns the Protocol version of this element as String, used by the JPA
	 * @return Version as String
	 */
	@Column(name="PROTOCOL")
	@Access(AccessType.PROPERTY)
	public String getProtocolVersionAsString()
	{
		// Read by JPA to fill the PROTOCOL column, since the int field is transient. An int
		// outside the three constants throws IllegalStateException.
		switch(this.getProtocolVersion())
		{
		case LINBusParameter.PROTOCOL_VERSION_12 :
			return LINBusParameter.PROTOCOL_VERSION_12_STRING;
		case LINBusParameter.PROTOCOL_VERSION_13 :
			return LINBusParameter.PROTOCOL_VERSION_13_STRING;
		case LINBusParameter.PROTOCOL_VERSION_20 :
			return LINBusParameter.PROTOCOL_VERSION_20_STRING;
		default :
			throw new IllegalStateException();
		}
	}

	/**
	 * Sets the protocol version of this element. Has to be LINBusParameter.PROTOCOL_VERSION_12 or
	 * LINBusParameter.PROTOCOL_VERSION_13 or LINBusParameter.PROTOCOL_VERSION_20
	 * @param pLinProtocolVersion the protocol version
	 */
	public void setProtocolVersion(int pLinProtocolVersion)
	{
		// Rejects any int but the three protocol constants, so the string getter always finds a
		// match.
		if(pLinProtocolVersion != LINBusParameter.PROTOCOL_VERSION_12 && 
				pLinProtocolVersion != LINBusParameter.PROTOCOL_VERSION_13 && 
				pLinProtocolVersion != LINBusParameter.PROTOCOL_VERSION_20)
		{
			throw new IllegalArgumentException();
		}
		this.protocolVersion = pLinProtocolVersion;
	}

	/**
	 * Sets the protocol version of this element as a String.<br>
	 * Has to be LINBusParameter.PROTOCOL_VERSION_12_STRING or
	 * LINBusParameter.PROTOCOL_VERSION_13_STRING  or LINBusParameter.PROTOCOL_VERSION_20_STRING
	 * @param pLinProtocolVersion the protocol version
	 */
	public void setProtocolVersionAsString(String pLinProtocolVersion)
	{
		// Called by JPA when loading PROTOCOL; null or unknown text throws
		// IllegalArgumentException, leaving the current value unchanged.
		if(pLinProtocolVersion == null)
		{
			throw new IllegalArgumentException();
		}
		else if(pLinProtocolVersion.equals(LINBusParameter.PROTOCOL_VERSION_12_STRING))
		{
			this.protocolVersion = LINBusParameter.PROTOCOL_VERSION_12;
		}
		else if(pLinProtocolVersion.equals(LINBusParameter.PROTOCOL_VERSION_13_STRING))
		{
			this.protocolVersion = LINBusParameter.PROTOCOL_VERSION_13;
		}
		else if(pLinProtocolVersion.equals(LINBusParameter.PROTOCOL_VERSION_20_STRING))
		{
			this.protocolVersion = LINBusParameter.PROTOCOL_VERSION_20;
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Returns the jitter 
	 * @return the jitter
	 */
	public final BigDecimal getJitter()
	{
		return this.jitter;
	}

	/**
	 * Set the jitter of the bus
	 * @param pJitter the jitter
	 */
	public final void setJitter(BigDecimal pJitter)
	{
		this.jitter = pJitter;
	}

	/**
	 * Returns the timebase 
	 * @return the timebase
	 */
	public final BigDecimal getTimeBase()
	{
		return this.timeBase;
	}

	/**
	 * Set the time base of the bus
	 * @param pTimeBase the time base
	 */
	public final void setTimeBase(BigDecimal pTimeBase)
	{
		this.timeBase = pTimeBase;
	}
}
