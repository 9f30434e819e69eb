/*
 * Modal dialog that asks whether a reference or test export is built locally or scheduled on the
 * server, and for when. Two grouped radio buttons select the mode, and the date picker, which
 * starts at 02:00 tomorrow, is enabled only in server mode. updateDate runs when content is built,
 * a radio button is clicked or the picker fires; it marks a past time red and enables OK only for
 * a local export or a future date. After the dialog closes the caller reads exportLocal and
 * getServerDate, which is null for a local export.
 */
package de.evrirel.eedb.network.ui.s3.panels;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.swing.JXDateTimePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ReferenceExportJobDialog extends AbstractDialog {
	private static final String	DATE_FORMAT	= "dd.MM.yyyy";
	private JPanel contentPanel;
	private JPanel buttonPanel;
	private HeaderPanel headerPanel;
	
	private JPanel baselinePanel;
	private JXDateTimePicker datePicker;
	
	/**
	 * Chooses between the test and reference wording in the title, header and button texts.
	 */
	private boolean isTest;
	private JRadioButton localRadioButton;

	private JRadioButton serverRadioButton;

	public ReferenceExportJobDialog(boolean isTest) {
		// The third argument makes the dialog modal, so the caller blocks until it closes.
		super(MainController.getDefaultParentStaticFrame(), (isTest ? "Testausleitung erzeugen" : "Referenzausleitung erzeugen"), true);
		this.isTest = isTest;
	}
	
	/**
	 * Der Inhalt des Dialogs wird aufgebaut
	 */
	protected JComponent buildContent() {
		if(contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setName("contentPanel");
			contentPanel.setLayout(new BorderLayout());
			
			// Added without a constraint, so the panel fills the BorderLayout centre.
			contentPanel.add(getBaselinePanel());
			// The button panel is built before updateDate, so the OK state can already be applied
			// on the first build.
			contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
			
			updateDate();
		}
		return contentPanel;
	}

	private JPanel getBaselinePanel() {
		if(baselinePanel == null) {
			baselinePanel = new JPanel();
			baselinePanel.setName("baselinePanel");
			baselinePanel.setBorder(BorderFactory.createEmptyBorder(0,20,20,0));
			// The radio buttons span all six columns; the time label sits in column 3, indented by
			// the 20dlu column 2.
			baselinePanel.setLayout(new FormLayout("left:pref,20dlu,left:pref,4dlu,left:pref,left:pref:grow", "center:pref,4dlu,center:pref, 4dlu, center:pref, 4dlu, center:pref"));
			
			baselinePanel.add(getLocalRadioButton(), new CellConstraints(1,1,6,1));
			baselinePanel.add(getServerRadioButton(), new CellConstraints(1,3,6,1));
			baselinePanel.add(new JLabel("Zeitpunkt:"), new CellConstraints(3,5));
			baselinePanel.add(getDateChooser(), new CellConstraints(5,5));
			
			ButtonGroup group = new ButtonGroup();
			group.add(getLocalRadioButton());
			group.add(getServerRadioButton());
			// Local is the default, matching the disabled date picker.
			getLocalRadioButton().setSelected(true);
		}
		return baselinePanel;
	}
	
	private String getExportString() {
		return isTest ? "Testausleitung" : "Referenzausleitung";
	}
	
	public boolean exportLocal() {
		return getLocalRadioButton().isSelected();
	}

	private JRadioButton getLocalRadioButton() {
		if(localRadioButton == null) {
			localRadioButton = new JRadioButton(getExportString()+ " lokal erzeugen", true);
			localRadioButton.setName("localRadioButton");
			localRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Both radio handlers revalidate the date and enable the picker only while
					// server mode is selected.
					updateDate();
					getDateChooser().setEnabled(!exportLocal());
				}});
		}
		return localRadioButton;
	}

	private JRadioButton getServerRadioButton() {
		if(serverRadioButton == null) {
			serverRadioButton = new JRadioButton(getExportString() + " am Server einplanen", false);
			serverRadioButton.setName("serverRadioButton");
			serverRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateDate();
					getDateChooser().setEnabled(!exportLocal());
				}});
		}
		return serverRadioButton;
	}
	
	/**
	 * Liefert den Datepicker zurueck
	 */
	protected JXDateTimePicker getDateChooser() {
		if(datePicker == null) {
			datePicker = new JXDateTimePicker();
			// The text field cannot be typed into, so the date changes only through the picker.
			datePicker.getEditor().setEditable(false);
			// Starts disabled because the local export is preselected.
			datePicker.setEnabled(false);
			datePicker.setName("datePicker");
			datePicker.setDate(getInitialDate());
			
			datePicker.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent pActionEvent) {
					updateDate();
				}
			});
		}
		return datePicker;
	}
	
	private Date getInitialDate() {
		 Calendar cal = Calendar.getInstance();
         // Called on any day D, for example at 15:30, this yields D+1 at 02:00:00.000.
         cal.add(Calendar.DAY_OF_YEAR, 1); //morgen um 2 Uhr in der Frueh
         cal.set(Calendar.HOUR_OF_DAY, 2);
         cal.set(Calendar.MINUTE, 0);
         cal.set(Calendar.SECOND, 0);
         cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
	
	private Date getDate() {
		return getDateChooser().getDate();
	}
	
	protected void updateDate() {
		// Valid only when strictly after the current time; a time equal to now counts as past.
		boolean validDate = (getDate().compareTo(new Date()) > 0);
		//Hintergrundfarbe zeigt an ob das eingegebene Datum gueltig ist
		getDateChooser().getEditor().setBackground(validDate ? Color.white : Color.RED);
		
		// The null check covers calls before the button bar exists; a local export enables OK
		// whatever the date.
		if(okButton != null)
			okButton.setEnabled(exportLocal() || validDate);
	}
	
	@Override
	protected JComponent buildHeader() {
		return getHeaderPanel();
	}
	
	@Override
	protected HeaderPanel getHeaderPanel() {
		if(headerPanel == null) {
			headerPanel = new HeaderPanel();
			headerPanel.setTitle((isTest ? "Testausleitungen starten" : "Referenzausleitungen starten"));
			headerPanel.setDescription("W\u00e4hlen Sie aus ob die " + getExportString() + " lokal\noder wann sie am Server erzeugt werden soll");
			headerPanel.setName("headerPanel");
			headerPanel.setIcon(ResourceUtils.getIcon("dialog.element.icon"));
		}
		return headerPanel;
	}

	protected JPanel getButtonPanel() {
		if(buttonPanel == null)	{
			buttonPanel = buildButtonBarWithOKCancel();
			buttonPanel.setName("buttonPanel");
		}
		return buttonPanel;
	}

	public Date getServerDate() {
		// Null tells the caller the export runs locally; otherwise the picked time is returned.
		return exportLocal() ? null : getDate();
	}
}
