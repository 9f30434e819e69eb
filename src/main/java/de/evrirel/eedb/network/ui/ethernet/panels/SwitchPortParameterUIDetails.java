/*
 * Edits one AbstractPortParameter of an Ethernet switch port in a details panel made of four
 * stacked sections: port configuration, ingress, tagging and egress. Each widget is created on
 * first call of its getter and cached in a field, and initialize() pulls the sections in through
 * those getters. setParameter, which setModel also reaches, stores the parameter, copies its
 * values into the widgets and both table models, then recomputes which controls are enabled. After
 * that, listeners write each user change straight back into the stored parameter. The egress queue
 * table gets a per-queue check-box combo editor whose boxes are disabled for priorities that
 * another queue already holds.
 */
package de.evrirel.eedb.network.ui.ethernet.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.jgoodies.swing.util.UIFactory;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.ethernet.AbstractPortParameter;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.EPortParamPacketsPriority;
import de.evrirel.eedb.network.businessobjects.global.EPortParamPriority;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.SortableOverColumns;
import de.tellevo.swing.text.JBigIntegerValidatingField;
import de.tellevo.util.NumberOps;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;

/**
 * Relies on inherited members it does not define here: setPanelClassification, setCaption,
 * getFactory, isEditable, setModel and disableInput.
 */
@SuppressWarnings("serial")
public class SwitchPortParameterUIDetails extends CaptionPanel {

  /**
   * Loaded once when the class is initialized; only the two unit labels read keys from it, and a
   * missing key throws MissingResourceException when that label is first built.
   */
  private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
  
  /**
   * The parameter being edited, stored by reference in setParameter; every listener below calls
   * methods on it without a null check, so a parameter must be set before the user changes any
   * control.
   */
  private AbstractPortParameter portParameter; 
  
  /**
   * Hint text beside the priority combo box, matching its eight fixed items 0 to 7.
   */
  private static final String PRIO_INTERVAL = "0..7";
  
	/**
	 * Every widget field starts null and is filled by its getter on first call, so other code
	 * should go through the getters; getListOfPriorityOfPacketsLabel is the one place that reads
	 * another widget's field directly.
	 */
	private JPanel portConfigPanel;
	private JComponent portConfigSeparator;
	private JComboBox<AbstractPortParameter.PortType> phyTypeComboBox;
	private JLabel phyLabel;
	private JLabel wakeableLabel;
	private JCheckBox wakeableCheckBox;

	private JPanel ingressPanel;
	private JComponent ingressSeparator;
	private JLabel filteringOnLabel;
	private JRadioButton filteringOnYesButton;
	private JRadioButton filteringOnNoButton;
	private JLabel acceptIncomingUntaggedPacketsLabel;
	private JCheckBox acceptIncomingUntaggedPacketsCheckBox;
	private JLabel broadcastStormProtectionOnLabel;
	private JCheckBox broadcastStormProtectionOnCheckBox;
	private JLabel ingressWindowSizeLabel;
	private JBigIntegerValidatingField ingressWindowSizeTextField;
	private JLabel ingressWindowSizeUnitLabel;
	private JLabel ingressMaxDataVolLabel;
	private JBigIntegerValidatingField ingressMaxDataVolTextField;
	private JLabel ingressMaxDataVolUnitLabel;
	private JLabel priosTableLabel;
	/**
	 * Backs prioTable; setParameter hands it the parameter, and both setParameter and
	 * updateFilterOnOff pass it the filtering state.
	 */
	private EPortParamPrioTableModel paramPrioTabelModel;
	private JNewSortingTable prioTable;
	private JScrollPane prioTableScrollPane;
	private ButtonGroup filteringOnBGroup;

	private JPanel tagPanel;
	private JLabel retaggingOnLabel;
	private JRadioButton retaggingOnYesButton;
	private JRadioButton retaggingOnNoButton;
	private JLabel tagAllPackWithGivenVlanIDLabel;
	private JTextField vlanIDField;
	private JButton vlanIDChooseButton;
	private JLabel vlanIDLabel;
	private JLabel tagAllPackWithGivenPriorityLabel;
	private JComboBox<Integer> priorityComboBox;
	private JLabel prioIntervalLabel;
	private ButtonGroup retaggingOnBGroup;

	private JPanel egressPanel;
	private JComponent egressSeparator;
  private JLabel removeTagLabel;
  private JCheckBox removeTagCheckBox;
	private JLabel arbiterTypeLabel;
	private JComboBox<AbstractPortParameter.ArbiterType> arbiterTypeComboBox;
    /**
     * Backs the egress queue table; its row objects supply the queue number that
     * getPacketsPrioTable uses to pick a cell editor.
     */
    private EPortParamPacketsPrioTableModel paramPacketsPrioTableModel;
    private JNewSortingTable packetsPrioTable;
    private JScrollPane packetsPrioTableScrollPane;
    private JLabel listOfPriorityOfPacketsLabel;

	/**
	 * Builds the whole widget tree before any parameter exists; the listeners are attached now but
	 * must not fire until setParameter has stored a parameter.
	 */
	public SwitchPortParameterUIDetails() {
		super();
		initialize();
		setName("SwitchPortParameterUIDetails");
	}

  /**
   * The cast throws ClassCastException for any object that is not an AbstractPortParameter, while
   * null passes through to setParameter.
   */
  @Override
  public void setModel(Object pObject) {
    setParameter((AbstractPortParameter) pObject);
  }
  
  /**
   * The field is assigned before any widget is touched because setSelected and setSelectedItem
   * fire the item listeners whenever the state changes, and those listeners write the shown value
   * back into portParameter; with the new object already stored, those writes only repeat its own
   * values. A null parameter is stored but leaves every widget showing the previous parameter's
   * values.
   */
  public final void setParameter(AbstractPortParameter pParameter) {
    portParameter = pParameter;
    if (portParameter != null) {
      getPhyTypeComboBox().setSelectedItem(portParameter.getPortType());
      getWakeableCheckBox().setSelected(portParameter.isWakeable());
      
      getFilteringOnYesButton().setSelected(portParameter.isFilteringOn());
      getFilteringOnNoButton().setSelected(!portParameter.isFilteringOn());
      getAcceptIncomingUntaggedPacketsCheckBox().setSelected(portParameter.getAcceptIncomingUntaggedPackets());
      getBroadcastStormProtectionOnCheckBox().setSelected(portParameter.isBroadcastStormprotectionOn());
      // A null size gives an empty field rather than the text "null".
      getIngressWindowSizeTextField().setText(portParameter.getIngressWindowSize() == null ? null :
                                              portParameter.getIngressWindowSize().toString());
      getIngressMaxDataVolTextField().setText(portParameter.getIngressMaxDataVolume() == null ? null :
                                              portParameter.getIngressMaxDataVolume().toString());
      // Both table models are handed the same parameter object that the widgets write to.
      getEPortParamPrioTableModel().setPortParameter(portParameter);
      getEPortParamPacketsPrioTableModel().setPortParameter(portParameter);
      
      getEPortParamPrioTableModel().setFilteringOn(portParameter.isFilteringOn());
      // Initial enablement: the two ingress check boxes follow filtering, and the size fields
      // follow storm protection alone; updateFilterOnOff at the end then sets their editability
      // from both flags together.
      getAcceptIncomingUntaggedPacketsCheckBox().setEnabled(portParameter.isFilteringOn());
      getBroadcastStormProtectionOnCheckBox().setEnabled(portParameter.isFilteringOn());
      getIngressWindowSizeTextField().setEnabled(portParameter.isBroadcastStormprotectionOn());
      getIngressMaxDataVolTextField().setEnabled(portParameter.isBroadcastStormprotectionOn());
      getEPortParamPrioTableModel().setFilteringOn(portParameter.isFilteringOn());

      // The radio buttons react through ActionListeners, which setSelected does not fire, so
      // loading them here neither writes back into the parameter nor reruns the on/off updates;
      // those updates are called explicitly at the end instead.
      getRetaggingOnYesButton().setSelected(portParameter.isRetaggingOn());
      getRetaggingOnNoButton().setSelected(!portParameter.isRetaggingOn());
      updateVlanID(portParameter.getVlan());
      
      // On this non-editable combo, a priority outside 0..7 leaves the previous selection shown,
      // and null clears the selection.
      getPriorityComboBox().setSelectedItem(portParameter.getTagAllPacketsWithGivenPriority());
      
      getArbiterTypeComboBox().setSelectedItem(portParameter.getArbiterType());
      getRemoveTagCheckBox().setSelected(portParameter.isRemoveTag());
      
      // Runs last so that enabled and editable states come from the radio and check-box states
      // just loaded, not from the parameter's getters.
      updateFilterOnOff();
      updateRetaggingOnOff();
    }
  }
  
  /**
   * Keeps the read-only field and the hex label in step for the given VLAN; with null the field is
   * cleared and null is passed on to NumberOps.convertToHexString.
   */
  protected void updateVlanID(EthernetBus vlan) {
    /*
     *     firstly, update the text of Field
     *    then update the label for VLAN-ID, according to the field-text
     */
    getVlanIDField().setText(vlan == null ? null : vlan.getName());
    // The whole label text is replaced each time, including the padded placeholder set in
    // getVlanIDLabel.
    getVlanIDLabel().setText("VLAN-ID: " + NumberOps.convertToHexString(vlan != null ? vlan.getVlanId() : null));
  }
  
  /**
   * Method 'initialize'
   * 
   */
  private void initialize() {
    setPanelClassification(DETAILS);
    this.setCaption("Details");
    this.setBorder(Borders.DIALOG_BORDER);
    // One growing column and eight rows: content rows 1, 3, 5 and 7, each followed by a related
    // gap, which hold the four sections from top to bottom.
    this.setLayout(new FormLayout(
        new ColumnSpec[] {ColumnSpec.decode("default:grow(1.0)") },
        new RowSpec[] {FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, 
                       FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC }));

      // Aufruf: mit new CellConstraints(links/rechts, oben/unten) wird Position im Layout definiert
      this.add(getPortConfigPanel(), new CellConstraints(1, 1));         
      // The ingress panel must be built before the egress panel, because the egress list label
      // copies its font from priosTableLabel, which is only created while the ingress panel is
      // built.
      this.add(getIngressPanel(), new CellConstraints(1, 3));
      if (getTagPanel() != null) {
          this.add(getTagPanel(), new CellConstraints(1, 5));
      }
      this.add(getEgressPanel(), new CellConstraints(1, 7));
  }

	/**
	 * Builds eight fresh editors, one for each queue number 0 to 7, on every call, and returns
	 * only the one for the given number, so each edit starts from check boxes that reflect the
	 * parameter's current priorities. A number outside 0..7 yields null. Example: for queue 3, the
	 * editor shows queue 3's own priorities checked and every priority held by queues 0 to 2 or 4
	 * to 7 disabled.
	 */
	private ComboBoxCellEditor getPriosEditor(int row) {
        final int maxPriosFilter = 8;
        HashMap<Integer, ComboBoxCellEditor> priosEditors = new HashMap<Integer, ComboBoxCellEditor>(maxPriosFilter);
        for (int i = 0; i < maxPriosFilter; i++) {
            JComboCheckBoxPrio comboCheckBox = getPrioritiesComboCheckBoxes(i);
            priosEditors.put(i, new ComboBoxCellEditor(comboCheckBox));
        }
        return priosEditors.get(row);
    }

	/**
	 * GUI-Komponente 'PortConfigPanel'
	 * 
	 * <p>
	 * 
	 * @return JPanel
	 */
	protected JPanel getPortConfigPanel() {
		// Seven columns: indent, gap, right-aligned labels, label gap, a 130dlu control column,
		// gap and a growing filler. The separator spans all seven columns in row 1, and the label
		// and control pairs sit in columns 3 and 5 of rows 3 and 5.
		if (portConfigPanel == null) {
			portConfigPanel = new JPanel();
			portConfigPanel.setName("PortConfigPanel");
			portConfigPanel.setLayout(new FormLayout(new ColumnSpec[] {
			    FormFactory.DEFAULT_COLSPEC, FormFactory.UNRELATED_GAP_COLSPEC, ColumnSpec.decode("right:default"),
			    FormFactory.LABEL_COMPONENT_GAP_COLSPEC, ColumnSpec.decode("fill:130dlu"), FormFactory.RELATED_GAP_COLSPEC,
			    ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[] {
			    FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("default"), FormFactory.RELATED_GAP_ROWSPEC,
			    FormFactory.DEFAULT_ROWSPEC}));
	
			portConfigPanel.add(getPortConfigSeparator(), new CellConstraints(1, 1, 7, 1));
			portConfigPanel.add(getPhyLabel(), new CellConstraints(3, 3));
			portConfigPanel.add(getPhyTypeComboBox(), new CellConstraints(5, 3));
			portConfigPanel.add(getWakeableLabel(), new CellConstraints(3, 5));
			portConfigPanel.add(getWakeableCheckBox(), new CellConstraints(5, 5));
		}
		return portConfigPanel;
	}

	/**
	 * GUI-Komponente 'portConfigSeparator'
	 * 
	 * <p>
	 * 
	 * @return JComponent
	 */
	protected JComponent getPortConfigSeparator() {
		if (portConfigSeparator == null) {
			portConfigSeparator = DefaultComponentFactory.getInstance().createSeparator("Port Configuration");
			portConfigSeparator.setName("portConfigSeparator");
		}
		return portConfigSeparator;
	}

	/**
	 * GUI-Komponente 'PhyLabel'
	 * 
	 * <p>
	 * 
	 * @return JLabel
	 */
	protected JLabel getPhyLabel() {
		if (phyLabel == null) {
			phyLabel = new JLabel();
			phyLabel.setText("phyType");
			phyLabel.setName("phyLabel");
		}
		return phyLabel;
	}

	/**
	 * GUI-Komponente 'phyTypeComboBox'
	 * 
	 * <p>
	 * 
	 * @return JComboBox
	 */
	protected JComboBox<AbstractPortParameter.PortType> getPhyTypeComboBox()  {
		if (phyTypeComboBox == null) {
		  // Offers every PortType constant. The listener acts only on SELECTED, because a
		  // selection change also fires DESELECTED for the old item, and it stores the newly
		  // selected type in the parameter.
		  phyTypeComboBox = new JComboBox<>(AbstractPortParameter.PortType.values());
		  phyTypeComboBox.addItemListener(new ItemListener() {   
		     public void itemStateChanged(ItemEvent e) {
		        if (e.getStateChange() == ItemEvent.SELECTED){
		            AbstractPortParameter.PortType portType = (AbstractPortParameter.PortType) getPhyTypeComboBox().getSelectedItem();
		            portParameter.setPortType(portType);
		        }
		     }
		  });
		  // Shows the name from AbstractPortParameter.getPortTypeName instead of the enum's own
		  // text; for a null value the text set by the superclass call stays.
		  phyTypeComboBox.setRenderer(new DefaultListCellRenderer(){
		        public Component getListCellRendererComponent(JList pList, Object pValue, int pIndex, boolean pIsSelected, boolean pCellHasFocus) {
		            super.getListCellRendererComponent(pList, pValue, pIndex, pIsSelected, pCellHasFocus);
		            AbstractPortParameter.PortType portType = (AbstractPortParameter.PortType) pValue;
		          if (portType != null) {
		            setText(AbstractPortParameter.getPortTypeName(portType));
		          }
		          return this;
		        }
		    });

			phyTypeComboBox.setName("phyTypeComboBox");
			phyTypeComboBox.setSize(200, phyTypeComboBox.getPreferredSize().height);
		}
		return phyTypeComboBox;
	}

	protected JLabel getWakeableLabel() {
		if (wakeableLabel == null) {
			wakeableLabel = new JLabel("Wakeable");
			wakeableLabel.setName("wakeableLabel");
		}
		return wakeableLabel;
	}

	protected JCheckBox getWakeableCheckBox() {
		if (wakeableCheckBox == null) {
			wakeableCheckBox = new JCheckBox();
			wakeableCheckBox.setName("wakeableCheckBox");
			// Fires on both select and deselect, including when setParameter changes the box, and
			// each time copies the box state into the parameter.
			wakeableCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					portParameter.setWakeable(getWakeableCheckBox().isSelected());
				}
			});
		}
		return wakeableCheckBox;
	}

	/**
	 * GUI-Komponente 'IngressPanel'
	 * 
	 * <p>
	 * 
	 * @return JPanel
	 */
	protected JPanel getIngressPanel() {
		if (ingressPanel == null) {
			ingressPanel = new JPanel();
			ingressPanel.setName("IngressPanel");
	
			// Seventeen columns: label and control pairs in columns 5 and 7, the No button and
			// window-size label in column 9, the two size fields in 11 and 16 with unit labels
			// right after them in 12 and 17, and a 50dlu gap in column 13 between the two
			// storm-protection values. The last row is 92dlu high and filled by the priority
			// table.
			ingressPanel.setLayout(new FormLayout(new ColumnSpec[] {
			    FormFactory.DEFAULT_COLSPEC, FormFactory.UNRELATED_GAP_COLSPEC, ColumnSpec.decode("fill:10dlu"),
			    FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("right:default"), FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
			    ColumnSpec.decode("fill:30dlu"), FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC,
			    ColumnSpec.decode("fill:30dlu"), FormFactory.DEFAULT_COLSPEC, ColumnSpec.createGap(Sizes.dluX(50)),
			    FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("fill:30dlu"), ColumnSpec.decode("default:grow(1.0)") },
			    new RowSpec[] {FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("default"),
			        FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
			        FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
			        RowSpec.decode("fill:92dlu")}));
	
			ingressPanel.add(getIngressSeparator(), new CellConstraints(1, 1, 17, 1));
			// The filtering label spans columns 3 to 5, so it starts further left than the labels
			// below, which sit in column 5 behind the 10dlu indent of column 3.
			ingressPanel.add(getFilteringOnLabel(), new CellConstraints(3, 3, 3, 1));
			ingressPanel.add(getFilteringOnYesButton(), new CellConstraints(7, 3));
			ingressPanel.add(getFilteringOnNoButton(), new CellConstraints(9, 3));
			// Grouping makes Yes and No mutually exclusive, so selecting one deselects the other.
			getFilteringOnBGroup().add(getFilteringOnYesButton());
			getFilteringOnBGroup().add(getFilteringOnNoButton());
			ingressPanel.add(getAcceptIncomingUntaggedPacketsLabel(), new CellConstraints(5, 5));
			ingressPanel.add(getAcceptIncomingUntaggedPacketsCheckBox(), new CellConstraints(7, 5));
			ingressPanel.add(getBroadcastStormProtectionOnLabel(), new CellConstraints(5, 7));
			ingressPanel.add(getBroadcastStormProtectionOnCheckBox(), new CellConstraints(7, 7));
			ingressPanel.add(getIngressWindowSizeLabel(), new CellConstraints(9, 7));
			ingressPanel.add(getIngressWindowSizeTextField(), new CellConstraints(11, 7));
			ingressPanel.add(getIngressWindowSizeUnitLabel(), new CellConstraints(12, 7));
			ingressPanel.add(getIngressMaxDataVolumeLabel(), new CellConstraints(14, 7));
			ingressPanel.add(getIngressMaxDataVolTextField(), new CellConstraints(16, 7));
			ingressPanel.add(getIngressMaxDataVolumeUnitLabel(), new CellConstraints(17, 7));
			ingressPanel.add(getPriosTableLabel(), new CellConstraints(5, 9));
			// The table is created first and passed in; the scroll pane getter wraps it only on
			// the first call.
			ingressPanel.add(getPrioTableScrollPane(getPrioTable()), new CellConstraints(5, 11, 9, 1));
		}
		return ingressPanel;
	}

            /**
             * Cached after the first call, so later calls ignore the table argument. The preferred
             * size is given in pixels, while the ingress row it sits in is fixed at 92dlu with
             * fill alignment.
             */
            private JScrollPane getPrioTableScrollPane(JTable prioTable) {
                if (prioTableScrollPane == null) {
                    prioTableScrollPane = new JScrollPane(prioTable);
                    prioTableScrollPane.setName("prioTableScrollPane");
                    prioTableScrollPane.setPreferredSize(new Dimension(330, 130));
                }
                return prioTableScrollPane;
            }

	
            /**
             * Column 0 is held at 50 pixels and listed as unchangeable, columns 1 and 2 get the
             * shading renderer, and column 3 is held at 80 pixels. updateFilterOnOff and
             * disableInput later replace the unchangeable column list set here.
             */
            protected JNewSortingTable getPrioTable() {
                if (prioTable == null) {
                    prioTable = new JNewSortingTable(getEPortParamPrioTableModel());
                    prioTable.setName("prioTable");
                    prioTable.getColumnModel().getColumn(0).setMinWidth(50);
                    prioTable.getColumnModel().getColumn(0).setMaxWidth(50);
                    prioTable.getColumnModel().getColumn(1).setCellRenderer(getPrioCellRenderer());
                    prioTable.getColumnModel().getColumn(2).setCellRenderer(getPrioCellRenderer());
                    prioTable.getColumnModel().getColumn(3).setMinWidth(80);
                    prioTable.getColumnModel().getColumn(3).setMaxWidth(80);
                    int[] unchangeableCol = { 0 };
                    prioTable.setUnchangeableColumns(unchangeableCol);
                }
                return prioTable;
            }

            /**
             * Returns a new renderer on each call, so columns 1 and 2 each own one. An unselected
             * row gets the normal table background only when the Yes filtering button is selected
             * and the row's EPortParamPriority has filtering set; otherwise it gets the panel
             * background, which sets apart the rows that do not filter. Selected rows keep the
             * selection colors from the superclass.
             */
            private DefaultTableWithUnchangeableColumnsCellRenderer getPrioCellRenderer() {
              return new DefaultTableWithUnchangeableColumnsCellRenderer() {
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    // The view row is mapped to the model row because the table can be sorted and
                    // getRowObject indexes the model. The cast requires the table's model to
                    // implement SortableOverColumns.
                    int modelRow = table.convertRowIndexToModel(row);
                    EPortParamPriority prio = (EPortParamPriority) ((SortableOverColumns) table.getModel()).getRowObject(modelRow);
                    if (!isSelected && prio != null) {
                        if (getFilteringOnYesButton().isSelected() && prio.isFiltering()) {
                          label.setBackground(UIManager.getColor("Table.background"));
                        } else {
                          label.setBackground(UIManager.getColor("Panel.background"));
                        }
                    }
                    return label;
                }
              };
            }

            
  private EPortParamPrioTableModel getEPortParamPrioTableModel() {
    if (paramPrioTabelModel == null) {
      paramPrioTabelModel = new EPortParamPrioTableModel();
    }
    return paramPrioTabelModel;
  }
  
	protected Component getIngressWindowSizeLabel() {
		if (ingressWindowSizeLabel == null) {
			ingressWindowSizeLabel = new JLabel("WindowSize:");
			ingressWindowSizeLabel.setName("ingressWindowSizeLabel");
		}
		return ingressWindowSizeLabel;
	}
	
	protected Component getIngressMaxDataVolumeLabel() {
		if (ingressMaxDataVolLabel == null) {
			ingressMaxDataVolLabel = new JLabel("MaxDataVolume:");
			ingressMaxDataVolLabel.setName("ingressMaxDataVolLabel");
		}
		return ingressMaxDataVolLabel;
	}
	
  protected Component getBroadcastStormProtectionOnLabel() {
    if (broadcastStormProtectionOnLabel == null) {
      broadcastStormProtectionOnLabel = new JLabel("broadcastStormProtectionOn");
      broadcastStormProtectionOnLabel.setName("broadcastStormProtectionOnLabel");
      // Derives an italic font with the same face and size as the label's default font; the same
      // pattern styles the other italic labels.
      Font fontItalic = new Font(broadcastStormProtectionOnLabel.getFont().getName(), 
                                 Font.ITALIC, 
                                 broadcastStormProtectionOnLabel.getFont().getSize());
      broadcastStormProtectionOnLabel.setFont(fontItalic);
    }
    return broadcastStormProtectionOnLabel;
  }

	protected JLabel getAcceptIncomingUntaggedPacketsLabel() {
		if (acceptIncomingUntaggedPacketsLabel == null) {
			acceptIncomingUntaggedPacketsLabel = new JLabel("acceptIncomingUntaggedPackets");
			acceptIncomingUntaggedPacketsLabel.setName("acceptIncomingUntaggedPacketsLabel");
			Font fontItalic = new Font(acceptIncomingUntaggedPacketsLabel.getFont().getName(), 
			                           Font.ITALIC, 
			                           acceptIncomingUntaggedPacketsLabel.getFont().getSize());
			acceptIncomingUntaggedPacketsLabel.setFont(fontItalic);
		}
		return acceptIncomingUntaggedPacketsLabel;
	}
	
	protected JLabel getFilteringOnLabel() {
		if (filteringOnLabel == null) {
			filteringOnLabel = new JLabel("FilteringOn");
			filteringOnLabel.setName("filteringOnLabel");
		}
		return filteringOnLabel;
	}
	
	
	protected JLabel getIngressMaxDataVolumeUnitLabel() {
		if (ingressMaxDataVolUnitLabel == null) {
			// Text comes from the GUI bundle, so the unit follows the bundle's locale.
			ingressMaxDataVolUnitLabel = new JLabel(resGUI.getString("EthernetPortParameter.Label.MaxDataVolumeUnit"));
			ingressMaxDataVolUnitLabel.setName("ingressMaxDataVolUnitLabel");
		}
		return ingressMaxDataVolUnitLabel;
	}
	
	protected JLabel getIngressWindowSizeUnitLabel() {
		if (ingressWindowSizeUnitLabel == null) {
			// The leading space separates the unit from the field, because column 12 follows the
			// field's column 11 with no gap column between them.
			ingressWindowSizeUnitLabel = new JLabel(" " + resGUI.getString("EthernetPortParameter.Label.WindowSizeUnit"));
			ingressWindowSizeUnitLabel.setName("ingressWindowSizeUnitLabel");
		}
		return ingressWindowSizeUnitLabel;
	}

	protected JLabel getPriosTableLabel() {
		if (priosTableLabel == null) {
			priosTableLabel = new JLabel("listofBandwidthLimitPerPriority:");
			priosTableLabel.setName("priosTableLabel");
			Font fontItalic = new Font(priosTableLabel.getFont().getName(), 
                                 Font.ITALIC, 
                                 priosTableLabel.getFont().getSize());
			priosTableLabel.setFont(fontItalic);
		}
		return priosTableLabel;
	}
	
	protected JRadioButton getFilteringOnYesButton() {
		if (filteringOnYesButton == null) {
			filteringOnYesButton = new JRadioButton();
			// Runs only on user action, not on setSelected; it stores true in the parameter and
			// then recomputes the dependent ingress controls from the button states.
			filteringOnYesButton.addActionListener(new ActionListener() {
				public void actionPerformed(
					java.awt.event.ActionEvent e) {
					portParameter.setFilteringOn(true);
					updateFilterOnOff();
				}
			});
			filteringOnYesButton.setText("Ja");
			filteringOnYesButton.setName("filteringOnYesButton");
		}
		return filteringOnYesButton;
	}
	
	protected JRadioButton getFilteringOnNoButton() {
		if (filteringOnNoButton == null) {
			filteringOnNoButton = new JRadioButton();
			filteringOnNoButton.addActionListener(new ActionListener() {
				public void actionPerformed(
					java.awt.event.ActionEvent e) {
					// Mirror of the Yes button: it stores false and recomputes, which disables the
					// check boxes, the size fields and the priority table.
					portParameter.setFilteringOn(false);
					updateFilterOnOff();
				}
			});
			filteringOnNoButton.setText("Nein");
			filteringOnNoButton.setName("filteringOnYesButton");
		}
		return filteringOnNoButton;
	}

	
  protected JCheckBox getAcceptIncomingUntaggedPacketsCheckBox() {
    if (acceptIncomingUntaggedPacketsCheckBox == null) {
      acceptIncomingUntaggedPacketsCheckBox = new JCheckBox();
      acceptIncomingUntaggedPacketsCheckBox.setName("acceptIncomingUntaggedPacketsCheckBox");
      // Copies the box state into the parameter on every change, including changes made by
      // setParameter.
      acceptIncomingUntaggedPacketsCheckBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          portParameter.setAcceptIncomingUntaggedPackets(getAcceptIncomingUntaggedPacketsCheckBox().isSelected());
        }
      });
    }
    return acceptIncomingUntaggedPacketsCheckBox;
  }
	
	protected JCheckBox getBroadcastStormProtectionOnCheckBox() {
		if (broadcastStormProtectionOnCheckBox == null) {
			broadcastStormProtectionOnCheckBox = new JCheckBox();
			broadcastStormProtectionOnCheckBox.setName("broadcastStormProtectionOnCheckBox");
			// Writes the flag and makes both size fields editable exactly when the box is checked,
			// without looking at filtering; this also runs when setParameter changes the box.
			// Example: with filtering No and the box checked by setParameter, this makes the
			// fields editable, and updateFilterOnOff at the end of setParameter then makes them
			// read-only again.
			broadcastStormProtectionOnCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					portParameter.setBroadcastStormprotectionOn(getBroadcastStormProtectionOnCheckBox().isSelected());
					getIngressWindowSizeTextField().setEditable(getBroadcastStormProtectionOnCheckBox().isSelected());
					getIngressMaxDataVolTextField().setEditable(getBroadcastStormProtectionOnCheckBox().isSelected());
				}
			});
		}
		return broadcastStormProtectionOnCheckBox;
	}
	
	protected JBigIntegerValidatingField getIngressWindowSizeTextField() {
		if (ingressWindowSizeTextField == null) {
			ingressWindowSizeTextField = new JBigIntegerValidatingField();
			// Values below 0 are rejected by the field.
			ingressWindowSizeTextField.setMinValue(0);

			// Pushed on every key release, so typing 1, 2, 8 stores 1, 12 and then 128; when
			// getValue returns null, null is stored. BigInteger.intValue keeps only the low 32
			// bits, so the stored Integer matches the text only within int range.
			ingressWindowSizeTextField.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(java.awt.event.KeyEvent e) {
					portParameter.setIngressWindowSize(getIngressWindowSizeTextField().getValue() != null ?
					                                   getIngressWindowSizeTextField().getValue().intValue() : null);
				}
			});
			ingressWindowSizeTextField.setName("ingressWindowSizeTextField");
	
		}
		return ingressWindowSizeTextField;
	}
	
	protected JBigIntegerValidatingField getIngressMaxDataVolTextField() {
		if (ingressMaxDataVolTextField == null) {
			ingressMaxDataVolTextField = new JBigIntegerValidatingField();
			ingressMaxDataVolTextField.setMinValue(0);
			// Same per-keystroke update as the window size: stores the field's value as an
			// Integer, or null when getValue returns null.
			ingressMaxDataVolTextField.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(java.awt.event.KeyEvent e) {
					portParameter.setIngressMaxDataVolume(getIngressMaxDataVolTextField().getValue() != null ?
																								getIngressMaxDataVolTextField().getValue().intValue() : null);
				}
			});
			ingressMaxDataVolTextField.setName("ingressMaxDataVolTextField");
		}
		return ingressMaxDataVolTextField;
	}

	protected JComponent getIngressSeparator() {
		if (ingressSeparator == null) {
			ingressSeparator = DefaultComponentFactory.getInstance().createSeparator("Ingress");
			ingressSeparator.setName("ingressSeparator");
		}
		return ingressSeparator;
	}
	
	private ButtonGroup getFilteringOnBGroup() {
		if (filteringOnBGroup == null) {
			filteringOnBGroup = new ButtonGroup();
		}
		return filteringOnBGroup;
	}
	
	protected JPanel getTagPanel() {
		if (tagPanel == null) {
			tagPanel = new JPanel();
			tagPanel.setName("TagPanel");
			// Thirteen columns: the VLAN field spans 7 to 9 next to its chooser button in 11, the
			// hex VLAN-ID label sits in the growing column 13, and the priority combo and its 0..7
			// hint use columns 7 and 9 of row 5. Unlike the other sections, this one has no
			// separator row.
			tagPanel.setLayout(new FormLayout(new ColumnSpec[] {
			    FormFactory.DEFAULT_COLSPEC, FormFactory.UNRELATED_GAP_COLSPEC,
			    ColumnSpec.decode("fill:10dlu"), FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC,
			    FormFactory.LABEL_COMPONENT_GAP_COLSPEC, ColumnSpec.decode("fill:30dlu"), FormFactory.RELATED_GAP_COLSPEC,
			    FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, ColumnSpec.decode("fill:10dlu"),
			    ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[] {RowSpec.decode("default"),
			    FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
			    FormFactory.RELATED_GAP_ROWSPEC}));
	
			tagPanel.add(getRetaggingOnLabel(), new CellConstraints(3, 1, 3, 1));
			tagPanel.add(getRetaggingOnYesButton(), new CellConstraints(7, 1));
			tagPanel.add(getRetaggingOnNoButton(), new CellConstraints(9, 1));
			getRetaggingOnBGroup().add(getRetaggingOnYesButton());
			getRetaggingOnBGroup().add(getRetaggingOnNoButton());
			
			tagPanel.add(getTagAllPackWithGivenVlanIDLabel(), new CellConstraints(5, 3));
			tagPanel.add(getVlanIDField(), new CellConstraints(7, 3, 3, 1));
			tagPanel.add(getVlanIDChooseButton(), new CellConstraints(11, 3));
			tagPanel.add(getTagAllPackWithGivenPriorityLabel(), new CellConstraints(5, 5));
			tagPanel.add(getPriorityComboBox(), new CellConstraints(7, 5));
			tagPanel.add(getPrioIntervalLabel(), new CellConstraints(9, 5));
			tagPanel.add(getVlanIDLabel(), new CellConstraints(13, 3));
		}
		return tagPanel;
	}
	
	protected JTextField getVlanIDField() {
		if (vlanIDField == null) {
			// user should not change the text from vlanField
		  vlanIDField = UIFactory.createReadOnlyTextField();
			vlanIDField.setName("vlanIDField");
		}
		return vlanIDField;
	}
	
	protected JButton getVlanIDChooseButton() {
		if (vlanIDChooseButton == null) {
			vlanIDChooseButton = new JButton();
			vlanIDChooseButton.setText("...");
			vlanIDChooseButton.setToolTipText("VLAN ausw\u00e4hlen");
			// Opens the EthernetBus list dialog and reads its state right after open() returns. On
			// cancel, the parameter and the display stay unchanged. Otherwise the selection is
			// registered through the panel's factory, and the returned object becomes the port's
			// VLAN; when nothing was selected, null is stored, so confirming with no selection
			// clears the VLAN.
			vlanIDChooseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
          ElementListDialog dialog = new ElementListDialog(getFactory(), EthernetBus.class, false);
          dialog.open();
          EthernetBus registeredVLAN = null;
          if (dialog.hasBeenCanceled()) {
            return;
          }

          if (dialog.getSelectedObject() != null) {
            registeredVLAN = (EthernetBus) getFactory().registerObject(dialog
                   .getSelectedObject());
          }
	        portParameter.setVlan(registeredVLAN);
          updateVlanID(registeredVLAN);
				}
			});
			vlanIDChooseButton.setName("vlanIDChooseButton");
		}
		return vlanIDChooseButton;
	}
	
	protected JLabel getRetaggingOnLabel() {
		if (retaggingOnLabel == null) {
			retaggingOnLabel = new JLabel("RetaggingOn");
			retaggingOnLabel.setName("retaggingOnLabel");
		}
		return retaggingOnLabel;
	}
	
	protected JRadioButton getRetaggingOnYesButton() {
		if (retaggingOnYesButton == null) {
			retaggingOnYesButton = new JRadioButton();
			// User action only; it stores the flag and then enables or disables the VLAN and
			// priority controls.
			retaggingOnYesButton.addActionListener(new ActionListener() {
				public void actionPerformed(
					java.awt.event.ActionEvent e) {
					portParameter.setRetaggingOn(true);
					updateRetaggingOnOff();
				}
			});
			retaggingOnYesButton.setText("Ja");

			retaggingOnYesButton.setName("retaggingOnYesButton");
		}
		return retaggingOnYesButton;
	}
	
	protected JRadioButton getRetaggingOnNoButton() {
		if (retaggingOnNoButton == null) {
			retaggingOnNoButton = new JRadioButton();
			retaggingOnNoButton.addActionListener(new ActionListener() {
				public void actionPerformed(
					java.awt.event.ActionEvent e) {
					portParameter.setRetaggingOn(false);
					updateRetaggingOnOff();
				}
			});
			retaggingOnNoButton.setText("Nein");
			retaggingOnNoButton.setName("retaggingOnNoButton");
		}
		return retaggingOnNoButton;
	}
	
	protected JLabel getTagAllPackWithGivenVlanIDLabel() {
		if (tagAllPackWithGivenVlanIDLabel == null) {
			tagAllPackWithGivenVlanIDLabel = new JLabel("tagAllPackWithGivenVlanIDLabel");
			tagAllPackWithGivenVlanIDLabel.setName("tagAllPackWithGivenVlanIDLabel");
			Font fontItalic = new Font(tagAllPackWithGivenVlanIDLabel.getFont().getName(), 
                                 Font.ITALIC, 
                                 tagAllPackWithGivenVlanIDLabel.getFont().getSize());
			tagAllPackWithGivenVlanIDLabel.setFont(fontItalic);
		}
		return tagAllPackWithGivenVlanIDLabel;
	}

	protected JLabel getTagAllPackWithGivenPriorityLabel() {
		if (tagAllPackWithGivenPriorityLabel == null) {
			tagAllPackWithGivenPriorityLabel = new JLabel("tagAllPackWithGivenPriorityLabel");
			tagAllPackWithGivenPriorityLabel.setName("tagAllPackWithGivenPriorityLabel");
			Font fontItalic = new Font(tagAllPackWithGivenPriorityLabel.getFont().getName(), 
                                 Font.ITALIC, 
                                 tagAllPackWithGivenPriorityLabel.getFont().getSize());
			tagAllPackWithGivenPriorityLabel.setFont(fontItalic);
		}
		return tagAllPackWithGivenPriorityLabel;
	}
	
	protected JLabel getVlanIDLabel() {
		if (vlanIDLabel == null) {
			vlanIDLabel = new JLabel("VLAN-ID:           ");
			vlanIDLabel.setName("vlanIDLabel");
		}
		// Runs on every call, not only at creation; because the font is derived from the current
		// font's face and size, repeated calls leave it unchanged.
		Font fontItalic = new Font(vlanIDLabel.getFont().getName(), 
                               Font.ITALIC, 
                               vlanIDLabel.getFont().getSize());
		vlanIDLabel.setFont(fontItalic);
		return vlanIDLabel;
	}
	
	protected JLabel getPrioIntervalLabel() {
		if (prioIntervalLabel == null) {
			prioIntervalLabel = new JLabel(PRIO_INTERVAL);
			prioIntervalLabel.setName("prioIntervalLabel");
		}
		return prioIntervalLabel;
	}
	
	protected JComboBox<Integer> getPriorityComboBox() {
		if (priorityComboBox == null) {
		    // Priority values 0 to 7, matching PRIO_INTERVAL.
		    Integer[] prioValues = {0, 1, 2, 3, 4, 5, 6, 7}; 
			priorityComboBox = new JComboBox<Integer>(prioValues);
	        priorityComboBox.addItemListener(new ItemListener() {

	            public void itemStateChanged(ItemEvent e) {
	                // Only SELECTED events store a value, so the DESELECTED event for the old item
	                // does not write it back.
	                if (e.getStateChange() == ItemEvent.SELECTED) {
	                    Integer priority = (Integer) getPriorityComboBox().getSelectedItem();
	                    portParameter.setTagAllPacketsWithGivenPriority(priority);
	                }
	            }
	        });
	        priorityComboBox.setRenderer(new DefaultListCellRenderer() {
	            public Component getListCellRendererComponent(JList pList, Object pValue, int pIndex, boolean pIsSelected, boolean pCellHasFocus) {
	                super.getListCellRendererComponent(pList, pValue, pIndex, pIsSelected, pCellHasFocus);
	                Integer priority = (Integer) pValue;
	                if (priority != null) {
	                  setText(String.valueOf(pValue));
	                }
	                return this;
	          }
	      });
			priorityComboBox.setName("priorityComboBox");
		}
		return priorityComboBox;
	}
	
	private ButtonGroup getRetaggingOnBGroup() {
		if (retaggingOnBGroup == null) {
			retaggingOnBGroup = new ButtonGroup();
		}
		return retaggingOnBGroup;
	}
	
	protected JPanel getEgressPanel() {
		if (egressPanel == null) {
			egressPanel = new JPanel();
			egressPanel.setName("EgressPanel");
	
			// Eight columns: label and control pairs in columns 3 and 5, while the list label and
			// the queue table span columns 3 to 7. Column 7 is fixed at 310dlu, and the table
			// fills the final 92dlu row.
			egressPanel.setLayout(new FormLayout(new ColumnSpec[] {
			    FormFactory.DEFAULT_COLSPEC, FormFactory.UNRELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC,
			    FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("fill:310dlu"),
			    ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[] {FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
			    RowSpec.decode("default"), FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
			    FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:92dlu")}));
	
			egressPanel.add(getEgressSeparator(), new CellConstraints(1, 1, 8, 1));
			egressPanel.add(getArbiterTypeLabel(), new CellConstraints(3, 3));
			egressPanel.add(getArbiterTypeComboBox(), new CellConstraints(5, 3));
			
			egressPanel.add(getRemoveTagLabel(), new CellConstraints(3, 5));
      egressPanel.add(getRemoveTagCheckBox(), new CellConstraints(5, 5));
      
      egressPanel.add(getListOfPriorityOfPacketsLabel(), new CellConstraints(3, 7, 5, 1));
            egressPanel.add(getPacketsPrioTableScrollPane(getPacketsPrioTable()), new CellConstraints(3, 9, 5, 1));
		}
		return egressPanel;
	}

  protected JLabel getRemoveTagLabel() {
    if (removeTagLabel == null) {
      removeTagLabel = new JLabel("RemoveTag");
      removeTagLabel.setName("removetagLabel");
    }
    return removeTagLabel;
  }

  protected JCheckBox getRemoveTagCheckBox() {
    if (removeTagCheckBox == null) {
      removeTagCheckBox = new JCheckBox();
      removeTagCheckBox.setName("RemoveTag");
      // Copies the box state into the parameter on every change, including changes made by
      // setParameter.
      removeTagCheckBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          portParameter.setRemoveTag(getRemoveTagCheckBox().isSelected());
        }
      });

    }
    return removeTagCheckBox;
  }

  protected JLabel getArbiterTypeLabel() {
		if (arbiterTypeLabel == null) {
			arbiterTypeLabel = new JLabel("ArbiterType");
			arbiterTypeLabel.setName("arbiterTypeLabel");
		}
		return arbiterTypeLabel;
	}

  protected JLabel getListOfPriorityOfPacketsLabel() {
        if (listOfPriorityOfPacketsLabel == null) {
            listOfPriorityOfPacketsLabel = new JLabel("listOfPriorityOfPackets");
            listOfPriorityOfPacketsLabel.setName("listOfPriorityOfPacketsLabel");
            // Takes its font from the priosTableLabel field, which only getPriosTableLabel sets;
            // the call therefore depends on the ingress panel having been built first, as
            // initialize does.
            Font fontItalic = new Font(priosTableLabel.getFont().getName(), 
                                       Font.ITALIC,
                                       priosTableLabel.getFont().getSize());
                                       listOfPriorityOfPacketsLabel.setFont(fontItalic);
            }
        return listOfPriorityOfPacketsLabel;
    }

	protected JComponent getEgressSeparator() {
		if (egressSeparator == null) {
			egressSeparator = DefaultComponentFactory.getInstance().createSeparator("Egress");
			egressSeparator.setName("egressSeparator");
		}
		return egressSeparator;
	}

	protected JComboBox<AbstractPortParameter.ArbiterType> getArbiterTypeComboBox() {
		if (arbiterTypeComboBox == null) {
		  // Same pattern as the PHY combo: every ArbiterType constant is offered, only SELECTED
		  // events are stored, and the renderer shows getArbiterTypeName.
		  arbiterTypeComboBox = new JComboBox<>(AbstractPortParameter.ArbiterType.values());
		  arbiterTypeComboBox.addItemListener(new ItemListener() {
		     public void itemStateChanged(ItemEvent e) {
		      if (e.getStateChange() == ItemEvent.SELECTED){
		        AbstractPortParameter.ArbiterType arbiterType = (AbstractPortParameter.ArbiterType) getArbiterTypeComboBox().getSelectedItem();
		        portParameter.setArbiterType(arbiterType);
		      }
		     }
		  });
		  arbiterTypeComboBox.setRenderer(new DefaultListCellRenderer() {
	            public Component getListCellRendererComponent(JList pList, Object aValue, int pIndex, boolean pIsSelected, boolean pCellHasFocus) {
	                super.getListCellRendererComponent(pList, aValue, pIndex, pIsSelected, pCellHasFocus);
	                    AbstractPortParameter.ArbiterType arbiterType = (AbstractPortParameter.ArbiterType) aValue;
	                    if (arbiterType != null) {
	                      setText(AbstractPortParameter.getArbiterTypeName(arbiterType));
	                }
	                return this;
	            }
	        });
			arbiterTypeComboBox.setName("arbiterTypeComboBox");
		}
		return arbiterTypeComboBox;
	}

	
	/**
	 * Cached after the first call, so later calls ignore the table argument; the preferred size
	 * matches the priority table's.
	 */
	private JScrollPane getPacketsPrioTableScrollPane(JTable prioTable) {
	    if (packetsPrioTableScrollPane == null) {
	        packetsPrioTableScrollPane = new JScrollPane(prioTable);
	        packetsPrioTableScrollPane.setName("packetsPrioTableScrollPane");
	        packetsPrioTableScrollPane.setPreferredSize(new Dimension(330, 130));
	    }
	    return packetsPrioTableScrollPane;
	}
	

    protected JNewSortingTable getPacketsPrioTable() {
        if (packetsPrioTable == null) {
            // Column 1 is matched by its model index, so the custom editor stays with that column
            // even when columns are reordered. The row's own queue number, not its view position,
            // selects one of the eight editors from getPriosEditor. All other columns use the
            // standard lookup, including the shaper-type editor installed below.
            packetsPrioTable = new JNewSortingTable(getEPortParamPacketsPrioTableModel()) {
            public TableCellEditor getCellEditor(int row, int column) {
                int modelColumn = convertColumnIndexToModel(column);
                // column 1 holds the priorities of the row
                if (modelColumn == 1) {
                    // The editors are kept per queue number, and the rows are sorted by priority.
                    return getPriosEditor(getEPortParamPacketsPrioTableModel()
                            .getPortParamPacketsPrio(convertRowIndexToModel(row)).getQueueNr());
                } else {
                    return super.getCellEditor(row, column);
                }
            }
        };
        packetsPrioTable.setName("packetsPrioTable");
        // Columns 0 to 4 are fixed at 80, 80, 120, 200 and 110 pixels by giving each equal minimum
        // and maximum widths.
        packetsPrioTable.getColumnModel().getColumn(0).setMinWidth(80);
        packetsPrioTable.getColumnModel().getColumn(0).setMaxWidth(80);
        packetsPrioTable.getColumnModel().getColumn(1).setMinWidth(80);
        packetsPrioTable.getColumnModel().getColumn(1).setMaxWidth(80);
        packetsPrioTable.getColumnModel().getColumn(2).setMinWidth(120);
        packetsPrioTable.getColumnModel().getColumn(2).setMaxWidth(120);
        packetsPrioTable.getColumnModel().getColumn(3).setMinWidth(200);
        packetsPrioTable.getColumnModel().getColumn(3).setMaxWidth(200);
        
        // Combo-box for the shaperType
        DefaultCellEditor editor = new DefaultCellEditor(new JComboBox(EPortParamPacketsPriority.ShaperType.values()));
        // Offers every ShaperType constant and starts editing only on a double click, so a single
        // click just selects the cell.
        editor.setClickCountToStart(2);
        packetsPrioTable.getColumnModel().getColumn(3).setCellEditor(editor);  
        
        packetsPrioTable.getColumnModel().getColumn(4).setMinWidth(110);
        packetsPrioTable.getColumnModel().getColumn(4).setMaxWidth(110);
        // Only column 0 is locked here; disableInput widens the lock to columns 0 to 5.
        int[] unchangeableCol = { 0 };
        packetsPrioTable.setUnchangeableColumns(unchangeableCol);
    }
    return packetsPrioTable;
}

    /**
     * Builds the check-box combo for one queue. Box i is checked when this queue holds priority i,
     * and disabled when any other queue holds it. Returns null before a parameter is set. Example:
     * if queue 0 holds {1, 2} and queue 4 holds {5}, then for queue 0 boxes 1 and 2 are checked,
     * box 5 is disabled, and the others are enabled and unchecked.
     */
    private JComboCheckBoxPrio getPrioritiesComboCheckBoxes(int row) {
    if (portParameter == null) {
        return null;
    }
    Collection<Integer> selectedPrios = portParameter
            .getPacketsPriority(row).getPriorities();
    // To disable the non-selected(not available) priority
    Collection<Integer> notAvailablePrios = getNotAvailablePriosFor(row);

    final int maxPriosFilter = 8;
    JCheckBox[] items = new JCheckBox[maxPriosFilter];
    for (int i = 0; i < maxPriosFilter; i++) {
        items[i] = new JCheckBox();
        items[i].setText(i + "");
        items[i].setSelected(selectedPrios.contains(i));
        items[i].setEnabled(!notAvailablePrios.contains(i));
        items[i].setName("PacketPrios4Row" + i + "CheckBox");
    }
    // MyComboModel is created empty here; the boxes and the queue's priority object are passed to
    // JComboCheckBoxPrio separately.
    JComboCheckBoxPrio priosCheckComboBox = 
            new JComboCheckBoxPrio(
            new MyComboModel(),
            items, 
            portParameter.getPacketsPriority(row));
    priosCheckComboBox.setName("priosCheckComboBox");
    return priosCheckComboBox;
}

// Combo model that ignores the selection of disabled check boxes
static class MyComboModel extends DefaultComboBoxModel<JCheckBox> {
    public MyComboModel() {
        super();
    }
    public MyComboModel(Vector<JCheckBox> items) {
        super(items);
    }
    @Override
    public void setSelectedItem(Object item) {
        // Only JCheckBox items are tested for being enabled; any other object, including null,
        // goes to the default selection handling.
        if (item instanceof JCheckBox) {
            if (!((JCheckBox) item).isEnabled()) {
                return;
            }
        }
        super.setSelectedItem(item);
    }
}


  /**
     * Returns the priorities that are already selected by all other rows
     * and are therefore not available to be selected in the given row.
     * @param row the row whose unavailable priorities are requested
     * @return the priorities selected by all rows except the given one
     */
    private Collection<Integer> getNotAvailablePriosFor(int row) {
        // Collects into a set, so a priority held by two other queues appears only once. It
        // expects getPacketsPriority to return an object for each of the queue numbers 0 to 7.
        Set<Integer> result = new HashSet<Integer>();
        final int maxPriosFilter = 8;
        for (int i = 0; i < maxPriosFilter; i++) {
            if (i != row) {
                Collection<Integer> alreadySelPrios = portParameter
                        .getPacketsPriority(i).getPriorities();
                result.addAll(alreadySelPrios);
            }
        }
        return result;
    }

  private EPortParamPacketsPrioTableModel getEPortParamPacketsPrioTableModel() {
    if (paramPacketsPrioTableModel == null) {
      paramPacketsPrioTableModel = new EPortParamPacketsPrioTableModel();
    }
    return paramPacketsPrioTableModel;
  }

	/**
	 * Derives the ingress controls from the current button and check-box states rather than from
	 * the parameter. Example: filtering Yes with storm protection unchecked enables both check
	 * boxes, leaves both size fields read-only and enables the priority table; with filtering No,
	 * everything below it is disabled or read-only.
	 */
	protected void updateFilterOnOff() {
    boolean isFilteringOnSelected = getFilteringOnYesButton().isSelected();
    boolean isStormProtection = getBroadcastStormProtectionOnCheckBox().isSelected();
    getAcceptIncomingUntaggedPacketsCheckBox().setEnabled(isFilteringOnSelected);
    getBroadcastStormProtectionOnCheckBox().setEnabled(isFilteringOnSelected);
    getIngressWindowSizeTextField().setEditable(isFilteringOnSelected && isStormProtection);
    getIngressMaxDataVolTextField().setEditable(isFilteringOnSelected && isStormProtection);
    getEPortParamPrioTableModel().setFilteringOn(isFilteringOnSelected);

    getPrioTable().setEnabled(isFilteringOnSelected);
    
    // While filtering is on and isEditable() returns true, only column 0 stays locked; otherwise
    // columns 0 to 3 are locked.
    getPrioTable().setUnchangeableColumns(
        isFilteringOnSelected 
        && isEditable() ? 
        new int[] {0} : new int[] {0,1,2,3});
  }

  /**
   * Enables the VLAN field, its chooser and the priority combo only while Yes is selected; turning
   * retagging off does not clear the stored VLAN or priority.
   */
  protected void updateRetaggingOnOff() {
	boolean isRetaggingOnSelected = getRetaggingOnYesButton().isSelected();
	getVlanIDField().setEnabled(isRetaggingOnSelected);
	
	getVlanIDChooseButton().setEnabled(isRetaggingOnSelected);
	getPriorityComboBox().setEnabled(isRetaggingOnSelected);
  }

  /**
   * After the superclass disables input, the priority table is disabled with columns 0 to 3
   * locked, and the queue table gets columns 0 to 5 locked. A later updateFilterOnOff, as run by
   * setParameter, sets the priority table's enabled state again from the filtering button, and
   * keeps all four columns locked only if isEditable() returns false.
   */
  @Override
  public void disableInput() {
      super.disableInput();
      getPrioTable().setEnabled(false);
      getPrioTable().setUnchangeableColumns(new int[] {0,1,2,3});
      getPacketsPrioTable().setUnchangeableColumns(new int[] {0,1,2,3,4,5});
  }

}
