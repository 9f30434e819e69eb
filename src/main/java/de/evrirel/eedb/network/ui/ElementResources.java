/*
 * Loads a display name, an icon and a list renderer for each class in a fixed list while this
 * class is initialized, then serves them through static lookups. Four static initializers fill
 * their maps or array in source order. Names and icons are read under keys built from a class's
 * simple name plus a suffix; a missing one is logged and left out, so later lookups for it return
 * null. A separate fixed-size array holds icons for panel classifications, read from fixed keys.
 * ElementType wraps a class and takes its label and icon from these lookups, which match the exact
 * class only.
 */
package de.evrirel.eedb.network.ui;

import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.businessobjects.AbstractElementType;
import de.evrirel.eedb.network.businessobjects.CopyList;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IDRangeTable;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.CANFrame;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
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
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsg;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.BAPALsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.BAPFLsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPOptype;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTProcessingModule;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.review.Bussystem;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.EcuTypeExportAttribute;
import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.InterfaceMapping;
import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.businessobjects.review.RequirementCategory;
import de.evrirel.eedb.network.businessobjects.review.RequirementModule;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewItem;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTable;
import de.evrirel.eedb.network.businessobjects.review.ReviewRequirementExportAttribute;
import de.evrirel.eedb.network.businessobjects.review.ReviewSubtitle;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.businessobjects.s3.ExportSchedule;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExport;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.ProtectionPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SecurityPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SignalDeleteRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SignalImportRequirement;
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
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINNodeParameter;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.general.renderer.GenericElementListCellRendererWithIcon;
import de.evrirel.eedb.network.ui.tree.decorator.global.UserDecorator;
import de.tellevo.util.LOG;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ListCellRenderer;

/**
 * Stellt Namen, Icons und ListCellRenderer zu den Elementklassen bereit,
 * unabhaengig davon, ob das GUI benutzt wird.
 */
public final class ElementResources {
    /**
     * Konstanten, um den Key zusammensetzen zu koennen.
     */
    private static final String NAME = "name";
    /**
     * Suffix joined by a dot to a class's simple name to form icon keys, as NAME does for names;
     * ECU.class reads "ECU.icon".
     */
    private static final String ICON = "icon";

    /**
     * Wraps one element class so that its string form and icon come from the shared lookups below;
     * both give null when the wrapped class has no entry, since nothing here falls back to a
     * superclass.
     */
    public static class ElementType extends AbstractElementType {
        /**
         * The class goes to the superclass, which holds it in the field cl that both overrides
         * read.
         */
        public ElementType (Class<?> cl) {
            super(cl);
        }

        @Override
        public String toString() {
            // Exact-class lookup: for a class not in ELEMENT_CLASSES, or one whose name key was
            // missing, this and therefore toString return null.
            return ElementResources.getName(cl);
        }

        @Override
        public Icon icon() {
            // Same exact-class lookup for the icon, so an icon key missing at initialization
            // yields null here.
            return ElementResources.getIcon(cl);
        }
    }

    /**
     * Diese Liste beinhaltet alle Klassen von denen die Informationen benoetigt
     * werden.
     */
    private static final Class[] ELEMENT_CLASSES = {
        ECU.class,
        MOSTFBlock.class,
        MOSTBus.class,
        MOSTFunctionGroup.class,
        MOSTFunction.class,
        MOSTParameter.class,
        MOSTOptype.class,
        OptypeCall.class,
        MOSTUnit.class,
        BAPFBlock.class,
        BAPFunction.class,
        BAPParameter.class,
        BAPALsg.class,
        BAPFLsg.class,
        BAPOptype.class,
        CANBus.class,
        CANBusParameter.class,
        CANNMParameter.class,
        LINBus.class,
        LINSchedule.class,
        LINBusParameter.class,
        LINSlaveParameter.class,
        Port.class,
        ProcessingModule.class,
        TransformationModule.class,
        LINComposedFrame.class,
        LINDiagnosticFrame.class,
        CANMessage.class, 
        CANFrame.class, 
        LINFrame.class, 
        MessageStructure.class, 
        MOSTProcessingModule.class, 
        SignalPosition.class, 
        Signal.class, 
        FlexRayCluster.class, 
        FlexRayClusterParameter.class, 
        FlexRayControllerParameter.class, 
        FlexRayChannel.class, 
        FlexRayFrame.class, 
        PDU.class, 
        SignalEncoding.class, 
        User.class, 
        Configuration.class,
        CopyList.class,
        ExportSchedule.class,
        ReferenceExport.class,
        FunctionCatalogAttributes.class,
        TPConnection.class, 
        TPFRChannelParameter.class, 
        TPFRNodeParameter.class, 
        TPCANChannelParameter.class, 
        TPCANNodeParameter.class, 
        TPLINChannelParameter.class, 
        TPLINNodeParameter.class,
        TPChannelType.class,
        EthernetBus.class,
        EthernetCluster.class,
        EthernetFrame.class,
        EthernetPDU.class,
        EthernetModule.class,
        SwitchPortParameter.class,
        ECUPortParameter.class,
        Function.class,
        
        DBObject.class,
        Version.class,
        Element.class,
        AbstractBAPLsg.class,
        AbstractFBlock.class,
        AbstractFunction.class,
        AbstractParameter.class,
        AbstractSignalEncodingAttributes.class,
        AbstractOptype.class,
        Bus.class,
        BusWithMessageTriggerings.class,
        Message.class,
        Module.class,
        
        Vehicle.class,
        EcuType.class,
        Review.class,
        ReviewVersion.class,
        ReviewItem.class,
        ReviewSubtitle.class,
        ReviewRequirementExportAttribute.class,
        EcuTypeExportAttribute.class,
        Bussystem.class,

        Requirement.class,
        RequirementCategory.class,
        RequirementModule.class,
        InterfaceMapping.class,
        Interface.class,
        SignalImportRequirement.class,
        SignalDeleteRequirement.class,
        CommunicationPortRequirement.class,
        ProtectionPortRequirement.class,
        SecurityPortRequirement.class,
        
        WUSFunctionCluster.class,
        PDUConstant.class,
        IDRangeTable.class,
        ReviewMappingTable.class,
        
        Service.class,
        Property.class,
        RemoteProcedureCall.class,
        EventGroup.class,
        Event.class,

        AbstractDataType.class,
        ArrayDataType.class,
        EditableScalableDataType.class,
        EditableStringDataType.class,
        EnumDataType.class,
        FixedCommonDataType.class,
        SimpleDataType.class,
        StructureDataType.class,
        UnionDataType.class,
                
    };

    /**
     * In dieser HashMap befindet sich das Mapping fuer die Namen.
     */
    private static final HashMap<Class, String> NAME_MAPPING = new HashMap<Class, String>();

    static {
        // Static initializers run in source order, so this block must stay after the NAME_MAPPING
        // declaration and after ELEMENT_CLASSES. Placed before the declaration, the map would
        // still be null when the method runs and the put would throw.
        initializeNameMapping();
    }

    /**
     * In dieser HashMap befindet sich das Mapping fuer alle Icons bezogen auf
     * dei Klasse.
     */
    private static final HashMap<Class, Icon> ICON_MAPPING = new HashMap<Class, Icon>();

    static {
        // Same ordering rule as the name block; the icon map is written only here, during class
        // initialization, and only read afterwards.
        initializeIconMapping();
    }
    
    /** In diesem Array befindet sich alle Icons als View Icons. */
    private static final Icon[] PANE_ICON_MAPPING = 
        new Icon[23];   
    static {
        // Runs after the 23-slot array is allocated; the filler writes fixed indices up to 22, so
        // the array length must stay above the highest index used.
        initializePaneIconMapping();
    }
    
    /** 
     * In dieser HashMap befindet sich das Mapping bzgl. des ListCellRenderers
     * abhaengig von der Klasse.
     */    
    private static final Map<Class, Object> LIST_RENDERER_MAPPING = 
        new HashMap<Class, Object>();
    static {
        // Depends only on ELEMENT_CLASSES, not on the name or icon maps, so every listed class
        // gets a renderer even when its name or icon is missing.
        initializeListRendererMapping();
    }
    
    /** Don't call that constructor. This is a static class! */
    private ElementResources() {
        // Nothing to do here
    }

    /**
     * Liefert das zugehoerige Icon fuer eine Klasse.
     */
    public static Icon getIcon(Class clazz) {
        // HashMap lookup by the exact Class object: a subclass of a listed class, or any unlisted
        // class, gives null rather than the parent's icon.
        return ICON_MAPPING.get(clazz);
    }
    
    /**
     * Chooses the icon by the object's runtime class, with one special case for users. The
     * argument must not be null: a null fails the instanceof test and then reaches o.getClass().
     */
    public static Icon getIcon(Nameable o) {
        // A User for which isSVAPilot is true gets the decorator's fixed icon instead of the User
        // class icon; other users and all other objects take the class lookup.
        if ((o instanceof User) && ((User) o).isSVAPilot()) {
            return UserDecorator.SVA_PILOT_ICON;
        }
        else {
            return getIcon(o.getClass());
        }
    }
    

    /**
     * Diese Methode liefert das Icon, damit es im GUI in der View verwendet
     * werden kann, ueber den Integer-Wert der Panel-Klassifikation.
     */
    public static Icon getPaneIcon(int panelClassification) {
        // Indexes straight into the array, so values 0 to 22 are accepted and any other value
        // throws ArrayIndexOutOfBoundsException; slot 16, which the filler never assigns, returns
        // null.
        return PANE_ICON_MAPPING[panelClassification];
    }
    
    /**
     * Liefert den zugehoerigen ListCellRenderer fuer eine Klasse.
     */
    public static ListCellRenderer getListCellRenderer(Class clazz) {
        // The map stores renderers as Object, so the cast happens here; each class in
        // ELEMENT_CLASSES has an entry, and any other class gives null.
        return (ListCellRenderer) LIST_RENDERER_MAPPING.get(clazz);
    }

    /**
     * Liefert den zugehoerigen Namen fuer eine Klasse.
     */
    public static String getName(Class clazz) {
        // Returns the text stored at initialization, or null for an unlisted class or one whose
        // name key was missing.
        return NAME_MAPPING.get(clazz);
    }
    
    /**
     * Liefert die Namen der Klassen, durch Komma getrennt.
     */
    public static String getNames(Class[] classes) {
        // Builds a comma-separated list in array order: for {ECU.class, CANBus.class} the result
        // is the two names joined by ", ", and an empty array gives "".
        StringBuffer namesOfClasses = new StringBuffer();
        // Suppresses the separator before the first entry, so the result never starts with ", ".
        boolean first = true;
        for (Class clazz : classes) {
            // No null check: for a class without a name entry, StringBuffer.append writes the text
            // "null" in its place.
            String className = NAME_MAPPING.get(clazz);
            if (first) {
                first = false;
            }
            else {
                // The separator goes in before every entry except the first, so three classes give
                // exactly two separators.
                namesOfClasses.append(", ");
            }
            namesOfClasses.append(className);
        }
        return namesOfClasses.toString();
    }

    /**
     * Es muss eine Liste in dem GUIResourceKit angelegt werden, in dem alle
     * Bezeichnungen zu den Klassen stehen. Es muss auch das Icon fuer die
     * Klassen im GUIResourceKit sein, da sonst keine Anzeige im GUI erfolgen
     * kann.
     */
    private static void initializeNameMapping() {
        // Each listed class is looked up once; a class listed twice would overwrite its own entry
        // with the value of the same key.
        for (Class clazz : ELEMENT_CLASSES) {
            // getSimpleName drops the package, so two listed classes with the same simple name
            // from different packages would read the same key.
            String className = clazz.getSimpleName();
            // The key is the simple name, a dot and "name"; CANMessage.class reads
            // "CANMessage.name" through ResourceUtils.
            String name = ResourceUtils.getString(className + "." + NAME);            
            // Only names that were found are stored; leaving a class out of the map is what makes
            // getName return null for it later.
            if (name != null) {
                NAME_MAPPING.put(clazz, name);
            }
            else {
                // A missing name is logged and the loop continues with the next class, so one
                // missing key does not stop the others from loading.
                LOG.logger().error("Name not found for Class: " + className); //$NON-NLS-1$
            }
        }
    }

    /**
     * Diese Funktion braucht man bei der Anzeige der Information in einem GUI.
     * Dafuer muessen alle Icons in dem GUIResourceKit vorhanden sein.
     */
    private static void initializeIconMapping() {
        // Same loop as the name mapping but reading icons. The two maps are filled independently,
        // so a class may have a name and no icon, or the reverse.
        for (Class clazz : ELEMENT_CLASSES) {
            String className = clazz.getSimpleName();
            // The key is the simple name, a dot and "icon"; LINBus.class reads "LINBus.icon".
            Icon icon = ResourceUtils.getIcon(className + "." + ICON);            
            // A missing icon leaves the class out of ICON_MAPPING, so both getIcon overloads
            // return null for it.
            if (icon != null) {
                ICON_MAPPING.put(clazz, icon);
            }
            else {
                // Logged and skipped, as with a missing name, without stopping the loop.
                LOG.logger().error("Icon not found for Class: " + className); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * Diese Funktion muss alle verwendeten Icons an die Stelle im Array
     * einordnen, wie die Klassifikation ist. Da notwendige Icons fuer das GUI
     * sonst nicht vorhanden sind.
     */
    private static void initializePaneIconMapping() {
    
        // Each slot is written by explicit index, so the order of these statements does not
        // matter. Unlike the class maps, no slot is null-checked or logged; it keeps whatever
        // ResourceUtils returns.
        PANE_ICON_MAPPING[0] = 
            ResourceUtils.getIcon("panel.identification.icon");
        PANE_ICON_MAPPING[1] = 
            ResourceUtils.getIcon("panel.protocol.icon");
        PANE_ICON_MAPPING[7] = 
            ResourceUtils.getIcon("panel.references.icon");
        PANE_ICON_MAPPING[2] = 
            ResourceUtils.getIcon("panel.administration.icon");
        PANE_ICON_MAPPING[3] = 
            ResourceUtils.getIcon("panel.consistency.icon");
        PANE_ICON_MAPPING[15] = 
            ResourceUtils.getIcon("panel.triggering.icon");

        PANE_ICON_MAPPING[4] = 
            ResourceUtils.getIcon("panel.can.icon");
        PANE_ICON_MAPPING[5] = 
            ResourceUtils.getIcon("panel.lin.icon");
        PANE_ICON_MAPPING[6] = 
            ResourceUtils.getIcon("panel.flexray.icon");
        PANE_ICON_MAPPING[8] = 
            ResourceUtils.getIcon("panel.busses.icon");
        PANE_ICON_MAPPING[11] = 
            ResourceUtils.getIcon("panel.ports.icon");
        // Slots 1, 9, 13 and 17 all read "panel.protocol.icon". Slots 7 and 19 share
        // "panel.references.icon", and slots 14 and 18 share "panel.checks.icon".
        PANE_ICON_MAPPING[9] = 
            ResourceUtils.getIcon("panel.protocol.icon");
        PANE_ICON_MAPPING[10] = 
            ResourceUtils.getIcon("panel.documents.icon");
        PANE_ICON_MAPPING[12] = 
            ResourceUtils.getIcon("panel.configtable.icon");
        PANE_ICON_MAPPING[13] = 
            ResourceUtils.getIcon("panel.protocol.icon");
        PANE_ICON_MAPPING[17] = 
            ResourceUtils.getIcon("panel.protocol.icon");
        PANE_ICON_MAPPING[14] = 
            ResourceUtils.getIcon("panel.checks.icon");
        PANE_ICON_MAPPING[18] = 
            ResourceUtils.getIcon("panel.checks.icon");

        PANE_ICON_MAPPING[19] =
            ResourceUtils.getIcon("panel.references.icon");
                
        // The last three slots use keys in the "panel.config" group that do not end in ".icon"
        // like the others, so their resource entries are read under exactly these names.
        PANE_ICON_MAPPING[20] =
            ResourceUtils.getIcon("panel.config.defValues");
        PANE_ICON_MAPPING[21] =
            ResourceUtils.getIcon("panel.config.svaPilot");
        PANE_ICON_MAPPING[22] =
            ResourceUtils.getIcon("panel.config.svaTodo");

    }
    
    /**
     * Legt fuer jede Elementklasse einen ListCellRenderer mit Icon an.
     */
    private static void initializeListRendererMapping() {
        // Creates one renderer instance per listed class during class initialization, so loading
        // this class also builds every renderer.
        for (Class clazz : ELEMENT_CLASSES) {
            // The renderer receives only the class itself, and the entry is stored without any
            // check, unlike the name and icon entries.
            LIST_RENDERER_MAPPING.put(
                clazz,
                new GenericElementListCellRendererWithIcon(clazz));
        }
    }
}
