/*
 * Wizard step that shows the message triggering of the current message structure on the current
 * bus, together with its signal triggerings, so the user can maintain the triggering of the
 * current signal. process() first checks the bus type and registers the bus in the shared field
 * bus. It then builds the two table panels and applies the send type from the requirement to the
 * signal triggering, on both the triggering and its inherited triggering. The OK button reads the
 * resulting send type back and copies it to the same signal on every 1:1 BAF bus of the structure.
 * It then moves on to SVAShowAllTriggerings4Structure.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.searchstructure;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.InheritableCANSignalSendType;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetTriggeringTableModel;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditMessageTriggering;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditSignalTriggering;
import de.evrirel.eedb.network.ui.global.subpanels.CANMessageTriggeringTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.PDUTriggeringTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.SignalTriggeringTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.TriggeringTableModel;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.tellevo.util.StringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Pilotierte Bearbeitung der Signal Triggerings im SVA Prozess.
 * 
 */
public class SVAEditSignalTriggeringState extends SVAState {
	/** Standard Logger */
	protected static final Logger logger = Logger.getLogger(SVAEditSignalTriggeringState.class);

	/** OK Button */
	private JButton okButton;
	/** Panel für Bearbeitung der Message-Triggerings */
	private PanelTableEditMessageTriggering msgPropsPanel;
	/** Panel mit den vorhandenen Signal Triggerings zu einem Message-Triggering */
	private PanelTableEditSignalTriggering containedSignalsPanel;
	/** Tabellenmodell für die Message Triggerings */
	private TriggeringTableModel messageTriggeringTableModel;
	/** Tabellenmodell für die Signal Triggerings */
	private SignalTriggeringTableModel signalTriggeringTableModel;

	/**
	 * Set in process() only after the bus type check; getTriggering, the table models and the
	 * selection listener all dereference it, so none of them may run before process().
	 */
	private BusWithMessageTriggerings bus;

	/**
	 * Konstruktor.
	 * 
	 * @param context
	 *            aktueller Kontext
	 */
	public SVAEditSignalTriggeringState(SVAContext context) {
		super(context);
	}

	/** {@inheritDoc} */
	@Override
	protected SVAResult process() {
		// Only busses with message triggerings can be edited here; any other bus ends the pilot
		// through SVAEndState, and no page is built.
		if (!(context.getCurrentBus() instanceof BusWithMessageTriggerings)) {
			context.setNextState(new SVAEndState(context, true, true, false, false));
			return OK;
		}
		
		// Must happen before the panels are created, because getMsgPropsPanel and
		// getMessageTriggeringTableModel read bus.
		bus = getFct().registerObject((BusWithMessageTriggerings)context.getCurrentBus());
		
		JPanel mainPanel = new JPanel();
		mainPanel.setName("MainPanel");
		// One growing column with two rows, 50dlu for the message triggering table and 150dlu for
		// the signal triggerings, separated by a related gap row; the panels go into rows 1 and 3.
		mainPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[] {
				RowSpec.decode("fill:50dlu"), FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:150dlu") }));
		mainPanel.add(getMsgPropsPanel(), new CellConstraints(1, 1));
		mainPanel.add(getContainedSignalsPanel(), new CellConstraints(1, 3));
		
		initSignalTriggering();
		
		// getSignal() is dereferenced here, so a signal must already be set in the context.
		setHeader("Bearbeitung der Signaltriggering", "Bitte Signaltriggering für Signal " + getSignal().getName()
				+ " pflegen.");
		setContentPanel(mainPanel);
		setButtons(new JButton[] { getOkButton() });
		return OK;
	}

	/** {@inheritDoc} */
	@Override
	protected SVAResult processAuto() {
		// Builds the same page, then presses OK in code so that send type propagation and the
		// state change run without the user; if the bus check failed, process() has already chosen
		// the end state and the click is skipped.
		SVAResult result = process();
		if (context.getCurrentBus() instanceof BusWithMessageTriggerings) {
			getOkButton().doClick();
		}

		return result;
	}

	/**
	 * Initialisiert das Signaltriggering
	 */
	private void initSignalTriggering() {
		MessageTriggering t = getTriggering();
		// Nothing is changed unless a triggering exists for the current structure, a requirement
		// is present and its request names a non-empty send type.
		if ((t != null) && (context.getRequirement() != null) && 
				StringUtilities.notEmpty(context.getRequirement().getRequest().getSendType()))
		{
			try {
				// If the text maps to no send type, sendType is null and neither triggering is
				// touched.
				SignalDBC.CANSigDbcSendType sendType = SignalDBC.CANSigDbcSendType.fromString(context.getRequirement().getRequest().getSendType());
				if (sendType != null && t.findSignalTriggering(getFct().registerObject(getSignal())) != null) {
					// The send type is set as the primary value for the registered configuration;
					// a signal that has no triggering in this message is skipped.
					t.findSignalTriggering(getFct().registerObject(getSignal())).setDBCGenSigSendTypePrim(getConfigurationRegistered(), new InheritableCANSignalSendType(sendType));
				}
				// The inherited triggering gets the same send type, so both levels agree.
				MessageTriggering inheritedTriggering = t.getInheritedTriggering(getConfigurationRegistered());
				if (sendType != null && inheritedTriggering != null) {
					if (inheritedTriggering.findSignalTriggering(getFct().registerObject(getSignal())) != null) {
						inheritedTriggering.findSignalTriggering(getFct().registerObject(getSignal())).setDBCGenSigSendTypePrim(getConfigurationRegistered(), new InheritableCANSignalSendType(sendType));
					}
				}				
			} catch (Exception ex) {
				// Any exception only logs a warning, and the page is still shown with whatever was
				// set up to that point.
				logger.warn("initSignalTriggering failed", ex);
			}
		}
	}

	/**
	 * 
	 * @return OK Button
	 */
	private JButton getOkButton() {
		// Created once, so the listener is attached only once even if process() runs again.
		if (okButton == null) {
			okButton = new JButton("OK");
			okButton.setName("OKButton");
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					MessageTriggering t = getTriggering();
					// The lookup is null-safe: a missing triggering, signal triggering or send
					// type skips the propagation, but the switch to the next state still happens.
					CANSignalTriggering signalTriggering = (t == null) ? null : t.findSignalTriggering(getFct().registerObject(getSignal()));
					SignalDBC.CANSigDbcSendType sendType = (signalTriggering == null) ? null : signalTriggering.getDBCGenSigSendType(getConfigurationRegistered());
					if (sendType != null) {
						setSendTypeForAll1zu1BAFBusses(sendType);
					}

					// nach der Bearbeitung des Signal Triggering zur Anzeige aller Triggerings wechseln
					context.setNextState(new SVAShowAllTriggerings4Structure(context));
				}

			});
		}

		return okButton;
	}

	/**
	 * 1:1 BAF Holender Themen pflegen der gleichen Struktur, die nicht im UI bearbeitet werden konnten
	 * 
	 * DBC SendType der Signale auf BAF Holender auf den Wert setzen, der im UI gesetzt wurde
	 * 
	 * @param sendType
	 *            zu setzender DBC SendType
	 */
	private void setSendTypeForAll1zu1BAFBusses(SignalDBC.CANSigDbcSendType sendType) {
		Configuration cfg = getConfigurationRegistered();
		// Each StructureInfo of the current message structure is scanned for transformations in
		// the registered configuration.
		MessageStructure msgStructure = context.getCurrentElementRegistered(MessageStructure.class);
		
		for (StructureInfo info : msgStructure.getInfos()) {
			for (Transformation t : info.getTransformations(cfg)) {
				// Only BAF 1:1 transformations count; other transformation types are ignored.
				if (t instanceof Zu1Transformation && ((Zu1Transformation)t).isBaf()) {
					Collection<Bus> busColl = t.getSourceBusses(cfg);
					// Source and destination busses are handled alike by merging them into one
					// collection.
					busColl.addAll(t.getDestinationBusses(cfg));
					
					for (Bus otherBus : busColl) {
						if (otherBus instanceof BusWithMessageTriggerings) {
							// Busses that carry no triggering for this message structure are
							// skipped.
							MessageTriggering otherMsgTriggering = ((BusWithMessageTriggerings)otherBus).findTriggeringFor(cfg, msgStructure);
							if (otherMsgTriggering == null) {
								continue;
							}
							CANSignalTriggering signalTriggering = otherMsgTriggering.findSignalTriggering(getFct().registerObject(getSignal()));
							if (signalTriggering != null) {
								signalTriggering.setDBCGenSigSendTypePrim(getConfigurationRegistered(), new InheritableCANSignalSendType(sendType));
							}
						}
					}
					
				}
			}
		}
	}

	/**
	 * 
	 * @return Panel zu Message Triggerings
	 */
	private PanelTableEditMessageTriggering getMsgPropsPanel() {
		if (msgPropsPanel == null) {
			// The panel is typed with the current bus class, and getButtonPanel is overridden to
			// return null.
			msgPropsPanel = new PanelTableEditMessageTriggering(context.getCurrentBus().getClass(), null) {
				@Override
				protected Class<? extends Bus> getBusClass() {
					return (Class<? extends Bus>) context.getCurrentBus().getClass();
				}
				
				@Override
				public JPanel getButtonPanel() {
					return null;
				}
			};
			msgPropsPanel.setName("msgPropsPanel");
			
			msgPropsPanel.setModel(getMessageTriggeringTableModel());
			msgPropsPanel.getModel().setBus(bus);
			// The table holds exactly one row: whatever getTriggering returns for the current
			// structure.
			msgPropsPanel.getModel().setRowObjects(Collections.singleton(getTriggering()));
			// The frame PDUs checkbox is hidden on this page.
			msgPropsPanel.getFramePDUsCheckbox().setVisible(false);
		}

		return msgPropsPanel;
	}

	/**
	 * VErkapselt Anzeige der Signale, die dem eingestellten Triggering enthalten sind
	 * 
	 * @return Panel mit den enthaltenen Signal-Triggerings
	 */
	private PanelTableEditSignalTriggering getContainedSignalsPanel() {
		if (containedSignalsPanel == null) {
			containedSignalsPanel = new PanelTableEditSignalTriggering();
			containedSignalsPanel.setName("containedSignalsPanel");
			containedSignalsPanel.setModel(getSignalTriggeringTableModel());
			containedSignalsPanel.getModel().setTriggering(getTriggering());
			containedSignalsPanel.getSortingTable().getSelectionModel()
					.addListSelectionListener(new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							// The permission check is repeated on every selection change; if the
							// user may not modify the bus, the additional button is disabled. This
							// listener never enables it again.
							if (!bus.isAllowedToModify(getFct().getUser())) {
								containedSignalsPanel.getAdditionalButton().setEnabled(false);
							}
						}
					});
		}

		return containedSignalsPanel;
	}

	/**
	 * @return eingestelltes Message Triggering
	 */
	private MessageTriggering getTriggering() {
		// Looked up anew on each call rather than cached; it returns whatever findTriggeringFor
		// gives for the registered configuration and message structure, which may be null.
		return bus.findTriggeringFor(getConfigurationRegistered(), context
				.getCurrentElementRegistered(MessageStructure.class));
	}

	/**
	 * @return Tabellenmodell fuer aktuelle Signal Triggerings
	 */
	private SignalTriggeringTableModel getSignalTriggeringTableModel() {
		if (signalTriggeringTableModel == null) {
			signalTriggeringTableModel = new SignalTriggeringTableModel(true);
		}

		return signalTriggeringTableModel;
	}

	/**
	 * @return Tabellenmodell fuer aktuelle Message Triggerings
	 */
	private TriggeringTableModel getMessageTriggeringTableModel() {
		if (messageTriggeringTableModel == null) {
			// The model type follows the bus class (CAN, FlexRay or Ethernet), and each shows the
			// bus suffix; for any other bus type the model stays null.
			if (bus instanceof CANBus) {
				messageTriggeringTableModel = new CANMessageTriggeringTableModel();
				messageTriggeringTableModel.showBusSuffix(true);
			} else if (bus instanceof FlexRayChannel) {
				messageTriggeringTableModel = new PDUTriggeringTableModel();
				messageTriggeringTableModel.showBusSuffix(true);
			} else if (bus instanceof EthernetBus) {
				messageTriggeringTableModel = new EthernetTriggeringTableModel();
				messageTriggeringTableModel.showBusSuffix(true);
			}
		}
		if (messageTriggeringTableModel != null) {
			// The factory is set on every call, including when the model already existed.
			messageTriggeringTableModel.setFactory(getFct());
		}

		return messageTriggeringTableModel;
	}

	/** {@inheritDoc} */
	@Override
	public void cancelAction() {
		// Cancelling ends the pilot through setEndState.
		setEndState(true, true, true);
	}

}
