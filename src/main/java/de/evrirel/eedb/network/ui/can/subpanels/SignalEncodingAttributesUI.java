/*
 * Builds a Swing form for editing signal encoding attributes: an error value, a table of logical
 * values and a table of physical ranges. An encoding arrives through setModel or setSignalEncoding
 * and is handed to both table models and to the hex error field. Edits flow back into the encoding
 * through those models and through the error field's listener. Every change reported by either
 * table model or by the error field is passed on to outside listeners as a "stateChanged" property
 * change. Widgets are built lazily by their getters, and setFactory must be called before a unit
 * in the physical table can be edited.
 */
package de.evrirel.eedb.network.ui.can.subpanels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.ModelPanel;
import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.renderer.AbstractElementCellEditor;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.editor.BigIntegerHexCellEditor;
import de.tellevo.swing.text.JBigIntegerHexField;
import de.tellevo.util.NumberOps;
import de.tellevo.util.StringUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigInteger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class SignalEncodingAttributesUI extends ModelPanel
{
	/**
	 * Background used by changeColor for text that fails the special-character check; white is
	 * used otherwise.
	 */
	private static final Color YELLOW_JGOODIES = new Color(255, 255, 210);

	private JNewSortingTable physicalEncodingCustomTable;
	private JNewSortingTable logicalEncodingCustomTable;

	/**
	 * Name of the property fired by propertyChanged; old and new values are both null, so
	 * PropertyChangeSupport always delivers the event and never drops it as unchanged.
	 */
	public static final String STATECHANGED_PROPERTYNAME = "stateChanged";

	/**
	 * Encoding currently shown; null until setModel or setSignalEncoding supplies one, and the
	 * error field listener only writes to it when it is non-null.
	 */
	private AbstractSignalEncodingAttributes signalEncoding = null;

	private JLabel errorLabel = null;
	private JLabel errorDescription = null;

	private PanelAddRemove logicalEncodingPanel = null;
	private SignalEncodingLogicalValueTableModel signalEncodingLogicalValueTableModel = null;

	private PanelAddRemove physicalEncodingPanel = null;
	private SignalEncodingPhysicalRangeTableModel signalEncodingPhysicalRangeTableModel = null;

	private JBigIntegerHexField errorValueField = null;
	private JRadioButton logicalEncodingHexRadioButton = null;
	private JRadioButton logicalEncodingDecRadioButton = null;

	private JPanel logicalEncodingHexDecPanel = null;

	/**
	 * Single editor shared by the logical value column; the hex/dec radio buttons switch its mode.
	 */
	private BigIntegerHexCellEditor cellEditor;

	/**
	 * Text editor for the description column, created once by getTextCellEditorChangingColor.
	 */
	private DefaultCellEditor textCellEditorChangingColor;

	/**
	 * This class implements an Editor for a Measurement Unit
	 */
	private static class UnitCellEditor extends AbstractElementCellEditor
	{
		/**
		 * Constructor
		 */
		public UnitCellEditor(Factory factory)
		{
			// The factory is kept by the base editor and returned by getFactory() when the dialog
			// is opened.
			super(factory);
		}

		/**
		 * This method opens a dialog so the user can choose a unit
		 */
		public void invokeDialog(JTable table, int row, int column)
		{
			// The dialog lists MOSTUnit elements from the factory. A cancelled dialog or an empty
			// selection cancels the edit and leaves the cell unchanged. Otherwise the chosen
			// object is registered with the factory, and the result is stored as the editor value
			// before editing is stopped.
			ElementListDialog dialog = new ElementListDialog(getFactory(),
				MOSTUnit.class, false);
			dialog.open();
			if (dialog.hasBeenCanceled() || (dialog.getSelectedObject() == null))
			{
				cancelCellEditing();
			}
			else
			{
				value = getFactory().registerObject(dialog.getSelectedObject());
				stopCellEditing();
			}
		}
	}

	/**
	 * Constructor.
	 */
	public SignalEncodingAttributesUI()
	{
		// Initialisiere nur die UI. Daten kommen IMMER erst von außen!
		initialize();
		// The component name is set after the layout is built, like the names given to each child
		// widget.
		setName("SignalEncodingAttributesUI");
	}

	/**
	 * Initialize the user interface.
	 */
	private void initialize()
	{
		// FormLayout
		FormLayout layout = new FormLayout(new ColumnSpec[] {
			ColumnSpec.decode("right:pref"), FormFactory.RELATED_GAP_COLSPEC, // 2
			FormFactory.PREF_COLSPEC, ColumnSpec.decode("pref:grow"),
			FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("pref:grow") }, // 6
			new RowSpec[] { FormFactory.PREF_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.PREF_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.PREF_ROWSPEC, RowSpec.decode("0dlu"),
				RowSpec.decode("min:grow(2)"), RowSpec.decode("15dlu"),
				FormFactory.PREF_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
				RowSpec.decode("min:grow") }); // 11

		// Six columns and eleven rows. Rows 7 and 11 hold the two tables; grow(2) gives the
		// logical table twice the share of extra height given to the physical table. Row 6 is a
		// zero-height gap.
		setLayout(layout);

		// Used only for the error label; the other cells use the string form "column, row, width,
		// height[, align]".
		CellConstraints cc = new CellConstraints();

		// Grid
		add(DefaultComponentFactory.getInstance().createSeparator(
			"Logische Werte"), "1, 1, 6, 1");
		// Row 3: the error label, the hex field spanning columns 3-4, and the italic description
		// placed right-aligned over columns 4-6.
		add(getErrorLabel(), cc.xy(1, 3));
		add(getErrorValueField(), "3, 3, 2, 1");
		add(getErrorDescription(), "4, 3, 3, 1, right, center");
		// Row 5 holds the hex/dec switch. Row 7 holds the logical table, which fills its cell in
		// both directions.
		add(getLogicalEncodingHexDecPanel(), "1, 5, 6, 1, left, center");
		add(getLogicalEncodingPanel(), "1, 7, 6, 1, fill, fill");

		add(DefaultComponentFactory.getInstance().createSeparator(
			"Physikalische Werte"), "1, 9, 6, 1");
		add(getPhysicalEncodingPanel(), "1, 11, 6, 1, fill, fill");

		// Button
		getLogicalEncodingHexRadioButton().setSelected(true);
	}

	private JLabel getErrorLabel()
	{
		if (errorLabel == null)
		{
			errorLabel = new JLabel();
			errorLabel.setText("Fehler");
			errorLabel.setName("errorLabel");
		}

		return errorLabel;
	}

	private JLabel getErrorDescription()
	{
		if (errorDescription == null)
		{
			errorDescription = new JLabel();
			errorDescription.setText("(wird als logischer Wert 'Fehler' exportiert)");
			errorDescription.setFont(errorDescription.getFont().deriveFont(
				Font.ITALIC));
			errorDescription.setName("errorDescription");
		}

		return errorDescription;
	}

	/**
	 * Factory used by the unit editor; it is null until setFactory is called.
	 */
	Factory fct;

	/**
	 * Stores the factory and installs a new UnitCellEditor on the physical table's unit column.
	 * The editor captures the factory at that moment, so each call replaces the previous editor.
	 */
	public void setFactory(Factory factory)
	{
		fct = factory;
		initializeTablesWithCellEditors();
	}

	public Factory getFactory()
	{
		return fct;
	}

	/**
	 * The caller must pass an AbstractSignalEncodingAttributes or null; any other type fails the
	 * cast.
	 */
	@Override
	public void setModel(Object object)
	{
		setSignalEncoding((AbstractSignalEncodingAttributes) object);
	}

	/**
	 * After the base class disables input, the hex/dec buttons are re-enabled so the display
	 * format can still be switched on a read-only form. Their overridden setEnabled keeps them
	 * enabled in any case.
	 */
	@Override
	public void disableInput()
	{
		super.disableInput();
		this.getLogicalEncodingHexRadioButton().setEnabled(true);
		this.getLogicalEncodingDecRadioButton().setEnabled(true);
	}

	private void initializeTablesWithCellEditors()
	{
		// Column 5 of the physical range table is the unit column, which is also rendered by unit
		// name in getPhysicalEncodingCustomTable.
		this.getPhysicalEncodingCustomTable().setTableCellEditor(5,
			new UnitCellEditor(getFactory()));
	}

	public final AbstractSignalEncodingAttributes getSignalEncoding()
	{
		return signalEncoding;
	}

	/**
	 * Nothing is done when the same instance, or null again, is passed. The field is assigned
	 * before the error field is updated, so if setNumber triggers the field's "number" listener,
	 * the value is written back into the new encoding, not the previous one.
	 */
	public final void setSignalEncoding(
		AbstractSignalEncodingAttributes signalEncoding)
	{
		if (signalEncoding != this.signalEncoding)
		{
			this.signalEncoding = signalEncoding;
			// A null encoding clears the field by passing a null number.
			getErrorValueField().setNumber(
				getSignalEncoding() != null ? getSignalEncoding().getErrorValue()
					: null);
			getSignalEncodingLogicalValueTableModel().setSignalEncoding(
				getSignalEncoding());
			getSignalEncodingPhysicalRangeTableModel().setSignalEncoding(
				getSignalEncoding());
			// The export hint is hidden for AbstractDataType encodings; for null it is shown,
			// because instanceof is false for null.
			getErrorDescription().setVisible(
				!(signalEncoding instanceof AbstractDataType));
		}
	}

	private SignalEncodingLogicalValueTableModel getSignalEncodingLogicalValueTableModel()
	{
		if (signalEncodingLogicalValueTableModel == null)
		{
			signalEncodingLogicalValueTableModel = new SignalEncodingLogicalValueTableModel();
			// Any change to the logical table model, whether from the add and remove buttons or
			// from cell edits, is forwarded as a stateChanged event.
			signalEncodingLogicalValueTableModel.addTableModelListener(new TableModelListener()
			{
				public void tableChanged(TableModelEvent e)
				{
					propertyChanged();
				}
			});
		}

		return signalEncodingLogicalValueTableModel;
	}

	private PanelAddRemove getLogicalEncodingPanel()
	{
		if (logicalEncodingPanel == null)
		{
			logicalEncodingPanel = new PanelAddRemove();
			logicalEncodingPanel.getScrollPane().setViewportView(
				getLogicalEncodingCustomTable());
			// Adds a row through the model with a null argument; the model decides the initial
			// contents.
			logicalEncodingPanel.getAddButton().addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent pE)
					{
						getSignalEncodingLogicalValueTableModel().addRow(null);
					}
				});
			logicalEncodingPanel.getRemoveButton().addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent pE)
					{
						// Removes the rows selected in the logical table, taken from
						// getSelectedSortedRows because the table can be sorted.
						getSignalEncodingLogicalValueTableModel().removeRows(
							getLogicalEncodingCustomTable().getSelectedSortedRows());
					}
				});
			logicalEncodingPanel.setName("logicalEncodingPanel");
		}

		return logicalEncodingPanel;
	}

	private PanelAddRemove getPhysicalEncodingPanel()
	{
		if (physicalEncodingPanel == null)
		{
			physicalEncodingPanel = new PanelAddRemove();
			physicalEncodingPanel.getScrollPane().setViewportView(
				getPhysicalEncodingCustomTable());
			physicalEncodingPanel.getAddButton().addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent pE)
					{
						// Same add/remove wiring as the logical panel, but applied to the physical
						// range model and table.
						getSignalEncodingPhysicalRangeTableModel().addRow(null);
					}
				});
			physicalEncodingPanel.getRemoveButton().addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent pE)
					{
						getSignalEncodingPhysicalRangeTableModel().removeRows(
							getPhysicalEncodingCustomTable().getSelectedSortedRows());
					}
				});
			physicalEncodingPanel.setName("physicalEncodingPanel");
		}

		return physicalEncodingPanel;
	}

	private SignalEncodingPhysicalRangeTableModel getSignalEncodingPhysicalRangeTableModel()
	{
		if (signalEncodingPhysicalRangeTableModel == null)
		{
			signalEncodingPhysicalRangeTableModel = new SignalEncodingPhysicalRangeTableModel();
			// Like the logical model listener, any physical table change is reported as
			// stateChanged.
			signalEncodingPhysicalRangeTableModel.addTableModelListener(new TableModelListener()
			{
				public void tableChanged(TableModelEvent e)
				{
					propertyChanged();
				}
			});
		}

		return signalEncodingPhysicalRangeTableModel;
	}

	private JBigIntegerHexField getErrorValueField()
	{
		if (errorValueField == null)
		{
			errorValueField = new JBigIntegerHexField();
			// The input range of the error value is limited by the Signal bounds.
			errorValueField.setMinValue(Signal.BIG_INT_MIN);
			errorValueField.setMaxValue(Signal.BIG_INT_MAX);
			// Only "number" events are copied into the encoding, but every property change of the
			// field, of any name, fires stateChanged.
			errorValueField.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent e)
				{
					if (e.getPropertyName().equals("number"))
					{
						if (getSignalEncoding() != null)
						{
							getSignalEncoding().setErrorValue(
								getErrorValueField().getNumber());
						}
					}

					propertyChanged();
				}
			});
			// The field starts in hex display, matching the hex radio button selected in
			// initialize.
			errorValueField.selectHexValue();
			errorValueField.setName("errorValueField");
		}

		return errorValueField;
	}

	private JRadioButton getLogicalEncodingHexRadioButton()
	{
		if (logicalEncodingHexRadioButton == null)
		{
			// setEnabled is overridden to ignore its argument, so this button cannot be disabled
			// by disableInput or by any other caller.
			logicalEncodingHexRadioButton = new JRadioButton()
			{
				// Der Button bleibt immer aktiviert
				@Override
				public void setEnabled(boolean pEnable)
				{
					super.setEnabled(true);
				}
			};
			logicalEncodingHexRadioButton.setText("hex");
			logicalEncodingHexRadioButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Switches both the table model's display format and the shared cell editor,
					// so rendering and editing of column 0 stay in the same base.
					getSignalEncodingLogicalValueTableModel().setValueFormat(SignalEncodingLogicalValueTableModel.HEXADECIMAL);
					getCellEditor().setHexMode(true);
				}
			});
			logicalEncodingHexRadioButton.setName("logicalEncodingHexRadioButton");
		}

		return logicalEncodingHexRadioButton;
	}

	private JRadioButton getLogicalEncodingDecRadioButton()
	{
		if (logicalEncodingDecRadioButton == null)
		{
			logicalEncodingDecRadioButton = new JRadioButton()
			{
				// Der Button bleibt immer aktiviert
				@Override
				public void setEnabled(boolean pEnable)
				{
					super.setEnabled(true);
				}
			};
			logicalEncodingDecRadioButton.setText("dec");
			logicalEncodingDecRadioButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Decimal counterpart of the hex button: the model format and the editor mode
					// are switched together.
					getSignalEncodingLogicalValueTableModel().setValueFormat(SignalEncodingLogicalValueTableModel.DECIMAL);
					getCellEditor().setHexMode(false);
				}
			});
			logicalEncodingDecRadioButton.setName("logicalEncodingDecRadioButton");
		}

		return logicalEncodingDecRadioButton;
	}

	private JPanel getLogicalEncodingHexDecPanel()
	{
		if (logicalEncodingHexDecPanel == null)
		{
			FlowLayout flowLayout = new FlowLayout();
			logicalEncodingHexDecPanel = new JPanel();
			logicalEncodingHexDecPanel.setLayout(flowLayout);
			flowLayout.setHgap(4);
			flowLayout.setVgap(0);
			logicalEncodingHexDecPanel.add(getLogicalEncodingHexRadioButton());
			logicalEncodingHexDecPanel.add(getLogicalEncodingDecRadioButton());
			// Grouping makes hex and dec mutually exclusive. setSelected in initialize does not
			// fire action listeners, so the model format is not set there.
			ButtonGroup hexDecGroup = new ButtonGroup();
			hexDecGroup.add(getLogicalEncodingHexRadioButton());
			hexDecGroup.add(getLogicalEncodingDecRadioButton());
			logicalEncodingHexDecPanel.setName("logicalEncodingHexDecPanel");
		}

		return logicalEncodingHexDecPanel;
	}

	/**
	 * Called by both table models and the error field; it is the single place that notifies
	 * outside listeners.
	 */
	private void propertyChanged()
	{
		firePropertyChange(STATECHANGED_PROPERTYNAME, null, null);
	}

	private BigIntegerHexCellEditor getCellEditor()
	{
		if (cellEditor == null)
		{
			cellEditor = new BigIntegerHexCellEditor();
			// Starts in hex mode to match the hex radio button selected in initialize.
			cellEditor.setHexMode(true);
		}

		return cellEditor;
	}

	// =========================================================================
	// Funktionen für die Erzeugung einer zusammengesetzten SignalEncodingTabelle
	// =========================================================================

	protected JNewSortingTable getLogicalEncodingCustomTable()
	{
		if (logicalEncodingCustomTable == null)
		{
			logicalEncodingCustomTable = new JNewSortingTable();
			logicalEncodingCustomTable.setModel(getSignalEncodingLogicalValueTableModel());

			// Renderer für Logischen Wert
			// 1. Spalte
			TableColumn valColumn = logicalEncodingCustomTable.getColumnModel().getColumn(
				0);
			valColumn.setCellRenderer(new DefaultTableCellRenderer()
			{
				@Override
				public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row, int column)
				{
					JLabel cellRenderer = (JLabel) super.getTableCellRendererComponent(
						table, value, isSelected, hasFocus, row, column);

					BigInteger bigInt = (BigInteger) value;
					SignalEncodingLogicalValueTableModel tableModel = getSignalEncodingLogicalValueTableModel();
					int valueFormat = tableModel.getValueFormat();
					cellRenderer.setText(valueFormat == 10 ? bigInt.toString(): NumberOps.convertToHexString(bigInt,0));
					return cellRenderer;
				}
			});
			valColumn.setCellEditor(getCellEditor());

			// 2. Spalte
			TableColumn descColumn = logicalEncodingCustomTable.getColumnModel().getColumn(
				1);
			// Column 1 holds descriptions. Unselected cells are coloured by changeColor from the
			// text the default renderer produced; selected cells keep the table's selection
			// colours.
			descColumn.setCellRenderer(new DefaultTableCellRenderer()
			{
				// Methode zum Einfärben der Zelle mit Fehler
				@Override
				public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row, int column)
				{
					JLabel cellRenderer = (JLabel) super.getTableCellRendererComponent(
						table, value, isSelected, hasFocus, row, column);

					// Hintergrund nur voll einfärben, wenn nicht selektiert!
					if (!isSelected)
					{
						changeColor(cellRenderer, cellRenderer.getText());
						cellRenderer.setText((String) value);
					}
					return cellRenderer;
				}
			});

			// Uses the shared text editor so that the background colour is also updated while the
			// user types.
			descColumn.setCellEditor(getTextCellEditorChangingColor());
			// Spaltenbreiten setzen
			valColumn.setMinWidth(SignalEncodingLogicalValueTableModel.MIN_COL_WIDTH[0]);
			valColumn.setMaxWidth(SignalEncodingLogicalValueTableModel.MAX_COL_WIDTH[0]);
			valColumn.setPreferredWidth(SignalEncodingLogicalValueTableModel.PREFERRED_COL_WIDTH[0]);

			descColumn.setMinWidth(SignalEncodingLogicalValueTableModel.MIN_COL_WIDTH[1]);
			descColumn.setMaxWidth(SignalEncodingLogicalValueTableModel.MAX_COL_WIDTH[1]);
			descColumn.setPreferredWidth(SignalEncodingLogicalValueTableModel.PREFERRED_COL_WIDTH[1]);

			logicalEncodingCustomTable.setName("logicalEncodingCustomTable");
		}

		return logicalEncodingCustomTable;
	}

	/**
	 * Paints the component white when StringUtilities.withoutSpecialCharacters accepts the text,
	 * and YELLOW_JGOODIES when it does not. The method is used by both the description renderer
	 * and the text editor.
	 */
	public void changeColor(JComponent pComponent, String pText)
	{
		if (StringUtilities.withoutSpecialCharacters(pText))
		{
			pComponent.setBackground(Color.WHITE);
		}
		else
		{
			pComponent.setBackground(YELLOW_JGOODIES);
		}
	}

	/**
	 * Helferfunktion für einen DefaultCellEditor mit Textfeld, das die
	 * Hintergrundfarbe überprüft. Der gleiche Editor kann bei mehreren Spalten
	 * genutzt werden.
	 * 
	 * @return DefaultTableEditor
	 */
	protected DefaultCellEditor getTextCellEditorChangingColor()
	{
		if (textCellEditorChangingColor == null)
		{
			final JTextField textField = new JTextField();
			textField.setName("textField");
			// Every insert, removal or attribute change recolours the field from its full current
			// text.
			textField.getDocument().addDocumentListener(new DocumentListener()
			{
				public void changedUpdate(DocumentEvent pE)
				{
					changeColor(textField, textField.getText());
				}

				public void insertUpdate(DocumentEvent pE)
				{
					changeColor(textField, textField.getText());
				}

				public void removeUpdate(DocumentEvent pE)
				{
					changeColor(textField, textField.getText());
				}
			});
			textCellEditorChangingColor = new DefaultCellEditor(textField);
		}

		return textCellEditorChangingColor;
	}

	// =========================================================================
	// Funktionen für die Erzeugung einer zusammengesetzten SignalEncodingTabelle
	// =========================================================================

	protected JNewSortingTable getPhysicalEncodingCustomTable()
	{
		if (physicalEncodingCustomTable == null)
		{
			physicalEncodingCustomTable = new JNewSortingTable();
			physicalEncodingCustomTable.setModel(getSignalEncodingPhysicalRangeTableModel());

			// Column 5 shows the unit's name. For a null value the default renderer's text is
			// kept, which is empty for null in DefaultTableCellRenderer.
			physicalEncodingCustomTable.getColumnModel().getColumn(5).setCellRenderer(
				new DefaultTableCellRenderer()
				{
					@Override
					public Component getTableCellRendererComponent(JTable table,
						Object value, boolean isSelected, boolean hasFocus, int row,
						int column)
					{
						JLabel cellRenderer = (JLabel) super.getTableCellRendererComponent(
							table, value, isSelected, hasFocus, row, column);
						MOSTUnit unit = (MOSTUnit) value;
						if (unit != null)
							cellRenderer.setText(unit.getName());
						return cellRenderer;
					}
				});

			physicalEncodingCustomTable.setName("physicalEncodingCustomTable");
		}

		return physicalEncodingCustomTable;
	}
}
