package de.tellevo.swing;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.util.DateUtils;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.calendar.SingleDaySelectionModel;

//----------------------------------------------------------------------------
/**
 * Date and Time Picker Swing Component.
 * <ul>
 * <li> uses a JFormattedTextField as an editor with DateFormat.
 * <li> popup panel with the display (MonthView) and a JSpinner for the time.
 * </ul>
 * Time is applied when the date is picked or the time is changed.
 */
public
    class JXDateTimePicker
        extends JXDatePicker
{

    // fields
    private JSpinner timeSpinner;
    private JPanel timePanel;
    private DateFormat timeFormat;
    private JCheckBox timeCheckbox;

    // set when the date carries no time of day
    private boolean noTime = false;

    // constructors
    /**
     * Constructs a date time picker with no date set.
     */
    public JXDateTimePicker()
    {
        // Restricts the month view to picking one day, since only one date plus a time is kept.
        getMonthView()
            .setSelectionModel(
                new SingleDaySelectionModel()
            );
        // Picks date-only or date-time formats for the current date, which is null here and is set
        // again whenever a date arrives.
        initFormats();
    }

    /**
     * Constructs a date time picker with a date set.
     * 
     * @param d
     *            the initial date of the date time picker
     */
    public JXDateTimePicker(Date d)
    {
        this();
        setDate(d);
    }

    // ================================================ Overrides
    // ========================================
    public void commitEdit() throws ParseException
    {
        // Folds the spinner's time into the date before the superclass commits the text field.
        // timeSpinner is only created with the link panel, so it must exist before this runs.
        commitTime((Date) timeSpinner.getValue());
        super.commitEdit();
    }

    /**
     * Aborts an edit to the date time picker. Reset the date textfield to the
     * last selected date.
     * 
     * @see #commitEdit
     */
    public void cancelEdit()
    {
        super.cancelEdit();
        // reset the spinner to the current date
        setTimeSpinners();
    }

    /**
     * Lets the superclass create its linkPanel, then returns the timePanel,
     * creating it if not already done.
     * 
     * @return JPanel with the time widgets
     */
    public JPanel getLinkPanel()
    {
		// The superclass result is discarded; the call only lets the superclass set up its own
		// link panel before the time panel takes its place.
		super.getLinkPanel();

        if (timePanel == null) {
            timePanel = createTimePanel();
        }
        // Refreshes the spinner every time the popup asks for the panel, so it shows the current
        // time and not the one from the last opening.
        setTimeSpinners();
		
        return timePanel;
    }
    //
    // ======================================== init support
    /**
     * Creates TimePanel with a time checkbox and a time spinner.
     * 
     * @return JComponent
     */
    private JPanel createTimePanel()
    {
        JPanel newPanel = new JPanel();
        newPanel.setLayout(new FlowLayout());

        SpinnerDateModel dateModel = new SpinnerDateModel();
		timeSpinner = new JSpinner(dateModel);
        if ( timeFormat == null ) {
            timeFormat = DateFormat.getTimeInstance( DateFormat.SHORT );
        }

        // make the spinner commit the date on state change.
        timeSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged( ChangeEvent e )
            {
            	// Every spinner step commits straight away; commitTime never touches the spinner,
            	// so this cannot loop back into it.
            	commitTime((Date) timeSpinner.getValue());
            }
        });
        updateTextFieldFormat();

        timeCheckbox = new JCheckBox( GUIResources.getString( "DateTimePickerPanel.Time" ) );
        timeCheckbox.setBackground( Color.WHITE );
        timeCheckbox.setFocusPainted( false );
        timeCheckbox.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e )
            {
                timeSpinner.setEnabled( timeCheckbox.isSelected() );  
                // noTime must be updated before commitTime, which reads it to choose the
                // millisecond marker.
                noTime = !timeCheckbox.isSelected();
                // With the checkbox cleared, the current date is passed, but commitTime still
                // zeroes hour, minute and second because the checkbox is unselected.
                commitTime( timeCheckbox.isSelected() ? 
                        (Date) timeSpinner.getValue() : getDate() );
                // Switches the text field between date-only and date-time formats after the time
                // flag changes.
                initFormats();
            }
        } );

        newPanel.add( timeCheckbox );
        newPanel.add( timeSpinner );
        newPanel.setBackground( Color.WHITE );
        // Called before timeCheckbox and timeSpinner are used elsewhere; they must exist before
        // updateTimeWidgets runs.
        updateTimeWidgets();
        return newPanel;
    }

    /**
     * Update the format of the text field in the spinner to be consistent with
     * the timeFormat variable by setting the format in the installed default
     * editor.
     */
    private void updateTextFieldFormat()
    {
        // test if a spinner has already been created
        if ( timeSpinner == null ) {
            return;
        }
        // Assumes the spinner still uses its default date editor; these casts fail if a different
        // editor was installed.
        JFormattedTextField tf = ( (JSpinner.DefaultEditor) timeSpinner.getEditor() ).getTextField();
        DefaultFormatterFactory factory = (DefaultFormatterFactory) tf.getFormatterFactory();
        DateFormatter formatter = (DateFormatter) factory.getDefaultFormatter();
        formatter.setFormat( timeFormat );
    }
    //
    // ======================================= update support
    /**
     * Sets the time of day of the current date to the given time, or to
     * midnight if the time checkbox is not selected, and commits it.<br>
     * <p>
     * 
     * Doesn't touch the timeSpinner.
     * 
     */
    private void commitTime(Date time)
    {
        // a magic millisecond value marks a timestamp without time
        boolean useMagicMS = noTime
            && ApplicationContext.isMOSTEditor();
        
        // A null date stays null; picking a time alone never creates a date.
        if ( getDate() != null )
        {
            GregorianCalendar timeCalendar = new GregorianCalendar();
            // A null time falls back to the current clock time.
            timeCalendar.setTime( time == null ? new Date() : time );
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime( getDate() );
            calendar.set( Calendar.HOUR_OF_DAY, timeCheckbox.isSelected() ? timeCalendar.get( Calendar.HOUR_OF_DAY )
                : 0 );
            calendar.set( Calendar.MINUTE, timeCheckbox.isSelected() ? timeCalendar.get( Calendar.MINUTE ) : 0 );
            calendar.set( Calendar.SECOND, timeCheckbox.isSelected() ? timeCalendar.get( Calendar.SECOND ) : 0 );
            // Milliseconds are 987 for a no-time date in the MOST editor and 0 otherwise. For
            // example, 5 March with no time becomes 5 March 00:00:00.987.
            calendar.set( Calendar.MILLISECOND, useMagicMS ? 987 : 0 );
            Date newDate = calendar.getTime();
            // Calls super.setDate, which skips the flag recomputation and widget refresh in this
            // class's setDate.
            super.setDate( newDate );
            fireActionPerformed( "datePickerCommit" );
        }
    }

    // create a timestamp with millisecond timestamp if the current
    // context requires it. Only for 'magic' timestamps.
    private Date prepareTimeMSFlag( Date date )
    {
        // Use a magic timestamp if no-time-flag is set.
        if ( noTime && date != null
            && DateUtils.useTime4MOST( date )
            && ApplicationContext.isMOSTEditor() )
        {
            GregorianCalendar timeCalendar = new GregorianCalendar();
            timeCalendar.setTime( date );
            timeCalendar.set( Calendar.MILLISECOND, 987 );
            return timeCalendar.getTime();
        }
        return date;
    }

    /**
     * Synchronizes the spinners to the current date/time. Does nothing if the
     * current date is null.
     */
    private void setTimeSpinners()
    {
        Date date = getDate();
        // A null date leaves the spinner where it was.
        if ( date != null ) {
            timeSpinner.setValue( date );
        }
    }
    
    // ====================================== custom accessors

    /**
     * Format used for the time component in the spinner's text field.
     * 
     * @return the time format
     */
    public DateFormat getTimeFormat()
    {
        return timeFormat;
    }

    public void setTimeFormat(DateFormat timeFormat)
    {
        this.timeFormat = timeFormat;
        // Does nothing until the spinner exists; a format set earlier is applied when the panel is
        // created.
        updateTextFieldFormat();
    }
    
    public static void
        main(
            String[] args
        )
    {
        Date date = new Date();
        JFrame frame = new JFrame();
        frame.setTitle( "Date Time Picker" );
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        JXDateTimePicker dateTimePicker = new JXDateTimePicker();
        dateTimePicker.setFormats( new DateFormat[] { DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM ) } );
        dateTimePicker.setTimeFormat( DateFormat.getTimeInstance( DateFormat.MEDIUM ) );
        dateTimePicker.setDate( date );
        frame.getContentPane().add( dateTimePicker );
        frame.pack();
        frame.setVisible( true );
    }
    
    public JSpinner
        getTimeSpinner()
    {
        return timeSpinner;
    }

    /**
     * Sets the date of this picker and updates the visible time componentes
     * accordingly.
     */
    public void setDate( Date date )
    {
        // korrekten no-time-flag fuer einen nicht-magicms-timestamp setzen
        if ( null != date && !DateUtils.useTime4MOST( date ) )
        {
            // A date without a time sets noTime; a date with a time clears it, unless it is the
            // editor's own value (a day the user picked), which keeps the time checkbox's choice.
            noTime = true;
        }
        else if ( null != date && !date.equals( getEditor().getValue() ) )
        {
            noTime = false;
        }
        super.setDate( prepareTimeMSFlag( date ) );
        updateTimeWidgets();
        // initFormats calls setTimeFormat, so the spinner format is reset to the medium time
        // format on every date change.
        initFormats();
    }

    private void updateTimeWidgets()
    {
        boolean editTime = DateUtils.useTime4MOST( getDate() );
        // The checkbox and the spinner's enabled state follow the date itself, not the noTime
        // flag.
        timeCheckbox.setSelected( editTime );
        timeSpinner.setEnabled( editTime );
    }

    private void initFormats()
    {
        if ( DateUtils.useTime4MOST( getDate() ) ) {
            setFormats( new DateFormat[] { DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM ) } );
        }
        else {
            setFormats( new DateFormat[] { DateFormat.getDateInstance( DateFormat.SHORT ) } );
        }
        setTimeFormat( DateFormat.getTimeInstance( DateFormat.MEDIUM ) );       

    }

}
//----------------------------------------------------------------------------
