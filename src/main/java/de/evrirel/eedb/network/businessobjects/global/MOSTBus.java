/*
 * Persists a MOST bus that owns a set of FunctionIDTriggering entries, each pairing an FBlock with
 * an OptypeCall, along with its own element-level configuration assignments. Triggerings join the
 * bus through the private addFunctionIDTriggering, which also sets their owner back-reference, and
 * copy repeats that for each copied triggering. Configuration-specific queries start from
 * getFunctionIDTriggerings(cfg), which drops inactive entries; createCommNode then matches an
 * info's FBlock and OptypeCall against them, and getAllSignals walks their FBlocks' stream
 * parameters. Child versions are not stored but derived from the triggerings each time.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4Element;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractOptypeInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractOptypeSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.MOSTCommNode;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.FunctionIDTriggering;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;

@Entity
@Table(name = "C_BUS")
@DiscriminatorValue("MOSTBus")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class MOSTBus extends Bus implements IVisibilityFlag
{
	/**
	 * These classes match what getChildrenVersions returns, namely the FBlock and function of each
	 * triggering; the parent list is empty.
	 */
	private final static Class<?>[] CHILDREN_VERSION_CLASSES = { MOSTFBlock.class, MOSTFunction.class };
	private final static Class<?>[] PARENT_VERSION_CLASSES = { };
	
	/**
	 * Cascade with orphan removal means a triggering taken out of this set is deleted with the bus
	 * rather than left orphaned.
	 */
	@OneToMany(mappedBy = "backBus", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<FunctionIDTriggering> triggerings;
	
    @OneToMany(mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
    @BatchFetch(value=BatchFetchType.JOIN)
	private Set<ConfigurationAssignment4Element> configAssignments;
	
	public MOSTBus()
	{
		super();
	}
	
	public MOSTBus(String name)
	{
		super(name);
	}
	
	public static Class<?>[] getParentVersionClasses()
	{
		return PARENT_VERSION_CLASSES;
	}
	
	public static Class<?>[] getChildrenVersionClasses()
	{
		return CHILDREN_VERSION_CLASSES;
	}
	
	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		// The add methods write straight into these sets, so they would fail on a null set if this
		// ran late or not at all.
		triggerings = new HashSet<>();
		configAssignments = new HashSet<>();
	}
	
	@Override
	protected MOSTBus copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap)
	{
		MOSTBus copy = (MOSTBus)super.copy(reg, copyMap);
		
		// Each triggering is copied with the shared copyMap and attached through the private add,
		// so its owner points to the new bus rather than to this one.
		for (FunctionIDTriggering trg : triggerings)
		{
			FunctionIDTriggering trgCopy = trg.copy(reg, copyMap);
			copy.addFunctionIDTriggering(trgCopy);
		}
		return copy;
	}
	
	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca)
	{
		// The cast assumes assignments come from createNewConfigurationAssignment; any other
		// subtype throws ClassCastException here.
		ConfigurationAssignment4Element tca = (ConfigurationAssignment4Element)ca;
		configAssignments.add(tca);
		tca.primSetOwner(this);
	}
	
	@Override
	public Collection<ConfigurationAssignment> getAllConfigurationAssignments()
	{
		// Triggering-level assignments are merged into the superclass result with addAll, so that
		// result has to be a mutable collection.
		Collection<ConfigurationAssignment> res = super.getAllConfigurationAssignments();
		for (FunctionIDTriggering trg : getFunctionIDTriggerings())
			res.addAll(trg.getConfigurationAssignments());
		return res;
	}
	
	@Override
	public ConfigurationAssignment4Element createNewConfigurationAssignment()
	{
		return new ConfigurationAssignment4Element();
	}
	
	@Override
	public Collection<ConfigurationAssignment4Element> getConfigurationAssignments()
	{
		return Collections.unmodifiableCollection(configAssignments);
	}
	
	@Override
	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss)
	{
		// The assignment is released before it leaves the set that orphan removal watches.
		cfgAss.release();
		configAssignments.remove(cfgAss);
	}
	
	@Override
	public Collection<Element> getChildrenVersions()
	{
		// A set removes repeats: two triggerings on the same FBlock with different optype calls
		// yield that FBlock once plus their functions.
		Collection<Element> res = new HashSet<>();		
		for (FunctionIDTriggering trg : triggerings)
		{
			res.add(trg.getFBlock());
			res.add(trg.getOptypeCall().getFunction());
		}
		return res;
	}

	@Override
	public Collection<Element> getInheritingChildrenVersions()
	{
		return Collections.emptySet();
	}
	
	public Collection<FunctionIDTriggering> getFunctionIDTriggerings()
	{
		return Collections.unmodifiableCollection(triggerings);
	}
	
	public Collection<FunctionIDTriggering> getFunctionIDTriggerings(Configuration cfg)
	{
		// The copy lets filterActive remove inactive triggerings without touching the persisted
		// set.
		Collection<FunctionIDTriggering> res = new ArrayList<FunctionIDTriggering>(triggerings);
		ConfigurationAssignment.filterActive(cfg, res);
		return res;
	}
	
	public FunctionIDTriggering findFunctionIDTriggering(final MOSTFBlock fblock, final OptypeCall oc)
	{
		for (FunctionIDTriggering trg : triggerings)
		{
			// Matching is by identity; the first hit is returned and null means no triggering for
			// this pair.
			if (trg.getFBlock() == fblock && trg.getOptypeCall() == oc)
				return trg;
		}
		return null;
	}
	
	private void addFunctionIDTriggering(FunctionIDTriggering trg)
	{
		triggerings.add(trg);
		trg.primSetOwner(this);
	}
	
	public FunctionIDTriggering addFunctionIDTriggering(MOSTFBlock fblock, OptypeCall oc)
	{
		// The triggering is attached before FBlock and OptypeCall are set. Nothing checks for an
		// existing pair, so a second call with the same FBlock and OptypeCall adds a second
		// triggering.
		FunctionIDTriggering trg = new FunctionIDTriggering();
		addFunctionIDTriggering(trg);
		trg.setFBlock(fblock);
		trg.setOptypeCall(oc);
		return trg;
	}
	
	public void removeFunctionIDTriggering(FunctionIDTriggering trg)
	{
		trg.release();
		triggerings.remove(trg);
	}
	
	@Override
	public MOSTCommNode createCommNode(Configuration cfg, ECU ecu, CommNode.Direction dir, AbstractInfo info, AbstractSubInfo subInfo)
	{
		// Only optype infos can map to a triggering; any other info yields no comm node.
		if (!(info instanceof AbstractOptypeInfo))
			return null;
		
		AbstractOptypeInfo i = (AbstractOptypeInfo)info;
		// This cast is unchecked: a non-null subInfo that is not an optype sub-info throws
		// ClassCastException.
		AbstractOptypeSubInfo si = (AbstractOptypeSubInfo)subInfo;
		
		FunctionIDTriggering trg = null;
		
		// Only triggerings active in cfg are searched; with no match trg stays null and the node
		// is still built without a triggering.
		for (FunctionIDTriggering t : getFunctionIDTriggerings(cfg))
		{
			if (t.getFBlock() == i.getFBlock() && t.getOptypeCall() == i.getOptypeCall())
			{
				trg = t;
				break;
			}
		}
		
		return new MOSTCommNode(ecu, dir, trg, i, si, this);
	}
	
	@Override
	public CommNode createCommNode(Configuration cfg, ModuleInstance inst, CommNode.Direction dir, AbstractInfo info, AbstractSubInfo subInfo)
	{
		// A module instance is resolved to its owning ECU so both overloads share one path.
		return createCommNode(cfg, inst.getOwner(), dir, info, subInfo);
	}
	
	/**
	 * Collects the signals of all stream parameters of the FBlocks triggered on this bus in the given configuration.
	 */
	public Collection<Signal> getAllSignals(Configuration configuration)
	{
		// A list keeps repeats: two active triggerings on the same FBlock add that FBlock's stream
		// signals twice.
		Collection<Signal> signals = new ArrayList<>();
		
		for (FunctionIDTriggering functionIDTriggering : getFunctionIDTriggerings(configuration))
		{
			MOSTFBlock fBlock = functionIDTriggering.getFBlock();
			Collection<AbstractParameter> allFBlockParameters = fBlock.getAllOptypeParameters();
			
			for (AbstractParameter abstractParameter : allFBlockParameters)
			{
				// Only MOST parameters whose property is a stream property carry signals; all
				// other parameters are skipped.
				if (abstractParameter instanceof MOSTParameter && ((MOSTParameter)abstractParameter).getProperty() instanceof ParameterStreamProperty)
				{
					ParameterStreamProperty streamProp = (ParameterStreamProperty) ((MOSTParameter) abstractParameter).getProperty();
					signals.addAll(streamProp.getAllSignals());
				}
			}
		}
		
		return signals;
	}


	@Override
	public boolean isMOSTBus()
	{
		return true;
	}

	@Override
	public ECU.TPType getTpType()
	{
		return ECU.TPType.UNDEFINED;
	}
}
