/*
 * Models a persisted transport-protocol connection that links source and target processing
 * modules, the node instances that attach ECUs to it, and the gateway TP routings that name it as
 * source or target. The add and remove methods update both this side and the module's back
 * reference, then clear the per-configuration protocol-type cache. That type is derived in
 * computeTPType from node parameters, channel parameters and the messages of a TPGUIMatrix, and
 * getTPType caches it per configuration until resetTransientData runs. Target queries match the
 * message structures carried by target modules against the source side, and follow gateway
 * transformations when the connection is CAN.
 */
package de.evrirel.eedb.network.businessobjects.tp;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Message.AddressType;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.gateway.AusNSubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.AusNTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.TPRouting;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ECU.TPType;
import de.evrirel.eedb.network.businessobjects.global.IElementWithUniqueName;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPGUIMatrix;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.Assert;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name = "TP_CONNECTION")
@DiscriminatorValue("TPConnection")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class TPConnection extends Element implements IVisibilityFlag, IElementWithUniqueName {

    /**
     * Attribute reference for the functional address, typed as an Integer value wrapped in an
     * InheritablePositiveInteger and bound to the functionalAddressPrim accessors of this class.
     */
    public final static ConfigurableAttributeRef<Integer, InheritablePositiveInteger> FUNCTIONAL_ADDRESS_REF = ConfigurableAttributeRef.<Integer, InheritablePositiveInteger> create(
            TPConnection.class, "functionalAddressPrim", Integer.class, InheritablePositiveInteger.class);

	@SuppressWarnings("unused")
	public final static String[] DIFF_ATTRIBUTES = { };

    @SuppressWarnings("unused")
    public final static String[] DIFF_COMPONENTS = {};

    /**
     * Kinds of elements that getParentVersions returns: ECUs reached through node instances and
     * transformation modules reached through TP routings.
     */
    private static final Class<?>[] PARENT_VERSION_CLASSES = { ECU.class, TransformationModule.class };

    /**
     * Child kinds exposed through getChildrenVersionClasses.
     */
    private static final Class<?>[] CHILDREN_VERSION_CLASSES = { ProcessingModule.class, TPChannelType.class };

    public static Class<?>[] getChildrenVersionClasses() {
        return CHILDREN_VERSION_CLASSES;
    }
    
    public static Class<?>[] getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;
    }

	/**
	 * Resolved lazily through an EclipseLink value holder, so getTPChannelType reads the holder's
	 * value and casts it; initializeAssociations supplies an empty holder for new instances.
	 */
	@ManyToOne(targetEntity = TPChannelType.class)
	@JoinColumn(name = "TP_CHANNEL_TYPE_ID")
	private ValueHolderInterface tpChannelType;
	
    /**
     * Source and target modules are kept in two join tables with cascade ALL; addSource and
     * addTarget fill them and also set the module's back reference.
     */
    @ManyToMany(targetEntity = ProcessingModule.class, cascade = CascadeType.ALL)
    @JoinTable(name = "TP_SRC_MOD", joinColumns = { @JoinColumn(name = "TP_CONNECTION_ID") }, inverseJoinColumns = { @JoinColumn(name = "MOD_ID") })
    private Set<ProcessingModule> sourceModules;

    @ManyToMany(targetEntity = ProcessingModule.class, cascade = CascadeType.ALL)
    @JoinTable(name = "TP_TGR_MOD", joinColumns = { @JoinColumn(name = "TP_CONNECTION_ID") }, inverseJoinColumns = { @JoinColumn(name = "MOD_ID") })
    private Set<ProcessingModule> targetModules;

    /**
     * Inverse side of TPNodeInstance.tpConnection; this class changes it only through primAddECU
     * and primRemoveECU, which leave the instance itself untouched.
     */
    @OneToMany(targetEntity = TPNodeInstance.class, mappedBy = "tpConnection")
    private Set<TPNodeInstance> backECUs;

    /**
     * Inverse sides of the routing's source and target connection; their getters hand out the live
     * sets, unlike the read-only views returned for the module sets.
     */
    @OneToMany(targetEntity = TPRouting.class, mappedBy = "sourceTPConnection")
    private Set<TPRouting> backSourceTpRoutings;

    @OneToMany(targetEntity = TPRouting.class, mappedBy = "targetTPConnection")
    private Set<TPRouting> backTargetTpRoutings;

    /**
     * Per-configuration attribute values owned by this connection; orphan removal deletes an
     * assignment once it leaves the set, and join batch fetching loads the assignments together
     * with the owner.
     */
    @OneToMany(mappedBy = "owner", cascade = CascadeType.ALL,
            orphanRemoval = true)
    @BatchFetch(BatchFetchType.JOIN)
    private Set<ConfigurationAssignment4TPConnection> configAssignments;

    @Column(name = "OBSOLETE_TYPE")
    private String obsoleteTPType;

    public TPConnection() {
    }

    public TPConnection(String name) {
        super(name);
    }

    /**
     * Gives fresh instances empty collections and an empty value holder, so getters and add
     * methods do not meet null before persistence fills them. The routing back-sets start empty
     * until they are loaded or set.
     */
    @Override
    public void initializeAssociations() {
        super.initializeAssociations();

        sourceModules = new HashSet<ProcessingModule>();
        targetModules = new HashSet<ProcessingModule>();
        backECUs = new HashSet<TPNodeInstance>();
        backSourceTpRoutings = new HashSet<TPRouting>();
        backTargetTpRoutings = new HashSet<TPRouting>();
        this.configAssignments = new HashSet<ConfigurationAssignment4TPConnection>();
        this.tpChannelType = new ValueHolder();
    }

    @Override
    protected TPConnection copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        // Sources and targets are copied through addSource and addTarget, so each module also
        // records the copy in its back references and the configuration hierarchy is extended for
        // it; the copy refers to the same module objects, not duplicates of them.
        TPConnection copy = (TPConnection) super.copy(reg, copyMap);
        for (ProcessingModule mod : getSources()) {
            copy.addSource(mod);
        }
        for (ProcessingModule mod : getAllTargets()) {
            copy.addTarget(mod);
        }
        return copy;
    }

    @Override
	public Collection<ConfigurationAssignment4TPConnection> getConfigurationAssignments() {
        // Read-only view over the live set; changes must go through addConfigurationAssignment and
        // removeConfigurationAssignment.
        return Collections.unmodifiableCollection(this.configAssignments);
    }

    @Override
	public ConfigurationAssignment4TPConnection createNewConfigurationAssignment() {
        return new ConfigurationAssignment4TPConnection();
    }

    @Override
    protected void addConfigurationAssignment(final ConfigurationAssignment ca) {
        // Only ConfigurationAssignment4TPConnection is accepted, and any other type fails on this
        // cast. Setting the owner matters because the set is mapped by the assignment's owner
        // field.
        ConfigurationAssignment4TPConnection tca = (ConfigurationAssignment4TPConnection) ca;
        this.configAssignments.add(tca);
        tca.primSetOwner(this);
    }

    @Override
	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
        // The assignment is released before it leaves the set, and orphan removal then deletes it
        // on persistence.
        cfgAss.release();
        this.configAssignments.remove(cfgAss);
    }

    @Override
	public Collection<? extends Element> getParentVersions() {
        // A HashSet keeps each ECU reached through several node instances, and each transformation
        // module holding routings on both sides, only once; ECUs are collected with no
        // configuration filter.
        Collection<Element> result = new HashSet<Element>();

		result.addAll(getECUs());

        for (TPRouting routing : getBackSourceTpRoutings()) {
            result.add(routing.getTransformationModule());
        }
        for (TPRouting routing : getBackTargetTpRoutings()) {
            result.add(routing.getTransformationModule());
        }

        return result;
    }

    @Override
	public Collection<? extends Element> getBequeathingParentVersions() {
        return Collections.emptySet();
    }

    @Override
	public Collection<? extends Element> getUsingParentVersionsInConfiguration(Configuration cfg) {
        // Unlike getParentVersions, only ECUs whose node instances are active in cfg count here,
        // and the transformation modules of routings are left out.
        return getECUs(cfg);
    }

    @Override
	public Collection<ProcessingModule> getChildrenVersions() {
        Collection<ProcessingModule> res = new HashSet<ProcessingModule>();
        res.addAll(getSources());
        res.addAll(getAllTargets());
        return res;
    }

    public InheritedValue<Integer> getFunctionalAddressPrim(Configuration cfg) {
        // Reads the value from this connection's configuration assignments, using the reference
        // declared on ConfigurationAssignment4TPConnection.
        return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
                ConfigurationAssignment4TPConnection.FUNCTIONAL_ADDRESS_REF, null, cfg);
    }

    public void setFunctionalAddressPrim(Configuration cfg,InheritablePositiveInteger val) {
        // Stores the value for cfg through the shared ConfigurationAssignment helper, passing this
        // connection as the holder.
        ConfigurationAssignment.setValueFor(this,
                ConfigurationAssignment4TPConnection.FUNCTIONAL_ADDRESS_REF, val, cfg);
    }

    public Integer getFunctionalAddress(Configuration cfg) {
        return getFunctionalAddressPrim(cfg).getValue();
    }


    public Collection<ProcessingModule> getSources() {
        return Collections.unmodifiableCollection(this.sourceModules);
    }

    public void addSource(ProcessingModule src) {
        this.sourceModules.add(src);
        // Keeps the module's back reference in step with this set.
        src.primAddSource(this);
        addConfigurationHierarchically(src);
        // Clears the cached per-configuration TP types, so the next getTPType call recomputes
        // them.
        resetTransientData();
    }

    public void removeSource(ProcessingModule src) {
        this.sourceModules.remove(src);
        src.primRemoveSource(this);
        resetTransientData();
    }

    private boolean isContainedInSourceSide(final Collection<Module> modules) {
        // True when at least one of the given modules is a source of this connection; an empty
        // module collection gives false.
        return !CollectionsOps.intersect(modules, getSources()).isEmpty();
    }

    private boolean isContainedInSourceSide(final MessageStructure struct, final Collection<Module> modules,
            final AddressType addressType, Configuration cfg) {

        // Non-CAN connections only compare the structure's modules with the sources directly, and
        // the gateway search below runs only for CAN. isCAN needs a non-null cfg, since getTPType
        // asserts it.
        if (!isCAN(cfg)) {
            return isContainedInSourceSide(modules);
        }

        if (isContainedInSourceSide(modules)) {
            return true;
        }

        // for CAN, also follow TP routings of gateways to the other side of the transformation
        for (StructureInfo info : struct.getInfos()) {
            // An info without an owner has no transformation to follow.
            if (info.getOwner() == null) {
                continue;
            }

            Module owningModule = info.getOwningModule();
            ECU.TPType tpType = getTPType(cfg);

            // Skip the info unless it is not the transfer owner, its owning module is a
            // transformation module with TP routings of this connection's type in cfg, and at
            // least one of those routings names this connection as source or target.
            if (info.isTransferOwner() || !(owningModule instanceof TransformationModule)
                    || ((TransformationModule)owningModule).getTpRoutings(tpType,cfg).isEmpty()
                    || (CollectionsOps.intersect(((TransformationModule)owningModule).getTpRoutings(tpType,cfg), getBackSourceTpRoutings()).isEmpty()
                            && CollectionsOps.intersect(((TransformationModule)owningModule).getTpRoutings(tpType,cfg),
                                    getBackTargetTpRoutings()).isEmpty())) {
                continue;
            }

            // When the info is owned as the destination of a transformation, the source structures
            // feeding it are checked; for an AusNTransformation each sub-transformation's source
            // structure is tried, and the first match ends the search.
            if (info.isDestInfoTrafoOwner()) {
                Transformation trafo = (Transformation) info.getOwner();
                if (trafo instanceof AusNTransformation) {
                    for (AusNSubTransformation subTrafo : ((AusNTransformation) trafo).getSubTransformations()) {
                        MessageStructure sourceStruct = subTrafo.getSourceStructure();
                        if (sourceStruct != null) {
                            // The source structure must carry a TP message of the requested
                            // address type on this connection's own channel type, and its modules
                            // must include a source of this connection.
                            if (isTPStructure(sourceStruct, addressType, getTPChannelType(),cfg)
                                    && isContainedInSourceSide(sourceStruct.getModules(null))) {
                                return true;
                            }
                        }
                    }
                } else {
                    MessageStructure sourceStruct = trafo.getSourceStructure();
                    if (sourceStruct != null) {
                        if (isTPStructure(sourceStruct, addressType, getTPChannelType(),cfg)
                                && isContainedInSourceSide(sourceStruct.getModules(null))) {
                            return true;
                        }
                    }
                }
            } else {
                // Otherwise the owner is taken as a Transformation or, failing that, cast to
                // SubTransformation, and the transformation's destination structure is tested the
                // same way.
                Transformation trafo = null;
                if (info.getOwner() instanceof Transformation) {
                    trafo = (Transformation)info.getOwner();
                } else {
                    SubTransformation subTrafo = (SubTransformation)info.getOwner();
                    trafo = subTrafo.getTransformation();
                }
                MessageStructure destStruct = trafo.getDestinationStructure();
                if (destStruct != null) {

                    if (isTPStructure(destStruct, addressType, getTPChannelType(),cfg)
                            && isContainedInSourceSide(destStruct.getModules(null))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    protected boolean isTPStructure(final MessageStructure struct, final AddressType addressType,
            final TPChannelType tpChnType, Configuration cfg) {
        // A structure qualifies when any triggered TP message has the channel type in cfg and
        // either the same address type or BOTH; for example, a UNICAST query accepts a BOTH
        // message but not a MULTICAST one.
        for (Message msg : struct.getMessages()) {
            if (msg.isTp() && msg instanceof TriggeredMessage) { 
                if (((((TriggeredMessage)msg).hasTpChannelType(tpChnType, cfg))
                        && ((addressType == ((TriggeredMessage)msg).getAddressType()) 
                        ||
                        (AddressType.BOTH == ((TriggeredMessage)msg).getAddressType())))) {
                    return true;
                }
            }
        }

        return false;
    }

    protected Collection<ProcessingModule> getTargets(final AddressType addressType, final TPChannelType tpChnType,
            Configuration cfg) {
        Set<ProcessingModule> result = new HashSet<ProcessingModule>();

        // Caches struct.getModules(null) per structure, because several target modules can carry
        // signal transfers of the same structure within one call.
        HashMap<MessageStructure, Collection<Module>> modulesMap = new HashMap<MessageStructure, Collection<Module>>();
        for (ProcessingModule mod : targetModules) {
            for (SignalTransfer sigTrans : mod.getSignalTransfers()) {
                MessageStructure struct = sigTrans.getInfo().getStructure();
                if (struct != null) {
                    if (isTPStructure(struct, addressType, tpChnType, cfg)) {
                        Collection<Module> modules = modulesMap.get(struct);

                        if (modules == null) {
                            modules = struct.getModules(null);
                            modulesMap.put(struct, modules);
                        }

                        // One qualifying transfer is enough to include the module, so the inner
                        // loop stops and the next target module is examined.
                        if (isContainedInSourceSide(struct, modules, addressType, cfg)) {
                            result.add(mod);
                            break;
                        }
                    }
                }
            }
        }

        return Collections.unmodifiableCollection(result);
    }

    public Collection<ProcessingModule> getAllTargets() {
        return Collections.unmodifiableCollection(this.targetModules);
    }

    public Collection<ProcessingModule> getModules(Configuration cfg, boolean SourceSide) {
        Collection<ProcessingModule> res = new HashSet<ProcessingModule>();
        // A null cfg keeps every module, otherwise only modules in cfg are kept; the result is a
        // new mutable set.
        for (ProcessingModule mod : (SourceSide ? getSources() : getAllTargets())) {
            if (cfg != null && !mod.isInConfiguration(cfg)) {
                continue;
            }
            res.add(mod);
        }
        return res;
    }

    public void addTarget(ProcessingModule trg) {
        this.targetModules.add(trg);
        trg.primAddTarget(this);
        addConfigurationHierarchically(trg);
        resetTransientData();
    }

    public void removeTarget(ProcessingModule trg) {
        this.targetModules.remove(trg);
        trg.primRemoveTarget(this);
        resetTransientData();
    }

    /**
     * Both variants pass a fixed address type to getTargets; the type argument filters the carried
     * messages, while the gateway search inside uses this connection's own channel type.
     */
    public Collection<ProcessingModule> getUnicastTargets(TPChannelType type, Configuration cfg) {
        return getTargets(AddressType.UNICAST, type, cfg);
    }

    public Collection<ProcessingModule> getMulticastTargets(TPChannelType type, Configuration cfg) {
        return getTargets(AddressType.MULTICAST, type, cfg);
    }

	public TPChannelType getTPChannelType() {
		return (TPChannelType) tpChannelType.getValue();
	}

	public void setTPChannelType(TPChannelType tpChannelType) {
		this.tpChannelType.setValue(tpChannelType);
	}

    /**
     * Package-private hooks that update only this side of the node-instance link.
     */
    void primAddECU(TPNodeInstance inst) {
        this.backECUs.add(inst);
    }

    void primRemoveECU(TPNodeInstance inst) {
        this.backECUs.remove(inst);
    }

    public Collection<ECU> getECUs() {
	    return getECUs((Configuration)null);
    }

    public Collection<ECU> getECUs(Configuration cfg) {
        Collection<ECU> ecus = new HashSet<ECU>();
        // A null cfg takes every node instance, and the set collapses several instances on one ECU
        // into a single entry.
        for (TPNodeInstance inst : getAllTPNodeInstances(cfg)) {
            ecus.add(inst.getECU());
        }
        return ecus;
    }

    public Collection<ECU> getECUs(Configuration cfg, TPChannelInstance.Side side) {
        Collection<ECU> ecus = new HashSet<ECU>();
        for (TPNodeInstance inst : getAllTPNodeInstances(cfg)) {
            // Compares the side each instance reports for cfg with the requested side.
            if (inst.getTPSide(cfg) == side) {
                ecus.add(inst.getECU());
            }
        }
        return ecus;
    }

    public Collection<TPNodeInstance> getTPNodeInstances() {
        return Collections.unmodifiableCollection(backECUs);
    }

    private Collection<TPNodeInstance> getAllTPNodeInstances(Configuration cfg) {
        Collection<TPNodeInstance> res = new HashSet<TPNodeInstance>();
        for (TPNodeInstance inst : getTPNodeInstances()) {
            // Activity is checked only when cfg is given; a null cfg returns every instance.
            if (cfg != null && !inst.isActive(cfg)) {
                continue;
            }
            res.add(inst);
        }
        return res;
    }

    public Collection<TPNodeInstance> getTPNodeInstances(Configuration cfg, TPType type) {
        Collection<TPNodeInstance> res = new HashSet<TPNodeInstance>();
        for (TPNodeInstance inst : getTPNodeInstances()) {
            // The type test runs for a null cfg too, passing null to the instance; the activity
            // filter applies only when a configuration is given.
            if (inst.getTPType(cfg) != type) {
                continue;
            }
            if (cfg != null && !inst.isActive(cfg)) {
                continue;
            }
            res.add(inst);
        }
        return res;
    }

    public Collection<TPNodeInstance> getTPNodeInstances(Configuration cfg, TPType type, TPChannelInstance.Side side) {
        Collection<TPNodeInstance> res = new HashSet<TPNodeInstance>();
        // Narrows the type- and activity-filtered instances to the requested side.
        for (TPNodeInstance inst : getTPNodeInstances(cfg, type)) {
            if (inst.getTPSide(cfg) != side) {
                continue;
            }
            res.add(inst);
        }
        return res;
    }

    public Collection<TPNodeParameter> getTPNodeParameters(Configuration cfg, TPType type) {
        Collection<TPNodeParameter> res = new HashSet<TPNodeParameter>();
        for (TPNodeInstance inst : getTPNodeInstances(cfg, type)) {
            if (cfg != null && !inst.isActive(cfg)) {
                continue;
            }

            // Keeps only parameters whose own TP type matches, so an instance of this type that
            // holds a parameter of another type adds nothing.
            TPNodeParameter param = inst.getParameter(cfg);
            if (param != null && param.getTPType() == type) {
                res.add(param);
            }
        }
        return res;
    }

    private Collection<TPChannelParameter> getTPChannelParameters(Configuration cfg, TPType type) {
        Collection<TPChannelParameter> res = new HashSet<TPChannelParameter>();
        // Unlike getTPNodeParameters, instances are not filtered by type here; the parameter comes
        // from each active instance's owner and only its TP type is compared, and the set keeps
        // one entry when several instances share an owner returning the same parameter.
        for (TPNodeInstance inst : getTPNodeInstances()) {
            if (cfg != null && !inst.isActive(cfg)) {
                continue;
            }

            TPChannelParameter param = inst.getOwner().getParameter(cfg);
            if (param != null && param.getTPType() == type) {
                res.add(param);
            }
        }
        return res;
    }

    public Collection<Message> getMessages(TPType type, Configuration cfg) {
        Collection<Message> messages = new HashSet<Message>();
        // Builds a new TPGUIMatrix on every call; computeTPType calls this once per TPType
        // constant, and getTPType caches that result per configuration.
        for (Message msg : new TPGUIMatrix(cfg, this).getMessages()) {
            if (msg.getTPType() == type) {
                messages.add(msg);
            }
        }
        return messages;
    }

    public TPType computeTPTypeFromMessages(Configuration cfg) {
        // Returns the TP type of the first message the matrix yields, or UNDEFINED when it yields
        // none; the types of later messages are not compared.
        TPGUIMatrix matrix = new TPGUIMatrix(cfg, this);
        for (Message msg : matrix.getMessages()) {
            return msg.getTPType();
        }
        return TPType.UNDEFINED;
    }
    
    private TPType computeTPType(Configuration cfg) {
        // per type: has node parameters, has channel parameters, has messages
        HashMap<TPType, boolean[]> map = new HashMap<TPType, boolean[]>();
        // Every TPType constant is scored, each flag being true when the matching collection for
        // cfg is non-empty.
        for (TPType tpType : TPType.values()) {
            map.put(tpType, new boolean[] {false,false,false});
            boolean[] bs = map.get(tpType);
            if (!getTPNodeParameters(cfg, tpType).isEmpty()) {
                bs[0] = true;
            }
            if (!getTPChannelParameters(cfg, tpType).isEmpty()) {
                bs[1] = true;
            }
            if (!getMessages(tpType, cfg).isEmpty()) {
                bs[2] = true;
            }
        }
        TPType twoCondTPType = null;
        // A type with both node and channel parameters wins at once if it also has messages;
        // otherwise the first such type seen is kept. For example, CAN with node and channel
        // parameters and FR with all three gives FR whatever the iteration order.
        for (Entry<TPType, boolean[]> e : map.entrySet()) {
            if (e.getValue()[0] && e.getValue()[1]) {
                if (twoCondTPType == null) {
                    twoCondTPType = e.getKey();
                }
                if (e.getValue()[2]) {
                    return e.getKey();
                }
            }
        }
        if (twoCondTPType != null) {
            return twoCondTPType;
        }
        // Without such a type, the first flag tier decides: node parameters, then channel
        // parameters, then messages. For example, LIN with only messages and ETHERNET with only
        // channel parameters gives ETHERNET. Ties within a tier follow HashMap iteration order.
        for (int i = 0; i < 3; i++) {
            for (Entry<TPType, boolean[]> e : map.entrySet()) {
                if (e.getValue()[i] == true) {
                    return e.getKey();
                }
            }
        }
        return TPType.UNDEFINED;
    }

    /**
     * Per-configuration TP type cache that is not persisted; computeTPType never yields null, so
     * the put below always stores a value.
     */
    @Transient
    private ConcurrentHashMap<Configuration, TPType> typeMap = new ConcurrentHashMap<Configuration, TPType>();

    public TPType getTPType(Configuration cfg) {
        // A configuration is required; it is also the cache key, and ConcurrentHashMap cannot hold
        // a null key.
        Assert.isNotNull(cfg, "Config is mandatory !");
        TPType type = typeMap.get(cfg);
        if (type == null) {
            type = computeTPType(cfg);
            typeMap.put(cfg, type);
        }
        return type;
    }

    public boolean isFunctional() {
        // Decided by the name prefix alone, with no configuration or attribute lookup.
        return getName().startsWith("Funktionaler_");
    }

    public final Set<TPRouting> getBackSourceTpRoutings() {
        return this.backSourceTpRoutings;
    }

    public final void setBackSourceTpRoutings(Set<TPRouting> backSourceTpRoutings) {
        this.backSourceTpRoutings = backSourceTpRoutings;
    }

    public final Set<TPRouting> getBackTargetTpRoutings() {
        return this.backTargetTpRoutings;
    }

    public final void setBackTargetTpRoutings(Set<TPRouting> backTargetTpRoutings) {
        this.backTargetTpRoutings = backTargetTpRoutings;
    }

    public final Set<TPRouting> getBackTpRoutings(Configuration cfg, boolean sourceSide) {
        Set<TPRouting> res = new HashSet<TPRouting>();
        // Only routings valid in cfg are kept, collected into a new set.
        for (TPRouting routing : sourceSide ? getBackSourceTpRoutings() : getBackTargetTpRoutings()) {
            if (routing.isValid(cfg)) {
                res.add(routing);
            }
        }
        return res;
    }

    public Collection<ProcessingModule> getProcessingModules() {
    	// Mutable union of targets and sources, holding the same content as getChildrenVersions.
    	Collection<ProcessingModule> modules = new HashSet<ProcessingModule>(getAllTargets());
    	modules.addAll(getSources());
    	return modules;
    }

    /**
     * Every type test goes through the cached getTPType, so cfg must be non-null.
     */
    public boolean isType(TPType type, Configuration cfg) {
        return getTPType(cfg) == type;
    }

    public boolean isCAN(Configuration cfg) {
        return isType(TPType.CAN, cfg);
    }

    public boolean isFR(Configuration cfg) {
        return isType(TPType.FR, cfg);
    }

    public boolean isLIN(Configuration cfg) {
        return isType(TPType.LIN, cfg);
    }

    public boolean isEthernet(Configuration cfg) {
        return isType(TPType.ETHERNET, cfg);
    }

    @Override
    public void resetTransientData() {
        super.resetTransientData();
        // Clears only the cached TP types; the module, node-instance and routing sets stay as they
        // are.
        if(this.typeMap != null){
            this.typeMap.clear();
        }
    }
}
