/*
 * Builds the read-only triggering view of a communication port requirement. The constructor lays
 * out a JGoodies form with two blocks: message-triggering fields (send type, cycle times, inhibit
 * time, repetitions) on the left, and signal-triggering fields plus the missing-scope display on
 * the right, with an accept button below. setElement must run before the accept button or
 * updateTaskStatus is used, because both read the element it stores. Every field is created lazily
 * once and then shared, so getSVAPanel4SVAPilot moves the timing fields into a separate editable
 * panel instead of copying them.
 */
package de.evrirel.eedb.network.ui.sbt.panels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.text.JBigDecimalValidatingField;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AdditionalCommunicationPortPanel extends
	AbstractAdditionalPortPanel
{

	/**
	 * Every label text in this panel is looked up by key in this shared bundle; a missing key
	 * makes getString throw MissingResourceException.
	 */
	protected static final ResourceBundle resGUI = GUIResources.getBundle();

	/**
	 * Requirement last passed to setElement; it is null until then, and a later null argument
	 * leaves it unchanged. The accept listener and updateTaskStatus read and change its task
	 * status.
	 */
	protected CommunicationPortRequirement element;

	/**
	 * Send type text, shown right-aligned; nothing in this class ever makes it editable.
	 */
	private javax.swing.JTextField sendTypeField;
	/**
	 * Cycle time in ms; it is read-only here but becomes enabled and editable once
	 * getSVAPanel4SVAPilot has taken it.
	 */
	private de.tellevo.swing.text.JBigDecimalValidatingField cycleTimeField;
	/**
	 * Classpath location of the icon shown by the error label.
	 */
	private static final String ICON_ERROR_PATH = "/Icons/error.gif";
	private JLabel errorLabel;
	private de.tellevo.swing.text.JBigDecimalValidatingField cycleTimeFastField;
	private de.tellevo.swing.text.JBigDecimalValidatingField inhibitTimeField;
	/**
	 * Repetition count as a whole number, unlike the three decimal time fields.
	 */
	private de.tellevo.swing.text.JIntegerValidatingField nrOfRepetitionField;
	private javax.swing.JTextField activeRepetitionField;
	private javax.swing.JTextField inactiveValueField;

	protected javax.swing.JComponent triggeringSeparator;
	/**
	 * Created lazily so that the label can carry a tooltip from the bundle.
	 */
	private javax.swing.JLabel activeRepetitionLabel;
	private javax.swing.JButton acceptButton;

	/**
	 * Defines the JLabel object holding the list of scopes of the element which
	 * are not defined in the scope model.
	 */
	private JLabel missingScopesLabel;
	/**
	 * Defines the Separator component (title + line) for above label
	 */
	private JComponent missingScopeSeparator;

	/**
	 * Creates a jpanel
	 */
	public AdditionalCommunicationPortPanel()
	{
		// Eleven columns form two label/field/unit blocks (columns 1, 3, 5 and 7, 9, 11) split by
		// a 14dlu spacer in column 6. Odd rows hold content and even rows are gaps or spacers, so
		// row 7 is the cycle time line and row 15 holds the button panel.
		super(new FormLayout(
			new ColumnSpec[]
			{ ColumnSpec.decode("left:pref"),
			ColumnSpec.decode("14dlu"),
			ColumnSpec.decode("100dlu:grow(2.0)"),
			FormFactory.RELATED_GAP_COLSPEC,
			ColumnSpec.decode("left:pref:grow"),
			ColumnSpec.decode("14dlu"),
			ColumnSpec.decode("left:pref"),
			ColumnSpec.decode("14dlu"),
			ColumnSpec.decode("100dlu:grow(2.0)"),
			FormFactory.RELATED_GAP_COLSPEC,
			ColumnSpec.decode("left:pref:grow")
		},
			new RowSpec[]
			{ RowSpec.decode("center:pref"),
			RowSpec.decode("14dlu"),
			RowSpec.decode("center:pref"), // Botschaftstriggerings
			FormFactory.RELATED_GAP_ROWSPEC,
			RowSpec.decode("center:pref"), // Sendetyp
			FormFactory.RELATED_GAP_ROWSPEC,
			RowSpec.decode("center:pref"), // Zykluszeit
			FormFactory.RELATED_GAP_ROWSPEC,
			RowSpec.decode("center:pref"), // Zykluszeit sehr schnell
			FormFactory.RELATED_GAP_ROWSPEC,
			RowSpec.decode("center:pref"), // Sperrzeit
			FormFactory.RELATED_GAP_ROWSPEC,
			RowSpec.decode("center:pref"), // Anzahl Wiederholungen
			
			RowSpec.decode("14dlu"),
			RowSpec.decode("center:pref"),
			FormFactory.RELATED_GAP_ROWSPEC,
		}));

		// Constraint strings read column,row[,width,height]; the explanation starts at column 1
		// and spans eight columns, across the left block and the right block's label.
		add(new JLabel(resGUI.getString("SBTRequirementUITriggerings.Explanation")),
					"1,1,8,1");

		JLabel msgTrigHead = new JLabel(
			resGUI.getString("SBTRequirementUITriggerings.BotschaftsTriggerings"));
		// The bold heading is derived from the panel's current font, so it keeps the family and
		// size.
		msgTrigHead.setFont(getFont().deriveFont(Font.BOLD));
		add(msgTrigHead, "1,3");

		add(new JLabel(resGUI.getString("SBTRequirementUITriggerings.SendType")),
					"1,5");
		add(getSendTypeField(), "3,5");

		add(new JLabel(resGUI.getString("SBTRequirementUITriggerings.CycleTime")),
					"1,7");
		add(getCycleTimeField(), "3,7");
		// Unit labels sit in column 5, beside each time field.
		add(new JLabel(resGUI.getString("SBTRequirementUITriggerings.ms")), "5,7");
		add(new JLabel(
			resGUI.getString("SBTRequirementUITriggerings.CycleTimeFast")), "1,9");
		add(getCycleTimeFastField(), "3,9");
		add(new JLabel(resGUI.getString("SBTRequirementUITriggerings.ms")), "5,9");

		add(new JLabel(resGUI.getString("SBTRequirementUITriggerings.InhibitTime")),
					"1,11");
		add(getInhibitTimeField(), "3,11");
		add(new JLabel(resGUI.getString("SBTRequirementUITriggerings.ms")), "5,11");

		add(new JLabel(
			resGUI.getString("SBTRequirementUITriggerings.NrOfRepetition")), "1,13");
		add(getNrOfRepetitionField(), "3,13");

		JLabel sigTrigHead = new JLabel(resGUI.getString("SBTRequirementUITriggerings.SignalTriggerings"));
		sigTrigHead.setFont(getFont().deriveFont(Font.BOLD));
		add(sigTrigHead, "7,3");
		// The signal-triggering block starts in column 7, with its heading on row 3 level with the
		// message heading.
		add(getActiveRepititionLabel(), "7,5");
		add(getActiveRepetitionField(), "9,5");
		add(new JLabel(resGUI.getString("SBTRequirementUITriggerings.ms")),
					"11,5");
		add(new JLabel(resGUI.getString("SBTRequirementUITriggerings.InactiveValue")),
					"7,7");
		add(getInactiveValueField(), "9,7");

		// The missing-scope separator and label fill rows 11 and 13 of the right block, spanning
		// columns 7 to 9.
		add(getMissingScopeSeparator(), "7,11,3,1");
		add(getMissingScopesLabel(), "7,13,3,1");

		// The accept button sits in a JPanel with the default FlowLayout, which keeps the button
		// at its preferred 100x20 size inside the three-column cell.
		JPanel panel = new JPanel();
		panel.setName("panel");
		panel.add(getAcceptButton(), null);

		add(panel, "1,15,3,1");
	}

	/**
	 * Builds a new four-row panel holding the cycle time, fast cycle time, inhibit time and
	 * repetition fields for the SVA pilot, optionally with the error label to the right of the
	 * cycle time. These are the same component instances as in this panel, and Swing gives a
	 * component only one parent, so adding them here removes them from this panel.
	 */
	public JPanel getSVAPanel4SVAPilot(final boolean addErrorLabel)
	{
		JPanel panel = new JPanel();
		panel.setName("cycleTimePanel");
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		// Seven columns: label, spacer, 100dlu field, gap, 20dlu unit, gap, and a growing column
		// for the error label; content sits on rows 1, 3, 5 and 7.
		panel.setLayout(new FormLayout(new ColumnSpec[]
		{ ColumnSpec.decode("left:pref"), ColumnSpec.decode("14dlu"),
			ColumnSpec.decode("100dlu"), FormFactory.RELATED_GAP_COLSPEC,
			ColumnSpec.decode("20dlu"), FormFactory.RELATED_GAP_COLSPEC,
			ColumnSpec.decode("left:pref:grow(1.0)") },
			new RowSpec[] { RowSpec.decode("center:pref"), FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("center:pref"), FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("center:pref"), FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("center:pref"), FormFactory.RELATED_GAP_ROWSPEC }));

		panel.add(new JLabel(resGUI.getString("SBTRequirementUITriggerings.CycleTime")),
			"1,1");
		panel.add(getCycleTimeField(), "3,1");
		panel.add(new JLabel(resGUI.getString("SBTRequirementUITriggerings.ms")), "5,1");
		if (addErrorLabel)
		{
			panel.add(getErrorLabel(), new CellConstraints(7, 1));
		}

		panel.add(new JLabel(resGUI.getString("SBTRequirementUITriggerings.CycleTimeFast")),
			"1,3");
		panel.add(getCycleTimeFastField(), "3,3");
		panel.add(new JLabel(resGUI.getString("SBTRequirementUITriggerings.ms")), "5,3");

		panel.add(new JLabel(resGUI.getString("SBTRequirementUITriggerings.InhibitTime")),
			"1,5");
		panel.add(getInhibitTimeField(), "3,5");
		panel.add(new JLabel(resGUI.getString("SBTRequirementUITriggerings.ms")), "5,5");

		panel.add(new JLabel(resGUI.getString("SBTRequirementUITriggerings.NrOfRepetition")),
			"1,7");
		panel.add(getNrOfRepetitionField(), "3,7");

		// The fields are created disabled and read-only for display; here they are switched to
		// editable for the pilot, and the change stays on the shared instances.
		JTextField modifiableElements[] =
		{ getCycleTimeField(), getCycleTimeFastField(), getInhibitTimeField(),
			getNrOfRepetitionField() };

		for (JTextField textField : modifiableElements)
		{
			textField.setEnabled(true);
			textField.setEditable(true);
		}

		return panel;
	}

	/**
	 * This method initializes acceptButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getAcceptButton()
	{
		if (acceptButton == null)
		{
			// The button is created once and the listener is attached only at creation, so
			// repeated calls never add a second listener.
			acceptButton = new JButton("Erledigt");
			acceptButton.setName("acceptButton");
			acceptButton.setPreferredSize(new java.awt.Dimension(100, 20));
			acceptButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						// A press is ignored while the requirement is confirmed but more is to do.
						if (element.getTaskStatus() == AbstractRequirement.TaskStatus.CONFIRMED_BUT_MORE_TODO)
							return;

						// Update status
						element.setTaskStatus(element.getTaskStatus().isTransferDone() ? AbstractRequirement.TaskStatus.FINISHED
							: AbstractRequirement.TaskStatus.TRIGGERING_DONE_MORE_TODO);
						// The status change is committed through the factory before the button is
						// refreshed. For example, with the transfer already done the status
						// becomes FINISHED, otherwise TRIGGERING_DONE_MORE_TODO, and either value
						// makes updateTaskStatus disable the button.
						getFactory().commitAndResume();
						updateTaskStatus();
					}
					catch (Exception ex)
					{
						// Reload values
						getFactory().revertAndResume(true);
					}
				}
			});
		}
		return acceptButton;
	}

	/**
	 * Disables or enables the accept button depending on the given taskstatus.
	 * If the current status is <code>confirmedButTodo</code> the button is
	 * disabled.
	 */
	@Override
	public void updateTaskStatus()
	{
		// Example: a sending requirement whose status is none of the four listed keeps the button
		// enabled, while a receiving one is disabled whatever its status.
		if (!element.isReceiving()
			&& element.getTaskStatus() != AbstractRequirement.TaskStatus.TRIGGERING_DONE_MORE_TODO
			&& element.getTaskStatus() != AbstractRequirement.TaskStatus.FINISHED
			&& element.getTaskStatus() != AbstractRequirement.TaskStatus.CONFIRMED_BUT_MORE_TODO
			&& element.getTaskStatus() != AbstractRequirement.TaskStatus.MORE_TODO)
		{

			// Only when the task is not receiving and its status is none of
			// triggering done, finished, confirmed but more todo or more todo
			getAcceptButton().setEnabled(true);
		}
		else
		{
			getAcceptButton().setEnabled(false);
		}
	}

	public javax.swing.JTextField getSendTypeField()
	{
		// Each getter from here on creates its component on the first call and returns that same
		// instance afterwards, so the constructor and getSVAPanel4SVAPilot share them.
		if (sendTypeField == null)
		{
			sendTypeField = new javax.swing.JTextField();
			sendTypeField.setName("sendTypeField");
			sendTypeField.setEditable(false);
			sendTypeField.setEnabled(false);
			sendTypeField.setHorizontalAlignment(JTextField.RIGHT);
		}
		return sendTypeField;
	}

	/**
	 * This method initializes cycleTimeField
	 * 
	 * @return de.tellevo.swing.text.JBigDecimalValidatingField
	 */
	public JBigDecimalValidatingField getCycleTimeField()
	{
		if (cycleTimeField == null)
		{
			// The bounds are 0 and Integer.MAX_VALUE, expressed as BigDecimal for the decimal
			// field.
			cycleTimeField = new JBigDecimalValidatingField(BigDecimal.ZERO,
				BigDecimal.valueOf(Integer.MAX_VALUE));
			cycleTimeField.setName("cycleTimeField");
			cycleTimeField.setEditable(false);
			cycleTimeField.setEnabled(false);
			cycleTimeField.setHorizontalAlignment(JTextField.RIGHT);
		}
		return cycleTimeField;
	}

	/**
	 * This method initializes cycleTimeFastField
	 * 
	 * @return de.tellevo.swing.text.JBigDecimalValidatingField
	 */
	public JBigDecimalValidatingField getCycleTimeFastField()
	{
		if (cycleTimeFastField == null)
		{
			cycleTimeFastField = new JBigDecimalValidatingField(BigDecimal.ZERO,
				BigDecimal.valueOf(Integer.MAX_VALUE));
			cycleTimeFastField.setName("cycleTimeFastField");
			cycleTimeFastField.setEditable(false);
			cycleTimeFastField.setEnabled(false);
			cycleTimeFastField.setHorizontalAlignment(JTextField.RIGHT);
		}
		return cycleTimeFastField;
	}

	/**
	 * This method initializes inhibitTimeField
	 * 
	 * @return de.tellevo.swing.text.JBigDecimalValidatingField
	 */
	public JBigDecimalValidatingField getInhibitTimeField()
	{
		if (inhibitTimeField == null)
		{
			// Same bounds as the cycle-time fields, built with the BigDecimal constructors instead
			// of valueOf.
			inhibitTimeField = new JBigDecimalValidatingField(new BigDecimal(0),
				new BigDecimal(Integer.MAX_VALUE));
			inhibitTimeField.setName("inhibitTimeField");
			inhibitTimeField.setEditable(false);
			inhibitTimeField.setEnabled(false);
			inhibitTimeField.setHorizontalAlignment(JTextField.RIGHT);
		}
		return inhibitTimeField;
	}

	/**
	 * This method initializes nrOfRepetitionField
	 * 
	 * @return de.tellevo.swing.text.JIntegerValidatingField
	 */
	public JIntegerValidatingField getNrOfRepetitionField()
	{
		if (nrOfRepetitionField == null)
		{
			// Integer field with the same 0 to Integer.MAX_VALUE bounds.
			nrOfRepetitionField = new JIntegerValidatingField(Integer.valueOf(0),
				Integer.valueOf(Integer.MAX_VALUE));
			nrOfRepetitionField.setName("nrOfRepetitionField");
			nrOfRepetitionField.setEditable(false);
			nrOfRepetitionField.setEnabled(false);
			nrOfRepetitionField.setHorizontalAlignment(JTextField.RIGHT);
		}
		return nrOfRepetitionField;
	}

	public JTextField getActiveRepetitionField()
	{
		if (activeRepetitionField == null)
		{
			activeRepetitionField = new javax.swing.JTextField();
			activeRepetitionField.setName("activeRepetitionField");
			activeRepetitionField.setEditable(false);
			activeRepetitionField.setEnabled(false);
			activeRepetitionField.setHorizontalAlignment(JTextField.RIGHT);
		}
		return activeRepetitionField;
	}

	public javax.swing.JTextField getInactiveValueField()
	{
		if (inactiveValueField == null)
		{
			inactiveValueField = new javax.swing.JTextField();
			inactiveValueField.setName("inactiveValueField");
			inactiveValueField.setEditable(false);
			inactiveValueField.setEnabled(false);
			inactiveValueField.setHorizontalAlignment(JTextField.RIGHT);
		}
		return inactiveValueField;
	}

	/**
	 * This method initializes activeRepetitionLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getActiveRepititionLabel()
	{
		if (activeRepetitionLabel == null)
		{
			// Both the label text and the tooltip come from the bundle.
			activeRepetitionLabel = new javax.swing.JLabel(resGUI.getString("SBTRequirementUITriggerings.ActiveRepetition"));
			activeRepetitionLabel.setToolTipText(resGUI.getString("SBTRequirementUITriggerings.ActiveRepetitionTT"));
		}
		return activeRepetitionLabel;
	}

	/**
	 * This method initializes triggeringSeparator
	 * 
	 * @return javax.swing.JComponent
	 */
	private JComponent getTriggeringSeparator()
	{
		if (triggeringSeparator == null)
		{
			// Titled separator from the JGoodies factory; the constructor does not add it, and it
			// is handed out only through getSeparator.
			triggeringSeparator = DefaultComponentFactory.getInstance()
				.createSeparator(resGUI.getString("SBTRequirementUITriggerings.Seperator"));
			triggeringSeparator.setName("triggeringSeparator");
		}
		return triggeringSeparator;
	}

	@Override
	public Component getSeparator()
	{
		return getTriggeringSeparator();
	}

	@Override
	public void setElement(AbstractPortRequirement _element)
	{
		// A null element is ignored, so the previous element and all field texts stay as they
		// were.
		if (_element == null)
		{
			return;
		}
		// The cast requires a CommunicationPortRequirement; any other subtype throws
		// ClassCastException.
		element = (CommunicationPortRequirement) _element;
		getSendTypeField().setText(element.getSendType());
		// Null values show as empty text; cycle times use toPlainString, so a value of 1E+2
		// appears as 100 rather than in exponent notation.
		getCycleTimeField().setText(
			element.getCycleTime() != null ? element.getCycleTime().toPlainString() : "");
		getCycleTimeFastField().setText(
			element.getCycleTimeFast() != null ? element.getCycleTimeFast().toPlainString()
				: "");
		getInhibitTimeField().setText(
			element.getInhibitTime() != null ? element.getInhibitTime().toString() : "");
		getNrOfRepetitionField().setText(
			element.getNrOfRepetition() != null ? element.getNrOfRepetition().toString()
				: "");
		getActiveRepetitionField().setText(
			element.getActiveRepetitions() != null ? element.getActiveRepetitions().toString()
				: "");
		getInactiveValueField().setText(
			element.getInactiveValue() != null ? element.getInactiveValue().toString() : null);
	}

	/**
	 * Gets the separator which shows that the there are scopes which are not included in
	 * the scope model.
	 * 
	 * @return The created separator
	 */
	protected JComponent getMissingScopeSeparator()
	{
		if (missingScopeSeparator == null)
		{
			// The title uses an SBTRequirementUITransfers key rather than the triggerings keys
			// used elsewhere in this panel.
			missingScopeSeparator = DefaultComponentFactory.getInstance()
				.createSeparator(resGUI.getString("SBTRequirementUITransfers.SepScopes"));
			missingScopeSeparator.setName("missingScopeSeparator");
		}
		return missingScopeSeparator;
	}

	/**
	 * @return the missingScopesLabel
	 */
	public JLabel getMissingScopesLabel()
	{
		if (missingScopesLabel == null)
		{
			// Starts with a fixed literal text rather than a bundle string.
			missingScopesLabel = new JLabel("Keine");
		}
		return missingScopesLabel;
	}

	@Override
	public JLabel getMissingLabel()
	{
		// Gives the superclass the same label instance that the constructor placed in row 13.
		return getMissingScopesLabel();
	}

	/**
	 * @return the errorLabel
	 */
	public JLabel getErrorLabel()
	{
		if (errorLabel == null)
		{
			// The constructor never adds this label; only getSVAPanel4SVAPilot places it, when
			// asked to. Its text is a fixed literal and its icon is loaded from ICON_ERROR_PATH on
			// the classpath.
			errorLabel = new JLabel("Zykluszeit zu gering!");
			errorLabel.setName("errorLabel");
			errorLabel.setIcon(new ImageIcon(getClass().getResource(ICON_ERROR_PATH)));
		}
		return errorLabel;
	}
}
