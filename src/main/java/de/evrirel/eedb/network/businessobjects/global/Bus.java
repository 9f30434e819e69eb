/*
 * Models a network bus as an abstract persisted entity whose links to the rest of the model live
 * in two back-reference sets: NewConnection objects, which lead to module instances and ECUs, and
 * ConfigTableEntry objects. Most queries take a Configuration and work in two steps: they first
 * reduce the connections to the module instances active in it, then derive modules and ECUs from
 * those instances. The duplicate and variant-group checks group messages from a freshly calculated
 * SignalMatrix, or connected ECUs, into a PartitionMap and report keys whose partition is too
 * large. Layout points are kept as numbered layout values, and subclasses supply the bus kind
 * flags, CommNode creation and the transport protocol type.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.sessionmanagement.ConfigPart;
import de.evrirel.eedb.network.sessionmanagement.ConfigTableEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableMappingFile;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.inheritable.MappingFileObject;
import de.tellevo.util.Assert;
import de.tellevo.util.PartitionMap;

import java.awt.Point;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "C_BUS")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class Bus extends Element {

    /**
     * ECU is the only parent version class, matching getParentVersions, which returns the ECUs
     * reached through the connections.
     */
    private static final Class[] PARENT_VERSION_CLASSES = new Class[] { ECU.class };

    /**
     * Inverse side of the bus field of ConfigTableEntry; it is changed only through
     * primAddConfigTableEntry and primRemoveConfigTableEntry, and it gets a fresh empty set in
     * initializeAssociations.
     */
    @OneToMany(targetEntity = ConfigTableEntry.class, mappedBy = "bus")
    private Set<ConfigTableEntry> backConfigTableEntries;

    /**
     * Inverse side of the bus field of NewConnection; it is changed only through
     * primAddNewConnection and primRemoveNewConnection, and it is reset to an empty set in
     * initializeAssociations.
     */
    @OneToMany(targetEntity = NewConnection.class, mappedBy = "bus")
    private Set<NewConnection> backNewConnections;

    /**
     * Describes the configurable "mappingFile" attribute of a bus, with MappingFileObject as the
     * value type and InheritableMappingFile as the inheritable wrapper type.
     */
    public static final ConfigurableAttributeRef<MappingFileObject, InheritableMappingFile> MAPPING_FILE_REF = ConfigurableAttributeRef.create(Bus.class, "mappingFile", MappingFileObject.class, InheritableMappingFile.class);

    public Bus() {
        super();
    }

    public Bus(String name) {
        super(name);
    }

    @Override
    public Collection<Element> getChildrenVersions() {
        // A bus has no child versions, so an empty immutable set is returned.
        return Collections.emptySet();
    }

    public static Class<?>[] getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;
    }

    @Override
    public Collection<? extends Element> getParentVersions() {
        // Uses the unfiltered ECU lookup, so ECUs from every configuration are included.
        return getECUs();
    }

    @Override
    public Collection<? extends Element> getBequeathingParentVersions() {
        // A new empty set on each call, so no parent bequeaths anything to a bus.
        return new HashSet<Element>();
    }

    @Override
    public Collection<? extends Element> getUsingParentVersionsInConfiguration(Configuration config) {
        // Unlike getParentVersions, this only counts ECUs whose module instances are active in
        // config and that use this bus there.
        return getECUs(config);
    }

    /**
     * Groups the messages from getIDMapping by protocol id and reports every id whose partition
     * holds more than one message; for example, two messages both with id 256 make 256 a
     * duplicate. Each call rebuilds the signal matrix through getIDMapping.
     */
    public Set<Integer/*unique id*/> getDuplicateMessageIDs(Configuration config) {
        Set<Integer> duplicateIDs = new HashSet<Integer>();
        PartitionMap idMapping = getIDMapping(config);
        for (Iterator<Integer> iter = idMapping.keySet().iterator(); iter.hasNext();) {
            Integer id = iter.next();
            if (idMapping.getPartition(id).size() > 1) {
                duplicateIDs.add(id);
            }
        }
        return duplicateIDs;
    }

    /**
     * Liefert alle doppelten ECU-IDs im Bus
     * @return Set mit IDs die mehr als 1 mal ordnungsgemäß im Bus vorkommen (ohne DBC-Variantengruppe)
     * ECUs die alle derselben Variantengruppe angehören, sind nicht doppelt im Bus 
     * */
    public Set<Integer/*unique id*/> getDuplicateECUIDs(Configuration config) {
        // For example, if ECUs X and Y both have id 5 and both are in group "G", id 5 is not a
        // duplicate; if Y has group "H" or no group, id 5 is reported. If the first ECU has no
        // group or an empty group, a shared id always counts as a duplicate.
        Set<Integer> duplicateIDs = new HashSet<Integer>();    
        PartitionMap<Integer, ECU> idMapping = getIDMappingECUs(config);
        for (Integer id : idMapping.keySet()) {
            if (idMapping.getPartition(id).size() > 1) {
                // The ID counts as duplicate unless all ECUs share the
                // variant group of the first ECU
                String group = idMapping.getPartition(id).iterator().next().getDBCECUVariantGroup();                
                if (group != null && !group.equals("")) {                    
                    for (Object o : idMapping.getPartition(id)) {   
                        ECU e = (ECU)o;
                        if (!group.equals(e.getDBCECUVariantGroup())) {
                            duplicateIDs.add(id);
                            break;
                        }                        
                    }                    
                } else {
                    duplicateIDs.add(id);
                }                
            }
        }
        return duplicateIDs;
    }
        
    public Set<String> getDuplicateMessageNames(Configuration config) {
        // Builds its own name grouping rather than reusing getIDMapping, because here messages are
        // keyed by name and not by protocol id.
        Set<String> duplicateNames = new HashSet<String>();        
        PartitionMap idMapping = new PartitionMap();
        // get all Messages from Signalmatrix 
        SignalMatrix sigMatrix = new SignalMatrix(null, config, this);
        sigMatrix.calculate(config);
        for (Object element : sigMatrix.getEntries()) {
            final SignalMatrixEntry entry = (SignalMatrixEntry) element;
            // Entries with no message, or whose message has a null name, are skipped, so unnamed
            // messages can never be reported.
            if ((entry.getMessage() != null) && (entry.getMessage().getName() != null)) {
                final Message msg =  entry.getMessage();                
                idMapping.putPartitionElement(msg.getName(), msg);
            }
        }
        for (Iterator<String> iter = idMapping.keySet().iterator(); iter.hasNext();) {
            String name = iter.next();
            if (idMapping.getPartition(name).size() > 1) {
                duplicateNames.add(name);
            }
        }
        return duplicateNames;
    }
        
    public Set<String> getDuplicateECUNames(Configuration config) {        
        Set<String> duplicateNames = new HashSet<String>();        
        PartitionMap<String, ECU> nameMapping = new PartitionMap<String, ECU>();        
        // Only ECUs with module instances active in config are considered; ECUs with a null name
        // are left out of the grouping.
        Collection<ECU> connectedECUs = getECUs(config);
        if (connectedECUs != null) {
            for (ECU o : connectedECUs) {
                if (o.getName() != null) {
                    nameMapping.putPartitionElement(o.getName(), o);
                }
            }            
        }
        // A name is reported when more than one ECU falls under it; variant groups are not taken
        // into account here, unlike getDuplicateECUIDs.
        for (String name : nameMapping.keySet()) {
            if (nameMapping.getPartition(name).size() > 1) {
                duplicateNames.add(name);
            }
        }
        return duplicateNames;
    }
        
    /**
     * Keys each message of the calculated signal matrix by its protocol id; entries without a
     * message are skipped. A new SignalMatrix is calculated on every call, so callers that need
     * the mapping more than once should keep the result.
     */
    public PartitionMap<Integer /* unique id */, Message> getIDMapping(Configuration config) {
        PartitionMap<Integer, Message> idMapping = new PartitionMap<Integer, Message>();
        SignalMatrix sigMatrix = new SignalMatrix(null, config, this);
        sigMatrix.calculate(config);
        for (SignalMatrixEntry entry : sigMatrix.getEntries()) {
            if (entry.getMessage() != null) {
                idMapping.putPartitionElement(entry.getMessage().getProtocolId(), entry.getMessage());
            }
        }
        return idMapping;
    }
    
    public PartitionMap<Integer /* unique id */, ECU> getIDMappingECUs(Configuration config) {
        PartitionMap<Integer, ECU> idMapping = new PartitionMap<Integer, ECU>();
        // ECUs without a protocol id are skipped, and the boxed id is unboxed to an int key.
        Collection<ECU> connectedECUs = getECUs(config);
        if (connectedECUs != null) {
            for (ECU o : connectedECUs) {
                if (o.getProtocolId() != null) {
                    idMapping.putPartitionElement(o.getProtocolId().intValue(), o);
                }
            }
        }
        return idMapping;
    }

    /*
     * Override this.
     */
    public PartitionMap<MessageStructure, Message> getStructureMapping(Configuration cfg) {
        return null;
    }

    /**
     * Groups connected ECUs by their non-empty variant group and reports any group in which more
     * than one ECU is marked as the variant default. For example, a group "G" with three ECUs, two
     * of them default, is reported, while one default or none is accepted. Groups with a single
     * ECU are never checked.
     */
    public Set<String> getInvalidECUVariantGroup(Configuration config) {
        Set<String> invalidGroups = new HashSet<String>();
        PartitionMap<String, ECU> nameMapping = new PartitionMap<String, ECU>();
        Collection<ECU> connectedECUs = getECUs(config);        
        if (connectedECUs != null) {
            for (ECU o : connectedECUs) {
                if (o.getDBCECUVariantGroup() != null && !o.getDBCECUVariantGroup().equals("")) {
                    nameMapping.putPartitionElement(o.getDBCECUVariantGroup(), o);
                }
            }    
        } 
        for (String name : nameMapping.keySet()) {
            if (nameMapping.getPartition(name).size() > 1) {
                int counter = 0;
                for (ECU o : nameMapping.getPartition(name)) {
                    if (o.isDBCECUVariantDefault()) {
                        counter++;
                        if (counter > 1) {
                            invalidGroups.add(o.getDBCECUVariantGroup());
                            break;
                        }
                    }                    
                }                
            }
        }
        return invalidGroups;
    }    
    
    @Override
    public void initializeAssociations() {
        // Runs after the superclass setup so that both back-reference sets start empty. Any
        // association entries that were already there are dropped.
        super.initializeAssociations();
        this.backConfigTableEntries = new HashSet<ConfigTableEntry>();
        this.backNewConnections = new HashSet<NewConnection>();
    }

    /**
     * Returns if a object is equal to this object
     * from the point of view of the argument comparison context
     */
    @Override
    public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext) {
        // Comparison is not supported for buses, and any call throws.
        throw new UnsupportedOperationException();
    }

    public Collection<ConfigTableEntry> getConfigTableEntries() {
        // Read-only view, so callers cannot bypass the checks in primAddConfigTableEntry and
        // primRemoveConfigTableEntry.
        return Collections.unmodifiableCollection(this.backConfigTableEntries);
    }

    /**
     * Keeps only entries whose configuration is covered by cfg, and returns a new list on each
     * call.
     */
    public Collection<ConfigTableEntry> getConfigTableEntriesInConfigaration(Configuration cfg) {
        ArrayList<ConfigTableEntry> res = new ArrayList<ConfigTableEntry>();
        for (ConfigTableEntry e : getConfigTableEntries()) {
            if (cfg.covers(e.getConfiguration())) {
                res.add(e);
            }
        }
        return res;
    }

    public Collection<NewConnection> getNewConnections() {
        return Collections.unmodifiableCollection(this.backNewConnections);
    }

    /**
     * Adds a NewConnection that must connect this bus.
     */
    public void primAddNewConnection(NewConnection c) {
        // Only this bus's back set is updated, with no checks; the bus reference held by the
        // connection is not changed here.
        this.backNewConnections.add(c);
    }

    /**
     * Removes a NewConnection that must connect this bus.
     */
    public void primRemoveNewConnection(NewConnection c) {
        // Only this bus's back set is updated; removing a connection that is not present leaves
        // the set unchanged.
        this.backNewConnections.remove(c);
    }

    /**
     * Returns all transfers connected to the Bus
     * @return set of transfers of this bus
     */
    public Collection<AbstractTransfer> getTransfers() {
        // Collects the transfers of each connection's port into one set, so a transfer reached
        // through several ports appears only once. Connections with no port add nothing.
        Collection<AbstractTransfer> res = new HashSet<AbstractTransfer>();

        for (NewConnection c : getNewConnections()) {
            if (c.getPort() != null) {
                res.addAll(c.getPort().getTransfers());
            }
        }

        return res;
    }

    /**
     * The module instance is the owner of the connection's owner, and no configuration filtering
     * is applied.
     */
    public Collection<ModuleInstance> getModuleInstances() {
        Collection<ModuleInstance> res = new HashSet<ModuleInstance>();
        for (NewConnection c : getNewConnections()) {
            res.add(c.getOwner().getOwner());
        }
        return res;
    }

    /**
     * An instance is kept only if it is active in cfg and its buses in cfg include this bus. Being
     * connected alone is not enough.
     */
    public Collection<ModuleInstance> getModuleInstances(Configuration cfg) {
        Collection<ModuleInstance> res = new HashSet<ModuleInstance>();
        for (NewConnection c : getNewConnections()) {
            ModuleInstance i = c.getOwner().getOwner();
            if (i.isActive(cfg) && i.getBusses(cfg).contains(this)) {
                res.add(c.getOwner().getOwner());
            }
        }
        return res;
    }

    /**
     * Modules of the filtered instances are collected in a set, so a module used by several
     * instances appears once.
     */
    public Collection<Module> getModules(Configuration cfg) {
        Set mods = new HashSet<Module>();
        for (ModuleInstance i : getModuleInstances(cfg)) {
            mods.add(i.getModule());
        }
        return mods;
    }

    public Collection<Module> getModulesOrderByClassAndName(Configuration config) {
        return Configuration.orderByClassAndName(getModules(config));
    }

    /**
     * Keeps only those modules of the configuration that are ProcessingModule instances.
     */
    public Collection<ProcessingModule> getProcessingModules(Configuration config) {
        Collection<ProcessingModule> procModules = new HashSet<ProcessingModule>();
        for (Module module : getModules(config)) {
            if (module instanceof ProcessingModule) {
                procModules.add((ProcessingModule) module);
            }
        }
        return procModules;
    }

    /**
     * Keeps only those modules of the configuration that are EthernetModule instances.
     */
    public Collection<EthernetModule> getEthernetModules(Configuration config) {
        Collection<EthernetModule> ethernetModules = new HashSet<EthernetModule>();
        for (Module module : getModules(config)) {
            if (module instanceof EthernetModule) {
                ethernetModules.add((EthernetModule) module);
            }
        }
        return ethernetModules;
    }

    /**
     * Each ECU is the owner of a filtered module instance; the ECUs are deduplicated through a
     * HashSet before being copied to a list, so the list order is unspecified.
     */
    public List<ECU> getECUs(Configuration cfg) {
        Collection<ECU> res = new HashSet<ECU>();
        for (ModuleInstance i : getModuleInstances(cfg)) {
            res.add(i.getOwner());
        }
        return new ArrayList<ECU>(res);
    }

    /**
     * Returns all ECUs connected over the NewConnections.
     * 
     *  @return Set of all ECUs connected over the NewConnections.
     */
    public Collection<ECU> getECUs() {
        // Walks three owner levels from each connection, through the port owner and the module
        // instance, up to the ECU, without any configuration filter.
        Collection<ECU> res = new HashSet<ECU>();
        for (NewConnection c : getNewConnections()) {
            res.add(c.getOwner().getOwner().getOwner());
        }
        return res;
    }

    /**
     * Adds a ConfigTableEntry that must connect this bus.
     */
    public void primAddConfigTableEntry(ConfigTableEntry e) {
        // Preconditions: the entry must already point to this bus, must not be registered yet, and
        // must have either no configuration or one that contains this bus.
        Assert.isEqual(this, e.getBus());
        Assert.isTrue(!getConfigTableEntries().contains(e));
        Assert.isTrue(e.getConfiguration() == null || isInConfiguration(e.getConfiguration()));
        this.backConfigTableEntries.add(e);
    }

    /**
     * Removes a ConfigTableEntry that must connect this bus.
     */
    public void primRemoveConfigTableEntry(ConfigTableEntry e) {
        // The entry must point to this bus and be registered before it can be removed.
        Assert.isEqual(this, e.getBus());
        Assert.isTrue(getConfigTableEntries().contains(e));
        this.backConfigTableEntries.remove(e);
    }

    @Override
    public Collection<ConfigPart> getConfigParts() {
        // Appends the config table entries to the collection from the superclass, which must
        // therefore be modifiable.
        Collection<ConfigPart> res = super.getConfigParts();
        res.addAll(getConfigTableEntries());
        return res;
    }

    /**
     * Layout is stored as a "size" value plus the pairs "x0","y0", "x1","y1" and so on; for
     * example, a size of 2 reads x0, y0, x1 and y1. A missing size yields null rather than an
     * empty list.
     */
    public List<Point> getLayoutLocation(Configuration cfg) {
        BigDecimal size = getLayoutValue(cfg, "size");
        if (size == null) {
            return null;
        }
        List<Point> res = new ArrayList<Point>();
        int s = size.intValue();
        for (int i = 0; i < s; i++) {
            BigDecimal x = getLayoutValue(cfg, "x" + i);
            BigDecimal y = getLayoutValue(cfg, "y" + i);
            res.add(new Point(x.intValue(), y.intValue()));
        }
        return res;
    }

    /**
     * set the Location of the Layout to the absolute value or clears it if points is null or empty
     */
    public void setLayoutLocation(Configuration cfg, List<Point> points) {
        // The old size is read first so that leftover points can be cleared afterwards; for
        // example, going from 3 points to 1 writes x0 and y0, then clears x1, y1, x2 and y2.
        BigDecimal oldSize = getLayoutValue(cfg, "size");
        int newSize = 0;
        if (points != null && points.size() > 0) {
            newSize = points.size();
            setLayoutValue(cfg, "size", BigDecimal.valueOf(points.size()));
            for (int i = 0; i < newSize; i++) {
                setLayoutValue(cfg, "x" + i, BigDecimal.valueOf(points.get(i).x));
                setLayoutValue(cfg, "y" + i, BigDecimal.valueOf(points.get(i).y));
            }
        } else {
            // A null or empty list clears the size, and newSize stays 0, so the loop below clears
            // every old point.
            setLayoutValue(cfg, "size", null);
        }
        if (oldSize != null) {
            for (int i = newSize; i < oldSize.intValue(); i++) {
                setLayoutValue(cfg, "x" + i, null);
                setLayoutValue(cfg, "y" + i, null);
            }
        }
    }

    /**
     * Creates a CommNode to this bus for the given AbstractInfo and the given Module 
     * @param cfg Configuration to use for CommNode
     * @param mi Module the AbstractInfo is connected to
     * @param d CommNodes Direction
     * @param ai The AbstractInfo
     * @param si The AbstractSubInfo
     * @return A new CommNode
     */
    public abstract CommNode createCommNode(Configuration cfg, ModuleInstance mi, CommNode.Direction d, AbstractInfo ai, AbstractSubInfo si);

    /**
     * Creates a CommNode to this bus for the given AbstractInfo and the given ECU 
     * @param cfg Configuration to use for CommNode
     * @param ecu ECU the AbstractInfo is connected to
     * @param d CommNodes Direction
     * @param ai The AbstractInfo
     * @param si The AbstractSubInfo
     * @return A new CommNode
     */
    public abstract CommNode createCommNode(Configuration cfg, ECU ecu, CommNode.Direction d, AbstractInfo ai, AbstractSubInfo si);

    public void setMappingFile(Configuration cfg, InheritableMappingFile v) {
        // Stores the mapping file as a configuration assignment scoped to cfg.
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment.MAPPING_FILE_REF, v, cfg);
    }

    public InheritedValue<MappingFileObject> getMappingFile(Configuration cfg) {
        return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment.MAPPING_FILE_REF, 
                null, cfg);
    }

    public Properties getMappingFileProperties(Configuration cfg) {
        InheritedValue<MappingFileObject> mappingFile = getMappingFile(cfg);
        // Returns null when no mapping file is assigned or the inherited value is empty, so
        // callers must handle null.
        return ((mappingFile != null) && (mappingFile.getValue() != null) ? mappingFile.getValue().getProperties() : null);
    }

    @Override
    public boolean supportsInheritedVersion() {
        // Buses take part in inherited versioning.
        return true;
    }
    
    /**
     * All bus kind flags return false here, and a subclass overrides the one that matches its own
     * bus type.
     */
    public boolean isTriggeredBus() {
    	return false;
    }
    
    public boolean isLINBus() {
    	return false;
    }

    public boolean isMOSTBus() {
        return false;
    }
    
    public boolean isCANBus() {
        return false;
    }
    
    public boolean isEthernetBus() {
    	return false;
    }
    
    public boolean isFlexRayBus() {
        return false;
    }
    
    /**
     * Each concrete bus type reports the transport protocol type it uses.
     */
    public abstract ECU.TPType getTpType();
}
