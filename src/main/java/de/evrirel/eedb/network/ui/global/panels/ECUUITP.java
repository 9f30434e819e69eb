/*
 * Swing panel that shows and edits the transport-protocol settings of one ECU. A name field and an
 * integer cycle-time field write back into the ECU on each key release. A channel table is filled
 * from the ECU, and a node table shows the nodes of whichever channel is selected. Selecting a
 * channel refreshes the channel parameter text and reloads the node table, and selecting a node
 * refreshes the node parameter text. Each widget is built lazily by its getter, so initialize
 * places the single instances and later calls reuse them. setECU, a context-configuration change
 * and a configuration-assignment change all end in updateContent, which re-reads the ECU into
 * every view.
 */
package de.evrirel.eedb.network.ui.global.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelParameter;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditTPChannelInstance;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditTPNodeInstance;
import de.evrirel.eedb.network.ui.global.subpanels.TPChannelInstanceTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.TPNodeInstanceTableModel;
import de.tellevo.swing.table.CenteredRenderer;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This panel provides an UI for the TP properties of an ECU
 *
 */
public class ECUUITP extends CaptionPanel {

	private PanelTableEditTPChannelInstance channelPanel = null;
	private TPChannelInstanceTableModel channelTableModel = null;
	private JComponent nodesSeparator = null;
	private JComponent channelSeparator = null;
	private JComponent ecuSeparator = null;
	/**
	 * ECU being edited. While it is null, updateContent returns at once and the widgets keep
	 * whatever they showed before.
	 */
	private ECU ecu;
	private PanelTableEditTPNodeInstance nodePanel = null;
	private TPNodeInstanceTableModel nodeTableModel = null;
	private JLabel cycleTimeLabel;
	private JIntegerValidatingField cycleTimeText;
	private JLabel nodeParamLabel;
	private JTextArea nodeParamText;
	private JLabel channelParamLabel;
	private JTextArea channelParamText;
	private JLabel tpNameLabel;
	private JTextField tpNameField;

	/**
	 * Constructor of ECUUITP
	 */
	public ECUUITP() {
		super();
		initialize();
		setName("ECUUITP");		
	}

	public void setModel(Object pObject) {
		// The cast throws ClassCastException for any non-ECU object. A null passes the cast and
		// leaves the displayed values unchanged.
		setECU((ECU) pObject);
	}

	/**
	 * Sets the currently displayed ecu element
	 * 
	 * @param e
	 *            The new ecu element
	 */
	public void setECU(ECU e) {
		ecu = e;
		updateContent();
	}

	/**
	 * Returns the currently displayed ecu element
	 * 
	 * @return The currently dislayed ecu
	 */
	public ECU getECU() {
		return ecu;
	}

	protected void initialize() {
		setCaption("TP Autosar");
		setPanelClassification(DETAILS2);
		setBorder(Borders.DIALOG_BORDER);
		// Three columns: right-aligned labels, a gap, and a growing field column. Odd rows hold
		// content and the rows between them are spacing. The channel table row grows with weight 1
		// and the node table row with weight 2, so the node table gets two thirds of any extra
		// height. The two parameter rows are fixed at 35dlu and 25dlu and are top-aligned.
		setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("right:default"),
				FormFactory.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC, 
				FormFactory.PARAGRAPH_GAP_ROWSPEC,
				// tpName
				FormFactory.DEFAULT_ROWSPEC, 
				FormFactory.PARAGRAPH_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, // cycleTimeMainFunction
				FormFactory.PARAGRAPH_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, // Channels 
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(1.0)"), // channels
				RowSpec.decode("10dlu"),
				RowSpec.decode("top:35dlu"), //parameter
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,	//Nodes
				FormFactory.RELATED_GAP_ROWSPEC, 
				RowSpec.decode("fill:default:grow(2.0)"), // nodes  
				RowSpec.decode("10dlu"),
				RowSpec.decode("top:25dlu"), //parameter
				FormFactory.PARAGRAPH_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC
		}));

		// Separators and tables span all three columns (x 1, width 3). Labels go in column 1 and
		// their fields in column 3, on the rows reserved in the layout above.
		add(getEcuSeparator(), new CellConstraints(1, 1, 3, 1));
		add(getTpNameLabel(), new CellConstraints(1, 3));
		add(getTpNameField(), new CellConstraints(3, 3));
		add(getCycleTimeLabel(), new CellConstraints(1, 5));
		add(getCycleTimeField(), new CellConstraints(3, 5));
		add(getChannelSeparator(), new CellConstraints(1, 7, 3, 1));
		add(getChannelPanel(), new CellConstraints(1, 9, 3, 1));
		add(getChannelParamLabel(), new CellConstraints(1, 11));
		add(getChannelParamField(), new CellConstraints(3, 11));
		add(getNodeSeparator(), new CellConstraints(1, 13, 3, 1));
		add(getNodePanel(), new CellConstraints(1, 15, 3, 1));
		add(getNodeParamLabel(), new CellConstraints(1, 17));
		add(getNodeParamField(), new CellConstraints(3, 17));
	}

	protected JTextField getTpNameField() {
		if (tpNameField == null) {
			tpNameField = new JTextField();
			// Copies the whole current text into the ECU on every key release, so the ECU follows
			// each keystroke instead of waiting for focus loss.
			tpNameField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent pKeyEvent) {
					getECU().setTpName(getTpNameField().getText());
				}
			});
			tpNameField.setName("tpNameField");
		}
		return tpNameField;
	}

	protected JIntegerValidatingField getCycleTimeField() {
		if (cycleTimeText == null) {
			cycleTimeText = new JIntegerValidatingField();
			cycleTimeText.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent pKeyEvent) {
					// The field's parsed integer value is stored on the ECU after each key
					// release, the same way the name field stores its text.
					getECU().setCycleTimeMainFunction(getCycleTimeField().getValue());
				}
			});
			cycleTimeText.setName("cycleTimeText");
			cycleTimeText.setToolTipText("Nur für FlexRay/ CAN - TP Connection relevant");
		}
		return cycleTimeText;
	}

	protected JLabel getCycleTimeLabel() {
		if (cycleTimeLabel == null) {
			cycleTimeLabel = new JLabel();
			cycleTimeLabel.setText("CycleTimeMainFunction");
			cycleTimeLabel.setName("cycleTimeLabel");
		}
		return cycleTimeLabel;
	}

	protected JLabel getTpNameLabel() {
		if (tpNameLabel == null) {
			tpNameLabel = new JLabel();
			tpNameLabel.setText("TP ECU Name");		
			tpNameLabel.setName("tpNameLabel");
		}
		return tpNameLabel;
	}
	
	protected JLabel getNodeParamLabel() {
		if (nodeParamLabel == null) {
			nodeParamLabel = new JLabel();
			nodeParamLabel.setText("Parametrierung:");		
			nodeParamLabel.setName("paramLabel");
		}
		return nodeParamLabel;
	}

	protected JTextArea getNodeParamField() {
		if (nodeParamText == null) {
			nodeParamText = new JTextArea();
			// The area is read-only. It wraps at word boundaries, and its text comes only from
			// updateNodeParamText.
			nodeParamText.setEditable(false);
			nodeParamText.setWrapStyleWord(true);
			nodeParamText.setLineWrap(true);
			nodeParamText.setName("paramText");
		}
		return nodeParamText;	
	}

	protected JLabel getChannelParamLabel() {
		if (channelParamLabel == null) {
			channelParamLabel = new JLabel();
			channelParamLabel.setText("Parametrierung:");		
			channelParamLabel.setName("channelParamLabel");
		}
		return channelParamLabel;
	}

	protected JTextArea getChannelParamField() {
		if (channelParamText == null) {
			channelParamText = new JTextArea();
			channelParamText.setEditable(false);
			channelParamText.setWrapStyleWord(true);
			channelParamText.setLineWrap(true);
			channelParamText.setName("channelParamText");
		}
		return channelParamText;	
	}

	protected JComponent getEcuSeparator() {
		if (ecuSeparator == null) {

			ecuSeparator = DefaultComponentFactory.getInstance().createSeparator("TP-Ecu");
			ecuSeparator.setName("ecuSeparator");			
		}
		return ecuSeparator;
	}

	protected JComponent getChannelSeparator() {
		if (channelSeparator == null) {

			channelSeparator = DefaultComponentFactory.getInstance().createSeparator("TP-Channel");
			channelSeparator.setName("channelSeparator");			
		}
		return channelSeparator;
	}

	protected JComponent getNodeSeparator() {
		if (nodesSeparator == null) {
			nodesSeparator = DefaultComponentFactory.getInstance().createSeparator("TP-Nodes");
			nodesSeparator.setName("nodesSeparator");			
		}
		return nodesSeparator;
	}

	/**
	 * Returns the list panel to edit TP channel instances. The returned panel is
	 * initialized on the first access and should not be null.
	 * 
	 * @return The list panel to edit TP channel instances
	 */
	protected PanelTableEditTPChannelInstance getChannelPanel() {
		if (channelPanel == null) {
			channelPanel = new PanelTableEditTPChannelInstance();
			channelPanel.setModel(getChannelTableModel());			
			channelPanel.setName("channelPanel");			
			// Events are skipped while the selection is still adjusting, such as during a mouse
			// drag, so the refresh runs once for the final selection. The channel text is updated
			// first, then the node table is reloaded for the new channel.
			channelPanel.getSortingTable().getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
						    
							if(!e.getValueIsAdjusting()) {
								updateChannelParamText();
								updateNodePanel();
							}
						}
					}
			);	
			// Columns 2 and 3 are centered. Column 2 is capped at 120 pixels and column 3 prefers
			// 110. These indices assume the channel model exposes at least four columns, otherwise
			// getColumn throws.
			channelPanel.getSortingTable().getColumnModel().getColumn(2).setMaxWidth(120);
			channelPanel.getSortingTable().getColumnModel().getColumn(2).setCellRenderer(new CenteredRenderer());
			
			channelPanel.getSortingTable().getColumnModel().getColumn(3).setPreferredWidth(110);
			channelPanel.getSortingTable().getColumnModel().getColumn(3).setCellRenderer(new CenteredRenderer());
		}
		return channelPanel;
	}

	/**
	 * Returns the list panel to edit TP node instances. The returned panel is
	 * initialized on the first access and should not be null.
	 * 
	 * @return The list panel to edit TP node instances
	 */
	protected PanelTableEditTPNodeInstance getNodePanel() {
		if (nodePanel == null) {
			nodePanel = new PanelTableEditTPNodeInstance();
			nodePanel.setModel(getNodeTableModel());			
			nodePanel.setName("nodePanel");			
			nodePanel.getSortingTable().getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
							if(!e.getValueIsAdjusting()) {
								updateNodeParamText();
							}
						}
					}
			);	    
		}
		return nodePanel;
	}

	public void updateNodeParamText(){
		// The value -1 means no node is selected and clears the text. Any other value is passed
		// straight to the node table model's getRowObject.
		int row = getNodePanel().getSortingTable().getSelectedSortedRow();
		if (row == -1) {			
			getNodeParamField().setText("");			
		} else {			
			// The parameter info is computed for the configuration registered in UIController, so
			// the same node can show different text under another configuration.
			getNodeParamField().setText(getNodeTableModel().getRowObject(row).getParamInfo(UIController.getConfigurationRegistered()));	
		}
	}
	
	private TPChannelInstance getSelectedChannel(){
		// A null result means no channel is selected. Both updateChannelParamText and
		// updateNodePanel rely on this.
		return 	getChannelPanel().getSelection();
	}
	
	public void updateChannelParamText(){
		if (getSelectedChannel() == null) {			
			getChannelParamField().setText("");			
		} else {
			TPChannelParameter param = getSelectedChannel().getParameter(UIController.getConfigurationRegistered());
			// A channel with no parameter for the registered configuration shows an empty text
			// rather than failing.
			getChannelParamField().setText(param != null ? param.getParamInfo() : "");	
		}
	}

	
	protected void configAssignmentChanged(Object configurable, Object source) {
		super.configAssignmentChanged(configurable, source);
		// The superclass handles the change first, then every view is re-read, because parameter
		// texts depend on the configuration.
		updateContent();
	}

	protected TPChannelInstanceTableModel getChannelTableModel() {
		if (channelTableModel == null) {
			channelTableModel = new TPChannelInstanceTableModel();
		}
		return channelTableModel;
	}
	
	protected TPNodeInstanceTableModel getNodeTableModel() {
		if (nodeTableModel == null) {
			nodeTableModel = new TPNodeInstanceTableModel();
		}
		return nodeTableModel;
	}

	/**
	 * Updates the view if the context configuration changes
	 */
	protected void contextConfigChanged() {
		super.contextConfigChanged();
		updateContent();
	}

	/**
	 * The channel model gets the ECU first so the channel selection can be read. Then the channel
	 * text is refreshed and the node table is reloaded from the selected channel. The node text
	 * comes last so that it reads the reloaded node table.
	 */
	private void updateContent() {
		if (ecu == null)
			return;
		
		getTpNameField().setText(ecu.getTpName());		
		getCycleTimeField().setValue(ecu.getCycleTimeMainFunction());
		
		getChannelTableModel().setECU(ecu);
		// updateUI resets the table's UI delegate so it re-lays out and repaints with the model's
		// new rows.
		getChannelPanel().getSortingTable().updateUI();
		
		updateChannelParamText();
		updateNodePanel();
		updateNodeParamText();

	}

	/**
	 * Shows the nodes of the selected channel; adding is only possible with a selected channel
	 */
	protected void updateNodePanel() {
		// With no channel selected, the node model receives null.
		getNodeTableModel().setChannelInstance(getSelectedChannel());		
		getNodePanel().getSortingTable().updateUI();
		// Adding a node needs both an editable panel and a selected channel, since a new node has
		// no channel to belong to otherwise.
		getNodePanel().getAddButton().setEnabled(isEditable() && getSelectedChannel() != null);	
	}

}
