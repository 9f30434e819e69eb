/*
 * Wizard step that asks the user for a signal length. The OK button starts disabled, and a key
 * listener enables it only while the integer field holds a value. Pressing OK stores the length in
 * the context and continues with SVASearchStructure4SignalState. process() returns
 * userInteractionNeeded, so the step waits for input.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.searchstructure;

import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Signallänge für Signal einlesen
 * 
 */
public class SVASearchStruct4SignalLengthState extends SVAReceiveElementsState {

	/**
	 * Kontruktor.
	 * 
	 * @param context
	 */
	public SVASearchStruct4SignalLengthState(SVAContext context) {
		super(context);
	}

	/** {@inheritDoc} */
	@Override
	protected SVAResult process() {

		JLabel label = new JLabel("Signal Länge:");
		label.setName("signalLength");

		final JIntegerValidatingField signalLengthTextField = new JIntegerValidatingField();
		
		final JButton button = new JButton("OK");
		button.setName("OKButton");
		// Stays disabled until a key release leaves a valid integer in the field.
		button.setEnabled(false);
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// getValue can be null, but the button is enabled only when the last key release
				// found a value.
				int signalLength = signalLengthTextField.getValue();
				context.setSignalLength(signalLength);
				context.setNextState(new SVASearchStructure4SignalState(context));
			}
		});
		
		signalLengthTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Checked on every key release, so clearing or spoiling the input disables OK
				// again.
				if (signalLengthTextField.getValue() != null) {
					button.setEnabled(true);
				} else {
					button.setEnabled(false);
				}
			}
		});
		signalLengthTextField.setName("signalLengthTextField");
		
		JPanel readSignalLengthPanel = new JPanel();
		readSignalLengthPanel.setName("readSignalLengthPanel");
		readSignalLengthPanel.add(label);
		readSignalLengthPanel.add(signalLengthTextField);

		setHeader("Signallänge Eingabe", "Bitte eine Signallänge eingeben");
		setContentPanel(readSignalLengthPanel);
		setButtons(new JButton[] { button });
		return userInteractionNeeded("Pflege Signallänge erforderlich");
	}
}
