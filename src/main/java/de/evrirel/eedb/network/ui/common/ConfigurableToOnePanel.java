package de.evrirel.eedb.network.ui.common;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.attributeRefs.ConfigurableGetterAttributeRef;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Read-only text field showing the name of one related element, plus a "..." button that opens a
 * dialog to choose a new one.
 */
public class ConfigurableToOnePanel extends JPanel {
	
	private JTextField textField = null;
	private JButton button = null;
	private final JLabel label;	
	
	private Configurable c;
	private final ConfigurableGetterAttributeRef<? extends Nameable> valueRef;
	private final ConfigurableAttributeRef<?, ?> setterRef;
	/**
	 * Displays a selected Configurable and
	 * provides a button to select a new {@link Configurable} element. 
	 * 
	 * @param label Label left of the {@link #textField}, may be null
	 * @param valueRef To get the value of the configurable, if null no value is shown
	 * @param setterRef
	 */
	public ConfigurableToOnePanel(String label, ConfigurableGetterAttributeRef<? extends Nameable> valueRef, ConfigurableAttributeRef<?, ?> setterRef) {
		// With a null label no JLabel is created, so getLabel() returns null and the text field
		// takes the label's columns.
		if(label == null)
			this.label = null;
		else
			this.label = new JLabel(label);
		
		this.valueRef = valueRef;
		this.setterRef = setterRef;
		
		// The refs are assigned before initialize() runs, so the layout and the button listener
		// see them.
		initialize();
		setName("ConfigurableToOnePanel");
	}
	
	/**
	 * This method initializes this
	 */
	protected void initialize() {
        this.setBorder(null);
        // Columns: label, gap, growing text field, gap, button. Only the text field column takes
        // up extra width.
        this.setLayout(new FormLayout(new ColumnSpec[] {
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                ColumnSpec.decode("default:grow(1.0)"),
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,},
        new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC}));
        
        if(label == null) {        	
        	// With no label the text field spans columns 1 to 3, taking over the label and gap
        	// columns.
        	this.add(getTextField(), new CellConstraints(1, 1, 3, 1));
        }        	
		else {        	
			this.add(label, new CellConstraints(1, 1));
			this.add(getTextField(), new CellConstraints(3, 1));
		}
			
        this.add(getButton(), new CellConstraints(5, 1));
	}
	
	/**
	 * This method initializes button	
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getButton() {
		if (button == null) {
			button = new JButton();
			button.setText("...");
			button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The dialog works on whatever Configurable is current when the button is
					// clicked, not when the button was built. Only setterRef is passed to it.
					ConfigurableRelationDialog d = new ConfigurableRelationDialog(c, new ConfigurableAttributeRef<?, ?>[] {setterRef});
					d.open();
					// Runs after open() returns, so the text shows the value as it stands after
					// the dialog.
					updateValue();
				}
			});	
			button.setName("configurableButton");
		}
		return button;
	}

	/**
	 * This method initializes textField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getTextField() {
		if (textField == null) {
			textField = new JTextField();
			// The value is changed only through the button, never by typing.
			textField.setEditable(false);
			textField.setName("configurableTextField");
		}
		return textField;
	}

	/**
	 * Fills the panel with the {@link Configurable} which has to be configurated
	 * @param c
	 * @param isEditable
	 */
    public void setConfigurable(Configurable c, boolean isEditable) {
		this.c = c;
		
        // The text is refreshed before the button state is set. A null c clears the text.
        updateValue();
        
        getButton().setEnabled(isEditable);
    }
    
    private void updateValue() {    	
    	getTextField().setText(getConfigurableValue());
    }
    
    /**
     * Returns the <code>Name</code> of the value referenced by {@link #valueRef} on the given {@link Configurable} <code>c</code>
     */
	private String getConfigurableValue() {
		// A null Configurable, a null valueRef or a null referenced value each give null, which
		// empties the text field.
		if (c != null && valueRef != null) {
			Nameable name = valueRef.get(c, UIController.getConfigurationRegistered());
			return name != null ? name.getName() : null;
		}
		return null;
	}
	
	public JLabel getLabel() {
		return label;
	}

}
