/*
 * Abstract persisted module that owns a set of transfers, each tying an info and sub-info to a
 * direction and a port. Most queries start from getTransfers(), which hides internal transfers;
 * getTransfers(cfg) narrows that to transfers active in a configuration, and the direction and
 * structure variants filter that result again. The attribute-based addTransfer reuses a matching
 * non-internal transfer before asking the subclass's createNewTransfer for a new one. Adding or
 * removing a transfer marks the module dirty and resets the transient TP types on each of its
 * ECUs. release removes every transfer, internal ones included, after detaching each one's config
 * table entries.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommCollector;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.ConfigPart;
import de.evrirel.eedb.network.sessionmanagement.ConfigTableEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name="MOD")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class AbstractProcessingModule<T extends AbstractTransfer> extends Module{

    public static final String[] DIFF_COMPONENTS = {"transfers"};

    /**
     * Transfers point back through backProcessingModule; with cascade ALL and orphanRemoval,
     * taking a transfer out of this set also deletes it when persisted. The set is assigned in
     * initializeAssociations, and every method here assumes that has already run.
     */
    @OneToMany(targetEntity=AbstractTransfer.class,mappedBy="backProcessingModule",cascade=CascadeType.ALL, orphanRemoval = true)
    private Set<T> transfers;

    /**
     * Both constructors add one port through addDefaultPort, which is what getPort later returns
     * as the first port.
     */
    protected AbstractProcessingModule()
    {
        addDefaultPort();
    }

    protected AbstractProcessingModule(String name)
    {
        super( name );
        addDefaultPort();
    }

    /**
     * Overridable hook, so a subclass can change what the default port is.
     */
    protected Port addDefaultPort()
    {
        return privAddPort();
    }

    @Override
    protected AbstractProcessingModule<T> copy( ObjectRegistry reg, Map<VersionPart,VersionPart> copyMap )
    {
        // One map is shared by super.copy and every transfer.copy call, so they all record into
        // the same copy mapping.
        copyMap=(copyMap==null) ? new HashMap<VersionPart,VersionPart>() : copyMap;
        AbstractProcessingModule<T> copy = (AbstractProcessingModule)super.copy( reg, copyMap );
        // Passing true copies internal transfers as well, so the copy gets the full set.
        for (T transfer : this.getTransfers(true))
        {
            ((AbstractProcessingModule)copy).addTransfer(transfer.copy(reg, copyMap));
        }
        return copy;
    }

    @Override
    public void initializeAssociations()
    {
        super.initializeAssociations();
        transfers = new HashSet<T>();
    }

    @Override
    public Collection<Element> getChildrenVersions()
    {
        // Iterates the raw field, so internal transfers count too; nulls are skipped, and the
        // HashSet collapses an element reached through several transfers.
        Collection<Element> res = new HashSet<Element>();
        for (T transfer : this.transfers)
        {
            if (transfer.getInfo() != null)
        	{
        	    res.addAll(transfer.getInfo().getChildrenVersions());
        	}
            if (transfer.getSubInfo() != null)
            {
                res.addAll(transfer.getSubInfo().getChildrenVersions());
            }
            if (transfer.getFrame() != null)
            {
            	res.add(transfer.getFrame());
            }
        }
        return res;
    }

    @Override
    public Collection<ConfigPart> getConfigParts()
    {
        // Only non-internal transfers contribute entries, and they are appended to the collection
        // returned by super, which must therefore be modifiable.
        Collection<ConfigPart> res = super.getConfigParts();
        for (T t : this.getTransfers())
        {
            res.addAll(t.getConfigTableEntries());
        }
        return res;
    }

    protected Collection<T> filterNonInternals(Collection<T> allTransfers)
    {
        // Returns a new list in the input's iteration order; changing it does not affect the
        // module.
        Collection<T> nonInternalTransfers = new ArrayList<T>();
        for (T st : allTransfers)
        {
            if (!st.isInternal())
            {
                nonInternalTransfers.add(st);
            }
        }
        return nonInternalTransfers;
    }

    /**
     * With true, the caller gets a read-only live view of the set; with false, a detached list
     * without internal transfers, so with three transfers of which one is internal, it has two
     * elements.
     */
    public Collection<T> getTransfers( boolean includeInternals )
    {
        if( includeInternals )
        {
            return Collections.unmodifiableCollection(this.transfers);
        }
        return filterNonInternals(this.transfers);
    }
    
    public Collection<T> getTransfers()
    {
        return this.getTransfers(false);
    }
    
    /**
     * Filters all these transfers by the given configuration. Simple implementation.
     * @return All the transfers which are available for that configuration.
     */
    public Collection<T> getTransfers( Configuration cfg )
    {
        // Works on a copy of the non-internal transfers, so whatever filterActive does to it
        // leaves the module's own set untouched.
        HashSet<T> res = new HashSet<T>( getTransfers() );
        
        ConfigurationAssignment.filterActive( cfg, res );
        
        return res;
    }
    
    /**
     * Filters all these transfers by the given configuration; the bus is ignored.
     * @return All the transfers which are available for that configuration.
     */
    public Collection<T> getTransfers( Configuration cfg, Bus bus )    // Busunabhängig
    {
        // The bus argument is not used; the result is the same as getTransfers(cfg).
        return this.getTransfers( cfg );
    }

    /**
     * Filters all these transfers by the given configuration and direction.
     * @return All the transfers which conform to that direction.
     */
    protected Collection<T> getTransfers( Configuration cfg, String direction )
    {
    	return getTransfers(cfg, direction, null);
    }

    protected Collection<T> getTransfers( Configuration cfg, String direction, MessageStructure str )
    {
        // Starts from the transfers active in cfg; a null str matches any structure, otherwise
        // isSame must accept the transfer's structure.
        HashSet<T> res = new HashSet<T>();
        for (T t : this.getTransfers( cfg ))
        {
            if (t.getDirection().equals( direction ))
            {
            	if(str==null ||str.isSame(t.getStructure())){
            		res.add( t );
            	}
            }
        }
        return res;
    }


    public void addTransfer( T transfer )
    {
    	// The back reference is set before the transfer joins the set, so the mappedBy side is
    	// consistent when it is persisted.
    	transfer.primSetProcessingModule(this);
        transfers.add( transfer );
        this.markAsDirty();
        this.resetTransientTPTypes();
    }


    protected abstract T createNewTransfer(AbstractInfo newInfo);

    public T addTransfer( AbstractInfo newInfo, AbstractSubInfo newSubInfo, String direction, Port port )
    {
        return this.addTransfer(newInfo, newSubInfo, direction, port, null, null);
    }
    
    /**
     * Inserts a new transfer, or returns an existing one with the same attributes.
     */
    public T addTransfer( AbstractInfo newInfo, AbstractSubInfo newSubInfo, String direction, Port port, Configuration cfg, Bus bus )    // set to null when not needed!!
    {
        // Without both an info and a sub-info nothing is created and null is returned; cfg and bus
        // are not used by this method.
        if ((newInfo == null) || (newSubInfo == null))
        {
            return null; 
        }

        // Only non-internal transfers are searched, so an internal transfer with the same
        // attributes does not prevent a new one from being created.
        T transfer = this.getTransferWithAttributes( newInfo, newSubInfo, direction, port);

        if (transfer != null)
        {
            return transfer;
        }

        transfer = this.createNewTransfer( newInfo ); // abstract, create here!
        
        // The transfer is added before its info, sub-info and direction are set, so the dirty
        // marking and TP-type reset happen on a still empty transfer.
        this.addTransfer(transfer);

        transfer.setInfo(newInfo);
        transfer.setSubInfo(newSubInfo);
        transfer.setDirection(direction);
        // This check runs after info, sub-info and direction are set; an internal transfer is left
        // without a port.
        if (!transfer.isInternal())
        {
            transfer.setPort( port );
        }

        return transfer;
    }


    public void removeTransfer( AbstractTransfer transfer )
    {
        // Precondition: the transfer must belong to this module.
        Assert.isTrue( transfers.contains(transfer) );
        
        // Config table entries are removed from their configurations before the transfer is
        // released and dropped from the set.
        this.removeConnectedConfigTableEntries(transfer);

        transfer.release();
        transfers.remove( transfer );
        this.markAsDirty();
        this.resetTransientTPTypes();
    }
    
    private void removeConnectedConfigTableEntries(AbstractTransfer t)
    {
        // The loop runs over a copy of the entries, so it is not iterating the live collection
        // while configurations remove entries.
        Collection<ConfigTableEntry> entries = new ArrayList<ConfigTableEntry>(t.getConfigTableEntries());
        for (ConfigTableEntry e : entries)
        {
            e.getConfiguration().removeConfigTableEntry(e);
        }
    }

    /**
     * Returns a non-internal transfer that has the given attributes, if available, otherwise returns null.
     */
    T getTransferWithAttributes( AbstractInfo newInfo, AbstractSubInfo newSubInfo, String newDirection, Port port ) 
    {
        for (T transfer : getTransfers())
        {
            if( transfer.isIdenticalAttributes( newInfo, newSubInfo, newDirection, port ) )
            {
                return transfer;
            }
            
        }
        return null;
    }

    @Override
    public void release( Factory reg )
    {
        super.release( reg );

        // Iterates a copy, because removeTransfer shrinks the set it would otherwise be iterating.
        for (T transfer : new ArrayList<T>( this.getTransfers(true) ))
        {
            this.removeTransfer( transfer );
        }
    }
    
    public abstract Port findFreePort( AbstractInfo info, AbstractSubInfo subInfo, String direction );

    @Override
    public Collection<Port> getConnectedPorts() 
    {
    	// Only ports of non-internal transfers are collected; a null port is skipped, and a port
    	// shared by several transfers appears once.
    	Set<Port> ports = new HashSet<Port>();
    	for (AbstractTransfer t : getTransfers())
    	{
    		if (t.getPort() != null)
    		{
    			ports.add(t.getPort());
    		}
    	}
        return ports;
    }
    
    public Port getPort()
    {
        // Returns the first port in the iteration order of getPorts; with no ports, the iterator
        // throws NoSuchElementException.
        return getPorts().iterator().next();
    }

    @Override
    public void addToCommCollector( CommCollector r, Configuration cfg )
    {
    	// Each active non-internal transfer with a port registers its info and sub-info on that
    	// port, as OUT if it sends and IN otherwise.
    	Collection<T> activeTransfers = getTransfers(cfg);
    	for (AbstractTransfer st : activeTransfers)
    	{
    		if (st.getPort() == null)
    		{
    			continue;		// no port assigned, ignore
    		}
    		CommNode.Direction dir = st.isDirectionSend() ? CommNode.Direction.OUT : CommNode.Direction.IN;
    		st.getPort().addToCommCollector( r, cfg, dir, st.getInfo(), st.getSubInfo(), st.isDirectionSend());
    	}
    	
    	// Sub-infos that the active transfers leave unserved are also registered, always as OUT
    	// with the final flag false.
    	UnservedSubInfoSet uss = new UnservedSubInfoSet(cfg, activeTransfers);
    	for (UnservedSubInfo us : uss)
    	{
    		us.getPort().addToCommCollector(r, cfg, CommNode.Direction.OUT, us.getInfo(), us.getSubInfo(), false);
    	}
    }

    @Override
    public Collection<ConfigurationAssignment> getAllConfigurationAssignments()
    {
    	// Adds the assignments of non-internal transfers to the collection returned by super.
    	Collection<ConfigurationAssignment> res = super.getAllConfigurationAssignments();
    	
    	for (AbstractTransfer tr : this.getTransfers())
    	{
    		res.addAll(tr.getConfigurationAssignments());
    	}
    	
    	return res;
    }
    
    @Override
    public List<AbstractInfo> getCommunicatedInfos( Configuration cfg, Port p, CommNode.Direction dir )
    {
        List<AbstractInfo> res = new ArrayList<AbstractInfo>();
    
        // Ports are compared by identity; a null dir accepts both directions, and a null cfg skips
        // the activity check. For example, dir OUT keeps a sending transfer on p and drops a
        // receiving one, and a transfer with a null info adds nothing.
        for (AbstractTransfer t : getTransfers())
        {
            if ( t.getPort() == p )
            {
                if ((dir == null) 
                        || ((dir == CommNode.Direction.IN) && t.isDirectionReceive())
                        || ((dir == CommNode.Direction.OUT) && t.isDirectionSend()))
                {
                    if ((cfg == null) || t.isActive( cfg ))
                    {
                    	if (t.getInfo() != null)
                        {
                            res.add( t.getInfo() );
                        }
                    }
                }            
            }
        }

        return res;
    }
    
    private void resetTransientTPTypes()
    {
    	// Every ECU returned by getECUs drops its transient TP types, so they are derived again
    	// from the changed transfers.
    	for (ECU ecu : this.getECUs())
    	{
    		ecu.resetTransientTPTypes();
    	}
    }
}
