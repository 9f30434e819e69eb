package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.ModelPanel;
import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.InheritableCANMessageSendType;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetBusUITriggerings;
import de.evrirel.eedb.network.ui.ethernet.panels.PanelTableEditEthernetTriggering;
import de.evrirel.eedb.network.ui.ethernet.panels.PanelTableEditFrameInstance;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditEthernetSignalTriggering;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditMessageTriggering;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditSignalTriggering;
import de.evrirel.eedb.network.ui.sbt.panels.AdditionalCommunicationPortPanel;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.util.Assert;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class SVASetEthVlanTriggeringState extends SVAState {

	/**
	 * Fixed dialog size, returned unchanged by getPreferredSize.
	 */
	private Dimension svaDialogSize = new Dimension(1000, 1000);
	private final SVAState nextState;

	private Set<EthernetFrame> selectedFrames = new HashSet<EthernetFrame>();
	/**
	 * Snapshot of the bus frames taken before any frame is added. It lets the frames table tell
	 * frames added here apart from frames already on the bus.
	 */
	private Set<EthernetFrame> originalFrames = new HashSet<EthernetFrame>();
	private EthernetPDU ethPdu;
	private EthernetBus bus;
	/**
	 * Triggerings created or activated by this state; they decide which table rows stay actionable
	 * and which modification entries finished writes.
	 */
	private Collection<EthernetTriggering> newCreatedTriggerings = new ArrayList<EthernetTriggering>();

	private EthernetBusUITriggerings ethernetTriggeringsPanel;
	
	private JButton okButton;

	/**
	 * Pflege eines Triggerings, wenn in einem VLAN eine neu eingetragene Struktur
	 * eingeschlossen wurde.
	 */
	public SVASetEthVlanTriggeringState(SVAContext context, Set<EthernetFrame> frames, SVAState nextState) {
		super(context);
		// Copied into this state's own set, so later changes to the caller's set do not affect it.
		this.selectedFrames.addAll(frames);
		this.nextState = nextState;
	}

	@Override
	protected SVAResult process() {
		Assert.isTrue(context.getCurrentBus() instanceof EthernetBus);
		bus = (EthernetBus) context.getCurrentBusRegistered();
		// Must run before initEthernetTriggerings adds frames; otherwise new frames would count as
		// original and their additional button would stay disabled.
		this.originalFrames.addAll(bus.getFrames());

		Message msg = context.getCurrentElement(Message.class);
		Assert.isTrue(msg instanceof EthernetPDU);
		ethPdu = (EthernetPDU) msg;
		// From here on the state works with the instance returned by the factory's registerObject.
		ethPdu = getFct().registerObject(ethPdu);
		
		initEthernetTriggerings();

		JPanel mainPanel = new JPanel();
		mainPanel.setName("MainPanel");
		mainPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:default:grow(1.0)") }, new RowSpec[] { RowSpec.decode("fill:default:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC, }));

		// The panel and its tables are built lazily on this first call, inside the waiting
		// indicator.
		startWaiting();
		mainPanel.add(getEthernetBusUITriggeringsPanel(), new CellConstraints(1, 1));
		stopWaiting();

		String desc = "Bitte Pdu-Triggerings pflegen und prüfen";
		// Only one frame pre-filters the frames table; because selectedFrames is a HashSet, which
		// frame is chosen when there are several is not defined.
		EthernetFrame frame = CollectionsOps.first(selectedFrames);
		if (frame != null) {
			getEthernetBusUITriggeringsPanel().getFramesTable().getFilterTextField().setText(frame.getName());
			getEthernetBusUITriggeringsPanel().getFramesTable().getModel().setFilter(frame.getName(), true);
			desc = "Bitte Pdu-Triggerings für Frame: " + frame.getName() + " pflegen und prüfen";
		}
		
		setHeader("Triggering erstellen Ethernet", desc);	
		setContentPanel(mainPanel);
		setButtons(true, new JButton[] { getOkButton() });

		return userInteractionNeeded("Pfleges des Ethernet-Pdu-Triggerings erforderlich");
	}

	private void initEthernetTriggerings() {
		// With no frames nothing is created, so newCreatedTriggerings stays empty and finished
		// writes the single generic entry.
		if (selectedFrames.isEmpty()) {
			return;
		}
		
		// This panel is used here only as a source of values: after setElement with the
		// requirement, initTriggeringsValues copies its fields into each triggering.
		AdditionalCommunicationPortPanel panel = new AdditionalCommunicationPortPanel();
		panel.setName("AdditionalCommunicationPortPanel");
		panel.setElement(context.getRequirement());
		
		// select triggering or frame/triggering
		for (EthernetFrame frame : selectedFrames) {
			EthernetFrameInstance existingFrameInstance = getFct().registerObject(bus.findFrameInstanceFor(frame));

			// check if a frame instances needs to be added
			if (existingFrameInstance == null) {
				// The frame is not yet on the bus, so a frame instance is added and every
				// triggering it brings is activated, seeded and recorded as new.
				EthernetFrameInstance frameInstance = getFct().registerNewObject(bus.addFrame(frame));
				context.getUtils().activateForConfigAndItsSubConfigsAndDeactivateGlobally(frameInstance, getConfigurationRegistered());	

				// init the Triggerings
				for (EthernetTriggering t : frameInstance.getTriggerings()) {
					context.getUtils().activateForConfigAndItsSubConfigsAndDeactivateGlobally(t, getConfigurationRegistered());	
					newCreatedTriggerings.add(t);
					// set some useful initial values
					ElementHelper.setIniValues(t, getFct(), "Ethernet");
					initTriggeringsValues(panel, t);					
				}
			} else {

				// the frame exists in the cfg so only a triggering must be created
				EthernetTriggering ethTriggering = existingFrameInstance.findTriggeringFor(ethPdu);
				Assert.isTrue(ethTriggering != null);
				
				context.getUtils().activateForConfigAndItsSubConfigsAndDeactivateGlobally(ethTriggering, getConfigurationRegistered());
				newCreatedTriggerings.add(ethTriggering);
				initTriggeringsValues(panel, ethTriggering);
			}
		}
	}

	private void initTriggeringsValues(AdditionalCommunicationPortPanel panel, EthernetTriggering t) {
		Assert.isTrue(t != null);
		
		Configuration cfg = context.getConfigurationRegistered();
		
		// take over the values of the panel fields
		if (panel.getCycleTimeField().getValue() != null) {
			t.setCycleTime1Prim(cfg, new InheritablePositiveBigDecimal(panel.getCycleTimeField().getValue()));
		}
		if (panel.getCycleTimeFastField().getValue() != null) {
			t.setCycleTime2Prim(cfg, new InheritablePositiveBigDecimal(panel.getCycleTimeFastField().getValue()));
		}
		if (panel.getInhibitTimeField().getValue() != null) {
			t.setDBCGenMsgDelayTimePrim(cfg, new InheritablePositiveBigDecimal(panel.getInhibitTimeField().getValue()));
		}
		if (panel.getNrOfRepetitionField().getValue() != null) {
			t.setDBCGenMsgNrOfRepetitionPrim(cfg, new InheritablePositiveInteger(panel.getNrOfRepetitionField().getValue()));
		}
					
		//create sendType
		if (t.getDBCGenMsgSendType(cfg) == null) {
			CANMsgDbcSendType sendType = CANMsgDbcSendType.DBC_NO_MSG_SEND_TYPE;
			switch (ethPdu.getPduType()) {
			case Application:
				sendType = CANMsgDbcSendType.DBC_CYCLIC;
				break;
			case NetworkManagement:
				sendType = CANMsgDbcSendType.DBC_IF_ACTIVE;
				break;
			default:
				//NOTHING TO DO
				break;
			}

			t.setDBCGenMsgSendTypePrim(cfg, new InheritableCANMessageSendType(sendType));
		}		
	}

	/**
	 * Built once. The anonymous subclass overrides the three table getters so that each table
	 * limits its additional button to rows touched by this state.
	 */
	private EthernetBusUITriggerings getEthernetBusUITriggeringsPanel() {
		if (ethernetTriggeringsPanel == null) {
			ethernetTriggeringsPanel = new EthernetBusUITriggerings() {
				
				@Override
				public PanelTableEditFrameInstance getFramesTable() {		        
					if ( framesTable == null ) {
						framesTable = new PanelTableEditFrameInstance( EthernetFrame.class, FRAMES_REFS ) {									

							@Override
							protected void viewSelectionChanged(int pSelectedRowNum) {
								super.viewSelectionChanged(pSelectedRowNum);
								// allowed needs modify rights on the instance owner. Since &&
								// binds tighter than ||, enable needs the frame to be in
								// selectedFrames and absent from originalFrames; a selected frame
								// that was already on the bus stays disabled.
								if(getSelection() instanceof EthernetFrameInstance) {								
									EthernetFrameInstance i = (EthernetFrameInstance)getSelection();
									boolean allowed = i == null || i.getOwner().isAllowedToModify(SVASetEthVlanTriggeringState.this.getFct().getUser());
									boolean enable = i == null || selectedFrames.contains(i.getFrame()) && !originalFrames.contains(i.getFrame());
									setEditable(allowed);
									ModelPanel.enableInput(this, allowed);
									getAdditionalButton().setEnabled(getAddButton().isEnabled() && enableAdditionalButton(pSelectedRowNum) && allowed && enable);
								}
							}
						};

						framesTable.setName( "messageTriggeringsTable" );
						framesTable.setModel(getFramesTableModel());
						JNewSortingTable table = framesTable.getSortingTable();
						updateTableEditEthernetFrameInstance(table);
						// Add and remove are hidden, so frames can only change through this
						// state's own initialisation.
						framesTable.getAddButton().setVisible(false);
						framesTable.getRemoveButton().setVisible(false);
						if(framesTable.getSecondAdditionalButton() != null) {
							framesTable.getSecondAdditionalButton().setVisible(false);
						}
					}
					return framesTable;
				}
				
				@Override
				public PanelTableEditMessageTriggering getTriggeringsTable() {
			        if ( triggeringsTable == null ) {
			        	triggeringsTable = new PanelTableEditEthernetTriggering( EthernetPDU.class, TRIGGERINGS_REFS ) {
			        		
							@Override
							protected void viewSelectionChanged(int pSelectedRowNum) {
								super.viewSelectionChanged(pSelectedRowNum);
								if(getSelection() instanceof EthernetTriggering) {								
									EthernetTriggering i = (EthernetTriggering)getSelection();
									boolean allowed = i == null || i.getOwner().isAllowedToModify(SVASetEthVlanTriggeringState.this.getFct().getUser());
									// Only triggerings recorded in newCreatedTriggerings get an
									// enabled additional button.
									boolean enable = i == null || newCreatedTriggerings.contains(i);
									setEditable(allowed);
									ModelPanel.enableInput(this, allowed);
									getAdditionalButton().setEnabled(getAddButton().isEnabled() && enableAdditionalButton(pSelectedRowNum) && allowed && enable);
								}
							}
						};
						triggeringsTable.setName("ethernetTriggeringsTable");
			            triggeringsTable.setModel( getTriggeringsTableModel() );	
			            updateTriggeringTable(triggeringsTable);
			        }
			        
			        return triggeringsTable;
			    }

				@Override
			    public PanelTableEditSignalTriggering getSignalTriggeringTable() {
			        if ( signalTriggeringsTable == null ) {
			        	signalTriggeringsTable = new PanelTableEditEthernetSignalTriggering() {
			        	
							@Override
							protected void viewSelectionChanged(int pSelectedRowNum) {
								super.viewSelectionChanged(pSelectedRowNum);
								if(getSelection() != null) {								
									CANSignalTriggering i = getSelection();
									// Rights are checked two owners up, and enabling depends on
									// whether the signal triggering's owning triggering is new.
									boolean allowed = i == null || i.getOwner().getOwner().isAllowedToModify(SVASetEthVlanTriggeringState.this.getFct().getUser());
									boolean enable = i == null || newCreatedTriggerings.contains(i.getOwner());
									setEditable(allowed);
									ModelPanel.enableInput(this, allowed);
									getAdditionalButton().setEnabled(getAddButton().isEnabled() && enableAdditionalButton(pSelectedRowNum) && allowed && enable);
								}
							}
						};
						signalTriggeringsTable.setName("signalTriggeringsTable");
						signalTriggeringsTable.setModel( getSignalTriggeringTableModel() );
			            
			            JNewSortingTable table = signalTriggeringsTable.getSortingTable();
			            updateSignalTriggeringTable(table);
			        }
			        
			        return signalTriggeringsTable;
			    }
			    							
			};
			ethernetTriggeringsPanel.setName("ethernetTriggeringsPanel");
			ethernetTriggeringsPanel.setFactory(getFct());
			ethernetTriggeringsPanel.setModel(bus);
			// Hides the attributes panel.
			ethernetTriggeringsPanel.getPanel1().setVisible(false); // hide attributes
			
			// hide signals send message
			JSplitPane splitPaneSignalSendRecv =  (JSplitPane)   ethernetTriggeringsPanel.getSplitPane().getRightComponent();
			splitPaneSignalSendRecv.setOneTouchExpandable(false);
			splitPaneSignalSendRecv.setDividerSize(0);
			
			JPanel sendRecvMessagesPanel =  (JPanel) splitPaneSignalSendRecv.getRightComponent();
			sendRecvMessagesPanel.setVisible(false);
		}
		return ethernetTriggeringsPanel;
	}
	
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton("OK");
			okButton.setName("OKButton");
			okButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					finished();
				}
			});
		}
		return okButton;
	}

	/**
	 * With no new triggerings one entry names the PDU's structure; otherwise one entry is written
	 * per triggering that has a message structure, and triggerings without one are skipped.
	 */
	private SVAResult finished() {
		if (newCreatedTriggerings.isEmpty()) {
			addModification(bus, "Triggering Einschluss der Struktur " + ethPdu.getMessageStructure().getNameAndNumber() + " in Konfiguration " + getConfiguration().getNameAndNumber() + " hinzugefügt durch automatische Pflege.");
		} else {
			for (EthernetTriggering t : newCreatedTriggerings) {
				if (t.getMessageStructure() != null) {
					addModification(bus, "Triggering der Struktur " + t.getMessageStructure().getNameAndNumber() + " in Konfiguration " + getConfiguration().getNameAndNumber() + " hinzugefügt durch automatische Pflege.");
				}
			}
		}
		context.setNextState(nextState);
		return OK;
	}

	@Override
	public void cancelAction() {
		addTodoLogEntry("Triggering für " + context.getCurrentElement(MessageStructure.class).getNameAndNumber() + " erstellen.");
		context.setNextState(new SVAEndState(context, false, true, true, true));
	}

	@Override
	protected Dimension getPreferredSize() {
		return svaDialogSize;
	}
	
	
}
