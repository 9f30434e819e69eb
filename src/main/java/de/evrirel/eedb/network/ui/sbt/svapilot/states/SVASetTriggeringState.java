/*
 * Drives one step of the SVA pilot that makes sure the selected message has a triggering on the
 * current bus and collects its timing attributes. process dispatches on the message kind:
 * triggered messages get a triggering found or created in the registered configuration, LIN frames
 * are handed to a LIN triggering state, and anything else passes through. A receiver first tries
 * to take over a triggering from a source bus of a Zu1Transformation. Otherwise, and for every
 * sender, the user fills a default-values panel and then an attribute dialog, whose OK buttons
 * chain processSetTriggering and finished. The fields msg, triggering and panelDefaultValues are
 * shared by these steps and are filled in that order.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.can.InheritableCANMessageSendType;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.sessionmanagement.VersionHasParentsException;
import de.evrirel.eedb.network.ui.can.panels.CANBusUITriggerings;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayChannelUITriggerings;
import de.evrirel.eedb.network.ui.sbt.panels.AdditionalCommunicationPortPanel;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritableString;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.util.Assert;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;

import org.apache.log4j.Logger;

public class SVASetTriggeringState extends SVAReceiveElementsState {

	/**
	 * Set in process and re-registered in createOrGetTriggering; later steps read its structure
	 * and name.
	 */
	protected Message msg;
	/**
	 * State the wizard moves to once this step is done, either directly or after an inserted LIN
	 * or schedule-timing state.
	 */
	protected final SVAState nextState;
	/**
	 * Created only in processTriggering; initDefaultValues and getValidCycleTime dereference it,
	 * so they need that method to have run first.
	 */
	protected AdditionalCommunicationPortPanel panelDefaultValues;
	/**
	 * Becomes true on the first OK click; cancelAction writes a to-do entry only while it is still
	 * false.
	 */
	private boolean initialized;
	/**
	 * Filled by createOrGetTriggering and used by every later step.
	 */
	protected MessageTriggering triggering;
	/**
	 * Chooses between the "added" and the "inclusion" modification text in finished.
	 */
	protected boolean newTriggeringCreated;
	protected ECU sendingEcu;
	
	protected static final Logger logger = Logger.getLogger(SVASetTriggeringState.class);
	
	public SVASetTriggeringState(SVAContext context, SVAState nextState) {
		super(context);
		this.nextState = nextState;
		this.newTriggeringCreated = false;
	}

	@Override
	protected SVAResult process() {
		// The selected element must be a Message; the cast below relies on this assert.
		Assert.isTrue(getSelectedElement() instanceof Message);
		msg = (Message)getSelectedElement();
		Bus bus = context.getCurrentElement(Bus.class);
		Assert.isTrue(bus != null && getFct().registerObject(msg).getMessageStructure() != null);
		if(msg instanceof TriggeredMessage) {
			//Sollte eine Triggered Message sein
			Assert.isTrue(bus.isTriggeredBus());
			return processTriggeredMessage();
		} else if(msg instanceof LINFrame) {
			Assert.isTrue(bus.isLINBus());
			// The LIN result is passed on: a missing schedule returns OK, a NO_PERMISSION is
			// returned from process.
			return processLin();
		}
		// A message that is neither triggered nor a LIN frame returns OK without setting a next
		// state.
		return OK;
	}
	
	private SVAResult processTriggeredMessage() {
		// Returns false only when no triggering exists and the bus may not be modified.
		if (!createOrGetTriggering()) {
			return NO_PERMISSION;
		}
		// The alternative structure-search entry is handled like the sending side, whatever the
		// port direction.
		if(context.isAlternatriveEntry4StrSearch() || context.getPortConn().isSender()){
			return processSending();
		} else {
			return processReceiving();
		}
	}
	
	private SVAResult processLin() {
		LINBus linBus = (LINBus) context.getCurrentElement(Bus.class);
		LINSchedule linSchedule = getFct().registerObject(
				linBus.getLINSchedule(this.getConfigurationRegistered()));
		// Without a schedule there is nothing to trigger on LIN, so the step moves straight on to
		// nextState.
		if (linSchedule == null) {
			this.context.setNextState(this.nextState);
			return OK;
		} else if (checkModification(linBus) && checkModification(linSchedule)) {
			this.context.setNextState(new SVACreateLINTriggeringState(this.context, linBus, this.nextState));
			return OK;
		}
		return NO_PERMISSION;
	}
	
	protected SVAResult processReceiving() {
		Configuration cfg = getConfigurationRegistered();
		Bus bus = context.getCurrentElement(Bus.class);
		MessageStructure struct = this.msg.getMessageStructure();
		Assert.isNotNull(struct);
		// If another bus already triggers the same structure and feeds this bus, the new
		// triggering only inherits from it, so no attribute input is asked for.
		MessageTriggering inheritedTriggering = findInheritedTriggering(cfg, bus, struct);
		if (inheritedTriggering != null) {
			this.triggering.setInheritedTriggeringPrim(getConfigurationRegistered(), new InheritableToOneRelation<MessageTriggering>(inheritedTriggering));
			// The result of finished is returned directly, so this path shows no panel.
			return finished();
		} else {
			return processTriggering();
		}
	}

	/**
	 * Returns the first triggering found on a source bus of a Zu1Transformation with isBaf set
	 * whose destination buses include the given bus. Source buses that are the given bus itself,
	 * or that are not a BusWithMessageTriggerings, are skipped. Returns null when no structure
	 * info yields a match.
	 */
	protected MessageTriggering findInheritedTriggering(Configuration cfg, Bus bus, MessageStructure struct) {
		MessageTriggering inheritedTriggering = null;
		for (StructureInfo info : struct.getInfos()) {
			for (Transformation t : info.getTransformations(cfg)) {
				if (t instanceof Zu1Transformation && ((Zu1Transformation) t).isBaf()) {					
					Collection<Bus> destinationBusses = t.getDestinationBusses(cfg);
					boolean destBusFound = false;
					for (Bus destBus : destinationBusses) {
						if (destBus.isSame(bus)) {
							destBusFound = true;
							break;
						}
					}
					if (destBusFound) {
						for (Bus srcBus : t.getSourceBusses(cfg)) {
							if (srcBus instanceof BusWithMessageTriggerings && !bus.isSame(srcBus)) {
								inheritedTriggering = ((BusWithMessageTriggerings)srcBus).findTriggeringFor(cfg, struct);
								if (inheritedTriggering != null) {
									return inheritedTriggering;
								}
							}
						}
					}
				}
			}
		}
		return inheritedTriggering;
	}

	/**
	 * The sending side skips the inherited lookup and always goes to the attribute panel.
	 */
	protected SVAResult processSending() {
		return processTriggering();
	}

	protected SVAResult processTriggering() {
		Bus bus = context.getCurrentElement(Bus.class);
		Assert.isTrue(bus instanceof BusWithMessageTriggerings);
		Assert.isTrue(this.triggering != null);

		// A new panel is built on each call, so values typed earlier are not kept.
		this.panelDefaultValues = new AdditionalCommunicationPortPanel();
		this.panelDefaultValues.setName("AdditionalCommunicationPortPanel");

		panelDefaultValues.getCycleTimeField().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				//muss nach der Setzung kommen:
				updateCycleTimeErrorLabel();
			}
		});

		// Only application messages hand the context's requirement to the panel.
		if (this.msg instanceof TriggeredMessage && ((TriggeredMessage)this.msg).isApplicationMessage()) {
			this.panelDefaultValues.setElement(context.getRequirement());
		}
		setHeader("Botschafts-Attribute editieren", "Bitte Attribute befüllen für Botschaft: " + this.msg.getName());
		this.setContentPanel(this.panelDefaultValues.getSVAPanel4SVAPilot(true));
		// Hidden first; updateCycleTimeErrorLabel shows it again only for a PDU triggering with an
		// invalid cycle time.
		this.panelDefaultValues.getErrorLabel().setVisible(false);

		JButton okButton = new JButton("OK");
		okButton.setName("OKButton");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Marked before processSetTriggering so a later cancel no longer writes the to-do
				// entry.
				initialized = true;
				processSetTriggering();
			}
		});
		this.setButtons(new JButton[]{okButton});
		// Run once at start so a value already in the field is checked before the first key press.
		updateCycleTimeErrorLabel();

		return userInteractionNeeded("Pflege des Botschaft-Triggerings erforderlich");
	}

	private void updateCycleTimeErrorLabel() {
		// Only PDU triggerings are checked; for other triggerings the label stays as set at panel
		// creation.
		if (this.triggering instanceof PDUTriggering) {
			Integer validCycleTime = getValidCycleTime((PDUTriggering) this.triggering, getConfigurationRegistered());
			panelDefaultValues.getErrorLabel().setVisible(validCycleTime != null);
			if (validCycleTime != null) {
				panelDefaultValues.getErrorLabel().setText("Ungültige Zykluszeit! " +
						" Die Zykluszeit muss " + validCycleTime + "ms betragen.");
			}
		}
	}

	protected boolean createOrGetTriggering() {
		// Both the bus and the message are registered through getFct, and the registered message
		// replaces msg so that later changes act on it.
		BusWithMessageTriggerings bus = (BusWithMessageTriggerings)getFct().registerObject(context.getCurrentBus());
		this.msg = getFct().registerObject(this.msg);
		MessageTriggering t = bus.findTriggeringFor(this.msg);
		if (t == null) {
			// A new triggering changes the bus, so this needs modification rights on it; without
			// them the caller gets NO_PERMISSION.
			if (!context.getUtils().checkModification(bus)) {
				return false;
			}
			t = getFct().registerNewObject(bus.addMessage((TriggeredMessage)this.msg));
			// The new triggering gets its initial values before it is activated for the
			// configuration.
			ElementHelper.setIniValues(t, getFct(), t.getValuesElementTable());
			//Egal ob direkt inkludiert oder inkludiert ist, muss t in die aktuelle Konfiguration inkludiert werden
			context.getUtils().activateForConfigAndItsSubConfigsAndDeactivateGlobally(t, getConfigurationRegistered());
			newTriggeringCreated = true;
		} else if (!t.isInConfiguration(getConfigurationRegistered())) {
			context.getUtils().activate(t, getConfigurationRegistered());
		}
		// The message itself must also be selected in the configuration; if that fails with
		// VersionHasParentsException, the error is logged and the step still returns true.
		if (!this.msg.isInConfiguration(getConfigurationRegistered())) {
			try {
				this.msg.setSelected(getConfigurationRegistered(), new InheritableBoolean(true));
				addModification(this.msg, "Message durch Einschluss" + this.msg.getNameAndNumber(getConfiguration()) + " in Konfiguration " + getConfigurationRegistered().getNameAndNumber() + " hinzugefügt durch automatische Pflege.");
		
			} catch (VersionHasParentsException e) {
				logger.error(e.getMessage(), e);
			}
		}
		this.triggering = t;
		return true;
	}
	
	protected void processSetTriggering() {
		// Writes the panel values into the triggering before the dialog is built, so the dialog
		// shows them.
		initDefaultValues(this.triggering);
		// The fixed-size list from Arrays.asList is copied into an ArrayList because remove on it
		// would throw when the element is present. CAN triggerings use the CAN reference set; all
		// others use the FlexRay set with AST.
		List<ConfigurableAttributeRef<?, ?>> refs = new ArrayList<ConfigurableAttributeRef<?, ?>>(Arrays.asList(this.triggering instanceof CANMessageTriggering ? CANBusUITriggerings.TRIGGERING_REFS : FlexRayChannelUITriggerings.TRIGGERING_WITH_AST_REFS));
		refs.remove(PDUTriggering.INHERIT_AST_REF);
		refs.remove(PDUTriggering.IS_MUX_REF);
		ConfigurableRelationDialog d = new ConfigurableRelationDialog(
				this.triggering,
				refs.toArray(new ConfigurableAttributeRef<?, ?>[0]));
		d.build();
		this.setContentPanel(d.getPanel());
		setHeader("Triggering erstellen", "Bitte Triggering pflegen und prüfen für Botschaft: " + this.triggering.getMessage());

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The returned SVAResult is dropped here; only the next state set inside finished
				// has an effect.
				finished();
			}
		});
		this.setButtons(new JButton[]{okButton});
	}

	/**
	 * Records a modification on the current bus and picks the next state. A PDU triggering goes
	 * through SVASyncScheduleTimingState, which continues to nextState.
	 */
	protected SVAResult finished() {
		if (newTriggeringCreated) {
			addModification(context.getCurrentElement(Bus.class), "Triggering der Struktur " + this.msg.getMessageStructure().getNameAndNumber() + " in Konfiguration " + getConfiguration().getNameAndNumber() + " hinzugefügt durch automatische Pflege.");
		} else {
			addModification(context.getCurrentElement(Bus.class), "Triggering Einschluss der Struktur " + this.msg.getMessageStructure().getNameAndNumber() + " in Konfiguration " + getConfiguration().getNameAndNumber() + " hinzugefügt durch automatische Pflege.");
		}
		if(this.triggering instanceof PDUTriggering) {
			context.setNextState(new SVASyncScheduleTimingState(context, this.nextState, (PDUTriggering)this.triggering));
		} else {
			context.setNextState(nextState);
		}
		return OK;
	}

	protected void initDefaultValues(MessageTriggering t) {
		Configuration cfg = getConfigurationRegistered();
		// The cycle time is written only when the field holds a value. A PDU triggering stores it
		// as a string in the MUX cycle time, and other triggerings store it as a BigDecimal.
		if (this.panelDefaultValues.getCycleTimeField().getValue() != null) {
			if (t instanceof PDUTriggering) {
				((PDUTriggering)t).setMUXCycleTime1Prim(cfg, new InheritableString(this.panelDefaultValues.getCycleTimeField().getValue().toString()));
			} else {
				t.setCycleTime1Prim(cfg, new InheritablePositiveBigDecimal(this.panelDefaultValues.getCycleTimeField().getValue()));
			}
		}
		// Unlike the cycle time, these three fields are written whether or not they hold a value.
		t.setCycleTime2Prim(cfg, new InheritablePositiveBigDecimal(this.panelDefaultValues.getCycleTimeFastField().getValue()));
		t.setDBCGenMsgDelayTimePrim(cfg, new InheritablePositiveBigDecimal(this.panelDefaultValues.getInhibitTimeField().getValue()));
		t.setDBCGenMsgNrOfRepetitionPrim(cfg, new InheritablePositiveInteger(this.panelDefaultValues.getNrOfRepetitionField().getValue()));

		if (t.getOwner() instanceof CANBus) {
			// CAN defaults: an application message gets DBC_CYCLIC and IL support,
			// network-management-high gets DBC_IF_ACTIVE, and every other type gets no send type
			// and no IL support.
			CANMsgDbcSendType sendType = CANMsgDbcSendType.DBC_NO_MSG_SEND_TYPE;
			boolean ilSupport = false;
			switch(((CANMessage)t.getMessage()).getMessageType()) {
			case TYPE_APPLICATION:
				sendType = CANMsgDbcSendType.DBC_CYCLIC;
				ilSupport = true;
				break;
			case TYPE_NETWORKMANAGEMENTHIGH:
				sendType = CANMsgDbcSendType.DBC_IF_ACTIVE;
				break;
			default:
				break;
			}
			t.setDBCGenMsgSendTypePrim(cfg, new InheritableCANMessageSendType(sendType));
			((CANMessageTriggering)t).setDBCGenMsgILSupportPrim(cfg, new InheritableBoolean(ilSupport));
		} else if (t.getOwner() instanceof FlexRayChannel) {
			// FlexRay defaults: APPLICATION and DEV_APP frames are cyclic, NM frames are sent if
			// active, and other frame types get no send type.
			CANMsgDbcSendType sendType = CANMsgDbcSendType.DBC_NO_MSG_SEND_TYPE;
			switch(((PDU)t.getMessage()).getFrameType()) {
			case APPLICATION:
				sendType = CANMsgDbcSendType.DBC_CYCLIC;
				break;
			case DEV_APP:
				sendType = CANMsgDbcSendType.DBC_CYCLIC;
				break;
			case NM:
				sendType = CANMsgDbcSendType.DBC_IF_ACTIVE;
				break;
			default:
				break;
			}
			t.setDBCGenMsgSendTypePrim(cfg, new InheritableCANMessageSendType(sendType));
			// Runs after the user value was stored above, so an invalid cycle time is replaced by
			// the suggested one.
			initCycleTime((PDUTriggering) t, cfg);
			initSlotID((PDUTriggering) t, cfg);
		}
	}


	private void initSlotID(PDUTriggering t, Configuration cfg) {
		// Slot-ID wird hier nicht gesetzt
	}

	private void initCycleTime(PDUTriggering t, Configuration cfg) {
		// A null result means the entered time is valid or cannot be checked, so nothing is
		// overwritten.
		Integer validCycleTime = getValidCycleTime(t, cfg);
		if (validCycleTime != null) {
			t.setMUXCycleTime1Prim(cfg, new InheritableString(String.valueOf(validCycleTime)));
		}
	}

	/**
	 * Returns null when the user time matches one of 2^i * gdCycle / 1000 for i from
	 * floor(log2(nrCycles)) down to 0. Otherwise it returns the first such value below the user
	 * time, or the smallest value if all lie above it. Example with nrCycles 64 and gdCycle 5000:
	 * the candidates are 320, 160, 80, 40, 20 and 5. User 20 gives null, user 30 gives 20, and
	 * user 3 gives 5.
	 */
	private Integer getValidCycleTime(PDUTriggering t, Configuration cfg) {
		Integer nrCycles = (t.getOwner().getParameter(cfg) == null ? null : t.getOwner().getParameter(cfg).getNumberOfCycles());
		int gdCycle = (t.getOwner().getParameter(cfg) == null ? 0 : (int) t.getOwner().getParameter(cfg).getGdCycle());
		BigDecimal cycleTimeUser = this.panelDefaultValues.getCycleTimeField().getValue();
		// Missing channel parameters, a missing user value or a non-positive gdCycle all count as
		// "no check" rather than as invalid.
		if (cycleTimeUser == null || nrCycles == null || gdCycle <= 0) {
			return null;
		}
		BigDecimal cycleTime = null;
		// The int cast floors the logarithm, so nrCycles 48 starts at i = 5.
		int log2 = (int) (Math.log(nrCycles) / Math.log(2));
		for (int i = log2; i >= 0; i--) {
			cycleTime = new BigDecimal((Math.pow(2, i)*gdCycle)/1000d);
			// compareTo ignores the scale, so an entered 20.0 matches a computed 20.
			if (cycleTime.compareTo(cycleTimeUser) == 0) {
				return null; // Zykluszeit ist gültig
			} else if ( cycleTime.compareTo(cycleTimeUser) < 0) {
				return cycleTime.intValue();
			}
		}
		return cycleTime.intValue();
	}

	@Override
	public void cancelAction() {
		// A cancel before the first OK leaves a to-do entry naming the structure whose triggering
		// still has to be created.
		if (!initialized && this.msg != null && this.msg.getMessageStructure() != null) {
			addTodoLogEntry("Triggering für Struktur: " + this.msg.getMessageStructure().getNameAndNumber() + " erstellen");
		}
		super.cancelAction();
	}


	public void setSendingEcu(ECU sendingEcu) {
		this.sendingEcu = sendingEcu;
	}
}
