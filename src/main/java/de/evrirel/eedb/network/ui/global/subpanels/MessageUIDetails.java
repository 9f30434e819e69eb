/*
 * Builds the TP section of a message details tab: a row of read-only checksum and counter check
 * boxes, a Unicast/Multicast/Both radio group and a list of TP channel types with an edit button.
 * Each widget is created lazily by its getter and cached in a field, so repeated calls return the
 * same instance. setModel only stores the message; updateContent then copies its flags into the
 * check boxes, selects the address-type button, enables the TP controls when canEditTp holds and
 * refills the list. A radio click writes the address type back to the message, and the edit button
 * opens a relation dialog and reloads the list afterwards.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.common.PanelNewAddRemove;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.util.StringUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Tab in which the details of a message can be configured.
 */
public abstract class MessageUIDetails extends CaptionPanel {
	
	/** The GUI resource bundle. */
	public final static ResourceBundle resGUI = GUIResources.getBundle();
	
    private JComponent separatorTP;
    private JLabel tpAddressTypeLabel;
    private JPanel tpAddressTypePanel;
    private JRadioButton unicastRadioButton;
    private JRadioButton multicastRadioButton;
    private JRadioButton bothRadioButton;
    /**
     * getTPAddressTypePanel replaces this instance with a fresh group when it first builds the
     * panel, so the three radio buttons are grouped only after that getter has run.
     */
    private ButtonGroup tpAddressTypeGroup = new ButtonGroup();
    
    /**
     * These six boxes only display message flags: each is created disabled, and updateContent sets
     * their selection from the message.
     */
    private JCheckBox xorchecksummeCheckBox;
    private JCheckBox botschaftszaehlerCheckBox;
    private JCheckBox botschaftszaehler16CheckBox;
    private JCheckBox crc8CheckBox;
    private JCheckBox crc32CheckBox;
    private JCheckBox sokCheckBox;
    private JPanel dBCTypeCheckBoxPanel;

    private JLabel tpChannelTypeLabel;
    private PanelAddRemove tpChannelTypePanel;
    private JList<TPChannelType> tpChannelTypeList;
    
    /**
     * The tab's model, set through setModel; listeners and updateContent read it through
     * getMessage, and updateContent does nothing while it is null.
     */
    private Message message;

    protected Message getMessage() {
		return message;
	}

	/**
	 * This method initializes tpAddressTypePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
    protected JPanel getTPAddressTypePanel() {
        if (tpAddressTypePanel == null) {
            tpAddressTypePanel = new JPanel();
            // Five columns in one row: the buttons go in columns 1, 3 and 5, with related gaps in
            // columns 2 and 4.
            tpAddressTypePanel.setLayout(new FormLayout(new ColumnSpec[] {FormFactory.DEFAULT_COLSPEC,FormFactory.RELATED_GAP_COLSPEC,FormFactory.DEFAULT_COLSPEC,FormFactory.RELATED_GAP_COLSPEC,FormFactory.DEFAULT_COLSPEC,}, new RowSpec[] {FormFactory.DEFAULT_ROWSPEC}));
            // A default CellConstraints places the component at column 1, row 1.
            tpAddressTypePanel.add(getUnicastRadioButton(),new CellConstraints());
            tpAddressTypePanel.add(getMulticastRadioButton(), new CellConstraints(3, 1));
            tpAddressTypePanel.add(getBothRadioButton(), new CellConstraints(5, 1));

            // The group makes the three buttons mutually exclusive, so updateAddressType sees at
            // most one of them selected.
            tpAddressTypeGroup = new ButtonGroup();
            tpAddressTypeGroup.add(getUnicastRadioButton());
            tpAddressTypeGroup.add(getMulticastRadioButton());
            tpAddressTypeGroup.add(getBothRadioButton());
            
            tpAddressTypePanel.setName("tpAddressTypePanel");
        }
    	return tpAddressTypePanel;
    }

    /**
	 * This method initializes tpChannelTypePanel	
	 * 	
	 * @return PanelAddRemove	
	 */
    protected PanelAddRemove getTpChannelTypePanel() {
        if (tpChannelTypePanel == null) {
            tpChannelTypePanel = new PanelNewAddRemove(this);
            // Only the add button stays visible, and it is relabelled and given a new icon so it
            // acts as an edit button.
            tpChannelTypePanel.getAdditionalButton().setVisible(false);
            tpChannelTypePanel.getRemoveButton().setVisible(false);
            tpChannelTypePanel.getAddButton().setIcon(PanelTableAddRemove.EDIT_CONFIG_ASS);
            tpChannelTypePanel.getAddButton().setText(resGUI.getString("PanelAddRemoveEdit.button.edit"));
            tpChannelTypePanel.getAddButton().addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // The click does nothing unless the tab is editable and a message is set,
                    // because the dialog needs a message to edit.
                    if (isEditable() && getMessage() != null) {
                        openEditTPChannelDialog();
                    }
                }
            });
            // The list sits in this panel's scroll pane, so building the panel also builds the
            // list.
            tpChannelTypePanel.getScrollPane().setViewportView(getTPChannelTypeList());
            tpChannelTypePanel.setName("tpChannelTypePanel");
        }
    	return tpChannelTypePanel;
    }

    protected void openEditTPChannelDialog() {
		// Opens the relation dialog on the current message, limited to the TP channel types
		// reference.
		ConfigurableRelationDialog dialog = new ConfigurableRelationDialog(getMessage(),new ConfigurableAttributeRef[]{Message.TP_CHANNEL_TYPES_REF_PRIM});
		dialog.open();
		// The list is reloaded after open returns so it shows the message's channel types again.
		// updateUI then reinstalls the panel's look-and-feel delegate, which refreshes its
		// display.
		initializeLists();
		getTpChannelTypePanel().updateUI();
    }

	/**
	 * This method initializes DBCTypeCheckBoxPanel
	 * 	
	 * @return javax.swing.JPanel	
	 */
    protected JPanel getDBCTypeCheckBoxPanel() {
        if (dBCTypeCheckBoxPanel == null) {
            dBCTypeCheckBoxPanel = new JPanel();
            // Eleven columns in one row: the six check boxes take the odd columns 1 to 11, with
            // unrelated gaps in the even columns between them.
            dBCTypeCheckBoxPanel.setLayout(new FormLayout(new ColumnSpec[] {FormFactory.DEFAULT_COLSPEC,FormFactory.UNRELATED_GAP_COLSPEC,FormFactory.DEFAULT_COLSPEC,FormFactory.UNRELATED_GAP_COLSPEC,FormFactory.DEFAULT_COLSPEC,FormFactory.UNRELATED_GAP_COLSPEC,FormFactory.DEFAULT_COLSPEC,FormFactory.UNRELATED_GAP_COLSPEC,FormFactory.DEFAULT_COLSPEC,FormFactory.UNRELATED_GAP_COLSPEC,FormFactory.DEFAULT_COLSPEC}, new RowSpec[] {FormFactory.DEFAULT_ROWSPEC}));
            dBCTypeCheckBoxPanel.add(getCrc8CheckBox(),new CellConstraints());
            dBCTypeCheckBoxPanel.add(getCrc32CheckBox(),new CellConstraints(3,1));
            dBCTypeCheckBoxPanel.add(getBotschaftszaehlerCheckBox(),new CellConstraints(5,1));
            dBCTypeCheckBoxPanel.add(getBotschaftszaehler16CheckBox(),new CellConstraints(7,1));
            dBCTypeCheckBoxPanel.add(getXorchecksummeCheckBox(),new CellConstraints(9,1));
            dBCTypeCheckBoxPanel.add(getSokCheckBox(),new CellConstraints(11,1));
            dBCTypeCheckBoxPanel.setName("sigDBCTypeCheckBoxPanel");
        }
        return dBCTypeCheckBoxPanel;
    }

	/**
	 * This method initializes crc8CheckBox
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
    protected JCheckBox getCrc8CheckBox() {
        if (crc8CheckBox == null) {
            crc8CheckBox = new JCheckBox();
            // Disabled so the user cannot toggle it here; only its selection changes, from
            // updateContent.
            crc8CheckBox.setEnabled(false);
            crc8CheckBox.setText("CRC-8");
            crc8CheckBox.setName("crc8CheckBox");
        }
        return crc8CheckBox;
    }

	/**
	 * This method initializes crc32CheckBox
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
    protected JCheckBox getCrc32CheckBox() {
        if (crc32CheckBox == null) {
            crc32CheckBox = new JCheckBox();
            crc32CheckBox.setEnabled(false);
            crc32CheckBox.setText("CRC-32");
            crc32CheckBox.setName("crc32CheckBox");
        }
        return crc32CheckBox;
    }

	/**
	 * This method initializes botschaftszaehlerCheckBox
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
    protected JCheckBox getBotschaftszaehlerCheckBox() {
        if (botschaftszaehlerCheckBox == null) {
            botschaftszaehlerCheckBox = new JCheckBox();
            botschaftszaehlerCheckBox.setEnabled(false);
            botschaftszaehlerCheckBox.setText("Botschaftsz\u00e4hler");
            botschaftszaehlerCheckBox.setName("botschaftszaehlerCheckBox");
        }
        return botschaftszaehlerCheckBox;
    }

	/**
	 * This method initializes botschaftszaehler16CheckBox
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
    protected JCheckBox getBotschaftszaehler16CheckBox() {
        if (botschaftszaehler16CheckBox == null) {
            botschaftszaehler16CheckBox = new JCheckBox();
            botschaftszaehler16CheckBox.setEnabled(false);
            botschaftszaehler16CheckBox.setText("BZ16");
            botschaftszaehler16CheckBox.setName("BZ16CheckBox");
        }
        return botschaftszaehler16CheckBox;
    }

	/**
	 * This method initializes xorchecksummeCheckBox
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
    protected JCheckBox getXorchecksummeCheckBox() {
        if (xorchecksummeCheckBox == null) {
            xorchecksummeCheckBox = new JCheckBox();
            xorchecksummeCheckBox.setEnabled(false);
            xorchecksummeCheckBox.setText("XOR-Checksumme");
            xorchecksummeCheckBox.setName("xorchecksummeCheckBox");
        }
        return xorchecksummeCheckBox;
    }

	/**
	 * This method initializes sokCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
    protected JCheckBox getSokCheckBox() {
        if (sokCheckBox == null) {
            sokCheckBox = new JCheckBox();
            sokCheckBox.setEnabled(false);
            sokCheckBox.setText("SOK");
            sokCheckBox.setName("sokCheckBox");
        }
        return sokCheckBox;
    }

    /**
     * This method initializes tpChannelTypeList	
     * 	
     * @return javax.swing.JList
     */
	private JList<TPChannelType> getTPChannelTypeList() {
		if (tpChannelTypeList == null) {
			tpChannelTypeList = new JList<>();
			tpChannelTypeList.setCellRenderer(new DefaultListCellRenderer(){
				 
					@Override
					public Component getListCellRendererComponent(JList<?> list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {

					JLabel label = (JLabel) super.getListCellRendererComponent (list, value, index, isSelected,
							cellHasFocus);

					// Selected rows keep the normal selection colours. Other rows are coloured by
					// whether the message has that channel type in the registered configuration,
					// and this check is made each time the row is painted.
					if (!isSelected && value instanceof TPChannelType) {
						if (getMessage().hasTpChannelType((TPChannelType) value, UIController.getConfigurationRegistered())) {
							label.setForeground(ElementInConfigurationListCellRenderer.COLOR_IN_CONFIGURATION);
						} else {
							label.setForeground(ElementInConfigurationListCellRenderer.COLOR_NOT_IN_CONFIGURATION);
						}
					}
					return label;
				}
			});
			tpChannelTypeList.setName("tpChannelTypeList");
		}
		return tpChannelTypeList;
	}

	private void initializeLists() {
		// Copies into a new list so that sorting does not reorder the collection returned by the
		// message.
		List<TPChannelType> soll = new ArrayList<>(message.getAllTpChannelTypes());
		// Orders the entries by name, in the order that StringUtilities.compare gives.
		Collections.sort(soll, new Comparator<TPChannelType>(){
			public int compare(TPChannelType o1, TPChannelType o2) {
				return StringUtilities.compare(o1.getName(), o2.getName());
			}
		});
		// setListData replaces the whole list model with the sorted array, dropping any earlier
		// entries.
		getTPChannelTypeList().setListData(soll.toArray(new TPChannelType[0]));
	}

	@Override
	public void setModel(Object pObject) {
		// An argument that is not a Message throws ClassCastException, while null is stored as is.
		setMessage((Message) pObject);
	}

	/**
	 * Only stores the reference: the widgets are not refreshed until updateContent runs.
	 */
	protected void setMessage(Message msg) {
		this.message = msg;
	}

	/**
	 * Needs a message to be set. TP controls are editable only when this panel is enabled and the
	 * message is a TP message.
	 */
	protected boolean canEditTp() {
		return isEnabled() && getMessage().isTp();
	}
	
	protected void updateContent() {
		if (getMessage() != null) {
			// Reading the field directly, rather than the lazy getter, refreshes the check boxes
			// only once their panel exists and avoids building it here.
			if(this.dBCTypeCheckBoxPanel != null) {
				// All six flags are evaluated against the currently registered configuration.
				Configuration cfg = UIController.getConfigurationRegistered();
				getCrc8CheckBox().setSelected(getMessage().isCrc8Checksum(cfg));
				getCrc32CheckBox().setSelected(getMessage().isCrc32(cfg));
				getBotschaftszaehlerCheckBox().setSelected(getMessage().isMessageCounter(cfg));
				getBotschaftszaehler16CheckBox().setSelected(getMessage().isMessageCounter16(cfg));
				getXorchecksummeCheckBox().setSelected(getMessage().isXorChecksum(cfg));
				getSokCheckBox().setSelected(getMessage().isSOK(cfg));
			}
			
			// Computed once and applied to the list, the edit button and all three radio buttons.
			final boolean enable = canEditTp();
			getTPChannelTypeList().setEnabled(enable);
			getTpChannelTypePanel().getAddButton().setEnabled(enable);
			// setSelected does not fire ActionListeners, so syncing the buttons from the message
			// does not call updateAddressType and write the value back.
			getUnicastRadioButton().setSelected(getMessage().isAddressTypeUnicast());
			getMulticastRadioButton().setSelected(getMessage().isAddressTypeMulticast());
			getBothRadioButton().setSelected(getMessage().isAddressTypeBoth());
			
			getUnicastRadioButton().setEnabled(enable);
			getMulticastRadioButton().setEnabled(enable);
			getBothRadioButton().setEnabled(enable);
			
			initializeLists();
		}
	}

	/**
	 * This method initializes tpChannelTypeLabel
	 * 	
	 * @return javax.swing.JLabel	
	 */
    protected JLabel getTPChannelTypeLabel() {
        if (tpChannelTypeLabel == null) {
            tpChannelTypeLabel = new JLabel();
            tpChannelTypeLabel.setText("TP-Channel-Typ");
            tpChannelTypeLabel.setName("tpChannelTypeLabel");
        }
        return tpChannelTypeLabel;
    }

	/**
	 * This method initializes tpAddressTypeLabel
	 * 	
	 * @return javax.swing.JLabel	
	 */
    protected JLabel getTPAddressTypeLabel() {
        if (tpAddressTypeLabel == null) {
            tpAddressTypeLabel = new JLabel();
            tpAddressTypeLabel.setText("Adresstyp");
            tpAddressTypeLabel.setName("tpAddressTypeLabel");
        }
        return tpAddressTypeLabel;
    }

	/**
	 * This method initializes unicastRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getUnicastRadioButton() {
		if (unicastRadioButton == null) {
			unicastRadioButton = new JRadioButton();
			unicastRadioButton.setText("Unicast");
			unicastRadioButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Runs on user clicks, after the group has already moved the selection to this
					// button.
					updateAddressType();
				}
			});
			unicastRadioButton.setName("unicastRadioButton");
		}
		return unicastRadioButton;
	}

	/**
	 * This method initializes multicastRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getMulticastRadioButton() {
		if (multicastRadioButton == null) {
			multicastRadioButton = new JRadioButton();
			multicastRadioButton.setText("Multicast");
			multicastRadioButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					updateAddressType();
				}
			});
			multicastRadioButton.setName("multicastRadioButton");
		}
		return multicastRadioButton;
	}

	/**
	 * This method initializes bothRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getBothRadioButton() {
		if (bothRadioButton == null) {
			bothRadioButton = new JRadioButton();
			bothRadioButton.setText("Beide");
			bothRadioButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					updateAddressType();
				}
			});
			bothRadioButton.setName("bothRadioButton");
		}
		return bothRadioButton;
	}

	private void updateAddressType() {
		 // Maps the group's current selection to the message. If neither unicast nor multicast is
		 // selected, BOTH is written, and that includes the case where no button is selected at
		 // all.
		 if (getUnicastRadioButton().isSelected()) {
			 getMessage().setAddressType(Message.AddressType.UNICAST);
		 } else if (getMulticastRadioButton().isSelected()) {
			 getMessage().setAddressType(Message.AddressType.MULTICAST);
		 } else {
			 getMessage().setAddressType(Message.AddressType.BOTH);
		 }
	}

	/**
     * This method initializes separatorTP
     * 	
	 * @return javax.swing.JComponent	
	 */
    protected JComponent getSeparatorTP() {
        if (separatorTP == null) {
            // A titled separator labelled TP, made by the JGoodies component factory.
            separatorTP = DefaultComponentFactory.getInstance().createSeparator("TP");
            separatorTP.setName("separatorTP");
        }
        return separatorTP;
    }
}
