/*
 * Shows and edits the topology of one Configuration: a cooperation checkbox, its parent
 * configuration, a sorted read-only list of its child configurations, and two PNC vector integer
 * fields. setModel (via setCfg) registers the configuration with the factory, stores the
 * registered instance and pushes its values into the widgets. After that, the widget listeners
 * write user edits straight back to that stored instance. Each widget is built lazily by its
 * getter and cached in a field, so initialize only has to place the getters' results in the grid.
 * The listeners dereference getConfiguration(), so a model must be set before the user interacts
 * with the panel.
 */
package de.evrirel.eedb.network.ui.configuration.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
public class ConfigurationUITopology extends CaptionPanel {
	
    /**
     * Static and shared by all instances; supplies the caption, separator titles, labels and
     * warning texts.
     */
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	private JComponent subConfigurationsSeparator;
	
	private Configuration configuration;
	private JPanel panel;
	private JScrollPane scrollPane;
	private JList listSubConfigurations;
	private JLabel labelSuperConfiguration;
	private JButton buttonAssignSuperConfiguration;
	private JTextField textFieldSuperConfigurationName;
	
	private JComponent pncSeparator;
	private JLabel labelPncVectorLength;
	private JLabel labelPncVectorOffset;
	private JIntegerValidatingField textFieldPNCVectorLength;
	private JIntegerValidatingField textFieldPncVectorOffset;
	private JPanel pncPanel;
	private JCheckBox checkBoxFremdmarke;
	
	/**
	 * Only builds and lays out the widgets; no configuration is attached until setModel or setCfg
	 * is called.
	 */
	public ConfigurationUITopology() {
		initialize();
		
		setName("ConfigurationUITopology");
	}

	private void initialize() {
		setCaption(resGUI.getString("ECU.TabPane.Protocol"));
		setPanelClassification(DETAILS);

		setBorder(Borders.DIALOG_BORDER);
		
		// One growing column. Components sit in the odd rows 1, 3, 5, 7, 9 and 11, with gap rows
		// between them. Row 7 is "fill:default:grow", so the sub-configuration list absorbs any
		// extra height. Row 13 is declared but gets no component.
		setLayout(new FormLayout(
				new ColumnSpec[] {
						ColumnSpec.decode("default:grow"),
				},
				new RowSpec[] {
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.UNRELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:default:grow"),
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
				}));
		// The constraint string is "column,row,horizontal,vertical", so the checkbox fills row 1;
		// the trailing spaces are harmless.
		this.add( getCheckBoxFremdmarke(), "1,1,fill,fill    ");
		this.add( getPanel(), "1, 3, fill, fill");
		this.add( getSubConfigurationsSeparator(), "1, 5");
		this.add( getScrollPane(), "1, 7, fill, fill");
		this.add( getPNCSeparator(), "1, 9");		
		this.add( getPNCPanel(), "1,11,fill,fill");
	}

	/**
	 * This method initializes checkBoxFremdmarke	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCheckBoxFremdmarke() {
		// The same lazy pattern is used by every getter below: create once, then return the cached
		// instance.
		if (checkBoxFremdmarke == null) {
			checkBoxFremdmarke = new JCheckBox("Kooperationsprojekt mit Fremdmarke");
			checkBoxFremdmarke.setName("checkBoxFremdmarke");
			checkBoxFremdmarke.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					// Writes the flag on each click with no confirmation step; the checkbox state
					// is the source of truth until the next setModel.
					getConfiguration().setCooperating(checkBoxFremdmarke.isSelected());
				}
			});
		}
		return checkBoxFremdmarke;
	}

	@Override
	public void setModel(Object pObject) {
		// The cast requires pObject to be a Configuration; any other type throws
		// ClassCastException here.
		setCfg((Configuration)pObject);
		if (getConfiguration() != null){
			// The checkbox is synchronised only here and not in setCfg, so a caller that uses
			// setCfg directly keeps the previous checkbox state.
			getCheckBoxFremdmarke().setSelected(getConfiguration().isCooperating());	
		}
	}

/**
* Set the data of the given <code>Configuration</code> to display.
* <br>
* The <code>Configuration</code> is registered to the active <code>Factory</code>.
*/
    public void setCfg(Configuration configuration) {
		// The registered object is stored rather than the argument, so every later edit from this
		// panel goes to the factory's instance.
		setConfiguration(getFactory().registerObject(configuration));
		// The name field is cleared when there is no parent, so no previous configuration's parent
		// name remains.
		if (getConfiguration().getSuperConfiguration() != null) {
			getTextFieldSuperConfigurationName().setText(getConfiguration().getSuperConfiguration().getName());
		} else {
			getTextFieldSuperConfigurationName().setText("");
		}
		// Both PNC fields are refreshed from the model so that values from a previously shown
		// configuration do not linger.
		getTextFieldPNCVectorLength().setValue(getConfiguration().getPncVectorLength());
		getTextFieldPncVectorOffset().setValue(getConfiguration().getPncVectorOffset());
		resetSubConfigurationsList();
	}
    
	private void resetSubConfigurationsList(){
	// The array is sized from the current child collection; with no children the list is simply
	// emptied.
	Object[] listData = new Object[getConfiguration().getSubConfigurations().size()];
		int index = 0;
		//sort
		List<Configuration> cfgs = new ArrayList<Configuration>(getConfiguration().getSubConfigurations());
		Collections.sort(cfgs);		
		for (Configuration subConfiguration : cfgs) {
			listData[index++] = subConfiguration;			
		}
	getListSubConfigurations().setListData(listData);		
	}

	private JComponent getSubConfigurationsSeparator() {
		if (subConfigurationsSeparator == null) {
			subConfigurationsSeparator = DefaultComponentFactory.getInstance().createSeparator(resGUI.getString("ConfigurationUITopology.SubConfigurations"));
            subConfigurationsSeparator.setFocusable(false);
            subConfigurationsSeparator.setName("subConfigurationsSeparator");
		}
		return subConfigurationsSeparator;
	}
	
	private JComponent getPNCSeparator() {
		if (pncSeparator == null) {
			pncSeparator = DefaultComponentFactory.getInstance().createSeparator(resGUI.getString("ConfigurationUITopology.PNCConfig"));
            pncSeparator.setFocusable(false);
            pncSeparator.setName("pncSeparator");
		}
		return pncSeparator;
	}
	
	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}
	
   /**
    * A single row: label, then the parent name field in the growing middle column, then the assign
    * button.
    */
   private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setName("panel");
			panel.setLayout(new FormLayout(
					new ColumnSpec[] {
							FormFactory.DEFAULT_COLSPEC,
							FormFactory.RELATED_GAP_COLSPEC,
							FormFactory.GROWING_BUTTON_COLSPEC,
							FormFactory.RELATED_GAP_COLSPEC,
							FormFactory.DEFAULT_COLSPEC,
						},
						new RowSpec[] {
							FormFactory.DEFAULT_ROWSPEC
						}));
			panel.add(getLabelSuperConfiguration(),"1, 1");
			panel.add(getTextFieldSuperConfigurationName(),"3, 1");
			panel.add(getButtonAssignSuperConfiguration(),"5, 1");
		}
		return panel;
	}
	
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setName("scrollPane");
			scrollPane.setViewportView(getListSubConfigurations());
		}
		return scrollPane;
	}
	
	private JList getListSubConfigurations() {
		if (listSubConfigurations == null) {
			listSubConfigurations = new JList();
			listSubConfigurations.setName("listSubConfigurations");
			listSubConfigurations.setCellRenderer(new ElementListCellRenderer());
		}
		return listSubConfigurations;
	}
	
	private JLabel getLabelSuperConfiguration() {
		if (labelSuperConfiguration == null) {
			labelSuperConfiguration = new JLabel(resGUI.getString("ConfigurationUITopology.labelSuperConfiguration.text"));
		}
		return labelSuperConfiguration;
	}
	
	private JButton getButtonAssignSuperConfiguration() {
		if (buttonAssignSuperConfiguration == null) {
			buttonAssignSuperConfiguration = new JButton(resGUI.getString("ConfigurationUITopology.buttonAssignSuperConfiguration.text"));
			buttonAssignSuperConfiguration.setName("buttonAssignSuperConfiguration");
			buttonAssignSuperConfiguration.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					// Opens a selection dialog over the factory's Configuration objects.
					ElementListDialog dialog = new ElementListDialog(getFactory(), Configuration.class, false);
					dialog.open();
					// Cancelling, or confirming without a selection, leaves the parent unchanged.
					if (!dialog.hasBeenCanceled() && dialog.getSelectedObject() != null) {
						Configuration registeredConfiguration = (Configuration) getFactory().registerObject(dialog.getSelectedObject());
						// Kept so the assignment can be rolled back if it creates a cycle.
						Configuration oldSuperConfiguration = getConfiguration().getSuperConfiguration();
						getConfiguration().setSuperConfiguration(registeredConfiguration);
						//no recursive parents allowed
						if (getConfiguration().getAllSuperConfigurations().contains(getConfiguration())) {
							getConfiguration().setSuperConfiguration(oldSuperConfiguration);
							JOptionPane.showMessageDialog(MainController.getDefaultParentStaticFrame(),
									resGUI.getString("ConfigurationUITopology.ParentChildInfiniteRecursion.text"),
									resGUI.getString("EEDBOptionPane.warning.title"),JOptionPane.WARNING_MESSAGE);
						} else {
							// The name field is updated only on success, so after a rollback it
							// still shows the old parent.
							getTextFieldSuperConfigurationName().setText(registeredConfiguration.getName());
						}
					}
				}
			});
		}
		return buttonAssignSuperConfiguration;
	}
	
	private JTextField getTextFieldSuperConfigurationName() {
		if (textFieldSuperConfigurationName == null) {
			textFieldSuperConfigurationName = new JTextField();
			textFieldSuperConfigurationName.setName("textFieldSuperConfigurationName");
			// Read-only; the parent can only be changed through the assign button.
			textFieldSuperConfigurationName.setEditable(false);
		}
		return textFieldSuperConfigurationName;
	}

	private Component getPNCPanel() {
		if (pncPanel == null) {
			pncPanel = new JPanel();
			pncPanel.setName("pncPanel");
			// Two label/field rows, length in row 1 and offset in row 3, with a gap row between
			// them.
			pncPanel.setLayout(new FormLayout(
					new ColumnSpec[] {
							FormFactory.DEFAULT_COLSPEC,
							FormFactory.RELATED_GAP_COLSPEC,
							FormFactory.DEFAULT_COLSPEC,
					},
					new RowSpec[] {
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.RELATED_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
					}));
			pncPanel.add(getLabelPNCVectorLength(),"1,1");
			pncPanel.add(getTextFieldPNCVectorLength(),"3,1,fill,fill");
			pncPanel.add(getLabelPncVectorOffset(),"1,3");
			pncPanel.add(getTextFieldPncVectorOffset(),"3,3,fill,fill");
		}
		return pncPanel;
	}

	private JLabel getLabelPNCVectorLength() {
		if (labelPncVectorLength == null) {
			labelPncVectorLength = new JLabel(resGUI.getString("ConfigurationUITopology.labelPncVectorLength.text"));
		}
		return labelPncVectorLength;
	}

	private JIntegerValidatingField getTextFieldPNCVectorLength() {
		if (textFieldPNCVectorLength == null) {
			textFieldPNCVectorLength = new JIntegerValidatingField();
			textFieldPNCVectorLength.setName("textFieldPNCVectorLength");
			textFieldPNCVectorLength.setEditable(true);
			// Minimum of 1 for the field; what happens on smaller input is up to
			// JIntegerValidatingField.
			textFieldPNCVectorLength.setMinValue(1);
			
			// Insert, remove and attribute changes all route to changedUpdate, which re-reads the
			// whole field value, so each keystroke writes to the model.
			textFieldPNCVectorLength.getDocument().addDocumentListener(new DocumentListener() {
				
				public void removeUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
				
				public void insertUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
				
				public void changedUpdate(DocumentEvent e) {
					Integer value = getTextFieldPNCVectorLength().getValue();
					// When the field yields no integer (null), 0 is written to the model.
					getConfiguration().setPncVectorLength((value !=null) ?(value):(0));
					
				}
			});
		}
		return textFieldPNCVectorLength;
	}

	private JLabel getLabelPncVectorOffset() {
		if (labelPncVectorOffset == null) {
			labelPncVectorOffset = new JLabel(resGUI.getString("ConfigurationUITopology.labelPncVectorOffset.text"));
		}
		return labelPncVectorOffset;
	}

	private JIntegerValidatingField getTextFieldPncVectorOffset() {
		if (textFieldPncVectorOffset == null) {
			textFieldPncVectorOffset = new JIntegerValidatingField();
			textFieldPncVectorOffset.setName("textFieldPncVectorOffset");
			textFieldPncVectorOffset.setMinValue(1);
			textFieldPncVectorOffset.setEditable(true);
			
			// Same write-back scheme as the length field: every document change re-reads the field
			// and writes it to the configuration.
			textFieldPncVectorOffset.getDocument().addDocumentListener(new DocumentListener() {
				
				public void removeUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
				
				public void insertUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
				
				public void changedUpdate(DocumentEvent e) {
					Integer value = getTextFieldPncVectorOffset().getValue();
					// As with the length, a null value is stored as 0.
					getConfiguration().setPncVectorOffset((value !=null) ?(value):(0));
					
				}
			});
			
		}
		return textFieldPncVectorOffset;
	}
}
