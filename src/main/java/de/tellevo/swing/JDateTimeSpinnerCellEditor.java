/*
 * Sets up the inherited spinner with an unbounded date model that starts at the current time and
 * steps by hour of day. Its text field is formatted with the given DateFormat, or with dd.MM.yyyy
 * HH:mm:ss when none is given.
 */
package de.tellevo.swing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Spinner cell editor for displaying and editing date and time values.
 */
public class JDateTimeSpinnerCellEditor extends SpinnerCellEditor implements TableCellEditor {

    public static final String DATE_FORMAT = "dd.MM.yyyy HH:mm:ss"; //$NON-NLS-1$
    private DateFormat         df;

    public JDateTimeSpinnerCellEditor(DateFormat format) {
        super();
        // df must be set before initialise, which installs it in the formatter.
        this.df = (format != null) ? format : new SimpleDateFormat(DATE_FORMAT);
        initialise();
    }

    private void initialise() {
        Calendar calendar = new GregorianCalendar();
        SpinnerDateModel dateModel = new SpinnerDateModel(calendar.getTime(), null, null, Calendar.HOUR_OF_DAY);
        getSpinner().setModel(dateModel);

        // The casts require the spinner's editor to be a JSpinner.DefaultEditor whose field uses a
        // DefaultFormatterFactory with a DateFormatter as default; any other editor throws
        // ClassCastException.
        JFormattedTextField tf = ((JSpinner.DefaultEditor) getSpinner().getEditor()).getTextField();
        DefaultFormatterFactory factory = (DefaultFormatterFactory) tf.getFormatterFactory();
        DateFormatter formatter = (DateFormatter) factory.getDefaultFormatter();
        formatter.setFormat(df);
    }
}
