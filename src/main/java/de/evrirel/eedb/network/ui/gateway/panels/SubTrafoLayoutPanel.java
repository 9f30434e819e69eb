/*
 * Provides a Swing panel for choosing one bit range of a sub-transformation: a start bit in the
 * source structure, a start bit in the destination structure, and one shared length. The panel
 * shows two bit-grid tables, one for the transformation's source message structure and one for its
 * destination. Each cell is one bit, labelled with the signals at that bit and coloured by whether
 * it is free, occupied, overlapping or mismatched. Editing the three integer fields, or CTRL+click
 * and CTRL+drag in a grid, leads to updateEnablement. That method checks bounds, free ranges,
 * overlaps and signal matching, repaints both grids and passes the verdict to the owning dialog.
 * Components are created lazily by their getters on first call and then reused.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.CommNode.Direction;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.RowHeaderRenderer;
import de.tellevo.swing.text.JIntegerValidatingField;
import de.tellevo.util.NumberOps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Collection;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Panel bound to one Transformation and one dialog; every check reads the current field values
 * rather than cached state, so the colouring and the verdict always follow what is typed.
 */
public class SubTrafoLayoutPanel extends JPanel {

	/**
	 * The first three colours fill bits inside the selected range: occupied, overlapping, and
	 * source/destination mismatch. COLOR_RANGE is the border drawn around selected bits; the
	 * legend tables reuse all four.
	 */
	private static final Color COLOR_OVERLAPPING = new Color(255, 20, 20);
	private static final Color COLOR_USED = new Color(200,0,0);
	private static final Color COLOR_UNMATCHING = new Color(255, 140, 140);
	private static final Color COLOR_RANGE = Color.BLACK;

	/**
	 * Bit-grid models wrapping the source and destination structures; their listeners reinstall
	 * renderers and row headers whenever the model fires a change.
	 */
	private SubTrafoRangeBitViewTableModel sourceBitViewModel;
	private SubTrafoRangeBitViewTableModel destinationBitViewModel;
	private JScrollPane bitViewScrollPaneSrc;
	private JNewSortingTable bitViewTableSrc;
	private JNewSortingTable bitViewTableDst;
	private JScrollPane bitViewScrollPaneDst;
	private JLabel startBitSrcLabel;
	private JIntegerValidatingField startBitSrcField;
	private JLabel startBitDstLabel;
	private JIntegerValidatingField startBitDstField;
	private JLabel lengthLabel;
	private JIntegerValidatingField lengthField;
	private JLabel srcLabel;
	private JLabel dstLabel;
	private JLabel bitLabel1;
	private JLabel bitLabel2;
	private JLabel byteLabel1;
	private JLabel byteLabel2;
	/**
	 * Transformation whose structures are displayed and whose free-range and overlap queries drive
	 * every check.
	 */
	private final Transformation trafo;
	/**
	 * Owning dialog, which receives the accept/reject verdict from updateEnablement.
	 */
	private final SubTrafoLayoutDialog dialog;
	private JLabel legendLabel;
	private JTable legendTable1;
	private JTable legendTable2;
	private JLabel infoLabel;

	/**
	 * Both fields are assigned before initialize, because the lazy getters it triggers read trafo
	 * right away to build the models.
	 */
	public SubTrafoLayoutPanel(SubTrafoLayoutDialog subTrafoLayoutDialog, Transformation trafo) {
		dialog = subTrafoLayoutDialog;
		this.trafo = trafo;
		initialize();
	}

	/**
	 * The grid has three label/gap/60dlu-field groups, which is why components sit in columns 1,
	 * 3, 5, 7, 9 and 11. Odd rows hold content and even rows are gaps; the two grid rows share the
	 * vertical growth equally.
	 */
	private void initialize() {
		setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("60dlu"),
				ColumnSpec.decode("default:grow(0.5)"),
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("60dlu"),
				ColumnSpec.decode("default:grow(0.5)"),
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("60dlu"),
				FormFactory.RELATED_GAP_COLSPEC,},
				new RowSpec[] {
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.UNRELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.UNRELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:default:grow(0.5)"),
						RowSpec.decode("20dlu"),
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.UNRELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:default:grow(0.5)"),
						RowSpec.decode("20dlu"),
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.UNRELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.UNRELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.UNRELATED_GAP_ROWSPEC,}));
		// getStartBitSrcField is the first call that touches the source model, so the model and
		// its change listener already exist before the grids are added.
		add(getStartBitScrLabel(), new CellConstraints(1, 1));
		add(getStartBitSrcField(), new CellConstraints(3, 1));
		add(getStartBitDstLabel(), new CellConstraints(5, 1));
		add(getStartBitDstField(), new CellConstraints(7, 1));
		add(getLengthLabel(), new CellConstraints(9, 1));
		add(getLengthField(), new CellConstraints(11, 1));
		add(getSrcLabel(), new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
		add(getBitLabel1(), new CellConstraints(7, 3, 1, 1, CellConstraints.CENTER, CellConstraints.CENTER));
		add(getByteLabel1(), new CellConstraints(1, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.TOP));
		// Each grid spans columns 3 to 11 (nine column specs), the full width right of the labels.
		add(getBitViewScrollPaneSrc(), new CellConstraints(3, 5, 9, 1));
		add(getDstLabel(), new CellConstraints(1, 7, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
		add(getBitLabel2(), new CellConstraints(7, 7, 1, 1, CellConstraints.CENTER, CellConstraints.CENTER));
		add(getByteLabel2(), new CellConstraints(1, 9, 1, 1 , CellConstraints.RIGHT, CellConstraints.TOP));
		add(getBitViewScrollPaneDst(), new CellConstraints(3, 9, 9, 1));
		add(getLegendLabel(), new CellConstraints(1, 11, 1 , 1, CellConstraints.RIGHT, CellConstraints.TOP));
		add(getLegendTable1(), new CellConstraints(3, 13, 2, 1));
		add(getLegendTable2(), new CellConstraints(5, 13, 5, 1));
		add(getInfoLabel(), new CellConstraints(3, 15, 9, 1));
		this.setPreferredSize(new Dimension(800, 600));
		//initial update of views (calculate view)
		getSourceBitViewModel().fireTableStructureChanged();
		getDestinationBitViewModel().fireTableStructureChanged();
		// The length field starts empty, so this first pass always sends false to the dialog until
		// a length is entered.
		updateEnablement();
	}
	/**
	 * This method initializes startBitSrcLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getStartBitScrLabel() {
		if (startBitSrcLabel == null) {
			startBitSrcLabel = new JLabel();
			startBitSrcLabel.setName("startBitSrcLabel");
			startBitSrcLabel.setText("Startbit (Quelle):");
		}
		return startBitSrcLabel;
	}

	/**
	 * This method initializes startBitSrcField	
	 * 	
	 * @return de.tellevo.swing.text.JIntegerValidatingField	
	 */
	private JIntegerValidatingField getStartBitSrcField() {
		if (startBitSrcField == null) {
			startBitSrcField = new JIntegerValidatingField();
			startBitSrcField.setMinValue(0);
			// Upper bound is the last bit index of the source structure; for a declared length of
			// 8 bytes it is 8*8-1 = 63.
			startBitSrcField.setMaxValue(getSourceBitViewModel().getMessageStructure().getDeclaredLength().intValue()*8 - 1);
			startBitSrcField.setValue(0);
			startBitSrcField.setName("startBitSrcField");
			// Any insert, remove or attribute change in the text re-runs validation and repaints
			// both grids, so typing updates the colours immediately.
			startBitSrcField.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void removeUpdate(DocumentEvent e) {
					updateEnablement();
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					updateEnablement();
				}
				
				@Override
				public void changedUpdate(DocumentEvent e) {
					updateEnablement();
				}
			});
		}
		return startBitSrcField;
	}

	/**
	 * This method initializes startBitDstLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getStartBitDstLabel() {
		if (startBitDstLabel == null) {
			startBitDstLabel = new JLabel();
			startBitDstLabel.setName("startBitDstLabel");
			startBitDstLabel.setText("Startbit (Ziel):");
		}
		return startBitDstLabel;
	}

	/**
	 * This method initializes startBitDstField	
	 * 	
	 * @return de.tellevo.swing.text.JIntegerValidatingField	
	 */
	private JIntegerValidatingField getStartBitDstField() {
		if (startBitDstField == null) {
			startBitDstField = new JIntegerValidatingField();
			startBitDstField.setMinValue(0);
			startBitDstField.setValue(0);
			// Same bound as the source field, computed from the destination structure's declared
			// byte length.
			startBitDstField.setMaxValue(getDestinationBitViewModel().getMessageStructure().getDeclaredLength().intValue()*8 - 1);
			startBitDstField.setName("startBitDstField");
			startBitDstField.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void removeUpdate(DocumentEvent e) {
					updateEnablement();
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					updateEnablement();
				}
				
				@Override
				public void changedUpdate(DocumentEvent e) {
					updateEnablement();
				}
			});
		}
		return startBitDstField;
	}

	/**
	 * This method initializes lengthLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLengthLabel() {
		if (lengthLabel == null) {
			lengthLabel = new JLabel();
			lengthLabel.setName("lengthLabel");
			lengthLabel.setText("Länge (Bit):");
		}
		return lengthLabel;
	}

	private JLabel getLegendLabel() {
		if(legendLabel == null) {
			legendLabel = new JLabel("Legende");
			legendLabel.setName("Legende");
			legendLabel.setFont(legendLabel.getFont().deriveFont(Font.BOLD));
		}
		return legendLabel;
	}

	/**
	 * This method initializes lengthField	
	 * 	
	 * @return de.tellevo.swing.text.JIntegerValidatingField	
	 */
	private JIntegerValidatingField getLengthField() {
		// Minimum 1 and no initial value, so getLength returns null until the user enters a length
		// or drags one out.
		if (lengthField == null) {
			lengthField = new JIntegerValidatingField();
			lengthField.setMinValue(1);
			lengthField.setMaxValue(getMaxPossibleLength());
			lengthField.setName("lengthField");
			lengthField.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void removeUpdate(DocumentEvent e) {
					updateEnablement();
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					updateEnablement();
				}
				
				@Override
				public void changedUpdate(DocumentEvent e) {
					updateEnablement();
				}
			});
		}
		return lengthField;
	}

	/**
	 * get max length in bits that fits into both source and destination structure
	 * 
	 * @return the smaller declared length of both structures in bits
	 */
	private int getMaxPossibleLength() {
		// Takes the smaller byte length first and then converts to bits; a source of 8 bytes and a
		// destination of 4 bytes give min(8,4)*8 = 32.
		return Math.min(getSourceBitViewModel().getMessageStructure().getDeclaredLength().intValue(),getDestinationBitViewModel().getMessageStructure().getDeclaredLength().intValue())*8;
	}

	/**
	 * This method initializes srcLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getSrcLabel() {
		if (srcLabel == null) {
			srcLabel = new JLabel("Quelle");
			srcLabel.setName("srcLabel");
			srcLabel.setFont(srcLabel.getFont().deriveFont(Font.BOLD));
		}
		return srcLabel;
	}

	/**
	 * This method initializes dstLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getDstLabel() {
		if (dstLabel == null) {
			dstLabel = new JLabel("Ziel");
			dstLabel.setName("dstLabel");
			// Derives the bold font from srcLabel, which initialize has already created through
			// getSrcLabel, so this getter relies on being called after that one.
			dstLabel.setFont(srcLabel.getFont().deriveFont(Font.BOLD));
		}
		return dstLabel;
	}

	/**
	 * This method initializes bitLabel1	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getBitLabel1() {
		if (bitLabel1 == null) {
			bitLabel1 = new JLabel("Bit");
			bitLabel1.setName("bit1");
			bitLabel1.setFont(bitLabel1.getFont().deriveFont(Font.BOLD));
		}
		return bitLabel1;
	}

	/**
	 * This method initializes bitLabel2	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getBitLabel2() {
		if (bitLabel2 == null) {
			bitLabel2 = new JLabel("Bit");
			bitLabel2.setName("bit2");
			bitLabel2.setFont(bitLabel2.getFont().deriveFont(Font.BOLD));
		}
		return bitLabel2;
	}

	/**
	 * This method initializes byteLabel1	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getByteLabel1() {
		if (byteLabel1 == null) {
			// The leading line break drops "Byte" one line down inside the top-aligned cell.
			byteLabel1 = new JLabel("<html><br>Byte</html>");
			byteLabel1.setName("byteLabel1");
			byteLabel1.setFont(byteLabel1.getFont().deriveFont(Font.BOLD));
		}
		return byteLabel1;
	}

	/**
	 * This method initializes byteLabel2	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getByteLabel2() {
		if (byteLabel2 == null) {
			byteLabel2 = new JLabel("<html><br>Byte</html>");
			byteLabel2.setName("byteLabel2");
			byteLabel2.setFont(byteLabel2.getFont().deriveFont(Font.BOLD));
		}
		return byteLabel2;
	}

	/**
	 * This method initializes sourceBitViewModel	
	 * 	
	 * @return de.evrirel.eedb.network.ui.gateway.panels.SubTrafoRangeBitViewTableModel	
	 */
	private SubTrafoRangeBitViewTableModel getSourceBitViewModel() {
		if (sourceBitViewModel == null) {
			// The listener passes this same model instance, so the renderer can tell source from
			// destination by identity.
			sourceBitViewModel = new SubTrafoRangeBitViewTableModel(trafo.getSourceStructure());
			sourceBitViewModel.addTableModelListener(new TableModelListener() {
				@Override
				public void tableChanged(TableModelEvent e) {
					// Looking up the scroll pane and table here creates them on first use if
					// needed; both builders assign their field before calling each other, so the
					// mutual lookup ends after one round.
					setCellRendererAndRowHeaderView(getBitViewScrollPaneSrc(), getBitViewTableSrc(), sourceBitViewModel);
				}
			});
		}
		return sourceBitViewModel;
	}

	private SubTrafoRangeBitViewTableModel getDestinationBitViewModel() {
		if(destinationBitViewModel == null) {
			destinationBitViewModel = new SubTrafoRangeBitViewTableModel(trafo.getDestinationStructure());
			destinationBitViewModel.addTableModelListener(new TableModelListener() {

				@Override
				public void tableChanged(TableModelEvent e) {
					setCellRendererAndRowHeaderView(getBitViewScrollPaneDst(), getBitViewTableDst(), destinationBitViewModel);
				}
			});
		}
		return destinationBitViewModel;
	}

	/**
	 * This method initializes bitViewTableSrc	
	 * 	
	 * @return de.tellevo.swing.table.JNewSortingTable	
	 */
	private JNewSortingTable getBitViewTableSrc() {
		if (bitViewTableSrc == null) {
			// The field is assigned before getBitViewScrollPaneSrc is called, so when that pane
			// calls back into this getter it gets this table instead of building a second one.
			bitViewTableSrc = new JNewSortingTable(getSourceBitViewModel());
			bitViewTableSrc.setName("BitViewTable1");
			getBitViewScrollPaneSrc().setColumnHeaderView(bitViewTableSrc.getTableHeader());
			getBitViewScrollPaneSrc().getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
			bitViewTableSrc.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			bitViewTableSrc.setBounds(0, 0, 200, 400);
			bitViewTableSrc.setEnabled(false);
			// The source grid always uses Direction.IN and the destination grid Direction.OUT, the
			// same mapping used by the renderer and every check.
			bitViewTableSrc.addMouseListener(createMouseListener(Direction.IN));
			bitViewTableSrc.addMouseMotionListener(createMouseMotionListener(Direction.IN));
		}
		return bitViewTableSrc;
	}

	public JScrollPane getBitViewScrollPaneSrc() {
		if (bitViewScrollPaneSrc == null) {
			bitViewScrollPaneSrc = new JScrollPane();
			bitViewScrollPaneSrc.setName("BitViewScrollPane1");
			bitViewScrollPaneSrc.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			bitViewScrollPaneSrc
			.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// The pane field is already set here, so getBitViewTableSrc finds it when it installs
			// the column header.
			bitViewScrollPaneSrc.setViewportView(getBitViewTableSrc());
		}
		return bitViewScrollPaneSrc;
	}

	private JNewSortingTable getBitViewTableDst() {
		if(bitViewTableDst == null) {
			bitViewTableDst = new JNewSortingTable(getDestinationBitViewModel());
			bitViewTableDst.setName("BitViewTable1");
			getBitViewScrollPaneDst().setColumnHeaderView(bitViewTableDst.getTableHeader());
			getBitViewScrollPaneDst().getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
			bitViewTableDst.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			bitViewTableDst.setBounds(0, 0, 200, 400);
			bitViewTableDst.setEnabled(false);
			// Destination grid listeners write to the destination start field and read the
			// destination start when computing a dragged length.
			bitViewTableDst.addMouseListener(createMouseListener(Direction.OUT));
			bitViewTableDst.addMouseMotionListener(createMouseMotionListener(Direction.OUT));
		}
		return bitViewTableDst;
	}

	public JScrollPane getBitViewScrollPaneDst() {
		if (bitViewScrollPaneDst == null) {
			bitViewScrollPaneDst = new JScrollPane();
			bitViewScrollPaneDst.setName("BitViewScrollPane1");
			bitViewScrollPaneDst.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			bitViewScrollPaneDst
			.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			bitViewScrollPaneDst.setViewportView(getBitViewTableDst());
		}
		return bitViewScrollPaneDst;
	}

	/**
	 * This method initializes infoLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getInfoLabel() {
		if (infoLabel == null) {
			infoLabel = new JLabel("Tip: Sie können Startbit und Länge auch mittels 'CTRL + Mouse ziehen' in der Signal-Tabelle definieren");
			infoLabel.setName("infoLabel");
		}
		return infoLabel;
	}
	/**
	 * Legend with 3 rows and 2 columns: column 0 is a colour swatch capped at 50 pixels and column
	 * 1 holds the caption. The rows show a free bit, an occupied bit and the selected-range
	 * border, matching the out-of-range colours used by the grid renderer.
	 */
	private JTable getLegendTable1() {
		if(legendTable1 == null) {
			legendTable1 = new JTable();
			legendTable1.setName("legendTable");
			legendTable1.setTableHeader(null);
			legendTable1.setModel(new DefaultTableModel(3,2));
			legendTable1.setBounds(0, 0, 600, 20);
			legendTable1.setEnabled(false);
			legendTable1.getColumnModel().getColumn(0).setMaxWidth(50);
			for (int i = 0; i < legendTable1.getModel().getColumnCount(); i++) {
				// One renderer per column, but each instance branches on the column index, so
				// captions come from the labels array by row and swatches by the switch.
				legendTable1.getColumnModel().getColumn(i).setCellRenderer(new DefaultTableCellRenderer(){
					final String[] labels = new String[] {" Frei"," Belegt", " Gewählter Bereich"};
					@Override
					public Component getTableCellRendererComponent(JTable table,
							Object value, boolean isSelected, boolean hasFocus,
							int row, int column) {
						JLabel component = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
						if(column == 1) {
							component.setBackground(UIManager.getColor("Table.gridColor"));
							component.setText(labels[row]);
						} else {
							if(row == 2) component.setBorder(BorderFactory.createLineBorder(COLOR_RANGE, 2));
							switch (row) {
							case 0: component.setBackground(UIManager.getColor("Table.background"));
							break;
							case 1: component.setBackground(ElementTableModelSignal4Subtransformation.GREEN_COLOR);
							break;
							case 2: component.setBackground(UIManager.getColor("Table.background"));
							break;
							default:
								break;
							}
						}
						return component;
					}
				});
			}			
		}
		return legendTable1;
	}
	
	/**
	 * Second legend for bits inside the selected range, each swatch framed by the range border:
	 * occupied, overlapping and mismatched, in the same precedence the grid renderer applies.
	 */
	private JTable getLegendTable2() {
		if(legendTable2 == null) {
			legendTable2 = new JTable();
			legendTable2.setName("legendTable2");
			legendTable2.setTableHeader(null);
			legendTable2.setModel(new DefaultTableModel(3,2));
			legendTable2.setBounds(0, 0, 600, 20);
			legendTable2.setEnabled(false);
			legendTable2.getColumnModel().getColumn(0).setMaxWidth(50);
			for (int i = 0; i < legendTable2.getModel().getColumnCount(); i++) {
				legendTable2.getColumnModel().getColumn(i).setCellRenderer(new DefaultTableCellRenderer(){
					final String[] labels = new String[] {" Gewählter Bereich (belegt)"," Gewählter Bereich (Überschneidung)", " Gewählter Bereich (Signale passen nicht)"};
					@Override
					public Component getTableCellRendererComponent(JTable table,
							Object value, boolean isSelected, boolean hasFocus,
							int row, int column) {
						JLabel component = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
						if(column == 1) {
							component.setBackground(UIManager.getColor("Table.gridColor"));
							component.setText(labels[row]);
						} else {
							switch (row) {
							case 0: component.setBackground(COLOR_USED);
								component.setBorder(BorderFactory.createLineBorder(COLOR_RANGE, 2));
							break;
							case 1: component.setBackground(COLOR_OVERLAPPING);
								component.setBorder(BorderFactory.createLineBorder(COLOR_RANGE, 2));
							break;
							case 2: component.setBackground(COLOR_UNMATCHING);
								component.setBorder(BorderFactory.createLineBorder(COLOR_RANGE, 2));
								break;
							default:
								break;
							}
						}
						return component;
					}
				});
			}			
		}
		return legendTable2;
	}

	/**
	 * Installs a renderer on every column and replaces the row header; it is run from the model
	 * listeners, so a structure change rebuilds both. The renderer labels each cell with the
	 * sorted, comma-separated signals at that bit and colours it from the live field values on
	 * every paint.
	 */
	public void setCellRendererAndRowHeaderView(JScrollPane scrollPane, JNewSortingTable table, final SubTrafoRangeBitViewTableModel model) {
		TableColumnModel tableColumnModel = table.getColumnModel();
		for (int i = 0; i < table.getModel().getColumnCount(); i++) {
			tableColumnModel.getColumn(i).setCellRenderer(new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(
						JTable table,
						Object value,
						boolean isSelected,
						boolean hasFocus, int row, int column)
				{
					JLabel component = (JLabel) super
					.getTableCellRendererComponent(table, value, isSelected,
							hasFocus, row, column);
					SubTrafoRangeBitViewTableModel tableModel = (SubTrafoRangeBitViewTableModel) table
					.getModel();
					// Row is the byte and column the bit within it, with column 0 as the highest
					// bit: row 1, column 0 gives 7-0+8 = 15, and row 0, column 7 gives bit 0.
					int bitPos = 7 - column + row*8;
					Collection<Signal> sigPosColl = tableModel
					.getMessageStructure().getSignalsWithBitPos(getConfiguration(), bitPos);
					String signals = CollectionsOps.sortedCommaSeparatedList(sigPosColl);
					component.setText(signals);
					component.setToolTipText(signals);
					component.setHorizontalAlignment(SwingConstants.CENTER);
					component.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
					//Mark the current range and the occupied positions.
					Direction dir = (model == getSourceBitViewModel())?Direction.IN:Direction.OUT;
					boolean isFreePos = isFreePosition(bitPos, dir);
					if (isInCurrentRange(bitPos, dir)) {
						component.setBorder(BorderFactory.createLineBorder(COLOR_RANGE, 2));
						boolean isOverlappingPos = isOverlappingPosition(bitPos, dir);
						boolean isUnmatchingSignal = isUnmatchingSignal(bitPos, dir);
						// Inside the range the checks take precedence in this order: occupied
						// first, then overlapping, then mismatched; only a bit passing all three
						// keeps the plain background.
						Color color = !isFreePos?COLOR_USED:isOverlappingPos?COLOR_OVERLAPPING:isUnmatchingSignal?COLOR_UNMATCHING:UIManager.getColor("Table.background");
						component.setBackground(color);
					} else if(isFreePos) {
						component.setBackground(UIManager.getColor("Table.background"));
					} else {
						component.setBackground(ElementTableModelSignal4Subtransformation.GREEN_COLOR);
					}
					return component;
				}
			});
		}
		// row header shows at least 30 rows, numbered from 1
		ListModel<Object> lm = new AbstractListModel<Object>() {
			private final int rowCount = model.getRowCount();

			@Override
			public int getSize() { return Math.max(rowCount, 30); }

			@Override
			public Object getElementAt(int index) 
			{ return (index < rowCount)?index+1:"";} 
		};
		JList<Object> rowHeader = new JList<Object>(lm);
		rowHeader.setFixedCellWidth(30);
		rowHeader.setName("rowHeaderList");
		// Matching the table's row height keeps each header number level with its byte row.
		rowHeader.setFixedCellHeight(table.getRowHeight());
		rowHeader.setCellRenderer(RowHeaderRenderer.getInstance());
		scrollPane.setRowHeaderView(rowHeader);
	}

	/**
	 * Maps bitPos into the other structure through the two start offsets, treating an empty field
	 * as 0. For example, with a source start of 8, a destination start of 16, direction OUT and
	 * bitPos 20, srcPos is 20-16+8 = 12 and dstPos is 20. The bit is mismatched if the two signal
	 * lists differ in size or in any element, compared in the order the collections yield them.
	 */
	protected boolean isUnmatchingSignal(final int bitPos, Direction dir) {
		int srcOffset = getStartBitSrcField().getValue() != null ? getStartBitSrcField().getValue() : 0;
		int dstOffset = getStartBitDstField().getValue() != null ? getStartBitDstField().getValue() : 0;
		int srcPos = dir == Direction.IN ? bitPos : bitPos - dstOffset
				+ srcOffset;
		int dstPos = dir == Direction.OUT ? bitPos : bitPos - srcOffset
				+ dstOffset;

		// first: match signal count
		Signal[] srcColl = trafo.getSourceStructure()
		.getSignalsWithBitPos(getConfiguration(), srcPos).toArray(new Signal[0]);
		Signal[] dstColl = trafo.getDestinationStructure()
		.getSignalsWithBitPos(getConfiguration(), dstPos).toArray(new Signal[0]);
		if (srcColl.length != dstColl.length)
			return true;
		// match signals
		for (int i = 0; i < srcColl.length; i++) {
			if (!srcColl[i].equals(dstColl[i]))
				return true;
		}
		return false;
	}

	/**
	 * Unboxes the start and length fields, so it needs both to be non-null; updateEnablement calls
	 * it only after its bounds check has confirmed that.
	 */
	protected boolean hasUnmatchingSignals(Direction dir) {
		// Direction picks which start offset the loop walks; isUnmatchingSignal maps each bit to
		// the other side itself.
		int start = dir == Direction.IN?getStartBitSrcField().getValue():getStartBitDstField().getValue();
		int length = getLengthField().getValue();
		for (int bitPos = start; bitPos < start+length; bitPos++) {
			if(isUnmatchingSignal(bitPos, dir)) return true;
		}
		return false;
	}

	private Configuration getConfiguration() {
		return UIController.getConfigurationRegistered();
	}

	/**
	 * Asks the transformation about a one-bit range from bitPos to bitPos.
	 */
	protected boolean isFreePosition(int bitPos, Direction dir) {
		return trafo.isFreeSubTrafoRange(getConfiguration(), bitPos, bitPos, dir);
	}

	/**
	 * Fetches the overlapping signal positions for the whole selected range, from start to
	 * start+length-1, and reports whether bitPos lies between the first and last bit of any of
	 * them. An empty start or length field yields false.
	 */
	protected boolean isOverlappingPosition(int bitPos, Direction dir) {
		Integer start = dir == Direction.IN?getStartBitSrcField().getValue():getStartBitDstField().getValue();
		Integer length = getLengthField().getValue();
		// The renderer calls this for every painted cell, so an empty field must not throw.
		if(start == null || length == null) return false;
		Collection<SignalPosition> overlappingPositions = trafo
		.getOverlappingPositions(getConfiguration(), start,
				start + length - 1, dir);
		for (SignalPosition p : overlappingPositions) {
			if (NumberOps.isBetween(bitPos, p.getFirstBitPosition(), p
					.getLastBitPosition())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The current range is start to start+length-1; start 4 and length 3 cover bits 4, 5 and 6. An
	 * empty field means no bit is in range.
	 */
	protected boolean isInCurrentRange(int bitPos, Direction dir) {
		Integer start = dir == Direction.IN?getStartBitSrcField().getValue():getStartBitDstField().getValue();
		Integer length = getLengthField().getValue();
		return start != null && length != null && NumberOps.isBetween(bitPos, start, start + length - 1);
	}

	/**
	 * Computes the accept verdict in two stages: bounds first, then the transformation queries,
	 * which are only reached once every value is non-null and fits both structures. Both grids are
	 * repainted even when the verdict is false, so the colours always follow the fields.
	 */
	protected void updateEnablement() {
		Configuration cfg = getConfiguration();
		// Structure lengths in bits; a destination of 8 bytes gives 64, so a destination start of
		// 60 with length 5 fails because 65 > 64.
		Integer srcStructLength = getSourceBitViewModel().getMessageStructure().getDeclaredLength().intValue()*8;
		Integer dstStructLength = getDestinationBitViewModel().getMessageStructure().getDeclaredLength().intValue()*8;
		// The null checks come first so the later unboxing comparisons cannot throw.
		boolean canAccept = getStartBitDst() != null && getStartBitSrc() != null && getLength() != null
		&& getLength() <= srcStructLength
		&& getLength() <= dstStructLength
		&& getStartBitDst() + getLength() <= dstStructLength
		&& getStartBitSrc() + getLength() <= srcStructLength
		;
		if(canAccept){
			// The last bit is start+length-1, so length 1 checks a single bit.
			boolean hasFreeSrc = trafo.isFreeSubTrafoRange(cfg,getStartBitSrc(), getStartBitSrc()+getLength()-1, Direction.IN);
			boolean hasFreeDst = trafo.isFreeSubTrafoRange(cfg,getStartBitDst(), getStartBitDst()+getLength()-1, Direction.OUT);
			boolean noOverlappingSrc = trafo.getOverlappingPositions(cfg, getStartBitSrc(), getStartBitSrc()+getLength()-1, Direction.IN).isEmpty();
			boolean noOverlappingDst = trafo.getOverlappingPositions(cfg, getStartBitDst(), getStartBitDst()+getLength()-1, Direction.OUT).isEmpty();
			canAccept = hasFreeSrc && hasFreeDst;
			canAccept = canAccept &&
			noOverlappingSrc 
			&& noOverlappingDst;
			// Both directions are scanned for mismatches, each walking from its own start offset.
			canAccept = canAccept && !hasUnmatchingSignals(Direction.IN) && !hasUnmatchingSignals(Direction.OUT);
		}
		getBitViewTableSrc().repaint();
		getBitViewTableDst().repaint();
		dialog.updateEnablement(canAccept);
	}

	/**
	 * Returns null when the field holds no valid value; the same holds for getStartBitDst and
	 * getLength.
	 */
	public Integer getStartBitSrc() {
		return getStartBitSrcField().getValue();
	}

	public Integer getStartBitDst() {
		return getStartBitDstField().getValue();
	}
	public Integer getLength() {
		return getLengthField().getValue();
	}

	// CTRL + click sets the start bit of the given direction
	private MouseListener createMouseListener(final Direction dir) {
		return new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
					JTable source = (JTable) e.getSource();
					int row = source.rowAtPoint(e.getPoint());
					int column = source.columnAtPoint(e.getPoint());
					int bitPos = 7 - column + row*8;
					if(dir == Direction.IN)
						getStartBitSrcField().setValue(bitPos);
					else 
						getStartBitDstField().setValue(bitPos);
					updateEnablement();
				}
			}
		};
	}

	// CTRL + drag sets the length relative to the start bit of the given direction
	private MouseMotionListener createMouseMotionListener(final Direction dir) {
		return new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
					JTable source = (JTable) e.getSource();
					int row = source.rowAtPoint(e.getPoint());
					int column = source.columnAtPoint(e.getPoint());
					// The +1 makes the length inclusive of the bit under the pointer: with a start
					// of 3, dragging onto row 0, column 0 gives bitPos 8 and offset 5, covering
					// bits 3 to 7.
					int bitPos = 1+(7 - column) + row*8;
					int startBit = getStartBit(dir);
					int offset = (bitPos - startBit);
					// A drag at or before the start bit gives an offset of 0 or less; it is
					// ignored and skips re-validation.
					if(offset > 0) {
						getLengthField().setValue(offset);
					} else {
						return;
					}
					updateEnablement();
				}
			}
		};
	}

	/**
	 * Reads the start field for the given direction, with an empty field counting as 0, so drag
	 * arithmetic never unboxes null.
	 */
	private int getStartBit(Direction dir) {
		if(dir == Direction.IN)
			return getStartBitSrcField().getValue() != null? getStartBitSrcField().getValue() :0;
		else 
			return getStartBitDstField().getValue() != null? getStartBitDstField().getValue() :0;
	}
}
