/*
 * Shows why an element's identifier did not fit the expected identifier type, using the source and
 * expected class carried by a WrongKindOfIdentifierException, and asks for a replacement value in
 * a hex field. The constructor builds the message text first, and that step also fixes the field's
 * upper bound, so the field must be created later, in buildContent. Each component is created
 * lazily, once, by its getter. The OK button hands off to the dialog's accept handling, and the
 * caller then reads the entered value through getMethodIdentifier.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.AbstractDialog;

import de.evrirel.eedb.network.exchange.service.importing.fibex.AbstractXMLElement;
import de.evrirel.eedb.network.exchange.service.importing.identifier.MethodOfFieldIdentifier;
import de.evrirel.eedb.network.exchange.service.importing.identifier.NotificationOfFieldIdentifier;
import de.evrirel.eedb.network.exchange.service.importing.identifier.WrongKindOfIdentifierException;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class EditMethodIdentifierDialog extends AbstractDialog {
	private JIntegerHexField	identifierField;
	private JLabel						identifierLabel;
	private JTextArea						errorTextArea;
	private JPanel						buttonPanel;
	private JButton						buttonOK;
	
	private String						errorText;
	private WrongKindOfIdentifierException	wkoiE;
	/**
	 * Set only as a side effect of getErrorText, and it stays null until the constructor has run
	 * that method.
	 */
	private Integer						maxValue;
	
	public EditMethodIdentifierDialog(Frame owner, WrongKindOfIdentifierException wkoiE) {
		super(owner, "Neue ID eingeben");
		this.wkoiE = wkoiE;
		// This must run here, before buildContent, because getErrorText also computes maxValue,
		// which the identifier field reads when it is created.
		this.errorText = getErrorText();
	}

	@Override
	protected JComponent buildContent() {
		JPanel panel = new JPanel();
		panel.setName("MainPanel");
		
		// The grid has five columns and seven rows. Content sits in columns 2 to 4 on rows 2, 4
		// and 6, and the outer default columns and rows frame it at the edges.
		FormLayout layout = new FormLayout(
				new ColumnSpec[] {	FormFactory.DEFAULT_COLSPEC,		// links
														ColumnSpec.decode("fill:pref:grow(1.0)"),		// Label mittig
														FormFactory.RELATED_GAP_COLSPEC,
														ColumnSpec.decode("fill:pref:grow(1.0)"),		// Spalte mit Eingabefeldern
														FormFactory.DEFAULT_COLSPEC },	// rechts
				new RowSpec[] {		FormFactory.DEFAULT_ROWSPEC,
														RowSpec.decode("fill:pref:none"),		// Reihe für den Errortext
														FormFactory.RELATED_GAP_ROWSPEC,
														RowSpec.decode("fill:pref:none"),		// Textextfeld fuer die ID Eingabe
														FormFactory.RELATED_GAP_ROWSPEC,
														RowSpec.decode("center:pref:none"),	// Button fuer die Eingabe (OK)
														FormFactory.DEFAULT_ROWSPEC });
		panel.setLayout(layout);
		
		CellConstraints cc = new CellConstraints();
		// The error text and the button panel span columns 2 to 4, while the label and the input
		// field share row 4 on either side of the gap column.
		panel.add(getErrorTextField(), cc.xyw(2, 2, 3));
		panel.add(getMethodIdentifierLabel(), cc.xy(2, 4));
		panel.add(getMethodIdentifierField(), cc.xy(4, 4));
		panel.add(getButtonPanel(), cc.xyw(2, 6, 3));
		
		return panel;
	}
	
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setName("ButtonPanel");
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(getOKButton());
		}
		
		return buttonPanel;
	}
	
	private JIntegerHexField getMethodIdentifierField() {
		if (identifierField == null) {
			identifierField = new JIntegerHexField();
			identifierField.setName("MethodIdentifierField");
			// Limits input to 0 through maxValue, which depends on the expected identifier type.
			identifierField.setMaxValue(maxValue);
			identifierField.setMinValue(0);
		}
		
		return identifierField;
	}
	
	private JLabel getMethodIdentifierLabel() {
		if (identifierLabel == null) {
			identifierLabel = new JLabel("ID");
			identifierLabel.setName("MethodIdentifierLabel");
		}
		
		return identifierLabel;
	}
	
	private JTextArea getErrorTextField() {
		if (errorTextArea == null) {
			// The area is 7 rows by 40 columns and read-only, so the multi-line explanation shows
			// in full but cannot be edited.
			errorTextArea = new JTextArea(7, 40);
			errorTextArea.setName("ErrorLabel");
			errorTextArea.setText(errorText);
			errorTextArea.setEditable(false);
		}
		
		return errorTextArea;
	}
	
	private JButton getOKButton() {
		if (buttonOK == null) {
			buttonOK = new JButton("OK");
			buttonOK.setName("OkButton");
			
			buttonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Accepting the dialog is left to AbstractDialog, and the entered number is
					// read afterwards through getMethodIdentifier.
					doAccept();
				}
			});
		}
		
		return buttonOK;
	}
	
	private String getErrorText() {
		// The element name stays empty unless the exception's source is an AbstractXMLElement.
		String elementName = "";
		
		if (wkoiE.getSource() instanceof AbstractXMLElement) {
			elementName = wkoiE.getSource().getShortName();
		}
		String text = "Der Identifier im Element \"" +  elementName + "\" (Typ: " + wkoiE.getSource().getClass().getSimpleName() + ") passt nicht zu den \n" +
		  							"Richtlinien des Identifiertyps \"" + wkoiE.getExpected().getSimpleName() + "\".\n";
		
		int bitLength;
		// Only these two expected identifier kinds ask for a 10-bit middle part; every other kind
		// asks for a 14-bit trailing part.
		if (MethodOfFieldIdentifier.class.equals(wkoiE.getExpected()) || NotificationOfFieldIdentifier.class.equals(wkoiE.getExpected())) {
			text += "Das Prefix und Suffix ist durch die Art des Identifiers vorgegeben.\n" +
							  "Bitte geben Sie den mittleren Teil des Identifiers ein (max 10Bit)";
			bitLength = 10;
		}
		
		else {
			text += "Das Prefix ist durch die Art des Identifiers vorgegeben.\n" +
							  "Bitte geben Sie den hinteren Teil des Identifiers ein (max 14Bit)";
			bitLength = 14;
		}
		
		// The largest value for the bit width: 2^10 - 1 = 1023 or 2^14 - 1 = 16383. Math.pow is
		// exact for these powers, so the cast loses nothing.
		maxValue = (int) (Math.pow(2, bitLength) - 1);
		
		return text;
	}
	
	public Integer getMethodIdentifier() {
		// Returns whatever number the hex field currently holds, within the bounds set when the
		// field was created.
		return getMethodIdentifierField().getNumber();
	}
}
