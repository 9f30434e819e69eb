/*
 * Starts the test editor once for the whole class through TestApp.main, then checks its main
 * window, its menu actions and a range of detail panels, table models and dialogs on the model it
 * opens. The frame and the factory held by MainController are shared by every test, so elements
 * one test registers stay in the factory for the tests that run after it. Swing work runs on the
 * event thread through invokeAndWait. An action that opens a modal dialog is started with
 * invokeLater, while the test thread waits for the dialog through MainFrames and drives it from
 * outside. Components are looked up with find, by type and by button text or component name.
 */
package de.evrirel.eedb.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jgoodies.uif_lite.application.ActionManager;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.ethernet.SwitchPortParameter;
import de.evrirel.eedb.network.businessobjects.gateway.Auf1SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Auf1Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANBusParameter;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ECUBusAssignment.GatewayMarker;
import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTable;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableStringDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.FixedCommonDataType;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.Actions;
import de.evrirel.eedb.network.tool.ExportFileHelper;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.can.panels.CANBusParameterUIDetails;
import de.evrirel.eedb.network.ui.can.panels.PDUUIDetails;
import de.evrirel.eedb.network.ui.common.CheckBoxJList;
import de.evrirel.eedb.network.ui.configuration.panels.ConfigurationDefaultValuesUI;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.SelectElementDialog;
import de.evrirel.eedb.network.ui.dialog.element.SubInfoSelectorPanel;
import de.evrirel.eedb.network.ui.dialog.export.autosar.AUTOSAR41ExportDialog;
import de.evrirel.eedb.network.ui.dialog.fileshow.pdf.PDFViewer;
import de.evrirel.eedb.network.ui.dialog.user.BaseliningTableModel;
import de.evrirel.eedb.network.ui.ethernet.panels.SwitchPortParameterUIDetails;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayClusterParameterUIDetailsHigh;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayClusterParameterUIDetailsLowClockCorrection;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayClusterParameterUIDetailsLowWakeup;
import de.evrirel.eedb.network.ui.gateway.panels.Auf1SubTrafoTableModel;
import de.evrirel.eedb.network.ui.gateway.panels.SubInfoCellEditor;
import de.evrirel.eedb.network.ui.gateway.panels.TransformationTableModel;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.global.panels.ECUUINetwork;
import de.evrirel.eedb.network.ui.global.panels.subpanels.MappedRxAttributeTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.SignalTriggeringTableModel;
import de.evrirel.eedb.network.ui.review.panels.ReviewMappingTableUI;
import de.evrirel.eedb.network.ui.services.datatypes.panels.EditableStringDataTypeUIDetails;
import de.evrirel.eedb.network.ui.services.datatypes.panels.FixedCommonDataTypeUIDetails;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.evrirel.eedb.network.ui.tree.ElementTree;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.swing.table.JNewSortingTable;

/**
 * The test editor starts from its main and shows its main window on an empty in-memory model;
 * its help menu and export dialogs work from there.
 */
public class TestAppTest {

	/**
	 * Shared by every test. It stays null when the class is skipped on a headless display, which
	 * is why dispose checks it.
	 */
	private static MainFrame frame;

	/**
	 * A new folder for each test, deleted afterwards. The file tests write their bogus inputs and
	 * export targets here.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// A failed assumption in a BeforeClass method marks every test of the class as skipped
		// instead of failed, and the editor is never started.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// TestApp.main runs inside MainFrames.start, whose result is the main window all tests
		// work on.
		frame = MainFrames.start(() -> TestApp.main(new String[0]));
	}

	@AfterClass
	public static void dispose() throws Exception {
		// Covers the headless case, where start never set the frame.
		if (frame != null) {
			MainFrames.dispose(frame);
		}
	}

	@Test
	public void showsMainWindowOnEmptyData() throws Exception {
		assertNotNull("main window shown", frame);
		assertTrue(frame.getTitle().startsWith("Busnet TestApp"));
		// postLoad's empty data set: the database menu bar and one configuration, GLOBAL
		assertNotNull(frame.getJMenuBar());
		assertEquals("GLOBAL", MainController.getInstance().getFactory().getConfiguration().getName());
	}

	@Test
	public void showsReleaseNotesFromHelpMenu() throws Exception {
		// Hilfe > Versionshistorie opens a modal viewer, so it runs on the event thread meanwhile
		EventQueue.invokeLater(() -> ActionManager.get(Actions.RELEASE_HISTORY_ID).actionPerformed(null));
		// Because the viewer is modal, the action runs later on the event thread while this thread
		// polls all windows every 100 ms, at most 300 times (about 30 s), until a showing
		// PDFViewer appears.
		PDFViewer viewer = null;
		for (int i = 0; i < 300 && viewer == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				// isShowing skips viewers that exist but are not, or no longer, on screen.
				if (w instanceof PDFViewer && w.isShowing()) {
					viewer = (PDFViewer) w;
				}
			}
		}
		// Every Dialog still open is disposed on the event thread before the assertions, so a
		// failing assertion cannot leave the modal viewer blocking later tests. Any other open
		// dialog is closed as well.
		EventQueue.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog) {
					w.dispose();
				}
			}
		});
		assertNotNull("release notes shown", viewer);
		assertEquals("Busnet_Release_Notes", viewer.getTitle());
	}

	@Test
	public void keepsDataWhenOpenedFileIsNoDatabaseOrMissing() throws Exception {
		// The factory and the title are taken before the attempts, because a rejected file must
		// leave both untouched.
		Factory open = MainController.getInstance().getFactory();
		String title = frame.getTitle();
		// This file exists but holds plain text, not a database. The second path in the loop is
		// never created.
		File bogus = tmp.newFile("bogus.bnetdb");
		Files.write(bogus.toPath(), "no database".getBytes(StandardCharsets.UTF_8));
		// Both cases, an invalid file and a missing one, must end in the same message, which names
		// only the file, for example bogus.bnetdb.
		for (File file : new File[] { bogus, new File(tmp.getRoot(), "missing.bnetdb") }) {
			// Datenbank > Öffnen, the file chosen in its dialog
			EventQueue.invokeLater(() -> ActionManager.get(Actions.OPEN_XMLFILE_ID).actionPerformed(null));
			// Waits for the file chooser opened by the action started just before.
			JFileChooser chooser = MainFrames.awaitDialog(JFileChooser.class);
			// Selecting and approving on the event thread closes the chooser the way a click on
			// its open button would.
			EventQueue.invokeAndWait(() -> {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
			// Compares the text returned by MainFrames.closeMessage with the expected message for
			// this file name.
			assertEquals("Die Datei " + file.getName() + " ist keine gültige BUSNET-Datenbank.", MainFrames.closeMessage());
			// assertSame requires the controller to still hold the very factory from before, not a
			// reloaded one.
			assertSame(open, MainController.getInstance().getFactory());
			assertEquals(title, frame.getTitle());
		}
	}

	@Test
	public void offersExportFileInTheChosenFolder() throws Exception {
		Factory fct = MainController.getInstance().getFactory();
		// computeFilename gets the chosen folder, the configuration and the extension. Only the
		// parent folder of its result is checked here, not the file name.
		File file = ExportFileHelper.computeFilename(fct, tmp.getRoot(), fct.getConfiguration(), "xml");
		assertEquals(tmp.getRoot(), file.getParentFile());
	}

	@Test
	public void defaultValuesTabShowsEmptyTablesOnTheFileModel() throws Exception {
		Factory fct = MainController.getInstance().getFactory();
		// The results are collected on the event thread and asserted afterwards. An assertion
		// failing inside invokeAndWait would reach this thread only wrapped in an
		// InvocationTargetException.
		List<String> shown = new ArrayList<String>();
		EventQueue.invokeAndWait(() -> {
			// the Standardwerte tab of the configuration opens on the messages' table; then Ethernet
			ConfigurationDefaultValuesUI tab = new ConfigurationDefaultValuesUI();
			tab.setFactory(fct);
			tab.setModel(fct.getConfiguration());
			// With null text, find returns the first JTable in depth-first order. The same table
			// object is read again after the switch, so the radio button has to change that
			// table's columns in place.
			JTable table = find(tab, JTable.class, null);
			shown.add(table.getColumnName(0) + " " + table.getRowCount());
			// After the switch, the header of column 0 goes from Botschaftsname to Botschaftstyp.
			// Both views have 0 rows on this model.
			find(tab, JRadioButton.class, "Ethernet").doClick();
			shown.add(table.getColumnName(0) + " " + table.getRowCount());
		});
		assertEquals("[Botschaftsname 0, Botschaftstyp 0]", shown.toString());
	}

	@Test
	public void showingA32BitPduAfterA24BitOneKeepsItsIdentifier() throws Exception {
		Factory fct = MainController.getInstance().getFactory();
		PDU small = new PDU("small");
		small.setProtocolIdLength(CANMessage.ProtocolIdLength.PDU24BIT);
		small.setProtocolIdAsLong(1L);
		PDU big = new PDU("big");
		big.setProtocolIdLength(CANMessage.ProtocolIdLength.PDU32BIT);
		// 0x12345678 is 305419896, above the 24-bit maximum 0xFFFFFF (16777215). The 24-bit PDU is
		// shown first, so any cut of the identifier to 24 bits while switching would change the
		// value asserted below.
		big.setProtocolIdAsLong(0x12345678L);
		EventQueue.invokeAndWait(() -> {
			PDUUIDetails details = new PDUUIDetails();
			details.setFactory(fct);
			details.setModel(small);
			details.setModel(big);
		});
		// The identifier is read back from the PDU itself, not from the panel.
		assertEquals(Long.valueOf(0x12345678L), big.getIdentifier());
	}

	@Test
	public void refusesATakenNameAlsoWhenNoMessageIsWanted() throws Exception {
		Factory fct = MainController.getInstance().getFactory();
		// Registers a module named Gateway in the shared factory. The name stays taken for every
		// test that runs after this one.
		fct.registerNewObject(new ProcessingModule("Gateway"));
		// The final false asks for no message to the user. The check must still report the name as
		// taken.
		assertFalse(MainController.getInstance().checkElementUniqueName("Gateway", null, ProcessingModule.class, false));
	}

	@Test
	public void keepsCheckedEntriesWhenTheListGrows() throws Exception {
		List<Object> checked = new ArrayList<Object>();
		EventQueue.invokeAndWait(() -> {
			CheckBoxJList list = new CheckBoxJList();
			list.addElement("first");
			list.setChecked(0, true, false);
			// Entry 0 is checked, then 12 more entries are added, 13 in all. Only first may be
			// reported as checked, so growing the list must neither drop nor shift the check.
			for (int i = 0; i < 12; i++) {
				list.addElement("more " + i);
			}
			checked.addAll(list.getSelectedElements());
		});
		assertEquals("[first]", checked.toString());
	}

	@Test
	public void writesEcuExtractsIntoTheChosenFolder() throws Exception {
		Factory fct = MainController.getInstance().getFactory();
		// The folder is only named, never created. The test checks the file name the dialog
		// derives, not a write.
		File folder = new File(tmp.getRoot(), "sysarxml");
		List<String> names = new ArrayList<String>();
		EventQueue.invokeAndWait(() -> {
			AUTOSAR41ExportDialog dialog = new AUTOSAR41ExportDialog(frame, fct);
			dialog.getExportPanel();
			dialog.setExportFile(new File(folder, "system.arxml"));
			// The extract name is built from the export file. With export file system.arxml and an
			// ECU named Gateway, the result is system_Gateway.arxml in the same folder.
			names.add(dialog.getEcuExtractFileName(Collections.singleton(new ECU("Gateway"))));
			// Disposed on the event thread, so the dialog does not outlive the test.
			dialog.dispose();
		});
		assertEquals(new File(folder, "system_Gateway.arxml").toString(), names.get(0));
	}

	/**
	 * Netzwerk tab of an ECU: the gateway behaviour chosen for a bus stays when the tab is shown
	 * again, which sets the ECU on the panel anew.
	 */
	@Test
	public void gatewayBehaviourStaysWhenTheNetworkTabIsShownAgain() throws Exception {
		Factory fct = MainController.getInstance().getFactory();
		Configuration cfg = UIController.getConfigurationRegistered();
		CANBus bus = fct.registerNewObject(new CANBus("Gateway_CAN"));
		ProcessingModule module = fct.registerNewObject(new ProcessingModule());
		ECU ecu = fct.registerNewObject(new ECU("Gateway_ECU"));
		// All three go into the registered configuration, the same one setConnections receives
		// below.
		cfg.addElements(Arrays.asList(bus, module, ecu));
		// Connects the module's port to the bus in that configuration, which makes the bus one the
		// ECU is attached to.
		ecu.addModule(module).setConnections(cfg, module.getPort(),
				new InheritableCollection<NewConnection>(Collections.singleton(new NewConnection(bus))));
		EventQueue.invokeAndWait(() -> {
			ECUUINetwork tab = new ECUUINetwork();
			tab.setFactory(fct);
			tab.setModel(ecu);
			// Both combos are found by component name. The bus is picked first, then the gateway
			// marker for that bus.
			find(tab, JComboBox.class, "connectedBussesComboBox").setSelectedItem(bus);
			find(tab, JComboBox.class, "vsdeGateWayComboBox").setSelectedItem(GatewayMarker.ACTIVE);
			// Setting the same ECU again rebuilds the tab from the model. The marker chosen before
			// must already be stored in the ECU and must survive this rebuild.
			tab.setModel(ecu);
		});
		assertEquals(GatewayMarker.ACTIVE, ecu.getGatewayBehaviour(bus));
	}

	@Test
	public void showingAnElementAgainKeepsItsHtmlDescription() throws Exception {
		Factory fct = MainController.getInstance().getFactory();
		CANBus bus = (CANBus) ElementHelper.createElement(fct, "Bus_Html", CANBus.class);
		// A description with HTML markup. It is compared below against the exact same string.
		bus.setDescription("<p>Zeile</p>");
		EventQueue.invokeAndWait(() -> {
			// the Elementversion tab is shown, another tab, then the Elementversion tab again
			ElementVersionUIIdent tab = new ElementVersionUIIdent();
			tab.setFactory(fct);
			tab.setModel(bus);
			// The second setModel with the same element must leave the stored description
			// unchanged.
			tab.setModel(bus);
		});
		assertEquals("<p>Zeile</p>", bus.getDescription());
	}

	@Test
	public void editingASubInfoCellWithoutPickingKeepsItsSignal() throws Exception {
		Factory fct = MainController.getInstance().getFactory();
		MessageStructure structure = (MessageStructure) ElementHelper.createElement(fct, "Struct_A", MessageStructure.class);
		structure.addSignal((Signal) ElementHelper.createElement(fct, "Sig_A", Signal.class));
		TransformationModule module = (TransformationModule) ElementHelper.createElement(fct, "GW_A", TransformationModule.class);
		// Builds one sub-transformation of a 1-aus-1 transformation whose source is the structure.
		// Its source sub info points at the structure's first and only signal position.
		Auf1Transformation trafo = module.addAuf1Transformation();
		trafo.setSourceInfo(new StructureInfo(structure));
		Auf1SubTransformation sub = trafo.addSubTransformation();
		sub.setSourceSubInfo(new MessageSubInfo(structure.getSignalPositions().iterator().next()));
		EventQueue.invokeAndWait(() -> {
			// the sub-transformation table of a 1-aus-1 module: a double click on the signal, then Enter
			Auf1SubTrafoTableModel model = new Auf1SubTrafoTableModel();
			model.setFactory(fct);
			model.setTransformation(trafo);
			JNewSortingTable table = new JNewSortingTable(model);
			// Column 0 edits the source sub info through a SubInfoCellEditor for Target.SRC.
			table.getColumnModel().getColumn(0).setCellEditor(new SubInfoCellEditor(TransformationTableModel.Target.SRC));
			// editCellAt must start the edit. stopCellEditing then commits with nothing picked,
			// which must not clear the sub info.
			assertTrue(table.editCellAt(0, 0));
			table.getCellEditor().stopCellEditing();
		});
		assertNotNull("signal kept", sub.getSourceSubInfo());
	}

	@Test
	public void prioritiesPickedInARowGoToThatRowsQueue() throws Exception {
		SwitchPortParameter parameter = new SwitchPortParameter();
		// Queue 0 starts with priority 5 only.
		parameter.getPacketsPriority(0).setPriorities(new ArrayList<Integer>(Arrays.asList(5)));
		EventQueue.invokeAndWait(() -> {
			// queue 0 holds priority 5; the table is sorted by queue, downwards, and in queue 0's row
			// priority 3 is ticked
			SwitchPortParameterUIDetails tab = new SwitchPortParameterUIDetails();
			tab.setParameter(parameter);
			JTable table = find(tab, JTable.class, "packetsPrioTable");
			// After one toggle on column 0, view row 7 shows queue 0. The edit therefore uses view
			// row 7 and must be mapped to queue 0 through the sorter.
			table.getRowSorter().toggleSortOrder(0);
			assertEquals(0, table.getValueAt(7, 0));
			// Index 3 of the combo stands for priority 3, per the expected list. It joins the 5
			// already there, giving [3, 5] in rising order.
			assertTrue(table.editCellAt(7, 1));
			((JComboBox<?>) table.getEditorComponent()).setSelectedIndex(3);
		});
		assertEquals(Arrays.asList(3, 5), parameter.getPacketsPriority(0).getPriorities());
	}

	/**
	 * Timeout tab of an ECU: a received signal that the user may not see masks its whole row, the
	 * name of its message structure too.
	 */
	@Test
	public void mappedRxRowOfAHiddenSignalMasksTheStructureName() throws Exception {
		// An anonymous Signal whose isAllowedToView returns false for every role passed in.
		Signal hidden = new Signal("Rx_Signal") {
			@Override
			public boolean isAllowedToView(UserAsRole pRole) {
				return false;
			}
		};
		ProcessingModule module = new ProcessingModule("Rx_Module");
		// The structure holding the hidden signal is transferred by the module under RECV, which
		// gives row 0 of the model below.
		module.addSignalTransfer(new MessageStructure("Rx_Struct").addSignal(hidden), "RECV", null);
		ECU ecu = new ECU("Rx_ECU");
		ecu.addModule(module);
		MappedRxAttributeTableModel model = new MappedRxAttributeTableModel();
		model.setEcu(ecu);
		// The mask of nine # signs must cover the module column and the message column of row 0 as
		// well, not only the signal's own cells.
		assertEquals("#########", model.getValueAt(0, MappedRxAttributeTableModel.COL_MODULE));
		assertEquals("#########", model.getValueAt(0, MappedRxAttributeTableModel.COL_MSG));
	}

	/**
	 * Details of a CAN bus parameter: a parameter with the same FD baudrate as the one shown before
	 * gets the FD defaults as the first one did.
	 */
	@Test
	public void canParameterWithThePreviousFdBaudrateGetsTheFdDefaults() throws Exception {
		// Both parameters get the same FD baudrate before either is shown.
		CANBusParameter first = new CANBusParameter("FD_1");
		first.setDbcBaudrate(CANBusParameter.BaudrateType.FD_5000K);
		CANBusParameter second = new CANBusParameter("FD_2");
		second.setDbcBaudrate(CANBusParameter.BaudrateType.FD_5000K);
		EventQueue.invokeAndWait(() -> {
			CANBusParameterUIDetails details = new CANBusParameterUIDetails();
			// Shows first, then second. The panel must apply the FD defaults to the second one
			// too, although the baudrate does not change between them.
			details.setModel(first);
			details.setModel(second);
		});
		// The defaults land in the parameters themselves: sample point minimum 70 in both, and NBT
		// maximum 20 in the second.
		assertEquals(Integer.valueOf(70), first.getFdSamplePointMin());
		assertEquals(Integer.valueOf(70), second.getFdSamplePointMin());
		assertEquals(Integer.valueOf(20), second.getFdNbtMax());
	}

	/**
	 * Baseline table of the login dialog: it opens sorted by date, upwards; a click on the name
	 * header sorts by name, a further click on the date header by date, downwards.
	 */
	@Test
	public void baselineTableSortsByTheClickedColumn() throws Exception {
		// The dates are milliseconds since 1970, and 1000000000000 < 1200000000000 <
		// 1400000000000. By date the order is Zweig, Abnahme, Master; by name it is Abnahme,
		// Master, Zweig.
		BaselineControl first = baseline("Zweig", new Date(1000000000000L));
		BaselineControl second = baseline("Abnahme", new Date(1200000000000L));
		BaselineControl third = baseline("Master", new Date(1400000000000L));
		List<BaselineControl> firstRows = new ArrayList<BaselineControl>();
		EventQueue.invokeAndWait(() -> {
			// The rows are passed in out of order, so the opening sort shows in view row 0.
			BaseliningTableModel model = new BaseliningTableModel(Arrays.asList(second, third, first));
			JNewSortingTable table = new JNewSortingTable(model);
			// Each step records the row object at view row 0, converted to its model index. The
			// expected sequence is Zweig for date upwards, Abnahme for name, and Master for date
			// downwards.
			firstRows.add(model.getRowObject(table.convertRowIndexToModel(0)));
			table.getRowSorter().toggleSortOrder(BaseliningTableModel.COL_NAME);
			firstRows.add(model.getRowObject(table.convertRowIndexToModel(0)));
			table.getRowSorter().toggleSortOrder(BaseliningTableModel.COL_DATE);
			firstRows.add(model.getRowObject(table.convertRowIndexToModel(0)));
		});
		assertEquals(Arrays.asList(first, second, third), firstRows);
	}

	private static BaselineControl baseline(String pName, Date pDate) {
		// Builds a BRANCH baseline whose scheme name is BUSNET_HEAD_ plus its name, for example
		// BUSNET_HEAD_Zweig.
		BaselineControl baseline = new BaselineControl();
		baseline.setName(pName);
		baseline.setDate(pDate);
		baseline.setType(BaselineControl.Type.BRANCH);
		baseline.setSchemeName("BUSNET_HEAD_" + pName);
		return baseline;
	}

	/**
	 * Clock correction of a FlexRay cluster parameter: after a parameter with values, one without
	 * offset correction maximum and assumed precision shows both fields empty.
	 */
	@Test
	public void clockCorrectionFieldsOfAnUnsetValueAreEmpty() throws Exception {
		FlexRayClusterParameter shown = new FlexRayClusterParameter("Cluster_1");
		FlexRayClusterParameter unset = new FlexRayClusterParameter("Cluster_2");
		// The first parameter is left as constructed. The second has both values set to null.
		unset.setOffsetCorrectionMax(null);
		unset.setAssumedPrecision(null);
		List<String> texts = new ArrayList<String>();
		EventQueue.invokeAndWait(() -> {
			FlexRayClusterParameterUIDetailsLowClockCorrection panel = new FlexRayClusterParameterUIDetailsLowClockCorrection();
			// The first parameter is shown first, so the fields may hold its text when the unset
			// one arrives. They must then be cleared, not keep that text.
			panel.setParameter(shown);
			panel.setParameter(unset);
			// Text fields are found by component name.
			texts.add(find(panel, JTextComponent.class, "offsetCorrectionMaxBigDecimalTextField").getText());
			texts.add(find(panel, JTextComponent.class, "assumedPrecisionBigDecimalTextField").getText());
		});
		assertEquals(Arrays.asList("", ""), texts);
	}

	/**
	 * Wakeup values of a FlexRay cluster parameter, and its high level propagation delay: after a
	 * parameter with values, one without them shows the fields empty.
	 */
	@Test
	public void wakeupFieldsOfAnUnsetValueAreEmpty() throws Exception {
		FlexRayClusterParameter shown = new FlexRayClusterParameter("Cluster_1");
		FlexRayClusterParameter unset = new FlexRayClusterParameter("Cluster_2");
		// Five values are set to null. The last one belongs to the high panel, the others to the
		// wakeup panel.
		unset.setCASRxLowMin(null);
		unset.setCASRxLowMax(null);
		unset.setWakeupSymbolTxLow(null);
		unset.setMaxInitialzationError(null);
		unset.setGdMaxPropagationDelay(null);
		List<String> texts = new ArrayList<String>();
		EventQueue.invokeAndWait(() -> {
			FlexRayClusterParameterUIDetailsLowWakeup wakeup = new FlexRayClusterParameterUIDetailsLowWakeup();
			FlexRayClusterParameterUIDetailsHigh high = new FlexRayClusterParameterUIDetailsHigh();
			// Each panel shows the first parameter, then the unset one, so any leftover text from
			// the first must be cleared.
			wakeup.setParameter(shown);
			wakeup.setParameter(unset);
			high.setParameter(shown);
			high.setParameter(unset);
			// The CAS Rx low minimum is a combo. With no value its selected item is null, which
			// String.valueOf turns into the text null expected below.
			texts.add(String.valueOf(find(wakeup, JComboBox.class, "casRxLowMinComboBox").getSelectedItem()));
			for (String name : new String[] { "casRxLowMaxBoundedIntegerTextField", "wakeupSymbolTxLowBoundedIntegerTextField", "maxInitializationErrorBigDecimalTextField" }) {
				texts.add(find(wakeup, JTextComponent.class, name).getText());
			}
			texts.add(find(high, JTextComponent.class, "gdMaxPropagationDelayBoundedIntegerTextField").getText());
		});
		assertEquals(Arrays.asList("null", "", "", "", ""), texts);
	}

	/** Details of an editable string data type, and of a fixed one: what the user types is kept in the type. */
	@Test
	public void dataTypeDetailsKeepTypedCodingAndSizes() throws Exception {
		EditableStringDataType string = new EditableStringDataType();
		FixedCommonDataType fixed = new FixedCommonDataType();
		EventQueue.invokeAndWait(() -> {
			// All values are entered through type, so they reach the data types only through the
			// fields' key listeners.
			EditableStringDataTypeUIDetails details = new EditableStringDataTypeUIDetails();
			details.setModel(string);
			type(find(details, JTextComponent.class, "codingTextField"), "UTF-8");
			// Minimum and maximum are typed as text and must be read back as BigInteger 1 and 20.
			type(find(details, JTextComponent.class, "minTextField"), "1");
			type(find(details, JTextComponent.class, "maxTextField"), "20");
			FixedCommonDataTypeUIDetails fixedDetails = new FixedCommonDataTypeUIDetails();
			fixedDetails.setModel(fixed);
			type(find(fixedDetails, JTextComponent.class, "codingTextField"), "ASCII");
		});
		assertEquals(Arrays.asList("UTF-8", BigInteger.ONE, BigInteger.valueOf(20), "ASCII"),
				Arrays.asList(string.getCodingRef(), string.getMin(), string.getMax(), fixed.getCodingRef()));
	}

	/** The user's typing: the text, then the key release. */
	private static void type(JTextComponent field, String text) {
		// setText fires no key events. Each key listener of the field is therefore called directly
		// with a synthetic release, whose fixed key code and char are not inserted into the field.
		field.setText(text);
		// Listeners run on the calling thread, in the order getKeyListeners returns them. Callers
		// invoke this on the event thread.
		for (KeyListener l : field.getKeyListeners()) {
			l.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
		}
	}

	/** Mapping table of the reviews: an import of a file that is no Excel file ends with a message. */
	@Test
	public void reviewMappingImportOfABadFileTellsTheUser() throws Exception {
		Factory fct = MainController.getInstance().getFactory();
		// A file with an xls name but plain text content.
		File bogus = tmp.newFile("mapping.xls");
		Files.write(bogus.toPath(), "no excel".getBytes(StandardCharsets.UTF_8));
		// Built on the test thread, but its factory and model are set on the event thread below.
		ReviewMappingTableUI ui = new ReviewMappingTableUI();
		EventQueue.invokeAndWait(() -> {
			ui.setFactory(fct);
			ui.setModel(new ReviewMappingTable());
		});
		// "SBT importieren", the file chosen in its dialog
		EventQueue.invokeLater(() -> find(ui, JButton.class, "SBT importieren").getActionListeners()[0].actionPerformed(null));
		// The button's first action listener was started later on the event thread because it
		// opens a modal chooser. This thread waits for that chooser.
		JFileChooser chooser = MainFrames.awaitDialog(JFileChooser.class);
		EventQueue.invokeAndWait(() -> {
			chooser.setSelectedFile(bogus);
			chooser.approveSelection();
		});
		// Compares the text returned by MainFrames.closeMessage with the expected message.
		assertEquals("Excel-Datei konnte nicht geöffnet werden", MainFrames.closeMessage());
	}

	/** Signal table of a bus's message triggering: a signal triggering without a position shows empty cells. */
	@Test
	public void signalTriggeringWithoutPositionShowsEmptyPositionCells() throws Exception {
		CANBus bus = new CANBus("Bus_NoPos");
		MessageTriggering triggering = bus.addMessage(new CANMessage("Msg_NoPos"));
		// The cast selects the SignalPosition overload for the null argument, which gives a
		// triggering without a position.
		triggering.addSignalTriggering((SignalPosition) null);
		SignalTriggeringTableModel model = new SignalTriggeringTableModel(true);
		model.setTriggering(triggering);
		List<String> cells = new ArrayList<String>();
		// String.valueOf would turn a null cell into the text null. The expected empty strings
		// therefore show that the model returns empty strings for the byte, bit and multiplex
		// columns.
		for (int col : new int[] { SignalTriggeringTableModel.COL_BYTE, SignalTriggeringTableModel.COL_BIT, SignalTriggeringTableModel.COL_MUX }) {
			cells.add(String.valueOf(model.getValueAt(0, col)));
		}
		assertEquals(Arrays.asList("", "", ""), cells);
	}

	/**
	 * Element choice dialog: with a name typed in its field, an element picked in the tree view is
	 * selected in the list, which shows all elements again.
	 */
	@Test
	public void elementPickedInTheTreeIsSelectedInTheList() throws Exception {
		Factory fct = MainController.getInstance().getFactory();
		// Two buses are created. Pick_A is picked later in the tree; Pick_B is the one the typed
		// prefix keeps in the list.
		CANBus picked = (CANBus) ElementHelper.createElement(fct, "Pick_A", CANBus.class);
		ElementHelper.createElement(fct, "Pick_B", CANBus.class);
		// Marks the element cache for reload before the dialog opens, so the dialog sees the two
		// new buses.
		ElementCache.markReload();
		// The choice dialog is modal, so it is opened later on the event thread, and awaitDialog
		// returns its option pane.
		EventQueue.invokeLater(() -> SelectElementDialog.showInputDialog(frame, fct, CANBus.class, null, ListSelectionModel.SINGLE_SELECTION));
		JOptionPane pane = MainFrames.awaitDialog(JOptionPane.class);
		JList<?> list = find(pane, JList.class, "ElementList");
		ElementTree tree = find(pane, ElementTree.class, "ElementTree");
		// Typing Pick_B filters the list. The loop waits up to 10 s, 100 times 100 ms, until one
		// entry is left.
		EventQueue.invokeAndWait(() -> find(pane, JTextField.class, "PrefixField").setText("Pick_B"));
		for (int i = 0; i < 100 && list.getModel().getSize() != 1; i++) {
			Thread.sleep(100);
		}
		// Baumansicht switches to the tree view. Focus is then requested every 100 ms for up to 10
		// s until the tree holds it, as a user's click would give it.
		EventQueue.invokeAndWait(() -> find(pane, JToggleButton.class, "Baumansicht").doClick());
		for (int i = 0; i < 100 && !tree.hasFocus(); i++) {
			EventQueue.invokeAndWait(() -> tree.requestFocusInWindow());
			Thread.sleep(100);
		}
		// Picks Pick_A, which the prefix filter had hidden from the list. After a 500 ms pause,
		// the list must show it selected.
		EventQueue.invokeAndWait(() -> tree.setSelectedElement(picked));
		Thread.sleep(500);
		List<Object> selected = new ArrayList<Object>();
		EventQueue.invokeAndWait(() -> {
			selected.add(list.getSelectedValue());
			// Closes the dialog window on the event thread after the list has been read, so it
			// does not stay open for later tests.
			SwingUtilities.getWindowAncestor(pane).dispose();
		});
		assertSame(picked, selected.get(0));
	}

	/** The signal-position selector built as a form designer builds it, without module: no port. */
	@Test
	public void subInfoSelectorWithoutModuleHasNoPorts() throws Exception {
		List<Object> ports = new ArrayList<Object>();
		EventQueue.invokeAndWait(() -> {
			// The no-argument constructor leaves the panel without a module.
			SubInfoSelectorPanel panel = new SubInfoSelectorPanel();
			ports.add(find(panel, JComboBox.class, "portCombo").getItemCount());
			ports.add(panel.getPort());
		});
		assertEquals(Arrays.asList(0, null), ports);
	}

	/**
	 * Searches the component tree depth first, in each container's component order, and returns
	 * the first component of the given type whose text matches. For buttons the text is the button
	 * label; for other components it is the component name. A null text matches any component of
	 * the type. Returns null when nothing matches, and callers use the result directly, so a
	 * missing component ends the test with a NullPointerException.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(child instanceof AbstractButton ? ((AbstractButton) child).getText() : child.getName()))) {
				return type.cast(child);
			}
			// Recurses into every child container, including one of the wanted type that failed
			// the text check.
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
