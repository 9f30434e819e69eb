/*
 * Runs a modal-style dialog that either edits an existing ID range entry in place or adds a new
 * entry to a given range table, depending on which constructor was used. Panels, fields and the
 * table are built lazily by getters that cache into fields, so each getter can be called
 * repeatedly and from listeners. The apply button checks that min does not exceed max, then scans
 * the entries of every range table read from the factory for overlaps, and only on success writes
 * the entry, stores it in newEntry and closes. The overview table shows existing and free ranges;
 * clicking a free cell copies its bounds into the min and max fields. The hex/dec radio buttons
 * switch both the fields and the table text, which the renderer reads on each repaint.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.AbstractDialog;

import de.evrirel.eedb.network.businessobjects.IDRangeTable;
import de.evrirel.eedb.network.businessobjects.IDRangeTableEntry;
import de.evrirel.eedb.network.businessobjects.IDRangeTableEntry.RangeType;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.swing.table.JSelectCellTable;
import de.tellevo.swing.text.JBigIntegerHexField;
import de.tellevo.util.CompareTo;
import de.tellevo.util.StringUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * getNewEntry returns null unless apply succeeded, because newEntry is assigned only in the apply
 * listener after validation passes.
 */
public class EditIDRangeDialog extends AbstractDialog {

	/**
	 * Resource key for a message pattern filled with the overlapping entry's min and max as hex
	 * strings and its table name.
	 */
	private static final String OVERLAPPING_ERROR_KEY = "EditIDRangeDialog.Error.Overlapping"; //$NON-NLS-1$

	/**
	 * Resource key for a message pattern filled with the entered min and max as hex strings.
	 */
	private static final String MINBIGGERMAX_ERROR_KEY = "EditIDRangeDialog.Error.MinBiggerMax"; //$NON-NLS-1$

	/**
	 * Starting bounds for a new entry; both are zero, so the fields start equal and pass the
	 * min-not-above-max check.
	 */
	private static final BigInteger DEFAULT_MIN_VALUE = BigInteger.valueOf(0L);

	private static final BigInteger DEFAULT_MAX_VALUE = BigInteger.valueOf(0L);

	/**
	 * Upper bound for both fields, 0xffffffff = 4294967295, built from the long's decimal string
	 * so the value stays positive rather than the int literal's -1.
	 */
	private static final BigInteger MAX_VALUE = new BigInteger(Long
			.valueOf(0xffffffffL).toString());

	private static final BigInteger MIN_VALUE = BigInteger.valueOf(0L);

	/**
	 * Null matches the null item inserted at index 0 of the type combo box, so a new entry starts
	 * with no type selected.
	 */
	private static final RangeType DEFAULT_RANGE_TYPE = null;

	/**
	 * Set only by the edit constructor and null in new mode; on apply it is changed in place
	 * rather than replaced.
	 */
	private IDRangeTableEntry editEntry;

	private IDRangeTableEntry newEntry;

	/**
	 * Chooses the mode: when true editTable is set and editEntry is null, when false the reverse.
	 */
	private final boolean isNewEntry;

	private EditIDRangeDialogTableModel overviewTableModel;

	private JBigIntegerHexField minValueField;

	private JBigIntegerHexField maxValueField;

	private JPanel encodingHexDecRadioButtonPanel;

	private JRadioButton decRadioButton;

	private JRadioButton hexRadioButton;

	private JComboBox<RangeType> type;

	private JLabel minValueLabel;

	private JLabel maxValueLabel;

	private JLabel typeLabel;

	private JPanel buttonPanel;

	private JLabel headerText;

	private JPanel content;

	private JPanel editPanel;

	private JPanel overviewPanel;

	/**
	 * Table the new entry is added to; set only by the new-entry constructor.
	 */
	private IDRangeTable editTable;

	private JScrollPane overviewScrollPane;

	private JSelectCellTable overviewTable;

	private JPanel overviewLegendPanel;

	private JComponent separator;

	/**
	 * Edit mode: the fields, combo box and overlap check all read from this entry.
	 */
	public EditIDRangeDialog(Frame owner, IDRangeTableEntry editEntry) {
		super(owner);
		this.editEntry = editEntry;
		this.isNewEntry = false;
	}

	/**
	 * New-entry mode: fields start from the defaults and apply calls addEntry on this table.
	 */
	public EditIDRangeDialog(Frame owner, IDRangeTable tableForNewEntry) { // add
																			// a
																			// new
																			// entry
		super(owner);
		this.editTable = tableForNewEntry;
		this.isNewEntry = true;
	}

	/**
	 * Builds the content on first call only; buildContent also assigns the content field, so later
	 * calls reuse the same panel.
	 */
	public JPanel getContent() {
		if (content == null) {
			buildContent();
		}
		return content;
	}

	@Override
	protected JComponent buildHeader() {
		headerText = new JLabel();
		headerText.setName("HeaderText"); //$NON-NLS-1$
		headerText.setText("Ändere den Wert des ID-Bereichs");

		return headerText;
	}

	@Override
	protected JComponent buildContent() {
		// Form layout places every component in column 2, with rows 2, 4, 6 and 8 holding edit
		// panel, separator, overview and buttons, and gap rows between them.
		content = new JPanel();
		content.setName("EditIDRangeDialogPanel");
		FormLayout layout = new FormLayout(new ColumnSpec[] {
				FormFactory.DEFAULT_COLSPEC, ColumnSpec.decode("fill:pref:grow(1.0)"),
				FormFactory.DEFAULT_COLSPEC,
		}, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC, RowSpec.decode("fill:pref:grow(1.0)"),
				FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:pref:grow(1.0)"),
				FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:pref:grow(1.0)"),
				FormFactory.DEFAULT_ROWSPEC
		});
		content.setLayout(layout);

		CellConstraints cc = new CellConstraints();

		content.add(getEditPanel(), cc.xy(2, 2, "left,center"));
		content.add(getGroupSeparator(), cc.xy(2, 4));
		content.add(getOverviewTablePanel(), cc.xy(2, 6));
		content.add(getButtonPanel(), cc.xy(2, 8));

		// Hex is the default display; getEditPanel already does this on its first build, so
		// repeating it here only re-asserts the same state.
		getHexRadioButton().setSelected(true);
		getMaxValueField().selectHexValue();
		getMinValueField().selectHexValue();

		return content;
	}

	private JPanel getEditPanel() {
		if (editPanel == null) {
			editPanel = new JPanel();
			editPanel.setName("EditPanel");

			FormLayout layout = new FormLayout(new ColumnSpec[] {
					FormFactory.DEFAULT_COLSPEC, ColumnSpec.decode("fill:pref:grow(1.0)"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("fill:pref:grow(1.0)"),
					FormFactory.DEFAULT_COLSPEC,
			}, new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC, RowSpec.decode("fill:pref:none"),
					FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:pref:none"),
					FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:pref:none"),
					FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:pref:none"),
					FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:pref:none"),
					FormFactory.DEFAULT_ROWSPEC
			});
			editPanel.setLayout(layout);

			CellConstraints cc = new CellConstraints();

			// Spans three columns (2 to 4) so the radio buttons sit above both the label column
			// and the field column.
			editPanel.add(getEncodingHexDecRadioButtonPanel(), cc.xyw(2, 2, 3, "left,center"));
			editPanel.add(getMinValueLabel(), cc.xy(2, 4));
			editPanel.add(getMinValueField(), cc.xy(4, 4));
			editPanel.add(getMaxValueLabel(), cc.xy(2, 6));
			editPanel.add(getMaxValueField(), cc.xy(4, 6));
			editPanel.add(getTypeLabel(), cc.xy(2, 8));
			editPanel.add(getTypeComboBox(), cc.xy(4, 8));

			getHexRadioButton().setSelected(true);
			getMaxValueField().selectHexValue();
			getMinValueField().selectHexValue();
		}
		return editPanel;
	}

	private JPanel getOverviewTablePanel() {
		if (overviewPanel == null) {
			overviewPanel = new JPanel();
			overviewPanel.setName("OverviewPanel");
			FormLayout layout = new FormLayout(new ColumnSpec[] {
				FormFactory.DEFAULT_COLSPEC, ColumnSpec.decode("fill:pref:grow(1.0)"),
				FormFactory.DEFAULT_COLSPEC,
			}, new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC, RowSpec.decode("fill:pref:none"),
					FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:pref:none"),
					FormFactory.DEFAULT_ROWSPEC
			});
			overviewPanel.setLayout(layout);
			
			CellConstraints cc = new CellConstraints();
			
			overviewPanel.add(getOverviewLegend(), cc.xy(2, 2, "left,center"));
			overviewPanel.add(getOverviewScrollPane(), cc.xy(2, 4));
		}
		return overviewPanel;
	}

	private JScrollPane getOverviewScrollPane() {
		if (overviewScrollPane == null) {
			overviewScrollPane = new JScrollPane(getOverviewTable());
			overviewScrollPane.setName("OverviewScrollPane");
		}
		return overviewScrollPane;
	}
	
	private JPanel getOverviewLegend() {
		if (overviewLegendPanel == null) {
			overviewLegendPanel = new JPanel();
			overviewLegendPanel.setName("OverviewLegendPanel");
			
			FlowLayout overviewLegendLayout = new FlowLayout(FlowLayout.LEFT);
			overviewLegendPanel.setLayout(overviewLegendLayout);
			
			JLabel legendText = new JLabel("Freie Bereiche ");
			legendText.setName("LegendText");
			
			JPanel legendIcon = new JPanel();
			legendIcon.setName("OverviewLegendIcon");
			legendIcon.setBackground(Color.GREEN);
			legendIcon.setBorder(new LineBorder(Color.BLACK));
			
			overviewLegendPanel.add(legendIcon);
			overviewLegendPanel.add(legendText);
		}
		
		return overviewLegendPanel;
	}

	private JSelectCellTable getOverviewTable() {
		if (overviewTable == null) {
			overviewTable = new JSelectCellTable(
					getOverviewTableModel());
			overviewTable.setName("OverviewTable");
			// A click copies a free range's bounds into the edit fields; cells whose value is null
			// or not free are ignored.
			overviewTable.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					int row = getOverviewTable().rowAtPoint(e.getPoint());
					int column = getOverviewTable().columnAtPoint(e.getPoint());
					EditIDRangeDialogTableModel.Range range = (EditIDRangeDialogTableModel.Range) getOverviewTableModel()
							.getValueAt(row, column);
					if (range != null && range.isFreeSpace()) {
						getMinValueField().setNumber(range.getMinID());
						getMaxValueField().setNumber(range.getMaxID());

						// After setting the numbers, decimal display is reapplied when dec is
						// selected, so the fields keep following the current radio choice.
						if (getDecRadioButton().isSelected()) {
							getMinValueField().selectDecimalValue();
							getMaxValueField().selectDecimalValue();
						}
					}
				}
			});
			// Every column gets its own renderer instance, since getOverviewTableCellRenderer
			// creates a new one on each call.
			TableColumnModel model = overviewTable.getColumnModel();
			Enumeration<TableColumn> columns = model.getColumns();
			while (columns.hasMoreElements()) {
				columns.nextElement().setCellRenderer(getOverviewTableCellRenderer());

			}
		}
		return overviewTable;
	}

	/**
	 * Returns a fresh renderer; its text depends on the hex radio button, which is why both radio
	 * listeners repaint the table.
	 */
	private TableCellRenderer getOverviewTableCellRenderer() {
		TableCellRenderer result = (new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(
					JTable table,
					Object value,
					boolean isSelected,
					boolean hasFocus,
					int row,
					int column) {
				// False is passed for isSelected and hasFocus so the default selection colours
				// never apply; all colouring is decided below.
				JLabel component = ((JLabel) super.getTableCellRendererComponent(
						table,
						value,
						false,
						false,
						row,
						column));

				component.setBorder(new LineBorder(Color.LIGHT_GRAY));

				if (value != null && value instanceof EditIDRangeDialogTableModel.Range) {
					EditIDRangeDialogTableModel.Range range = ((EditIDRangeDialogTableModel.Range) value);
					if (getHexRadioButton().isSelected()) {
						component.setText(range.toHexString());
					} else {
						component.setText(range.toString());
					}

					// Free and unfocused shows green, free and focused uses the table's selection
					// colours, and anything else is black on white, including non-Range and null
					// cells.
					if (range.isFreeSpace() && !hasFocus) {
						component.setBackground(Color.GREEN);
						component.setForeground(Color.BLACK);
					} else if (hasFocus && range.isFreeSpace()) {
						component.setForeground(table.getSelectionForeground());
						component.setBackground(table.getSelectionBackground());
					} else {
						component.setBackground(Color.WHITE);
						component.setForeground(Color.BLACK);
					}
				}
				else {
					component.setBackground(Color.WHITE);
					component.setForeground(Color.BLACK);
				}
				return component;
			}
		});
		return result;
	}

	private EditIDRangeDialogTableModel getOverviewTableModel() {
		if (overviewTableModel == null) {
			overviewTableModel = new EditIDRangeDialogTableModel();
		}
		return overviewTableModel;
	}

	private JComponent getGroupSeparator() {
		if (separator == null) {
			separator = DefaultComponentFactory.getInstance().createSeparator(
					"Bestehende Bereiche");
			separator.setName("groupSeparator");
		}
		return separator;
	}

	public IDRangeTableEntry getNewEntry() {
		return newEntry;
	}

	private JLabel getMinValueLabel() {
		if (minValueLabel == null) {
			minValueLabel = new JLabel();
			minValueLabel.setName("MinValueLabel");
			minValueLabel.setText("Min");
		}
		return minValueLabel;
	}

	private JBigIntegerHexField getMinValueField() {
		if (minValueField == null) {
			minValueField = new JBigIntegerHexField();
			minValueField.setName("MinValueField");
			// Both fields share the range MIN_VALUE to MAX_VALUE, 0 to 0xffffffff.
			minValueField.setMaxValue(MAX_VALUE);
			minValueField.setMinValue(MIN_VALUE);

			if (isNewEntry) {
				minValueField.setNumber(DEFAULT_MIN_VALUE);
			} else {
				minValueField.setNumber(editEntry.getMinID());
			}
			// The field's own hex/dec buttons are hidden because the dialog's shared radio buttons
			// drive both fields together.
			minValueField.getDecRadioButton().setVisible(false);
			minValueField.getHexRadioButton().setVisible(false);
		}
		return minValueField;
	}

	private JLabel getMaxValueLabel() {
		if (maxValueLabel == null) {
			maxValueLabel = new JLabel();
			maxValueLabel.setName("MaxValueLabel");
			maxValueLabel.setText("Max");
		}
		return maxValueLabel;
	}

	private JBigIntegerHexField getMaxValueField() {
		if (maxValueField == null) {
			maxValueField = new JBigIntegerHexField();
			maxValueField.setName("MaxValueField");
			maxValueField.setMaxValue(MAX_VALUE);
			maxValueField.setMinValue(MIN_VALUE);

			if (isNewEntry) {
				maxValueField.setNumber(DEFAULT_MAX_VALUE);
			} else {
				maxValueField.setNumber(editEntry.getMaxID());
			}
			maxValueField.getDecRadioButton().setVisible(false);
			maxValueField.getHexRadioButton().setVisible(false);
		}
		return maxValueField;
	}

	private JLabel getTypeLabel() {
		if (typeLabel == null) {
			typeLabel = new JLabel();
			typeLabel.setName("TypeLabel");
			typeLabel.setText("Typ");
		}
		return typeLabel;
	}

	private JComboBox<IDRangeTableEntry.RangeType> getTypeComboBox() {
		if (type == null) {

			// A null item is inserted at index 0, so the selected type, and thus the type written
			// on apply, may be null.
			DefaultComboBoxModel<RangeType> comboBoxModel = new DefaultComboBoxModel<RangeType>(RangeType.values());
			comboBoxModel.insertElementAt(null, 0);
			type = new JComboBox<IDRangeTableEntry.RangeType>(comboBoxModel);
			type.setName("TypeComboBox");

			if (isNewEntry) {
				type.setSelectedItem(DEFAULT_RANGE_TYPE);
			} else {
				type.setSelectedItem(editEntry.getRangeType());
			}
		}

		return type;
	}

	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setName("ButtonPanel");
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

			JButton apply = createApplyButton();
			apply.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Reads both bounds first; a min greater than max stops apply before any
					// overlap scan.
					BigInteger newMinID = getMinValueField().getNumber();
					BigInteger newMaxID = getMaxValueField().getNumber();

					// A result of 1 from CompareTo.compareTo is treated as min above max; e.g. min
					// 0x20 and max 0x10 shows the error and leaves the dialog open.
					if (CompareTo.compareTo(newMinID, newMaxID) == 1) {
						openErrorDialog(getErrorMessageMinBiggerMax(newMinID, newMaxID));
						return;
					}

					// checkConsistency fills this set; an empty set after the call is the only
					// path that writes the entry and closes.
					Collection<IDRangeTableEntry> overlappingEntrys = new HashSet<IDRangeTableEntry>();
					checkConsistency(newMinID, newMaxID, overlappingEntrys);

					if (overlappingEntrys.isEmpty()) {

						// New mode creates the entry through the table and keeps the returned
						// object; edit mode overwrites max, min and type on the existing entry and
						// returns that same object.
						if (isNewEntry) {
							RangeType newType = (RangeType) getTypeComboBox().getSelectedItem();
							newEntry = editTable.addEntry(newMinID, newMaxID, newType);
						} else {
							editEntry.setMaxID(newMaxID);
							editEntry.setMinID(newMinID);

							RangeType newType = (RangeType) getTypeComboBox().getSelectedItem();
							editEntry.setRangeType(newType);
							newEntry = editEntry;
						}

						// The dialog closes only after a successful write; both error paths keep
						// it open so the input can be corrected.
						close();
					} else {
						openErrorDialog(getErrorMessageOverlappingEntrys(overlappingEntrys));
						return;
					}
				}
			});
			JButton cancel = createCancelButton();

			buttonPanel.add(apply);
			buttonPanel.add(cancel);
		}

		return buttonPanel;
	}

	private JPanel getEncodingHexDecRadioButtonPanel() {
		if (encodingHexDecRadioButtonPanel == null) {
			encodingHexDecRadioButtonPanel = new JPanel(new FlowLayout());
			encodingHexDecRadioButtonPanel.setName("EncodingHexDecRadioButtonPanel");
			encodingHexDecRadioButtonPanel.add(getHexRadioButton());
			encodingHexDecRadioButtonPanel.add(getDecRadioButton());

			// The button group makes hex and dec mutually exclusive, so exactly one display mode
			// is chosen once hex is selected during building.
			var bg = new ButtonGroup();
			bg.add(getHexRadioButton());
			bg.add(getDecRadioButton());
		}
		return encodingHexDecRadioButtonPanel;
	}

	private JRadioButton getDecRadioButton() {
		if (decRadioButton == null) {
			decRadioButton = new JRadioButton("dec");
			decRadioButton.setName("DecRadioButton");
			decRadioButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Both fields switch to decimal and the table is repainted so its cells are
					// redrawn in the matching format.
					getMaxValueField().selectDecimalValue();
					getMinValueField().selectDecimalValue();
					getOverviewTable().repaint();
				}
			});
		}
		return decRadioButton;
	}

	private JRadioButton getHexRadioButton() {
		if (hexRadioButton == null) {
			hexRadioButton = new JRadioButton("hex");
			hexRadioButton.setName("HexRadioButton");
			hexRadioButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					getMaxValueField().selectHexValue();
					getMinValueField().selectHexValue();
					getOverviewTable().repaint();
				}
			});
		}
		return hexRadioButton;
	}

	/**
	 * The message may be a string or a component such as the scroll pane from
	 * getErrorMessageOverlappingEntrys; JOptionPane accepts either.
	 */
	private void openErrorDialog(Object message) {
		Object[] options = {"OK"};

		JOptionPane optionPane = new JOptionPane(message, JOptionPane.ERROR_MESSAGE,
				JOptionPane.OK_OPTION, null, options, options[0]);
		optionPane.setName("ErrorDialogPane");

		// createDialog returns a modal dialog, so setVisible blocks the apply listener until the
		// error is dismissed.
		JDialog dialog = optionPane.createDialog(this, "Ungültige Eingabe");
		dialog.setResizable(true);
		dialog.setVisible(true);
	}

	/**
	 * Collects all entrys which overlaps with the given range.
	 */
	private void checkConsistency(BigInteger minID,
								  BigInteger maxID,
								  Collection<IDRangeTableEntry> overlappingEntrys) {
		// The check covers the entries of every IDRangeTable returned by the factory, not just the
		// table being edited, so ranges must not overlap across tables either.
		Factory fct = MainController.getInstance().getFactory();
		Collection<IDRangeTable> rangeTables =
				fct.readAllObjects(IDRangeTable.class);

		for (IDRangeTable rangeTable : rangeTables) {
			for (IDRangeTableEntry entry : rangeTable.getEntries()) {
				if (entry.isOverlappingWith(minID, maxID)) {
					if (isNewEntry) {
						overlappingEntrys.add(entry);
					} else {
						// In edit mode the entry being edited is skipped by id, so moving its own
						// bounds never clashes with itself; e.g. widening 0x10..0x1F to 0x10..0x2F
						// reports only other entries touching 0x10..0x2F.
						if (!entry.getId().equals(editEntry.getId())) {
							overlappingEntrys.add(entry);
						}
					}
				}
			}
		}
	}

	/**
	 * Error message if the new entry overlaps with existing entries.
	 */
	private JScrollPane getErrorMessageOverlappingEntrys(
			Collection<IDRangeTableEntry> overlappingEntrys) {
		// One formatted line per overlapping entry; order follows the HashSet's iteration and so
		// is not sorted.
		StringBuilder sb = new StringBuilder("");

		for (IDRangeTableEntry entry : overlappingEntrys) {
			sb.append(MessageFormat.format(//
					GUIResources.getString(OVERLAPPING_ERROR_KEY),
					StringUtilities.toHexString(entry.getMinID().longValue()),
					StringUtilities.toHexString(entry.getMaxID().longValue()),
					entry.getIDRangeTable().getName())
					);
			sb.append("\n");
		}

		JTextArea errorTextArea = new JTextArea(sb.toString());
		errorTextArea.setName("ErrorTextArea");
		errorTextArea.setEditable(false);

		JScrollPane errorMessage = new JScrollPane(
				errorTextArea
				);
		errorMessage.setName("ErrorMessageScrollPane");
		// Fixed preferred size keeps a long list of overlaps scrollable instead of growing the
		// error dialog.
		errorMessage.setPreferredSize(new Dimension(600, 200));

		return errorMessage;
	}

	/**
	 * Error message if the min is bigger then the max value.
	 */
	private String getErrorMessageMinBiggerMax(BigInteger minValue,
											   BigInteger maxValue) {
		// Both bounds are shown in hex regardless of the current radio selection.
		StringBuilder errorMessage = new StringBuilder();
		errorMessage
		.append(MessageFormat.format(GUIResources
				.getString(MINBIGGERMAX_ERROR_KEY),
				StringUtilities.toHexString(minValue.longValue()), StringUtilities
						.toHexString(maxValue.longValue())));
		return errorMessage.toString();
	}
}
