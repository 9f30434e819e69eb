/*
 * Swing panel that shows and edits one LIN bus: parameter and schedule reference pickers, a header
 * plus one row per bus master with an export checkbox, and three comment text areas, each with its
 * own enable checkbox. setModel stores the bus and calls updateContent, which rebuilds the master
 * rows, binds both pickers with the current editability and copies the three comment texts and
 * flags into the widgets. Edits go straight back to the bus through listeners that are attached
 * when each widget is lazily created. Master export checkboxes are enabled or disabled according
 * to how many rows are checked, both on rebuild and through the public calculatePanelsEditability.
 */
package de.evrirel.eedb.network.ui.lin.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINBusMasterEntry;
import de.evrirel.eedb.network.ui.common.ConfigurableToOnePanel;
import de.evrirel.eedb.network.ui.controller.UIController;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LINBusUILDF extends CaptionPanel {
	/**
	 * Loaded once for the class; a missing key in the GUI bundle makes getString throw
	 * MissingResourceException.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	/**
	 * Stays null until setModel; the comment listeners and updateContent check it before touching
	 * the bus.
	 */
	private LINBus linBus = null;
	private ConfigurableToOnePanel schedulePanel;
	private ConfigurableToOnePanel parameterPanel;
	//Table header
	private JLabel masterLabel = null;
	private JLabel busMasterNamelbl = null;
	private JLabel exportAktivlbl = null;
	private JLabel linBusNameLabel = null;
	private JLabel noMasterLabel = null;

	//Description
	private final JCheckBox[] descriptionFlags = new JCheckBox[3];
	/**
	 * Slots 0 to 2 map to comment one, two and three; initialize fills all three, and
	 * updateContent relies on that because it dereferences them without a null check.
	 */
	private final JTextArea[] descriptionTexts = new JTextArea[3];
	private JPanel masterEntryEmptyPanel;

	public LINBusUILDF() {
		initialize();
		setName("LINBusUIDetails");
	}

	/**
	 * The text area is created once per index and then reused, but every call wraps it in a new
	 * scroll pane. Writing back happens on keyReleased only, so setText from updateContent does
	 * not push text back into the bus.
	 */
	private Component getScrollableDescriptionText(final int i) {
		if (descriptionTexts[i] == null) {
			descriptionTexts[i] = new JTextArea();
			descriptionTexts[i].setName("descriptionTexts" + i);
			descriptionTexts[i].setFont(new Font("Courier New", Font.BOLD, 12));
			descriptionTexts[i].setLineWrap(true);
			descriptionTexts[i].addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(final KeyEvent e) {
					if (linBus != null) {
						switch (i) {
						case 0:
							linBus.setCommentOneText(descriptionTexts[i].getText());
							break;
						case 1:
							linBus.setCommentTwoText(descriptionTexts[i].getText());
							break;
						case 2:
							linBus.setCommentThreeText(descriptionTexts[i].getText());
							break;
						}
					}
				}
			});
		}
		final JScrollPane scroll = new JScrollPane();
		scroll.setName("scroll");
		scroll.setViewportView(descriptionTexts[i]);
		return scroll;
	}

	/**
	 * Unlike key events, a ChangeListener also fires on programmatic setSelected, so loading a bus
	 * in updateContent writes the same flag value straight back to it.
	 */
	private Component getDescriptionFlag(final int i) {
		if (descriptionFlags[i] == null) {
			descriptionFlags[i] = new JCheckBox();
			descriptionFlags[i].setName("descriptionFlags" + i);
			descriptionFlags[i].addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(final ChangeEvent e) {
					// Like the text listener, this checks for a null bus, since rollover and arm
					// changes can fire before any bus is set.
					if (linBus == null) {
						return;
					}
					switch (i) {
					case 0:
						linBus.setCommentOneActive(descriptionFlags[i].isSelected());
						break;
					case 1:
						linBus.setCommentTwoActive(descriptionFlags[i].isSelected());
						break;
					case 2:
						linBus.setCommentThreeActive(descriptionFlags[i].isSelected());
						break;
					}
				}
			});
		}
		return descriptionFlags[i];
	}

	/**
	 * Column 1 holds labels and checkboxes, column 3 grows, and column 5 is a 17dlu slot for the
	 * picker buttons. Rows 1 and 3 hold the pickers, 5 the master header, 7 the master rows, 9 the
	 * comment caption, and 11, 14 and 17 the comment pairs.
	 */
	private void initialize() {

		this.setSize(501, 400);
		setPanelClassification(LIN);
		setCaption(resGUI.getString("ECU.TabPane.LIN"));
		setBorder(Borders.DIALOG_BORDER);
		final FormLayout layout = new FormLayout("right:pref,4dlu,pref:grow,3dlu,17dlu,4dlu", "pref,5dlu,pref,5dlu,pref,5dlu,fill:pref,10dlu,pref,5dlu,top:pref:grow,0dlu,5dlu,top:pref:grow,0dlu,5dlu,top:pref:grow,0dlu,5dlu");
		setLayout(layout);
		// The initial values passed to the constructor do not matter here, because every xy or
		// xywh call below sets the cell again.
		final CellConstraints cc = new CellConstraints(5, 15);
		add(getParameterPanel().getLabel(), cc.xy(1, 1));
		add(getParameterPanel().getTextField(), cc.xy(3, 1));
		add(getParameterPanel().getButton(), cc.xy(5, 1));

		add(getSchedulePanel().getLabel(), cc.xy(1, 3));
		add(getSchedulePanel().getTextField(), cc.xy(3, 3));
		add(getSchedulePanel().getButton(), cc.xy(5, 3));
		
		add(getLinBusMasterEntriesLabels(), cc.xywh(3, 5, 3, 1));
		add(getMasterEntryEmptyPanel(), cc.xywh(3, 7, 3, 1));
		
		final JLabel commentLabel = new JLabel();
		commentLabel.setText("<html>Kommentarfelder<br>für LIN-Export</html>");		add(commentLabel,cc.xy(1, 9));
		
		add(getDescriptionFlag(0), cc.xy(1, 11));
		// Encoded constraint: column 3, row 11, spanning 3 columns and 2 rows, so the text area
		// covers the grow row and the following 0dlu row.
		add(getScrollableDescriptionText(0), "3, 11,3,2");

		add(getDescriptionFlag(1), cc.xy(1, 14));
		add(getScrollableDescriptionText(1), "3, 14,3,2");
		
		add(getDescriptionFlag(2), cc.xy(1, 17));
		add(getScrollableDescriptionText(2), "3, 17,3,2");
		
	}

	/**
	 * Built on LINBusMasterEntryPanel.FORM_LAYOUT, the layout the master rows also use, so the
	 * header cells in columns 1, 3, 5 and 7 line up with the row contents.
	 */
	private JPanel getLinBusMasterEntriesLabels() {

		final JPanel panelMasterEntriesLabels = new JPanel();

		panelMasterEntriesLabels.setName("panelMasterEntriesLabels");

		panelMasterEntriesLabels.setLayout(LINBusMasterEntryPanel.FORM_LAYOUT);

		final CellConstraints cc = new CellConstraints(9, 1, CellConstraints.CENTER, CellConstraints.CENTER);

		panelMasterEntriesLabels.add(getMasterLabel(), cc.xy(1, 1, CellConstraints.CENTER, CellConstraints.CENTER));

		panelMasterEntriesLabels.add(getLinBusMasterNameLabel(), cc.xy(3, 1));

		panelMasterEntriesLabels.add(getLinBusNameLabel(), cc.xy(5, 1));

		panelMasterEntriesLabels.add(getExportAktiv(), cc.xy(7, 1, CellConstraints.CENTER, CellConstraints.CENTER));

		return panelMasterEntriesLabels;
	}

	/**
	 * The picker is created once; it is bound to the current bus only later, in updateContent.
	 */
	private ConfigurableToOnePanel getSchedulePanel() {
		if (schedulePanel == null) {
			schedulePanel = new ConfigurableToOnePanel(resGUI.getString("LINBusSchedule")//$NON-NLS-1$
					, LINBus.SCHEDULE_REF, LINBus.SCHEDULE_PRIM_REF);
			schedulePanel.setName("schedulePanel");
		}
		return schedulePanel;
	}

	private ConfigurableToOnePanel getParameterPanel() {
		if (parameterPanel == null) {
			parameterPanel = new ConfigurableToOnePanel(resGUI.getString("LINBusParameter")//$NON-NLS-1$
					, LINBus.PARAMETER_REF, LINBus.PARAMETER_PRIM_REF);
			parameterPanel.setName("parameterPanel");
		}
		return parameterPanel;
	}

	/**
	 * Hidden at creation and made visible only in the branch of createLinBusMasterEntriesPanel
	 * that handles a bus without master entries.
	 */
	private JLabel getNoMasterLabel() {
		if (noMasterLabel == null) {
			this.noMasterLabel = new JLabel();
			this.noMasterLabel.setText("Kein Master zugeordnet!");
			this.noMasterLabel.setName("masterLabel");
			this.noMasterLabel.setVisible(false);
		}
		return noMasterLabel;
	}

	private JLabel getMasterLabel() {
		if (masterLabel == null) {
			this.masterLabel = new JLabel();
			this.masterLabel.setText("Busmaster");
			this.masterLabel.setName("masterLabel");
			this.masterLabel.setFont(masterLabel.getFont().deriveFont(Font.BOLD));
		}
		return masterLabel;
	}

	private JLabel getLinBusMasterNameLabel() {
		if (busMasterNamelbl == null) {
			this.busMasterNamelbl = new JLabel();
			this.busMasterNamelbl.setText("Busmastername (LDF)");
			this.busMasterNamelbl.setName("busMasterNamelbl");
			this.busMasterNamelbl.setFont(busMasterNamelbl.getFont().deriveFont(Font.BOLD));
		}
		return busMasterNamelbl;
	}

	private JLabel getLinBusNameLabel() {
		if (linBusNameLabel == null) {
			this.linBusNameLabel = new JLabel();
			this.linBusNameLabel.setText("Busname (LDF)");
			this.linBusNameLabel.setName("linBusNameLabel");
			this.linBusNameLabel.setFont(linBusNameLabel.getFont().deriveFont(Font.BOLD));
		}
		return linBusNameLabel;
	}

	private JLabel getExportAktiv() {
		if (exportAktivlbl == null) {
			this.exportAktivlbl = new JLabel();
			this.exportAktivlbl.setText("Export aktiv");
			this.exportAktivlbl.setName("exportAktivlbl");
			this.exportAktivlbl.setFont(exportAktivlbl.getFont().deriveFont(Font.BOLD));
		}
		return exportAktivlbl;
	}

	/**
	 * Sits in row 7 of the main layout; createLinBusMasterEntriesPanel empties it and then fills
	 * it with either the hint label or the master rows.
	 */
	private JPanel getMasterEntryEmptyPanel() {
		if (masterEntryEmptyPanel == null) {
			masterEntryEmptyPanel = new JPanel();
			masterEntryEmptyPanel.setName("masterEntryEmptyPanel");

		}
		return masterEntryEmptyPanel;
	}

	@Override
	public void setModel(final Object object) {
		linBus = (LINBus) object;

		createLinBusMasterEntriesPanel();

		updateContent();

	}

	/**
	 * Rebuilds the master entry rows, or shows a hint if the bus has no master.
	 */
	private void createLinBusMasterEntriesPanel() {
		// Clearing first keeps repeated rebuilds, from setModel, updateContent or a configuration
		// change, from stacking old rows under new ones.
		getMasterEntryEmptyPanel().removeAll();
		final Collection<LINBusMasterEntry> sortedLinBusMasterEntries = linBus.getSortedLinBusMasterEntries(UIController.getConfigurationRegistered());

		if (sortedLinBusMasterEntries.isEmpty()) {
			// Empty case: two growing columns, with the hint in column 2, and the method returns
			// before calculateCheckedMaster, which needs at least one panel.
			final FormLayout layout = new FormLayout("fill:pref:grow, fill:pref:grow", "pref");
			getMasterEntryEmptyPanel().setLayout(layout);
			final CellConstraints cy = new CellConstraints(1, layout.getRowCount());
			getNoMasterLabel().setVisible(true);
			getMasterEntryEmptyPanel().add(getNoMasterLabel(), cy.xy(2, 1));
			return;
		}

		// One fixed 15dlu row per entry. For example, 3 entries give rows 1 to 3, and j places the
		// panels at 1, 2 and 3 in sorted order.
		final RowSpec rowSpec[] = new RowSpec[sortedLinBusMasterEntries.size()];
		for (int i = 0; i < sortedLinBusMasterEntries.size(); i++) {
			rowSpec[i] = RowSpec.decode("15dlu");
		}
		final FormLayout layout = new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:pref:grow") }, rowSpec);
		getMasterEntryEmptyPanel().setLayout(layout);
		final CellConstraints cy = new CellConstraints(1, layout.getRowCount());
		int j = 1;
		for (final LINBusMasterEntry entry : sortedLinBusMasterEntries) {

			final LINBusMasterEntryPanel p = new LINBusMasterEntryPanel(entry, this);
			p.setName("LinBusMasterEntryPanel");
			getMasterEntryEmptyPanel().add(p, cy.xy(1, j++));

		}
		// This must run after the rows are added, because it reads the panels back from the
		// container rather than from the entries.
		calculateCheckedMaster(sortedLinBusMasterEntries);
	}

	/**
	 * Sorts the panels into checked and unchecked. A single entry always gets its checkbox
	 * disabled. With several entries, the first row is disabled if none are checked, and the only
	 * checked row is disabled if exactly one is checked. For example, with 3 rows and 1 checked,
	 * the checked one is locked and the others are left as they are.
	 */
	private void calculateCheckedMaster(final Collection<LINBusMasterEntry> sortedLinBusMasterEntries) {

		List<LINBusMasterEntryPanel> mastersPanels = new ArrayList<LINBusMasterEntryPanel>();

		final List<LINBusMasterEntryPanel> aktivMastersPanels = new ArrayList<LINBusMasterEntryPanel>();
		final List<LINBusMasterEntryPanel> deaktivMastersPanels = new ArrayList<LINBusMasterEntryPanel>();
		List<LINBusMasterEntry> masterEntries = new ArrayList<LINBusMasterEntry>();
		masterEntries.addAll(sortedLinBusMasterEntries);
		for (final Component comp : Arrays.asList(getMasterEntryEmptyPanel().getComponents())) {
			if (comp instanceof LINBusMasterEntryPanel) {
				mastersPanels.add((LINBusMasterEntryPanel) comp);
				if (((LINBusMasterEntryPanel) comp).getExportAktiv().isSelected()) {
					aktivMastersPanels.add((LINBusMasterEntryPanel) comp);
				} else {
					deaktivMastersPanels.add((LINBusMasterEntryPanel) comp);
				}
			}
		}

		// The entry count equals the panel count here, since one panel was added per entry, so
		// get(0) is safe.
		if (masterEntries.size() == 1) {
			mastersPanels.get(0).getExportAktiv().setEnabled(false);
		} else {
			if ((deaktivMastersPanels.size() > 0) && (deaktivMastersPanels.size() == mastersPanels.size())) {
				mastersPanels.get(0).getExportAktiv().setEnabled(false);
			}

			if (aktivMastersPanels.size() == 1) {
				for (final LINBusMasterEntryPanel linBusMasterEntryPanel : aktivMastersPanels) {
					linBusMasterEntryPanel.getExportAktiv().setEnabled(false);
				}
			}
		}
	}

	@Override
	protected void contextConfigChanged() {
		super.contextConfigChanged();
		updateContent();
	}

	/**
	 * Does nothing until a bus is set. Otherwise it refreshes everything from the bus and
	 * reapplies isEditable() to both pickers.
	 */
	private void updateContent() {
		if (linBus != null) {
			createLinBusMasterEntriesPanel();
			getSchedulePanel().setConfigurable(linBus, isEditable());
			getParameterPanel().setConfigurable(linBus, isEditable());

			descriptionTexts[0].setText(linBus.getCommentOneText());
			descriptionFlags[0].setSelected(linBus.isCommentOneActive());
			descriptionTexts[1].setText(linBus.getCommentTwoText());
			descriptionFlags[1].setSelected(linBus.isCommentTwoActive());
			descriptionTexts[2].setText(linBus.getCommentThreeText());
			descriptionFlags[2].setSelected(linBus.isCommentThreeActive());
		}

	}

	/**
	 * Enables the checkboxes of the checked rows only when more than one row is checked, so the
	 * last checked row cannot be unchecked. For example, with two checked rows both stay enabled;
	 * after one is unchecked and this runs again, the remaining one is disabled. Unchecked rows
	 * are left untouched.
	 */
	public void calculatePanelsEditability() {
		final List<LINBusMasterEntryPanel> aktivMastersPanels = new ArrayList<LINBusMasterEntryPanel>();

		for (final Component comp : Arrays.asList(getMasterEntryEmptyPanel().getComponents())) {
			if (comp instanceof LINBusMasterEntryPanel) {
				if (((LINBusMasterEntryPanel) comp).getExportAktiv().isSelected()) {
					aktivMastersPanels.add((LINBusMasterEntryPanel) comp);
				}
			}
		}

		for (final LINBusMasterEntryPanel linBusMasterEntryPanel : aktivMastersPanels) {
			linBusMasterEntryPanel.getExportAktiv().setEnabled(aktivMastersPanels.size() > 1);
			// Brings each checked row's entry in line with its checkbox by setting the export flag
			// to true where it is not already set.
			if (!linBusMasterEntryPanel.entry.getExportAktiv()) {
				linBusMasterEntryPanel.entry.setExportAktiv(true);
			}
		}

	}

}
