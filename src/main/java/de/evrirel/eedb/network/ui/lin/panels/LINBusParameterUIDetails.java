/*
 * Shows and edits the protocol settings of one LIN bus parameter object: protocol version,
 * language version, speed, time base and jitter. Each control is built lazily by its getter, and
 * initialize places each one once on a label/editor grid; later calls return the same instance, so
 * the panel and the button groups share the very same buttons. Data flows both ways: setModel and
 * setLINBusParameter copy the model's values into the controls, and listeners on the controls
 * write user edits back to whatever object getLINBusParameter returns at that moment. While no
 * model is set, the listeners store nothing.
 */
package de.evrirel.eedb.network.ui.lin.panels;

import com.jgoodies.forms.layout.CellConstraints;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.tellevo.swing.text.JBigDecimalTextField;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** Panel, in dem die LIN Bus Parameter angezeigt und verändert werden. */
public class LINBusParameterUIDetails extends CaptionPanel {
	
    /**
     * Shared by all instances and used for the caption and the time base label; if no bundle named
     * GUI can be found, getBundle throws and loading this class fails.
     */
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	/** Das <code>LINBusParameter</code> das in diesem Panel dargestellt wird. */
    private LINBusParameter linBusParameter = null;

    // Gui elements...

    /** Panel, auf dem die Auswahl der Protokollversion erfolgt. */
    private JPanel protocolPanel = null;

    /** Label für Protokollversion. */
    private JLabel protocolLabel = null;

    /** Radiobutton für Protokollversion 1.2. */
    private JRadioButton protocolLIN12RadioButton = null;

    /** Radiobutton für Protokollversion 1.3. */
    private JRadioButton protocolLIN13RadioButton = null;

    /** Radiobutton für Protokollversion 2.0. */
    private JRadioButton protocolLIN20RadioButton = null;

    /** Panel, auf dem die Auswahl der Sprachversion erfolgt. */
    private JPanel languagePanel = null;

    /** Label für Sprachversion. */
    private JLabel languageVersionLabel = null;

    /** Radiobutton für Sprache 1.2. */
    private JRadioButton languageLIN12RadioButton = null;

    /** Radiobutton für Sprache 1.3. */
    private JRadioButton languageLIN13RadioButton = null;

    /** Radiobutton für Sprache 2.0. */
    private JRadioButton languageLIN20RadioButton = null;

    /** Label für Geschwindigkeit. */
    private JLabel speedLabel = null;

    /** Textfield für Geschwindigkeit. */
    private JBigDecimalTextField speedField = null;

    /** Label für Zeitbasis. */
    private JLabel timeBaseLabel = null;

    /** Textfield für Zeitbasis. */
    private JBigDecimalTextField timeBaseField = null;

    /** Label für Jitter. */
    private JLabel jitterLabel = null;

    /** Textfield für Jitter. */
    private JBigDecimalTextField jitterField = null;

    /** Eigenschaften des Panels setzen. */
    public LINBusParameterUIDetails() {
        // The parent is constructed first, then initialize builds and places every control, so all
        // cached controls exist before a model can arrive through setModel.
        super();
        initialize();
        this.setName("LINBusUIDetails");
    }
    
    /** Grundlayout des Panels setzen. */
    private void initialize() {
        this.setSize(501, 279);
        this.setPanelClassification(LIN);
        this.setCaption(resGUI.getString("ECU.TabPane.Protocol"));
        this.setBorder(com.jgoodies.forms.factories.Borders.DIALOG_BORDER);
        // Rows alternate between default content rows (odd numbers 1, 3, 5, 7, 9) and related gaps
        // (even numbers); the adds below use column 1 for right-aligned labels and the growing
        // column 3 for editors.
        com.jgoodies.forms.layout.FormLayout layout = new com.jgoodies.forms.layout.FormLayout(new com.jgoodies.forms.layout.ColumnSpec[] {com.jgoodies.forms.layout.ColumnSpec.decode("right:pref"), com.jgoodies.forms.factories.FormFactory.RELATED_GAP_COLSPEC, com.jgoodies.forms.layout.ColumnSpec.decode("pref:grow"), com.jgoodies.forms.factories.FormFactory.RELATED_GAP_COLSPEC, com.jgoodies.forms.layout.ColumnSpec.decode("17dlu"), com.jgoodies.forms.layout.ColumnSpec.decode("right:pref"), com.jgoodies.forms.factories.FormFactory.RELATED_GAP_COLSPEC, com.jgoodies.forms.layout.ColumnSpec.decode("pref:grow")}, new com.jgoodies.forms.layout.RowSpec[] {com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC, com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC, com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC, com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC, com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC, com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC, com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC, com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC, com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC, com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC});
        this.setLayout(layout);
        com.jgoodies.forms.layout.CellConstraints cc = new CellConstraints();
        // Each content row pairs a label with its editor. The odd row indexes skip the gap rows;
        // placing a component on an even row would put it inside a gap.
        this.add(getProtocolLabel(), cc.xy(1, 1));
        this.add(getProtocolPanel(), cc.xy(3, 1));
        this.add(getLanguageVersionLabel(), cc.xy(1, 3));
        this.add(getLanguagePanel(), cc.xy(3, 3));
        this.add(getSpeedLabel(), cc.xy(1, 5));
        this.add(getSpeedField(), cc.xy(3, 5));
        this.add(getTimeBaseLabel(), cc.xy(1, 7));
        this.add(getTimeBaseField(), cc.xy(3, 7));
        this.add(getJitterLabel(), cc.xy(1, 9));
        this.add(getJitterField(), cc.xy(3, 9));
    }

    /** Panel für Protokollversion initialisieren. 
    * @return JPanel
    */
    private JPanel getProtocolPanel() {
        // Built on the first call only; later calls from initialize and from setLINBusParameter
        // get the same panel.
        if (protocolPanel == null) {
            java.awt.FlowLayout flowLayout = new FlowLayout();
            protocolPanel = new JPanel();
            protocolPanel.setLayout(flowLayout);
            // The FlowLayout is configured after it is installed, which still takes effect because
            // the panel holds this same instance. A gap of 10 between buttons, no vertical gap and
            // left alignment keep the three buttons in one tight row at the left of column 3.
            flowLayout.setHgap(10);
            flowLayout.setVgap(0);
            flowLayout.setAlignment(FlowLayout.LEFT);
            protocolPanel.add(getProtocolLIN12RadioButton());
            protocolPanel.add(getProtocolLIN13RadioButton());
            protocolPanel.add(getProtocolLIN20RadioButton());
            // The group makes the three buttons mutually exclusive. Although it is a local
            // variable, each button's model keeps a reference to it, so it stays in effect.
            // Because the getters return cached instances, the grouped buttons are exactly the
            // ones shown on the panel.
            ButtonGroup protocolVersionGroup = new ButtonGroup();
            protocolVersionGroup.add(getProtocolLIN12RadioButton());
            protocolVersionGroup.add(getProtocolLIN13RadioButton());
            protocolVersionGroup.add(getProtocolLIN20RadioButton());
            protocolPanel.setName("protocolPanel");
        }
        return protocolPanel;
    }

    /** Label für Protokollversion initialisieren. 
    * @return JLabel
    */
    private JLabel getProtocolLabel() {
        if (protocolLabel == null) {
            protocolLabel = new JLabel();
            protocolLabel.setText("Protokoll");
            protocolLabel.setName("protocolLabel");
        }
        return protocolLabel;
    }

    /** Radiobutton für Protokollversion auf Version 1.2 setzen.
     * @return JRadioButton
     * */
    private JRadioButton getProtocolLIN12RadioButton() {
        if (protocolLIN12RadioButton == null) {
            protocolLIN12RadioButton = new JRadioButton();
            protocolLIN12RadioButton.setText("1.2");
            // Swing raises an ActionEvent only on a user click or doClick, not on setSelected.
            // When setLINBusParameter selects this button to mirror the model, nothing is written
            // back.
            protocolLIN12RadioButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// With no model set, a click changes only the on-screen selection and nothing
					// is stored.
					if (getLINBusParameter() != null) {
						getLINBusParameter().setProtocolVersion(LINBusParameter.PROTOCOL_VERSION_12);
					}
				}

            }
            );
            protocolLIN12RadioButton.setName("protocolLIN12RadioButton");
        }
        return protocolLIN12RadioButton;
    }

    /** Radiobutton für Protokollversion auf Version 1.3 setzen.
     * @return JRadioButton
     * */
    private JRadioButton getProtocolLIN13RadioButton() {
        if (protocolLIN13RadioButton == null) {
            protocolLIN13RadioButton = new JRadioButton();
            protocolLIN13RadioButton.setText("1.3");
            // Same pattern as the 1.2 button, storing PROTOCOL_VERSION_13 on a user click.
            protocolLIN13RadioButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					if (getLINBusParameter() != null) {
						getLINBusParameter().setProtocolVersion(LINBusParameter.PROTOCOL_VERSION_13);
					}
				}

            }
            );
            protocolLIN13RadioButton.setName("protocolLIN13RadioButton");
        }
        return protocolLIN13RadioButton;
    }

    /** Radiobutton für Protokollversion auf Version 2.0 setzen. 
     * @return JRadioButton
     * */
    private JRadioButton getProtocolLIN20RadioButton() {
        if (protocolLIN20RadioButton == null) {
            protocolLIN20RadioButton = new JRadioButton();
            protocolLIN20RadioButton.setText("2.0");
            // Same pattern, storing PROTOCOL_VERSION_20.
            protocolLIN20RadioButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					if (getLINBusParameter() != null) {
						getLINBusParameter().setProtocolVersion(LINBusParameter.PROTOCOL_VERSION_20);
					}
				}

            }
            );
            protocolLIN20RadioButton.setName("protocolLIN20RadioButton");
        }
        return protocolLIN20RadioButton;
    }

    /** Panel für Sprache initialisieren, 
     *  @return JPanel */
    private JPanel getLanguagePanel() {
        if (languagePanel == null) {
            java.awt.FlowLayout flowLayout = new FlowLayout();
            languagePanel = new JPanel();
            languagePanel.setLayout(flowLayout);
            flowLayout.setHgap(10);
            flowLayout.setVgap(0);
            flowLayout.setAlignment(FlowLayout.LEFT);
            languagePanel.add(getLanguageLIN12RadioButton());
            languagePanel.add(getLanguageLIN13RadioButton());
            languagePanel.add(getLanguageLIN20RadioButton());
            // A separate group from the protocol buttons, so one protocol version and one language
            // version can be selected independently, in any combination.
            ButtonGroup languageVersionGroup = new ButtonGroup();
            languageVersionGroup.add(getLanguageLIN12RadioButton());
            languageVersionGroup.add(getLanguageLIN13RadioButton());
            languageVersionGroup.add(getLanguageLIN20RadioButton());
            languagePanel.setName("languagePanel");
        }

        return languagePanel;
    }

    /** Label für Sprachversion initialisieren, 
     *  @return JLabel */
    private JLabel getLanguageVersionLabel() {
        if (languageVersionLabel == null) {
            languageVersionLabel = new JLabel();
            languageVersionLabel.setText("Sprache");
            languageVersionLabel.setName("languageVersionLabel");
        }
        return languageVersionLabel;
    }

    /** Radiobutton für Sprache auf Version 1.2 setzen. 
     *  @return JRadioButton */
    private JRadioButton getLanguageLIN12RadioButton() {
        if (languageLIN12RadioButton == null) {
            languageLIN12RadioButton = new JRadioButton();
            languageLIN12RadioButton.setText("1.2");
            // Writes through setLanguageVersion and leaves the protocol version untouched. Like
            // the protocol buttons, it fires only on user clicks.
            languageLIN12RadioButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					if (getLINBusParameter() != null) {
						getLINBusParameter().setLanguageVersion(LINBusParameter.LANGUAGE_VERSION_12);
					}
				}

            }
            );
            languageLIN12RadioButton.setName("languageLIN12RadioButton");
        }
        return languageLIN12RadioButton;
    }

    /** Radiobutton für Sprache auf Version 1.3 setzen. 
     *  @return JRadioButton */
    private JRadioButton getLanguageLIN13RadioButton() {
        if (languageLIN13RadioButton == null) {
            languageLIN13RadioButton = new JRadioButton();
            languageLIN13RadioButton.setText("1.3");
            languageLIN13RadioButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					if (getLINBusParameter() != null) {
						getLINBusParameter().setLanguageVersion(LINBusParameter.LANGUAGE_VERSION_13);
					}
				}

            }
            );
            languageLIN13RadioButton.setName("languageLIN13RadioButton");
        }
        return languageLIN13RadioButton;
    }

    /** Radiobutton für Sprache auf Version 2.0 setzen. 
     *  @return JRadioButton */
    private JRadioButton getLanguageLIN20RadioButton() {
        if (languageLIN20RadioButton == null) {
            languageLIN20RadioButton = new JRadioButton();
            languageLIN20RadioButton.setText("2.0");
            languageLIN20RadioButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					if (getLINBusParameter() != null) {
						getLINBusParameter().setLanguageVersion(LINBusParameter.LANGUAGE_VERSION_20);
					}
				}

            }
            );
            languageLIN20RadioButton.setName("languageLIN20RadioButton");
        }
        return languageLIN20RadioButton;
    }

    /** Label für Geschwindigkeit initialisieren.
     * @return JLabel*/
    private JLabel getSpeedLabel() {
        if (speedLabel == null) {
            speedLabel = new JLabel();
            speedLabel.setText("Geschwindigkeit [kbps]");
            speedLabel.setName("speedLabel");
        }

        return speedLabel;
    }

    /** Textfeld für Geschwindigkeit initialisieren.
     * @return JBigDecimalTextField*/
    private JBigDecimalTextField getSpeedField() {
        if (speedField == null) {
            speedField = new JBigDecimalTextField();
            // Receives every bound property change of the field and acts only on the one named
            // "text"; events for other property names are ignored.
            speedField.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent e) {
                    if ((e.getPropertyName().equals("text")) && (getLINBusParameter() != null)) {
                        // Whenever getValue returns null, BigDecimal.ZERO is stored instead, so
                        // this field never hands null to setSpeed.
                        getLINBusParameter().setSpeed(
                                getSpeedField().getValue() != null ? getSpeedField().getValue() : BigDecimal.ZERO);
                    }
                }

            }
            );
            speedField.setName("speedField");
        }

        return speedField;
    }

    /**
     * Setzt das Modell für dieses Panel.
     * 
     * @param modelObject das darzustellende <code>LINBusParameter</code> Objekt
     */
    @Override
    public void setModel(final Object modelObject) {
        // A non-null argument of any other type makes the cast throw ClassCastException. A null
        // argument passes the cast and clears the model.
        setLINBusParameter((LINBusParameter) modelObject);
    }

    /**
     * Innere Umsetzung für setModel(Object modelObject).
     * 
     * @param pLinBusParam das Element das gesetzt wird.
     */
    public final void setLINBusParameter(final LINBusParameter pLinBusParam) {
        // This is a reference comparison. Passing the object already shown does nothing, so the
        // controls are not refreshed even if its values changed in the meantime. Passing null
        // stores null but skips the refresh below, so the controls keep showing the previous
        // values.
        if (linBusParameter != pLinBusParam) {
            //
            // store new model object
            //
            linBusParameter = pLinBusParam;

            //
            // update depending controls
            //
            if (getLINBusParameter() != null) {
            	// The new model is stored before the fields are filled. Any "text" change these
            	// setValue calls raise therefore reaches the listeners while getLINBusParameter
            	// already returns the new object.
            	getSpeedField().setValue(getLINBusParameter().getSpeed());
            	getTimeBaseField().setValue(getLINBusParameter().getTimeBase());
            	getJitterField().setValue(getLINBusParameter().getJitter());

                // The stored code picks the button to select. Because the buttons share a
                // ButtonGroup, selecting one clears the other two. For example,
                // PROTOCOL_VERSION_13 selects the 1.3 button and deselects 1.2 and 2.0.
                switch (getLINBusParameter().getProtocolVersion()) {
                    case LINBusParameter.PROTOCOL_VERSION_12:
                        getProtocolLIN12RadioButton().setSelected(true);
                        break;
                    case LINBusParameter.PROTOCOL_VERSION_13:
                        getProtocolLIN13RadioButton().setSelected(true);
                        break;
                    case LINBusParameter.PROTOCOL_VERSION_20:
                        getProtocolLIN20RadioButton().setSelected(true);
                        break;
                    // An unrecognised code selects nothing, so the group keeps whatever selection
                    // the previous model left.
                    default:
                        break;
                    }
                // The language group is handled independently of the protocol switch above, with
                // the same rules, including the default case.
                switch (getLINBusParameter().getLanguageVersion()) {
                    case LINBusParameter.LANGUAGE_VERSION_12:
                        getLanguageLIN12RadioButton().setSelected(true);
                        break;
                    case LINBusParameter.LANGUAGE_VERSION_13:
                        getLanguageLIN13RadioButton().setSelected(true);
                        break;
                    case LINBusParameter.LANGUAGE_VERSION_20:
                        getLanguageLIN20RadioButton().setSelected(true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /** Label für Zeitbasis initialisieren.
     * @return JLabel */
    private JLabel getTimeBaseLabel() {
        if (timeBaseLabel == null) {
            timeBaseLabel = new JLabel();
            // Unlike the fixed texts of the other labels, this text comes from the GUI bundle. A
            // missing key makes getString throw while initialize builds the panel.
            timeBaseLabel.setText(resGUI.getString("ECU.Label.Zeitbasis"));
            timeBaseLabel.setName("timeBaseLabel");
        }

        return timeBaseLabel;
    }

    /** Textfeld für Zeitbasis initialisieren.
     * @return JBigDecimalTextField */
    private JBigDecimalTextField getTimeBaseField() {
        if (timeBaseField == null) {
            timeBaseField = new JBigDecimalTextField();
            timeBaseField.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent e) {
                    if ((e.getPropertyName().equals("text")) && (getLINBusParameter() != null)) {
                        // Same rule as the speed field: when getValue returns null, ZERO is stored
                        // as the time base.
                        getLINBusParameter().setTimeBase(
                                getTimeBaseField().getValue() != null ? getTimeBaseField().getValue() : BigDecimal.ZERO);
                    }
                }

            }
            );
            timeBaseField.setName("timeBaseField");
        }

        return timeBaseField;
    }

    /** Label für Jitter initialisieren.
     *  @return JLabel */
    private JLabel getJitterLabel() {
        if (jitterLabel == null) {
            jitterLabel = new JLabel();
            jitterLabel.setText("Jitter [ms]");
            jitterLabel.setName("jitterLabel");
        }

        return jitterLabel;
    }

    /** Textfeld für Jitter initialisieren.
     *  @return JBigDecimalTextField */
    private JBigDecimalTextField getJitterField() {
        if (jitterField == null) {
            jitterField = new JBigDecimalTextField();
            jitterField.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent e) {
                    if ((e.getPropertyName().equals("text")) && (getLINBusParameter() != null)) {
                        // Same rule again: when getValue returns null, the jitter is stored as
                        // ZERO.
                        getLINBusParameter().setJitter(getJitterField().getValue() != null ? getJitterField().getValue() : BigDecimal.ZERO);
                    }
                }

            }
            );
            jitterField.setName("jitterField");
        }

        return jitterField;
    }
    
    
    // --- Hilfsmethoden ----------------------------------------------------------------------
    /** Liefert das im Panel aktuell verwendete LINBusParameter Objekt. 
     @return LINBusParameter */
    protected LINBusParameter getLINBusParameter() {
        // The value is null before the first setModel call and after null has been passed; every
        // control listener checks for this before writing.
        return linBusParameter;
    }

}
