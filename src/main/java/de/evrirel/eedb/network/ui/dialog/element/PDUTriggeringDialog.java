/*
 * Edits the absolutely scheduled timings of one configurable per selected configuration, below the
 * relation view inherited from ConfigurableRelationDialog. The content is a vertical split: the
 * superclass scroll pane on top and, below, a separator and a timing table whose model is bound to
 * the configurable and to the configuration selected in the tree. Each tree selection change
 * rebinds the model to that configuration, repaints the table and recomputes which controls are
 * enabled. The edit/inherit button toggles inheritance of the timings through the model; while
 * timings are inherited or multiSelect is set, the table is greyed and cannot be changed.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.IAbsolutelyScheduledTimeable;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrameInstance;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.evrirel.eedb.network.ui.global.subpanels.AbsolutelyScheduledTimingTableModel;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.UIManager;

public class PDUTriggeringDialog extends ConfigurableRelationDialog {
	public final static Icon ICON_DISINHERIT = ResourceUtils.getIcon("panel.configass.disinherit");
	private final static Color INACTIVE_COLOR = UIManager.getColor("Panel.background");
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	private final static Icon ICON_INHERIT = ResourceUtils.getIcon("panel.configass.inherit");
	private JSplitPane splitPane;
	private JButton editOrInheritButton;
	private JScrollPane scrollPaneTimings;
	private PanelTableAddRemove timingSortingTable;
	private AbsolutelyScheduledTimingTableModel timingSortingTableModel;

	private JPanel timingsPanel;
	private JComponent separator;

	/**
	 * Set in the constructor after the superclass constructor has run; when true the timings stay
	 * read-only and the toggle button is disabled.
	 */
	private boolean multiSelect = false;

	@SuppressWarnings("serial")
	private class ScheduleTimingRenderer extends DefaultTableWithUnchangeableColumnsCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean pIsSelected,
				boolean pIsFocused, int tableRow, int pColumn) {
			Component component = super.getTableCellRendererComponent(table, value, pIsSelected, pIsFocused, tableRow,
					pColumn);

			// The inherited state is looked up again for every cell, so the colours follow a
			// toggle or configuration change as soon as the table repaints.
			boolean inherit = getConfigurable().getAbsolutelyScheduledTimingsPrim(getConfig()).isInherited();
			// Selected cells keep their selection colour; the rest take the panel background to
			// look inactive.
			if (!pIsSelected && (inherit || multiSelect)) {
				component.setBackground(INACTIVE_COLOR);
			}

			// The grid turns gray in the same cases and uses the look-and-feel grid colour only
			// when neither inheritance nor multiSelect applies.
			table.setGridColor(!inherit && !multiSelect ? UIManager.getColor("Table.gridColor") : Color.GRAY);

			return component;
		}

	}

	public PDUTriggeringDialog(Collection<Configurable> rowObjects, Configurable rowObject,
			ConfigurableAttributeRef<?, ?>[] attributeRefs, boolean editable, boolean multiSelect) {
		super(rowObjects, rowObject, attributeRefs, editable);
		this.multiSelect = multiSelect;
	}

	protected JPanel getButtonPanel() {
		if (buttonPanel == null) {
			// The only button is OK; there is no cancel.
			buttonPanel = ButtonBarFactory.buildRightAlignedBar(createOKButton(true));
			buttonPanel.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
			buttonPanel.setName("buttonPanel");
		}
		return buttonPanel;
	}

	public JComponent getPanelContent() {
		return getSplitPane();
	}

	private JSplitPane getSplitPane() {
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setName("splitPane");
			// In a vertical split the left component sits on top, so the relation table is above
			// and the timings below, with the divider 300 pixels from the top.
			splitPane.setDividerLocation(300);
			splitPane.setBorder(null);
			splitPane.setDividerSize(10);
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPane.setLeftComponent(getScrollPane());
			splitPane.setRightComponent(getTimingsPanel());
			splitPane.setOneTouchExpandable(true);
		}
		return splitPane;
	}

	private JScrollPane getScrollPaneTimings() {
		if (scrollPaneTimings == null) {
			scrollPaneTimings = new JScrollPane();
			scrollPaneTimings.setViewportView(getTimingSortingTable());
			scrollPaneTimings.setBorder(null);
			scrollPaneTimings.getViewport().setBorder(null);
			scrollPaneTimings.setName("scrollPaneTimings");
		}
		return scrollPaneTimings;
	}

	private JPanel getTimingsPanel() {
		if (timingsPanel == null) {
			timingsPanel = new JPanel();
			timingsPanel.setName("timingsPanel");
			timingsPanel.setBorder(null);
			// One growing column and five rows: row 1 stays empty, the separator goes into row 3
			// and the timing table into row 5, which grows to fill the remaining height, with
			// related gaps in rows 2 and 4.
			timingsPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)") },
					new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
							RowSpec.decode("fill:default:grow(1.0)"), }));
			timingsPanel.add(getTimingsSeparator(), new CellConstraints(1, 3));
			timingsPanel.add(getScrollPaneTimings(), new CellConstraints(1, 5));
		}
		return timingsPanel;
	}

	protected JComponent getTimingsSeparator() {
		if (separator == null) {
			separator = DefaultComponentFactory.getInstance().createSeparator(
					resGUI.getString("FlexRay.AbsolutelyScheduledTimimg"));
			separator.setName("pduSignalTriggeringsSeparator");
		}
		return separator;
	}

	private PanelTableAddRemove getTimingSortingTable() {
		if (timingSortingTable == null) {
			JNewSortingTable table = new JNewSortingTable();
			table.setName("table");
			// The edit/inherit button is handed to the panel here; updateEnablement later relabels
			// the panel's additional button.
			timingSortingTable = new PanelTableAddRemove(table, getEditOrInheritButton(), 2);
			timingSortingTable.setBorder(null);
			timingSortingTable.getSortingTable().setCellRenderer(new ScheduleTimingRenderer());
			timingSortingTable.setName("abstractScheduledTimingSortingTable");

			timingSortingTable.setModel(getTimingSortingTableModel());
			if (getConfigurable() instanceof FlexRayFrameInstance) {
				// FlexRay frame instances don't show these timing columns
				table.removeColumns(2, 4);
			}
		}
		return timingSortingTable;
	}

	private AbsolutelyScheduledTimingTableModel getTimingSortingTableModel() {
		if (timingSortingTableModel == null) {
			timingSortingTableModel = new AbsolutelyScheduledTimingTableModel(true);
			// The element is bound once; only the configuration is rebound later, in
			// treeSelectionChanged.
			timingSortingTableModel.setElement(getConfigurable());
			timingSortingTableModel.setCfg(getConfig());
		}
		return timingSortingTableModel;
	}

	private void updateEnablement() {
		// The getTimingSortingTable call on the next line creates the table and, with it,
		// editOrInheritButton, so the direct field access at the end finds it set. Example:
		// editable true, inherited false, multiSelect false enables add and editing; turning
		// inheritance on disables both but leaves the toggle button enabled.
		boolean inherit = getConfigurable().getAbsolutelyScheduledTimingsPrim(getConfig()).isInherited();
		getTimingSortingTable().getAddButton().setEnabled(editable && !inherit && !multiSelect);
		// Remove is disabled in every state here.
		getTimingSortingTable().getRemoveButton().setEnabled(false);
		updateInheritButton(getTimingSortingTable().getAdditionalButton(), inherit);
		getTimingSortingTableModel().setEditable(editable && !inherit && !multiSelect);
		editOrInheritButton.setEnabled(editable && !multiSelect);
	}

	private void updateInheritButton(JButton b, boolean inherit) {
		// The label offers the opposite of the current state: Maintain with the disinherit icon
		// while inherited, Inherit with the inherit icon otherwise.
		if (inherit) {
			b.setText(resGUI.getString("FlexRay.EditTriggering.Maintain"));
			b.setIcon(ICON_DISINHERIT);
		} else {
			b.setText(resGUI.getString("FlexRay.EditTriggering.Inherit"));
			b.setIcon(ICON_INHERIT);
		}
	}

	protected void treeSelectionChanged() {
		// The superclass handles the new selection first, then the model is pointed at the newly
		// selected configuration before enablement is recomputed from it.
		super.treeSelectionChanged();
		getTimingSortingTableModel().setCfg(getConfig());
		getTimingSortingTable().getSortingTable().updateUI();
		updateEnablement();
	}

	protected Configuration getConfig() {
		return getConfigTree().getSelectedConfiguration();
	}

	protected IAbsolutelyScheduledTimeable getConfigurable() {
		// Requires the configurable to implement IAbsolutelyScheduledTimeable; otherwise this cast
		// throws ClassCastException.
		return ((IAbsolutelyScheduledTimeable) super.getConfigurable());
	}

	protected void toggleInherit() {
		// The model toggles first so that updateEnablement reads the new inherited state; the
		// configuration tree is repainted as well.
		getTimingSortingTableModel().toggleInherit();
		updateEnablement();
		getTimingSortingTable().updateUI();
		getConfigTree().updateUI();
	}

	public void build() {
		super.build();
		// Run after building so the initial control states match the inherited state of the
		// current configuration.
		updateEnablement();
	}

	private JButton getEditOrInheritButton() {
		if (editOrInheritButton == null) {
			editOrInheritButton = new JButton(resGUI.getString("PanelAddRemoveEdit.button.edit"));
			editOrInheritButton.setName("editOrInheritButton");
			// Initially enabled by editable alone; updateEnablement also disables it when
			// multiSelect is set.
			editOrInheritButton.setEnabled(editable);
			editOrInheritButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					toggleInherit();
				}
			});
		}
		return editOrInheritButton;
	}

}
