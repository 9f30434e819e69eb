/*
 * Shows and edits the wakeup and startup settings of one FlexRayControllerParameter as a grid of
 * labels and input fields arranged in two label/field pairs per row. The constructor builds the
 * grid, and each component is created lazily by its protected getter. setParameter stores the
 * object and copies its values into the fields and checkboxes. After that, each key release in a
 * number field and each click on a checkbox writes the current value straight back into the stored
 * object, so the panel edits that object in place with no separate save step. setParameter must
 * therefore run before the user can type or click, because every listener calls getParameter()
 * directly.
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FlexRayControllerParameterUIDetailsLowWakeup extends JPanel {

  private static final long serialVersionUID = 1L;

  private JLabel macroInitialOffsetALabel;

  private JLabel microInitialOffsetBLabel;

  private JLabel microInitialOffsetALabel;

  private JLabel macroInitialOffsetBLabel;

  private JLabel pwakeupchannelLabelA;

  private JLabel pwakeupchannelLabelB;

  private JLabel wakeupPatternLabel;

  private JLabel acceptedStartupRangeLabel;

  private JLabel listenTimoutLabel;

  private JLabel maxDriftLabel;

  private JIntegerValidatingField microInitialOffsetBBoundedIntegerTextField;

  private JIntegerValidatingField microInitialOffsetABoundedIntegerTextField;

  private JIntegerValidatingField macroInitialOffsetBBoundedIntegerTextField;

  private JIntegerValidatingField macroInitialOffsetABoundedIntegerTextField;

  private JCheckBox wakeupChannelCheckBoxA;

  private JCheckBox wakeupChannelCheckBoxB;

  private JIntegerValidatingField wakeupPatternBoundedIntegerTextField;

  private JIntegerValidatingField acceptedStartupRangeBoundedIntegerTextField;

  private JIntegerValidatingField listenTimoutBoundedIntegerTextField;

  private JIntegerValidatingField maxDriftBoundedIntegerTextField;

  /**
   * The object being edited in place. It is null until setParameter is called, and every key and
   * action listener below writes into it.
   */
  private FlexRayControllerParameter mParameter;

  /**
   * This is the default constructor
   */
  public FlexRayControllerParameterUIDetailsLowWakeup() {
    super();
    // initialize() calls every component getter, so all labels, fields and checkboxes exist once
    // the constructor returns, before any parameter is set.
    initialize();
  }

  /**
   * Returns the same instance that the listeners modify, so a caller sees the user's edits here
   * without any extra copy step.
   */
  public final FlexRayControllerParameter getParameter() {
    return mParameter;
  }

  /**
   * pParameter must be non-null, because every line below reads from it. Loading uses setValue and
   * setSelected. Neither of these raises a key event, and JCheckBox.setSelected fires no
   * ActionEvent, so filling the panel does not trigger the write-back listeners.
   */
  public final void setParameter(final FlexRayControllerParameter pParameter) {
    mParameter = pParameter;
    getMacroInitialOffsetABoundedIntegerTextField().setValue(
        pParameter.getMacroInitialOffsetA());
    getMacroInitialOffsetBBoundedIntegerTextField().setValue(
        pParameter.getMacroInitialOffsetB());
    getMicroInitialOffsetABoundedIntegerTextField().setValue(
        pParameter.getMicroInitialOffsetA());
    getMicroInitialOffsetBBoundedIntegerTextField().setValue(
        pParameter.getMicroInitialOffsetB());
    getWakeupChannelCheckBoxA().setSelected(pParameter.isWakeupChannelA());
    getWakeupChannelCheckBoxB().setSelected(pParameter.isWakeupChannelB());
    getWakeupPatternBoundedIntegerTextField().setValue(
        pParameter.getWakeupPattern());
    getAcceptedStartupRangeBoundedIntegerTextField().setValue(
        pParameter.getAcceptedStartupRange());
    // The getter names here differ in spelling (Timout, Maxdrift), and the field and model
    // accessors must be matched by hand when they are renamed.
    getListenTimoutBoundedIntegerTextField().setValue(pParameter.getListenTimeout());
    getMaxDriftBoundedIntegerTextField().setValue(pParameter.getMaxdrift());
  }

  /**
   * This method initializes this
   * 
   */
  private void initialize() {
    // Adds the standard JGoodies dialog padding around the whole grid.
    setBorder(Borders.DIALOG_BORDER);
    // There are seven columns: label, gap, field, wide gap, label, gap, field, so components go
    // only into columns 1, 3, 5 and 7. Rows alternate between content and a related gap, so
    // content sits in rows 1, 3, 5, 7, 9 and 11, and row 12 is a trailing gap. Both field columns
    // start at 32dlu and share any extra width through grow. The labels are right-aligned so they
    // sit against their fields.
    setLayout(new FormLayout(new ColumnSpec[] {
        ColumnSpec.decode("right:110dlu"),
        FormFactory.LABEL_COMPONENT_GAP_COLSPEC, ColumnSpec.decode("32dlu:grow"),// Textfield
        FormFactory.UNRELATED_GAP_COLSPEC, ColumnSpec.decode("right:130dlu"),
        FormFactory.LABEL_COMPONENT_GAP_COLSPEC, ColumnSpec.decode("32dlu:grow"),// Textfield
    }, new RowSpec[] {
        FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
        FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
        FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
        FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
        FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
        FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,}));
    // Constraints read as "column, row". For example, "1, 1" places the label in the left label
    // column of the first content row, and the next line puts its field one column pair over, in
    // column 3.
    add(getMacroInitialOffsetALabel(), "1, 1");
    add(getMacroInitialOffsetABoundedIntegerTextField(), "3 ,1");

    add(getMicroInitialOffsetALabel(), "5, 1");
    add(getMicroInitialOffsetABoundedIntegerTextField(), "7, 1");

    // Row 3 repeats the row 1 pattern for channel B: macro offset on the left pair, micro offset
    // on the right pair.
    add(getMacroInitialOffsetBLabel(), "1, 3");
    add(getMacroInitialOffsetBBoundedIntegerTextField(), "3, 3");
    add(getMicroInitialOffsetBLabel(), "5, 3");
    add(getMicroInitialOffsetBBoundedIntegerTextField(), "7, 3");

    // The channel A and B checkboxes occupy the left pair of rows 5 and 7. The wakeup pattern
    // takes the right pair of row 5, which leaves the right half of row 7 empty.
    add(getPwakeupchannelLabelA(), "1, 5");
    add(getWakeupChannelCheckBoxA(), "3, 5");

    add(getPwakeupchannelLabelB(), "1, 7");
    add(getWakeupChannelCheckBoxB(), "3, 7");

    add(getWakeupPatternLabel(), "5, 5");
    add(getWakeupPatternBoundedIntegerTextField(), "7, 5");

    add(getAcceptedStartupRangeLabel(), "1, 9");
    add(getAcceptedStartupRangeBoundedIntegerTextField(), "3, 9");

    add(getListenTimoutLabel(), "5, 9");
    add(getListenTimoutBoundedIntegerTextField(), "7, 9");

    // Max drift alone fills row 11, and the right pair of that row stays empty.
    add(getMaxDriftLabel(), "1, 11");
    add(getMaxDriftBoundedIntegerTextField(), "3, 11");

  }

  /**
   * This method initializes macroInitialOffsetALabel
   * 
   * @return javax.swing.JLabel
   */
  protected JLabel getMacroInitialOffsetALabel() {
    // Lazy creation: the first call builds and configures the component, and later calls return
    // the same instance. This lets initialize() and setParameter reach the same component through
    // the getter.
    if (macroInitialOffsetALabel == null) {
      // These offset labels come from the JGoodies component factory, while the wakeup-channel and
      // later labels are built with new JLabel().
      macroInitialOffsetALabel =
          DefaultComponentFactory.getInstance().createLabel("pMacroInitialOffset (A) [MT]");
      macroInitialOffsetALabel.setName("macroInitialOffsetALabel");
    }
    return macroInitialOffsetALabel;
  }

  /**
   * This method initializes microInitialOffsetALabel
   * 
   * @return javax.swing.JLabel
   */
  protected JLabel getMicroInitialOffsetALabel() {
    if (microInitialOffsetALabel == null) {
      microInitialOffsetALabel =
          DefaultComponentFactory.getInstance().createLabel("pMicroInitialOffset (A) [µT]");
      microInitialOffsetALabel.setName("microInitialOffsetALabel");
    }
    return microInitialOffsetALabel;
  }

  /**
   * This method initializes macroInitialOffsetBLabel
   * 
   * @return javax.swing.JLabel
   */
  protected JLabel getMacroInitialOffsetBLabel() {
    if (macroInitialOffsetBLabel == null) {
      macroInitialOffsetBLabel =
          DefaultComponentFactory.getInstance().createLabel("pMacroInitialOffset (B) [MT]");
      macroInitialOffsetBLabel.setName("macroInitialOffsetBLabel");
    }
    return macroInitialOffsetBLabel;
  }

  /**
   * This method initializes microInitialOffsetBLabel
   * 
   * @return javax.swing.JLabel
   */
  protected JLabel getMicroInitialOffsetBLabel() {
    if (microInitialOffsetBLabel == null) {
      microInitialOffsetBLabel =
          DefaultComponentFactory.getInstance().createLabel("pMicroInitialOffset (B) [µT]");
      microInitialOffsetBLabel.setName("microInitialOffsetBLabel");
    }
    return microInitialOffsetBLabel;
  }

  /**
   * This method initializes pwakeupchannelLabelA
   * 
   * @return javax.swing.JLabel
   */
  protected JLabel getPwakeupchannelLabelA() {
    // Follows the same lazy pattern as the factory-built labels, but creates the label directly
    // and sets its text afterwards.
    if (pwakeupchannelLabelA == null) {
      pwakeupchannelLabelA = new JLabel();
      pwakeupchannelLabelA.setText("pWakeupChannel (A)");
      pwakeupchannelLabelA.setName("pwakeupchannelLabelA");
    }
    return pwakeupchannelLabelA;
  }

  /**
   * This method initializes pwakeupchannelLabelB
   * 
   * @return javax.swing.JLabel
   */
  protected JLabel getPwakeupchannelLabelB() {
    if (pwakeupchannelLabelB == null) {
      pwakeupchannelLabelB = new JLabel();
      pwakeupchannelLabelB.setText("pWakeupChannel (B)");
      pwakeupchannelLabelB.setName("pwakeupchannelLabelB");
    }
    return pwakeupchannelLabelB;
  }

  /**
   * This method initializes wakeupPatternLabel
   * 
   * @return javax.swing.JLabel
   */
  protected JLabel getWakeupPatternLabel() {
    if (wakeupPatternLabel == null) {
      wakeupPatternLabel = new JLabel();
      wakeupPatternLabel.setText("pWakeUpPattern");
      wakeupPatternLabel.setName("wakeupPatternLabel");
    }
    return wakeupPatternLabel;
  }

  /**
   * This method initializes AcceptedStartupRangeLabel
   * 
   * @return javax.swing.JLabel
   */
  protected JLabel getAcceptedStartupRangeLabel() {
    if (acceptedStartupRangeLabel == null) {
      acceptedStartupRangeLabel = new JLabel();
      acceptedStartupRangeLabel.setText("pdAcceptedStartupRange [µT]");
      acceptedStartupRangeLabel.setName("acceptedStartupRangeLabel");
    }
    return acceptedStartupRangeLabel;
  }

  /**
   * This method initializes listenTimoutLabel
   * 
   * @return javax.swing.JLabel
   */
  protected JLabel getListenTimoutLabel() {
    if (listenTimoutLabel == null) {
      listenTimoutLabel = new JLabel();
      listenTimoutLabel.setText("pdListenTimeout [µT]");
      listenTimoutLabel.setName("listenTimoutLabel");
    }
    return listenTimoutLabel;
  }

  /**
   * This method initializes maxDriftLabel
   * 
   * @return javax.swing.JLabel
   */
  protected JLabel getMaxDriftLabel() {
    if (maxDriftLabel == null) {
      maxDriftLabel = new JLabel();
      maxDriftLabel.setText("pdMaxdrift [µT]");
      maxDriftLabel.setName("maxDriftLabel");
    }
    return maxDriftLabel;
  }

  /**
   * This method initializes macroInitialOffsetABoundedIntegerTextField
   * 
   * @return JIntegerValidatingField
   */
  protected JIntegerValidatingField getMacroInitialOffsetABoundedIntegerTextField() {
    if (macroInitialOffsetABoundedIntegerTextField == null) {
      macroInitialOffsetABoundedIntegerTextField = new JIntegerValidatingField();
      // Fires on every key release, so the stored parameter follows each keystroke rather than
      // only the finished input.
      macroInitialOffsetABoundedIntegerTextField.addKeyListener(new KeyAdapter() {

        @Override
        public void keyReleased(final KeyEvent pEvent) {
          // The value is narrowed with shortValue(). The bounds of 2 to 72 given below lie well
          // inside the short range of -32768 to 32767, so an in-range value is passed unchanged.
          getParameter().setMacroInitialOffsetA(
              macroInitialOffsetABoundedIntegerTextField.getValue().shortValue());

        }
      });
      // The limits are handed to the validating field itself; the listener applies no range check
      // of its own before writing.
      macroInitialOffsetABoundedIntegerTextField.setMinValue(2);
      macroInitialOffsetABoundedIntegerTextField.setMaxValue(72);
      macroInitialOffsetABoundedIntegerTextField.setNullable(false);
      macroInitialOffsetABoundedIntegerTextField.setName("macroInitialOffsetABoundedIntegerTextField");
    }
    return macroInitialOffsetABoundedIntegerTextField;
  }

  /**
   * This method initializes macroInitialOffsetBBoundedIntegerTextField
   * 
   * @return JIntegerValidatingField
   */
  protected JIntegerValidatingField getMacroInitialOffsetBBoundedIntegerTextField() {
    if (macroInitialOffsetBBoundedIntegerTextField == null) {
      macroInitialOffsetBBoundedIntegerTextField = new JIntegerValidatingField();
      macroInitialOffsetBBoundedIntegerTextField.addKeyListener(new KeyAdapter() {

        @Override
        public void keyReleased(final KeyEvent pEvent) {
          // Channel B mirrors channel A: the same key-release write-back, the same short narrowing
          // and the same bounds of 2 to 72.
          getParameter().setMacroInitialOffsetB(
              macroInitialOffsetBBoundedIntegerTextField.getValue().shortValue());

        }
      });
      macroInitialOffsetBBoundedIntegerTextField.setMinValue(2);
      macroInitialOffsetBBoundedIntegerTextField.setMaxValue(72);
      macroInitialOffsetBBoundedIntegerTextField.setNullable(false);
      macroInitialOffsetBBoundedIntegerTextField.setName("macroInitialOffsetBBoundedIntegerTextField");
    }
    return macroInitialOffsetBBoundedIntegerTextField;
  }

  /**
   * This method initializes microInitialOffsetABoundedIntegerTextField
   * 
   * @return JIntegerValidatingField
   */
  protected JIntegerValidatingField getMicroInitialOffsetABoundedIntegerTextField() {
    if (microInitialOffsetABoundedIntegerTextField == null) {
      microInitialOffsetABoundedIntegerTextField = new JIntegerValidatingField();
      microInitialOffsetABoundedIntegerTextField.addKeyListener(new KeyAdapter() {

        @Override
        public void keyReleased(final KeyEvent pEvent) {
          // The Integer is passed on without narrowing, unlike the macro offsets, which are
          // converted with shortValue().
          getParameter().setMicroInitialOffsetA(
              microInitialOffsetABoundedIntegerTextField.getValue());

        }
      });
      // The micro offsets accept 0 to 240, a wider range than the macro offsets' 2 to 72.
      microInitialOffsetABoundedIntegerTextField.setMinValue(0);
      microInitialOffsetABoundedIntegerTextField.setMaxValue(240);
      microInitialOffsetABoundedIntegerTextField.setName("microInitialOffsetABoundedIntegerTextField");
    }
    return microInitialOffsetABoundedIntegerTextField;
  }

  /**
   * This method initializes microInitialOffsetBBoundedIntegerTextField
   * 
   * @return JIntegerValidatingField
   */
  protected JIntegerValidatingField getMicroInitialOffsetBBoundedIntegerTextField() {
    if (microInitialOffsetBBoundedIntegerTextField == null) {
      microInitialOffsetBBoundedIntegerTextField = new JIntegerValidatingField();
      microInitialOffsetBBoundedIntegerTextField.addKeyListener(new KeyAdapter() {

        @Override
        public void keyReleased(final KeyEvent pEvent) {
          // Channel B writes its micro offset the same way as channel A, with the same bounds of 0
          // to 240.
          getParameter().setMicroInitialOffsetB(
              microInitialOffsetBBoundedIntegerTextField.getValue());

        }
      });
      microInitialOffsetBBoundedIntegerTextField.setMinValue(0);
      microInitialOffsetBBoundedIntegerTextField.setMaxValue(240);
      microInitialOffsetBBoundedIntegerTextField.setName("microInitialOffsetBBoundedIntegerTextField");
    }
    return microInitialOffsetBBoundedIntegerTextField;
  }

  /**
   * This method initializes wakeupChannelCheckBoxA
   * 
   * @return javax.swing.JCheckBox
   */
  protected JCheckBox getWakeupChannelCheckBoxA() {
    if (wakeupChannelCheckBoxA == null) {
      wakeupChannelCheckBoxA = new JCheckBox();
      // An ActionListener runs only on user activation such as a click. The programmatic
      // setSelected in setParameter does not fire it, so loading never writes the value back.
      wakeupChannelCheckBoxA.addActionListener(new ActionListener() {

        public void actionPerformed(final ActionEvent pEvent) {
          getParameter().setWakeupChannelA(wakeupChannelCheckBoxA.isSelected());
        }
      });
      wakeupChannelCheckBoxA.setName("wakeupChannelCheckBoxA");
    }
    return wakeupChannelCheckBoxA;
  }

  /**
   * This method initializes wakeupChannelCheckBoxB
   * 
   * @return javax.swing.JCheckBox
   */
  protected JCheckBox getWakeupChannelCheckBoxB() {
    if (wakeupChannelCheckBoxB == null) {
      wakeupChannelCheckBoxB = new JCheckBox();
      wakeupChannelCheckBoxB.addActionListener(new ActionListener() {

        public void actionPerformed(final ActionEvent pEvent) {
          // The checkbox's new selection state is copied directly into the channel B flag of the
          // stored parameter.
          getParameter().setWakeupChannelB(wakeupChannelCheckBoxB.isSelected());
        }
      });
      wakeupChannelCheckBoxB.setName("wakeupChannelCheckBoxB");
    }
    return wakeupChannelCheckBoxB;
  }

  /**
   * This method initializes wakeupPatternBoundedIntegerTextField
   * 
   * @return JIntegerValidatingField
   */
  protected JIntegerValidatingField getWakeupPatternBoundedIntegerTextField() {
    if (wakeupPatternBoundedIntegerTextField == null) {
      wakeupPatternBoundedIntegerTextField = new JIntegerValidatingField();
      wakeupPatternBoundedIntegerTextField.addKeyListener(new KeyAdapter() {

        @Override
        public void keyReleased(final KeyEvent pEvent) {
          // The value is narrowed to short; the allowed range of 2 to 63 fits, so the value is
          // unchanged.
          getParameter().setWakeupPattern(
              wakeupPatternBoundedIntegerTextField.getValue().shortValue());

        }
      });
      wakeupPatternBoundedIntegerTextField.setMinValue(2);
      wakeupPatternBoundedIntegerTextField.setMaxValue(63);
      wakeupPatternBoundedIntegerTextField.setNullable(false);
      wakeupPatternBoundedIntegerTextField.setName("wakeupPatternBoundedIntegerTextField");
    }
    return wakeupPatternBoundedIntegerTextField;
  }

  /**
   * This method initializes acceptedStartupRangeBoundedIntegerTextField
   * 
   * @return JIntegerValidatingField
   */
  protected JIntegerValidatingField getAcceptedStartupRangeBoundedIntegerTextField() {
    if (acceptedStartupRangeBoundedIntegerTextField == null) {
      acceptedStartupRangeBoundedIntegerTextField = new JIntegerValidatingField();
      acceptedStartupRangeBoundedIntegerTextField.addKeyListener(new KeyAdapter() {

        @Override
        public void keyReleased(final KeyEvent pEvent) {
          // The upper bound of 1875 set below still fits in a short, so shortValue() keeps any
          // in-range value intact.
          getParameter().setAcceptedStartupRange(
              acceptedStartupRangeBoundedIntegerTextField.getValue().shortValue());

        }
      });
      acceptedStartupRangeBoundedIntegerTextField.setMinValue(0);
      acceptedStartupRangeBoundedIntegerTextField.setMaxValue(1875);
      acceptedStartupRangeBoundedIntegerTextField.setNullable(false);
      acceptedStartupRangeBoundedIntegerTextField.setName("acceptedStartupRangeBoundedIntegerTextField");
    }
    return acceptedStartupRangeBoundedIntegerTextField;
  }

  /**
   * This method initializes listenTimoutBoundedIntegerTextField
   * 
   * @return JIntegerValidatingField
   */
  protected JIntegerValidatingField getListenTimoutBoundedIntegerTextField() {
    if (listenTimoutBoundedIntegerTextField == null) {
      listenTimoutBoundedIntegerTextField = new JIntegerValidatingField();
      listenTimoutBoundedIntegerTextField.addKeyListener(new KeyAdapter() {

        @Override
        public void keyReleased(final KeyEvent pEvent) {
          // The value is passed as an Integer without narrowing. Its upper bound of 1283846
          // exceeds the short maximum of 32767, so converting it with shortValue() would wrap the
          // value.
          getParameter().setListenTimeout(
              listenTimoutBoundedIntegerTextField.getValue());

        }
      });
      // This is the only field whose lower bound is far above zero: 1284 up to 1283846.
      listenTimoutBoundedIntegerTextField.setMinValue(1284);
      listenTimoutBoundedIntegerTextField.setMaxValue(1283846);
      listenTimoutBoundedIntegerTextField.setName("listenTimoutBoundedIntegerTextField");
    }
    return listenTimoutBoundedIntegerTextField;
  }

  /**
   * This method initializes maxDriftBoundedIntegerTextField
   * 
   * @return JIntegerValidatingField
   */
  protected JIntegerValidatingField getMaxDriftBoundedIntegerTextField() {
    if (maxDriftBoundedIntegerTextField == null) {
      maxDriftBoundedIntegerTextField = new JIntegerValidatingField();
      maxDriftBoundedIntegerTextField.addKeyListener(new KeyAdapter() {

        @Override
        public void keyReleased(final KeyEvent pEvent) {
          // The value is narrowed to short; the 1923 maximum set below fits, so an in-range value
          // passes unchanged.
          getParameter().setMaxdrift(maxDriftBoundedIntegerTextField.getValue().shortValue());

        }
      });
      maxDriftBoundedIntegerTextField.setMinValue(2);
      maxDriftBoundedIntegerTextField.setMaxValue(1923);
      maxDriftBoundedIntegerTextField.setNullable(false);
      maxDriftBoundedIntegerTextField.setName("maxDriftBoundedIntegerTextField");
    }
    return maxDriftBoundedIntegerTextField;
  }

}
