/*
 * Edits the nine transport-protocol values of one TPFRNodeParameter through integer fields laid
 * out as label/field rows under a captioned separator. The constructor builds the layout once, and
 * every component comes from a lazy getter that creates it on first call and returns the same
 * instance afterwards. setParameter, or setModel, copies the parameter's values into the fields
 * and remembers the parameter. After that, each key release in a field writes that field's current
 * value back into the remembered parameter, so the model follows the text as it is typed. The
 * fields and the parameter have no other link in this class, so values changed on the parameter
 * elsewhere reach the fields only through another setParameter call.
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRNodeParameter;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class FlexRayTPNodeParameterUIDetails extends CaptionPanel {
    
    private JLabel stminLabel;
    private JLabel timeoutARLabel;
    private JLabel timeoutASLabel;
    private JLabel bufferLabel;
    private JLabel maxARLabel;
    private JLabel maxASLabel;
    private JLabel maxFRIFLabel;
    private JLabel timeBufferLabel;
    private JLabel timeFRIFLabel;
    private JIntegerValidatingField stminTextField;
    private JIntegerValidatingField timeoutARTextField;
    private JIntegerValidatingField timeoutASTextField;
    private JIntegerValidatingField bufferTextField;
    private JIntegerValidatingField maxARTextField;
    private JIntegerValidatingField maxASTextField;
    private JIntegerValidatingField maxFRIFTextField;
    private JIntegerValidatingField timeBufferTextField;
    private JIntegerValidatingField timeFRIFTextField;

    
    /**
     * The parameter currently shown; all nine key listeners look it up through getParameter when a
     * key is released, so it must be set before the user can type into a field.
     */
    private TPFRNodeParameter mParameter;
    
    /**
     The Separator that indicates the section of 3.0 parameters.*/
    private JComponent tp30Separator;

    /**
     * Builds every component and the whole layout through initialize before any parameter is
     * known; nothing is loaded into the fields until setParameter runs.
     */
    public FlexRayTPNodeParameterUIDetails() {
        super();
        initialize();
        setName("TPNodeParameterUIDetails");
    }
    
    /**
     * @return Returns the parameter.
     */
    public final TPFRNodeParameter getParameter() {
        return mParameter;
    }
    /**
     * @param pParameter The parameter to set.
     */
    public final void setParameter(TPFRNodeParameter pParameter) {
        // The parameter is stored before its values are read, so if pParameter is null the first
        // getter call below throws NullPointerException after mParameter has already been
        // replaced.
        mParameter = pParameter;
        // The write-back listeners react only to key releases, so filling the nine fields here
        // does not write the values back into the parameter.
        getSTMinTextField().setValue(pParameter.getStMin());
        getTimeoutARTextField().setValue(pParameter.getTimeoutAR());
        getTimeoutASTextField().setValue(pParameter.getTimeoutAS());
        getBufferTextField().setValue(pParameter.getBufferRequest());
        getMaxARTextField().setValue(pParameter.getMaxAR());
        getMaxASTextField().setValue(pParameter.getMaxAS());
        getMaxFRIFTextField().setValue(pParameter.getMaxFRIF());
        getTimeBufferTextField().setValue(pParameter.getTimeBuffer());
        getTimeFRIFTextField().setValue(pParameter.getTimeFRIF());
    }
    


    /**
     * The argument is cast without a check: any type other than TPFRNodeParameter throws
     * ClassCastException, and null passes the cast and then fails inside setParameter.
     */
    @Override
    public void setModel(Object pObject) {
        setParameter((TPFRNodeParameter) pObject);
    }

    private void initialize() {
        this.setPanelClassification(DETAILS);
        this.setCaption("Details");
        this.setBorder(Borders.DIALOG_BORDER);
        // Column 1 is a spacer, followed by two label/field pairs (right-aligned labels in columns
        // 3 and 7, growing fields in 5 and 9) separated by gap columns; the 29 rows alternate
        // content rows on odd numbers with related gaps on even numbers, starting and ending with
        // a content row.
        FormLayout layout = new FormLayout(
                new ColumnSpec[] {
                        FormFactory.DEFAULT_COLSPEC,
                        FormFactory.UNRELATED_GAP_COLSPEC,
                        ColumnSpec.decode("right:default"),
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        ColumnSpec.decode("default:grow(1.0)"),
                        FormFactory.UNRELATED_GAP_COLSPEC,
                        ColumnSpec.decode("right:default"),
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        ColumnSpec.decode("default:grow(1.0)"),        
                        },
                new RowSpec[] { 
                        // Row 1
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,        
                        } );
        this.setLayout(layout);
        // CellConstraints takes column, row, width and height, so the separator starts in column 1
        // and spans all nine columns of row 1, stretching over both label/field pairs.
        add(getLowLevelSeparator(), new CellConstraints(1,1,9,1));
        // Only columns 3 and 5 are filled; columns 7 and 9 stay empty, yet column 9 shares the
        // extra width with column 5 because both have grow weight 1.0, so 200 spare pixels give
        // each of them 100.
        add(getSTMinLabel(), new CellConstraints(3,3));
        add(getSTMinTextField(),  new CellConstraints(5,3));
        add(getTimeoutARLabel(), new CellConstraints(3,5));
        add(getTimeoutARTextField(), new CellConstraints(5,5));
        add(getTimeoutASLabel(), new CellConstraints(3,7));
        add(getTimeoutASTextField(), new CellConstraints(5,7));
        // Row 9 holds no component, so between TIMEOUT-AS in row 7 and BUFFER-REQUEST in row 11
        // there are two gaps plus one empty default row; rows 23 to 29 likewise stay empty.
        add(getBufferLabel(), new CellConstraints(3,11));
        add(getBufferTextField(), new CellConstraints(5,11));
        add(getMaxARLabel(), new CellConstraints(3,13));
        add(getMaxARTextField(), new CellConstraints(5,13));
        add(getMaxASLabel(), new CellConstraints(3,15));
        add(getMaxASTextField(), new CellConstraints(5,15));
        add(getMaxFRIFLabel(), new CellConstraints(3,17));
        add(getMaxFRIFTextField(), new CellConstraints(5,17));
        add(getTimeBufferLabel(), new CellConstraints(3,19));
        add(getTimeBufferTextField(), new CellConstraints(5,19));
        add(getTimeFRIFLabel(), new CellConstraints(3,21));
        add(getTimeFRIFTextField(), new CellConstraints(5,21));
    }

    /**
     * The separator is created once with the caption "TP3.0-Parameter"; later calls return the
     * same component, so initialize adds that single instance.
     */
    protected JComponent getLowLevelSeparator() {
        if (tp30Separator == null) {
            tp30Separator = DefaultComponentFactory.getInstance().createSeparator("TP3.0-Parameter");
            tp30Separator.setName("lowLevelSeparator");
        }
        return tp30Separator;
    }    
    
    /**
     * Each text-field getter follows the same pattern: create the field, attach a key listener
     * that passes the value to the matching setter of the current parameter, then bound the field
     * to an integer range and mark it not nullable. This field accepts 0 to 255.
     */
    protected JIntegerValidatingField getTimeFRIFTextField() {
        if (timeFRIFTextField == null) {
            timeFRIFTextField = new JIntegerValidatingField();
            // The listener calls getParameter when the event fires instead of keeping a parameter
            // of its own, so after setParameter swaps the parameter, this same listener writes
            // into the new one.
            timeFRIFTextField.addKeyListener(new KeyAdapter() {
                // By the time a key is released Swing has already inserted its character, so the
                // value written back includes that keystroke; every release writes again, even for
                // keys such as arrows that change no text.
                public void keyReleased(KeyEvent pEvent) {                
                    getParameter().setTimeFRIF(timeFRIFTextField.getValue());
                }
            });
            timeFRIFTextField.setMinValue(0);
            timeFRIFTextField.setMaxValue(255);
            timeFRIFTextField.setNullable(false);
            timeFRIFTextField.setName("timeFRIFTextField");        
        }
        return timeFRIFTextField;
    }
    
    protected JIntegerValidatingField getTimeBufferTextField() {
        if (timeBufferTextField == null) {
            timeBufferTextField = new JIntegerValidatingField();
            timeBufferTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {                
                    getParameter().setTimeBuffer(timeBufferTextField.getValue());
                }
            });
            timeBufferTextField.setMinValue(0);
            timeBufferTextField.setMaxValue(255);
            timeBufferTextField.setNullable(false);
            timeBufferTextField.setName("timeBufferTextField");        
        }
        return timeBufferTextField;
    }

    protected JIntegerValidatingField getMaxFRIFTextField() {
        if (maxFRIFTextField == null) {
            maxFRIFTextField = new JIntegerValidatingField();
            maxFRIFTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {                
                    getParameter().setMaxFRIF(maxFRIFTextField.getValue());
                }
            });
            maxFRIFTextField.setMinValue(0);
            maxFRIFTextField.setMaxValue(255);
            maxFRIFTextField.setNullable(false);
            maxFRIFTextField.setName("maxFRIFTextField");        
        }
        return maxFRIFTextField;
    }

    protected JIntegerValidatingField getMaxASTextField() {
        if (maxASTextField == null) {
            maxASTextField = new JIntegerValidatingField();
            maxASTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {                
                    getParameter().setMaxAS(maxASTextField.getValue());
                }
            });
            maxASTextField.setMinValue(0);
            maxASTextField.setMaxValue(255);
            maxASTextField.setNullable(false);
            maxASTextField.setName("maxASTextField");        
        }
        return maxASTextField;
    }
    
    protected JIntegerValidatingField getMaxARTextField() {
        if (maxARTextField == null) {
            maxARTextField = new JIntegerValidatingField();
            maxARTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {                
                    getParameter().setMaxAR(maxARTextField.getValue());
                }
            });
            maxARTextField.setMinValue(0);
            maxARTextField.setMaxValue(255);
            maxARTextField.setNullable(false);
            maxARTextField.setName("maxARTextField");        
        }
        return maxARTextField;
    }

    protected JIntegerValidatingField getBufferTextField() {
        if (bufferTextField == null) {
            bufferTextField = new JIntegerValidatingField();
            bufferTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {                
                    getParameter().setBufferRequest(bufferTextField.getValue());
                }
            });
            bufferTextField.setMinValue(0);
            bufferTextField.setMaxValue(255);
            bufferTextField.setNullable(false);
            bufferTextField.setName("bufferTextField");        
        }
        return bufferTextField;
    }

    /**
     * Unlike the other seven fields, the two timeout fields accept the wider range 0 to 65535.
     */
    protected JIntegerValidatingField getTimeoutASTextField() {
        if (timeoutASTextField == null) {
            timeoutASTextField = new JIntegerValidatingField();
            timeoutASTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {                
                    getParameter().setTimeoutAS(timeoutASTextField.getValue());
                }
            });
            timeoutASTextField.setMinValue(0);
            timeoutASTextField.setMaxValue(65535);
            timeoutASTextField.setNullable(false);
            timeoutASTextField.setName("timeoutASTextField");        
        }
        return timeoutASTextField;
    }

    protected JIntegerValidatingField getTimeoutARTextField() {
        if (timeoutARTextField == null) {
            timeoutARTextField = new JIntegerValidatingField();
            timeoutARTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {                
                    getParameter().setTimeoutAR(timeoutARTextField.getValue());
                }
            });
            timeoutARTextField.setMinValue(0);
            timeoutARTextField.setMaxValue(65535);
            timeoutARTextField.setNullable(false);
            timeoutARTextField.setName("timeoutARTextField");        
        }
        return timeoutARTextField;
    }

    /**
     * The STMIN field occupies the first content row below the separator (row 3) and accepts 0 to
     * 255 like most of the fields.
     */
    protected JIntegerValidatingField getSTMinTextField() {
        if (stminTextField == null) {
            stminTextField = new JIntegerValidatingField();
            stminTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {                
                    getParameter().setStMin(stminTextField.getValue());
                }
            });
            stminTextField.setMinValue(0);
            stminTextField.setMaxValue(255);
            stminTextField.setNullable(false);
            stminTextField.setName("stminTextField");        
        }
        return stminTextField;
    }

    /**
     * The label getters create each label once with fixed display text; unlike the fields they
     * have no listener and no link to the parameter.
     */
    protected JLabel getMaxARLabel() {
        if (maxARLabel == null) {
            maxARLabel = new JLabel();
            maxARLabel.setText("MAX-AR");
            maxARLabel.setName("maxARLabel");    
        }
        return maxARLabel;
    }

    protected JLabel getMaxASLabel() {
        if (maxASLabel == null) {
            maxASLabel = new JLabel();
            maxASLabel.setText("MAX-AS");
            maxASLabel.setName("maxASLabel");    
        }
        return maxASLabel;
    }

    protected JLabel getBufferLabel() {
        if (bufferLabel == null) {
            bufferLabel = new JLabel();
            bufferLabel.setText("BUFFER-REQUEST");
            bufferLabel.setName("bufferLabel");    
        }
        return bufferLabel;
    }

    protected JLabel getTimeoutASLabel() {
        if (timeoutASLabel == null) {
            timeoutASLabel = new JLabel();
            timeoutASLabel.setText("TIMEOUT-AS");
            timeoutASLabel.setName("timeoutASLabel");    
        }
        return timeoutASLabel;
    }

    protected JLabel getTimeoutARLabel() {
        if (timeoutARLabel == null) {
            timeoutARLabel = new JLabel();
            timeoutARLabel.setText("TIMEOUT-AR");
            timeoutARLabel.setName("timeoutARLabel");    
        }
        return timeoutARLabel;
    }

    protected JLabel getSTMinLabel() {
        if (stminLabel == null) {
            stminLabel = new JLabel();
            stminLabel.setText("STMIN");
            stminLabel.setName("stminLabel");        }
        return stminLabel;
    }
    
    protected JLabel getMaxFRIFLabel() {
        if (maxFRIFLabel == null) {
            maxFRIFLabel = new JLabel();
            maxFRIFLabel.setText("MAX-FRIF");
            maxFRIFLabel.setName("maxFRIFLabel");    
        }
        return maxFRIFLabel;
    }
    
    protected JLabel getTimeBufferLabel() {
        if (timeBufferLabel == null) {
            timeBufferLabel = new JLabel();
            timeBufferLabel.setText("TIME-BUFFER");
            timeBufferLabel.setName("timeBufferLabel");    
        }
        return timeBufferLabel;
    }
    
    /**
     * The last of the nine labels, placed in row 21 beside the TIME-FRIF field, which is the
     * bottom content row in use.
     */
    protected JLabel getTimeFRIFLabel() {
        if (timeFRIFLabel == null) {
            timeFRIFLabel = new JLabel();
            timeFRIFLabel.setText("TIME-FRIF");
            timeFRIFLabel.setName("timeFRIFLabel");    
        }
        return timeFRIFLabel;
    }
}
