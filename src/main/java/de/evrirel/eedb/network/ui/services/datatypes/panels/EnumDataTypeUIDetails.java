/*
 * Shows and edits an enum data type: a combo box picks its base type, and a table lists its enum
 * elements with their values and synonyms. The combo box writes each new selection straight back
 * to the type. Add and remove buttons go through EnumElementTableModel, which changes both the
 * type and the rows. The hex/dec radio buttons set the same format on the model, which the value
 * column's renderer reads, and on the shared cell editor, so values are shown and parsed in one
 * base. Each component is built lazily on first access and reused. initialize places the
 * components, and updateContent reloads them from the current type.
 */
package de.evrirel.eedb.network.ui.services.datatypes.panels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumDataType;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.editor.BigIntegerHexCellEditor;
import de.tellevo.util.NumberOps;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigInteger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class EnumDataTypeUIDetails extends AbstractDataTypePanel {

	private JLabel labelCoding;

	private JComboBox<AbstractDataType.BaseType> baseTypeCombo;

	private JNewSortingTable enumElementTable;

	private EnumElementTableModel enumElementTableModel;

	private JPanel enumHexDecPanel;

	private BigIntegerHexCellEditor cellEditor;

	private JRadioButton enumDecRadioButton;

	private JRadioButton enumHexRadioButton;

	private PanelAddRemove enumPanel;

	public EnumDataTypeUIDetails() {
		super();
		initialize();
	}

	/**
	 * Only SELECTED events write back, so the DESELECTED event for the previous item is ignored.
	 * When updateContent selects a different item, this listener fires and writes back the same
	 * base type it just read.
	 */
	private JComboBox<AbstractDataType.BaseType> getBaseTypeCombo() {
		if (baseTypeCombo == null) {
			baseTypeCombo = new JComboBox<>(AbstractDataType.BaseType.values());
			baseTypeCombo.setName("baseTypeCombo");
			baseTypeCombo.setMaximumRowCount(20);
			baseTypeCombo.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						getDataType().setBaseDataType((AbstractDataType.BaseType) getBaseTypeCombo().getSelectedItem());
					}
				}
			});

		}
		return baseTypeCombo;
	}

	private JLabel getLabelCoding() {
		if (labelCoding == null) {
			labelCoding = new JLabel();
			labelCoding.setText("Coding-Ref");
			labelCoding.setName("labelCoding");
		}
		return labelCoding;
	}

	private void initialize() {
		this.setName("EnumDataTypeUIDetails");
		this.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 10));

		// The columns are a right-aligned label, a gap, a fixed 100dlu field, a gap and a growing
		// column. The rows are the combo row, a gap, the separator row, a gap, the radio row, a
		// minimal row, and a growing row that lets the table take the remaining height.
		this.setLayout(new FormLayout(
				new ColumnSpec[] { ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("100dlu"), FormFactory.UNRELATED_GAP_COLSPEC,
						ColumnSpec.decode("fill:default:grow(0.5)"), },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.UNRELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						FormFactory.MIN_ROWSPEC, RowSpec.decode("fill:default:grow(0.5)"), }));
		this.setCaption("Details");
		this.setPanelClassification(DETAILS);

		this.add(getLabelCoding(), new CellConstraints(1, 1));
		this.add(getBaseTypeCombo(), new CellConstraints(3, 1));
		// The separator and the table span all five columns (1 to 5). The radio panel spans only
		// columns 1 to 3 and sits on the left.
		this.add(DefaultComponentFactory.getInstance().createSeparator("Enum Element"), new CellConstraints(1, 3, 5, 1));
		this.add(getEnumHexDecPanel(), new CellConstraints(1, 5, 3, 1, CellConstraints.LEFT, CellConstraints.CENTER));
		this.add(getEnumPanel(), new CellConstraints(1, 7, 5, 1));
		// setSelected fires no action listener. The model and the editor already start in hex, so
		// all three agree from the start.
		getEnumHexRadioButton().setSelected(true);
	}

	@Override
	protected final EnumDataType getDataType() {
		return (EnumDataType) super.getDataType();
	}

	@Override
	protected void updateContent() {
		// The model needs the type before any add or remove, because addRow and removeRows call
		// into it. setEnumDataType already loads the rows; the last line loads them again after
		// the combo is updated.
		getEnumElementTableModel().setEnumDataType(getDataType());
		getBaseTypeCombo().setSelectedItem(getDataType().getBaseType());
		getEnumElementTableModel().setRowObjects(getDataType().getEnumElements());
	}

	private PanelAddRemove getEnumPanel() {
		if (enumPanel == null) {
			enumPanel = new PanelAddRemove();
			enumPanel.getScrollPane().setViewportView(getEnumElementTable());

			enumPanel.getAddButton().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent pE) {
					// The position argument is ignored: the type creates the element and it is
					// appended at the end.
					getEnumElementTableModel().addRow(null);
				}
			});

			enumPanel.getRemoveButton().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent pE) {
					// The model removes the selected elements from the type first, then drops the
					// rows.
					getEnumElementTableModel().removeRows(getEnumElementTable().getSelectedSortedRows());
				}
			});
			enumPanel.setName("logicalEncodingPanel");
		}
		return enumPanel;
	}

	private EnumElementTableModel getEnumElementTableModel() {
		if (enumElementTableModel == null) {
			enumElementTableModel = new EnumElementTableModel();
		}
		return enumElementTableModel;
	}

	protected JNewSortingTable getEnumElementTable() {
		if (enumElementTable == null) {
			enumElementTable = new JNewSortingTable();
			enumElementTable.setModel(getEnumElementTableModel());
			// The value column gets a custom renderer and the shared editor, so display and input
			// follow the same hex/dec setting.
			TableColumn valColumn = enumElementTable.getColumnModel().getColumn(EnumElementTableModel.COL_VALUE);
			valColumn.setCellRenderer(new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					JLabel cellRenderer = (JLabel) super.getTableCellRendererComponent(table, value, isSelected,
							hasFocus, row, column);

					// The cell value is cast to BigInteger, which is what the model returns for
					// this column. In decimal mode 255 shows as "255"; otherwise the text comes
					// from NumberOps.convertToHexString with a second argument of 0.
					BigInteger bigInt = (BigInteger) value;
					EnumElementTableModel tableModel = getEnumElementTableModel();
					int valueFormat = tableModel.getValueFormat();

					cellRenderer
							.setText(valueFormat == EnumElementTableModel.DECIMAL ? bigInt.toString() : NumberOps.convertToHexString(bigInt, 0));

					return cellRenderer;
				}

			});
			valColumn.setCellEditor(getCellEditor());
			enumElementTable.setName("logicalEncodingCustomTable");
		}
		return enumElementTable;
	}

	private JRadioButton getEnumDecRadioButton() {
		if (enumDecRadioButton == null) {
			// setEnabled is overridden so that any call, even setEnabled(false), leaves the button
			// enabled.
			enumDecRadioButton = new JRadioButton() {
				@Override
				public void setEnabled(final boolean pEnable) {
					super.setEnabled(true);
				}
			};
			enumDecRadioButton.setText("dec");
			enumDecRadioButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// The model format and the editor mode must change together; otherwise the
					// table would show one base while the editor parses another.
					getEnumElementTableModel().setValueFormat(EnumElementTableModel.DECIMAL);
					getCellEditor().setHexMode(false);
				}
			});
			enumDecRadioButton.setName("enumDecRadioButton");

		}
		return enumDecRadioButton;
	}

	private JRadioButton getEnumHexRadioButton() {
		if (enumHexRadioButton == null) {
			enumHexRadioButton = new JRadioButton() {
				@Override
				public void setEnabled(final boolean pEnable) {
					super.setEnabled(true);
				}
			};
			enumHexRadioButton.setText("hex");
			enumHexRadioButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					getEnumElementTableModel().setValueFormat(EnumElementTableModel.HEXADECIMAL);
					getCellEditor().setHexMode(true);
				}
			});
			enumHexRadioButton.setName("enumHexRadioButton");
		}
		return enumHexRadioButton;
	}

	private JPanel getEnumHexDecPanel() {
		if (enumHexDecPanel == null) {
			FlowLayout flowLayout1 = new FlowLayout();
			enumHexDecPanel = new JPanel();
			enumHexDecPanel.setLayout(flowLayout1);
			flowLayout1.setHgap(4);
			flowLayout1.setVgap(0);
			enumHexDecPanel.add(getEnumHexRadioButton());
			enumHexDecPanel.add(getEnumDecRadioButton());
			// The ButtonGroup makes hex and dec mutually exclusive. Hex is added to the panel
			// first, so it appears on the left.
			ButtonGroup hexDecGroup = new ButtonGroup();
			hexDecGroup.add(this.getEnumHexRadioButton());
			hexDecGroup.add(this.getEnumDecRadioButton());
			enumHexDecPanel.setName("enumHexDecPanel");
		}
		return enumHexDecPanel;
	}

	private BigIntegerHexCellEditor getCellEditor() {
		if (cellEditor == null) {
			cellEditor = new BigIntegerHexCellEditor();
			// Hex mode here matches the model's default format and the initially selected radio
			// button.
			cellEditor.setHexMode(true);
		}
		return cellEditor;
	}

}
