/*
 * Runs a two-step wizard state that lets the user define a new service data channel and then
 * creates or reuses the Ethernet elements behind it. The first panel collects protocols and
 * transport layers, and the second collects server and client names plus a multicast option. One
 * OK button validates whichever panel is showing; the first click re-queues this same state so the
 * second panel appears. The second click turns the selections into name patterns, message
 * structures, PDUs and frames, then hands them to the dispatcher triggerings state. Checkbox
 * listeners share enablement logic through the lazily built Swing fields.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.service;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.ModelPanel;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ReferringTriggeringsException;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.StringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The field firstPanelDone decides which panel process shows and which checks checkUserInput
 * applies, so it must flip only after the first panel passes validation.
 */
public class SVAServiceNewDataChannelState extends SVAState
{

	/**
	 * Shared by the protocol list, updateEnablement and createNamePatterns; a change here must
	 * match the checkbox label, or the TCP-only rule stops applying.
	 */
	private static final String VIWI = "ViWi";

	/**
	 * Holds a structure name split around a two-digit running number. The number starts at 1, and
	 * existingStruct is set only when a matching structure already carries the signal.
	 */
	private static class NamePattern
	{
		/**
		 * The server and client patterns swap the order of <SERVER> and <CLIENT> in the suffix, so
		 * the two TCP sides of one channel get mirrored names.
		 */
		private static final NamePattern TCP_SERVER = new NamePattern("TCPServer_<PROTOCOL>_", "_<SERVER>_<CLIENT>_Struct");
		private static final NamePattern TCP_CLIENT = new NamePattern("TCPClient_<PROTOCOL>_", "_<CLIENT>_<SERVER>_Struct");
		private static final NamePattern UDP_MULTICAST = new NamePattern("<PROTOCOL>_ServiceProvider_", "_<SERVER>_MC_Struct");
		private static final NamePattern UDP_UNICAST = new NamePattern("<PROTOCOL>_ServiceProvider_", "_<SERVER>_UC_Struct");
		String			 prefix;
		String			 suffix;
		int				 number	= 1;
		/**
		 * When non-null, createStructures reuses this structure instead of creating one named by
		 * getName.
		 */
		MessageStructure existingStruct;

		protected NamePattern(String prefix, String suffix)
		{
			this.prefix = prefix;
			this.suffix = suffix;
		}

		/**
		 * Replaces all three placeholders in both parts. With protocol SomeIP, server A and client
		 * B, TCP_SERVER becomes prefix "TCPServer_SomeIP_" and suffix "_A_B_Struct"; the shared
		 * constants stay unchanged.
		 */
		protected static NamePattern create(NamePattern p, String protocol, String server, String client)
		{
			return new NamePattern(
					p.prefix.replace("<PROTOCOL>", protocol)
							.replace("<SERVER>", server).replace("<CLIENT>", client),
					p.suffix.replace("<PROTOCOL>", protocol)
							.replace("<SERVER>", server).replace("<CLIENT>", client));
		}

		/**
		 * Raises the lower number to the higher one so both TCP sides share a number. The raised
		 * pattern drops its existing structure, because that structure carries the old number.
		 * Example: server found at 2 with the signal, client at 4, so the server becomes 4 and is
		 * created new.
		 */
		public static void ensureSameNumber(NamePattern p1, NamePattern p2)
		{
			if (p1.number != p2.number)
			{
				NamePattern from = p1.number > p2.number ? p1 : p2;
				NamePattern to	 = from == p1 ? p2 : p1;
				to.number		 = from.number;
				to.existingStruct = null;
			}
		}

		/**
		 * Pads numbers below 10 with a zero, so 1 gives "TCPServer_SomeIP_01_A_B_Struct". From 100
		 * on the name gets three digits.
		 */
		public String getName()
		{
			return prefix + (number < 10 ? "0" : "") + String.valueOf(number) + suffix;
		}

	}

	/**
	 * The empty entry stands for a free-text protocol; its checkbox is paired with
	 * otherProtocolField, and getSelectedProtocols substitutes that field's text.
	 */
	private static final String[]				 PROTOCOLS				   = new String[] { "SomeIP", VIWI, "L2TP", "SOCKS", "" };
	private HashSet<JCheckBox>					 protocolCheckboxes		   = new HashSet<>();
	private JTextField							 otherProtocolField;
	private JCheckBox							 tcpCheckbox;
	private JCheckBox							 udpCheckbox;
	private JTextField							 serverNameField;
	private JTextField							 clientNameField;
	private JCheckBox							 multicastCheckbox;
	private JPanel								 firstPanel;
	private JPanel								 secondPanel;
	private JButton								 okButton;
	private boolean								 firstPanelDone			   = false;

	public SVAServiceNewDataChannelState(SVAContext context)
	{
		super(context);
	}

	@Override
	protected SVAResult process()
	{
		setHeader("Neuer Datenkanal", "Bitte treffen Sie die entsprechende Auswahl für den Datenkanal");
		setContentPanel(firstPanelDone ? getSecondPanel() : getFirstPanel());
		setButtons(new JButton[] { getOkButton() });
		return userInteractionNeeded("Auswahl neuer Datenkanal erforderlich");
	}

	@Override
	protected SVAResult processAuto()
	{
		SVAResult result = process();
		if (result == OK)
		{
			getOkButton().doClick();
		}
		return result;
	}

	/**
	 * On invalid input it shows an error and keeps the current panel. Otherwise the first pass
	 * marks the first panel done and re-schedules this state, and the second pass builds the
	 * elements.
	 */
	protected void processOkButton()
	{
		String msg = checkUserInput();
		if (msg != null)
		{
			setInfoCallback(SVAMessageType.ERROR, msg, "OK", this);
			return;
		}
		if (!firstPanelDone)
		{
			firstPanelDone = true;
			context.setNextState(this);
		}
		else
		{
			processElementsAndNextState();
		}
	}

	/**
	 * Built once and cached. Protocol rows start at 3 and step by 2, so five protocols fill rows 3
	 * to 11. The transport separator then lands on row 13, after the 20dlu gap at row 12, and TCP
	 * and UDP land on rows 15 and 17.
	 */
	private JPanel getFirstPanel()
	{
		if (firstPanel == null)
		{
			firstPanel = new JPanel();
			firstPanel.setName("mainPanel");
			firstPanel.setLayout(
					new FormLayout(
							new ColumnSpec[] {ColumnSpec.decode("10dlu"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("15px"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("100dlu"),
											  FormFactory.RELATED_GAP_COLSPEC,
											  ColumnSpec.decode("default:grow(1.0)")
							},
							new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
											FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
											FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
											FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
											FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
											FormFactory.DEFAULT_ROWSPEC, RowSpec.decode("20dlu"), FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
											FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
											FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC }));
			firstPanel.add(ModelPanel.createBlueSeparator("Protokollvorgabe"), new CellConstraints(1, 1, 7, 1));
			int							   row			 = 3;
			Collection<String>			   serviceProtocols  = context.getServiceProtocols();
			for (String protocol : PROTOCOLS)
			{
				// Pre-selects protocols the context already lists for the service; each checkbox
				// is named after its protocol, which leaves the free-text one with an empty name.
				JCheckBox cb = new JCheckBox(protocol, serviceProtocols.contains(protocol));
				cb.setName(protocol);
				cb.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						updateEnablement();
					}
				});
				// The free-text row puts its checkbox in the narrow 15px column and spans the text
				// field over the gap and the 100dlu column.
				if (protocol.isEmpty())
				{
					firstPanel.add(cb, new CellConstraints(3, row));
					firstPanel.add(getOtherProtocolTextField(), new CellConstraints(4, row, 2, 1));
				}
				else
				{
					firstPanel.add(cb, new CellConstraints(3, row, 3, 1));
				}
				protocolCheckboxes.add(cb);
				row += 2;
			}
			firstPanel.add(ModelPanel.createBlueSeparator("Transportschicht"), new CellConstraints(1, row, 7, 1));
			row += 2;
			firstPanel.add(getTcpCheckbox(), new CellConstraints(3, row, 3, 1));
			row += 2;
			firstPanel.add(getUdpCheckbox(), new CellConstraints(3, row, 3, 1));
			row += 2;
		}
		return firstPanel;
	}

	/**
	 * Labels sit right-aligned in column 3 and fields in column 5; the multicast box shares the
	 * client row, because ticking it makes the client name unnecessary.
	 */
	private JPanel getSecondPanel()
	{
		if (secondPanel == null)
		{
			secondPanel = new JPanel();
			secondPanel.setName("secondPanel");
			secondPanel.setLayout(
					new FormLayout(
							new ColumnSpec[] { ColumnSpec.decode("10dlu"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("right:default"),
											   FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("100dlu"),
											   FormFactory.RELATED_GAP_COLSPEC,
											   ColumnSpec.decode("default:grow(1.0)")
							},
							new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
											FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
											FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
											FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
											FormFactory.DEFAULT_ROWSPEC }));
			secondPanel.add(ModelPanel.createBlueSeparator("Namensauswahl"), new CellConstraints(1, 1, 7, 1));
			secondPanel.add(new JLabel("Name Server in dieser Strecke"), new CellConstraints(3, 3));
			secondPanel.add(getServerNameTextField(), new CellConstraints(5, 3));
			secondPanel.add(new JLabel("Name Client in dieser Strecke"), new CellConstraints(3, 5));
			secondPanel.add(getClientNameTextField(), new CellConstraints(5, 5));
			secondPanel.add(getMulticastCheckbox(), new CellConstraints(7, 5));
		}
		return secondPanel;
	}

	/**
	 * Scans the protocol checkboxes by label: the ViWi box decides transport, and the empty-label
	 * box decides whether the free-text field is usable.
	 */
	private void updateEnablement()
	{
		boolean viwiSelected		 = false;
		boolean otherSelected		 = false;
		for (JCheckBox cb : protocolCheckboxes)
		{
			if (cb.getText().equals(VIWI) && cb.isSelected())
			{
				viwiSelected = true;
			}
			else if (cb.getText().isEmpty() && cb.isSelected())
			{
				otherSelected = true;
			}
		}
		getOtherProtocolTextField().setEnabled(otherSelected);
		getOtherProtocolTextField().setEditable(otherSelected);
		getTcpCheckbox().setEnabled(!viwiSelected);
		getUdpCheckbox().setEnabled(!viwiSelected);
		// ViWi forces TCP on and UDP off while both boxes are disabled, matching
		// createNamePatterns, which never builds UDP patterns for ViWi.
		if (viwiSelected)
		{
			getTcpCheckbox().setSelected(true);
			getUdpCheckbox().setSelected(false);
		}
		// Multicast applies only to UDP, so it is enabled only when TCP is unticked and ViWi is
		// not chosen; the client name is disabled while multicast is ticked.
		getMulticastCheckbox().setEnabled(!viwiSelected && !getTcpCheckbox().isSelected());
		getClientNameTextField().setEnabled(!getMulticastCheckbox().isSelected());
		getClientNameTextField().setEditable(!getMulticastCheckbox().isSelected());
	}

	private JTextField getOtherProtocolTextField()
	{
		if (otherProtocolField == null)
		{
			// Starts with placeholder text and read-only until the free-text checkbox is ticked.
			otherProtocolField = new JTextField("anderes");
			otherProtocolField.setEditable(false);
			otherProtocolField.setName("otherProtocolField");
		}
		return otherProtocolField;
	}

	private JTextField getServerNameTextField()
	{
		if (serverNameField == null)
		{
			serverNameField = new JTextField();
			serverNameField.setName("serverNameField");
		}
		return serverNameField;
	}

	private JTextField getClientNameTextField()
	{
		if (clientNameField == null)
		{
			clientNameField = new JTextField();
			clientNameField.setName("clientNameField");
		}
		return clientNameField;
	}

	private JCheckBox getMulticastCheckbox()
	{
		if (multicastCheckbox == null)
		{
			multicastCheckbox = new JCheckBox("Multicast");
			multicastCheckbox.setEnabled(false);
			multicastCheckbox.setName("multicastCheckbox");
			multicastCheckbox.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					updateEnablement();
				}
			});
		}
		return multicastCheckbox;
	}

	private JCheckBox getTcpCheckbox()
	{
		if (tcpCheckbox == null)
		{
			tcpCheckbox = new JCheckBox("TCP");
			tcpCheckbox.setName("tcpCheckbox");
			tcpCheckbox.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					updateEnablement();
				}
			});
		}
		return tcpCheckbox;
	}

	private JCheckBox getUdpCheckbox()
	{
		if (udpCheckbox == null)
		{
			udpCheckbox = new JCheckBox("UDP");
			udpCheckbox.setName("udpCheckbox");
			udpCheckbox.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					updateEnablement();
				}
			});
		}
		return udpCheckbox;
	}

	private JButton getOkButton()
	{
		if (okButton == null)
		{
			okButton = new JButton("OK");
			okButton.setName("OKButton");
			okButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					processOkButton();
				}
			});
		}
		return okButton;
	}

	/**
	 * Every structure gets a PDU and each PDU its frame; the map keeps that pairing for the next
	 * state. An empty structure set cancels with an error and schedules nothing.
	 */
	protected void processElementsAndNextState()
	{
		Collection<MessageStructure>	 structures	   = createStructures();
		if (structures.isEmpty())
		{
			cancelActionWithErrorInfo("Fehler im Ablauf: es wurden keine Strukturen erzeugt !");
			return;
		}
		HashMap<EthernetPDU, EthernetFrame> pduFrameMap = new HashMap<>();
		for (MessageStructure str : structures)
		{
			EthernetPDU pdu = createPDU(str);
			pduFrameMap.put(pdu, createFrame(pdu));
		}
		context.setElementsToProcess(MessageStructure.class, structures);
		SVAServiceDispatcherTriggeringsState nextState = new SVAServiceDispatcherTriggeringsState(context, structures, pduFrameMap);
		context.setNextState(nextState);
	}

	/**
	 * Reuses the first PDU named after the structure, or creates one. A PDU bound to another
	 * structure is reported through cancelWithTodoAndInfo, but the method still returns it.
	 */
	private EthernetPDU createPDU(MessageStructure str)
	{
		EthernetPDU pdu = CollectionsOps.first(getFct().readAllObjectsWithName(EthernetPDU.class, getPDUOrFrameName(str)));
		if (pdu != null)
		{
			pdu = getFct().registerObject(pdu);
			if (pdu.getMessageStructure() != null && !pdu.getMessageStructure().isSame(str))
			{
				cancelWithTodoAndInfo("PDU " + pdu.getName() + " verweist auf falsche Struktur (LH0247-1684)");
			}
		}
		else
		{
			pdu = (EthernetPDU) createNewElement(getPDUOrFrameName(str), EthernetPDU.class);
		}
		optionalSetActive(pdu);
		// A structure is attached only when the PDU has none. The setter throws
		// ReferringTriggeringsException when the PDU already has triggerings, which cancels the
		// action and shows a dialog only outside autorun.
		if (pdu.getMessageStructure() == null)
		{
			try
			{
				pdu.setMessageStructure(str);
			}
			catch (ReferringTriggeringsException e)
			{
				if (!context.isAutorun())
				{
					EEDBOptionPane.showDialog(2, "Fehler im Ablauf: PDU besitzt bereits Triggerings !");
				}
				cancelAction();
			}
		}
		return pdu;
	}

	/**
	 * The frame shares the PDU's name. An existing frame without the PDU is reported, but the PDU
	 * is still added below, and its new PDUPosition is registered as a new object.
	 */
	private EthernetFrame createFrame(EthernetPDU pdu)
	{
		EthernetFrame frame = CollectionsOps.first(getFct().readAllObjectsWithName(EthernetFrame.class, pdu.getName()));
		if (frame != null)
		{
			frame = getFct().registerObject(frame);
			if (!frame.getPDUs().contains(pdu))
			{
				cancelWithTodoAndInfo("Frame " + frame.getName() + " enthält nicht die entsprechende PDU (LH0247-1685)");
			}
		}
		else
		{
			frame = (EthernetFrame) createNewElement(pdu.getName(), EthernetFrame.class);
		}
		if (!frame.getPDUs().contains(pdu))
		{
			PDUPosition pduPos = frame.addPDU(pdu);
			getFct().registerNewObject(pduPos);
		}
		initFrame(frame, pdu);
		return frame;
	}

	/**
	 * Sets the frame to a static layout. TCP structures give a TCP frame with session connect set
	 * only on the client side; every other structure gives a UDP frame.
	 */
	private void initFrame(EthernetFrame frame, EthernetPDU pdu)
	{
		optionalSetActive(frame);
		frame.setFrameLayout(Frame.FrameLayout.Static);
		if (pdu.getMessageStructure().isTCPServer() || pdu.getMessageStructure().isTCPClient())
		{
			frame.setFrameType(EthernetFrame.EthernetFrameType.TCP);
			frame.setSessionConnect(pdu.getMessageStructure().isTCPClient());
		}
		else
		{
			frame.setFrameType(EthernetFrame.EthernetFrameType.UDP);
		}
	}

	/**
	 * Collects one structure per name pattern, then makes sure each is active in the configuration
	 * and holds the registered signal, logging every change as a modification.
	 */
	private Collection<MessageStructure> createStructures()
	{
		Collection<MessageStructure> structures = new HashSet<>();
		for (NamePattern p : createNamePatterns())
		{
			// Reused structures are first checked for a message named like their PDU, then
			// registered for editing.
			if (p.existingStruct != null)
			{
				checkExistingPDU(p.existingStruct);
				structures.add(getFct().registerObject(p.existingStruct));
			}
			else
			{
				structures.add((MessageStructure) createNewElement(p.getName(), MessageStructure.class));
			}
		}
		for (MessageStructure str : structures)
		{
			optionalSetActive(str);
			if (!str.getSignals().contains(context.getSignalRegistered()))
			{
				str.addSignal(context.getSignalRegistered());
				addModification(str, "Signal " + context.getSignal().getName() + " hinzugefügt durch autoamtische Pflege");
			}
		}
		return structures;
	}

	/**
	 * Expects a message whose name is the structure name with "_Struct" removed; if none exists,
	 * the problem is logged and reported, but processing continues.
	 */
	private void checkExistingPDU(MessageStructure str)
	{
		Message expectedMessage = null;
		for (Message msg : str.getMessages())
		{
			if (msg.getName().equals(getPDUOrFrameName(str)))
			{
				expectedMessage = msg;
				break;
			}
		}
		if (expectedMessage == null)
		{
			cancelWithTodoAndInfo("Struktur " + str.getName() + " besitzt keine PDU mit passendem Namen (LH0247-1684)");
		}
	}

	private void cancelWithTodoAndInfo(String msg)
	{
		addTodoLogEntry(msg);
		setInfoCallback(SVAMessageType.ERROR, msg, "Ungültige Daten", new SVAEndState(context, false, false, true));
	}

	/**
	 * Adds the element to the registered configuration only if it is not already active there, and
	 * records the activation as a modification.
	 */
	private void optionalSetActive(Element e)
	{
		if (!e.isActive(getConfigurationRegistered()))
		{
			getConfigurationRegistered().addElement(e);
			addModification(e, "Aktiviert in " + getConfigurationRegistered().getName() + " durch automatische Pflege");
		}
	}

	/**
	 * Builds patterns for every selected protocol and transport, searching the cached structures
	 * in reverse order. TCP always yields a server and client pair with aligned numbers. UDP is
	 * skipped for ViWi and SOCKS, so SOCKS with only UDP yields no pattern.
	 */
	private Collection<NamePattern> createNamePatterns()
	{
		List<MessageStructure> partialStructs = new ArrayList<>(ElementCache.getElements(MessageStructure.class, getFct()));
		Collections.reverse(partialStructs);
		String					server				  = getServerNameTextField().getText();
		String					client				  = getClientNameTextField().getText();
		Collection<NamePattern> patterns   = new HashSet<>();
		for (String protocol : getSelectedProtocols())
		{
			if (getTcpCheckbox().isSelected())
			{
				NamePattern tcpServer = createPattern(NamePattern.TCP_SERVER, protocol, server, client, partialStructs);
				NamePattern tcpClient = createPattern(NamePattern.TCP_CLIENT, protocol, server, client, partialStructs);
				NamePattern.ensureSameNumber(tcpServer, tcpClient);
				patterns.add(tcpServer);
				patterns.add(tcpClient);
			}
			if (getUdpCheckbox().isSelected() && !protocol.equals(VIWI) && !protocol.equals("SOCKS"))
			{
				if (getMulticastCheckbox().isSelected())
				{
					// Multicast names contain no client, so an empty client is passed and the
					// suffix holds only the server.
					patterns.add(createPattern(NamePattern.UDP_MULTICAST, protocol, server, "", partialStructs));
				}
				else
				{
					patterns.add(createPattern(NamePattern.UDP_UNICAST, protocol, server, client, partialStructs));
				}
			}
		}
		return patterns;
	}

	/**
	 * Cuts the name at the last "_Struct", so "TCPServer_SomeIP_01_A_B_Struct" gives
	 * "TCPServer_SomeIP_01_A_B". A name without "_Struct" makes substring throw, because
	 * lastIndexOf returns -1.
	 */
	private String getPDUOrFrameName(MessageStructure str)
	{
		return str.getName().substring(0, str.getName().lastIndexOf("_Struct"));
	}

	/**
	 * Only the first cached structure whose name fits the prefix and suffix with only digits
	 * between them decides the number; later matches are ignored because of the break.
	 */
	private NamePattern createPattern(NamePattern pattern, String protocol, String server, String client,
									  List<MessageStructure> partialStructs)
	{
		NamePattern				   p	   = NamePattern.create(pattern, protocol, server, client);
		for (MessageStructure str : partialStructs)
		{
			if (str.getName().startsWith(p.prefix) && str.getName().endsWith(p.suffix))
			{
				String numberString = str.getName().replace(p.prefix, "").replace(p.suffix, "");
				if (StringUtilities.hasOnlyDigits(numberString))
				{
					// Takes over the found number. Example:
					// "SomeIP_ServiceProvider_03_A_UC_Struct" with the signal is reused as 03;
					// without the signal the new name becomes 04.
					p.number = Integer.parseInt(numberString);
					MessageStructure existingStruct = getFct().readObjectWithID(MessageStructure.class, str.getId());
					// If the structure cannot be read by its ID, the found number is kept with no
					// existing structure, so a new structure is created under that same name.
					if (existingStruct != null)
					{
						if (existingStruct.getSignals().contains(context.getSignal()))
						{
							p.existingStruct = existingStruct;
						}
						else
						{
							p.number++;
						}
					}
					break;
				}
			}
		}
		return p;
	}

	/**
	 * Returns the first failing message, or null. The first panel runs createNamePatterns with the
	 * still-empty name fields only to reject combinations that produce no patterns.
	 */
	private String checkUserInput()
	{
		if (!firstPanelDone)
		{
			if (getSelectedProtocols().isEmpty())
			{
				return "Bitte wählen Sie mindestens ein Protokoll aus";
			}
			if (!getTcpCheckbox().isSelected() && !getUdpCheckbox().isSelected())
			{
				return "Bitte wählen Sie mindestens eine Transportschicht aus";
			}
			if (createNamePatterns().isEmpty())
			{
				return "<html>Die gewählte Kombination aus Protokoll und Transportschicht ist nicht erlaubt.<br>Bitte wählen Sie eine andere Kombination.</html>";
			}
		}
		else
		{
			if (StringUtilities.isEmpty(getServerNameTextField().getText()))
			{
				return "Bitte vergeben Sie einen Namen für die Server-Strecke des Datenkanals";
			}
			// The client name is required only without multicast, because multicast patterns
			// ignore the client.
			if (!getMulticastCheckbox().isSelected() && StringUtilities.isEmpty(getClientNameTextField().getText()))
			{
				return "Bitte vergeben Sie einen Namen für die Client-Strecke des Datenkanals";
			}
		}
		return null;
	}

	/**
	 * Returns distinct protocol names. A ticked free-text box adds the field's text only when it
	 * is not empty; otherwise that box adds nothing, and validation may then report no protocol.
	 */
	private Collection<String> getSelectedProtocols()
	{
		Collection<String> protocols = new HashSet<>();
		for (JCheckBox cb : protocolCheckboxes)
		{
			if (cb.isSelected())
			{
				if (!StringUtilities.isEmpty(cb.getText()))
				{
					protocols.add(cb.getText());
				}
				else if (!StringUtilities.isEmpty(otherProtocolField.getText()))
				{
					protocols.add(otherProtocolField.getText());
				}
			}
		}
		return protocols;
	}

	@Override
	public void cancelAction()
	{
		addTodoLogEntry("Auswahl neuer Datenkanal erforderlich");
		super.cancelAction();
	}

}
