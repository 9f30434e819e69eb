/*
 * Modal dialog that collects a source baseline control, a target name, an editable flag and a
 * date, and builds a BaselineJob only when the user accepts. The spinner shows only the day, month
 * and year; getInitialDate and getDate fix the time at 23:00. updateDate runs on key release in
 * the target field and on every spinner change: it colours the spinner text red for a date before
 * today and enables OK only for a valid date with a non-empty target. Choosing the master control
 * disables and clears the editable checkbox. Callers open the dialog and then read getBaseline,
 * which stays null unless doAccept ran.
 */
package de.evrirel.eedb.network.ui.baselining;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineJob;
import de.evrirel.eedb.network.factory.DBFactoryControl;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.util.StringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

public class NewBaselineJobDialog extends AbstractDialog {
    
    /**
     * The true flag makes the dialog modal to its owner, which lets BaselineJobsPanel read the
     * result right after open().
     */
    public NewBaselineJobDialog(JDialog owner, DBFactoryControl fct) {
        super(owner, "Neue Baseline", true);
        controlFactory = fct;
    }

    @Override
	protected JComponent buildContent() {
        if (contentPanel == null) {
            contentPanel = new JPanel();
            contentPanel.setName("contentPanel");
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(getBaselinePanel());
            contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
            // These calls are needed because the listeners fire only on later changes. They come
            // after getBaselinePanel and getButtonPanel, so dateSpinner, the source combo and the
            // OK button already exist when they are used.
            updateDate(); //für die erste Anzeige nötig
            updateEditCheckbox(); //für die erste Anzeige nötig
        }
        return contentPanel;
    }

    private JPanel getBaselinePanel() {
        if (baselinePanel == null) {
            baselinePanel = new JPanel();
            baselinePanel.setName("baselinePanel");
            baselinePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
            // Labels sit right-aligned in column 1, and fields start in column 3 and span to
            // column 5; in row 7 the spinner stays in column 3 and the fixed-time label takes
            // column 5. Four content rows are separated by 4dlu gaps.
            baselinePanel.setLayout(new FormLayout("right:pref,4dlu,left:pref,4dlu,right:pref:grow", "center:pref,4dlu,center:pref, 4dlu, center:pref, 4dlu, center:pref"));
            baselinePanel.add(new JLabel("Quelle:"), new CellConstraints(1, 1));
            baselinePanel.add(getSourcesCombo(), new CellConstraints(3, 1, 3, 1));
            baselinePanel.add(new JLabel("Ziel:"), new CellConstraints(1, 3));
            baselinePanel.add(getTargetField(), new CellConstraints(3, 3, 3, 1));
            baselinePanel.add(getEditableCheckbox(), new CellConstraints(3, 5, 3, 1));
            baselinePanel.add(new JLabel("Zeitpunkt:"), new CellConstraints(1, 7));
            baselinePanel.add(getDateField(), new CellConstraints(3, 7));
            baselinePanel.add(getTimeLabel(), new CellConstraints(5, 7));
        }
        return baselinePanel;
    }

    /**
     * Zeigt die Uhrzeit an. Fixiert auf 23:00 Uhr
     * 
     * @return <code>JLabel</code>, das Label mit der fixierten Uhrzeit
     */
    private JLabel getTimeLabel() {
    	if(timeLabel == null)
    		timeLabel = new JLabel("Uhrzeit: 23:00 Uhr (fix)");
    	return timeLabel;
    }
    
	private JTextField getTargetField() {
        if (targetField == null) {
            targetField = new JTextField();
            targetField.setName("targetField");
            targetField.addKeyListener(new KeyListener() {
                public void keyTyped(KeyEvent e) {
                    // ignore
                }
                // keyReleased is used because the field's text already contains the typed
                // character by then, so the OK check sees the current target.
                public void keyReleased(KeyEvent e) {
                    updateDate();
                }
                public void keyPressed(KeyEvent e) {
                    // ignore
                }
            });
        }
        return targetField;
    }

    private JSpinner getDateField() {
    	if(dateSpinner == null) {
    		SpinnerDateModel dateModel = new SpinnerDateModel();
    		dateModel.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					updateDate();
				}
			});
    		
    		// dateSpinner is assigned before setValue below, because that call fires the change
    		// listener, and updateDate dereferences dateSpinner without a null check.
    		dateSpinner = new JSpinner(dateModel);
    		dateSpinner.setName("dateSpinner");
    		
    		// Called after the spinner exists, since it reaches into the spinner's editor; before
    		// that it would return at once.
    		updateTextFieldFormat();
    		
    		dateModel.setValue(getInitialDate());
    	}
        return dateSpinner;
    }
    
    /**
     * Standarddatum. Entspricht heute. (Mit der Zeit 23:00 Uhr)
     * 
     * @return <code>Date</code>, dasselbe Datum nur mit der Uhrzeit 23:00 Uhr
     */
    private Date getInitialDate() {
    	// Today with the time forced to 23:00:00.000; for example, at 09:15 or at 23:30 it returns
    	// today at 23:00.
    	Calendar cal = Calendar.getInstance();
    	cal.set(Calendar.HOUR_OF_DAY, NIGHTLY);
    	cal.set(Calendar.MINUTE, 0);
    	cal.set(Calendar.SECOND, 0);
    	cal.set(Calendar.MILLISECOND, 0);
    	return cal.getTime();
    }
    
    /**
     * Diktiert das Datum, spezifiziert auf 23:00 Uhr. Nimmt dafür das Datum aus der Datumsanzeige.
     * 
     * @return <code>Date</code>, das Datum mit festgelegter Zeit (23:00 Uhr)
     */
    private Date getDate() {
    	Calendar cal = Calendar.getInstance();
    	// Normalising the spinner value to 23:00 makes the comparison in updateDate depend only on
    	// the calendar day.
    	cal.setTime((Date)dateSpinner.getValue());
    	cal.set(Calendar.HOUR_OF_DAY, NIGHTLY);
    	cal.set(Calendar.MINUTE, 0);
    	cal.set(Calendar.SECOND, 0);
    	cal.set(Calendar.MILLISECOND, 0);
    	return cal.getTime();
    }
    
    private void updateTextFieldFormat() {
        if(dateSpinner==null)
            return;
        // The casts rely on the default date editor that JSpinner creates for a SpinnerDateModel.
        JFormattedTextField tf = ((JSpinner.DefaultEditor)dateSpinner.getEditor()).getTextField();
        DefaultFormatterFactory factory = (DefaultFormatterFactory)tf.getFormatterFactory();
        DateFormatter formatter = (DateFormatter)factory.getDefaultFormatter();
        // Change the date format to only show dd.MM.yyyy
        formatter.setFormat(new SimpleDateFormat(DATE_FORMAT));
    }
    
    protected void updateDate() {
    	// Both sides are normalised to 23:00, so today or a later day compares ≥ 0 and is valid,
    	// while yesterday is invalid; for example, today at 08:00 in the spinner becomes today at
    	// 23:00 and compares equal.
    	boolean validDate = getInitialDate().compareTo(getDate()) <= 0;
        JTextField tf = ((JSpinner.DefaultEditor)dateSpinner.getEditor()).getTextField();
        tf.setBackground(validDate ? Color.white : Color.RED);
        // Guards the moment before the button bar exists; once built, OK also needs a non-empty
        // target name.
        if(okButton != null)
        	okButton.setEnabled(validDate && StringUtilities.notEmpty(getTargetField().getText()));
    }

    private JComboBox<BaselineControl> getSourcesCombo() {
        if (sourceCombo == null) {
            // The combo is filled once, when it is created, from the valid controls.
            sourceCombo = new JComboBox<BaselineControl>(controlFactory.getValidControls().toArray(new BaselineControl[0]));
            sourceCombo.setName("sourceCombo");
            sourceCombo.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    updateEditCheckbox();
                }
            });
        }
        return sourceCombo;
    }
    
    /**
     * De-/Aktiviere die Checkbox "editierbar".
     * Wenn die Master Baseline ausgewählt ist, so muss die Checkbox deaktiviert und entselektiert werden. 
     * (Der Benutzer darf dies nicht mehr ändern!)
     */
    protected void updateEditCheckbox() {
    	// Assumes the combo has a selected item; the cast reads the control that is currently
    	// chosen.
    	BaselineControl bc = (BaselineControl) getSourcesCombo().getSelectedItem();
    	getEditableCheckbox().setEnabled(!bc.isMaster());
    	if(bc.isMaster())
    		getEditableCheckbox().setSelected(false);
	}

	private JCheckBox getEditableCheckbox() {
        if (editableCheckbox == null) {
            editableCheckbox = new JCheckBox("editierbar");
            editableCheckbox.setName("editableCheckbox");
        }
        return editableCheckbox;
    }
    
    @Override
	protected JComponent buildHeader() {
        return getHeaderPanel();
    }

    @Override
    protected HeaderPanel getHeaderPanel() {
        if (headerPanel == null) {
            headerPanel = new HeaderPanel();
            headerPanel.setTitle("Neue Baseline");
            headerPanel.setDescription("Wählen Sie Quelle und Ziel\nfür die neue Baseline aus.");
            headerPanel.setName("headerPanel");
            headerPanel.setIcon(ResourceUtils
                    .getIcon("dialog.element.icon"));
        }
        return headerPanel;
    }
    
    /**
     * This method initializes buttonPanel
     * 
     * @return javax.swing.JPanel
     */
    protected JPanel getButtonPanel() {
        if (buttonPanel == null) {
            // The OK/Cancel bar comes from the base dialog class.
            buttonPanel = buildButtonBarWithOKCancel();
            buttonPanel.setName("buttonPanel");
        }
        return buttonPanel;
    }

    @Override
    public void doAccept() {
        // Both the job date and the alive timestamp get the chosen day at 23:00; the user id comes
        // from the UI controller's factory, not from controlFactory.
        baseline = new BaselineJob();
        baseline.setEditable(editableCheckbox.isSelected());
        baseline.setDate(new Timestamp(getDate().getTime()));
        baseline.setAliveTimestamp(new Timestamp(getDate().getTime()));
        baseline.setTargetName(getTargetField().getText());
        baseline.setSource((BaselineControl)getSourcesCombo().getSelectedItem());
        baseline.setUserID(UIController.getUIController().getFactory().getUser());
        // Only after the job is fully built does the base class finish the accept.
        super.doAccept();
    }

    /**
     * Null until doAccept runs, so a cancelled dialog yields null.
     */
    public final BaselineJob getBaseline() {
        return baseline;
    }
    
    /**
     * Used only for the spinner's display format; the time part stays hidden because it is fixed.
     */
    private static final String DATE_FORMAT = "dd.MM.yyyy";
    private JPanel contentPanel;
    private JPanel buttonPanel;
    private HeaderPanel headerPanel;
    private JPanel baselinePanel;
    private JComboBox<BaselineControl> sourceCombo;
    private JCheckBox editableCheckbox;
    private JTextField targetField;
    private JSpinner dateSpinner;
    private JLabel timeLabel;
    private DBFactoryControl controlFactory;
    private BaselineJob baseline;
	
    /**
     * Die Zeit, die im Dialog angezeigt wird. (23 Uhr in der Nacht)
     */
    private static final int NIGHTLY = 23;
}
