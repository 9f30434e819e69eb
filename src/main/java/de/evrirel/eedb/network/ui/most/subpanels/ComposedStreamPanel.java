/*
 * A Swing panel that edits a stream property's discriminator parameter and the value-range cases
 * keyed on it. A SelectObjectPanel picks the discriminator, and a sortable table backed by
 * MOSTParameterStreamCaseTableModel lists the cases with their start and end codes. Selecting a
 * row loads that case into the SimpleStreamPanel below, and content edits made there come back
 * through selectedStreamCaseContentChanged, which adjusts the case's byte order. setModel must run
 * before any user interaction, because the listeners read the stored stream property and factory.
 * The editors and renderers of the code columns depend on the kind of discriminator and are
 * rebuilt whenever it changes.
 */
package de.evrirel.eedb.network.ui.most.subpanels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.IllegalOptypeCallTransformation;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterPropertyCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase.ByteOrder;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.common.SelectObjectPanel;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterStreamCaseTableModel;
import de.evrirel.eedb.network.util.IntegerRange;
import de.tellevo.swing.table.ButtonColumn;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.util.CompareTo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;

public class ComposedStreamPanel extends JPanel {

	/**
	 * Renders the start and end code columns, turning the text red and setting an explanatory
	 * tooltip when the code is invalid for the discriminator's kind.
	 */
	private class CodeCellRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			// The table is sortable, so the view row is converted to a model row before the case
			// is fetched.
			ParameterStreamCase streamCase = getStreamPropertyTableModel().getRowObject(table.convertRowIndexToModel(row));
			String tooltip = null;
			Color fg = Color.BLACK;
			if (streamCase != null) {
				// Column COL_START_CODE shows the case's lowest value; the other column using this
				// renderer (column 2) shows the highest value.
				BigInteger code = col == COL_START_CODE ? streamCase.getLowestValue() : streamCase.getHighestValue();
				// For a number discriminator the tooltip normally shows the exponent-adjusted
				// value, but an invalid value replaces it with a range message.
				if (getStreamPropertyTableModel().hasDiscriminator(streamCase, ParameterNumberProperty.class)) {
					ParameterNumberProperty p = (ParameterNumberProperty) streamCase.getProperty().getDiscriminatorProperty();
					String s = p.getExponentValue(code);
					tooltip = s != null ? "Exponent-adjusted value: " + s : null;
					if (streamCase.hasInvalidNumberValue(code)) {
						tooltip = computeNumberOutsideRangeString(p, streamCase, code);
						fg = Color.RED;
					}
				} else if (getStreamPropertyTableModel().hasDiscriminator(streamCase, ParameterShortStreamProperty.class)) {
					// Short-stream discriminators are checked on the case's stream string rather
					// than on the BigInteger code.
					String s = col == COL_START_CODE ? streamCase.getStreamValueStart() : streamCase.getStreamValueEnd();
					if (streamCase.isInvalidShortStreamValue(s)) {
						tooltip = "Short Stream must not exceed 255 bytes";
						fg = Color.RED;
					}
				} else if (getStreamPropertyTableModel().hasDiscriminator(streamCase, ParameterEnumerationProperty.class)) {
					if (streamCase.hasInvalidEnumValue(code)) {
						tooltip = "Enum code not defined";
						fg = Color.RED;
					}
				}
			}
			// The tooltip and colour are set on every call, because the renderer component is
			// reused across cells and would otherwise keep a previous cell's red state.
			c.setToolTipText(tooltip);
			c.setForeground(fg);
			return c;
		}
	}

	/**
	 * A value outside the base type's range takes precedence; only a value that fits the base type
	 * gets the RangeMin/RangeMax message.
	 */
	private String computeNumberOutsideRangeString(ParameterNumberProperty p, ParameterStreamCase c, BigInteger value) {
		if (p.isOutsideBaseTypeRange(value)) {
			return "Value cannot be represented by the discriminator's base type (" + p.getBaseTypeString() + ")";
		} else {
			return "Value exceeds the boundaries specified for the discriminator's RangeMin and RangeMax";
		}
	}

	/**
	 * Model index of the start code column; the end code column is index 2, read by
	 * getCodeEndColunmn.
	 */
	private static final int COL_START_CODE = 1;
	private SimpleStreamPanel simpleStreamPanel;
	private PanelAddRemove streamValueRangePanelAddRemove;
	private JComponent rangeSeparator;
	private SelectObjectPanel objectPanel;
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	private JLabel discriminatorLabel;
	private ParameterStreamProperty parameterStreamProperty;
	private JNewSortingTable streamPropertySortingTable;
	private MOSTParameterStreamCaseTableModel streamPropertyTableModel;
	private Factory factory;

	public ComposedStreamPanel() {
		initialize();
	}

	private void initialize() {
		// Seven columns (label, gap, two growing columns, gap, default) and seven rows, where the
		// table row and the simple stream panel row both grow.
		setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"),
				FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, }, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(1.0)"), }));

		// Default CellConstraints place the label at column 1, row 1; the object panel fills
		// columns 3 to 7 of the same row.
		add(getDiscriminatorLabel(), new CellConstraints());
		add(getObjectPanel(), new CellConstraints(3, 1, 5, 1));

		add(getRangeSeparator(), new CellConstraints(1, 3, 7, 1));
		// Calling this getter also builds the sorting table and its table model, which the
		// code-column helpers and renderers depend on.
		add(getStreamValueRangePanelAddRemove(), new CellConstraints(1, 5, 7, 1));
		add(getSimpleStreamPanel(), new CellConstraints(1, 7, 7, 1));
	}

	protected JLabel getDiscriminatorLabel() {
		if (discriminatorLabel == null) {
			discriminatorLabel = new JLabel();
			discriminatorLabel.setText("Discriminator");
			discriminatorLabel.setText(resGUI.getString("AbstractParameterStreamPropertyUI.label.discriminator"));
			discriminatorLabel.setName("discriminatorLabel");
		}
		return discriminatorLabel;
	}

	/**
	 * The property is stored before anything else, since discriminatorChanged and the cell-editor
	 * setup read it, and the table model receives it before the editors are rebuilt.
	 */
	private void setParameterStreamProperty(ParameterStreamProperty pStreamProperty) {
		parameterStreamProperty = pStreamProperty;

		getObjectPanel().setSelectedObject(getParameterStreamProperty().getDiscriminatorParameter());
		getObjectPanel().setObjectClass(MOSTParameter.class);

		getStreamPropertyTableModel().setCasedProperty(pStreamProperty);
		discriminatorChanged();
	}

	/**
	 * Run whenever the discriminator changes: first recolours the selector text, then swaps the
	 * code column editors.
	 */
	private void discriminatorChanged() {
		checkValidDiscriminator();
		initCellEditors();
	}

	/**
	 * Only an enumeration discriminator gets a combo editor; for an incompatible or any other
	 * discriminator the column editor is cleared, so JTable falls back to its default editor for
	 * the column class.
	 */
	private void initCellEditors() {
		if (parameterStreamProperty.hasIncompatibleDiscriminator()) {
			getCodeStartColunmn().setCellEditor(null);
			getCodeEndColunmn().setCellEditor(null);
		} else if (parameterStreamProperty.getDiscriminatorProperty() instanceof ParameterEnumerationProperty) {
			initEnumCellEditor();
		} else {
			getCodeStartColunmn().setCellEditor(null);
			getCodeEndColunmn().setCellEditor(null);
		}
	}

	/**
	 * Builds an editable combo of the enumeration's defined codes as hex strings, sorted ascending
	 * by value, with symbolic names shown in the dropdown.
	 */
	private void initEnumCellEditor() {
		ParameterEnumerationProperty p = (ParameterEnumerationProperty) parameterStreamProperty.getDiscriminatorProperty();
		Collection<String> codes = new ArrayList<>();
		final HashMap<String, String> codeNames = new HashMap<>();
		List<ParameterEnumerationCase> enumCases = new ArrayList<>();
		for (ParameterPropertyCase c : p.getCases()) {
			// Cases without a lowest value and reserved cases are left out of the choices.
			if (c instanceof ParameterEnumerationCase && c.getLowestValue() != null && !((ParameterEnumerationCase)c).isReserved()) {
				enumCases.add((ParameterEnumerationCase) c);
			}
		}
		Collections.sort(enumCases, new Comparator<ParameterEnumerationCase>() {

			@Override
			public int compare(ParameterEnumerationCase o1, ParameterEnumerationCase o2) {
				return CompareTo.compareTo(o1.getLowestValue(), o2.getLowestValue());
			}

		});

		for (ParameterEnumerationCase ec : enumCases) {
			// The hex string is both the combo item and the key into codeNames, so the renderer
			// can find the name for an item.
			String value = IntegerRange.toHexString(ec.getLowestValue());
			codes.add(value);
			codeNames.put(value, ec.getSymbolicName());
		}

		JComboBox<String> combo = new JComboBox<String>(codes.toArray(new String[] {}));
		// Editable, so a code that is not in the list can still be typed.
		combo.setEditable(true);

		combo.setName("stupidCombo");

		combo.setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex, boolean pIsSelected,
					boolean pCellHasFocus) {
				super.getListCellRendererComponent(pList, pValue, pIndex, pIsSelected, pCellHasFocus);
				// Only the displayed text gains the name, e.g. a case named Off shows as its hex
				// code followed by "(Off)"; the edited value stays the plain hex string.
				if (codeNames.get(pValue) != null) {
					setText(String.format("%s (%s)", pValue, codeNames.get(pValue)));
				}
				return this;
			}
		});

		// Both code columns share the same combo inside separate ComboBoxCellEditor instances.
		getCodeStartColunmn().setCellEditor(new ComboBoxCellEditor(combo));
		getCodeEndColunmn().setCellEditor(new ComboBoxCellEditor(combo));
	}

	private void checkValidDiscriminator() {
		// The selector text turns red when the discriminator is incompatible or
		// getNonPrecedingDiscriminatorErrors(null) reports any error, and black otherwise.
		if (parameterStreamProperty.hasIncompatibleDiscriminator() || !parameterStreamProperty.getNonPrecedingDiscriminatorErrors(null).isEmpty()) {
			getObjectPanel().getTextField().setForeground(Color.RED);
		} else {
			getObjectPanel().getTextField().setForeground(Color.BLACK);
		}
	}

	protected ParameterStreamProperty getParameterStreamProperty() {
		return parameterStreamProperty;
	}

	protected SelectObjectPanel getObjectPanel() {
		if (objectPanel == null) {
			objectPanel = new SelectObjectPanel() {};
			objectPanel.setActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent pActionEvent) {
					// The chosen parameter is registered through the factory, so setFactory must
					// have run; if the reset throws IllegalOptypeCallTransformation, a dialog
					// shows the error and the table and editors are not refreshed.
					AbstractParameter discriminatorClone = (AbstractParameter) getFactory().registerObject(objectPanel.getSelectObject());
					try {
						getParameterStreamProperty().resetDiscriminatorParameter(discriminatorClone);
						getStreamPropertyTableModel().setCasedProperty(getParameterStreamProperty());
						discriminatorChanged();
					} catch (IllegalOptypeCallTransformation e) {
						EEDBOptionPane.showMessageDialog(e);
					}
				}
			});
			objectPanel.setName("objectPanel");
		}
		return objectPanel;
	}

	protected JComponent getRangeSeparator() {
		if (rangeSeparator == null) {
			rangeSeparator = DefaultComponentFactory.getInstance().createSeparator("Range of values");
			rangeSeparator = DefaultComponentFactory.getInstance().createSeparator(
					resGUI.getString("AbstractParameterStreamPropertyUI.separator.valueRanges"));
			rangeSeparator.setName("rangeSeparator");
		}
		return rangeSeparator;
	}

	protected PanelAddRemove getStreamValueRangePanelAddRemove() {
		if (streamValueRangePanelAddRemove == null) {
			streamValueRangePanelAddRemove = new PanelAddRemove();
			streamValueRangePanelAddRemove.getRemoveButton().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent pEvent) {
					// The view index of the selected row is kept before deletion so that
					// moveSelectionIndex can place the selection afterwards.
					int index = getStreamPropertySortingTable().getSelectedRow();
					int[] selectedRowIndexes = getStreamPropertySortingTable().getSelectedSortedRows();
					try {
						getStreamPropertyTableModel().deleteCasesButOne(selectedRowIndexes);
						streamValueRangePanelAddRemove.moveSelectionIndex(index);
					} catch (IllegalOptypeCallTransformation e) {
						throw new RuntimeException(e);
					}
				}
			});
			streamValueRangePanelAddRemove.getAddButton().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent pEvent) {
					getStreamPropertyTableModel().addCase();
				}
			});
			streamValueRangePanelAddRemove.getScrollPane().setViewportView(getStreamPropertySortingTable());
			streamValueRangePanelAddRemove.setName("streamValueRangePanelAddRemove");
		}
		return streamValueRangePanelAddRemove;
	}

	protected JNewSortingTable getStreamPropertySortingTable() {
		if (streamPropertySortingTable == null) {
			streamPropertySortingTable = new JNewSortingTable();
			// An empty array marks no column as unchangeable.
			streamPropertySortingTable.setUnchangeableColumns(new int[0]);
			streamPropertyTableModel = new MOSTParameterStreamCaseTableModel();
			streamPropertySortingTable.setModel(streamPropertyTableModel);

			// Column 4 holds a button per row; clicking it computes the description for that row's
			// case.
			new ButtonColumn(streamPropertySortingTable, 4) {
				@Override
				public void actionPerformed(ActionEvent pEvent) {
					super.actionPerformed(pEvent);
					JButton button = (JButton) pEvent.getSource();
					// The row is found from the button's position and converted to a model index
					// before the model is called.
					Point point = new Point(button.getX(), button.getY());
					int row = streamPropertySortingTable.rowAtPoint(point);
					int sortedRow = streamPropertySortingTable.convertRowIndexToModel(row);
					getStreamPropertyTableModel().calculateDescriptionForParameterStreamCase(sortedRow);
				}
			};

			streamPropertySortingTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent pEvent) {
					// With no selected row, the simple stream panel receives a null case.
					if (getStreamPropertySortingTable().getSelectedRow() != -1) {
						int selectedSortedRow = getStreamPropertySortingTable().getSelectedSortedRow();
						ParameterStreamCase streamCase = getStreamPropertyTableModel().getStreamCase(selectedSortedRow);

						getSimpleStreamPanel().setModel(getParameterStreamProperty(), streamCase, getFactory());
					} else {
						getSimpleStreamPanel().setModel(getParameterStreamProperty(), null, getFactory());
					}

					// Column widths in the simple stream panel are reapplied after each model
					// change.
					getSimpleStreamPanel().setColumnWidthInStreamCaseParameterTable();
				}
			});

			TableColumnModel columnModel = streamPropertySortingTable.getColumnModel();

			columnModel.getColumn(0).setMaxWidth(50);
			columnModel.getColumn(4).setMaxWidth(80);
			columnModel.getColumn(5).setMaxWidth(90);

			getCodeStartColunmn().setMaxWidth(150);
			getCodeStartColunmn().setCellRenderer(new CodeCellRenderer());
			getCodeEndColunmn().setMaxWidth(150);
			getCodeEndColunmn().setCellRenderer(new CodeCellRenderer());

			// The byte-order column (5) is edited through a combo with the two byte orders, opened
			// by a double click.
			DefaultCellEditor editor = new DefaultCellEditor(new JComboBox<ParameterStreamCase.ByteOrder>(new ByteOrder[] {
					ByteOrder.BigEndian, ByteOrder.LittleEndian }));
			editor.setClickCountToStart(2);
			columnModel.getColumn(5).setCellEditor(editor);

			streamPropertySortingTable.setName("streamPropertySortingTable");
		}
		return streamPropertySortingTable;
	}

	private TableColumn getCodeStartColunmn() {
		return streamPropertySortingTable.getColumnModel().getColumn(COL_START_CODE);
	}

	private TableColumn getCodeEndColunmn() {
		return streamPropertySortingTable.getColumnModel().getColumn(2);
	}

	protected MOSTParameterStreamCaseTableModel getStreamPropertyTableModel() {
		return streamPropertyTableModel;
	}

	protected SimpleStreamPanel getSimpleStreamPanel() {
		if (simpleStreamPanel == null) {
			simpleStreamPanel = new SimpleStreamPanel() {
				@Override
				public void selectedStreamCaseContentChanged(ParameterStreamCase pStreamCase) {
					ComposedStreamPanel.this.selectedStreamCaseContentChanged(pStreamCase);
				}
			};
			simpleStreamPanel.setName("simpleStreamPanel");
		}
		return simpleStreamPanel;
	}

	/**
	 * Byte order only applies to cases without field positions: a case with positions has its byte
	 * order cleared, and one without gets BigEndian when unset; the byte-order cell of the
	 * selected row is then repainted.
	 */
	public void selectedStreamCaseContentChanged(ParameterStreamCase pStreamCase) {
		if (pStreamCase == null) {
			return;
		}
		if (!pStreamCase.getFieldPositions().isEmpty()) {
			pStreamCase.setByteOrder(null);
		} else if (pStreamCase.getByteOrder() == null) {
			pStreamCase.setByteOrder(ByteOrder.BigEndian);
		}
		streamPropertyTableModel.fireTableCellUpdated(getStreamPropertySortingTable().getSelectedSortedRow(), 5);
	}

	/**
	 * Order matters: property first (it also feeds the table model), then factory, then the simple
	 * stream panel; selecting row 0 fires the selection listener when the selection changes, which
	 * loads that row's case into the simple stream panel in place of the case passed here.
	 */
	public void setModel(ParameterStreamProperty pParameterStreamProperty, ParameterStreamCase pParameterStreamCase, Factory pFactory) {
		setParameterStreamProperty(pParameterStreamProperty);
		setFactory(pFactory);
		
		getSimpleStreamPanel().setModel(getParameterStreamProperty(), pParameterStreamCase, getFactory());
		getStreamPropertySortingTable().getSelectionModel().setSelectionInterval(0, 0);
	}

	public Factory getFactory() {
		return factory;
	}

	/**
	 * Also handed to the object panel, which uses it for its selection.
	 */
	public void setFactory(Factory pFactory) {
		factory = pFactory;
		getObjectPanel().setFactory(pFactory);
	}

}
