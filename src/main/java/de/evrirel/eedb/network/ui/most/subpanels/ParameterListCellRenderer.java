/*
 * Renders each AbstractParameter in a JList as one multi-line panel: a bold "name: type" line, an
 * optional description, a discriminator line for the Stream and ShortStream types, and a small
 * table with the type's details. getListCellRendererComponent fills these parts for each cell and
 * returns the same panel every time, so every call must set each part again. setTableModel picks
 * the table content by the parameter's property type name. For each type it points one shared,
 * long-lived table model at the parameter's property and installs that model in the single JTable.
 * The three cased models sort their cases by indicator before they display them.
 */
package de.evrirel.eedb.network.ui.most.subpanels;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterCStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterCasedProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterPropertyCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStringProperty;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterEnumTableModel;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterStreamCaseTableModel;
import de.evrirel.eedb.network.util.IntegerRange;
import de.tellevo.swing.FontStyle;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Ein ListCellRenderer für die Properties in der Liste von Parametern
 * 
 */
public class ParameterListCellRenderer extends javax.swing.JPanel implements javax.swing.ListCellRenderer {
	/**
	 * Created on first use by getDiscriminatorLabel; getListCellRendererComponent sets its
	 * visibility on each call so a value from an earlier cell never remains.
	 */
	private javax.swing.JLabel discriminatorLabel;
	
	/**
	 * Base for the simple models that read one property. setTableModel assigns parameterProperty
	 * directly and then installs the model, so each subclass casts it to the concrete type it
	 * expects.
	 */
	abstract class ParameterPropertyTableModel extends javax.swing.table.AbstractTableModel {
		/**
		 * Package-private so setTableModel can set it without a setter; it stays null until the
		 * first parameter of the matching type is rendered.
		 */
		ParameterProperty parameterProperty;
		/**
		 * @param col int
		 * @return java.lang.String
		 */
		public String getColumnName(int col) {
			// Fallback header for columns that have no resource key, numbered from 1, so column 0
			// becomes "Spalte 1".
			return "Spalte " + (col + 1);
		}
	}
	/**
	 * One row with the number's range and unit; the property must be a ParameterNumberProperty or
	 * the cast throws ClassCastException.
	 */
	class NumberTableModel extends ParameterPropertyTableModel {
		NumberTableModel() {
			super();
		}
		ParameterNumberProperty getNumberProperty() {
			return (ParameterNumberProperty) parameterProperty;
		}
		/**
		 * @return int
		 */
		public int getRowCount() {
			// A number property has a single range and unit, so the row index is ignored in
			// getValueAt.
			return 1;
		}
		/**
		 * @return int
		 */
		public int getColumnCount() {
			return 2;
		}
		public String getColumnName(int col) {
			switch (col) {
				case 0 : return resGUI.getString("ParameterNumberProperty.Label.Range");
				case 1 : return resGUI.getString("ParameterNumberProperty.Label.Unit");
			}
			return super.getColumnName(col);
		}
		public Object getValueAt(int row, int col) {
			switch (col) {
				// The range text is always formatted with the English locale, so it reads the same
				// whatever the default locale is.
				case 0 : return getNumberProperty().getRangeAsString(java.util.Locale.ENGLISH, true);
				case 1 : return getNumberProperty().getUnit();
				default : return null;
			}
		}
	}
	/**
	 * One row, one column: the string property's length.
	 */
	class StringTableModel extends ParameterPropertyTableModel {
		StringTableModel() {
			super();
		}
		ParameterStringProperty getStringProperty() {
			return (ParameterStringProperty) parameterProperty;
		}
		/** 
		 * @return int
		 */
		public int getRowCount() {
			return 1;
		}
		/** 
		 * @return int
		 */
		public int getColumnCount() {
			return 1;
		}
		/** 
		 * @param col int
		 * @return java.lang.String
		 */
		public String getColumnName(int col) {
			switch (col) {
				case 0 : return resGUI.getString("MOSTParameterStringProperty.Label.Length");
			}
			return super.getColumnName(col);
		}
		/** 
		 * @return java.lang.Object
		 * @param row int
		 * @param col int
		 */
		public Object getValueAt(int row, int col) {
			switch (col) {
				case 0 : return getStringProperty().getLength();
				default : return null;
			}
		}
	}
	/**
	 * One row with the maximum length and the media type of a ParameterCStreamProperty.
	 */
	class CStreamTableModel extends ParameterPropertyTableModel {
		CStreamTableModel() {
			super();
		}
		ParameterCStreamProperty getCStreamProperty() {
			return (ParameterCStreamProperty) parameterProperty;
		}
		/** 
		 * @return int
		 */
		public int getRowCount() {
			return 1;
		}
		/** 
		 * @return int
		 */
		public int getColumnCount() {
			return 2;
		}
		/** 
		 * @param col int
		 * @return java.lang.String
		 */
		public String getColumnName(int col) {
			switch (col) {
				case 0 : return resGUI.getString("MOSTParameterCStreamProperty.Label.MaxLength");
				case 1 : return resGUI.getString("MOSTParameterCStreamProperty.Label.MediaType");
			}
			return super.getColumnName(col);
		}
		/** 
		 * @return java.lang.Object
		 * @param row int
		 * @param col int
		 */
		public Object getValueAt(int row, int col) {
			switch (col) {
				case 0 : return getCStreamProperty().getMaxLength();
				case 1 : return getCStreamProperty().getMediaType();
				default : return null;
			}
		}
	}
	/**
	 * One cell holding the array's sub-parameter object; the JTable shows it through the object's
	 * toString.
	 */
	class ArrayTableModel extends ParameterPropertyTableModel {
		ArrayTableModel() {
			super();
		}
		AbstractParameterArrayProperty getArrayProperty() {
			return (AbstractParameterArrayProperty) parameterProperty;
		}
		/** 
		 * @return int
		 */
		public int getRowCount() {
			return 1;
		}
		/** 
		 * @return int
		 */
		public int getColumnCount() {
			return 1;
		}
		/** 
		 * @param col int
		 * @return java.lang.String
		 */
		public String getColumnName(int col) {
			switch (col) {
				case 0 : return resGUI.getString("MOSTParameterArrayOfRecordProperty.Label.SubParameter");
			}
			return super.getColumnName(col);
		}
		/** 
		 * @return java.lang.Object
		 * @param row int
		 * @param col int
		 */
		public Object getValueAt(int row, int col) {
			switch (col) {
				case 0 : return getArrayProperty().getSubParameter();
				default : return null;
			}
		}
	}
	/**
	 * One row per record field, with the field's name and its type display string.
	 */
	class RecordTableModel extends ParameterPropertyTableModel {
		RecordTableModel() {
			super();
		}
		ParameterRecordProperty getRecordProperty() {
			return (ParameterRecordProperty) parameterProperty;
		}
		/** 
		 * @return int
		 */
		public int getRowCount() {
			// The row count follows the size of the field collection at the moment of the call, so
			// added or removed fields show up on the next repaint.
			return getRecordProperty().getFields().size();
		}
		/** 
		 * @return int
		 */
		public int getColumnCount() {
			return 2;
		}
		/** 
		 * @param col int
		 * @return java.lang.String
		 */
		public String getColumnName(int col) {
			switch (col) {
				case 0 : return resGUI.getString("ParameterRecordProperty.Label.Field");
				case 1 : return resGUI.getString("ParameterRecordProperty.Label.Type");
			}
			return super.getColumnName(col);
		}
		/** 
		 * @return java.lang.Object
		 * @param row int
		 * @param col int
		 */
		public Object getValueAt(int row, int col) {
			switch (col) {
				case 0 : {
					// The row number indexes the collection's iteration order, and the collection
					// is copied to an array again for every cell; a row past the end throws
					// ArrayIndexOutOfBoundsException.
					AbstractParameter param = 
						(AbstractParameter) getRecordProperty().getFields().toArray()[row];
					return param.getName();
				}
				case 1 : 
				{
					AbstractParameter param = 
						(AbstractParameter) getRecordProperty().getFields().toArray()[row];
					return param.getPropertyTypeDisplayString();
				}
				default : return null;
			}
		}
	}
	private javax.swing.JTextArea descriptionTextArea = null;
	private javax.swing.JLabel nameLabel = null;
    /**
     * A JTable with no scroll pane, so its header is not shown on its own; initialize puts the
     * header into headerPanel.
     */
    private javax.swing.JTable scrollPaneTable = null;
	/**
	 * Each model below is created once and reused for every cell of its type; only its property
	 * reference or cases change between calls.
	 */
	private ParameterPropertyTableModel numberTableModel = new NumberTableModel();
	/**
	 * Stream cases are shown in indicator order, whatever order the property holds them in.
	 */
	private MOSTParameterStreamCaseTableModel streamTableModel = new MOSTParameterStreamCaseTableModel() {
		public void setRowObjects(Collection<? extends ParameterStreamCase> pRowObjects) {
			// Sorting a copy leaves the caller's collection in its own order.
			List<ParameterStreamCase> streamCases = new ArrayList<ParameterStreamCase>(pRowObjects);
			// sort the cases by their indicator
			Collections.sort(
				streamCases, 
				new Comparator<ParameterStreamCase>() {
					public int compare(ParameterStreamCase pO1, ParameterStreamCase pO2) {
						IntegerRange ind1 = pO1.getIndicator();
						IntegerRange ind2 = pO2.getIndicator();
						// ind1 < ind2 => return -1
						// ind1 > ind2 => return 1
						// ind1 == ind2 => return 0
						if (ind1 == null) {
							if (ind2 != null) {
								return -1;
							}
						} else if (ind2 == null) {
							return 1;
						} else {
							// Both indicators are set, so IntegerRange.compareTo decides;
							// Collections.sort is stable, so equal indicators keep their input
							// order.
							int comparisonResult = pO1.getIndicator().compareTo(pO2.getIndicator());
							if (comparisonResult!=0) return comparisonResult;
						}
						return 0;
					}
				}
			);
			// The base model gets the sorted list instead of the original collection.
			super.setRowObjects(streamCases);
		}
		// The column count is fixed at 2 here, whatever the base model would report.
		public int getColumnCount() {
			return 2;
		}
	};
	/**
	 * Used for both Boolean and BitField; the cases are sorted with the same null-first indicator
	 * rule as the stream cases.
	 */
	private ParameterBooleanTableModel booleanTableModel = new ParameterBooleanTableModel() {
		public void setRowObjects(Collection<? extends ParameterPropertyCase> pRowObjects) {
			List<ParameterPropertyCase> propertyCases = new ArrayList<ParameterPropertyCase>(pRowObjects);
			// sort the cases by their indicator
			Collections.sort(
				propertyCases, 
				new Comparator<ParameterPropertyCase>() {
					public int compare(ParameterPropertyCase pO1, ParameterPropertyCase pO2) {
						IntegerRange ind1 = pO1.getIndicator();
						IntegerRange ind2 = pO2.getIndicator();
						// ind1 < ind2 => return -1
						// ind1 > ind2 => return 1
						// ind1 == ind2 => return 0
						if (ind1 == null) {
							if (ind2 != null) {
								return -1;
							}
						} else if (ind2 == null) {
							return 1;
						} else {
							int comparisonResult = pO1.getIndicator().compareTo(pO2.getIndicator());
							if (comparisonResult!=0) return comparisonResult;
						}
						return 0;
					}
				}
			);
			super.setRowObjects(propertyCases);
		}
	};
	/**
	 * Enumeration cases, sorted with the same null-first indicator rule before they reach the base
	 * model.
	 */
	private MOSTParameterEnumTableModel enumerationTableModel = new MOSTParameterEnumTableModel() {
		public void setRowObjects(Collection<? extends ParameterEnumerationCase> pRowObjects) {
			List<ParameterEnumerationCase> enumerationCases = new ArrayList<ParameterEnumerationCase>(pRowObjects);
			// sort the cases by their indicator
			Collections.sort(
				enumerationCases, 
				new Comparator<ParameterEnumerationCase>() {
					public int compare(ParameterEnumerationCase pO1, ParameterEnumerationCase pO2) {
						IntegerRange ind1 = pO1.getIndicator();
						IntegerRange ind2 = pO2.getIndicator();
						// ind1 < ind2 => return -1
						// ind1 > ind2 => return 1
						// ind1 == ind2 => return 0
						if (ind1 == null) {
							if (ind2 != null) {
								return -1;
							}
						} else if (ind2 == null) {
							return 1;
						} else {
							int comparisonResult = pO1.getIndicator().compareTo(pO2.getIndicator());
							if (comparisonResult!=0) return comparisonResult;
						}
						return 0;
					}
				}
			);
			super.setRowObjects(enumerationCases);
		}
	};
	private ParameterPropertyTableModel stringTableModel = new StringTableModel();
	private ParameterPropertyTableModel cStreamTableModel = new CStreamTableModel();
	private ParameterPropertyTableModel arrayTableModel = new ArrayTableModel();
	private ParameterPropertyTableModel recordTableModel = new RecordTableModel();
	/**
	 * An empty DefaultTableModel with no rows or columns, shown for any type name that
	 * setTableModel does not know.
	 */
	private transient javax.swing.table.TableModel defaultTableModel = new javax.swing.table.DefaultTableModel();
	private javax.swing.JPanel headerPanel = null;
	/**
	 * Loaded once when the class is initialised and shared by all instances and inner models; if
	 * the "GUI" bundle is missing, the class fails to load.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	public ParameterListCellRenderer() {
		super();
		// The field initialisers have already built the table models, so initialize only needs to
		// build and place the components.
		initialize();
		setName("ParameterListCellRenderer");
	}
	/**
	 * Gibt zurück: descriptionTextArea.
	 * 
	 * @return javax.swing.JTextArea
	 */
	private javax.swing.JTextArea getDescriptionTextArea() {
		// Lazy getter: the first call builds the text area and later calls return the same one.
		// The placeholder text is replaced on the first render.
		if (descriptionTextArea == null) {
			descriptionTextArea = new javax.swing.JTextArea();
			descriptionTextArea.setWrapStyleWord(true);
			descriptionTextArea.setLineWrap(true);
			descriptionTextArea.setText("Description");
			descriptionTextArea.setName("descriptionTextArea");
		}
		return descriptionTextArea;
	}
	/** 
	 * Gibt zurück: headerPanel.
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getHeaderPanel() {
		if (headerPanel == null) {
			headerPanel = new javax.swing.JPanel();
			headerPanel.setLayout(new java.awt.GridLayout());
			headerPanel.setName("headerPanel");
		}
		return headerPanel;
	}
	/**
	 * @return java.awt.Component
	 * @param list javax.swing.JList
	 * @param value java.lang.Object
	 * @param index int
	 * @param isSelected boolean
	 * @param cellHasFocus boolean
	 */
	public java.awt.Component getListCellRendererComponent(
		javax.swing.JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus) {
			// Only AbstractParameter values update the panel; for any other value the panel is
			// returned as the last call left it.
			if (value instanceof AbstractParameter) {
				// The name label then gets the name and the type display string, for example
				// "Volume: Number".
				AbstractParameter param = (AbstractParameter) value;
	        // Param name
	        getNameLabel().setText(param.getName() + ": " + param.getPropertyTypeDisplayString());

	        // Param description 
	        if (param.getDescription()!=null && 
	        	param.getDescription().length() > 0) {
	            // Shown only for a non-null, non-empty description; otherwise it is hidden so that
	            // its row collapses in the layout.
	            getDescriptionTextArea().setVisible(true);
	            getDescriptionTextArea().setText(param.getDescription());
	        } else {
	            getDescriptionTextArea().setVisible(false);    
	        }
	        // Param discriminator parameter
	        if (param.getPropertyTypeName().equals("Stream") || 
	            param.getPropertyTypeName().equals("ShortStream")) {
	    		// The type name decides the cast, so a Stream or ShortStream parameter whose
	    		// property is not a ParameterStreamProperty throws ClassCastException.
	    		ParameterStreamProperty paramStreamProp = 
	        		(ParameterStreamProperty) param.getProperty();
	            String label = resGUI.getString("AbstractParameterStreamPropertyUI.label.discriminator");
	            getDiscriminatorLabel().setVisible(true);
	            // Show discriminator parameter's name
	            if (paramStreamProp.getDiscriminatorParameter()!=null) {
	                getDiscriminatorLabel().setText(label + ": " + paramStreamProp.getDiscriminatorParameter().getName());    
	            } else {
	                // The label prefix is kept even when no discriminator is set, so the line
	                // shows that the stream has none.
	                getDiscriminatorLabel().setText(label + ": ");
	            }
	        } else {
				getDiscriminatorLabel().setVisible(false);
	        }
			// Any type name containing "Array" counts as an array type
	        if (param.getPropertyTypeName().indexOf("Array") >= 0) {
	        	// An array with a sub-parameter shows the table for the sub-parameter's own type;
	        	// for example, a Record sub-parameter lists its fields. Without one, the array
	        	// parameter itself falls through to ArrayTableModel.
	        	if (((AbstractParameterArrayProperty)param.getProperty()).hasSubParameter()) {
	        		setTableModel(((AbstractParameterArrayProperty)param.getProperty()).getSubParameter());
	        	} else {
	        		setTableModel(param);
	        	}
	        } else {
	        	setTableModel(param);
	        }
		}
		// JList paints the returned component once for each cell, so one panel serves every row.
		return this; // our cell renderer is this component
	}
	/**
	 * Gibt zurück: nameLabel.
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getNameLabel() {
		if (nameLabel == null) {
			nameLabel = new javax.swing.JLabel();
			nameLabel.setText("Name");
			nameLabel.setName("nameLabel");
		}
		return nameLabel;
	}
	/**
	 * Gibt zurück: scrollPaneTable.
	 * 
	 * @return javax.swing.JTable
	 */
	private javax.swing.JTable getScrollPaneTable() {
		if (scrollPaneTable == null) {
			scrollPaneTable = new javax.swing.JTable ();
			scrollPaneTable.setModel(new javax.swing.table.DefaultTableModel());
			scrollPaneTable.setName("scrollPaneTable");
		}
		return scrollPaneTable;
	}
/**
 * Initialize the class.
 */
private void initialize() {
	setName("ParameterListCellRenderer");
    // One column of rows: name at row 0, description at 1, discriminator at 2, table header at 3,
    // table at 4.
    setLayout(new java.awt.GridBagLayout());
	// Only a starting size; JList sizes each cell from the preferred size.
	setSize(160, 120);
	java.awt.GridBagConstraints constraintsNameLabel = new java.awt.GridBagConstraints();
	constraintsNameLabel.gridx = 0; constraintsNameLabel.gridy = 0;
	constraintsNameLabel.anchor = java.awt.GridBagConstraints.WEST;
    constraintsNameLabel.insets = new Insets (4,4,4,4);
	add(getNameLabel(), constraintsNameLabel);

	java.awt.GridBagConstraints constraintsDescriptionTextArea = new java.awt.GridBagConstraints();
	constraintsDescriptionTextArea.gridx = 0; constraintsDescriptionTextArea.gridy = 1;
    constraintsDescriptionTextArea.fill = java.awt.GridBagConstraints.BOTH;
	constraintsDescriptionTextArea.weightx = 1.0;
	constraintsDescriptionTextArea.weighty = 1.0;
    constraintsDescriptionTextArea.insets = new Insets (0,4,4,4);
	add(getDescriptionTextArea(), constraintsDescriptionTextArea);

	java.awt.GridBagConstraints constraintsScrollPaneTable = new java.awt.GridBagConstraints();
    // The table sits at row 4, below the header panel at row 3, so the column names appear above
    // the data.
    constraintsScrollPaneTable.gridx = 0; constraintsScrollPaneTable.gridy = 4;
	constraintsScrollPaneTable.fill = java.awt.GridBagConstraints.BOTH;
	constraintsScrollPaneTable.weightx = 1.0;
	constraintsScrollPaneTable.weighty = 1.0;
    constraintsScrollPaneTable.insets = new Insets (0,4,4,4);
	GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints ();
	gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
	gridBagConstraints.insets = new java.awt.Insets (0,4,4,4);
	// The discriminator label fills its cell but has no weight, so free space goes to the
	// description, header and table rows.
	gridBagConstraints.gridy = 2;
	gridBagConstraints.gridx = 0;
	add (getDiscriminatorLabel (),gridBagConstraints);
	add(getScrollPaneTable(), constraintsScrollPaneTable);
	java.awt.GridBagConstraints constraintsHeaderPanel = new java.awt.GridBagConstraints();
	constraintsHeaderPanel.gridx = 0; constraintsHeaderPanel.gridy = 3;
	constraintsHeaderPanel.fill = java.awt.GridBagConstraints.BOTH;
	constraintsHeaderPanel.weightx = 1.0;
	constraintsHeaderPanel.weighty = 1.0;
    constraintsHeaderPanel.insets = new Insets (4,4,0,4);
	// The header panel has zero bottom inset so that it joins the table directly below it.
	add(getHeaderPanel(), constraintsHeaderPanel);
    setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
    // Gives the text area the panel background so that the description looks like a label rather
    // than an input field.
    getDescriptionTextArea().setBackground(javax.swing.UIManager.getColor("Panel.background"));
    // A JTable adds its header only when it is inside a JScrollPane, so the header is put into
    // headerPanel by hand here.
    getHeaderPanel().add(getScrollPaneTable().getTableHeader());
    // The FontStyle call with Font.BOLD sets the bold style on the label's current font.
    getNameLabel().setFont(FontStyle.addFontStyle(getNameLabel().getFont(), java.awt.Font.BOLD));
}
/**
 * Chooses the table model matching the parameter's property type.
 * @param param de.evrirel.eedb.network.businessobjects.most.AbstractParameter
 */
private void setTableModel(AbstractParameter param) {
	// Checks run in order and the first match wins. The exact names come first, then any name that
	// contains "Array", then Record and CStream; an unknown name gets the empty default model.
	if (param.getPropertyTypeName().equals("Number")) {
		// The property is set before setModel so that the table reads the new parameter's data
		// when the model is installed.
		numberTableModel.parameterProperty = param.getProperty();
		getScrollPaneTable().setModel(numberTableModel);
	} else
	if (param.getPropertyTypeName().equals("String")) {
		stringTableModel.parameterProperty = param.getProperty();
		getScrollPaneTable().setModel(stringTableModel);
	} else
	if (param.getPropertyTypeName().equals("Stream") || 
		param.getPropertyTypeName().equals("ShortStream") || 
		param.getPropertyTypeName().equals("LongStream")) {
		// LongStream also uses the stream case model, though getListCellRendererComponent shows
		// the discriminator only for Stream and ShortStream.
		streamTableModel.setCasedProperty(
			(ParameterStreamProperty) param.getProperty());
		getScrollPaneTable().setModel(streamTableModel);
	} else
	if (param.getPropertyTypeName().equals("Boolean") || 
		param.getPropertyTypeName().equals("BitField")) {
		booleanTableModel.setCasedProperty(
			(ParameterCasedProperty) param.getProperty());
		getScrollPaneTable().setModel(booleanTableModel);
	} else
	if (param.getPropertyTypeName().equals("Enumeration")) {
		enumerationTableModel.setCasedProperty(
			(ParameterEnumerationProperty) param.getProperty());
		getScrollPaneTable().setModel(enumerationTableModel);
	} else 
	// Any type name containing "Array" counts as an array type
	if (param.getPropertyTypeName().indexOf("Array") >= 0) {
		// Reached only by names that are not one of the exact names checked above, so any other
		// name that contains "Array" uses ArrayTableModel.
		arrayTableModel.parameterProperty = param.getProperty();
		getScrollPaneTable().setModel(arrayTableModel);
	} else
	if (param.getPropertyTypeName().equals("Record")) {
		recordTableModel.parameterProperty = param.getProperty();
		getScrollPaneTable().setModel(recordTableModel);
	} else
	if (param.getPropertyTypeName().equals("CStream")) {
		cStreamTableModel.parameterProperty = param.getProperty();
		getScrollPaneTable().setModel(cStreamTableModel);
	} else {
		// Installing the empty model clears the table, so no rows from the previous cell remain.
		getScrollPaneTable().setModel(defaultTableModel);
	}
}
/**
 * Gibt zurück: discriminatorLabel.
 * 
 * @return javax.swing.JLabel
 */
protected javax.swing.JLabel getDiscriminatorLabel() {
	// Lazy getter like the others. It is protected, so a subclass can reach or replace the label;
	// the placeholder text is overwritten whenever the label is shown.
	if (discriminatorLabel == null) {
		discriminatorLabel = new javax.swing.JLabel();
		discriminatorLabel.setText("Disciminator");
		discriminatorLabel.setName("discriminatorLabel");
	}
	return discriminatorLabel;
}
}
