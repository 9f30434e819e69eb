/*
 * Ties a MOST bus, an FBlock and an operation call together as one triggering, with a cycle time
 * that can differ per configuration. The three references are kept in EclipseLink value holders.
 * Setting the FBlock or the operation call also updates the triggering lists of the old and the
 * new target, and release clears both. Values for each configuration live in
 * ConfigurationAssignment4FunctionIDTriggering objects that this triggering owns and cascades.
 * initializeAssociations must run before any accessor, because the holders and the assignment set
 * are created there.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.AbstractTriggering;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritedValue;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.annotations.Customizer;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Represents a owner-, FBlock-, FBlockInstances relation with firing
 * information.
 * 
 * 
 */
@Entity
@Table(name="M_FCTID_TRG")
@Customizer(DBObject.Customizer.class)
public class FunctionIDTriggering extends AbstractTriggering
{
	/**
	 * Refers to the cycleTimePrim property by name, with BigDecimal values wrapped in
	 * InheritablePositiveBigDecimal.
	 */
	public static final ConfigurableAttributeRef<BigDecimal,InheritablePositiveBigDecimal> CYCLE_TIME_REF = 
		ConfigurableAttributeRef.create(FunctionIDTriggering.class, "cycleTimePrim",BigDecimal.class, InheritablePositiveBigDecimal.class);
	
    @ManyToOne(targetEntity = MOSTBus.class)
    @JoinColumn(name="C_BUS_ID")
	private ValueHolderInterface backBus;

	@ManyToOne(targetEntity = MOSTFBlock.class)
	@JoinColumn(name="M_FBLOCK_ID")
	private ValueHolderInterface fblock;
	
	@ManyToOne(targetEntity = OptypeCall.class)
	@JoinColumn(name="M_OPTCALL_ID")
	private ValueHolderInterface optypeCall;
	
	/**
	 * Each assignment points back through its owner field. CascadeType.ALL persists and deletes
	 * the assignments together with this triggering, and orphan removal deletes any assignment
	 * dropped from the set.
	 */
	@OneToMany(targetEntity = ConfigurationAssignment4FunctionIDTriggering.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval=true )
	@BatchFetch(BatchFetchType.JOIN)
	private Set<ConfigurationAssignment4FunctionIDTriggering> configAssignments;
	
	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		// The new holders are empty, so getOwner, getFBlock and getOptypeCall return null until a
		// value is set.
		backBus = new ValueHolder();
		fblock = new ValueHolder();
		optypeCall = new ValueHolder();
		configAssignments = new HashSet<ConfigurationAssignment4FunctionIDTriggering>();
	}
	
	public FunctionIDTriggering copy(ObjectRegistry reg, Map<VersionPart,VersionPart> copyMap)
    {
		// The copy gets the same FBlock and operation call through the setters, so both targets
		// also list the copy as a triggering. The bus and the assignments are not set here.
		FunctionIDTriggering copy = (FunctionIDTriggering)super.copy(reg, copyMap);
		copy.setFBlock(getFBlock());
		copy.setOptypeCall(getOptypeCall());
		return copy;
    }

	public Collection<ConfigurationAssignment4FunctionIDTriggering> getConfigurationAssignments()
	{
		// This is a read-only view of the live set, so additions go through
		// addConfigurationAssignment.
		return Collections.unmodifiableCollection(configAssignments);
	}
	
	public ConfigurationAssignment4FunctionIDTriggering createNewConfigurationAssignment()
	{
		return new ConfigurationAssignment4FunctionIDTriggering();
	}

	protected void addConfigurationAssignment(ConfigurationAssignment ca) 
	{
		// The cast throws ClassCastException for any other assignment type. The owner is set right
		// after adding, so both sides of the link agree.
		ConfigurationAssignment4FunctionIDTriggering tca = (ConfigurationAssignment4FunctionIDTriggering) ca;
		configAssignments.add(tca);
		tca.primSetOwner(this);
	}

	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss)
	{
		// The assignment is released before it is taken out of the set.
		cfgAss.release();
		configAssignments.remove(cfgAss);
	}

	public boolean isActive(Configuration cfg)
	{
		// The checks run left to right and stop at the first false. Once the base check passes,
		// the owner, the FBlock and the operation call with its function must all be set.
		return super.isActive(cfg) 
			&& getOwner().isInConfiguration(cfg)
			&& getFBlock().isInConfiguration(cfg) 
			&& getOptypeCall().getFunction().isInConfiguration(cfg);
	}
	
	/**
	 * @see VersionPart#release()
	 */
	public void release()
	{
		super.release();
		// Clearing through the setters takes this triggering off the FBlock's and the operation
		// call's lists.
		this.setFBlock(null);
		this.setOptypeCall(null);
	}
	
	/**
	 * @see IOwner#getOwner()
	 */
	public MOSTBus getOwner()
	{
		// The bus is only set through primSetOwner, which changes this side alone.
		return (MOSTBus) backBus.getValue();
	}

	/**
	 * @see IOwner#primSetOwner(Object)
	 */
	public void primSetOwner(MOSTBus bus)
	{
		this.backBus.setValue(bus);
	}

	/**
	 * Liefert den Namen dieses Triggerings in der Form <br>
	 * <i>FBlock.Funktion.Optyp</i>
	 */
	public String getName()
	{
		// For example, FBlock AmFmTuner, function Frequency and optype Get give
		// AmFmTuner.Frequency.Get. The FBlock and the operation call must be set.
		return String.format("%s.%s.%s", getFBlock().getName(),
				  getOptypeCall().getFunction().getName(), getOptypeCall().getOptype().getName());
	}
	
	public String toString()
	{
		return getName();
	}

    /**
     * liefert den diesem FktIdTriggering zugeordneten konkretes FBlock Objekt
     * zurueck.
     * Das FunctionIDTriggering stellt also eine Beziehung her zwischen
     * FBlock/FBlockInstance, Function/FunctionID und Operation/OPType/ConfigurationAssignment
     * @return FBlock dem das aktuelle FunctionIDTriggering zugeordnet ist */
	 public MOSTFBlock getFBlock()
    {
        return (MOSTFBlock) fblock.getValue();
    }

    /**
     * setzt fuer ein konkretes FunctionIDTriggering eine Beziehung hin zu einem
     * FBlock/FBlockInstance.
     * @param fblock kann ein genereller FBlockType oder auch eine FBlockInstance sein      */
    public void setFBlock(MOSTFBlock fblock)
    {
        // This triggering is unregistered from the current FBlock first. After the store,
        // getFBlock returns the new one, and the old FBlock would keep this triggering in its
        // list. Passing null only detaches.
        if( getFBlock()!= null)
        {
            getFBlock().primRemoveTriggering(this);
        }
        this.fblock.setValue(fblock);
        if( getFBlock() != null)
        {
            getFBlock().primAddTriggering(this);
        }
    }



    public OptypeCall getOptypeCall()
    {
        return (OptypeCall)optypeCall.getValue();
    }

    /**
	 * Correlates this operation call.
	 * 
	 * @param optypeCall the operation call to correlate.
	 */
    public void setOptypeCall(OptypeCall optypeCall)
    {
        // Same order as in setFBlock: detach from the old call, store the new one, then attach to
        // it. Null only detaches.
        if (getOptypeCall()!=null) {
            getOptypeCall().primRemoveTriggering(this);
        }
		this.optypeCall.setValue( optypeCall);
		if (getOptypeCall()!=null) {
			getOptypeCall().primAddTriggering(this);
		}
    }

	 public InheritedValue<BigDecimal> getCycleTimePrim( Configuration cfg )
     {
		 // Looks up the cycle time for cfg among this triggering's assignments, with null standing
		 // for the reference's default.
		 return ConfigurationAssignment.getValueFor( getConfigurationAssignments(),
				 ConfigurationAssignment4FunctionIDTriggering.CYCLE_TIME_REF, null /*use default*/, cfg);
     }
	 
	 public void setCycleTimePrim( Configuration cfg, InheritablePositiveBigDecimal val )
     {
		 // Delegates to ConfigurationAssignment.setValueFor with this triggering, the cycle-time
		 // reference, val and cfg.
		 ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4FunctionIDTriggering.CYCLE_TIME_REF, val, cfg);
     }
	 
	 public BigDecimal getCycleTime( Configuration cfg )
	 {
		 // Unwraps the value that getCycleTimePrim finds for cfg.
		 return getCycleTimePrim( cfg ).getValue();
	 }
	 
	 
	
}
