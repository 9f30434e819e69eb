/*
 * Edits a ParameterNumberProperty by choosing a base type in a combo box and showing either an
 * integer or a float detail panel in the same grid cell. Choosing a type writes the type's string
 * into the property. It clears the values that do not fit that kind, resets both detail panels and
 * shows only the matching one. Loading a property re-selects its stored type to replay that
 * listener, and then passes the property to both detail panels. Factory and removeFromModel calls
 * are forwarded to both detail panels.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.NumberBigIntegerRange;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty.NumberBaseType;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.swing.SeparatorComboBox;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigInteger;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class MOSTParameterNumberPropertyJG extends CaptionPanel {

  private IntegerNumberPropertyPanel intNumberPropertyPanel;
  private FloatNumberPropertyPanel floatNumberPropertyPanel;

  /**
   * The combo model holds eleven entries: eight integer types, a horizontal JSeparator and two
   * floating types. setMaximumRowCount(11) lets the whole list open without a scrollbar.
   */
  protected SeparatorComboBox baseTypeComboBox;

  private JLabel basetypeLabel;

  private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

  private ParameterNumberProperty parameterNumberProperty = null;

  public MOSTParameterNumberPropertyJG() {
    initialize();
    setName("MOSTParameterNumberPropertyJG");
  }

  protected SeparatorComboBox getBaseTypeComboBox() {
    if (baseTypeComboBox == null) {
      baseTypeComboBox = new SeparatorComboBox();
      baseTypeComboBox.setModel(new DefaultComboBoxModel(new Object[] { ParameterNumberProperty.NumberBaseType.SignedByte,
          ParameterNumberProperty.NumberBaseType.SignedWord, ParameterNumberProperty.NumberBaseType.SignedLong,
          ParameterNumberProperty.NumberBaseType.SignedLongLong, ParameterNumberProperty.NumberBaseType.UnsignedByte,
          ParameterNumberProperty.NumberBaseType.UnsignedWord, ParameterNumberProperty.NumberBaseType.UnsignedLong,
          ParameterNumberProperty.NumberBaseType.UnsignedLongLong, new JSeparator(SwingConstants.HORIZONTAL),
          ParameterNumberProperty.NumberBaseType.Float, ParameterNumberProperty.NumberBaseType.Double }));
      baseTypeComboBox.setMaximumRowCount(11);
      // only display the number type names
      baseTypeComboBox.setRenderer(new BasicComboBoxRenderer() {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
          // The separator entry is drawn as the JSeparator itself. super is still called so the
          // renderer's own state is set for this cell.
          if (value instanceof JSeparator) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            return (JSeparator) value;
          }
          if (value instanceof NumberBaseType) {
            JLabel lab = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            lab.setText(((NumberBaseType) value).getName());
            return lab;
          }
          // Any value that is neither a separator nor a base type gets the renderer as last
          // configured.
          return this;
        }
      });

      baseTypeComboBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          // Only the SELECTED half of a selection change is handled, and a null selection is
          // skipped. This lets initBaseTypeCombo clear the selection without side effects.
          if ((getBaseTypeComboBox().getSelectedItem() != null) && (e.getStateChange() == ItemEvent.SELECTED)) {
            NumberBaseType baseType = (NumberBaseType) getBaseTypeComboBox().getSelectedItem();
            // The type is stored as its toString text, and initBaseTypeCombo reads it back with
            // NumberBaseType.valueOf. The round trip only works while toString returns the
            // constant's name.
            getParameterNumberProperty().setBaseTypeString(baseType.toString());

            // Werte loeschen
            if (!baseType.isInteger()) {
              // Bei einem neuen BasisTyp Exponent und schrittweite loeschen
              getParameterNumberProperty().setExponent(null);
              getParameterNumberProperty().setStep(null);
            }
            // Each range keeps only the bounds for the chosen kind. Integer types drop the float
            // min/max, and float types drop the BigInteger lowest/highest values.
            for (NumberBigIntegerRange range : getParameterNumberProperty().getRanges()) {
              if (baseType.isInteger()) {
                range.setFloatMax(null);
                range.setFloatMin(null);
              } else {
                range.setHighestValue((BigInteger) null);
                range.setLowestValue((BigInteger) null);
              }
            }

            // Both panels are reset before visibility changes, so switching type never leaves old
            // input in the hidden panel.
            intNumberPropertyPanel.reset();
            floatNumberPropertyPanel.reset();

            intNumberPropertyPanel.setVisible(baseType.isInteger());
            floatNumberPropertyPanel.setVisible(!baseType.isInteger());
          }
        }
      });
      baseTypeComboBox.setName("baseTypeComboBox");
    }
    return baseTypeComboBox;
  }

  /**
   * Selecting null first makes the following selection a real change even when the same type was
   * already selected, so the listener runs again. Because of that, loading a property also clears
   * the bounds and settings the listener removes for its type. valueOf throws
   * IllegalArgumentException when the stored string names no constant.
   */
  protected void initBaseTypeCombo() {
    // Im Combobox entsprechenden Eintrag auswaehlen (itemStateChanged() ausloesen)
    if (getParameterNumberProperty().getBaseTypeString() != null) {
      getBaseTypeComboBox().setSelectedItem(null);
      getBaseTypeComboBox().setSelectedItem(NumberBaseType.valueOf(getParameterNumberProperty().getBaseTypeString()));
    }
  }

  protected ParameterNumberProperty getParameterNumberProperty() {
    return parameterNumberProperty;
  }

  /**
   * The integer panel is given the object here as well, so it receives the model again even when
   * setParameterNumberProperty skipped an unchanged property.
   */
  public void setModel(Object object) {
    setParameterNumberProperty((ParameterNumberProperty) object);
    getIntNumberPropertyPanel().setModel(object);
  }

  protected void setParameterNumberProperty(ParameterNumberProperty newValue) {
    // Compares references, so passing the same object again does nothing. The combo is re-selected
    // before the detail panels get the new property, so the panel resets happen before the new
    // model is loaded.
    if (parameterNumberProperty != newValue) {
      this.parameterNumberProperty = newValue;
      if ((getParameterNumberProperty() != null) && (getParameterNumberProperty().getBaseTypeString() != null)) {
        initBaseTypeCombo();
      }
      getIntNumberPropertyPanel().setModel(newValue);
      getFloatNumberPropertyPanel().setModel(newValue);
    }
  }

  /**
   * This method initializes this panel
   * 
   */
  private void initialize() {
    setBorder(Borders.DIALOG_BORDER);
    JPanel baseTypePanel = new JPanel();
    baseTypePanel.setName("baseTypePanel");
    // The inner row has the label in column 1 and the combo in column 3, with a related gap in
    // column 2; only the combo column grows.
    FormLayout layout = new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC,
        ColumnSpec.decode("pref:grow(1.0)"), }, new RowSpec[] { RowSpec.decode("pref:grow(1.0)"), });
    baseTypePanel.setLayout(layout);
    baseTypePanel.add(getBasetypeLabel(), new CellConstraints(1, 1));
    baseTypePanel.add(getBaseTypeComboBox(), new CellConstraints(3, 1));
    layout = new FormLayout(new ColumnSpec[] { ColumnSpec.decode("pref:grow(1.0)"), }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC,
        FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, });
    this.setLayout(layout);

    this.add(baseTypePanel, new CellConstraints(1, 1));
    this.add(getIntNumberPropertyPanel(), new CellConstraints(1, 3));
    // Both detail panels share cell (1,3), and only the one made visible by the combo listener
    // shows; both start hidden.
    this.add(getFloatNumberPropertyPanel(), new CellConstraints(1, 3));
    this.setPanelClassification(DETAILS);

  }

  private FloatNumberPropertyPanel getFloatNumberPropertyPanel() {
    if (floatNumberPropertyPanel == null) {
      floatNumberPropertyPanel = new FloatNumberPropertyPanel();
      floatNumberPropertyPanel.setName("floatNumberPropertyPanel");
      floatNumberPropertyPanel.setVisible(false);
    }
    return floatNumberPropertyPanel;
  }

  /**
   * This method initializes basetypeLabel
   * 
   * @return javax.swing.JLabel
   */
  protected JLabel getBasetypeLabel() {
    if (basetypeLabel == null) {
      basetypeLabel = new JLabel();
      basetypeLabel.setText(""); //$NON-NLS-1$
      basetypeLabel.setText(resGUI.getString("ParameterNumberProperty.Label.BaseType")); //$NON-NLS-1$
      basetypeLabel.setName("basetypeLabel");
    }
    return basetypeLabel;
  }

  public IntegerNumberPropertyPanel getIntNumberPropertyPanel() {
    if (intNumberPropertyPanel == null) {
      intNumberPropertyPanel = new IntegerNumberPropertyPanel();
      intNumberPropertyPanel.setName("intNumberPropertyPanel");
      intNumberPropertyPanel.setVisible(false);
    }
    return intNumberPropertyPanel;
  }

  /**
   * The factory is forwarded to both detail panels so the hidden one is ready when the base type
   * changes.
   */
  public void setFactory(Factory factory) {
    super.setFactory(factory);
    getIntNumberPropertyPanel().setFactory(factory);
    getFloatNumberPropertyPanel().setFactory(factory);
  }

  /**
   * Null checks avoid building a panel through its getter just to detach it.
   */
  public void removeFromModel() {
    super.removeFromModel();
    if (intNumberPropertyPanel != null) {
      intNumberPropertyPanel.removeFromModel();
    }
    if (floatNumberPropertyPanel != null) {
      floatNumberPropertyPanel.removeFromModel();
    }
  }

}
