/*
 * Models a persisted link between a processing module and the outside world. Each link is
 * identified by an info, an optional sub info, a SEND or RECV direction and a port. The transfer
 * owns its info and sub info and keeps the two-way links in step: setInfo, setSubInfo and setPort
 * detach this transfer from the old partner before registering it at the new one, and release
 * clears all three through those setters. Per-configuration flags (fusi, sok, vfb, kl15Aus,
 * initValue) are stored as configuration assignments and read back with a fixed fallback each.
 * Subclasses supply the mapped rx attributes that the per-ECU time-out and SIB queries search.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4Transfer;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Differentiable;
import de.evrirel.eedb.network.businessobjects.IConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.InfoOwner;
import de.evrirel.eedb.network.businessobjects.communication.SubInfoOwner;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.ConfigTableEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableKlemme15AusType;
import de.tellevo.inheritable.InheritablePositiveBigInteger;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.Assert;
import de.tellevo.util.CompareTo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Base class for all communication between a processing module and the outer world (rx, tx
 * links in TModules, CAN-connections for CAN-Modules). Comparison and identification is
 * based on {@link de.evrirel.eedb.network.businessobjects.communication.AbstractInfo Info} and {@link de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo SubInfo}. <p>Attribute
 * {@link #getDirection Direction} denotes the send or receive direction and must be one of
 * {@link #SEND} or {@link #RECEIVE}.</p>
 */
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Entity
@Table(name = "C_SIGXFER")
@Inheritance(strategy=InheritanceType.JOINED)
@DiscriminatorColumn(name="C_SIGXFER_TYPE", discriminatorType=DiscriminatorType.STRING)
public abstract class AbstractTransfer extends ConfigurableVersionPart implements InfoOwner, SubInfoOwner {

	/**
	 * Value type of the KL15AUS attribute; getKl15Aus falls back to GUELTIGER_WERT when no
	 * assignment applies.
	 */
	public enum KLEMME15AUS{
		NICHT_BEREITGESTELLT,
		GUELTIGER_WERT, 
		LETZTER_WERT, 
		INIT, 
		FEHLERWERT,
	}
	
	/**
	 * The only two values setDirection accepts; the field itself starts as SEND.
	 */
	public static final String SEND = "SEND";
	public static final String RECEIVE = "RECV";
	
    /**
     * Attribute and component names consulted for diffing; the key comparison in
     * areDiffKeyAttributesEqual uses only info and subInfo.
     */
    public static final String[] DIFF_ATTRIBUTES = {  "direction"  };
    public static final String[] DIFF_COMPONENTS = {"subInfo",  "info" };
    
    /**
     * Each ref pairs an attribute name with its value type and the inheritable wrapper type that
     * holds it per configuration.
     */
    public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> FUSI = ConfigurableAttributeRef.create( AbstractTransfer.class, "fusi", Boolean.class, InheritableBoolean.class );
    public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> SOK = ConfigurableAttributeRef.create( AbstractTransfer.class, "sok", Boolean.class, InheritableBoolean.class );
    public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> VFB = ConfigurableAttributeRef.create( AbstractTransfer.class, "vfb", Boolean.class, InheritableBoolean.class );
    public static final ConfigurableAttributeRef<KLEMME15AUS, InheritableKlemme15AusType> KL15AUS = ConfigurableAttributeRef.create( AbstractTransfer.class, "kl15Aus", KLEMME15AUS.class, InheritableKlemme15AusType.class );
    public static final ConfigurableAttributeRef<BigInteger, InheritablePositiveBigInteger> INITVALUE = ConfigurableAttributeRef.create( AbstractTransfer.class, "initValue", BigInteger.class, InheritablePositiveBigInteger.class );

    //
    // data members
    //
    @Column( name = "DIRECTION" )
    private String direction = SEND;
    
    /**
     * The info belongs to this transfer alone: cascade ALL with orphan removal means replacing or
     * clearing it also removes the old info from the database.
     */
    @OneToOne( targetEntity = AbstractInfo.class, cascade = { CascadeType.ALL }, orphanRemoval = true )
	@JoinColumn( name = "INFO_ID" )
    private AbstractInfo info;
    
    /**
     * Same ownership rule as info: the sub info is cascaded and orphan-removed with this transfer.
     */
    @OneToOne( targetEntity = AbstractSubInfo.class, cascade = { CascadeType.ALL }, orphanRemoval = true )
	@JoinColumn( name = "SUBINFO_ID" )
    private AbstractSubInfo subInfo;
    
    /**
     * EclipseLink indirection holder for the owning module; it must be a ValueHolder before
     * getProcessingModule or primSetProcessingModule is called, which initializeAssociations
     * ensures.
     */
    @ManyToOne( targetEntity = AbstractProcessingModule.class )
    @JoinColumn( name = "MOD_ID" )
    private ValueHolderInterface backProcessingModule;

    /**
     * Inverse side of ConfigTableEntry.transfer; it is kept in sync only through
     * primAddConfigTableEntry and primRemoveConfigTableEntry.
     */
    @OneToMany( targetEntity = ConfigTableEntry.class, mappedBy = "transfer" )
    private Set<ConfigTableEntry> backConfigTableEntries;

    /**
     * Owned configuration assignments holding the per-configuration flag values; removing one from
     * this set deletes it because of orphan removal.
     */
    @OneToMany( targetEntity = ConfigurationAssignment4Transfer.class, mappedBy = "owner", cascade = { CascadeType.ALL }, orphanRemoval = true ) 
    @BatchFetch( BatchFetchType.JOIN )
    private Set<ConfigurationAssignment4Transfer> configAssignments;
    
    /**
     * Shared port, not owned; setPort keeps the port's own transfer list consistent with this
     * field.
     */
    @ManyToOne
    @JoinColumn( name = "PORT_ID" )
    private Port port;
    
    //
    // methods
    //
    
    @Override
    public void initializeAssociations() {
    	// The superclass sets up its own associations first; then every collection and holder here
    	// gets a fresh empty instance so later add/remove calls never meet null.
    	super.initializeAssociations();
    	this.backProcessingModule = new ValueHolder();
    	this.backConfigTableEntries = new HashSet<ConfigTableEntry>();
    	this.configAssignments = new HashSet<ConfigurationAssignment4Transfer>();
    	// Assigned directly rather than through the setters, so no registration or unregistration
    	// happens at any former info or sub info.
    	info = null;
    	subInfo = null;
    }

    @Override
    protected ConfigurationAssignment4Transfer createNewConfigurationAssignment() {
        // Factory hook used by the superclass so that new assignments have the transfer-specific
        // type that addConfigurationAssignment casts to.
        return new ConfigurationAssignment4Transfer();
    }

    @Override
    public Collection<ConfigurationAssignment4Transfer> getConfigurationAssignments() {
        // Read-only view over the live set, so callers see later changes but must go through
        // add/remove to modify it.
        return Collections.unmodifiableCollection(configAssignments);
    }
    
    @Override
    protected void addConfigurationAssignment(ConfigurationAssignment ca) {
        // The cast fails for any assignment not created by createNewConfigurationAssignment; the
        // owner back-reference is set after insertion into the set.
        ConfigurationAssignment4Transfer tca = (ConfigurationAssignment4Transfer)ca;
        configAssignments.add(tca);
        tca.primSetOwner(this);
    }
    
    @Override
    public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
    	// The assignment is released before it leaves the set; orphan removal then deletes it on
    	// persistence.
    	cfgAss.release();
    	configAssignments.remove(cfgAss);
    }
    
    @Override
    public boolean isActive(Configuration cfg){
    	// A transfer is active only if the superclass agrees, its owning module is in the
    	// configuration, and any present info and sub info are themselves active; an absent info
    	// or sub info does not block activity.
    	return super.isActive(cfg) && getOwner().isInConfiguration(cfg) && 
    		(getInfo() == null || getInfo().isActive(cfg)) && 
    		(getSubInfo() == null || getSubInfo().isActive(cfg));
    }

	@Override
	public AbstractTransfer copy( final ObjectRegistry reg, final Map<VersionPart,VersionPart> copyMap ){
		// The superclass creates the copy; the port is then resolved through copyMap, while info
		// and sub info are deep-copied with the same map and registry.
		final AbstractTransfer copy = (AbstractTransfer)super.copy( reg, copyMap );

		if ( getPort() != null ){
			// The port is not copied here: it must already be in copyMap, and a missing entry
			// yields null, which clears the copy's port.
			final Port pCopy = (Port)copyMap.get( getPort() );
			copy.setPort( pCopy );
		}
		if ( getInfo() != null ){
			// Going through setInfo and setSubInfo on the copy registers the copied info objects
			// with the copy rather than with this transfer.
			final AbstractInfo infoCopy = (AbstractInfo)getInfo().copy( reg, copyMap );
			copy.setInfo( infoCopy );
		}
		if ( getSubInfo() != null ){
			final AbstractSubInfo subInfoCopy = (AbstractSubInfo)getSubInfo().copy( reg, copyMap );
			copy.setSubInfo( subInfoCopy );
		}
		return copy;
	}

	/** Releases this Transfer and detaches its info, sub info and port. */
    @Override
   	public void release(){
   		// Clearing through the setters, not plain assignment, removes this transfer's registration
   		// at the info, the sub info and the port.
   		super.release();
   		setInfo( null );
   		setSubInfo( null );
   		setPort( null );
   	}
    
    /** See {@link de.evrirel.eedb.network.businessobjects.communication.InfoOwner#getOwner()}. */
    @Override
    public final AbstractProcessingModule<? extends AbstractTransfer> getOwner(){
		return getProcessingModule();
	}

    /** Returns the ProcessingModule which this Transfer belongs to. */
	public AbstractProcessingModule<? extends AbstractTransfer> getProcessingModule(){
		// Reading the holder may trigger a lazy load of the module; the raw cast drops the generic
		// type.
		return (AbstractProcessingModule)backProcessingModule.getValue();
	}
	
	/** Sets the back-reference to the ProcessingModule. */
	void primSetProcessingModule( AbstractProcessingModule<?> processingModule ){
		// Package-private so that only code in this package, presumably the module itself, sets
		// the back-reference; the module's own transfer collection is not touched here.
		backProcessingModule.setValue( processingModule );
	}
    
    public AbstractInfo getInfo(){
		return this.info;
	}

	public void setInfo( AbstractInfo i ){
		// The old info is told to forget this transfer before the field changes, so its slave
		// registrations are fixed while it still sees this transfer as owner.
		if ( this.info != null ) this.info.setTransferAndFixRegistrationAtSlaves( null );
		this.info = i;
		if ( this.info != null ) this.info.setTransferAndFixRegistrationAtSlaves( this );
	}

	public MessageStructure getStructure(){
		// Null when no info is set; otherwise the structure comes entirely from the info.
		return info != null ? info.getStructure() : null;
	}

	@Override
	public Collection<AbstractSubInfo> getSubInfos( Configuration cfg, AbstractInfo info2 ){
		// The configuration is ignored; the single sub info is returned only when info2 is the
		// very same object as this transfer's info, compared by reference.
		return ( info2 == this.info ) && subInfo != null ? Collections.singleton( subInfo ) : Collections.<AbstractSubInfo>emptyList();
	}

	@Override
	public AbstractProcessingModule<? extends AbstractTransfer> getOwningModule(){
		return getProcessingModule();
	}
	
	public Port getPort(){
		return port;
	}
	
	public void setPort( final Port p ){
		// Precondition: when both this transfer and the port have a module, they must be the same
		// module; an unowned transfer or a null port skips the check.
		Assert.isTrue( getOwningModule() == null || p == null || getOwningModule() == p.getModule() );
		// Leave the old port before joining the new one so that no port ever lists this transfer
		// without it pointing back.
		if ( port != null ) port.primRemoveTransfer( this );
		this.port = p;
		if ( port != null ) port.primAddTransfer( this );
	}
	
	public AbstractSubInfo getSubInfo(){
		return this.subInfo;
	}

	public void setSubInfo( AbstractSubInfo i ){
		// Same detach-then-attach order as setInfo, applied to the sub info.
		if ( this.subInfo != null ) this.subInfo.setTransferAndFixRegistrationAtSlaves( null );
		this.subInfo = i;
		if ( this.subInfo != null ) this.subInfo.setTransferAndFixRegistrationAtSlaves( this );
	}
	
	@Override
	public AbstractTransfer getInfoOwner(){
		return this;
	}
	
    public final String getDirection() {
        return this.direction;
    }

    public void setDirection( String direction ) {
    	// Any value other than SEND or RECV throws; a null argument ends in a NullPointerException
    	// from equals.
    	if ( ! ( direction.equals( SEND ) || direction.equals( RECEIVE ) ) ){
    		throw new IllegalArgumentException("Direction must be "+SEND+" or "+RECEIVE+": "+direction );
    	}
        // Setting the current direction is a no-op and does not mark the owner dirty.
        if ( getDirection().equals( direction ) ) return;
        // The change is skipped without error when the module already holds a transfer with this
        // info, sub info and port in the requested direction. For example, a SEND transfer is left
        // unchanged by setDirection(RECV) if a matching RECV transfer already exists.
        if( getProcessingModule() != null && getProcessingModule().getTransferWithAttributes( getInfo(), getSubInfo(), direction, port ) != null ) return;
        this.direction = direction;
        // Only a real change marks the owning module dirty; the early returns above leave it
        // untouched. A transfer without an owner has no module to mark.
        if ( getOwner() != null ) getOwner().markAsDirty();
    }

    public final boolean isDirectionReceive(){
    	return direction.equals( RECEIVE );
    }
    
    public final boolean isDirectionSend(){
    	return direction.equals( SEND );
    }
    
	/** Returns the time-out supervision flag of the rx attribute mapped for the receiver, false if there is none. */
	public final boolean isTimeOutControlled( Configuration cfg, ECU _receiver ){
		// Missing mapping means not supervised: the result is false rather than null.
		MappedRxAttribute rx = findMappedRxAttribute( _receiver );
		return rx != null ? rx.getTimeOutControlled( cfg ).booleanValue() : false;
    }

	/** Returns the time-out time of the rx attribute mapped for the receiver, null if there is none. */
	public final BigDecimal getTimeOutTime( Configuration cfg, ECU _receiver ){
		// Unlike the boolean queries, this one returns null when no rx attribute is mapped for the
		// receiver.
		MappedRxAttribute rx = findMappedRxAttribute( _receiver );
		return rx != null ? rx.getTimeOutTime( cfg ) : null;
    }

	/** Returns the SIB flag of the rx attribute mapped for the receiver, false if there is none. */
	public final boolean isSIB( Configuration cfg, ECU _receiver ){
		// Same lookup as isTimeOutControlled, reading the SIB flag instead.
		MappedRxAttribute rx = findMappedRxAttribute( _receiver );
		return rx != null ? rx.getSib( cfg ).booleanValue() : false;
    }
	
	/** Transfer direction is send ({@link #getDirection()}). */
	public boolean isSender(){
		return getDirection().equals( SEND );
	}
	
	/** Transfer direction is receive ({@link #getDirection()}). */
	public boolean isReceiver(){
		return getDirection().equals( RECEIVE );
	}
	
	/** Registers a ConfigTableEntry referring to this Transfer. */
	public void primAddConfigTableEntry( ConfigTableEntry e ){
		// Preconditions: the entry already points to this transfer, is not yet registered, and has
		// either no configuration or one the owning module belongs to.
		Assert.isEqual( this, e.getTransfer() );
		Assert.isTrue( ! getConfigTableEntries().contains( e ) );
		// A non-null configuration requires an owning module, since getProcessingModule() is
		// dereferenced here.
		Assert.isTrue( e.getConfiguration() == null || getProcessingModule().isInConfiguration( e.getConfiguration() ) );
		backConfigTableEntries.add( e );
	}
	
	/** Removes the TableEntry for 'e'. */
	public void primRemoveConfigTableEntry( ConfigTableEntry e ){
		// The entry must still point to this transfer and must be registered; removing an unknown
		// entry fails the assertion.
		Assert.isEqual( this, e.getTransfer() );
		Assert.isTrue( getConfigTableEntries().contains( e ) );
		backConfigTableEntries.remove( e );
	}

	/** Returns a collection of back-references for this Transfer. */
	public Collection<ConfigTableEntry> getConfigTableEntries(){
		return Collections.unmodifiableCollection( backConfigTableEntries );
	}
	
	/**
	 * Subclasses provide the rx attributes mapped to receiving ECUs; findMappedRxAttribute
	 * searches this set on every call.
	 */
	protected abstract Set<MappedRxAttribute> findMappedRxAttributes();
	
	protected MappedRxAttribute findMappedRxAttribute( ECU gateway ){
		// Returns the first attribute whose ECU equals the given one, in the set's iteration
		// order; with no match the result is null.
		for ( MappedRxAttribute rxAttribute : findMappedRxAttributes() ){
			if ( rxAttribute.getEcu().equals( gateway ) ){
				return rxAttribute;
			}
		}
		return null;
	}
	
	/** Returns a collection of back-references for this Transfer in the actual Configuration. */
	public Collection<ConfigTableEntry> getConfigTableEntriesInConfigaration( final Configuration cfg ){
		final ArrayList<ConfigTableEntry> res = new ArrayList<ConfigTableEntry>();
		for ( ConfigTableEntry e : getConfigTableEntries() ){
			// Keeps entries whose configuration the given one covers; the result is a new list
			// that callers may change freely.
			if ( cfg.covers( e.getConfiguration() ) ){
				res.add( e );
			}
		}
		return res;
	}
	
	/** Returns whether the supplied attributes are the same as the ones that identify the Transfer. */
    public final boolean isIdenticalAttributes( AbstractInfo newInfo, AbstractSubInfo newSubInfo, String newDirection, Port newPort ){
        // The direction must match by equals, info and sub info by isEqual, and the port by
        // equals. A null on this side matches only a null argument for direction, info and port.
        if ( this.getDirection() == null && newDirection != null ) return false;
        if ( this.getDirection() != null && ! this.getDirection().equals( newDirection ) ) return false;
        if ( this.getInfo() == null && newInfo != null ) return false;
        if ( this.getInfo() != null && ! this.getInfo().isEqual( newInfo ) ) return false;
        if ( this.getSubInfo() == null && newSubInfo != null ) return false;
        if ( this.getPort() == null && newPort != null ) return false;
        if ( this.getPort() != null && ! this.getPort().equals( newPort ) ) return false;
        return this.getSubInfo() == null || this.getSubInfo().isEqual( newSubInfo );
    }

    @Override
    public int compareTo( IConfigurableVersionPart rhs ){
    	if ( rhs instanceof AbstractTransfer ){
    		// For another transfer, the superclass result is combined with info, direction, sub
    		// info and port, passed in that order to CompareTo.lexCompareToWithFallBack.
    		return CompareTo.lexCompareToWithFallBack( super.compareTo( rhs ),
    				getInfo(), ((AbstractTransfer)rhs).getInfo(),
    				getDirection(), ((AbstractTransfer)rhs).getDirection(),
    				getSubInfo(), ((AbstractTransfer)rhs).getSubInfo(),
    				getPort(), ((AbstractTransfer)rhs).getPort() );
    	}
        // Any other kind of version part is ordered by the superclass alone.
        return super.compareTo( rhs );
    }

    /** Returns the time between two consecutive data transmissions. */
    public BigDecimal getCycleTime(){
    	// No cycle time at this level; subclasses may override.
    	return null;
    }

    @Override
    public boolean areDiffKeyAttributesEqual( Differentiable differentiable ){
    	// The exact runtime classes must match, so two different transfer subclasses never count
    	// as equal; direction and port take no part in this key.
    	if ( getClass() == differentiable.getClass() ){
    		final AbstractTransfer rhs = (AbstractTransfer)differentiable;
    		// Identical references, including both null, count as equal; otherwise a null info or
    		// sub info on either side counts as unequal.
    		return ( info == rhs.info || ( info != null && rhs.info != null && info.areDiffKeyAttributesEqual( rhs.info ) ) )
    				&& ( subInfo == rhs.subInfo || ( subInfo != null && rhs.subInfo != null && subInfo.areDiffKeyAttributesEqual( rhs.subInfo ) ) );
    	}
    	return false;
    }

	 @Override
	 public String getDiffName(){
	 	// String concatenation prints a missing info or sub info as "null".
	 	return info + " / " + subInfo;
	 }

	@Override
	public String getName() {
		// The display name is the diff name, so both change together.
		return getDiffName();
	}

	@Override
	public boolean belongsToRange(){
		// Transfers never belong to a range.
		return false;
	}

	/** Returns the Fusi flag of this Transfer. */
	public InheritedValue<Boolean> getFusi( final Configuration cfg ){
		// Passes false as the fallback value when no assignment applies to the configuration.
		return ConfigurationAssignment.getValueFor( getConfigurationAssignments(), ConfigurationAssignment4Transfer.FUSI_REF, false, cfg );
	}
	
	public void setFusi( final Configuration cfg, final InheritableBoolean val ){
		// Stores the value as a configuration assignment of this transfer for the given
		// configuration.
		ConfigurationAssignment.setValueFor( this, ConfigurationAssignment4Transfer.FUSI_REF, val, cfg );
	}
	
	/** Returns the Fusi flag of this Transfer. */
	public Boolean isFusi( final Configuration cfg ){
		// Unwraps the inherited value from getFusi; isSok and isVfb do the same for their flags.
		return getFusi( cfg ).getValue();
	}
	
	public InheritedValue<Boolean> getSok( final Configuration cfg ){
		// Passes false as the fallback value, like fusi.
		return ConfigurationAssignment.getValueFor( getConfigurationAssignments(), ConfigurationAssignment4Transfer.SOK_REF, false, cfg );
	}
	
	public void setSok( final Configuration cfg, final InheritableBoolean val ){
		ConfigurationAssignment.setValueFor( this, ConfigurationAssignment4Transfer.SOK_REF, val, cfg );
	}
	
	/** Returns the Sok flag of this Transfer. */
	public Boolean isSok( final Configuration cfg ){
		return getSok( cfg ).getValue();
	}
	
	public InheritedValue<Boolean> getVfb( final Configuration cfg ){
		// Unlike fusi and sok, vfb passes true as its fallback value.
		return ConfigurationAssignment.getValueFor( getConfigurationAssignments(), ConfigurationAssignment4Transfer.VFB_REF, true, cfg );
	}
	
	public void setVfb( final Configuration cfg, final InheritableBoolean val ){
		ConfigurationAssignment.setValueFor( this, ConfigurationAssignment4Transfer.VFB_REF, val, cfg );
	}
	
	/** Returns the Vfb flag of this Transfer. */
	public Boolean isVfb( final Configuration cfg ){
		return getVfb( cfg ).getValue();
	}
	
	/** Returns the signal position of this Transfer; none by default. */
	public SignalPosition getSignalPosition(){
		return null;
	}

	public InheritedValue<KLEMME15AUS> getKl15Aus( final Configuration cfg ){
		// Passes GUELTIGER_WERT as the fallback value.
		return ConfigurationAssignment.getValueFor( getConfigurationAssignments(), ConfigurationAssignment4Transfer.KL15AUS_REF, KLEMME15AUS.GUELTIGER_WERT, cfg );
	}
	
	public void setKl15Aus( final Configuration cfg, final InheritableKlemme15AusType val ){
		ConfigurationAssignment.setValueFor( this, ConfigurationAssignment4Transfer.KL15AUS_REF, val, cfg );
	}

	public InheritedValue<BigInteger> getInitValue( final Configuration cfg ){
		// Passes zero as the fallback value; the setter takes the positive-integer inheritable
		// type.
		return ConfigurationAssignment.getValueFor( getConfigurationAssignments(), ConfigurationAssignment4Transfer.INITVALUE_REF, BigInteger.valueOf( 0 ), cfg );
	}
	
	public void setInitValue( final Configuration cfg, final InheritablePositiveBigInteger val ){
		ConfigurationAssignment.setValueFor( this, ConfigurationAssignment4Transfer.INITVALUE_REF, val, cfg );
	}
	
	public boolean isInternal(){
		// Transfers are external by default; subclasses may override.
		return false;
	}

	@Override
	public Transformation getTransformation(){
		// No transformation at this level.
		return null;
	}

	public final Frame getFrame(){
		// The frame is reached through the info, so a transfer without info has no frame.
		return getInfo() != null ? getInfo().getFrame() : null;
	}

}
