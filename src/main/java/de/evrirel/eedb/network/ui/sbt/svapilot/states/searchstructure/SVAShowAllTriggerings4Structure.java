/*
 * Collects every message triggering of the context's current message structure in the registered
 * configuration and groups them by bus kind: CAN, FlexRay or Ethernet. If none exist, the state
 * ends at once. Otherwise it builds one tab per non-empty bus kind, each showing a
 * message-triggering table above a signal-triggering table taken from that bus kind's triggering
 * panel. Selection listeners allow editing only when the selected triggering's bus may be modified
 * by the current user. The OK button, which processAuto clicks itself, moves on to the end state,
 * and the lazily built map is shared by all steps.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.searchstructure;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.beansUI.ModelPanel;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.ui.can.panels.CANBusUITriggerings;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetBusUITriggerings;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayChannelUITriggerings;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditEthernetSignalTriggering;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditMessageTriggering;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditSignalTriggering;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * SVAShowAllTriggerings4Structure iteriert ueber alle Triggerings der Struktur und
 * zeigt diese an.
 */
public class SVAShowAllTriggerings4Structure extends SVAState 
{
	/**
	 * Created once in getOkButton, so the button shown by process is the same instance that
	 * processAuto clicks.
	 */
	private JButton okButton;
	private PanelTableEditMessageTriggering msgPropsPanelCAN;
	private PanelTableEditMessageTriggering msgPropsPanelFlexRay;
	private PanelTableEditSignalTriggering signalTriggeringPanelCAN;
	private PanelTableEditSignalTriggering signalTriggeringPanelFlexRay;
	/**
	 * Filled on first access by initTriggeringMap and not rebuilt later; once built it holds all
	 * three keys, so lookups by BusType never return null.
	 */
	private HashMap<BusType,Collection<MessageTriggering>> triggeringMap;
	private PanelTableEditMessageTriggering msgPropsPanelEthernet;
	private PanelTableEditEthernetSignalTriggering signalTriggeringPanelEthernet;
	
	public SVAShowAllTriggerings4Structure(SVAContext context) 
	{
		super(context);
	}

	/**
	 * Keys of triggeringMap and the tabs that may be shown; buses of any other kind are not
	 * represented.
	 */
	enum BusType
	{
		CAN,FlexRay,Ethernet
	}
	
	/**
	 * hasTriggerings is checked before initPanels, so no panels are built when there is nothing to
	 * show; initPanels must run before the tabs are assembled because the tab code reads the panel
	 * fields it sets.
	 */
	@Override
	protected SVAResult process() 
	{
		if(!hasTriggerings())
		{
			setEndState();
			return OK;
		}
		initPanels();
		JPanel mainPanel = new JPanel();
		mainPanel.setName("MainPanel");
		mainPanel.setLayout(new FormLayout(
				new ColumnSpec[] {
						ColumnSpec.decode("default:grow(1.0)")}, //Spalte 1
				new RowSpec[] {
						RowSpec.decode("default:grow(1.0)")})); //Zeile 1, grow

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setName("tabbedPane");
		if(!getTriggeringMap().get(BusType. CAN).isEmpty())
		{
			JPanel tabCAN = new JPanel();
			tabCAN.setName("tabCAN");
			// Only the CAN tab gets this 5dlu top row and an even 0.5/0.5 split; FlexRay and
			// Ethernet use a 0.7/0.3 split with no offset row, which is why their panels sit in
			// rows 1 and 3.
			RowSpec canOffsetSpace = RowSpec.decode("fill:5dlu");
			tabCAN.setLayout(new FormLayout(
					new ColumnSpec[] {
							ColumnSpec.decode("default:grow(1.0)")}, //Spalte 1
					new RowSpec[] {
							canOffsetSpace,
							RowSpec.decode("default:grow(0.5)"),
							FormFactory.RELATED_GAP_ROWSPEC,
							RowSpec.decode("default:grow(0.5)")}));
			// Row 1 is the offset and row 3 the related gap, so the two tables go into rows 2 and
			// 4.
			tabCAN.add(msgPropsPanelCAN,new CellConstraints(1,2,CellConstraints.FILL,CellConstraints.FILL));
			tabCAN.add(signalTriggeringPanelCAN,new CellConstraints(1,4,CellConstraints.FILL,CellConstraints.FILL));
			tabbedPane.addTab("CAN",tabCAN);
		}
		
		if(!getTriggeringMap().get(BusType.FlexRay).isEmpty())
		{	
			JPanel tabFlexRay = new JPanel();
			tabFlexRay.setName("tabFlexRay");
			tabFlexRay.setLayout(new FormLayout(
					new ColumnSpec[] {
							ColumnSpec.decode("default:grow(1.0)")}, //Spalte 1
					new RowSpec[] {
							RowSpec.decode("default:grow(0.7)"),
							FormFactory.RELATED_GAP_ROWSPEC,
							RowSpec.decode("default:grow(0.3)")}));
			tabFlexRay.add(msgPropsPanelFlexRay,new CellConstraints(1,1,CellConstraints.FILL,CellConstraints.FILL));
			tabFlexRay.add(signalTriggeringPanelFlexRay,new CellConstraints(1,3,CellConstraints.FILL,CellConstraints.FILL));
			tabbedPane.addTab("FlexRay",tabFlexRay);
		}
		
		if(!getTriggeringMap().get(BusType.Ethernet).isEmpty())
		{
			JPanel tabEthernet = new JPanel();
			tabEthernet.setName("tabEthernet");
			tabEthernet.setLayout(new FormLayout(
					new ColumnSpec[] {
							ColumnSpec.decode("default:grow(1.0)")}, //Spalte 1
					new RowSpec[] {
							RowSpec.decode("default:grow(0.7)"),
							FormFactory.RELATED_GAP_ROWSPEC,
							RowSpec.decode("default:grow(0.3)")}));
			tabEthernet.add(msgPropsPanelEthernet,new CellConstraints(1,1,CellConstraints.FILL,CellConstraints.FILL));
			tabEthernet.add(signalTriggeringPanelEthernet,new CellConstraints(1,3,CellConstraints.FILL,CellConstraints.FILL));
			tabbedPane.addTab("Ethernet",tabEthernet);
		}
		
		setHeader("Triggerings Auflistung","");
		
		mainPanel.add(tabbedPane,new CellConstraints(1,1,CellConstraints.FILL,CellConstraints.FILL));
		
		setContentPanel(mainPanel);
		setButtons(new JButton[] {getOkButton()});
		return OK;
	}

	/**
	 * doClick runs the OK button's action listener, so setEndState is called without user
	 * interaction after the content has been built.
	 */
	@Override
	protected SVAResult processAuto() 
	{
		SVAResult result = process();
		getOkButton().doClick();
		return result;
	}

	/**
	 * Panels for all three bus kinds are built, even for empty collections; process only decides
	 * which of them get a tab.
	 */
	private void initPanels()
	{
		initCANPanel(getTriggeringMap().get(BusType.CAN));
		initFlexRayPanel(getTriggeringMap().get(BusType.FlexRay));
		initEthernetPanel(getTriggeringMap().get(BusType.Ethernet));
		
	}
	
	/**
	 * Same steps as initCANPanel, but the header panel is hidden and the signal table is cast to
	 * the Ethernet-specific panel type returned by this panel.
	 */
	private void initEthernetPanel(Collection<MessageTriggering> triggerings) 
	{
		EthernetBusUITriggerings ethernetTriggeringsPanel = new EthernetBusUITriggerings();
		ethernetTriggeringsPanel.setName("ethernetTriggeringsPanel");

		ethernetTriggeringsPanel
				.setFactory(getFct());

		msgPropsPanelEthernet = ethernetTriggeringsPanel
				.getTriggeringsTable();
		// The rows come from a HashSet, so their initial order is not fixed; column 0 then shows
		// each triggering as name.busName.
		msgPropsPanelEthernet.getModel().setRowObjects(triggerings);
		msgPropsPanelEthernet.getSortingTable().getColumnModel()
				.getColumn(0)
				.setCellRenderer(getTriggeringCellRenderer());
		msgPropsPanelEthernet.setName("msgPropsPanelEthernet");
		// Both tables of a bus panel get a listener that controls the editability of the same
		// triggerings panel.
		initTableListener(msgPropsPanelEthernet,ethernetTriggeringsPanel);
		msgPropsPanelEthernet.getHeaderPanel().setVisible(false);
		signalTriggeringPanelEthernet =
				 (PanelTableEditEthernetSignalTriggering) ethernetTriggeringsPanel
						.getSignalTriggeringTable();
		signalTriggeringPanelEthernet
				.setName("signalTriggeringPanelEthernet");
		initTableListener(signalTriggeringPanelEthernet,ethernetTriggeringsPanel);
		
	}

	/**
	 * Unlike the FlexRay and Ethernet variants, the header panel of the CAN message table stays
	 * visible.
	 */
	private void initCANPanel(Collection<MessageTriggering> triggerings)
	{
		CANBusUITriggerings canTriggeringsPanel = new CANBusUITriggerings();
		canTriggeringsPanel.setName("canTriggeringsPanel");
		/*
		 * Fabrik setzen
		 */
		canTriggeringsPanel.setFactory(getFct());

		msgPropsPanelCAN = canTriggeringsPanel.getTriggeringsTable();
		msgPropsPanelCAN.getModel().setRowObjects(triggerings);
		msgPropsPanelCAN.getSortingTable().getColumnModel()
		.getColumn(0).setCellRenderer(getTriggeringCellRenderer());
		msgPropsPanelCAN.setName("msgPropsPanelCAN");
		initTableListener(msgPropsPanelCAN,canTriggeringsPanel);

		signalTriggeringPanelCAN = canTriggeringsPanel.getSignalTriggeringTable();
		signalTriggeringPanelCAN.setName("signalTriggeringPanelCAN");
		initTableListener(signalTriggeringPanelCAN,canTriggeringsPanel);
	}

	private void initFlexRayPanel(Collection<MessageTriggering> triggerings)
	{
		FlexRayChannelUITriggerings frTriggeringsPanel = new FlexRayChannelUITriggerings();
		frTriggeringsPanel.setName("frTriggeringsPanel");
		frTriggeringsPanel.setFactory(getFct());

		msgPropsPanelFlexRay = frTriggeringsPanel.getTriggeringsTable();
		msgPropsPanelFlexRay.setName("msgPropsPanelFlexRay");
		msgPropsPanelFlexRay.getHeaderPanel().setVisible(false);
		msgPropsPanelFlexRay.getModel().setRowObjects(triggerings);
		msgPropsPanelFlexRay.getSortingTable().getColumnModel()
		.getColumn(0).setCellRenderer(getTriggeringCellRenderer());
		initTableListener(msgPropsPanelFlexRay,frTriggeringsPanel);

		signalTriggeringPanelFlexRay = frTriggeringsPanel.getSignalTriggeringTable();
		signalTriggeringPanelFlexRay.setName("signalTriggeringPanel");
		initTableListener(signalTriggeringPanelFlexRay,frTriggeringsPanel);
	}
	
	/**
	 * On every selection change the listener works out the affected message triggering: a selected
	 * CANSignalTriggering is mapped to its owning message triggering, any other selection is taken
	 * as a MessageTriggering itself.
	 */
	private void initTableListener(final PanelTableAddRemove table, final CaptionPanel panel)
	{
		table.getSortingTable().getSelectionModel()
		.addListSelectionListener(new ListSelectionListener() 
		{
			@Override
			public void valueChanged(ListSelectionEvent e) 
			{
				MessageTriggering t = null;
				if(table.getSelection() instanceof CANSignalTriggering)
				{
					t = ((CANSignalTriggering) table.getSelection()).getOwner();
				}
				else
				{
					t = (MessageTriggering) table.getSelection();
				}
				// With nothing selected t is null, so inputs, the button panel and the add button
				// are all disabled or hidden; otherwise the owning bus decides via the factory's
				// current user.
				boolean enable = t != null && 
								t.getOwner().isAllowedToModify(getFct().getUser());
				panel.setEditable(enable);
				ModelPanel.enableInput(panel, enable);
				table.getButtonPanel().setVisible(enable);
				table.getAddButton().setEnabled(enable);
			}
		});
	}
	
	/**
	 * Lazy access point used by hasTriggerings, initPanels and process, so the triggerings are
	 * read from the factory only once per state.
	 */
	private HashMap<BusType,Collection<MessageTriggering>> getTriggeringMap()
	{
		if(triggeringMap == null)
		{
			initTriggeringMap();
		}
		return triggeringMap;
	}
	
	private void initTriggeringMap()
	{
		triggeringMap = new HashMap<BusType, Collection<MessageTriggering>>();
		MessageStructure str = context.getCurrentElement(MessageStructure.class);
		triggeringMap.put(BusType.CAN, new HashSet<MessageTriggering>());
		triggeringMap.put(BusType.FlexRay, new HashSet<MessageTriggering>());
		triggeringMap.put(BusType.Ethernet, new HashSet<MessageTriggering>());
		
		// The structure is registered with the factory before its triggerings are read; HashSets
		// drop duplicates, and the CAN check comes first, so a bus matching several kinds lands in
		// the first matching set. Triggerings on buses of no listed kind are skipped.
		for(MessageTriggering mt: getFct().registerObject(str).getAllMessageTriggerings(getConfigurationRegistered()))
		{
			BusWithMessageTriggerings bus = mt.getOwner();
			if(bus.isCANBus())
			{
				triggeringMap.get(BusType.CAN).add(mt);
			}
			else if(bus.isFlexRayBus())
			{
				triggeringMap.get(BusType.FlexRay).add(mt);
			}
			else if(bus.isEthernetBus())
			{
				triggeringMap.get(BusType.Ethernet).add(mt);
			}
		}
	}


	private JButton getOkButton() 
	{
		if(okButton == null)
		{
			okButton = new JButton("OK");
			okButton.setName("OKButton");
			okButton.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					setEndState();
				}
			});
		}
		return okButton;
	}

	/**
	 * Both branches lead to the same SVAEndState; with the alternative structure-search entry the
	 * user first sees a confirmation naming the structure, and its OK button leads to that end
	 * state.
	 */
	private void setEndState() {
		if(context.isAlternatriveEntry4StrSearch())
		{
			setHeader("Bestätigung", SVAMessageType.INFO.toString());
			setInfoCallback(SVAMessageType.INFO,"Das Signal wurde in der Struktur "+
					context.getCurrentElement(MessageStructure.class).getNameAndNumber()+" für die Konfiguration eingeschlossen.", "OK",
			new SVAEndState(context, true,true,false,false));
		}
		else
		{
			context.setNextState(new SVAEndState(context, true,true,false,false));
		}
	}
	
	/**
	 * Uses the inherited three-flag setEndState, not the private one above, so cancelling never
	 * shows the confirmation.
	 */
	@Override
	public void cancelAction() {
		setEndState(true,true,true);
	}

	/**
	 * A new renderer is created for each table; it replaces the cell text with the triggering's
	 * own name and its bus name, e.g. triggering Msg1 on bus Bus1 gives "Msg1.Bus1".
	 */
	private DefaultTableCellRenderer getTriggeringCellRenderer()
	{
		return new DefaultTableCellRenderer() 
		{
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
			{
				JLabel cellRenderer = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
						column);
				JNewSortingTable tab = (JNewSortingTable) table;
				// The table can be sorted, so the view row must be mapped to the model row; using
				// row directly would label a cell with another row's triggering after sorting.
				int tableModelRow = tab.convertRowIndexToModel(row);
				MessageTriggering trig = (MessageTriggering) ((SortableOverColumnsTableModel) tab.getModel()).getRowObject(tableModelRow);
				cellRenderer.setText(trig.getName()+"."+trig.getOwner().getName());
				return cellRenderer;
			}
		};
	}
	
	/**
	 * Returns true at the first non-empty bus set; false only if all three sets are empty.
	 */
	private boolean hasTriggerings()
	{
		for(Collection<MessageTriggering> coll: getTriggeringMap().values())
		{
			if(!coll.isEmpty()) return true;
		}
		return false;
	}
}
