package de.evrirel.eedb.network.sessionmanagement;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.ExistingReferencesException2;
import de.evrirel.eedb.network.businessobjects.IElement;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.ReleaseCurrentConfigurationException;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.ReleaseLastConfigurationException;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.AbstractProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.CANFrame;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.ethernet.ECUPortParameter;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.SwitchPortParameter;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANBusParameter;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.businessobjects.global.LINSlaveParameter;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsg;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.BAPALsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.BAPFLsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTProcessingModule;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.EventGroup;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.ArrayDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableScalableDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableStringDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.FixedCommonDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.SimpleDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.StructureDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.UnionDataType;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINNodeParameter;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.Assert;
import de.tellevo.util.Equal;
import de.tellevo.util.PartitionMap;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class represents a configuration object that manages the backward
 * configuration assignment of versions and LayoutInfos.
 * 
 */
@Entity
@Table(name = "CONFIG")
@DiscriminatorValue("Configuration")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class Configuration extends Version implements IVisibilityFlag
{
    private static final String    GLOBAL                      = "GLOBAL";

    public static final String[]   DIFF_ATTRIBUTES             = {};

    public static final String[]   DIFF_COMPONENTS             = {
            "configTableEntries"
                                                               };

    @Column(name = "PNC_VECTOR_LENGTH")
    private int                    pncVectorLength;

    @Column(name = "PNC_VECTOR_OFFSET")
    private int                    pncVectorOffset;

    @Column(name = "COOPERATING")
    @Convert("BooleanConverter")
    private boolean                cooperating                 = true;

    @Column(name = "USE_SVAPILOT")
    @Convert("BooleanConverter")
    private boolean                useSVAPilot                 = false;

    @OneToMany(targetEntity = ConfigurationExportCheck.class, mappedBy = "config", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<ConfigurationExportCheck> deselectedExportChecks;

    public final static List<Class<? extends Element>> VERSIONABLE_CLASSES                 =
            new ArrayList<Class<? extends Element>>();

    public final static List<Class<? extends Element>> VERSIONABLE_CLASSES_MOST            =
            new ArrayList<Class<? extends Element>>();

    public final static Collection<Class<? extends Element>> VERSIONABLE_ABSTRACT_CLASSES  =
            new ArrayList<Class<? extends Element>>();

    static
    {
        VERSIONABLE_CLASSES.add(ECU.class);
        VERSIONABLE_CLASSES.add(FlexRayControllerParameter.class);
        VERSIONABLE_CLASSES.add(FlexRayCluster.class);
        VERSIONABLE_CLASSES.add(FlexRayClusterParameter.class);
        VERSIONABLE_CLASSES.add(CANBus.class);
        VERSIONABLE_CLASSES.add(CANBusParameter.class);
        VERSIONABLE_CLASSES.add(CANNMParameter.class);
        VERSIONABLE_CLASSES.add(LINBus.class);
        VERSIONABLE_CLASSES.add(LINBusParameter.class);
        VERSIONABLE_CLASSES.add(LINSlaveParameter.class);
        VERSIONABLE_CLASSES.add(MOSTBus.class);
        VERSIONABLE_CLASSES.add(FlexRayChannel.class);
        VERSIONABLE_CLASSES.add(TransformationModule.class);
        VERSIONABLE_CLASSES.add(ProcessingModule.class);
        VERSIONABLE_CLASSES.add(LINComposedFrame.class);
        VERSIONABLE_CLASSES.add(LINSchedule.class);
        VERSIONABLE_CLASSES.add(CANMessage.class);
        VERSIONABLE_CLASSES.add(LINFrame.class);
        VERSIONABLE_CLASSES.add(LINDiagnosticFrame.class);
        VERSIONABLE_CLASSES.add(PDU.class);
        VERSIONABLE_CLASSES.add(MessageStructure.class);
        VERSIONABLE_CLASSES.add(Signal.class);
        VERSIONABLE_CLASSES.add(SignalEncoding.class);
        VERSIONABLE_CLASSES.add(MOSTProcessingModule.class);
        VERSIONABLE_CLASSES.add(MOSTFBlock.class);
        VERSIONABLE_CLASSES.add(MOSTFunctionGroup.class);
        VERSIONABLE_CLASSES.add(MOSTFunction.class);
        VERSIONABLE_CLASSES.add(MOSTParameter.class);
        VERSIONABLE_CLASSES.add(MOSTUnit.class);
        VERSIONABLE_CLASSES.add(BAPFBlock.class);
        VERSIONABLE_CLASSES.add(BAPFunction.class);
        VERSIONABLE_CLASSES.add(BAPParameter.class);
        VERSIONABLE_CLASSES.add(BAPALsg.class);
        VERSIONABLE_CLASSES.add(BAPFLsg.class);
        VERSIONABLE_CLASSES.add(TPConnection.class);
        VERSIONABLE_CLASSES.add(TPFRChannelParameter.class);
        VERSIONABLE_CLASSES.add(TPFRNodeParameter.class);
        VERSIONABLE_CLASSES.add(TPCANChannelParameter.class);
        VERSIONABLE_CLASSES.add(TPCANNodeParameter.class);
        VERSIONABLE_CLASSES.add(TPLINChannelParameter.class);
        VERSIONABLE_CLASSES.add(TPLINNodeParameter.class);
        VERSIONABLE_CLASSES.add(TPChannelType.class);
        VERSIONABLE_CLASSES.add(WUSFunctionCluster.class);
        VERSIONABLE_CLASSES.add(EthernetCluster.class);
        VERSIONABLE_CLASSES.add(EthernetBus.class);
        VERSIONABLE_CLASSES.add(EthernetFrame.class);
        VERSIONABLE_CLASSES.add(EthernetPDU.class);
        VERSIONABLE_CLASSES.add(EthernetModule.class);
        VERSIONABLE_CLASSES.add(SwitchPortParameter.class);
        VERSIONABLE_CLASSES.add(ECUPortParameter.class);
        VERSIONABLE_CLASSES.add(Function.class);
        VERSIONABLE_CLASSES.add(CANFrame.class);
        VERSIONABLE_CLASSES.add(FlexRayFrame.class);
        VERSIONABLE_CLASSES.add(Service.class);
        VERSIONABLE_CLASSES.add(Property.class);
        VERSIONABLE_CLASSES.add(RemoteProcedureCall.class);
        VERSIONABLE_CLASSES.add(EventGroup.class);
        VERSIONABLE_CLASSES.add(Event.class);
        VERSIONABLE_CLASSES.add(AbstractDataType.class);
        VERSIONABLE_CLASSES.add(ArrayDataType.class);
        VERSIONABLE_CLASSES.add(EditableScalableDataType.class);
        VERSIONABLE_CLASSES.add(EditableStringDataType.class);
        VERSIONABLE_CLASSES.add(EnumDataType.class);
        VERSIONABLE_CLASSES.add(FixedCommonDataType.class);
        VERSIONABLE_CLASSES.add(SimpleDataType.class);
        VERSIONABLE_CLASSES.add(StructureDataType.class);
        VERSIONABLE_CLASSES.add(UnionDataType.class);

    }

    static
    {
        VERSIONABLE_CLASSES_MOST.add(Signal.class);
        VERSIONABLE_CLASSES_MOST.add(MOSTFBlock.class);
        VERSIONABLE_CLASSES_MOST.add(MOSTFunction.class);
        VERSIONABLE_CLASSES_MOST.add(MOSTParameter.class);
        VERSIONABLE_CLASSES_MOST.add(MOSTUnit.class);
    }

    static
    {
        VERSIONABLE_ABSTRACT_CLASSES.add(Message.class);
        VERSIONABLE_ABSTRACT_CLASSES.add(TPConnection.class);
        VERSIONABLE_ABSTRACT_CLASSES.add(TPChannelParameter.class);
        VERSIONABLE_ABSTRACT_CLASSES.add(TPNodeParameter.class);
        VERSIONABLE_ABSTRACT_CLASSES.add(Bus.class);
        VERSIONABLE_ABSTRACT_CLASSES.add(BusWithMessageTriggerings.class);
        VERSIONABLE_ABSTRACT_CLASSES.add(Module.class);
        VERSIONABLE_ABSTRACT_CLASSES.add(AbstractProcessingModule.class);
        VERSIONABLE_ABSTRACT_CLASSES.add(AbstractFBlock.class);
        VERSIONABLE_ABSTRACT_CLASSES.add(AbstractFunction.class);
        VERSIONABLE_ABSTRACT_CLASSES.add(AbstractParameter.class);
        VERSIONABLE_ABSTRACT_CLASSES.add(AbstractBAPLsg.class);
        VERSIONABLE_ABSTRACT_CLASSES.add(AbstractSignalEncodingAttributes.class);
    }

    public Configuration()
    {
    }

    public Configuration(String name)
    {
        super(name);
    }

    // Manages the super <-> sub relation of configurations
    // BEGIN
    // ----------------------------------------------------------------------------------------------------

    /**
     * This set expresses the subConfigs-Relation i.e. Das Feld subConfigs
     * enthält alle Basis-Konfigurationen für diese Konfiguration. Somit STEHT
     * DIESE Konfiguration über diesen Konfigurationen.
     **/
    @OneToMany(targetEntity = Configuration.class, mappedBy = "superConfiguration")
    private final Set<Configuration> subConfigurations           = new HashSet<Configuration>(5);

    /**
     * Entfernt die übergebene Unterkonfiguration.
     */
    public void primRemoveSubConfiguration(Configuration pSubConfiguration)
    {
        this.subConfigurations.remove(pSubConfiguration);
    }

    /**
     * Fügt die übergebene Unterkonfiguration hinzu.
     */
    public void primAddSubConfiguration(Configuration pSubConfiguration)
    {
        this.subConfigurations.add(pSubConfiguration);
    }

    /**
     * Entfernt die übergebene Unterkonfiguration und deren Referenz auf diese
     * zurück.
     **/
    public void removeSubConfiguration(Configuration pSubConfiguration)
    {
        // Both sides of the relation are updated; the prim methods each change only one side.
        this.primRemoveSubConfiguration(pSubConfiguration);
        pSubConfiguration.primSetSuperConfiguration(null);
    }

    /**
     * Fügt die übergebene Unterkonfiguration ein und dessen Referenz auf diese.
     */
    public void addSubConfiguration(Configuration pSubConfiguration)
    {
        // Neither the former super configuration of pSubConfiguration nor its sub set is updated,
        // unlike setSuperConfiguration.
        this.primAddSubConfiguration(pSubConfiguration);
        pSubConfiguration.primSetSuperConfiguration(this);
    }

    @ManyToOne(targetEntity = Configuration.class)
    @JoinColumn(name = "SUPER_CONFIG_ID")
    private final ValueHolderInterface superConfiguration        = new ValueHolder();

    /**
     * Getter für das Feld superConfiguration.
     */
    public Configuration getSuperConfiguration()
    {
        return (Configuration) this.superConfiguration.getValue();
    }

    /**
     * Setzt das Feld superConfiguration auf die übergebene Konfiguration.
     */
    public void primSetSuperConfiguration(Configuration pSuperConfiguration)
    {
        this.superConfiguration.setValue(pSuperConfiguration);
    }

    /**
     * Setzt die übergebene Konfiguration als Oberkonfiguration und pflegt die
     * subConfigurations der alten und der neuen Oberkonfiguration.
     **/
    public void setSuperConfiguration(Configuration pSuperConfiguration)
    {
        // The old super configuration drops this one from its subConfigurations first, so both
        // sides of the relation stay consistent.
        if (this.getSuperConfiguration() != null)
        {
            this.getSuperConfiguration().primRemoveSubConfiguration(this);
        }
        this.superConfiguration.setValue(pSuperConfiguration);
        if (pSuperConfiguration != null)
        {
            pSuperConfiguration.primAddSubConfiguration(this);
        }
    }

    /**
     * Liefert die festgelegte RootConfiguration.
     **/

    public Configuration getRootConfiguration()
    {

        // Recurses up to the topmost configuration; like depth(), this does not terminate if the
        // super configuration chain forms a cycle.
        if (this.getSuperConfiguration() == null)
        {
            return this;
        }
        else
        {
            return this.getSuperConfiguration().getRootConfiguration();
        }
    }

    /**
     * Liefert die Anzahl der Oberkonfigurationen dieser Konfiguration.
     */
    public final int depth()
    {
        // Laufvariable
        int depth = 0;
        // Counts the links up to the root; a root configuration has depth 0. A cycle in the
        // hierarchy would loop forever here.
        Configuration superCfg = this.getSuperConfiguration();

        // Gehe von der Aktuellen nach oben
        while (superCfg != null)
        {
            depth++;
            superCfg = superCfg.getSuperConfiguration();
        }
        return depth;
    }

    /**
     * Sortiert die Liste nach aufsteigender Tiefe, so dass
     * Oberkonfigurationen vor ihren Unterkonfigurationen stehen.
     */

    public static void sortTopologically(List<Configuration> col)
    {
        // Bubble sort by depth() in place; depth is recomputed for every comparison, so the cost
        // is quadratic in list size times hierarchy height. Example: depths [2,0,1] become
        // [0,1,2].
        Configuration cfg;
        // Iteriere von hinten nach vorn
        for (int i = col.size() - 1; i > 0; i--)
        {
            // Iteriere über alle vorhandene Configurations
            for (int j = 0; j < i; j++)
            {
                // Vergleiche
                if (col.get(j).depth() > col.get(j + 1).depth())
                {
                    cfg = col.get(j);
                    col.set(j, col.get(j + 1));
                    col.set(j + 1, cfg);
                }
            }
        }
    }

    public void addElement(Element e)
    {
        // true, as we want to *add* the element to the configuration
        try
        {
            // An explicit true never reaches the removal branch of setMembership, so
            // VersionHasParentsException cannot be thrown here.
            this.setMembership(e, new InheritableBoolean(true));
        }
        catch (VersionHasParentsException e1)
        {
            // Should never happen
            Assert.isTrue(false);
        }
    }

    public void addElements(Collection<? extends Element> elements)
    {
        for (Element e : elements)
        {
            this.addElement(e);
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // END

    public static boolean canBePartOfAConfiguration(Class<?> clazz)
    {
        // Abstract base classes count as well, although getElements only reads the concrete
        // classes.
        return VERSIONABLE_CLASSES.contains(clazz) || VERSIONABLE_ABSTRACT_CLASSES.contains(clazz);
    }

    /**
     * Does this Configuration contain the supplied version?
     * 
     * @param version
     *            Version to be tested.
     * @return true, if this Configuration contains the supplied version.
     */
    public boolean contains(IElement version)
    {
        return version.isInConfiguration(this);
    }

    public Collection<Configuration> getChildrenVersions()
    {
        throw new UnsupportedOperationException(
                "Configuration doesn't support the operation getChildrenVersions().");
    }

    public static Collection<Class<? extends Element>> getClassesInAConfiguration()
    {
        return VERSIONABLE_CLASSES;
    }

    public <T extends IElement> Collection<T> getIntersectionOfElements(Collection<T> versionCollection)
    {
        Collection<T> intersectedVersions = new ArrayList<T>();

        for (T v : versionCollection)
        {
            if (v.isInConfiguration(this))
            {
                intersectedVersions.add(v);
            }
        }

        return (intersectedVersions);
    }

    public Collection<Configuration> getParentVersions()
    {
        return Collections.emptySet();
    }

    public Collection<? extends IElement> getRootElements(Factory factory)
    {
        // A TreeSet drops elements whose compareTo is zero and requires the elements to be
        // Comparable.
        Collection<IElement> rootVersions = new TreeSet<IElement>();

        Collection<Element> versions = this.getElements(factory);

        for (Element v : versions)
        {
            if (v.isRootVersion(this))
            {
                rootVersions.add(v);
            }
        }

        return (rootVersions);
    }

    public Collection<Element> getElements(Factory factory)
    {
        Collection<Element> versions = new ArrayList<Element>();

        // Each concrete class is read separately; an abstract supertype also present in
        // VERSIONABLE_CLASSES (AbstractDataType) may return elements already read for its
        // subclasses.
        for (Class<? extends Element> clazz : VERSIONABLE_CLASSES)
        {
            versions.addAll(factory.readAllObjectsFromConfiguration(this, clazz));
        }

        return (versions);
    }

    /**
     * Returns all duplicate Message IDs within a configuration
     * 
     * @param config
     *            the configuration to check
     * @param fct
     *            a semantic factory
     * @return A Set of all duplicate Message IDs. Is empty if there are none.
     */
    public static Set<Integer> getDuplicateMessageIDs(Configuration config, Factory fct)
    {
        Set<Integer> duplicates = new HashSet<Integer>();
        PartitionMap<Integer, String> ids = new PartitionMap<Integer, String>();
        // Messages without a protocol id are ignored and never count as duplicates.
        for (CANMessage msg : fct.readAllObjectsFromConfiguration(config, CANMessage.class))
        {
            if (msg.getProtocolId() != null)
            {
                ids.putPartitionElement(msg.getProtocolId(), msg.getName());
            }
        }
        for (Integer id : ids.keySet())
        {
            // An id is a duplicate when more than one message name is stored under it; how
            // PartitionMap handles equal names decides whether two messages with the same name
            // count.
            if (ids.getPartition(id).size() > 1)
            {
                duplicates.add(id);
            }
        }
        return duplicates;
    }

    @Override
    public void initializeAssociations()
    {
        super.initializeAssociations();
        // The associations are replaced by new empty sets; earlier contents are not kept.
        this.deselectedExportChecks = new HashSet<ConfigurationExportCheck>();
        configTableEntries = new HashSet<ConfigTableEntry>();
        layoutInfos = new HashSet<LayoutInfo>();
    }

    public boolean isAllowedToCreateModifyDelete(Class<?> clazz, Factory factory)
    {
        return true;
    }

    @Override
    public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext)
    {
        throw new UnsupportedOperationException();
    }

    public static int getOrdinalNumberOf(Class<? extends Version> cl)
    {
        if (cl == Configuration.class)
        {
            // configurations come first!
            return 0;
        }
        else
        {
            // The class must be listed in VERSIONABLE_CLASSES; abstract versionable classes give
            // -1 and fail this assertion. Example: ECU at index 0 yields 1, after Configuration at
            // 0.
            int res = Configuration.VERSIONABLE_CLASSES.indexOf(cl);
            Assert.isTrue(res >= 0);
            // versionable elements come directly after their configuration!
            return 1 + Configuration.VERSIONABLE_CLASSES.indexOf(cl);
        }
    }

    public static <T extends Version> List<T> orderByClassAndName(Collection<T> versions)
    {
        List<T> res = new ArrayList<T>(versions);
        Collections.sort(res);
        return res;
    }

    @Override
    public void releaseCheck(UserAsRole user, Factory reg) throws ReleaseException
    {
        super.releaseCheck(user, reg);
        // A configuration that still has sub configurations cannot be released; the exception
        // names the first one found.
        if (!this.getSubConfigurations().isEmpty())
        {
            throw new ExistingReferencesException2(this, this.getSubConfigurations().iterator()
                    .next());
        }
        // The configuration currently in use by the factory cannot be released.
        if (reg.getConfiguration() == reg.getOriginalVersionOfObject(this))
        {
            throw new ReleaseCurrentConfigurationException(this);
        }
        // At least one configuration must always remain.
        if (reg.readAllObjects(Configuration.class).size() == 1)
        {
            throw new ReleaseLastConfigurationException(this);
        }
    }

    @Override
    public void release(Factory reg)
    {
        super.release(reg);
        // The hierarchy links are cut after super.release; sub configurations are iterated over a
        // copy because removeSubConfiguration changes the set.
        this.setSuperConfiguration(null);
        for (Configuration subConfiguration : new ArrayList<Configuration>(this.getSubConfigurations()))
        {
            this.removeSubConfiguration(subConfiguration);
        }
        for (ConfigTableEntry e : this.getConfigTableEntries())
        {
            e.release();
        }
        // Layout infos are iterated over a copy because release may change the set while it is
        // walked.
        for (LayoutInfo i : new HashSet<LayoutInfo>(this.getLayoutInfos()))
        {
            i.release();
        }
        for (ConfigurationAssignment ca : reg.readAllConfigurationAssignmentsFor(this))
        {
            // The assignment is registered with the factory first, and the change is made on the
            // registered clone, not on the read instance.
            ConfigurationAssignment clone = reg.registerObject(ca);
            clone.getOwner().removeConfigurationAssignment(clone);
        }
    }

    private void releaseConfigParts(Element e)
    {
        for (ConfigPart cp : e.getConfigParts(this))
        {
            cp.release();
        }

    }

    public void removeElements(Collection<? extends Element> elements)
            throws VersionHasParentsException
    {
        // Stops at the first element that cannot be removed; elements processed earlier stay
        // removed.
        for (Element e : elements)
        {
            this.removeElement(e);
        }
    }

    public void removeElement(Element e) throws VersionHasParentsException
    {
        // An explicit false; throws if a dependency in an affected configuration forbids removal.
        this.setMembership(e, new InheritableBoolean(false));
    }

    public boolean isAllowedToAddOrRemoveElements(UserAsRole user)
    {
        // SVA pilot users may change membership without being members.
        return this.isMember(user) || user.isSVAPilot();
    }

    public boolean isAllowedToRemoveElement(UserAsRole user, Version element)
    {
        return this.isMember(user) || element.isManager(user);
    }

    // BEGIN: Gateway configuration
    // ----------------------

    @OneToMany(targetEntity = ConfigTableEntry.class, mappedBy = "backConfiguration", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<ConfigTableEntry>  configTableEntries;

    /**
     * Sets e as ConfigTableEntry for this Configuration
     * 
     * @param e . {@link ConfigTableEntry}
     */
    private void addConfigTableEntry(ConfigTableEntry e)
    {
        // An entry may belong to only one configuration; it must not have a configuration yet.
        Assert.isIdentical(e.getConfiguration(), null);
        this.primAddConfigTableEntry(e);
        e.primSetConfiguration(this);
    }

    /**
     * Add a config table entry with the given gateway, transfer, bus and
     * protocol id.
     * 
     * @param gw
     *            the gateway
     * @param t
     *            the transfer (must not be null; its owner must be in this
     *            configuration)
     * @param b
     *            the bus (must not be null and must be in this configuration)
     * @param protocolId
     *            the protocol id (can be null for arbitrary protocol id)
     * @return the added config table entry, or the existing one
     * @see #getConfigTableEntry(ECU, AbstractTransfer, Bus, Integer) to test
     *      whether the config table entry is already set
     */
    public ConfigTableEntry addConfigTableEntry(ECU gw, AbstractTransfer t, Bus b,
            Integer protocolId)
    {
        // An entry with a null protocol id matching gw, t and b is returned for any requested id,
        // so no new entry is created in that case.
        ConfigTableEntry res = this.getConfigTableEntry(gw, t, b, protocolId);
        if (res == null)
        {
            // The preconditions are only asserted when a new entry is needed; returning an
            // existing entry checks nothing.
            Assert.isTrue((t != null && t.getOwner() != null && t.getOwner().isInConfiguration(
                    this)));
            Assert.isTrue((b != null && b.isInConfiguration(this)));
            res = new ConfigTableEntry();
            this.addConfigTableEntry(res);
            res.resetGateway(gw);
            res.resetBus(b);
            res.resetTransfer(t);
            res.setProtocolId(protocolId);
        }

        return (res);
    }

    /**
     * Retrieves the {@link ConfigTableEntry} in this {@link Configuration}; may
     * return null.
     * 
     * @param gw
     *            {@link ECU}
     * @param t
     *            {@link AbstractTransfer}
     * @param b
     *            {@link Bus}
     * @param protocolId
     *            {@link Integer}
     * @return {@link ConfigTableEntry}
     */
    public ConfigTableEntry getConfigTableEntry(ECU gw, AbstractTransfer t, Bus b,
            Integer protocolId)
    {
        ConfigTableEntry fitsButNullId = null;
        for (ConfigTableEntry e : this.getConfigTableEntries())
        {
            // Gateway, transfer and bus are compared by identity, not by equals.
            if (e.getTransfer() == t && e.getBus() == b && e.getGateway() == gw)
            {
                // An exact protocol id match, including both null, wins at once; otherwise the
                // last matching entry with a null id is returned.
                if (Equal.areObjectsEqual(protocolId, e.getProtocolId()))
                {
                    return (e);
                }
                else if (e.getProtocolId() == null)
                {
                    // returned only, if no match is available
                    fitsButNullId = e;
                }
            }
        }

        return (fitsButNullId);
    }

    public boolean covers(Configuration cfg)
    {
        return cfg == this;
    }

    /**
     * Returns an unmodifiable collection of objects of type
     * {@link ConfigTableEntry}
     * 
     * @return {@link Collection}
     */
    public Collection<ConfigTableEntry> getConfigTableEntries()
    {
        return (Collections.unmodifiableCollection(this.configTableEntries));
    }

    /**
     * Sets e as ConfigTableEntry for this Configuration
     * 
     * @param e . {@link ConfigTableEntry}
     */
    private void primAddConfigTableEntry(ConfigTableEntry e)
    {
        this.configTableEntries.add(e);
    }

    /**
     * Removes e as ConfigTableEntry for this Configuration
     * 
     * @param e . {@link ConfigTableEntry}
     */
    private void primRemoveConfigTableEntry(ConfigTableEntry e)
    {
        this.configTableEntries.remove(e);
    }

    /**
     * Removes e as ConfigTableEntry for this Configuration
     * 
     * @param entry {@link ConfigTableEntry}
     */
    public void removeConfigTableEntry(ConfigTableEntry entry)
    {
        // Entries of other configurations are ignored; only owned entries are unlinked and
        // cleared.
        if (this.getConfigTableEntries().contains(entry))
        {
            ConfigTableEntry e = entry;
            this.primRemoveConfigTableEntry(e);
            e.primSetConfiguration(null);
            e.resetGateway(null);
            e.resetBus(null);
            e.resetTransfer(null);
        }
    }

    // ----------------------

    // END: Gateway configuration

    // BEGIN: LayoutInfo
    // ----------------------

    @OneToMany(targetEntity = LayoutInfo.class, mappedBy = "backConfiguration", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<LayoutInfo>     layoutInfos;

    /**
     * @return the LayoutInfos contained in this configuration.
     */
    public Collection<LayoutInfo> getLayoutInfos()
    {
        return (this.layoutInfos);
    }

    /**
     * Returns the {@link LayoutInfo} in this {@link Configuration}, if it
     * exists otherwise returns null
     * 
     * @param element {@link Element} one object of role 'element'
     * @param key {@link String}
     * 
     * @return {@link LayoutInfo}
     */
    public LayoutInfo getLayoutInfo(Element element, String key)
    {
        for (LayoutInfo i : this.getLayoutInfos())
        {
            // The element is compared by identity and the key by value, with null keys treated as
            // equal.
            if (Equal.areObjectsEqual(i.getKey(), key) && element == i.getElement())
            {
                return (i);
            }
        }

        return (null);
    }

    /**
     * Sets a LayoutInfo i to this Configuration
     * 
     * @param i {@link LayoutInfo}
     */
    private void addLayoutInfo(LayoutInfo i)
    {
        // A LayoutInfo may belong to only one configuration.
        Assert.isIdentical(null, i.getConfiguration());
        this.layoutInfos.add(i);
        i.primSetConfiguration(this);
    }

    /**
     * @param element
     *            the element the LayoutInfo should be created for
     * @param key
     *            the identifier for the purpose of the LayoutInfo
     * @param value
     *            the value to be stored
     * @return the LayoutInfo within this Configuration for the element under
     *         the supplied key, created if necessary, with the supplied value
     */
    public LayoutInfo addOrSetLayoutInfo(Element element, String key, BigDecimal value)
    {
        // An existing LayoutInfo is updated in place; only a new one requires the element to be in
        // this configuration.
        LayoutInfo res = this.getLayoutInfo(element, key);
        if (res == null)
        {
            Assert.isTrue(element.isInConfiguration(this));
            res = new LayoutInfo();
            res.primSetKey(key);
            res.resetElement(element);
            this.addLayoutInfo(res);
        }
        // The value is set last, on both the new and the existing LayoutInfo.
        res.setValue(value);

        return (res);
    }

    /**
     * @param i
     *            {@link LayoutInfo} to be removed
     */
    public void removeLayoutInfo(LayoutInfo i)
    {
        if (this.layoutInfos.contains(i))
        {
            this.layoutInfos.remove(i);
            i.primSetConfiguration(null);
            i.resetElement(null);
        }
    }

    // ----------------------

    // END: LayoutInfo

    // BEGIN: Configuration Hierarchy
    // ----------------------

    public Collection<Configuration> getSubConfigurations()
    {
        return subConfigurations;
    }

    /**
     * Returns all super configurations of this configuration, starting with
     * the direct super configuration and going upwards.
     * 
     * @param includeMyself
     *            if true, this configuration is put first into the list
     * @return List with all super configs (and me, if requested)
     */
    public List<Configuration> getAllSuperConfigurations(boolean includeMyself)
    {
        List<Configuration> res = new ArrayList<Configuration>();
        if (includeMyself)
        {
            res.add(this);
        }
        res.addAll(this.getAllSuperConfigurations());
        return (res);
    }

    /**
     * Returns all super configurations of this configuration, starting with
     * the direct super configuration and going upwards. This configuration is
     * not contained.
     * 
     * @return List with all super configs
     */
    public List<Configuration> getAllSuperConfigurations()
    {
        List<Configuration> res = new ArrayList<Configuration>();

        Configuration p = this.getSuperConfiguration();
        // The contains check stops the walk if a configuration repeats, so a cyclic hierarchy
        // still ends here, unlike depth() and getRootConfiguration().
        while (p != null && !res.contains(p))
        {
            res.add(p);
            p = p.getSuperConfiguration();
        }

        return (res);
    }

    /**
     * Returns all (direct and indirect) sub configurations of this
     * configuration.
     * 
     * @param includeMyself
     *            if true, this configuration is appended at the end of the
     *            list
     * @return List with all sub configs (and me, if requested)
     */
    public List<Configuration> getAllSubConfigurations(boolean includeMyself)
    {
        // Without includeMyself this configuration is not in the result, unless a cycle leads back
        // to it.
        List<Configuration> allSubConfigurations = getAllSubConfigurations(new ArrayList<Configuration>());

        if (includeMyself)
        {
            allSubConfigurations.add(this);
        }

        return allSubConfigurations;
    }

    /**
     * Internal method used for recursion iteration.
     * 
     * @param visited
     *            These configurations have already been visited. If the
     *            configuration hierarchy became instable, they won't be
     *            visisted a second time and the method may be terminated.
     */
    private List<Configuration> getAllSubConfigurations(List<Configuration> visited)
    {
        List<Configuration> allSubConfigurations = new ArrayList<Configuration>();
        // The shared visited list keeps each configuration from being expanded twice, which ends
        // recursion on cycles; a configuration reached twice is still added to the result once per
        // parent.
        if (!visited.contains(this))
        {
            visited.add(this);

            // iterate over all subconfigurations
            for (Configuration subConfiguration : this.getSubConfigurations())
            {
                allSubConfigurations.add(subConfiguration);
                allSubConfigurations.addAll(subConfiguration.getAllSubConfigurations(visited));
            }
        }
        return allSubConfigurations;
    }

    // ----------------------
    // END: Configuration Hierarchy

    /**
     * Sets the membership of e to the configuration. Dependent child elements
     * are added or released as required.
     * 
     * @param e
     *            the element to be updated; must not be null
     * @param val
     *            the inheritable membership; must not be null
     * @throws VersionHasParentsException
     *             only, if val has value false and the element may not be
     *             deleted (due to active dependencies)
     */
    public void setMembership(Element e, InheritableBoolean val)
            throws VersionHasParentsException
    {
        // Membership only changes when the inherit flag differs, or when both are explicit and the
        // value differs; an inherited request over an already inherited state is a no-op even if
        // the inherited value would change.
        final InheritedValue<Boolean> curr = e.getSelected(this);
        if (val.getInherit() != curr.isInherited()
                || !val.getInherit() && val.getValue() != curr.getValue())
        {
            List<Configuration> affectedConfigs = new ArrayList<Configuration>();
            Set<Configuration> stableBorder = new HashSet<Configuration>();
            // The affected configurations and the stable border are collected before any
            // assignment changes, so both reflect the state prior to this call.
            this.collect(e, affectedConfigs, stableBorder);

            // Membership is granted either by an inherit request whose super configuration
            // contains e, or by an explicit true; every other combination falls into the removal
            // branch.
            if (val.getInherit() && this.wouldInheritMembership(e) || !val.getInherit()
                    && val.getValue())
            {
                // no matter what: (super) configuration grants membership
                if (!curr.getValue().booleanValue())
                {
                    // configuration does not grants membership yet - thus also
                    // dependent members have to be added
                    for (Element child : e.getInheritingChildrenVersions())
                    {
                        // Dependent children are only pulled in when e was not a member before; if
                        // e already was, they are assumed to be in place and are left untouched.
                        Configuration.ensureMemebershipRecursively(child,
                                affectedConfigs, stableBorder);
                    }
                }
                // The new value is stored after the children have been added, so a failure while
                // adding children leaves e's own selection unchanged.
                e.primSetSelected(this, val);
            }
            else
            {
                // it is not the case that membership is granted
                if (curr.getValue().booleanValue())
                {
                    // current membership cannot be removed with the given
                    // setting
                    for (Configuration c : affectedConfigs)
                    {
                        // Each affected configuration is checked before anything is modified, so a
                        // VersionHasParentsException leaves e and its children exactly as they
                        // were.
                        if (!e.mayBeRemovedFromConfigurations(c))
                        {
                            throw new VersionHasParentsException(c);
                        }
                    }
                }
                // only, if current membership can be removed:
                // ---------------------------------------------------------
                // => remove current membership
                e.primSetSelected(this, val);
                // => remove config part associations
                this.releaseConfigParts(e);
                // Children are only released when e was actually a member before; dropping a
                // membership that never existed has nothing to cascade.
                if (curr.getValue().booleanValue())
                {
                    // current membership was granted => test whether child
                    // members have to be removed
                    for (Element child : e.getChildrenVersions())
                    {
                        // Each child is released only if its selection here is explicit and it is
                        // no longer needed by the affected configurations.
                        this.releaseMemebershipRecursivelyIfUnused(child);
                    }
                }
            }
        }
    }

    private void collect(Element e, Collection<Configuration> affected,
            Collection<Configuration> stableBorder)
    {
        // collect the membership
        ConfigurationAssignment.findDominatedConfigurations(e.getConfigurationAssignments(),
                this, ConfigurationAssignment.SELECTED_REF, affected, stableBorder);
    }

    /**
     * @param e
     * @return Checks whether this configuration would inherit that e is
     *         selected.
     */
    private boolean wouldInheritMembership(Configurable e)
    {
        // A root configuration never inherits membership.
        return this.getSuperConfiguration() != null
                && e.isInConfiguration(this.getSuperConfiguration());
    }

    /**
     * Recursively ensures that the element e is part of the affected out-paths
     * of the configurations.
     * 
     * @param e
     *            the element to be updated
     * @param affected
     *            the affected configurations
     * @param stableBorder
     */
    public static void ensureMemebershipRecursively(Element e, List<Configuration> affected,
            Set<Configuration> stableBorder)
    {
        // The configurations on the stable border that do not contain e are recorded before any
        // change, so that the assignments made below can be undone for them afterwards.
        boolean modified = false;
        // store the configurations not containing e (at least until the
        // dependency changes affect these)
        final List<Configuration> notContainingBorderCfgs =
                Configuration.findConfigsWithGivenMembership(stableBorder, e, false);
        for (Configuration c : affected)
        {
            // Only configurations without membership are touched; configurations that already
            // contain e keep their current explicit or inherited setting.
            final InheritedValue<Boolean> old = e.getSelected(c);
            if (!old.getValue().booleanValue())
            {
                // there is currently no membership
                if (c.wouldInheritMembership(e))
                {
                    // membership would be inherited => set to inherit
                    e.primSetSelected(c, new InheritableBoolean());
                }
                else
                {
                    // set explicit true
                    e.primSetSelected(c, new InheritableBoolean(true));
                }
                // enforce later updating children
                modified = true;
            }
        }
        // again ensure that these configurations are not part of the
        // configuration
        Configuration.ensureGivenMembershipForConfigs(notContainingBorderCfgs, e, false);
        // The recursion only descends when at least one configuration changed, which ends the
        // descent once every affected configuration already contains a child.
        if (modified)
        {
            for (Element child : e.getInheritingChildrenVersions())
            {
                Configuration.ensureMemebershipRecursively(child, affected, stableBorder);
            }
        }
    }

    private void releaseMemebershipRecursivelyIfUnused(Element e)
    {
        final InheritedValue<Boolean> old = e.getSelected(this);
        // Only explicit positive selections are candidates for release; inherited memberships and
        // non-members are left unchanged.
        if (old.getValue().booleanValue() && !old.isInherited())
        {
            List<Configuration> affectedConfigs = new ArrayList<Configuration>();
            // A null stable border is passed here; findDominatedConfigurations must tolerate it
            // for this call.
            this.collect(e, affectedConfigs, null);
            // The element is reset to inherit rather than to false, so it can still be contained
            // via the super configuration.
            if (e.shallBeRemovedIndirectlyFromConfigurations(affectedConfigs))
            {
                // e is not required anymore => remove it
                e.primSetSelected(this, new InheritableBoolean());
                // If the element is still contained by inheritance after the reset, its config
                // parts and children stay.
                if (!this.contains(e))
                {
                    // => no implicit membership => unselect child elements
                    this.releaseConfigParts(e);
                    for (Element child : e.getChildrenVersions())
                    {
                        this.releaseMemebershipRecursivelyIfUnused(child);
                    }
                }
            }
        }
    }

    private static List<Configuration> findConfigsWithGivenMembership(
            Collection<Configuration> col, Element e, boolean member)
    {
        List<Configuration> res = new ArrayList<Configuration>();
        for (Configuration c : col)
        {
            // Compares the effective (possibly inherited) value, not only explicitly stored
            // selections.
            if (e.getSelected(c).getValue().booleanValue() == member)
            {
                res.add(c);
            }
        }

        return res;
    }

    private static void ensureGivenMembershipForConfigs(Collection<Configuration> col,
            Element e, boolean member)
    {
        for (Configuration c : col)
        {
            // Only configurations whose effective value differs receive an explicit assignment,
            // which avoids needless explicit entries.
            if (e.getSelected(c).getValue().booleanValue() != member)
            {
                e.primSetSelected(c, new InheritableBoolean(member));
            }
        }
    }

    /**
     * Ensures that the child is a member of all configurations in which the
     * element e is explicitly selected, including the configurations
     * dominated by them.
     * 
     * @param e
     *            the parent element
     * @param child
     *            the child element
     */
    public static void bequeathAllConfigurationsTo(Element e, Element child)
    {
        List<Configuration> sorted = new ArrayList<Configuration>();
        for (ConfigurationAssignment ca : e.getConfigurationAssignments())
        {
            final InheritableBoolean val = ca.getSelected();
            // Inherited and negative assignments are skipped; only explicitly selected
            // configurations pass membership on to the child.
            if (val != null && !val.getInherit() && val.getValue())
            {
                // only consider explicitly set = positive values
                sorted.add(ca.getConfiguration());
            }
        }
        // process super configurations before their sub configurations
        Configuration.sortTopologically(sorted);
        for (Configuration cfg : sorted)
        {
            final ArrayList<Configuration> affected = new ArrayList<Configuration>();
            final Set<Configuration> stableBorder = new HashSet<Configuration>();
            // Each configuration gets fresh affected and border collections, since what each one
            // dominates differs.
            ConfigurationAssignment.findDominatedConfigurations(e.getConfigurationAssignments(),
                    cfg, ConfigurationAssignment.SELECTED_REF, affected, stableBorder);
            Configuration.ensureMemebershipRecursively(child, affected, stableBorder);
        }
    }

    // BEGIN: Vector configuration
    // ----------------------

    /**
     * pnc vector length
     */
    public int getPncVectorLength()
    {
        return (pncVectorLength);
    }

    /**
     * pnc vector length
     */
    public void setPncVectorLength(int pncVectorLength)
    {
        this.pncVectorLength = pncVectorLength;
    }

    /**
     * pnc vector offset
     */
    public int getPncVectorOffset()
    {
        return (pncVectorOffset);
    }

    /**
     * pnc vector offset
     */
    public void setPncVectorOffset(int pncVectorOffset)
    {
        this.pncVectorOffset = pncVectorOffset;
    }

    // ----------------------

    // END: Vector configuration

    /**
     * Default cooperative setting
     */
    public final boolean isCooperating()
    {
        return cooperating;
    }

    /**
     * Test if this configuration is {@link Configuration#GLOBAL}
     * 
     */
    public final boolean isGlobal()
    {
        // Only a root configuration named GLOBAL counts; a sub configuration with that name does
        // not.
        return getSuperConfiguration() == null && StringUtilities.equals(getName(), GLOBAL);
    }

    /**
     * Returns all cooperating (compare {@link #isCooperating()}) sub
     * configurations. Note, that also the current configuration is included in
     * the result, if it is cooperating.
     * 
     * @return a collection of all cooperating sub configurations
     */
    public Collection<Configuration> getCooperatingSubConfigurations()
    {
        // A TreeSet sorts by the configurations' natural order and drops entries that compare
        // equal.
        Collection<Configuration> configs = new TreeSet<>();
        for (Configuration cfg : getAllSubConfigurations(true))
        {
            if (cfg.isCooperating())
            {
                configs.add(cfg);
            }
        }
        return configs;
    }

    /**
     * Sets the default cooperative setting as boolean.
     */
    public final void setCooperating(boolean cooperating)
    {
        this.cooperating = cooperating;
    }

    public Set<ConfigurationExportCheck> getDeselectedExportChecks()
    {
        return deselectedExportChecks;
    }

    public ConfigurationExportCheck getDeselectedCheckByCheckId(int checkId)
    {
        // Returns null when no check with that id is deselected; fails if deselectedExportChecks
        // has not been initialized.
        for (ConfigurationExportCheck check : deselectedExportChecks)
        {
            if (check.getTestId() == checkId)
            {
                return check;
            }
        }
        return null;
    }

    public void addDeselectedExportCheck(ConfigurationExportCheck exportCheck)
    {
        // Null is ignored, and a check whose test id is already deselected is not added again, so
        // each test id appears at most once.
        if (exportCheck == null
                || getDeselectedCheckByCheckId(exportCheck.getTestId()) != null)
        {
            return;
        }
        exportCheck.setConfig(this);
        getDeselectedExportChecks().add(exportCheck);
    }

    public void removeDeselectedExportCheck(ConfigurationExportCheck exportCheck)
    {
        getDeselectedExportChecks().remove(exportCheck);
    }

    /**
     * The configuration argument is ignored; a configuration's number does not depend on it.
     */
    @Override
    public String getNumber(Configuration cfg)
    {
        return getNumber();
    }

    /**
     * Whether the SVA pilot setting {@link Configuration#useSVAPilot} is
     * activated for this configuration.
     */
    public final boolean isUseSVAPilot()
    {
        return useSVAPilot;
    }

    /**
     * Sets the SVA pilot setting {@link Configuration#useSVAPilot}.
     */
    public final void setUseSVAPilot(boolean useSVAPilot)
    {
        this.useSVAPilot = useSVAPilot;
    }

}
