/*
 * Ethernet form of the triggering step: it finds, creates or activates the triggerings that place
 * a PDU in Ethernet frames on the current bus. When sending without a triggering, or receiving
 * with neither a triggering nor chosen frames, it hands control to a frame search state and asks
 * for user input. When receiving, it gathers triggerings from the bus and from frames added
 * through addSelectedFrames. It links them to a routed inherited triggering if one exists;
 * otherwise it processes one triggering or lets the user choose. finished logs the modifications
 * and moves on to the next state.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.can.InheritableCANMessageSendType;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.sessionmanagement.VersionHasParentsException;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetBusUITriggerings;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.SVACheckVModuleAvailable;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.util.Assert;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;

public class SVASetTriggeringEthState extends SVASetTriggeringState
{

	/**
	 * Frames chosen in a frame search; addSelectedFrames only adds to this set, and nothing shown
	 * here clears it.
	 */
	protected Set<EthernetFrame> selectedFrames = new HashSet<EthernetFrame>();

	/**
	 * Triggerings gathered by updateEthTriggerings and used by the routing, single-triggering and
	 * finished paths.
	 */
	protected Set<EthernetTriggering> ethTriggerings = new HashSet<EthernetTriggering>();

	public SVASetTriggeringEthState(SVAContext context, SVAState nextState)
	{
		super(context, nextState);
	}

	public void addSelectedFrames(Set<EthernetFrame> selectedFrames)
	{
		this.selectedFrames.addAll(selectedFrames);
	}

	@Override
	protected SVAResult processSending()
	{
	      Bus bus = context.getCurrentElement(Bus.class);
	      // This step handles Ethernet buses only.
	      Assert.isTrue(bus instanceof EthernetBus);
	      
	      if (triggering == null)
	      {
	      // A selected Ethernet PDU is made the current message before the frame search state
	      // takes over.
	      if (getSelectedElement() != null && getSelectedElement() instanceof EthernetPDU)
	      {
	        context.setCurrentElement(Message.class, (EthernetPDU) getSelectedElement());
	      }

	      context.setNextState(new SVASearchEthFramesWithStateSend(context, nextState));
	      return userInteractionNeeded("Auswahl Ethernet-Frames erforderlich");
	      }
	      
	      // With a triggering present, the current message is set and the VLAN triggering state
	      // follows, given an empty set, before nextState.
	      context.setCurrentElement(Message.class, msg);
	      context.setNextState(new SVASetEthVlanTriggeringState(context, Collections.EMPTY_SET, nextState));
	      return userInteractionNeeded("Pfleges des Ethernet-Pdu-Triggerings erforderlich");
	}

	@Override
	protected SVAResult processReceiving()
	{
		Configuration  cfg = getConfigurationRegistered();
		      EthernetBus bus = getFct().registerObject((EthernetBus) context.getCurrentElement(Bus.class));
		      EthernetPDU ethPdu = getFct().registerObject((EthernetPDU) msg);
		      MessageStructure struct = msg.getMessageStructure();
		      // Receiving needs the message to have a structure; the router search and the
		      // inherited-triggering lookup both use it.
		      Assert.isNotNull(struct);
		      
		      //CASE TRIGGERING IS MISSING
		      if (triggering == null && selectedFrames.isEmpty()) 
		      {
		    	  // without a sending ECU, find the router
			      context.setNextState(new SVASearchEthFramesWithStateRecv(context, sendingEcu != null? sendingEcu : findRouter(bus, struct),nextState));
			      return userInteractionNeeded("Auswahl Ethernet-Frames erforderlich");
		      }
		      
		      //HAS TRIGGERING 
		      updateEthTriggerings(bus, ethPdu);
		      // When a triggering to inherit is found, every collected triggering inherits it and
		      // the step finishes without opening any of them for editing.
		      MessageTriggering inheritedTriggering = findInheritedTriggering(cfg,bus, struct);
		      if (inheritedTriggering!=null) 
		      {
		    	  for (EthernetTriggering t : ethTriggerings) {
		    		  t.setInheritedTriggeringPrim(getConfigurationRegistered(), new InheritableToOneRelation<MessageTriggering>(inheritedTriggering));
		    	  }
		    	  return finished();
		      }

		      return processReceivingNoRouting();
	}

	protected SVAResult processReceivingNoRouting()
	{	
		//CASE SELECTED TRIGGERING
	      if (triggering != null) 
	      {
	    	  // A triggering that is already chosen is processed directly.
	    	  return processTriggering();
	      }
	      
	      //CASE SINGLE ETHTRIGGERING
	      if (ethTriggerings.size() == 1)
	      {
	    	  triggering = ethTriggerings.iterator().next();
	    	  return processTriggering();
	      }
	      
	      //CASE MULTIPLE ETHTRIGGERINGS
	      context.setCurrentElement(Message.class, msg);
	      context.setNextState(new SVASetEthVlanTriggeringState(context, Collections.EMPTY_SET, new SVACheckVModuleAvailable(context)));
	      return userInteractionNeeded("Pfleges des Ethernet-Pdu-Triggerings erforderlich");
	}

	@Override
	protected boolean createOrGetTriggering()
	{
		// The bus and the message are registered through the factory before the lookup.
		BusWithMessageTriggerings bus = (BusWithMessageTriggerings) getFct().registerObject(context.getCurrentBus());
		msg = getFct().registerObject(msg);
		MessageTriggering t =  bus.findTriggeringFor(msg);
		// With no triggering on the bus, only the bus's modification permission is checked;
		// returning true then leaves triggering null.
		if (t == null) 
		{
			if (!context.getUtils().checkModification(bus)) 
			{
				return false;
			}
		}
		else
		{
			// An existing triggering outside the configuration is activated. One already inside it
			// instead has its frame instance, its frame and the PDU's position in that frame
			// brought into the configuration where missing.
			if (!t.isInConfiguration(getConfigurationRegistered()))
			{
				context.getUtils().activate(t, getConfigurationRegistered());
			}
			else {
				EthernetFrameInstance instance = (EthernetFrameInstance) getFct().registerObject(t.getFrameInstance());
				if (!instance.isInConfiguration(getConfigurationRegistered())) {
					context.getUtils().activate(instance, getConfigurationRegistered());
				}
				EthernetFrame frame = getFct().registerObject(instance.getFrame());
				if (!frame.isInConfiguration(getConfigurationRegistered())) {
					try {
						// Frames are added by selecting them and logging a modification entry; a
						// VersionHasParentsException is logged and the step goes on.
						frame.setSelected(getConfigurationRegistered(), new InheritableBoolean(true));
						addModification(frame, "Frame durch Einschluss" + frame.getNameAndNumber(getConfiguration())
										+ " in Konfiguration " + getConfigurationRegistered().getNameAndNumber()
										+ " hinzugefügt durch automatische Pflege.");
					} catch (VersionHasParentsException e) {
						logger.error(e.getMessage(), e);
					}
				}
				PDUPosition position = getFct().registerObject(frame.getPDUPositionFromPDU(null, (EthernetPDU) msg));
				if (position != null && !position.isInConfiguration(getConfigurationRegistered())) {
					context.getUtils().activate(position, getConfigurationRegistered());
				}
			}
		}

		// The message itself is selected into the configuration on every path that returns true.
		if (!msg.isInConfiguration(getConfigurationRegistered()))
		{
			try
			{
				msg.setSelected(getConfigurationRegistered(), new InheritableBoolean(true));
				addModification(msg, "Message durch Einschluss" + msg.getNameAndNumber(getConfiguration())
								+ " in Konfiguration "
								+ getConfigurationRegistered().getNameAndNumber()
								+ " hinzugefügt durch automatische Pflege.");
			}
			catch (VersionHasParentsException e)
			{
				logger.error(e.getMessage(), e);
			}
		}
		// May be null, when the bus had no triggering for the message.
		triggering = t;
		return true;
	}

	protected void updateEthTriggerings(EthernetBus bus, EthernetPDU ethPdu)
	{
		// Starts with the triggering the bus already has for this PDU, if any.
		EthernetTriggering trigg = bus.findTriggeringFor(ethPdu);
		if (trigg != null) 
		{
			ethTriggerings.add(trigg);
		}
		
		for(EthernetFrame frame : selectedFrames)
	    {
		    // Set for each chosen frame, even when its instance already exists, so finished logs
		    // one entry per collected triggering.
		    newTriggeringCreated = true;
		    EthernetFrameInstance existingFrameInstance = getFct().registerObject(bus.findFrameInstanceFor(frame));
		    // A frame not yet on the bus is added. The new instance and each of its triggerings
		    // are activated for this configuration and its sub-configurations and deactivated
		    // globally. Every triggering of the new instance is collected, not only the one for
		    // this PDU.
		    if (existingFrameInstance == null)
		    {
		    	EthernetFrameInstance frameInstance = getFct().registerNewObject(bus.addFrame(frame));
		    	context.getUtils().activateForConfigAndItsSubConfigsAndDeactivateGlobally(frameInstance, getConfigurationRegistered());
		    	for (EthernetTriggering t: frameInstance.getTriggerings()) 
		    	{
		    		context.getUtils().activateForConfigAndItsSubConfigsAndDeactivateGlobally(t, getConfigurationRegistered());
	
		    		// New triggerings get the Ethernet initial values.
		    		ElementHelper.setIniValues(t, getFct(), "Ethernet");
	
		    		ethTriggerings.add(t);
		    	}
		    	continue;
		    }
		    EthernetTriggering ethTriggering = existingFrameInstance.findTriggeringFor(ethPdu);
		    // A frame already on the bus must already carry a triggering for this PDU.
		    Assert.isTrue(ethTriggering != null);
	
		    context.getUtils().activateForConfigAndItsSubConfigsAndDeactivateGlobally(ethTriggering, getConfigurationRegistered());
		    ethTriggerings.add(ethTriggering);
	    }
	}

	private ECU findRouter(Bus bus, MessageStructure struct) 
	{
			Configuration cfg = getConfigurationRegistered();
	      ECU router = null;
	      // Picks an ECU of the owning module of the first Zu1Transformation that targets this bus
	      // and has ECUs on it; transformations whose module has no ECU on the bus are skipped.
	      for (StructureInfo info : struct.getInfos())
	      {
	        for (Transformation t : info.getTransformations(cfg))
	        {
	          if (t instanceof Zu1Transformation && t.getDestinationBusses(cfg).contains(bus))
	          {
	            List<ECU> ecus = new ArrayList<ECU>(t.getOwningModule().getECUs(cfg, bus));
	            if (ecus.isEmpty()) 
	            {
	            	continue;
	            }
	            // Sorting makes the pick stable: the first ECU in natural order is used.
	            Collections.sort(ecus);
	            router = ecus.iterator().next();
	            return router;
	          }
	        }
	      }
	      // Null when no matching transformation is found.
	      return router;
	}

	@Override
	protected void processSetTriggering()
	{
		// Default values are applied to the triggering before it is shown in the dialog.
		initDefaultValues(triggering);

		List<ConfigurableAttributeRef<?, ?>> refs = new ArrayList<ConfigurableAttributeRef<?, ?>>(
																	Arrays.asList(EthernetBusUITriggerings.TRIGGERINGS_REFS));
	    
		// The dialog edits the standard Ethernet triggering attributes of this triggering.
		ConfigurableRelationDialog d = new ConfigurableRelationDialog(triggering, refs.toArray(new ConfigurableAttributeRef[0]));
		d.build();

		setContentPanel(d.getPanel());
		setHeader("Triggering erstellen", "Bitte Triggering pflegen und prüfen für Frame: "
					+ triggering.getMessage().getName());
		JButton okButton = new JButton("OK");
		okButton.setName("okButton");
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				// The result of finished is dropped here; it takes effect by setting the next
				// state in the context.
				finished();
			}
		});
		setButtons(new JButton[] { okButton });
	}

	@Override
	protected void initDefaultValues(MessageTriggering t)
	{
		Configuration cfg = getConfigurationRegistered();
		// Each default is copied only when its field holds a value; an empty field leaves the
		// triggering's value unchanged.
		if (panelDefaultValues.getCycleTimeField().getValue() != null)
		{
			t.setCycleTime1Prim(cfg, new InheritablePositiveBigDecimal(panelDefaultValues.getCycleTimeField().getValue()));
		}
		if (panelDefaultValues.getCycleTimeFastField().getValue() != null)
		{
			t.setCycleTime2Prim(cfg, new InheritablePositiveBigDecimal(panelDefaultValues.getCycleTimeFastField().getValue()));
		}
		if (panelDefaultValues.getInhibitTimeField().getValue() != null)
		{
			t.setDBCGenMsgDelayTimePrim(cfg, new InheritablePositiveBigDecimal(panelDefaultValues.getInhibitTimeField().getValue()));
		}
		if (panelDefaultValues.getNrOfRepetitionField().getValue() != null)
		{
			t.setDBCGenMsgNrOfRepetitionPrim(cfg, new InheritablePositiveInteger(panelDefaultValues.getNrOfRepetitionField().getValue()));
		}
		// For triggerings owned by an Ethernet bus, the send type follows the PDU type:
		// Application gives cyclic, NetworkManagement gives if-active, and any other type writes
		// DBC_NO_MSG_SEND_TYPE. The message is cast to EthernetPDU here.
		if (t.getOwner() instanceof EthernetBus)
		{
			CANMsgDbcSendType sendType = CANMsgDbcSendType.DBC_NO_MSG_SEND_TYPE;
			switch (((EthernetPDU) t.getMessage()).getPduType())
			{
				case Application:
					sendType = CANMsgDbcSendType.DBC_CYCLIC;
					break;
				case NetworkManagement:
					sendType = CANMsgDbcSendType.DBC_IF_ACTIVE;
					break;
			}
			t.setDBCGenMsgSendTypePrim(cfg, new InheritableCANMessageSendType(sendType));
		}
	}

	protected SVAResult finished() 
	{
		// Without newly created triggerings, one entry is logged for the message's structure;
		// otherwise one entry is logged per collected triggering that has a structure. In both
		// cases the entry is logged against the current bus.
		if (!newTriggeringCreated) 
		{
			addModification(context.getCurrentBusRegistered(),
					"Triggering Einschluss der Struktur "
					+ msg.getMessageStructure().getNameAndNumber() + " in Konfiguration "
					+ getConfiguration().getNameAndNumber()
					+ " hinzugefügt durch automatische Pflege.");
		}
		else 
		{
			// Modified, wenn ein neues Triggering angelegt wurde.
			for (EthernetTriggering t : ethTriggerings) 
			{
				if (t.getMessageStructure() != null) 
				{
					addModification(context.getCurrentBusRegistered(), "Triggering der Struktur " + t.getMessageStructure().getNameAndNumber()
							+ " in Konfiguration " + getConfiguration().getNameAndNumber() + " hinzugefügt durch automatische Pflege.");
				}
			}
		}

		context.setNextState(nextState);
		return OK;
	}
}
