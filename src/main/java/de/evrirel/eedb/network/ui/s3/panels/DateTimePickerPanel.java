/*
 * Panel for choosing a future date and time: a date picker supplies the day and a spinner supplies
 * hours and minutes. Both controls are created lazily by their getters. Every change to either one
 * calls updateDateTime, which combines them through getDate and shows a red error label when no
 * date is chosen or the moment is not later than now. The editor also overwrites characters as the
 * user types. Both controls start at the time 12 hours from now with minutes set to zero.
 */
package de.evrirel.eedb.network.ui.s3.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ui.GUIResources;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

import org.jdesktop.swingx.JXDatePicker;

public class DateTimePickerPanel extends JPanel {
  /**
   * Locale short time format, used by the spinner so that it shows only hours and minutes.
   */
  private static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance(
      DateFormat.SHORT);
  /**
   * Ten characters long, which is why typing is blocked from caret position 10 onward.
   */
  private static final String DATE_FORMAT = "dd.MM.yyyy";
  private JLabel errorLabel;
  private JXDatePicker datePicker;
  private JSpinner timeSpinner;

  public DateTimePickerPanel() {
    super();
    initialize();
  }

  private void initialize() {
    setLayout(new FormLayout(
        new ColumnSpec[] {
            FormFactory.DEFAULT_COLSPEC,
            FormFactory.RELATED_GAP_COLSPEC,
            ColumnSpec.decode("50dlu"),
            ColumnSpec.decode("20dlu"),
            ColumnSpec.decode("right:default"),
            FormFactory.RELATED_GAP_COLSPEC,
            FormFactory.DEFAULT_COLSPEC,
            FormFactory.RELATED_GAP_COLSPEC,
            FormFactory.DEFAULT_COLSPEC,
            FormFactory.RELATED_GAP_COLSPEC,
            FormFactory.DEFAULT_COLSPEC, },
        new RowSpec[] {
            FormFactory.DEFAULT_ROWSPEC,
            FormFactory.PARAGRAPH_GAP_ROWSPEC,
            FormFactory.DEFAULT_ROWSPEC,
            RowSpec.decode("2dlu"),
            FormFactory.DEFAULT_ROWSPEC, }));

    add(new JLabel(GUIResources.getString("DateTimePickerPanel.Message")), new CellConstraints(1, 1, 7, 1));

    add(new JLabel(GUIResources.getString("DateTimePickerPanel.Date")),
        new CellConstraints(1, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
    add(getDateField(), new CellConstraints(3, 3));

    add(new JLabel(GUIResources.getString("DateTimePickerPanel.Time")),
        new CellConstraints(5, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
    add(getTimeSpinner(), new CellConstraints(7, 3));

    add(getErrorLabel(), new CellConstraints(1, 5, 7, 1));

    // Puts the focus on the date text field so the user can start typing the date right away.
    getDateField().getEditor().requestFocus();
  }

  private JXDatePicker getDateField() 
  {
	  if (this.datePicker == null) 
	  {
		  this.datePicker = new JXDatePicker();
		  this.datePicker.setName("datePicker");
		  this.datePicker.setFormats(
				  	new String[] { DateTimePickerPanel.DATE_FORMAT });
		  this.datePicker.setEditable(true);
		  // The initial date is set before any listener is added, so it does not trigger
		  // updateDateTime.
		  this.datePicker.setDate(getInitialDate());
		  this.datePicker.setTransferHandler(null);
		  this.datePicker.getEditor().addKeyListener(new KeyAdapter()
		  {
			@Override
			public void keyTyped(KeyEvent e) 
			{
				// Backspace and delete keep their normal behaviour; every other key overwrites the
				// character at the caret.
				if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE || e.getKeyChar() == KeyEvent.VK_DELETE)
				{
					return;
				}
				int pos = datePicker.getEditor().getCaretPosition();
				String text = datePicker.getEditor().getText();
				// At caret 10 or later the date text is complete, so the typed character is
				// dropped.
				if (pos >= 10)
				{
					e.consume();
				}
				// Removes the character under the caret before the typed one is inserted. For
				// example, with "05.03.2024" and the caret at 0, typing 1 removes the 0 and then
				// inserts 1, which gives "15.03.2024".
				if (pos < text.length()) 
				{
					text = text.substring(0, pos) + text.substring(pos + 1, text.length());
					datePicker.getEditor().setText(text);
					datePicker.getEditor().setCaretPosition(pos);
				}
			}
			  
		  });
		  this.datePicker.getEditor().getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void changedUpdate(DocumentEvent e) 
			{
				move();
			}
			
			@Override
			public void removeUpdate(DocumentEvent e) 
			{
				move();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) 
			{
				move();
			}
			// Moves the caret one place forward when the character after it is a dot. The check
			// against length minus two keeps charAt(pos + 1) inside the text.
			private void move() {
				int pos = datePicker.getEditor().getCaretPosition();
				String text = datePicker.getEditor().getText();
				if (pos < text.length() - 2 && text.charAt(pos + 1) == '.') {
					datePicker.getEditor().setCaretPosition(pos + 1);
				}
			}
		});
	    this.datePicker.addActionListener(new ActionListener() {
	      @Override
		public void actionPerformed(final ActionEvent e) {
	        updateDateTime();
	      }
	    });
	    // Catches date changes made through the popup calendar and by setDate, which may not fire
	    // an action event.
	    this.datePicker.addPropertyChangeListener(new PropertyChangeListener() {
	      @Override
		public void propertyChange(final PropertyChangeEvent evt) {
	        if ("date".equals(evt.getPropertyName())) {
	          updateDateTime();
	        }
	      }
	    });
	    this.datePicker.getEditor().setCaretPosition(0);
	  }
	  return this.datePicker;
  }

  private JSpinner getTimeSpinner() {
    if (this.timeSpinner == null) {
      final SpinnerDateModel dateModel = new SpinnerDateModel();
      // The listener is added before setValue, so setting the initial value already runs
      // updateDateTime.
      dateModel.addChangeListener(new ChangeListener() {
        @Override
		public void stateChanged(final ChangeEvent e) {
          updateDateTime();
        }
      });
      // The field must be assigned before updateTextFieldFormat and setValue run: both read it,
      // and the listener's call to getDate would otherwise build a second spinner.
      this.timeSpinner = new JSpinner(dateModel);
      this.timeSpinner.setName("timeSpinner");
      updateTextFieldFormat();
      this.timeSpinner.setValue(getInitialDate());
    }
    return this.timeSpinner;
  }

  /**
   * Returns early while the spinner does not exist yet, because its editor holds the formatter
   * that is changed here.
   */
  private void updateTextFieldFormat() {
    if (this.timeSpinner == null) {
      return;
    }
    final JFormattedTextField tf = ((JSpinner.DefaultEditor) this.timeSpinner.getEditor()).getTextField();
    final DefaultFormatterFactory factory = (DefaultFormatterFactory) tf.getFormatterFactory();
    final DateFormatter formatter = (DateFormatter) factory.getDefaultFormatter();
    // Change the date format to only show the time (Hours and minutes)
    formatter.setFormat(TIME_FORMAT);
  }

  private Date getInitialDate() {
    final Calendar cal = new GregorianCalendar();
    // Adding hours can move to the next day, so at 21:40 the initial value is 09:00 the following
    // morning.
    cal.add(Calendar.HOUR_OF_DAY, 12); // Take in 12 hours
    cal.set(Calendar.MINUTE, 0);
    return cal.getTime();
  }

  private void updateDateTime() {
    // The error is shown when no date is chosen or the chosen moment is now or earlier.
    final Date date = getDate();
    // The comparison uses the current time, so choosing exactly the current minute also shows the
    // error. doLayout makes room for the label when its visibility changes.
    getErrorLabel().setVisible(date == null || date.compareTo(new Date()) <= 0);
    doLayout();
  }

  /**
   * The day comes from the date picker and the hours and minutes from the spinner, e.g. 05.03.2024
   * plus 14:30 gives 05.03.2024 14:30:00.000. Null when the picker has no date, for example when
   * the field was cleared.
   */
  public Date getDate() {
    if (getDateField().getDate() == null) {
      return null;
    }
    // Den Datumswert und den Stundenwert zusammenfügen
    final GregorianCalendar time = new GregorianCalendar();
    // Only the hour and minute of the spinner value are used; the day stored in the spinner is
    // ignored.
    time.setTime((Date) getTimeSpinner().getValue());

    final GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTime(getDateField().getDate());
    calendar.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
    calendar.set(Calendar.MINUTE, time.get(Calendar.MINUTE));

    // Sekunden und Millisekunden setzen wir auf 0
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);

    return calendar.getTime();
  }

  private final JLabel getErrorLabel() {
    if (this.errorLabel == null) {
      // The label starts hidden and is shown only by updateDateTime.
      this.errorLabel = new JLabel(ResourceUtils.getIcon("quality.error.icon"));
      this.errorLabel.setText(GUIResources.getString("DateTimePickerPanel.Error"));
      this.errorLabel.setForeground(Color.red);
      this.errorLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.errorLabel.setVisible(false);
    }
    return this.errorLabel;
  }

}
