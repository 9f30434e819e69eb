/*
 * Builds and runs the application's main window: the constructor ties menu bar rebuilding to the
 * MainModel's "factory" and "configuration" changes, and build() must then be called to create the
 * content, size and center the frame, set its icon and install the exit handling. Context help is
 * shared by all windows through static state: a lazily created HelpBroker and HelpSet, plus a
 * class-to-help-id table that enableHelp reads to attach the F1 help target of a panel. Closing
 * the window goes through a confirmation dialog and then aboutToExitApplication, which in MOST
 * editor mode may first save the open XML file and only lets the MainModel shut down if that save
 * was not cancelled.
 */
package de.evrirel.eedb.network.ui;

import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.ui.can.panels.CANBusParameterUIDetails;
import de.evrirel.eedb.network.ui.can.panels.CANBusUIDBC;
import de.evrirel.eedb.network.ui.can.panels.CANBusUIDetails;
import de.evrirel.eedb.network.ui.can.panels.CANBusUIIDMapping;
import de.evrirel.eedb.network.ui.can.panels.CANBusUITriggerings;
import de.evrirel.eedb.network.ui.can.panels.CANFrameUIDetails;
import de.evrirel.eedb.network.ui.can.panels.CANMessageStructureUIConstants;
import de.evrirel.eedb.network.ui.can.panels.CANMessageStructureUIDetails;
import de.evrirel.eedb.network.ui.can.panels.CANMessageUIDetails;
import de.evrirel.eedb.network.ui.can.panels.CANNMParameterUIDetails;
import de.evrirel.eedb.network.ui.can.panels.CANProcessingModuleUIDetails;
import de.evrirel.eedb.network.ui.can.panels.CANSignalPositionUIIdent;
import de.evrirel.eedb.network.ui.can.panels.CANSignalUIDBC;
import de.evrirel.eedb.network.ui.can.panels.CANTPChannelParameterUIDetails;
import de.evrirel.eedb.network.ui.can.panels.CANTPNodeParameterUIDetails;
import de.evrirel.eedb.network.ui.can.panels.PDUUIDetails;
import de.evrirel.eedb.network.ui.can.panels.SignalEncodingUIIdent;
import de.evrirel.eedb.network.ui.can.panels.SignalUIDetails;
import de.evrirel.eedb.network.ui.can.panels.TPConnectionUIDetails;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksUI;
import de.evrirel.eedb.network.ui.checks.ExportChecksDetailsUI;
import de.evrirel.eedb.network.ui.checks.NumberOfElementsUI;
import de.evrirel.eedb.network.ui.configuration.panels.ConfigurationDefaultValuesUI;
import de.evrirel.eedb.network.ui.configuration.panels.ConfigurationSVAPilotUI;
import de.evrirel.eedb.network.ui.configuration.panels.ConfigurationSVAToDoUI;
import de.evrirel.eedb.network.ui.configuration.panels.ConfigurationUIConfigTable;
import de.evrirel.eedb.network.ui.configuration.panels.ConfigurationUITopology;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.ecuaddressinfo.EcuAddressInformationUI;
import de.evrirel.eedb.network.ui.ethernet.panels.CPUPortParameterUIDetails;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetBusUIDetails;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetBusUITriggerings;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetClusterUIDetails;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetFrameUIDetails;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetModuleUIDetails;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetPDUUIDetails;
import de.evrirel.eedb.network.ui.ethernet.panels.SwitchPortParameterUIDetails;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayChannelUITriggerings;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayClusterParameterUIDetailsHigh;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayClusterParameterUIDetailsLow;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayClusterUIDetails;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayControllerParameterUIDetailsHigh;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayControllerParameterUIDetailsLow;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayFrameUIDetails;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayTPChannelParameterUIDetails;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayTPNodeParameterUIDetails;
import de.evrirel.eedb.network.ui.gateway.panels.ModuleUIPorts;
import de.evrirel.eedb.network.ui.gateway.panels.TPTransformationUIDetails;
import de.evrirel.eedb.network.ui.gateway.panels.TransformationModule_Auf1_UIDetails;
import de.evrirel.eedb.network.ui.gateway.panels.TransformationModule_AusN_UIDetails;
import de.evrirel.eedb.network.ui.gateway.panels.TransformationModule_Zu1_UIDetails;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.general.panels.ModuleUIBusses;
import de.evrirel.eedb.network.ui.global.panels.BusUIConsistencyTestCAN;
import de.evrirel.eedb.network.ui.global.panels.BusUIConsistencyTestFlexRay;
import de.evrirel.eedb.network.ui.global.panels.BusUIConsistencyTestLIN;
import de.evrirel.eedb.network.ui.global.panels.CopyListUIIdent;
import de.evrirel.eedb.network.ui.global.panels.ECUUIDetails;
import de.evrirel.eedb.network.ui.global.panels.ECUUINetwork;
import de.evrirel.eedb.network.ui.global.panels.ECUUITP;
import de.evrirel.eedb.network.ui.global.panels.ECUUITimeout;
import de.evrirel.eedb.network.ui.global.panels.FBlockVersionUIIdent;
import de.evrirel.eedb.network.ui.global.panels.FunctionUIDetails;
import de.evrirel.eedb.network.ui.global.panels.FunctionVersionUIIdent;
import de.evrirel.eedb.network.ui.global.panels.IDRangeTableUI;
import de.evrirel.eedb.network.ui.global.panels.PDUConstantUIIdent;
import de.evrirel.eedb.network.ui.global.panels.UserUIDetails;
import de.evrirel.eedb.network.ui.global.panels.UserUIIdentification;
import de.evrirel.eedb.network.ui.identifier.IdentifierUI;
import de.evrirel.eedb.network.ui.lin.panels.LINBusParameterUIDetails;
import de.evrirel.eedb.network.ui.lin.panels.LINBusUIDetails;
import de.evrirel.eedb.network.ui.lin.panels.LINBusUILDF;
import de.evrirel.eedb.network.ui.lin.panels.LINComposedFrameUIDetails;
import de.evrirel.eedb.network.ui.lin.panels.LINDiagnosticFrameUIDetails;
import de.evrirel.eedb.network.ui.lin.panels.LINDiagnosticFrameVersionUIIdent;
import de.evrirel.eedb.network.ui.lin.panels.LINFrameUIDetails;
import de.evrirel.eedb.network.ui.lin.panels.LINScheduleUIDetails;
import de.evrirel.eedb.network.ui.lin.panels.LINSlaveParameterUIDetails;
import de.evrirel.eedb.network.ui.lin.panels.LINTPChannelParameterUIDetails;
import de.evrirel.eedb.network.ui.lin.panels.LINTPNodeParameterUIDetails;
import de.evrirel.eedb.network.ui.merging.MOSTEditorMergeUI;
import de.evrirel.eedb.network.ui.most.panels.BAPASgUIDetails;
import de.evrirel.eedb.network.ui.most.panels.BAPFBlockUIDetails;
import de.evrirel.eedb.network.ui.most.panels.BAPFSgUIDetails;
import de.evrirel.eedb.network.ui.most.panels.BAPFunctionUIDetails;
import de.evrirel.eedb.network.ui.most.panels.BAPParameterUIProtocol;
import de.evrirel.eedb.network.ui.most.panels.MOSTBusUIKMatrix;
import de.evrirel.eedb.network.ui.most.panels.MOSTFBlockUIDetails;
import de.evrirel.eedb.network.ui.most.panels.MOSTFBlockVersionUIIdent;
import de.evrirel.eedb.network.ui.most.panels.MOSTFunctionGroupUIDetails;
import de.evrirel.eedb.network.ui.most.panels.MOSTFunctionUIDetails;
import de.evrirel.eedb.network.ui.most.panels.MOSTParameterUIProtocol;
import de.evrirel.eedb.network.ui.most.panels.MOSTProcessingModuleUIDetails;
import de.evrirel.eedb.network.ui.most.panels.MOSTUnitUIIdent;
import de.evrirel.eedb.network.ui.most.panels.OpTypeUI;
import de.evrirel.eedb.network.ui.most.panels.SharedFunctionReferencesUI;
import de.evrirel.eedb.network.ui.most.panels.SharedParameterReferencesUI;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterBooleanPropertyUIJG;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterStringPropertyUI;
import de.evrirel.eedb.network.ui.most.subpanels.most.FloatNumberPropertyPanel;
import de.evrirel.eedb.network.ui.most.subpanels.most.IntegerNumberPropertyPanel;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterBitFieldPropertyUIJG;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterEnumerationPropertyUIJG;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterNumberPropertyJG;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterShortStreamPropertyJG;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterStreamPropertyNewUI;
import de.evrirel.eedb.network.ui.review.panels.BussystemUIIdent;
import de.evrirel.eedb.network.ui.review.panels.ECUDataExportUI;
import de.evrirel.eedb.network.ui.review.panels.EcuTypeUIIdent;
import de.evrirel.eedb.network.ui.review.panels.InterfaceMappingUIIDent;
import de.evrirel.eedb.network.ui.review.panels.InterfaceUIIdent;
import de.evrirel.eedb.network.ui.review.panels.NetworkDataExportUI;
import de.evrirel.eedb.network.ui.review.panels.ReminderPanel;
import de.evrirel.eedb.network.ui.review.panels.RequirementCategoryUIIdent;
import de.evrirel.eedb.network.ui.review.panels.RequirementModuleUIIdent;
import de.evrirel.eedb.network.ui.review.panels.RequirementUIIdent;
import de.evrirel.eedb.network.ui.review.panels.ReviewContact;
import de.evrirel.eedb.network.ui.review.panels.ReviewItemUIIdent;
import de.evrirel.eedb.network.ui.review.panels.ReviewMappingTableUI;
import de.evrirel.eedb.network.ui.review.panels.ReviewUIIdent;
import de.evrirel.eedb.network.ui.review.panels.ReviewVersionRatings;
import de.evrirel.eedb.network.ui.review.panels.ReviewVersionUIIdent;
import de.evrirel.eedb.network.ui.review.panels.ReviewVersionsAdministration;
import de.evrirel.eedb.network.ui.review.panels.VehicleUIIdent;
import de.evrirel.eedb.network.ui.s3.panels.ExportScheduleUIExports;
import de.evrirel.eedb.network.ui.s3.panels.ExportScheduleUIIdent;
import de.evrirel.eedb.network.ui.s3.panels.ReferenceExportUI;
import de.evrirel.eedb.network.ui.sbt.panels.SBTCommunicationPortRequirementUIDetails;
import de.evrirel.eedb.network.ui.sbt.panels.SBTDeleteUIDetails;
import de.evrirel.eedb.network.ui.sbt.panels.SBTDocumentLinkUI;
import de.evrirel.eedb.network.ui.sbt.panels.SBTImportUIDetails;
import de.evrirel.eedb.network.ui.sbt.panels.SBTProtectionPortRequirementUIDetails;
import de.evrirel.eedb.network.ui.sbt.panels.SBTSecurityPortRequirementUIDetails;
import de.evrirel.eedb.network.ui.sbt.panels.SBTUIIdent;
import de.evrirel.eedb.network.ui.services.datatypes.panels.ArrayDataTypeUIDetails;
import de.evrirel.eedb.network.ui.services.datatypes.panels.EditableStringDataTypeUIDetails;
import de.evrirel.eedb.network.ui.services.datatypes.panels.EnumDataTypeUIDetails;
import de.evrirel.eedb.network.ui.services.datatypes.panels.StructureDataTypeUIDetails;
import de.evrirel.eedb.network.ui.services.panels.EventGroupUIDetails;
import de.evrirel.eedb.network.ui.services.panels.EventUIDetails;
import de.evrirel.eedb.network.ui.services.panels.PropertyUIDetails;
import de.evrirel.eedb.network.ui.services.panels.RemoteProcedureCallUIDetails;
import de.evrirel.eedb.network.ui.services.panels.ServiceUIAutosarLinksAdaptive;
import de.evrirel.eedb.network.ui.services.panels.ServiceUIAutosarLinksClassic;
import de.evrirel.eedb.network.ui.services.panels.ServiceUIDetails;
import de.evrirel.eedb.network.ui.services.panels.ServiceVersionUIIdent;
import de.evrirel.eedb.network.ui.topology.SignalPathUI;
import de.evrirel.eedb.network.ui.topology.TopologyUI;
import de.evrirel.eedb.network.ui.wus.WUSDetailsUI;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * The main window for an EE BusNet applicationContext. Builds the menu bar and
 * the content pane.
 */
public final class MainFrame extends JFrame {

    // the mainModel is needed to determine whether there is an open Factory
    private final MainModel mainModel;

    /**
     * Created on first use by getMainPageBuilder, so build() and getMainPage() share one builder
     * and therefore one MainPage for this frame.
     */
    private MainPageBuilder mainPageBuilder;

    /**
     * Shared by every caller of the static help methods; it stays null until the first
     * getHelpBroker call and is never reset, so a failed help set load is not retried.
     */
    private static HelpBroker helpBroker;

    /**
     * Read once at class initialization, so the help set path must be set in the globals before
     * MainFrame is first loaded; when no globals exist yet the name is null and getHelpBroker
     * falls back to the placeholder broker.
     */
    private static final String HELPSET_NAME = ApplicationContext.getGlobals() == null ? null
            : ApplicationContext.getGlobals().getHelpSetPath();
    /**
     * Stays null unless the help set resource loads, which is why enableHelp and enableHelpKey may
     * pass a null help set to the placeholder broker.
     */
    private static HelpSet helpSet;

    /**
     * Resource key for the frame icon, fixed at class initialization by the editor mode;
     * configureWindowIcon resolves it through ResourceUtils.
     */
    public static final String APPLICATION_ICON_ID = ApplicationContext.isMOSTEditor() ? "application.icon.most"
            : "application.icon.busnet";

    /**
     * Help table keyed by exact runtime class: enableHelp looks up o.getClass(), so a subclass of
     * a listed panel gets no help id and only logs a miss. Several panels map to the same id, so
     * they open the same help page.
     */
    private static final Map<Class, String> object2id = new HashMap<>();

    static {
        // The generic tabs shown for any element (general, references, checks, documents, rights)
        // each point to one shared help topic, and the version ident panels for FBlocks and LIN
        // diagnostic frames reuse the general topic.
        object2id.put(ElementVersionUIIdent.class, "tabs.global.general");
        object2id.put(ElementUIReferences.class, "tabs.global.references");
        object2id.put(ConsistencyChecksDetailsUI.class, "tabs.global.checks");
        object2id.put(DocumentLinkUI.class, "tabs.global.documents");
        object2id.put(AuthorizationUI.class, "tabs.global.rights");
        object2id.put(FBlockVersionUIIdent.class, "tabs.global.general");
        object2id.put(LINDiagnosticFrameVersionUIIdent.class, "tabs.global.general");
        object2id.put(MOSTFBlockVersionUIIdent.class, "tabs.global.general");

        object2id.put(ECUUIDetails.class, "ecu.tabDetails");
        object2id.put(ECUUINetwork.class, "ecu.tabNetwork");
        object2id.put(ECUUITimeout.class, "ecu.tabTiming");
        object2id.put(CANProcessingModuleUIDetails.class, "processingModule.tabDetails");

        object2id.put(ModuleUIBusses.class, "tabs.common.module.busses");
        object2id.put(TPConnectionUIDetails.class, "tpConnection.tabDetails");
        object2id.put(CANSignalPositionUIIdent.class, "messageStructure.tabDetails");

        // Bus views of different bus systems share topics: for example BusUIConsistencyTestCAN and
        // CANBusUITriggerings both resolve to "tabs.common.bus.kmatrix", the same id used by the
        // LIN, FlexRay and MOST matrix panels.
        object2id.put(CANBusUIDetails.class, "tabs.common.bus.details");
        object2id.put(CANBusUIDBC.class, "canBus.tabDbc");
        object2id.put(BusUIConsistencyTestCAN.class, "tabs.common.bus.kmatrix");
        object2id.put(CANBusUITriggerings.class, "tabs.common.bus.kmatrix");
        object2id.put(CANBusUIIDMapping.class, "tabs.common.bus.identifier");
        object2id.put(CANMessageUIDetails.class, "message.tabDetails");
        object2id.put(CANMessageStructureUIDetails.class, "messageStructure.tabDetails");
        object2id.put(CANMessageStructureUIConstants.class, "messageStructure.tabE2ESOK");
        object2id.put(CANBusParameterUIDetails.class, "canParameter.tabDetails");
        object2id.put(CANNMParameterUIDetails.class, "canNMParameter.tabDetails");
        object2id.put(SignalUIDetails.class, "signal.tabDetails");
        object2id.put(CANSignalUIDBC.class, "signal.tabDbc");
        object2id.put(MOSTUnitUIIdent.class, "unit.tabDetails");
        object2id.put(SignalEncodingUIIdent.class, "signalencoding.tabDetails");
        object2id.put(CANTPChannelParameterUIDetails.class, "tpCANChannelParameter.tabDetails");
        object2id.put(CANTPNodeParameterUIDetails.class, "tpCANNodeParameter.tabDetails");

        object2id.put(LINBusUIDetails.class, "tabs.common.bus.details");
        object2id.put(LINBusParameterUIDetails.class, "linBus.tabProtocol2");
        object2id.put(LINComposedFrameUIDetails.class, "linComplexFrame.tabDetails");
        object2id.put(LINFrameUIDetails.class, "linUnconditionalFrame.tabDetails");
        object2id.put(LINDiagnosticFrameUIDetails.class, "linUnconditionalFrame.tabDetails");
        object2id.put(BusUIConsistencyTestFlexRay.class, "tabs.common.bus.kmatrix");
        object2id.put(LINScheduleUIDetails.class, "linSchedule.tabDetails");
        object2id.put(LINBusUILDF.class, "linBus.tabProtocol2");
        object2id.put(LINTPNodeParameterUIDetails.class, "tpLINNodeParameter.tabDetails");
        object2id.put(LINSlaveParameterUIDetails.class, "linSlaveParameter.tabDetails");
        object2id.put(LINTPChannelParameterUIDetails.class, "tpLINChannelParameter.tabDetails");

        object2id.put(FlexRayControllerParameterUIDetailsHigh.class, "flexRayLocalParameter.tabHighlevel");
        object2id.put(FlexRayControllerParameterUIDetailsLow.class, "flexRayLocalParameter.tabLowlevel");
        object2id.put(FlexRayClusterParameterUIDetailsHigh.class, "flexRayGlobalParameter.tabHighlevel");
        object2id.put(FlexRayClusterParameterUIDetailsLow.class, "flexRayGlobalParameter.tabLowlevel");
        object2id.put(BusUIConsistencyTestLIN.class, "tabs.common.bus.kmatrix");
        object2id.put(FlexRayClusterUIDetails.class, "flexRayCluster.tabDetails");
        object2id.put(PDUUIDetails.class, "pdu.tabDetails");
        object2id.put(ECUUITP.class, "ecu.tabTP");
        object2id.put(FlexRayTPChannelParameterUIDetails.class, "tpFRChannelParameter.tabDetails");
        object2id.put(FlexRayTPNodeParameterUIDetails.class, "tpFRNodeParameter.tabDetails");
        object2id.put(FlexRayChannelUITriggerings.class, "flexRayChannel.tabTriggerings");
        object2id.put(PDUConstantUIIdent.class, "kennungsfolge.tabAllgemein");
        object2id.put(EthernetFrameUIDetails.class, "ethernetFrame.tabDetails");
        object2id.put(CANFrameUIDetails.class, "canFrame.tabDetails");
        object2id.put(FlexRayFrameUIDetails.class, "flexRayFrame.tabDetails");

        // ethernet
        object2id.put(SwitchPortParameterUIDetails.class, "switchPortParameter.tabDetails");
        object2id.put(CPUPortParameterUIDetails.class, "ecuPortParameter.tabDetails");
        object2id.put(EthernetBusUIDetails.class, "ethernetBus.tabDetails");
        object2id.put(EthernetModuleUIDetails.class, "ethernetModule.tabDetails");
        object2id.put(EthernetPDUUIDetails.class, "ethernetPdu.tabDetails");
        object2id.put(EthernetClusterUIDetails.class, "ethernetCluster.tabDetails");
        object2id.put(EthernetBusUITriggerings.class, "ethernetBus.tabTriggerings");

        // most25
        object2id.put(MOSTBusUIKMatrix.class, "tabs.common.bus.kmatrix");
        object2id.put(MOSTProcessingModuleUIDetails.class, "mostProcessingModule.tabDetails");
        object2id.put(MOSTFBlockUIDetails.class, "mostFBlock.tabDetails");
        object2id.put(MOSTFunctionGroupUIDetails.class, "mostFunctionGroup.tabDetails");
        object2id.put(MOSTFunctionUIDetails.class, "mostFunction.tabDetails");
        object2id.put(OpTypeUI.class, "mostFunction.tabDetails");
        object2id.put(SharedFunctionReferencesUI.class, "mostFunction.tabShared");
        object2id.put(MOSTParameterUIProtocol.class, "mostParameter.tabDetails");
        // Each of the MOST parameter property subpanels (string, stream, number, boolean, bit
        // field, enumeration) resolves to "mostParameter.tabDetails", so whichever subpanel is
        // shown, help opens the parameter details topic.
        object2id.put(ParameterStringPropertyUI.class, "mostParameter.tabDetails");
        object2id.put(MOSTParameterShortStreamPropertyJG.class, "mostParameter.tabDetails");
        object2id.put(MOSTParameterStreamPropertyNewUI.class, "mostParameter.tabDetails");
        object2id.put(IntegerNumberPropertyPanel.class, "mostParameter.tabDetails");
        object2id.put(FloatNumberPropertyPanel.class, "mostParameter.tabDetails");
        object2id.put(MOSTParameterNumberPropertyJG.class, "mostParameter.tabDetails");
        object2id.put(ParameterBooleanPropertyUIJG.class, "mostParameter.tabDetails");
        object2id.put(MOSTParameterBitFieldPropertyUIJG.class, "mostParameter.tabDetails");
        object2id.put(MOSTParameterEnumerationPropertyUIJG.class, "mostParameter.tabDetails");
        object2id.put(SharedParameterReferencesUI.class, "mostParameter.tabShared");
        object2id.put(MOSTEditorMergeUI.class, "mostEditor.merging");

        object2id.put(BAPASgUIDetails.class, "bapAsg.tabDetails");
        object2id.put(BAPFSgUIDetails.class, "bapFsg.tabDetails");
        object2id.put(BAPFBlockUIDetails.class, "bapFctCat.tabDetails");
        object2id.put(BAPFunctionUIDetails.class, "bapFunction.tabDetails");
        object2id.put(BAPParameterUIProtocol.class, "bapParameter.tabDetails");

        object2id.put(TransformationModule_Zu1_UIDetails.class, "transformationModule.tab1to1");
        object2id.put(TransformationModule_Auf1_UIDetails.class, "transformationModule.tab1on1");
        object2id.put(TransformationModule_AusN_UIDetails.class, "transformationModule.tab1ofn");
        object2id.put(TPTransformationUIDetails.class, "transformationModule.tabTP");
        object2id.put(ModuleUIPorts.class, "transformationModule.tabPorts");

        object2id.put(ConfigurationUITopology.class, "configuration.tabDetails");
        object2id.put(ConfigurationUIConfigTable.class, "configuration.tabConfigtable");
        object2id.put(ConfigurationSVAPilotUI.class, "configuration.tabSVAPilot");
        object2id.put(ConfigurationSVAToDoUI.class, "configuration.tabTodo");
        object2id.put(ConfigurationDefaultValuesUI.class, "configuration.tabPreferences");
        object2id.put(ExportChecksDetailsUI.class, "configuration.tabExportchecks");

        object2id.put(UserUIIdentification.class, "concepts.user");
        object2id.put(UserUIDetails.class, "concepts.user");

        object2id.put(CopyListUIIdent.class, "concepts.element.copy");

        object2id.put(IDRangeTableUI.class, "idRange");
        object2id.put(ExportScheduleUIIdent.class, "batchJob.tabGeneral");
        object2id.put(ExportScheduleUIExports.class, "batchJob.tabDetails");
        object2id.put(ReferenceExportUI.class, "referenzExport.tabDetails");

        object2id.put(ReviewMappingTableUI.class, "ssrimportConfig.tabDetails");

        // The analysis views each get their own "analysis." topic; they are registered here like
        // the element tabs so enableHelp can serve them the same way.
        object2id.put(ReferencesUI.class, "analysis.references");
        object2id.put(IdentifierUI.class, "analysis.identifier");
        object2id.put(TopologyUI.class, "analysis.topology");
        object2id.put(SignalPathUI.class, "analysis.signalpaths");
        object2id.put(ConsistencyChecksUI.class, "analysis.checks");
        object2id.put(EcuAddressInformationUI.class, "analysis.sgadressinformation");
        object2id.put(NumberOfElementsUI.class, "analysis.datenmenge");

        object2id.put(SBTUIIdent.class, "sbtSignalRequirement.ident");
        object2id.put(SBTImportUIDetails.class, "sbtSignalRequirement.import");
        object2id.put(SBTDeleteUIDetails.class, "sbtSignalRequirement.delete");
        object2id.put(SBTDocumentLinkUI.class, "sbtSignalRequirement.document");
        object2id.put(SBTCommunicationPortRequirementUIDetails.class, "sbtPortRequirement.details");
        object2id.put(SBTProtectionPortRequirementUIDetails.class, "sbtProtectionRequirement.details");
        object2id.put(SBTSecurityPortRequirementUIDetails.class, "sbtSecurityRequirement.details");

        object2id.put(WUSDetailsUI.class, "wusFunctionCluster.tabDetails");

        object2id.put(ServiceVersionUIIdent.class, "tabs.global.general");
        object2id.put(ServiceUIDetails.class, "service.tabDetails");
        object2id.put(ServiceUIAutosarLinksClassic.class, "service.tabClassicAutosar");
        object2id.put(ServiceUIAutosarLinksAdaptive.class, "service.tabAdaptiveAutosar");
        object2id.put(RemoteProcedureCallUIDetails.class, "remoteProcedureCall.tabDetails");
        object2id.put(EventUIDetails.class, "event.tabDetails");
        object2id.put(EventGroupUIDetails.class, "eventGroup.tabDetails");
        // The property panel and the four data-type detail panels all resolve to the single
        // "property" topic.
        object2id.put(PropertyUIDetails.class, "property");
        object2id.put(StructureDataTypeUIDetails.class, "property");
        object2id.put(ArrayDataTypeUIDetails.class, "property");
        object2id.put(EnumDataTypeUIDetails.class, "property");
        object2id.put(EditableStringDataTypeUIDetails.class, "property");

        // Review
        object2id.put(ReminderPanel.class, "EEDB");
        // Every review panel resolves to "EEDB", the same id build() registers on the whole
        // content pane, so these panels open the top-level help page.
        object2id.put(NetworkDataExportUI.class, "EEDB");
        object2id.put(ECUDataExportUI.class, "EEDB");
        object2id.put(VehicleUIIdent.class, "EEDB");
        object2id.put(EcuTypeUIIdent.class, "EEDB");
        object2id.put(BussystemUIIdent.class, "EEDB");
        object2id.put(RequirementUIIdent.class, "EEDB");
        object2id.put(RequirementCategoryUIIdent.class, "EEDB");
        object2id.put(RequirementModuleUIIdent.class, "EEDB");
        object2id.put(ReviewUIIdent.class, "EEDB");
        object2id.put(ReviewVersionsAdministration.class, "EEDB");
        object2id.put(ReviewContact.class, "EEDB");
        object2id.put(ReviewVersionUIIdent.class, "EEDB");
        object2id.put(ReviewVersionRatings.class, "EEDB");
        object2id.put(InterfaceUIIdent.class, "EEDB");
        object2id.put(InterfaceMappingUIIDent.class, "EEDB");
        object2id.put(ReviewItemUIIdent.class, "EEDB");

        // Function panels come last; any panel class missing from this table produces only a log
        // line in enableHelp and no help key.
        object2id.put(FunctionVersionUIIdent.class, "function.tabGeneral");
        object2id.put(FunctionUIDetails.class, "function.tabDetails");
    }

    /**
     * Creates the MainFrame. mainModel is the MainModel of this AplicationContext. The
     * MainModel is needed to build the menu and the content pane
     * correspondingly to the open Factory.
     */
    public MainFrame(MainModel mm) {
        // Unlike HELPSET_NAME, the title is read without a null check, so the globals must exist
        // before a frame is constructed.
        super(ApplicationContext.getGlobals().getWindowTitle());
        // Stored before the listener is created because the listener reads this field rather than
        // the event value.
        mainModel = mm;
        // Rebuilds the whole menu bar from the current factory on every event, ignoring the old
        // and new values carried by the event. No menu is built here at construction; the bar only
        // appears after the first "factory" or "configuration" change.
        final PropertyChangeListener menuBarBuilder = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                final Factory factory = mainModel.getFactory();
                // A null factory means no database or file is open, so the menu bar is removed
                // entirely rather than disabled.
                if (factory == null) {
                    setJMenuBar(null); // no Factory - no menu
                } else {
                    // The editor mode picks the menu style; the MOST editor menu does not depend
                    // on the factory, while the database menu is built from it.
                    if (ApplicationContext.isMOSTEditor()) {
                        setJMenuBar(buildMOSTEditorMenuBar());
                    } else {
                        setJMenuBar(buildDatabaseMenuBar(factory));
                    }
                }
            }
        };
        // One listener handles both properties, so switching either the factory or the
        // configuration yields a freshly built menu bar.
        mm.addPropertyChangeListener("factory", menuBarBuilder);
        mm.addPropertyChangeListener("configuration", menuBarBuilder);
        // Set here so a close request made before build() runs does not dispose the frame;
        // configureCloseOperation repeats it and adds the confirming handler.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    /**
     * Builds the content of the main window.
     */
    public void build() {
        // The content pane must be set before pack() so the frame is sized to its preferred size,
        // and locateOnScreen() needs that packed size to center the window. Each call adds another
        // WindowClosingHandler, so build is expected to run once per frame.
        final JComponent content = buildContentPane();
        setContentPane(content);
        pack();
        locateOnScreen();
        configureWindowIcon();
        configureCloseOperation();
        if (!ApplicationContext.isMOSTEditor()) {
            // Registers the top-level "EEDB" topic on the whole content pane, the fallback for
            // components without their own help id; the MOST editor skips this.
            enableHelpKey(getContentPane(), "EEDB");
        }
    }

    /**
     * Adds the help key to the given <code>o</code>.
     */
    public static void enableHelp(final Component o) {
        // Lookup uses the component's exact class, so only classes listed in object2id get a help
        // key.
        final String id = object2id.get(o.getClass());
        if (id != null) {

            // Goes through getHelpBroker, which creates the broker and loads the help set on first
            // use, so this works even before any other help call.
            getHelpBroker().enableHelpKey(o, id, helpSet);
            // deriveFont(14f) sets the size to 14 regardless of the current size, so calling this
            // for every panel keeps the help viewer font at 14 points.
            getHelpBroker().setFont(getHelpBroker().getFont().deriveFont(14f));
        } else {
            // On the server no UI panels are expected, so the missing-id log line is suppressed
            // there.
            if (!ApplicationContext.isServer()) {
                LOG.logger().info("missing help id for: " + o.getClass().getSimpleName() + "\n");
            }
        }
    }

    /**
     * Builds the dockable containers that make up the content pane of the main
     * window.
     * * @return the built content
     */
    protected JComponent buildContentPane() {
        // Delegates to the lazily created builder so getMainPage later returns the page built
        // here.
        return getMainPageBuilder().build();
    }

    /**
     * Lazily creates the builder with this frame's MainModel; both build() and getMainPage() go
     * through here, so whichever runs first creates it.
     */
    private MainPageBuilder getMainPageBuilder() {
        if (mainPageBuilder == null) {
            mainPageBuilder = new MainPageBuilder(mainModel);
        }
        return mainPageBuilder;
    }

    /**
     * If called before build(), this still creates the builder, and the page comes from that same
     * builder that build() will use.
     */
    public MainPage getMainPage() {
        return getMainPageBuilder().getMainPage();
    }

    /**
     * Builds the main menu associated with the given <code>factory</code> that is
     * used internally to mark up the current database state.
     */
    private JMenuBar buildDatabaseMenuBar(Factory factory) {
        // A new MainMenuBuilder is made for each rebuild, so each factory or configuration change
        // yields a new menu bar built from the given factory.
        return new MainMenuBuilder().buildDatabase(factory);
    }

    /**
     * Builds the main menu that is
     * used internally to mark up the current database state.
     */
    private JMenuBar buildMOSTEditorMenuBar() {
        // Called from the menu listener in MOST editor mode whenever a factory is open; the result
        // does not depend on which factory it is.
        return new MainMenuBuilder().buildMOSTEditor();
    }

    /**
     * Configures the window related actions.
     */
    protected void configureCloseOperation() {
        // Closing is never automatic: the frame stays open until WindowClosingHandler and
        // aboutToExitApplication decide to exit.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingHandler());
    }

    /**
     * Handles window closing events to support the scenario where the user has to
     * confirm an exit command.
     */
    private class WindowClosingHandler extends WindowAdapter {

        /**
         * Both constants are resource keys resolved through ResourceUtils when the dialog is
         * shown, not the displayed text itself.
         */
        public static final String EXIT_APPLICATION_DIALOG_TITLE = "dialog.exitApplication.title.label";
        public static final String EXIT_APPLICATION_DIALOG_MESSAGE = "dialog.exitApplication.message.label";

        @Override
        public void windowClosing(WindowEvent e) {
            // Asked with YES_NO_OPTION, so the answer is YES_OPTION (0), NO_OPTION (1) or
            // CLOSED_OPTION (-1) when the dialog is dismissed.
            int answer = JOptionPane.showConfirmDialog(e.getWindow(),
                    ResourceUtils.getString(EXIT_APPLICATION_DIALOG_MESSAGE),
                    ResourceUtils.getString(EXIT_APPLICATION_DIALOG_TITLE), JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            switch (answer) {
            // JOptionPane.OK_OPTION and YES_OPTION are both 0, so this case is the "yes" answer of
            // the YES_NO dialog.
            case JOptionPane.OK_OPTION:
                aboutToExitApplication(e.getWindow());
                break;
            // NO or a dismissed dialog does nothing, and because the default close operation is
            // DO_NOTHING_ON_CLOSE the frame simply stays open.
            default:

            }
        }
    }

    /**
     * Runs the exit sequence with pWindow as dialog parent; exit starts true so that without an
     * open factory, outside the MOST editor, or when the user declines saving, the application
     * exits directly.
     */
    public void aboutToExitApplication(Window pWindow) {
        boolean exit = true;
        if (mainModel.getFactory() != null) {
            if (ApplicationContext.isMOSTEditor()) {
                // Only the MOST editor asks about saving; the database variant has no unsaved file
                // to offer here.
                int res = EEDBOptionPane.showConfirmDialog(pWindow, "CONFIRM_SHOULD_THE_XML_FILE_BE_SAVED");
                if (res == JOptionPane.YES_OPTION) {
                    // The cast relies on the MOST editor's factory being an XMLFactory. A file
                    // still named "Unnamed.medb" has never been saved, so it goes to Save As to
                    // pick a name; any other name is saved in place.
                    if (!((XMLFactory) mainModel.getFactory()).getFileName().equals("Unnamed.medb")) {
                        // The save commands return false when their dialog is cancelled, which
                        // keeps the application running.
                        exit = MainController.getInstance().cmdSaveFile(); // perform the save dialog
                    } else {
                        exit = MainController.getInstance().cmdSaveAsFile(); // perform the save dialog
                    }
                }
            }
        }
        // Exit stays true when the user answered anything but yes to saving, so declining to save
        // still closes the application.
        if (exit) // only exit if the save dialog was not canceled
            mainModel.aboutToExitApplication();
    }

    /**
     * Lazily creates the single shared broker: an empty help set path gives the placeholder
     * broker, otherwise the help set is loaded from the classpath and a broker is created from it.
     * Whichever broker results is cached, so later calls return it without reloading.
     */
    public static HelpBroker getHelpBroker() {
        if (helpBroker == null) {
            if (StringUtilities.isEmpty(HELPSET_NAME)) {
                helpBroker = new EmptyHelpBroker();
            } else {
                try {
                    // The help set is looked up as a classpath resource relative to this class's
                    // loader, so HELPSET_NAME is a resource path, not a file system path.
                    ClassLoader cl = MainFrame.class.getClassLoader();
                    URL hsURL = cl.getResource(HELPSET_NAME);
                    helpSet = new HelpSet(null, hsURL);
                } catch (Exception ex) {
                    LOG.logger().warn("HelpSet " + HELPSET_NAME + " not found:" + ex, ex);
                    // On a load failure the placeholder broker is cached and returned, so help
                    // stays disabled but callers always get a broker.
                    helpBroker = new EmptyHelpBroker();
                    return helpBroker;
                }
                // Reached only after the help set loaded; "MainWindow" names the presentation the
                // help set should use for the broker.
                helpBroker = helpSet.createHelpBroker("MainWindow");
            }
        }
        return helpBroker;
    }

    /**
     * Used by build() with "EEDB" and by other code to attach a help topic to any component by id,
     * bypassing the object2id table.
     */
    public static void enableHelpKey(final Component component, final String key) {
        // This uses the shared broker and its help set without checking for null; getHelpBroker
        // always returns a broker, and the placeholder broker ignores a null help set.
        getHelpBroker().enableHelpKey(component, key, helpSet);
    }

    /**
     * Returns the live static table itself, so entries a caller adds are seen by later enableHelp
     * calls.
     */
    public static Map<Class, String> getObject2id() {
        return object2id;
    }

    /**
     * Positions the main window in the middle of the primary screen.
     */
    protected void locateOnScreen() {
        // Uses the size set by pack(), so this must run after the content pane is in place.
        final Dimension paneSize = getSize();
        final Dimension screenSize = getToolkit().getScreenSize();
        // Centers by halving the free space: a 1920x1080 screen and an 800x600 frame give (560,
        // 240); a frame larger than the screen gets a negative origin.
        setLocation((screenSize.width - paneSize.width) / 2, (screenSize.height - paneSize.height) / 2);
    }

    /**
     * Sets the icon for the window.
     */
    protected void configureWindowIcon() {
        // A missing icon resource leaves the platform's default frame icon unchanged.
        ImageIcon logo = ResourceUtils.getIcon(APPLICATION_ICON_ID);
        if (logo != null) {
            this.setIconImage(logo.getImage());
        }
    }
}
