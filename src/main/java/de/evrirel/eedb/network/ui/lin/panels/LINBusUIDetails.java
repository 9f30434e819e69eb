/*
 * Details panel for a LIN bus, built on BusUIDetails: it reuses the inherited mapping file row and
 * ECU list, and adds a row with two check boxes for KMatrix and LDF signal renaming. initialize
 * lays these out on three rows. updateContent copies the two flags from the current bus into the
 * check boxes, and the check box listeners write user clicks back to that same bus.
 */
package de.evrirel.eedb.network.ui.lin.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.ui.can.panels.BusUIDetails;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LINBusUIDetails extends BusUIDetails {

	private JLabel signalRenamingLabel;
	private JCheckBox ldfCheckBox;
	private JLabel ldfLabel;
	private JCheckBox kMatrixCheckBox;
	private JLabel kMatrixLabel;
	private JPanel signalRenamingPanel;

	@Override
	protected void initialize() {
		setCaption(resGUI.getString("CANBus.TabPane.Protocol"));
		setPanelClassification(DETAILS);
		setBorder(Borders.DIALOG_BORDER);

		// Three columns: right-aligned labels, a related gap, and a 130dlu column that is the only
		// one growing horizontally. Content rows 1, 3 and 5 are separated by paragraph gaps, and
		// only row 5, which holds the ECU list, grows vertically.
		this.setLayout(new FormLayout(
				new ColumnSpec[] {
						ColumnSpec.decode("right:default"),
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("130dlu:grow(0.5)"), },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC,
						FormFactory.PARAGRAPH_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.PARAGRAPH_GAP_ROWSPEC,
						RowSpec.decode("fill:default:grow(1.0)"), }));

		// first line (mapping file)
		this.add(getMappingFileLabel(), new CellConstraints(1, 1));
		this.add(getMappingFileText(), new CellConstraints(3, 1));

		// second line (LDF und KMatrix)
		this.add(getSignalRenamingPanel(), new CellConstraints(1, 3, 3, 1));

		// third line (ECU Table)
		this.add(getEcuListPanel(), new CellConstraints(1, 5, 3, 1));
	}

	@Override
	protected void updateContent() {
		// Abbruch, wenn bisher kein Bus-Objekt vorhanden ist
		if (getBus() == null) {
			// Without a bus nothing is refreshed, so the check boxes keep their previous state.
			return;
		}

		// The casts below require the current bus to be a LINBus and throw ClassCastException
		// otherwise. setSelected raises no ActionEvent, so refreshing the boxes does not write the
		// flags back.
		updateMappingContent();
		
		// update LDF CheckBox
		getLDFCheckBox().setSelected(((LINBus) getBus()).isAdditionalLDFActive());

		// update KMatrix CheckBox
		getKMatrixCheckBox().setSelected(((LINBus) getBus()).isAdditionalKMatrixActive());

	}

	// GUI Elemente
	protected JLabel getLDFLabel() {
		if (ldfLabel == null) {
			ldfLabel = new JLabel();
			ldfLabel.setText(resGUI.getString("LINBus.Label.LDFLabel"));
			ldfLabel.setName("LDFLabel");
		}
		return ldfLabel;
	}

	protected JLabel getKMatrixLabel() {
		if (kMatrixLabel == null) {
			kMatrixLabel = new JLabel();
			kMatrixLabel.setText(resGUI.getString("LINBus.Label.KMatrixLabel"));
			kMatrixLabel.setName("KMatrixLabel");
		}
		return kMatrixLabel;
	}

	protected JLabel getSignalRenamingLabel() {
		if (signalRenamingLabel == null) {
			signalRenamingLabel = new JLabel();
			signalRenamingLabel.setText(resGUI
					.getString("LINBus.Label.SignalRenamingLabel"));
			signalRenamingLabel.setName("SignalRenamingLabel");
		}
		return signalRenamingLabel;
	}

	protected JCheckBox getKMatrixCheckBox() {
		if (kMatrixCheckBox == null) {
			kMatrixCheckBox = new JCheckBox();
			// Runs only on user clicks. It casts getBus() to LINBus without a null check, so a bus
			// must already be set on this panel when the box is clicked.
			kMatrixCheckBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					((LINBus)getBus()).setAdditionalKMatrix(kMatrixCheckBox.isSelected());
				}
			});
			kMatrixCheckBox.setText("");// $NON-NLS-1$
			kMatrixCheckBox.setName("KMatrixCheckBox");
		}
		return kMatrixCheckBox;
	}

	protected JCheckBox getLDFCheckBox() {
		if (ldfCheckBox == null) {
			ldfCheckBox = new JCheckBox();
			// Same pattern as the KMatrix box, storing the selection through setAdditionalLDF.
			ldfCheckBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					((LINBus)getBus()).setAdditionalLDF(ldfCheckBox.isSelected());
				}
			});
			ldfCheckBox.setText("");// $NON-NLS-1$
			ldfCheckBox.setName("LDFCheckBox");
		}
		return ldfCheckBox;
	}

	/**
	 * This method initializes signalRenamingPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getSignalRenamingPanel() {
		if (signalRenamingPanel == null) {
			signalRenamingPanel = new JPanel();
			signalRenamingPanel.setName("signalRenamingPanel");// $NON-NLS-1$
			// Nine columns: the section label in column 1, then the KMatrix label and box in
			// columns 3 and 5 and the LDF label and box in columns 7 and 9. Unrelated gaps
			// separate the groups, and related gaps sit between each label and its box.
			signalRenamingPanel.setLayout(new FormLayout(
					new ColumnSpec[] {
							ColumnSpec.decode("right:default"),
							FormFactory.UNRELATED_GAP_COLSPEC,
							FormFactory.DEFAULT_COLSPEC,
							FormFactory.RELATED_GAP_COLSPEC,
							FormFactory.DEFAULT_COLSPEC,
							FormFactory.UNRELATED_GAP_COLSPEC,
							FormFactory.DEFAULT_COLSPEC,
							FormFactory.RELATED_GAP_COLSPEC,
							FormFactory.DEFAULT_COLSPEC, },
					new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, }));
			signalRenamingPanel.add(getSignalRenamingLabel(), new CellConstraints(1, 1));
			signalRenamingPanel.add(getKMatrixLabel(), new CellConstraints(3, 1));
			signalRenamingPanel.add(getKMatrixCheckBox(), new CellConstraints(5, 1));
			signalRenamingPanel.add(getLDFLabel(), new CellConstraints(7, 1));
			signalRenamingPanel.add(getLDFCheckBox(), new CellConstraints(9, 1));
		}
		return signalRenamingPanel;
	}
}
