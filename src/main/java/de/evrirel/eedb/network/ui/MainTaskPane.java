/*
 * Builds the navigation column of the main window as a stack of collapsible SwingX task panes
 * whose buttons open views in the owning MainPage, and for element views also start a search for
 * one business-object class. openWelcomeView, openMOSTMinorView and openUserView each clear the
 * container and add a fixed set of panes; openUserView picks them from the user's access flags and
 * the factory's roles. Panes are built lazily on first request and cached in fields, so their
 * buttons, listeners and popups are created once and reused by every later call. A user-editable
 * Links pane mirrors the links list loaded from EEDBProperties: each add, remove, move or clear
 * edits that list, rebuilds the pane and hands the list back through EEDBProperties.setTaskLinks.
 * Releasing the mouse on a pane collapses the others, and lastTaskAction remembers the last view
 * action fired so runLastTaskAction can replay it.
 */
package de.evrirel.eedb.network.ui;

import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.CopyList;
import de.evrirel.eedb.network.businessobjects.IDRangeTable;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.can.CANFrame;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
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
import de.evrirel.eedb.network.businessobjects.most.BAPALsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.BAPFLsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTProcessingModule;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.review.Bussystem;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.businessobjects.review.RequirementCategory;
import de.evrirel.eedb.network.businessobjects.review.RequirementModule;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTable;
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
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINNodeParameter;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.MainPage.PanelType;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.tellevo.util.StringUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.action.AbstractActionExt;

/**
 * Holds only JXTaskPane children, which collapseAllOthersButNotMe depends on because it casts
 * every child to that type.
 */
public class MainTaskPane extends JXTaskPaneContainer {
    /**
     * Icons for the link popup menu items, each loaded once when the class is initialized from the
     * classpath path given; only ICON_ADD_LINK is public.
     */
    public static final ImageIcon ICON_ADD_LINK = SwingResourceManager.getIcon(MainTaskPane.class, "/Icons/addLink.png");
    private static final ImageIcon ICON_REMOVE_LINK = SwingResourceManager.getIcon(MainTaskPane.class, "/Icons/removeLink.png");
    private static final ImageIcon ICON_REMOVEALL_LINKS = SwingResourceManager.getIcon(MainTaskPane.class, "/Icons/removeAllLinks.png");
    private static final ImageIcon ICON_LINK_UP = SwingResourceManager.getIcon(MainTaskPane.class, "/Icons/linkUp.png");
    private static final ImageIcon ICON_LINK_DOWN = SwingResourceManager.getIcon(MainTaskPane.class, "/Icons/linkDown.png");

    /**
     * Owning page: every action opens its view, starts its search or sets the context
     * configuration through it, and the factory is fetched from it each time it is needed.
     */
    private final MainPage parent;

    /**
     * Each pane field stays null until its getter first builds it; after that the same instance,
     * with its buttons and popups, is reused by every open*View call. taskGroupRequirement is the
     * field behind getTaskGroupSBT.
     */
    private JXTaskPane taskGroupNo = null;
    private JXTaskPane taskGroupCommon = null;
    private JXTaskPane taskGroupCAN = null;
    private JXTaskPane taskGroupLIN = null;
    private JXTaskPane taskGroupFlexRay = null;
    private JXTaskPane taskGroupEthernet = null;
    private JXTaskPane taskGroupMOST = null;
    private JXTaskPane taskGroupMOSTMinor = null;
    private JXTaskPane taskGroupBAP = null;
    private JXTaskPane taskGroupRequirement = null;
    private JXTaskPane taskGroupQuality = null;
    private JXTaskPane taskGroupQualityMinor = null;
    private JXTaskPane taskGroupQualityExternal = null;
    private JXTaskPane taskGroupQualityWithoutReview = null;
    private JXTaskPane taskGroupReview = null;
    private JXTaskPane taskGroupLinks = null;
    private JXTaskPane taskGroupServices = null;
    
    /**
     * Set when the MOST pane is built, or created by getFblockAction if showMOSTFBlockView runs
     * first; a later build of the MOST pane replaces it with that pane's own button action.
     */
    private Action fblockAction;
    /**
     * Written by every OpenViewAction when it fires and read by runLastTaskAction; null until the
     * first such action has run.
     */
    protected Action lastTaskAction;
    
    /**
     * Loaded from EEDBProperties in the constructor; its order is the button order in the Links
     * pane, and it is changed in place by addLink, removeLink, moveLink and the remove-all menu
     * item.
     */
    private List<Link> links;

    /**
     * Action behind every task button, in one of three modes: an element detail search for
     * elementClass, a plain panel of panelType, or a configuration link selected by configName.
     * findLink matches Links against these three fields, so they must keep the values the action
     * was built with.
     */
    private class OpenViewAction extends AbstractActionExt {
        
        /**
         * Null for actions built from a PanelType, which then open the panel without starting a
         * search.
         */
        protected Class<? extends Nameable> elementClass;
        /**
         * Defaults to ElementDetail in the class-based constructor; the other two constructors
         * overwrite it.
         */
        protected PanelType panelType;
        /**
         * Only set when the action is built from a Link; a non-empty value switches
         * actionPerformed to the configuration branch.
         */
        protected String configName;
        
        private OpenViewAction(String name, Class<? extends Nameable> elementClass) {
            super(name);
            this.elementClass = elementClass;
            this.panelType = PanelType.ElementDetail;
        }
        
        /**
         * Chains to the class-based constructor for name and class, then copies the link's panel
         * type and configuration name over the ElementDetail default.
         */
        private OpenViewAction(Link link) {
            this(link.getName(), link.elementClass);
            this.panelType = link.panelType;
            this.configName = link.configName;
        }
        
        /**
         * Uses the panel type's title as the button text and passes a null class, so firing it
         * opens the panel without a search.
         */
        private OpenViewAction(PanelType panelType) {
            this(panelType.getTitle(), null);
            this.panelType = panelType;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Recorded before branching, so runLastTaskAction replays configuration selections as
            // well as view openings.
            lastTaskAction = this;
            // A configuration link changes the context configuration instead of opening a view;
            // the first Configuration found with that name is used, and nothing happens when the
            // factory is null or no configuration has that name.
            if (StringUtilities.notEmpty(configName)) {
                if (parent.getFactory() != null) {
                    Collection<Configuration> configs = parent.getFactory().readAllObjectsWithName(Configuration.class, configName);
                    if (!configs.isEmpty()) {
                        parent.setContextConfig(configs.iterator().next());
                    }
                }
            } else {
                // The panel is opened before the search is started on the detail panel, so for
                // ElementDetail actions the search runs against the view just shown.
                parent.openView(panelType);
                
                if (elementClass != null) {
                    parent.getDetailPanel().startSearching(elementClass);
                }
                
                // The two export panels get their table data refilled by setData on every open,
                // not only on the first one.
                if (panelType == PanelType.NetworkDataExport) {
                    parent.getNetworkExportPanel().getNetworkDataExportTableModel().setData();
                } else if (panelType == PanelType.ECUDataExport) {
                    parent.getECUExportPanel().getECUDataExportTableModel().setData();
                }
            }
        }
    }


    /**
     * Builds no panes; one of the open*View methods has to run before anything is shown.
     */
    public MainTaskPane(MainPage _parent) {
        super();
        this.parent = _parent;
        this.links = EEDBProperties.getTaskLinks();
    }

    /**
     * Replaces every pane with the untitled welcome pane that holds only a label.
     */
    public void openWelcomeView() {
        removeAll();
        add(getTaskGroupNo());
    }

    /**
     * Shows just the reduced MOST pane, built expanded, and the reduced analysis pane, built
     * collapsed.
     */
    public void openMOSTMinorView() {
        removeAll();
        add(getTaskGroupMOSTMinor());
        add(getTaskGroupQualityMinor());
    }

    /**
     * Fires the FBlock action directly with a null event, which OpenViewAction never reads; it
     * also becomes lastTaskAction like a button press.
     */
    public void showMOSTFBlockView() {
        getFblockAction().actionPerformed(null);
    }

    /**
     * Adds panes in a fixed order: Links first, then one pane per bus or service access flag on
     * the user, then Review and SBT panes by role, then Allgemein for everyone, and last exactly
     * one analysis pane. Example: an internal user lacking the Review role gets the six-entry pane
     * from getTaskGroupQualityWithoutReview, while any external user gets
     * getTaskGroupQualityExternal whatever their roles.
     */
    public void openUserView(UserAsRole user) {
        removeAll();

        add(getTaskGroupLinks());

        if (user.hasCanAccess()) {
            add(getTaskGroupCAN());
        }
        if (user.hasLinAccess()) {
            add(getTaskGroupLIN());
        }
        if (user.hasFlexRayAccess()) {
            add(getTaskGroupFlexRay());
        }
        if (user.hasEthernetAccess()) {
            add(getTaskGroupEthernet());
        }
        if (user.hasServiceAccess()) {
            add(getTaskGroupServices());
        }
        if (user.hasMostAccess()) {
            add(getTaskGroupMOST());
        }
        
        // Role checks use the factory from the main model, whereas the actions use
        // parent.getFactory().
        if (parent.getMainModel().getFactory().hasAccess(UserAsRole.ROLE.Review)) {
            add(getTaskGroupReview());
        }
        
        if (parent.getMainModel().getFactory().hasAccess(UserAsRole.ROLE.SBT)) {
            add(getTaskGroupSBT());
        }

        add(getTaskGroupCommon());

        if (user.isInternalUser()) {
            if (parent.getMainModel().getFactory().hasAccess(UserAsRole.ROLE.Review)) {
                add(getTaskGroupQuality());
            } else {
                add(getTaskGroupQualityWithoutReview());
            }
        } else {
            add(getTaskGroupQualityExternal());
        }

        // Lays the container out again after its children were replaced.
        validate();
    }

    /**
     * Uses the class display name from ElementResources as both button title and tooltip.
     */
    private Action makeAction(Class<? extends Nameable> pClass) {
        return makeAction(ElementResources.getName(pClass), ElementResources.getName(pClass), pClass);
    }

    /**
     * Custom button title, while the tooltip is still the class display name, e.g. title
     * "Botschaft" with the CANMessage class name as tooltip.
     */
    private Action makeAction(String pTitle, Class<? extends Nameable> pClass) {
        return makeAction(pTitle, ElementResources.getName(pClass), pClass);
    }

    /**
     * All class-based overloads end here; the icon comes from ElementResources for the class.
     */
    private Action makeAction(String pTitle, String pTooltiptext, Class<? extends Nameable> pClass) {
        Action action = new OpenViewAction(pTitle, pClass);
        action.putValue(Action.SMALL_ICON, ElementResources.getIcon(pClass));
        action.putValue(Action.SHORT_DESCRIPTION, pTooltiptext);
        return action;
    }
    
    /**
     * Title, icon and tooltip all come from the Link, so Links pane buttons look as the Link
     * defines them.
     */
    private Action makeAction(Link link) {
        Action action = new OpenViewAction(link);
        action.putValue(Action.SMALL_ICON, link.getIcon());
        action.putValue(Action.SHORT_DESCRIPTION, link.getTooltip());
        return action;
    }
    
    /**
     * Title, icon and tooltip all come from the PanelType, and no element class is set.
     */
    private Action makeAction(PanelType panelType) {
        Action action = new OpenViewAction(panelType);
        action.putValue(Action.SMALL_ICON, panelType.getIcon());
        action.putValue(Action.SHORT_DESCRIPTION, panelType.getTooltip());
        return action;
    }

    /**
     * Built collapsed and with setSpecial(true) styling; shown to every user by openUserView.
     */
    private JXTaskPane getTaskGroupCommon() {
        if (taskGroupCommon == null) {
            taskGroupCommon = new JXTaskPane();
            taskGroupCommon.setTitle("Allgemein");
            taskGroupCommon.setName("taskGroupCommon");
            taskGroupCommon.setSpecial(true);
            taskGroupCommon.setCollapsed(true);

            taskGroupCommon.add(makeAction(Configuration.class));
            taskGroupCommon.add(makeAction(User.class));
            taskGroupCommon.add(makeAction(PDUConstant.class));
            taskGroupCommon.add(makeAction(ExportSchedule.class));
            taskGroupCommon.add(makeAction(ReferenceExport.class));
            taskGroupCommon.add(makeAction(CopyList.class));
            taskGroupCommon.add(makeAction(ReviewMappingTable.class));
            taskGroupCommon.add(makeAction("Adressbereiche", IDRangeTable.class));

            // Every pane except the welcome pane gets its own listener instance so that releasing
            // the mouse on it collapses the others.
            taskGroupCommon.addMouseListener(new CollapseAllButMeMouseListerner());
            // Called after all buttons are added because it scans the buttons currently in the
            // content pane; a button added later would get no add-link popup.
            installAddLinkPopup(taskGroupCommon);
        }
        return taskGroupCommon;
    }

    /**
     * No title, expanded, one localized label, and neither a collapse listener nor popups.
     */
    private JXTaskPane getTaskGroupNo() {
        if (taskGroupNo == null) {
            taskGroupNo = new JXTaskPane();
            taskGroupNo.setName("taskGroupNo");
            taskGroupNo.setCollapsed(false);
            taskGroupNo.add(new JLabel(GUIResources.getString("MainPage.label.taskGroupNo")));
        }
        return taskGroupNo;
    }

    /**
     * The entries it shares with the LIN, FlexRay and Ethernet panes are separate action objects
     * per pane, so each button has its own popup and its own OpenViewAction.
     */
    private JXTaskPane getTaskGroupCAN() {
        if (taskGroupCAN == null) {
            taskGroupCAN = new JXTaskPane();
            taskGroupCAN.setTitle("CAN");
            taskGroupCAN.setName("taskGroupCAN");
            taskGroupCAN.setCollapsed(true);

            // Each class-based entry opens ElementDetail and searches that class; the same class
            // in several panes gives identical Links, so adding it from a second pane is ignored
            // as a duplicate.
            taskGroupCAN.add(makeAction(Function.class));
            taskGroupCAN.add(makeAction("F-Block", ProcessingModule.class));
            taskGroupCAN.add(makeAction("T-Modul", TransformationModule.class));

            taskGroupCAN.add(makeAction(ECU.class));

            taskGroupCAN.add(makeAction(CANBus.class));
            taskGroupCAN.add(makeAction(CANBusParameter.class));
            taskGroupCAN.add(makeAction(CANNMParameter.class));

            taskGroupCAN.add(makeAction(CANFrame.class));

            taskGroupCAN.add(makeAction("Botschaft", CANMessage.class));
            taskGroupCAN.add(makeAction("Struktur", MessageStructure.class));
            taskGroupCAN.add(makeAction(Signal.class));
            taskGroupCAN.add(makeAction(MOSTUnit.class));
            taskGroupCAN.add(makeAction("Codierung", SignalEncoding.class));

            taskGroupCAN.add(makeAction(TPChannelType.class));
            taskGroupCAN.add(makeAction(TPConnection.class));
            taskGroupCAN.add(makeAction(TPCANChannelParameter.class));
            taskGroupCAN.add(makeAction(TPCANNodeParameter.class));

            taskGroupCAN.add(makeAction(WUSFunctionCluster.class));

            taskGroupCAN.addMouseListener(new CollapseAllButMeMouseListerner());
            installAddLinkPopup(taskGroupCAN);
        }
        return taskGroupCAN;
    }

    /**
     * Same layout as the CAN pane, with LIN bus, schedule and frame classes and the LIN transport
     * parameter classes in place of the CAN ones.
     */
    private JXTaskPane getTaskGroupLIN() {
        if (taskGroupLIN == null) {
            taskGroupLIN = new JXTaskPane();
            taskGroupLIN.setName("taskGroupLIN");
            taskGroupLIN.setTitle("LIN");
            taskGroupLIN.setCollapsed(true);

            taskGroupLIN.add(makeAction(Function.class));
            taskGroupLIN.add(makeAction("F-Block", ProcessingModule.class));
            taskGroupLIN.add(makeAction("T-Modul", TransformationModule.class));

            taskGroupLIN.add(makeAction(ECU.class));
            taskGroupLIN.add(makeAction(LINBus.class));
            taskGroupLIN.add(makeAction("LIN Parameter", LINBusParameter.class));
            taskGroupLIN.add(makeAction("LIN Slave Parameter", LINSlaveParameter.class));
            taskGroupLIN.add(makeAction("LIN Schedule", LINSchedule.class));

            taskGroupLIN.add(makeAction("Kpl. Frame", LINComposedFrame.class));
            taskGroupLIN.add(makeAction("Frame", LINFrame.class));

            taskGroupLIN.add(makeAction("Struktur", MessageStructure.class));
            taskGroupLIN.add(makeAction(Signal.class));
            taskGroupLIN.add(makeAction(MOSTUnit.class));
            taskGroupLIN.add(makeAction("Codierung", SignalEncoding.class));

            taskGroupLIN.add(makeAction(TPChannelType.class));
            taskGroupLIN.add(makeAction(TPConnection.class));
            taskGroupLIN.add(makeAction(TPLINChannelParameter.class));
            taskGroupLIN.add(makeAction(TPLINNodeParameter.class));

            taskGroupLIN.add(makeAction(WUSFunctionCluster.class));

            taskGroupLIN.addMouseListener(new CollapseAllButMeMouseListerner());
            installAddLinkPopup(taskGroupLIN);
        }
        return taskGroupLIN;
    }

    /**
     * Same layout as the CAN pane, with FlexRay controller, cluster, channel, frame and PDU
     * entries and the FlexRay transport parameter classes.
     */
    private JXTaskPane getTaskGroupFlexRay() {
        if (taskGroupFlexRay == null) {
            taskGroupFlexRay = new JXTaskPane();
            taskGroupFlexRay.setName("taskGroupFlexRay");
            taskGroupFlexRay.setTitle("FlexRay");
            taskGroupFlexRay.setCollapsed(true);

            taskGroupFlexRay.add(makeAction(Function.class));
            taskGroupFlexRay.add(makeAction("F-Block", ProcessingModule.class));
            taskGroupFlexRay.add(makeAction("T-Modul", TransformationModule.class));

            taskGroupFlexRay.add(makeAction(ECU.class));

            taskGroupFlexRay.add(makeAction("lok. Parameter", FlexRayControllerParameter.class));

            taskGroupFlexRay.add(makeAction("Cluster", FlexRayCluster.class));
            taskGroupFlexRay.add(makeAction("glob. Parameter", FlexRayClusterParameter.class));
            taskGroupFlexRay.add(makeAction("Channel", FlexRayChannel.class));

            taskGroupFlexRay.add(makeAction(FlexRayFrame.class));
            taskGroupFlexRay.add(makeAction(PDU.class));

            taskGroupFlexRay.add(makeAction("Struktur", MessageStructure.class));
            taskGroupFlexRay.add(makeAction(Signal.class));
            taskGroupFlexRay.add(makeAction(MOSTUnit.class));
            taskGroupFlexRay.add(makeAction("Codierung", SignalEncoding.class));

            taskGroupFlexRay.add(makeAction(TPChannelType.class));
            taskGroupFlexRay.add(makeAction(TPConnection.class));
            taskGroupFlexRay.add(makeAction(TPFRChannelParameter.class));
            taskGroupFlexRay.add(makeAction(TPFRNodeParameter.class));

            taskGroupFlexRay.add(makeAction(WUSFunctionCluster.class));

            taskGroupFlexRay.addMouseListener(new CollapseAllButMeMouseListerner());
            installAddLinkPopup(taskGroupFlexRay);
        }
        return taskGroupFlexRay;
    }

    /**
     * Same layout as the other bus panes, with Ethernet cluster, bus, module, port, frame and PDU
     * entries and only the two generic transport entries.
     */
    private JXTaskPane getTaskGroupEthernet() {
        if (taskGroupEthernet == null) {
            taskGroupEthernet = new JXTaskPane();
            taskGroupEthernet.setName("taskGroupEthernet");
            taskGroupEthernet.setTitle("Ethernet");
            taskGroupEthernet.setCollapsed(true);

            taskGroupEthernet.add(makeAction(Function.class));
            taskGroupEthernet.add(makeAction("F-Block", ProcessingModule.class));
            taskGroupEthernet.add(makeAction("T-Modul", TransformationModule.class));
            taskGroupEthernet.add(makeAction(ECU.class));
            taskGroupEthernet.add(makeAction(EthernetCluster.class));
            taskGroupEthernet.add(makeAction(EthernetBus.class));
            taskGroupEthernet.add(makeAction(EthernetModule.class));
            taskGroupEthernet.add(makeAction(ECUPortParameter.class));
            taskGroupEthernet.add(makeAction(SwitchPortParameter.class));

            taskGroupEthernet.add(makeAction(EthernetFrame.class));
            taskGroupEthernet.add(makeAction(EthernetPDU.class));

            taskGroupEthernet.add(makeAction("Struktur", MessageStructure.class));
            taskGroupEthernet.add(makeAction(Signal.class));
            taskGroupEthernet.add(makeAction(MOSTUnit.class));
            taskGroupEthernet.add(makeAction("Codierung", SignalEncoding.class));

            taskGroupEthernet.add(makeAction(TPChannelType.class));
            taskGroupEthernet.add(makeAction(TPConnection.class));

            taskGroupEthernet.add(makeAction(WUSFunctionCluster.class));

            taskGroupEthernet.addMouseListener(new CollapseAllButMeMouseListerner());
            installAddLinkPopup(taskGroupEthernet);
        }
        return taskGroupEthernet;
    }

    /**
     * Built like the other bus panes but around MOST classes; its first entry names the same
     * global ECU class that is imported, fully qualified.
     */
    private JXTaskPane getTaskGroupMOST() {
        if (taskGroupMOST == null) {
            taskGroupMOST = new JXTaskPane();
            taskGroupMOST.setTitle("MOST");
            taskGroupMOST.setName("taskGroupMOST");
            taskGroupMOST.setCollapsed(true);

            taskGroupMOST.add(makeAction(de.evrirel.eedb.network.businessobjects.global.ECU.class));
            taskGroupMOST.add(makeAction("MOST V-Modul", MOSTProcessingModule.class));
            taskGroupMOST.add(makeAction("T-Modul", TransformationModule.class));
            taskGroupMOST.add(makeAction(MOSTBus.class));
            // Kept in fblockAction as well as added, so showMOSTFBlockView fires the very action
            // behind this pane's FBlock button.
            fblockAction = makeAction("FBlock", MOSTFBlock.class);
            taskGroupMOST.add(fblockAction);
            taskGroupMOST.add(makeAction("FGruppe", MOSTFunctionGroup.class));
            taskGroupMOST.add(makeAction("Funktion", MOSTFunction.class));
            taskGroupMOST.add(makeAction("Parameter", MOSTParameter.class));
            taskGroupMOST.add(makeAction(Signal.class));
            taskGroupMOST.add(makeAction(MOSTUnit.class));
            
            taskGroupMOST.add(makeAction(WUSFunctionCluster.class));
            
            taskGroupMOST.addMouseListener(new CollapseAllButMeMouseListerner());
            installAddLinkPopup(taskGroupMOST);
        }
        return taskGroupMOST;
    }

    /**
     * Stored in taskGroupRequirement and shown only with the SBT role; setSpecial(false) keeps the
     * plain pane styling.
     */
    private JXTaskPane getTaskGroupSBT() {
        if (taskGroupRequirement == null) {
            taskGroupRequirement = new JXTaskPane();

            taskGroupRequirement.setTitle("SBT-Vorgabe");
            taskGroupRequirement.setName("taskGroupRequirement");
            taskGroupRequirement.setCollapsed(true);
            taskGroupRequirement.setSpecial(false);

            taskGroupRequirement.add(makeAction(SignalImportRequirement.class));
            taskGroupRequirement.add(makeAction(SignalDeleteRequirement.class));
            taskGroupRequirement.add(makeAction(CommunicationPortRequirement.class));
            taskGroupRequirement.add(makeAction(ProtectionPortRequirement.class));
            taskGroupRequirement.add(makeAction(SecurityPortRequirement.class));
            
            taskGroupRequirement.addMouseListener(new CollapseAllButMeMouseListerner());
            installAddLinkPopup(taskGroupRequirement);
        }
        return taskGroupRequirement;
    }

    /**
     * Shown only with the Review role; apart from its entries it also drives two toolbar buttons
     * through a property listener.
     */
    private JXTaskPane getTaskGroupReview() {
        if (taskGroupReview == null) {
            taskGroupReview = new JXTaskPane();
            taskGroupReview.setTitle("Review");
            taskGroupReview.setName("taskGroupReview");
            taskGroupReview.setCollapsed(true);
            
            // Runs on every property change of this pane, not only collapse changes, and shows the
            // toolbar buttons "copyElement" and "compareElement" only while the pane is collapsed,
            // hiding them while it is expanded.
            taskGroupReview.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    AbstractButton lCopyButton = MainToolBarBuilder.getButton("copyElement");
                    // MainToolBarBuilder.getButton may return null, so each button is touched only
                    // when found.
                    if (lCopyButton != null) {
                        lCopyButton.setVisible(taskGroupReview.isCollapsed());
                    }
                    
                    AbstractButton lCompareButton = MainToolBarBuilder.getButton("compareElement");
                    if (lCompareButton != null) {
                        lCompareButton.setVisible(taskGroupReview.isCollapsed());
                    }
                }
            });

            taskGroupReview.add(makeAction(Vehicle.class));
            taskGroupReview.add(makeAction("Steuergerät", EcuType.class));
            taskGroupReview.add(makeAction(Bussystem.class));
            taskGroupReview.add(makeAction(Requirement.class));
            taskGroupReview.add(makeAction("Kategorie", RequirementCategory.class));
            taskGroupReview.add(makeAction("Modul", RequirementModule.class));
            taskGroupReview.add(makeAction(Review.class));
            
            taskGroupReview.addMouseListener(new CollapseAllButMeMouseListerner());
            installAddLinkPopup(taskGroupReview);
        }
        return taskGroupReview;
    }

    /**
     * Built like the other panes, with BAP classes and CANMessage under the title "Botschaft".
     */
    private JXTaskPane getTaskGroupBAP() {
        if (taskGroupBAP == null) {
            taskGroupBAP = new JXTaskPane();
            taskGroupBAP.setTitle("BAP");
            taskGroupBAP.setName("taskGroupBAP");
            taskGroupBAP.setCollapsed(true);

            taskGroupBAP.add(makeAction("ASG", BAPALsg.class));
            taskGroupBAP.add(makeAction("FSG", BAPFLsg.class));
            taskGroupBAP.add(makeAction("Botschaft", CANMessage.class));
            taskGroupBAP.add(makeAction("Fct-Cat", BAPFBlock.class));
            taskGroupBAP.add(makeAction("Funktion", BAPFunction.class));
            taskGroupBAP.add(makeAction("Parameter", BAPParameter.class));
            taskGroupBAP.add(makeAction(MOSTUnit.class));

            taskGroupBAP.addMouseListener(new CollapseAllButMeMouseListerner());
            installAddLinkPopup(taskGroupBAP);
        }
        return taskGroupBAP;
    }

    /**
     * Expanded, special styling and localized titles for two entries; no add-link popup is
     * installed, so its buttons offer no way to add a link.
     */
    private JXTaskPane getTaskGroupMOSTMinor() {
        if (taskGroupMOSTMinor == null) {
            taskGroupMOSTMinor = new JXTaskPane();
            taskGroupMOSTMinor.setTitle("MOST");
            taskGroupMOSTMinor.setName("taskGroupMOSTMinor");
            taskGroupMOSTMinor.setSpecial(true);
            taskGroupMOSTMinor.setCollapsed(false);

            taskGroupMOSTMinor.add(makeAction(GUIResources.getString("MainPage.label.catalog"), FunctionCatalogAttributes.class));
            taskGroupMOSTMinor.add(makeAction("FBlock", MOSTFBlock.class));
            taskGroupMOSTMinor.add(makeAction(GUIResources.getString("MainPage.label.function"), MOSTFunction.class));
            taskGroupMOSTMinor.add(makeAction("Parameter", MOSTParameter.class));
            taskGroupMOSTMinor.add(makeAction(Signal.class));
            taskGroupMOSTMinor.add(makeAction(MOSTUnit.class));

            taskGroupMOSTMinor.addMouseListener(new CollapseAllButMeMouseListerner());
        }
        return taskGroupMOSTMinor;
    }

    /**
     * Four analysis panels, built collapsed and without an add-link popup, like the reduced MOST
     * pane it is shown with.
     */
    private JXTaskPane getTaskGroupQualityMinor() {
        if (taskGroupQualityMinor == null) {
            taskGroupQualityMinor = new JXTaskPane();
            taskGroupQualityMinor.setTitle(GUIResources.getString("MainPage.label.analysis"));
            taskGroupQualityMinor.setName("taskGroupQualityMinor");
            taskGroupQualityMinor.setSpecial(true);
            taskGroupQualityMinor.setCollapsed(true);

            taskGroupQualityMinor.add(makeAction(MainPage.PanelType.Checks));
            taskGroupQualityMinor.add(makeAction(MainPage.PanelType.Identifier));
            taskGroupQualityMinor.add(makeAction(MainPage.PanelType.References));
            taskGroupQualityMinor.add(makeAction(MainPage.PanelType.Merging));

            taskGroupQualityMinor.addMouseListener(new CollapseAllButMeMouseListerner());
        }
        return taskGroupQualityMinor;
    }

    /**
     * Ten panel entries for internal users with the Review role; the two export entries also
     * refill their tables when opened.
     */
    private JXTaskPane getTaskGroupQuality() {
        if (taskGroupQuality == null) {
            taskGroupQuality = new JXTaskPane();
            taskGroupQuality.setTitle(GUIResources.getString("MainPage.label.analysis"));
            taskGroupQuality.setName("taskGroupQuality");
            taskGroupQuality.setSpecial(true);
            taskGroupQuality.setCollapsed(true);

            taskGroupQuality.add(makeAction(MainPage.PanelType.Topology));
            taskGroupQuality.add(makeAction(MainPage.PanelType.SignalPath));
            taskGroupQuality.add(makeAction(MainPage.PanelType.Checks));
            taskGroupQuality.add(makeAction(MainPage.PanelType.Identifier));
            taskGroupQuality.add(makeAction(MainPage.PanelType.References));
            taskGroupQuality.add(makeAction(MainPage.PanelType.EcuAddressInfo));
            taskGroupQuality.add(makeAction(MainPage.PanelType.Reminder));
            taskGroupQuality.add(makeAction(MainPage.PanelType.NetworkDataExport));
            taskGroupQuality.add(makeAction(MainPage.PanelType.ECUDataExport));
            taskGroupQuality.add(makeAction(MainPage.PanelType.NumberElements));

            taskGroupQuality.addMouseListener(new CollapseAllButMeMouseListerner());
            installAddLinkPopup(taskGroupQuality);
        }
        return taskGroupQuality;
    }

    /**
     * The first six entries of the full analysis pane, shown to internal users without the Review
     * role.
     */
    private JXTaskPane getTaskGroupQualityWithoutReview()
    {
        if (taskGroupQualityWithoutReview == null)
        {
            taskGroupQualityWithoutReview = new JXTaskPane();
            taskGroupQualityWithoutReview.setTitle(GUIResources.getString("MainPage.label.analysis"));
            taskGroupQualityWithoutReview.setName("taskGroupQualityWithoutReview");
            taskGroupQualityWithoutReview.setSpecial(true);
            taskGroupQualityWithoutReview.setCollapsed(true);

            taskGroupQualityWithoutReview.add(makeAction(MainPage.PanelType.Topology));
            taskGroupQualityWithoutReview.add(makeAction(MainPage.PanelType.SignalPath));
            taskGroupQualityWithoutReview.add(makeAction(MainPage.PanelType.Checks));
            taskGroupQualityWithoutReview.add(makeAction(MainPage.PanelType.Identifier));
            taskGroupQualityWithoutReview.add(makeAction(MainPage.PanelType.References));
            taskGroupQualityWithoutReview.add(makeAction(MainPage.PanelType.EcuAddressInfo));

            taskGroupQualityWithoutReview.addMouseListener(new CollapseAllButMeMouseListerner());
            installAddLinkPopup(taskGroupQualityWithoutReview);
        }
        return taskGroupQualityWithoutReview;
    }

    /**
     * Same six entries as getTaskGroupQualityWithoutReview but a separate pane instance, used for
     * every user who is not internal.
     */
    private JXTaskPane getTaskGroupQualityExternal() {
        if (taskGroupQualityExternal == null) {
            taskGroupQualityExternal = new JXTaskPane();
            taskGroupQualityExternal.setName("taskGroupQualityExternal");
            taskGroupQualityExternal.setTitle(GUIResources.getString("MainPage.label.analysis"));
            taskGroupQualityExternal.setSpecial(true);
            taskGroupQualityExternal.setCollapsed(true);

            taskGroupQualityExternal.add(makeAction(MainPage.PanelType.Topology));
            taskGroupQualityExternal.add(makeAction(MainPage.PanelType.SignalPath));
            taskGroupQualityExternal.add(makeAction(MainPage.PanelType.Checks));
            taskGroupQualityExternal.add(makeAction(MainPage.PanelType.Identifier));
            taskGroupQualityExternal.add(makeAction(MainPage.PanelType.References));
            taskGroupQualityExternal.add(makeAction(MainPage.PanelType.EcuAddressInfo));

            taskGroupQualityExternal.addMouseListener(new CollapseAllButMeMouseListerner());
            installAddLinkPopup(taskGroupQualityExternal);
        }
        return taskGroupQualityExternal;
    }
    
    /**
     * Shown with service access; entries for the service model classes.
     */
    private JXTaskPane getTaskGroupServices() {
        if (taskGroupServices == null) {
            taskGroupServices = new JXTaskPane();
            taskGroupServices.setName("taskGroupServices");
            taskGroupServices.setTitle("Services");
            taskGroupServices.setCollapsed(true);
            
            taskGroupServices.add(makeAction(Service.class));
            taskGroupServices.add(makeAction(Property.class));
            taskGroupServices.add(makeAction(RemoteProcedureCall.class));
            taskGroupServices.add(makeAction(Event.class));
            taskGroupServices.add(makeAction(EventGroup.class));
            taskGroupServices.add(makeAction(AbstractDataType.class));
            
            taskGroupServices.addMouseListener(new CollapseAllButMeMouseListerner());
            installAddLinkPopup(taskGroupServices);
        }
        return taskGroupServices;
    }
    
    /**
     * The field is assigned before updateTaskGroupLinks runs, so that method's own call to
     * getTaskGroupLinks returns this pane instead of building another one.
     */
    private JXTaskPane getTaskGroupLinks() {
        if (taskGroupLinks == null) {
            taskGroupLinks = new JXTaskPane();
            taskGroupLinks.setName("taskGroupLinks");
            taskGroupLinks.setTitle("Links");
            taskGroupLinks.setCollapsed(true);
            
            updateTaskGroupLinks();
            
            // Gets no add-link popup; its buttons get the remove and move popup from
            // updateTaskGroupLinks instead.
            taskGroupLinks.addMouseListener(new CollapseAllButMeMouseListerner());
        }
        return taskGroupLinks;
    }
    
    /**
     * Rebuilds the Links pane from scratch: every old button is removed and one button with its
     * own popup is made per list entry, in list order, so the pane always matches the list after
     * the call.
     */
    private void updateTaskGroupLinks() {
        getTaskGroupLinks().removeAll();
        for (Link link : links) {
            // The cast relies on JXTaskPane.add(Action) returning the JButton it creates for the
            // action.
            JButton button = (JButton) taskGroupLinks.add(makeAction(link));
            installRemoveLinkPopup(button, link);
        }
        // The list is handed back after every rebuild, so all edits to links pass through here.
        EEDBProperties.setTaskLinks(links);
    }

    /**
     * Collapses every child except the given pane; with null, every child is collapsed. Each child
     * is cast to JXTaskPane, which holds because every open*View method adds only task panes.
     */
    public void collapseAllOthersButNotMe(JXTaskPane taskpane) {
        for (int i = 0; i < getComponents().length; i++) {
            if (taskpane == null || !taskpane.equals(getComponent(i))) {
                ((JXTaskPane) getComponent(i)).setCollapsed(true);
            }
        }
    }

    /**
     * Only mouseReleased does anything; the other four callbacks are empty.
     */
    private class CollapseAllButMeMouseListerner implements MouseListener {

        public void mouseClicked(MouseEvent pE) {
        }

        public void mouseEntered(MouseEvent pE) {
        }

        public void mouseExited(MouseEvent pE) {
        }

        public void mousePressed(MouseEvent pE) {
        }

        public void mouseReleased(MouseEvent pE) {
            // The event source is the pane the listener was added to, so that pane stays as it is
            // and all others collapse.
            collapseAllOthersButNotMe((JXTaskPane) pE.getSource());
        }
    }
    
    /**
     * Scans the buttons currently in the content pane and gives each one an add-link popup; labels
     * and other components are skipped.
     */
    private void installAddLinkPopup(JXTaskPane taskPane) {
        for (Component c : taskPane.getContentPane().getComponents()) {
            if (c instanceof JButton) {
                installAddLinkPopup((JButton) c);
            }
        }
    }
    
    /**
     * Buttons whose action is not an OpenViewAction are left without a popup. Every popup is its
     * own instance bound to that button's action.
     */
    private void installAddLinkPopup(JButton button) {
        if (button.getAction() instanceof OpenViewAction) {
            final OpenViewAction action = (OpenViewAction) button.getAction();
            
            JPopupMenu popup = new JPopupMenu();
            popup.setName("popup");
            JMenuItem itemAddLink = new JMenuItem("Zu Links hinzufügen", ICON_ADD_LINK);
            itemAddLink.setName("addLink");
            itemAddLink.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The lookup runs at click time against the current list, so a button whose
                    // link already exists adds nothing.
                    Link link = findLink(action);
                    if (link == null) {
                        // The new Link takes the class and panel type but no configuration name;
                        // e.g. the CAN "Botschaft" button yields a Link for CANMessage with
                        // ElementDetail.
                        MainTaskPane.this.addLink(new Link(action.elementClass, action.panelType));
                    }
                }
            });
            popup.add(itemAddLink);
            button.setComponentPopupMenu(popup);
        }
    }
    
    /**
     * Gives a Links pane button a popup with remove, remove all, a separator, and move up and
     * down; configuration links whose configuration exists also get jump-to entries.
     */
    private void installRemoveLinkPopup(JButton button, Link link) {
        if (button.getAction() instanceof OpenViewAction) {
            final OpenViewAction action = (OpenViewAction) button.getAction();
            
            JPopupMenu popup = new JPopupMenu();
            popup.setName("popup");
            JMenuItem itemRemove = new JMenuItem("Link entfernen", ICON_REMOVE_LINK);
            itemRemove.setName("itemRemove");
            itemRemove.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Looks the link up again from the action at click time instead of using the
                    // parameter, and does nothing if no entry matches.
                    Link link = findLink(action);
                    if (link != null) {
                        MainTaskPane.this.removeLink(link);
                    }
                }
            });
            JMenuItem itemRemoveAll = new JMenuItem("Alle Links entfernen", ICON_REMOVEALL_LINKS);
            itemRemoveAll.setName("itemRemoveAll");
            itemRemoveAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                // With an empty list no dialog appears; otherwise the list is cleared only on a
                // YES answer, then the pane is rebuilt and updateUI refreshes its look.
                if (!links.isEmpty() && (EEDBOptionPane.showConfirmDialog("ConfirmRemoveLinks") == JOptionPane.YES_OPTION)) {
                        links.clear();
                        updateTaskGroupLinks();
                        getTaskGroupLinks().updateUI();
                    }
                }
            });
            JMenuItem itemUp = new JMenuItem("Nach oben", ICON_LINK_UP);
            itemUp.setName("itemUp");
            itemUp.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Link link = findLink(action);
                    if (link != null) {
                        // -1 moves the link one place toward the top; moveLink ignores a move past
                        // either end of the list.
                        MainTaskPane.this.moveLink(link, -1);
                    }
                }
            });
            JMenuItem itemDown = new JMenuItem("Nach unten", ICON_LINK_DOWN);
            itemDown.setName("itemDown");
            itemDown.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Link link = findLink(action);
                    if (link != null) {
                        // +1 moves the link one place toward the bottom, with the same bounds
                        // check.
                        MainTaskPane.this.moveLink(link, +1);
                    }
                }
            });
            JSeparator sep = new JSeparator();
            sep.setName("sep");
            popup.add(itemRemove);
            popup.add(itemRemoveAll);
            popup.add(sep);
            popup.add(itemUp);
            popup.add(itemDown);
            button.setComponentPopupMenu(popup);
            
            // Needs a configuration link and a non-null factory; the first Configuration with the
            // link's name is used. The entries reflect the configurations found when the button
            // was built, and every rebuild of the pane builds them again.
            if (link.isConfigLink() && parent.getFactory() != null) {
                Collection<Configuration> configs = parent.getFactory().readAllObjectsWithName(Configuration.class, link.getName());
                if (!configs.isEmpty()) {
                    Configuration cfg = configs.iterator().next();
                    JSeparator sep2 = new JSeparator();
                    sep2.setName("sep2");
                    popup.add(sep2);
                    // Adds four jump-to entries with the labels shown, each bound to the found
                    // configuration.
                    parent.addJumpToMenuItem(14, "Prüfungen", popup, cfg);
                    parent.addJumpToMenuItem(22, "ToDo Managment", popup, cfg);
                    parent.addJumpToMenuItem(21, "SVA-Pilot", popup, cfg);
                    parent.addJumpToMenuItem(12, "Konfigurationstabelle", popup, cfg);
                }
            }
        }
    }
    
    /**
     * Null is ignored and there is no duplicate check here, so callers look the link up first. The
     * button made here is dropped again when updateTaskGroupLinks clears and rebuilds the pane,
     * leaving one button per list entry.
     */
    private void addLink(Link link) {
        if (link != null) {
            links.add(link);
            JButton button = (JButton) getTaskGroupLinks().add(makeAction(link));
            installRemoveLinkPopup(button, link);
            updateTaskGroupLinks();
        }
    }
    
    /**
     * Matching uses the list's equals-based contains and remove; the pane is rebuilt only when
     * something was actually removed.
     */
    private void removeLink(Link link) {
        if (links.contains(link)) {
            links.remove(link);
            updateTaskGroupLinks();
        }
    }
    
    /**
     * Swaps the link with its neighbour pos places away. Example: links [A, B, C] and moving C by
     * -1 gives i=2 and target 1, both in range, so the list becomes [A, C, B]; moving A by -1
     * gives target -1 and changes nothing.
     */
    private void moveLink(Link link, int pos) {
        if (link == null) {
            return;
        }
        int i = links.indexOf(link);
        if ((i != -1) && ((i+pos) >= 0) && ((i+pos) < links.size())) {
            Collections.swap(links, i, i+pos);
            updateTaskGroupLinks();
        }
    }
    
    /**
     * The match uses the action's class, panel type and configuration name together, as decided by
     * Link.findLink.
     */
    private Link findLink(final OpenViewAction action) {
        return Link.findLink(links, action.elementClass, action.panelType, action.configName);
    }
    
    /**
     * Public entry for configuration links: null is ignored, and a link is added only when none
     * matches the configuration's name with null class and panel type.
     */
    public void addLink(Configuration cfg) {
        if (cfg == null) {
            return;
        }
        Link link = Link.findLink(links, null, null, cfg.getName());
        if (link == null) {
            addLink(new Link(cfg.getName()));
        }
    }

    /**
     * Run when a factory is set, so links that Link.computeObsoleteLinks reports for it are
     * dropped before use.
     */
    public void initFactory(Factory fct) {
        removeObsoleteLinks(fct);
    }

    /**
     * Every removal rebuilds the Links pane and hands the list back to EEDBProperties, once per
     * obsolete link.
     */
    private void removeObsoleteLinks(Factory fct) {
        for (Link link : Link.computeObsoleteLinks(fct, links)) {
            removeLink(link);
        }
    }
    
    /**
     * Does nothing before any view action has fired; otherwise fires the last action again with a
     * null event.
     */
    public void runLastTaskAction() {
        if (lastTaskAction != null) {
            lastTaskAction.actionPerformed(null);
        }
    }

    /**
     * Creates a detached FBlock action when the MOST pane has not been built yet; such an action
     * has title, icon and tooltip but no button of its own.
     */
    private final Action getFblockAction() {
        if (fblockAction == null) {
            fblockAction = makeAction("FBlock", MOSTFBlock.class);
        }
        return fblockAction;
    }
}
