package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.math.BigInteger;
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

@Entity
@Table( name = "CANNM_PARAM" )
@DiscriminatorValue( value = "CANNMParameter" )
@org.eclipse.persistence.annotations.Customizer( DBObject.Customizer.class )
@Access( AccessType.FIELD )
public class CANNMParameter extends StandardElement
{
	// ***************************** inner classes ***********************************
	public static enum NmType {
		NONE,
		VAG_OSEK,
		VAG_NM_High
	}

	/**
	 * CAN-Busse, die diese Parameter verwenden
	 * 
	 * @label CAN-Busses: use this parameterset
	 */
	@OneToMany( targetEntity = ConfigurationAssignment4CANBus.class, mappedBy = "nmParameter" )
	private Set<ConfigurationAssignment4CANBus> backCANBusses;

	/**
	 * APBUSSLEEP
	 */
	@Column( name = "DBC_APBUSSLEEP" )
	private String                              dbcGenNWMApBusSleep;

	/**
	 * CNORMAL
	 */
	@Column( name = "DBC_CNORMAL" )
	private String                              dbcGenNWMApCanNormal;

	/**
	 * COFF
	 */
	@Column( name = "DBC_COFF" )
	private String                              dbcGenNWMApCanOff;

	/**
	 * CON( auch APCANON )
	 */
	@Column( name = "DBC_CON" )
	private String                              dbcGenNWMApCanOn;

	/**
	 * CSLEEP
	 */
	@Column( name = "DBC_CSLEEP" )
	private String                              dbcGenNWMApCanSleep;

	/**
	 * CWAKEUP
	 */
	@Column( name = "DBC_CWAKEUP" )
	private String                              dbcGenNWMApCanWakeUp;

	/**
	 * Awake bei OSEK-NM
	 */
	@Column( name = "DBC_GM_AWAKE" )
	private String                              dbcGenNWMGotoMode_Awake;

	/**
	 * Bus sleep bei OSEK-NM
	 */
	@Column( name = "DBC_GM_BUSSLEEP" )
	private String                              dbcGenNWMGotoMode_BusSleep;

	/**
	 * TODO: warum aus der NMH ? Basisadresse des OSEK-NMs?
	 * 
	 * @todo klaeren: warum aus der NMH ? Basisadresse des OSEK-NMs?
	 */
	@Column( name = "DBC_NMBASEADDRESS" )
	private Integer                             dbcNmBaseAddress;

	/**
	 * TODO warum aus der NMH ?
	 * @todo klären warum aus der NMH?
	 */
	@Column( name = "DBC_NMHBASEADDRESS" )
	private Integer                             dbcNmhBaseAddress;

	/**
	 * TODO warum aus der NMH ?
	 * @todo klären warum aus der NMH?
	 */
	@Column( name = "DBC_NMHLONGTIMER" )
	private Integer                             dbcNmhLongTimer;

	/**
	 * TODO
	 * @todo klären warum aus der NMH?
	 */
	@Column( name = "DBC_NMHMSGCOUNT" )
	private Integer                             dbcNmhMessageCount;

	/**
	 * TODO
	 * @todo klären warum aus der NMH?
	 */
	@Column( name = "DBC_NMHSTART" )
	private Integer                             dbcNmhNStart;

	/**
	 * TODO warum aus der NM, steht nicht im Primär-Schlüssel
	 * @todo klären warum aus der NM, steht nicht im Primär-Schlüssel
	 */
	@Column( name = "DBC_NMMSGCOUNT" )
	private Integer                             dbcNmMessageCount;

	/**
	 * Not mapped as a field; the value is persisted as its enum name through getTLDbcNMType and
	 * setTLDbcNMType, and the field initializer only matters until init runs or the entity is
	 * loaded.
	 */
	@Transient
	private NmType                              dbcNMType = NmType.VAG_NM_High;

	/**
	 * TalkNM
	 */
	@Column( name = "DBC_TALKNM" )
	private String							   dbcGenNWMTalkNM;

	/**
	 * NMH Bit Position
	 */
	@Column( name = "DBC_NMHCONTROLBIT" )
	private Integer                             dbcNmhControlBitVectorPosition = 8;

	/**
	 * NMH Node Identifier Position - Standard 0
	 */
	@Column( name = "DBC_NWMNODEIDPOS" )
	private Integer								dbcNmhNetworkNodeIdPosition = 0;

	/**
	 * DBC_NMREPEATMESSAGESTATETIME
	 */
	@Column( name = "DBC_NMREPEATMESSAGESTATETIME" )
	private Integer                             dbcNmRepeatMessageStateTime = 4000;
	
	/**
	 * NMHLONGTIMERWERTE
	 */
	public final static Integer[]              NMHLONGTIMERS = { 100, 200 };


	/**
	 * The only parent version class is CANBus, matching getParentVersions, and there are no child
	 * version classes.
	 */
	final static private Class<?>[]             PARENT_VERSION_CLASSES = { CANBus.class };
	final static private Class<?>[]             CHILDREN_VERSION_CLASSES = {};

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}


	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}


	public CANNMParameter()
	{
		init();
	}


	public CANNMParameter(String pName)
	{
		super(pName);
		init();
	}


	private void init()
	{
		// Both constructors start as VAG_NM_High with that variant's defaults; after a database
		// load setTLDbcNMType sets the type without resetting the persisted fields.
		setDefaults( NmType.VAG_NM_High );
	}


	public void setDefaults(NmType pNmType) 
	{
		// The type is stored before the switch so the getters used while the defaults are applied,
		// and afterwards, already see the new type.
		dbcNMType = pNmType;
		// Each NM variant fills its own group of fields and sets the other variant's base address,
		// message count and NMH timers to null, so switching types does not leave values from the
		// previous type behind.
		switch( pNmType )
		{
			
		case VAG_NM_High:
			setDbcGenNWMApCanNormal("apCanNormal()");

			setDbcGenNWMApCanSleep("apCanSleep()");

			setDbcGenNWMApCanWakeUp("apCanWakeUp()");

			setDbcGenNWMApBusSleep("NMIndNetSDN()");

			setDbcGenNWMApCanOff("NMIndnetOff()");

			setDbcGenNWMApCanOn("NMIndnetOn()");

			setDbcGenNWMGotoMode_Awake("Nmh_ReqNetOn()");

			setDbcGenNWMGotoMode_BusSleep("Nmh_ReqNetOff()");
			
			setDbcNmBaseAddress(null);
			
			setDbcNmhBaseAddress(0x000006C0);

			setDbcNmMessageCount(null);

			setDbcNmhMessageCount(64);

			setDbcNmhLongTimer(100);

			setDbcNmhNStart(5);
			break;

		case VAG_OSEK:
			setDbcGenNWMApCanNormal("apCanNormal()");

			setDbcGenNWMApCanSleep("apCanSleep()");

			setDbcGenNWMApCanWakeUp("apCanWakeUp()");

			setDbcGenNWMApBusSleep("apBusSleep()");

			setDbcGenNWMApCanOff("apCanOff()");

			// The CAN-on hook is given its own CAN-on function in the OSEK defaults.
			setDbcGenNWMApCanOn("apCanOn()");

			setDbcGenNWMGotoMode_Awake("gotoMode_Awake()");
			
			setDbcGenNWMGotoMode_BusSleep("gotoMode_Bussleep()");

			setDbcNmBaseAddress(0x00000400);

			setDbcNmhBaseAddress(null);

			setDbcNmMessageCount(64);

			setDbcNmhMessageCount(null);

			setDbcNmhLongTimer(null);

			setDbcNmhNStart(null);
			break;

		// NONE clears every NM hook, address and counter; the NMH control bit position, node id
		// position, repeat message state time and TalkNM are not touched by any branch.
		case NONE:
			setDbcGenNWMApCanNormal(null);

			setDbcGenNWMApCanSleep(null);

			setDbcGenNWMApCanWakeUp(null);

			setDbcGenNWMApBusSleep(null);

			setDbcGenNWMApCanOff(null);

			setDbcGenNWMApCanOn(null);

			setDbcGenNWMGotoMode_Awake(null);

			setDbcGenNWMGotoMode_BusSleep(null);

			setDbcNmBaseAddress(null);

			setDbcNmhBaseAddress(null);

			setDbcNmMessageCount(null);

			setDbcNmhMessageCount(null);

			setDbcNmhLongTimer(null);

			setDbcNmhNStart(null);
			break;

		default:
			break;
		}
	}

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		// Only the inverse side of ConfigurationAssignment4CANBus.nmParameter; primAddCANBus and
		// primRemoveCANBus change this in-memory set, and the relation is persisted through the
		// assignment side.
		backCANBusses = new HashSet<ConfigurationAssignment4CANBus>();
	}


	/**
	 * create a copied independent exchange element that includes a new entity
	 * that is not persisten, but back references are kept
	 */
	@Override
	protected CANNMParameter copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		return (CANNMParameter) super.copy(reg, copyMap);
	}


	@Override
	public Collection<CANBus> getParentVersions() {
		return this.getCANBusses();
	}


	@Override
	public Collection<Element> getBequeathingParentVersions() {
		return Collections.emptySet();
	}


	@Override
	public Collection<CANBus> getUsingParentVersionsInConfiguration(Configuration cfg) {
		return this.getCANBusses(cfg);
	}

	/**
	 * Interface-Methoden
	 */
	/**
	 * Methode zum Hinzufügen eines CAN-Busses, der diesen NM-Parametersatz
	 * verwendet
	 * 
	 * @param ca
	 */
	void primAddCANBus(ConfigurationAssignment4CANBus ca) {
		this.backCANBusses.add(ca);
	}

	/**
	 * Methode zum Entfernen eines CAN-Busses, der diesen NM-Parametersatz
	 * verwendet
	 * 
	 * @param ca
	 */
	void primRemoveCANBus(ConfigurationAssignment4CANBus ca) {
		this.backCANBusses.remove(ca);
	}

	/**
	 * Liefert das Set der CAN-Busse zurück, die mit diesem Objekt assoziiert
	 * sind
	 * 
	 * @return Menge der zugeordneten CAN-Busse
	 */
	public Set<CANBus> getCANBusses(Configuration cfg) {
		// Narrows the CAN buses that point back to this parameter set to those whose NM parameter
		// reference points here in the given configuration.
		return ConfigurationAssignment.filterToOneSourcesFor(
				getCANBusses(),
				CANBus.NM_PARAMETER_REF,
				this,
				cfg
				);
	} 

	/**
	 * Liefert das Set der CAN-Busse zurück, die mit diesem Objekt assoziiert
	 * sind
	 * 
	 * @return Menge der zugeordneten CAN-Busse
	 */
	public Set<CANBus> getCANBusses() {
		// Yields the owning CAN buses of all back-reference assignments, regardless of
		// configuration.
		return VersionPart.collectOwners(CANBus.class, this.backCANBusses);
	} 

	@Override
	public Collection<Element> getChildrenVersions() {
		return Collections.emptySet();
	}

	/**
	 * GENNWMAPBUSSLEEP
	 * 
	 */
	public String getDbcGenNWMApBusSleep()
	{
		return dbcGenNWMApBusSleep;
	}

	/**
	 * APCANNORMAL
	 * 
	 */
	public String getDbcGenNWMApCanNormal()
	{
		return dbcGenNWMApCanNormal;
	}

	/**
	 * GENNWMAPCANOFF
	 * 
	 */
	public String getDbcGenNWMApCanOff()
	{
		return dbcGenNWMApCanOff;
	}

	/**
	 * GENNWMAPCANON
	 * 
	 */
	public String getDbcGenNWMApCanOn()
	{
		return dbcGenNWMApCanOn;
	}

	/**
	 * GENNWMAPCANSLEEP
	 * 
	 */
	public String getDbcGenNWMApCanSleep()
	{
		return dbcGenNWMApCanSleep;
	}

	/**
	 * APCANWAKEUP
	 * 
	 */
	public String getDbcGenNWMApCanWakeUp()
	{
		return dbcGenNWMApCanWakeUp;
	}

	/**
	 * @return Returns the dbcGenNWMGotoMode_Awake.
	 */
	public String getDbcGenNWMGotoMode_Awake() {
		return dbcGenNWMGotoMode_Awake;
	}

	/**
	 * @return Returns the dbcGenNWMGotoMode_BusSleep.
	 */
	public String getDbcGenNWMGotoMode_BusSleep() {
		return dbcGenNWMGotoMode_BusSleep;
	}


	/**
	 * @return Returns the dbcNmBaseAddress.
	 */
	public Integer getDbcNmBaseAddress() {
		return dbcNmBaseAddress;
	}


	/**
	 * @return Returns the dbcNmhBaseAddress.
	 */
	public Integer getDbcNmhBaseAddress() {
		return dbcNmhBaseAddress;
	}

	/**
	 * @return Returns the dbcNmhLongTimer.
	 */
	public Integer getDbcNmhLongTimer() {
		return dbcNmhLongTimer;
	}

	/**
	 * @return Returns the dbcNmhMessageCount.
	 */
	public Integer getDbcNmhMessageCount() {
		return dbcNmhMessageCount;
	}


	/**
	 * @return Returns the dbcNmhNStart.
	 */
	public Integer getDbcNmhNStart() {
		return dbcNmhNStart;
	}


	/**
	 * Computed rather than stored: 500 for VAG_NM_High, otherwise null; the timeout and
	 * wait-bus-sleep timers below follow the same rule with 1000 and 750.
	 */
	public Integer getDbcNmhPrepareBusSleepTimer()
	{
		if( getDbcNMType() == NmType.VAG_NM_High )
		{
			return 500;
		}
		return null;
	}

	@SuppressWarnings("boxing")
	public Integer getDbcNmhTimeoutTimer()
	{
		if( getDbcNMType() == NmType.VAG_NM_High )
		{
			return 1000;
		}
		return null;
	}

	@SuppressWarnings("boxing")
	public Integer getDbcNmhWaitBusSleepTimer()
	{
		if( getDbcNMType() == NmType.VAG_NM_High )
		{
			return 750; 
		}
		return null;
	}

	/**
	 * @return Returns the dbcNmMessageCount.
	 */
	public Integer getDbcNmMessageCount() {
		return dbcNmMessageCount;
	}

	/**
	 * @return Returns the dbcNMType.
	 */
	public NmType getDbcNMType() {
		return dbcNMType;
	}


	public void setDbcGenNWMApBusSleep(String pGenNWMApBusSleep)
	{
		dbcGenNWMApBusSleep = pGenNWMApBusSleep;
	}

	public void setDbcGenNWMApCanNormal(String pGenNWMApCanNormal)
	{
		dbcGenNWMApCanNormal = pGenNWMApCanNormal;
	}

	public void setDbcGenNWMApCanOff(String pGenNWMApCanOff)
	{
		dbcGenNWMApCanOff = pGenNWMApCanOff;
	}

	public void setDbcGenNWMApCanOn(String pGenNWMApCanOn)
	{
		dbcGenNWMApCanOn = pGenNWMApCanOn;
	}

	public void setDbcGenNWMApCanSleep(String pGenNWMApCanSleep)
	{
		dbcGenNWMApCanSleep = pGenNWMApCanSleep;
	}

	public void setDbcGenNWMApCanWakeUp(String pGenNWMApCanWakeUp)
	{
		dbcGenNWMApCanWakeUp = pGenNWMApCanWakeUp;
	}


	/**
	 * @param pGenNWMGotoMode_Awake The dbcGenNWMGotoMode_Awake to set.
	 */
	public void setDbcGenNWMGotoMode_Awake(String pGenNWMGotoMode_Awake) {
		dbcGenNWMGotoMode_Awake = pGenNWMGotoMode_Awake;
	}


	/**
	 * @param pGenNWMGotoMode_BusSleep The dbcGenNWMGotoMode_BusSleep to set.
	 */
	public void setDbcGenNWMGotoMode_BusSleep(String pGenNWMGotoMode_BusSleep) {
		dbcGenNWMGotoMode_BusSleep = pGenNWMGotoMode_BusSleep;
	}


	/**
	 * @param pDbcNmBaseAddress The dbcNmBaseAddress to set.
	 */
	public void setDbcNmBaseAddress(Integer pDbcNmBaseAddress) {
		dbcNmBaseAddress = pDbcNmBaseAddress;
	}


	/**
	 * @param pDbcNmhBaseAddress The dbcNmhBaseAddress to set.
	 */
	public void setDbcNmhBaseAddress(Integer pDbcNmhBaseAddress) {
		dbcNmhBaseAddress = pDbcNmhBaseAddress;
	}


	/**
	 * @param pDbcNmhLongTimer The dbcNmhLongTimer to set.
	 */
	public void setDbcNmhLongTimer(Integer pDbcNmhLongTimer) {
		dbcNmhLongTimer = pDbcNmhLongTimer;
	}


	/**
	 * @param pDbcNmhMessageCount The dbcNmhMessageCount to set.
	 */
	public void setDbcNmhMessageCount(Integer pDbcNmhMessageCount) {
		dbcNmhMessageCount = pDbcNmhMessageCount;
	}


	/**
	 * @param pDbcNmhNStart The dbcNmhNStart to set.
	 */
	public void setDbcNmhNStart(Integer pDbcNmhNStart) {
		dbcNmhNStart = pDbcNmhNStart;
	}


	/**
	 * @param pDbcNmMessageCount The dbcNmMessageCount to set.
	 */
	public void setDbcNmMessageCount(Integer pDbcNmMessageCount) {
		dbcNmMessageCount = pDbcNmMessageCount;
	}


	/**
	 * @param type The dbcNMType to set.
	 */
	public void setDbcNMType(NmType type) {
		dbcNMType = type;
	}


	/**
	 * @return Returns the isNmTypeHigh.
	 */
	public boolean isNmTypeHigh() {
		boolean ret = false;
		// Throws a NullPointerException if the type is null; the same holds for isNmTypeNone and
		// isNmTypeOsek.
		if( getDbcNMType().equals( NmType.VAG_NM_High ) )
		{
			ret = true;
		}
		return ret;
	}


	/**
	 * @return Returns the isNmTypeNone.
	 */
	public boolean isNmTypeNone() {
		boolean ret = false;
		if( getDbcNMType().equals( NmType.NONE ) )
		{
			ret = true;
		}
		return ret;
	}


	/**
	 * @return Returns the isNmTypeOsek.
	 */
	public boolean isNmTypeOsek() {
		boolean ret = false;
		if( getDbcNMType().equals( NmType.VAG_OSEK ) )
		{
			ret = true;
		}
		return ret;
	}


	/**
	 * @return Returns the talk.
	 */
	public String getDbcGenNWMTalkNM() {
		return dbcGenNWMTalkNM;
	}


	/**
	 * @param pGenNWMTalk The dbcGenNWMTalkNM to set.
	 */
	public void setDbcGenNWMTalkNM(String pGenNWMTalk) {
		dbcGenNWMTalkNM = pGenNWMTalk;
	}

	/**
	 * method that is used to persist NM type; we have to do this at property level to be able to persist it as string;
	 * 
	 * @return the name of the enumeration type
	 */
	@Column( name = "DBC_NMTYPE" )
	@Access( AccessType.PROPERTY ) 
	public String getTLDbcNMType()
	{
		// Throws a NullPointerException if the type was set to null through setDbcNMType.
		return dbcNMType.name();
	}

	/**
	 * method that sets the NM type according to the String that is given; we have to do this at property level to be able to persist it as string;
	 * 
	 * @param pTLDbcNMType name of the NM type as used for enumeration identifiers, {@code null}-value leads to setting the <code>NONE</code> value explicitly
	 */
	public void setTLDbcNMType(String pTLDbcNMType)
	{
		if( pTLDbcNMType != null )
		{
			dbcNMType = NmType.valueOf(pTLDbcNMType);
		}
		else {
			dbcNMType = NmType.NONE;
		}
	}

	/**
	 * Method decides whether message frames with the belonging NM-references are extended or NOT!
	 * @return true if message name is extended
	 */
	public boolean isExtended() {
		Integer baseAdress;
		// The address is chosen by the current NM type, so the result depends on setDefaults or
		// setTLDbcNMType having kept the matching base address filled; an OSEK or NONE parameter
		// set reads dbcNmBaseAddress.
		if( isNmTypeHigh() )
		{
			baseAdress = getDbcNmhBaseAddress();
		}
		else
		{
			baseAdress = getDbcNmBaseAddress();
		}
		// 2^11 = 2048 is the first identifier past the 11-bit standard CAN range, so a base
		// address of 0x7FF (2047) is standard and 0x800 (2048) is extended; with the VAG_NM_High
		// default 0x6C0 (1728) this returns false. A null base address, as setDefaults leaves for
		// the inactive variant and for NONE, makes BigInteger.valueOf throw a
		// NullPointerException.
		return BigInteger.valueOf(2).pow(11).compareTo(BigInteger.valueOf(baseAdress)) <= 0;
	}


	final public Integer getDbcNmhControlBitVectorPosition() {
		return this.dbcNmhControlBitVectorPosition;
	}


	final public void setDbcNmhControlBitVectorPosition(
			Integer dbcNmhControlBitVectorPosition) {
		this.dbcNmhControlBitVectorPosition = dbcNmhControlBitVectorPosition;
	}


	public final Integer getDbcNmhNetworkNodeIdPosition() {
		return dbcNmhNetworkNodeIdPosition;
	}


	public final void setDbcNmNetworkNodeIdPosition(Integer dbcNmNetworkNodeIdPosition) {
		this.dbcNmhNetworkNodeIdPosition = dbcNmNetworkNodeIdPosition;
	}


	public final Integer getDbcNmRepeatMessageStateTime() {
		return dbcNmRepeatMessageStateTime;
	}


	public final void setDbcNmRepeatMessageStateTime(Integer dbcNmRepeatMessageStateTime) {
		this.dbcNmRepeatMessageStateTime = dbcNmRepeatMessageStateTime;
	}

}
