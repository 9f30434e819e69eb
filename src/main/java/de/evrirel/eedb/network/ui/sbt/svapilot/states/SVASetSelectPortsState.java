/*
 * Lets the user pick which ports of a processing module on a given ECU to use, then hands the
 * buses those ports connect to on to the next wizard step. The constructor computes and sorts the
 * candidate ports once. process builds the header, the lazily created port panel and an OK button,
 * and preselects a port where it can. Pressing OK records the ports in the context, then either
 * gives the buses to a receiving next state or queues them in the context with the first as
 * current bus. processAuto runs the same path and clicks OK itself.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAModulePortsPanel;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.SVACheckSignalStructuresState;
import de.tellevo.collection.CollectionsOps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This state is for selecting a PduPort of a Module, based on a connection for the signal.
 */
public class SVASetSelectPortsState
			extends SVAState
{

	
	/**
	 * Created once, on the first call of getModulePortsPanel, and reused on every later call of
	 * process.
	 */
	SVAModulePortsPanel	modulePortsPanel;
	
	ProcessingModule	module;
	
	ECU					ecu;

	JButton okButton;

	SVAState nextState;

	/**
	 * Candidate ports, filtered by signal direction and request type and sorted in the
	 * constructor; the list is fixed for this state's lifetime.
	 */
	List<Port>		ports;
	
	/**
	 * Create state for selecting a port. The connection to the passed nextState
	 * depends on the type of nextState. If it is an instance of SVAReceiveElementsState,
	 * then it gets all busses on which the selected ports have a connection. If not,
	 * these busses are set as elements to process in the context and the first of them
	 * becomes the current bus.
	 * @param context
	 * @param module
	 * @param ecu
	 * @param nextState
	 * may be of type SVAReceiveElementsState, then the state will pass
	 * all matching busses of the selected ports to it. Otherwise the busses
	 * are added to the context.
	 */
	public SVASetSelectPortsState(SVAContext context, ProcessingModule module, ECU ecu, SVAState nextState)
	{
		super(context);
		this.module = module;
		this.ecu = ecu;
		this.nextState = nextState;
		// Runs after super(context), since computePorts reads the context and the registered
		// configuration.
		this.ports = CollectionsOps.asSortedList(computePorts());
	}

	@Override
	protected SVAResult process()
	{
		// Clears ports left in the context by an earlier pass, so only this selection is recorded.
		context.emptyPorts();
		// The extra hint about several buses of the same type is shown only when the next step is
		// not the signal-structure check.
		boolean showTriggering = nextState instanceof SVACheckSignalStructuresState;
		String zusatzText = showTriggering ? "" : MessageFormat.format(RES_GUI.getString("SVASelectElementsState.dialog.msg.manyBussesSameType"), new Object[0]);
		setHeader("Auswahl: " + ElementResources.getName(Port.class),
						  "Bitte wählen Sie ein Element aus. " + zusatzText);
		setContentPanel(getModulePortsPanel(showTriggering));
		// A new button is made on each call, and the selection listener reads the field, so it
		// enables the latest button. The button must exist before the preselection below, which
		// fires that listener.
		okButton = new JButton("OK");
		okButton.setEnabled(false);
		okButton.setName("selectButton");
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				Collection<Port> selectedPorts = modulePortsPanel.getSelectedPorts();
				if (selectedPorts.isEmpty())
					{
						setInfoCallback(SVAMessageType.WARNING,
													   RES_GUI
													   	  .getString("SVASelectElementsState.dialog.msg.noElementSelected"),
													   "OK",
													   SVASetSelectPortsState.this);
					}
				else
					{
						// A set, so a bus reached through several selected ports is passed on
						// once.
						Set<Bus> buses = new HashSet<Bus>();
						for (Port port : selectedPorts)
							{
								context.addToPorts(port);
								// Each port's buses are resolved for the registered ECU and merged
								// into one set.
								Set<Bus> portBuses = port.getBusses(getConfigurationRegistered(), getFct().registerObject(ecu));
								buses.addAll(portBuses);
							}

						if (nextState instanceof SVAReceiveElementsState)
						{
							((SVAReceiveElementsState) nextState).setSelectedElements(buses);
						}
						else
						{
							// The buses become the work list: the first one from iteration is made
							// current and then removed from the elements still to process.
							context.setElementsToProcess(Bus.class, buses);
							Bus currentBus = context.getElementsToProcess(Bus.class).iterator().next();
							context.setCurrentElement(Bus.class, currentBus);
							context.getElementsToProcess(Bus.class).remove(currentBus);
						}
						context.setNextState(nextState);
					}
			}
		});
		setButtons(new JButton[]{okButton});

		// Pending to-do selections for this module may choose rows; when they do, no further
		// choice is needed and OK is returned.
		if (processTodoSelections(modulePortsPanel.getPortTable(), ports, module, true))
		{
			return OK;
		}

		// With a single candidate, selecting row 0 fires the selection listener, which enables OK
		// and loads that port's messages.
		if (ports.size() == 1)
		{
			modulePortsPanel.getPortTable().getSelectionModel().setSelectionInterval(0, 0);
			return OK;
		}

		// Two or more candidates, or none at all, need a choice by the user.
		return userInteractionNeeded("Auswahl Port erforderlich", ports);
	}
	
	@Override
	protected SVAResult processAuto()
	{
		// In automatic mode OK is pressed in code whenever process reports OK, which runs the same
		// listener as a user's click.
		SVAResult result = process();
		if (result == OK)
		{
			okButton.doClick();
		}
		return result;
	}

	private Collection<Port> computePorts()
	{
		// Starts from every module port that has a bus connection for this ECU in the registered
		// configuration.
		Collection<Port> connectedPorts = getFct().registerObject(module).getPortsWithBusConnection(
															getConfigurationRegistered(),
															getFct().registerObject(ecu));
		// For receivers with more than one port, keeps the ports that share a bus with the
		// signal's senders. For example, port A on bus X and port B on bus Y, with the signal sent
		// on Y, leaves only B. If no port shares a sending bus, all connected ports are kept.
		if (context.isReceiverDirection() && connectedPorts.size() > 1)
		{
			Collection<Port> sendingPorts = new HashSet<Port>();
			Collection<Bus> sendingBusses = context.getUtils().getSendingBusses(getConfigurationRegistered(),
																					getFct().registerObject(getSignal()), false);
			for (Port port : connectedPorts)
			{
				if (!Collections.disjoint(sendingBusses, port.getBusses(getConfigurationRegistered())))
				{
					sendingPorts.add(port);
				}
			}
			return filterValidPorts(sendingPorts.isEmpty() ? connectedPorts : sendingPorts);
		}
		return filterValidPorts(connectedPorts);
	}

	
	/**
	 * For service requests, keeps only ports that reach at least one Ethernet bus for the ECU,
	 * which can leave the result empty. Other requests pass through unchanged.
	 */
	private Collection<Port> filterValidPorts(Collection<Port> portsColl)
	{
		if (context.isServiceRequest())
		{
			Collection<Port> vlanPorts = new HashSet<Port>();
			for (Port port : portsColl)
			{
				for (Bus bus : port.getBusses(getConfigurationRegistered(), getFct().registerObject(ecu)))
				{
					if (bus.isEthernetBus())
					{
						vlanPorts.add(port);
						break;
					}
				}
			}
			return vlanPorts;
		}
		return portsColl;
	}
	
	/**
	 * @return the {@link #modulePortsPanel}
	 */
	protected JPanel getModulePortsPanel(boolean showTriggerings)
	{
		// The showTriggerings flag only takes effect on the first call, when the panel is built.
		if (modulePortsPanel == null)
		{
			modulePortsPanel = new SVAModulePortsPanel(ports, showTriggerings);
			modulePortsPanel.setName("ModulePortsPanel");
			modulePortsPanel.setModel(getConfigurationRegistered(), getFct().registerObject(module), getFct().registerObject(ecu));

			modulePortsPanel.setFactory(getFct());
			modulePortsPanel.getPortTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e)
				{
					// Any selection change enables OK; the OK listener itself warns when nothing
					// is selected.
					okButton.setEnabled(true);

					// Port details load only when exactly one row is selected, between
					// startWaiting and stopWaiting; a multi-row selection leaves the details as
					// they were.
					if (modulePortsPanel.getPortTable().getSelectedRows().length == 1)
					{
						Port port = modulePortsPanel.getSelectedPorts().iterator().next();
						startWaiting();
						modulePortsPanel.setPortAndMessages(port, getFct().registerObject(getSignal()));
						stopWaiting();
					}
				}
			});
		}
		return modulePortsPanel;
	}

	protected Dimension getPreferredSize()
	{
		return new Dimension(900, 600);
	}
}
