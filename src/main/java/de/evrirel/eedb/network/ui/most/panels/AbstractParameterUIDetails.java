/*
 * Shows and edits one AbstractParameter: a combo box picks its property type, a text field edits
 * its data element group name, and a property panel hosts a sub-panel built for the class of the
 * parameter's current property. setModel stores the parameter, syncs the combo box and text field,
 * and rebuilds the sub-panel through setParameterProperty. A change of combo selection runs
 * setPropertyType, which either resets the parameter's property type and rebuilds the sub-panel,
 * or shows the error and restores the old selection. Subclasses supply the combo entries through
 * fillComboBox and the panel class for each property class through getPanelClass. None of the
 * constructors calls initialize, so it must be called before the layout and the combo listener
 * exist.
 */
package de.evrirel.eedb.network.ui.most.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.IllegalOptypeCallTransformation;
import de.evrirel.eedb.network.businessobjects.most.MOSTSpecificationException;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.most.renderer.ParameterTypeListCellRenderer;
import de.tellevo.swing.SeparatorComboBox;

import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public abstract class AbstractParameterUIDetails extends CaptionPanel {
    /**
     * Loaded once when the class loads; the labels, caption and border titles read their keys from
     * it, except the element group label, which uses GUIResources.
     */
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

    private SeparatorComboBox parametertypeComboBox = null;

    private JLabel parametertypeLabel = null;
    
    private JLabel elementGroupLabel;
    private JTextField elementGroupTextField;

    private AbstractParameter parameter = null;

    private JPanel propertyPanel = null;

    /**
     * The property whose sub-panel is shown; setParameterProperty compares it by identity, so the
     * sub-panel is rebuilt only when a different property object arrives.
     */
    private ParameterProperty parameterProperty = null;

    /**
     * The sub-panel now shown, or null when newPanel produced none; it is detached from its model
     * before it is replaced and in removeFromModel.
     */
    private CaptionPanel propertySubPanel;

    public AbstractParameterUIDetails() {
        super();
        setName("AbstractParameterUIDetails");
    }

    /**
     * @param layout
     */
    public AbstractParameterUIDetails(final LayoutManager layout) {
        super(layout);
        setName("AbstractParameterUIDetails");
    }

    /**
     * @param layout
     * @param isDoubleBuffered
     */
    public AbstractParameterUIDetails(final LayoutManager layout,
            final boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        setName("AbstractParameterUIDetails");
    }

    /**
     * @param isDoubleBuffered
     */
    public AbstractParameterUIDetails(final boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        setName("AbstractParameterUIDetails");
    }

    /**
     * @param paramProperty
     */
    public void createSubPanel(final ParameterProperty paramProperty) {
        // Empties the property panel and builds a new sub-panel keyed by the runtime class of
        // paramProperty, so paramProperty must not be null.
        final JPanel propPanel = getPropertyPanel();
        propPanel.removeAll();
        // The discarded sub-panel is detached from its model before a new one takes its place.
        if (propertySubPanel != null) {
            propertySubPanel.removeFromModel();
        }
        
        propertySubPanel = newPanel(paramProperty.getClass());

        if (propertySubPanel != null) {
            propertySubPanel.setName("propertySubPanel");
            // The sub-panel gets this panel's selected element model and factory before its model,
            // so both are in place when its setModel runs.
            propertySubPanel.setSelectedElementModel(this.getSelectedElementModel());
            propertySubPanel.setFactory(this.getFactory());
            propertySubPanel.setModel(paramProperty);

            propPanel.add(propertySubPanel);
        }

        // Components were removed and added to a panel that may already be on screen; without
        // revalidate and repaint the old sub-panel could stay visible.
        propPanel.revalidate();
        propPanel.repaint();
    }

    /**
     * Called by initialize after initConnections, so item events raised while filling reach
     * setPropertyType, which ignores them while no parameter is set.
     */
    public abstract void fillComboBox();

    /**
     * @return the parameter
     */
    private AbstractParameter getParameter() {
        return parameter;
    }

    
    /**
     * This method initializes elementGroupLabel
     *
     * @return the elementGroupLabel
     */
    protected JLabel getElementGroupLabel() {
        if (elementGroupLabel == null) {
            elementGroupLabel = new JLabel();
            elementGroupLabel.setText(GUIResources.getBundle().getString("MOSTFunctionUIDetails.Label.elementGroup"));
        }
        return elementGroupLabel;
    }
    
    /**
     * This method initializes elementGroupTextField
     *
     * @return the elementGroupTextField
     */
    protected JTextField getElementGroupTextField() {
        if (elementGroupTextField == null) {           
            elementGroupTextField = new JTextField();         
            elementGroupTextField.setName("elementGroupTextField");
            // Each key release copies the whole text into the parameter's data element group name;
            // with no parameter set the edit is not stored.
            elementGroupTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    if (getParameter() != null) {
                        getParameter().setDataElementGroupName(getElementGroupTextField().getText());
                    }
                }
            });
            
        }
        return elementGroupTextField;
    }

    /**
     * @return the parameterProperty
     */
    private ParameterProperty getParameterProperty() {
        return parameterProperty;
    }

    /**
     * This method initializes parametertypeComboBox
     * 
     * @return de.tellevo.swing.SeparatorComboBox
     */
    protected SeparatorComboBox getParametertypeComboBox() {
        if (parametertypeComboBox == null) {
            parametertypeComboBox = new SeparatorComboBox();
            parametertypeComboBox.setAlignmentY(0.5f);
            // At most 12 entries are shown before the popup scrolls.
            parametertypeComboBox.setMaximumRowCount(12);
            parametertypeComboBox
                    .setRenderer(new ParameterTypeListCellRenderer());
            parametertypeComboBox.setName("parametertypeComboBox");
        }
        return parametertypeComboBox;
    }

    /**
     * This method initializes parametertypeLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getParametertypeLabel() {
        if (parametertypeLabel == null) {
            parametertypeLabel = new JLabel();
            parametertypeLabel.setText(resGUI
                    .getString("MOSTParameter.Label.ParameterType"));
            parametertypeLabel.setName("parametertypeLabel");
        }
        return parametertypeLabel;
    }

    /**
     * This method initializes propertyPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPropertyPanel() {
        if (propertyPanel == null) {
            propertyPanel = new JPanel();
            propertyPanel.setBorder(Borders.DIALOG_BORDER);
            propertyPanel.setLayout(new GridLayout());
            propertyPanel.setName("propertyPanel");
        }
        return propertyPanel;
    }

    /**
     * Forwards every item event of the combo box to setPropertyType, then selects the type name of
     * a parameter that was set before initialize ran.
     */
    private void initConnections() {
        getParametertypeComboBox().addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                AbstractParameterUIDetails.this.setPropertyType(e);
            }
        });

        if (getParameter() != null) {
            getParametertypeComboBox().setSelectedItem(
                    getParameter().getPropertyTypeName());
        }
    }

    /**
     * This method initializes this
     * 
     */
    protected void initialize() {
        setName("MOSTParameterUI");
        setPanelClassification(DETAILS);
        setBorder(Borders.DIALOG_BORDER);
        setCaption(resGUI.getString("MOSTParameter.TabPane.Protocol"));

        // Layout stuff
        setLayout(new FormLayout(new ColumnSpec[] {
                ColumnSpec.decode("right:default"),
                FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("150dlu"),
                ColumnSpec.decode("default:grow(1.0)"),
                FormFactory.RELATED_GAP_COLSPEC}, new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("default:grow(1.0)")}));

        add(getParametertypeLabel(), new CellConstraints(1, 1));
        add(getParametertypeComboBox(), new CellConstraints(3, 1, 2, 1));
        
        add(getElementGroupLabel(), new CellConstraints(1, 3));
        add(getElementGroupTextField(), new CellConstraints(3, 3));
        
        add(getPropertyPanel(), new CellConstraints(1, 5, 4, 1,
                CellConstraints.FILL, CellConstraints.FILL));

        // The listener is attached before the combo is filled; the titled border then replaces the
        // dialog border set in getPropertyPanel.
        initConnections();
        fillComboBox();
        getPropertyPanel().setBorder(
                BorderFactory.createTitledBorder(resGUI
                        .getString("MOSTParameter.Label.Property")));
    }

    @Override
    public void setModel(final Object object) {
        // The cast throws ClassCastException for an object that is not an AbstractParameter.
        setParameter((AbstractParameter) object);
    }

    /**
     * @param newValue
     */
    private void setParameter(final AbstractParameter newValue) {
        // Identity check: setting the same parameter object again does nothing and fires no event.
        if (parameter != newValue) {
            final AbstractParameter oldValue = getParameter();

            parameter = newValue;

            if (getParameter() != null) {
                // The field is assigned before the combo is synced, so the item event raised by
                // setSelectedItem sees the new parameter.
                getParametertypeComboBox().setSelectedItem(
                        getParameter().getPropertyTypeName());
            }

            if (getParameter() != null) {
                // With a null parameter the text field and sub-panel keep showing the previous
                // parameter's values.
                setParameterProperty(getParameter().getProperty());
                getElementGroupTextField().setText(getParameter().getDataElementGroupName());
            }

            firePropertyChange("propertyVariableIfNotNull", oldValue, newValue);
        }
    }

    /**
     * @param newValue
     */
    private void setParameterProperty(final ParameterProperty newValue) {
        // A property equal to the current one by identity leaves the sub-panel untouched.
        if (parameterProperty != newValue) {
            parameterProperty = newValue;
            createSubPanel(getParameterProperty());
        }
    }

    /**
     * Restores the combo box selection to the parameter's current property type.
     */
    private void resetPropertyType() {
        // Deferred with invokeLater so the selection is restored after the current item event has
        // been handled, not from inside the combo's own listener.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (AbstractParameterUIDetails.this.getParameter() != null) {
                    AbstractParameterUIDetails.this
                            .getParametertypeComboBox()
                            .setSelectedItem(
                                    AbstractParameterUIDetails.this
                                            .getParameter().getPropertyTypeName());
                }
            }
        });
    }

    /**
     * @param itemEvent
     */
    public void setPropertyType(final ItemEvent itemEvent) {
        // Only SELECTED events act, so the DESELECTED event of the old item is ignored; the item
        // is compared with the current type name by reference, not by equals.
        if ((itemEvent.getStateChange() == ItemEvent.SELECTED)
                && (getParameter() != null)
                && (itemEvent.getItem() != getParameter().getPropertyTypeName())) {
   
            // isPropertyUnsettable returns an exception explaining why the property may not be
            // replaced, or null when it may.
            final IllegalAssociationException assocEx = getParameter()
                    .isPropertyUnsettable();
            if (assocEx != null) {
                EEDBOptionPane.showMessageDialog(assocEx);
                resetPropertyType();
            }
            else {
                try {
                    getParameter().resetPropertyType(
                            (String) itemEvent.getItem());
                }
                catch (final MOSTSpecificationException e) {
                    // A specification error escapes the listener as a RuntimeException, while an
                    // illegal optype transformation is shown to the user, the selection is
                    // restored and the method returns before the sub-panel is rebuilt.
                    throw new RuntimeException(e);
                }
                catch (final IllegalOptypeCallTransformation e) {
                    EEDBOptionPane.showMessageDialog(e);
                    resetPropertyType();
                    return;
                }
                // After a successful reset the parameter holds a new property object, so
                // setParameterProperty sees a different object and rebuilds the sub-panel.
                initParameterProperty();
                setParameterProperty(getParameter().getProperty());
            }
        }
    }

    /**
     * Assigns the unit named "none" to a newly set number property.
     */
    private void initParameterProperty() {
        if ((getParameter() != null)
                && (getParameter().getProperty() instanceof ParameterNumberProperty)) {
            // Looks up MOSTUnit objects named "none" through the factory and sets the first one,
            // registered with the factory, as the unit; an empty result leaves the unit as it is.
            final Collection<MOSTUnit> units = getFactory()
                    .readAllObjectsWithName(MOSTUnit.class, "none");

            if (!units.isEmpty()) {
                ((ParameterNumberProperty) getParameter().getProperty())
                        .setUnit(getFactory()
                                .registerObject(units.iterator().next()));
            }
        }
    }

    /**
     * @param parameterPropertyClass
     * @return
     */
    protected CaptionPanel newPanel(Class<?> parameterPropertyClass) {
        // A null panel class gives a null panel; reflection needs a no-argument constructor, and a
        // failure prints the stack trace and returns null, so createSubPanel then shows an empty
        // property panel.
        final Class<?> panelClass = getPanelClass(parameterPropertyClass);
        CaptionPanel panel = null;
        
        if (panelClass != null) {
            try {
                panel = (CaptionPanel) panelClass.newInstance();
                panel.setBorder(Borders.DIALOG_BORDER);
            }
            catch (InstantiationException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        
        return panel;
    }
 
    /**
     * Maps a property class to the CaptionPanel class that edits it; returning null means no
     * sub-panel is shown.
     */
    protected abstract Class<?> getPanelClass(Class<?> parameterPropertyClass);

    @Override
    public void removeFromModel() {
        // The current sub-panel is detached together with this panel.
        super.removeFromModel();
        if (this.propertySubPanel != null) {
            this.propertySubPanel.removeFromModel();
        }
    }
}
