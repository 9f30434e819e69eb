/*
 * Shows a panel where the user picks an element type, then lists each matching element's protocol
 * identifier in a sortable table. The choose button opens a type dialog and stores the pick in
 * classToCalculate. The calculate button runs a progress dialog whose perform switches the table
 * model's layout, builds rows in calculateIDs and posts them to the model on the event thread. The
 * objects come from the factory, read per configuration according to the filter panel's mode. The
 * factory must be set through setFactory before calculating, since readObjects and calculateIDs
 * dereference it. A double click on a row opens its element through UIController.
 */
package de.evrirel.eedb.network.ui.identifier;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.beansUI.AbstractHeaderPanel;
import de.evrirel.eedb.network.businessobjects.ApplicationProtocolable;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.IElementWithBusses;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.ConfigFilterPanel;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.dialog.element.NewTypeDialog;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class IdentifierUI extends AbstractHeaderPanel {

  private static ResourceBundle resGUI = GUIResources.getBundle();
  
	private Factory factory = null;
	
	/**
	 * The type of objects for which the ids shall be calculated
	 */
	private Class<? extends DBObject> classToCalculate;
	
	private JButton chooseButton;
	private JLabel elementtypLabel;
	private JTextField elementTypField;
	private JPanel buttonPanel;
	private static final Icon IDENTIFIER_ICON = ResourceUtils.getIcon("identifier.icon");
	private HeaderPanel headerPanel;
	private JScrollPane scrollPane;
	private JButton berechnenButton;
	
	private JNewSortingTable identifierTable = null;
	private IdentifierTableModel identifierTableModel = null;
	private ConfigFilterPanel configFilterPanel;

	public IdentifierUI(MainModel model) {
		super();
		// One growing column with three content rows: header (row 1), table (row 3, which takes
		// the extra height) and buttons (row 5), separated by related gaps with a trailing gap.
		super.setLayout(new FormLayout(new ColumnSpec[] {FormFactory.GLUE_COLSPEC},
				new RowSpec[] {FormFactory.DEFAULT_ROWSPEC,
							FormFactory.RELATED_GAP_ROWSPEC,
							FormFactory.GLUE_ROWSPEC,
							FormFactory.RELATED_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.RELATED_GAP_ROWSPEC}));
		initialize();
	}
	
	public final Factory getFactory() {
		return factory;
	}

	public final void setFactory(Factory factory) {
		this.factory = factory;
	}

	private void initialize() {
		this.add(getHeaderPanel(), new CellConstraints());
		this.add(getButtonPanel(), new CellConstraints(1, 5));
		this.add(getScrollPane(), new CellConstraints(1, 3, CellConstraints.FILL, CellConstraints.FILL));
		if (scrollPane!=null) {
		  scrollPane.setViewportView(getIdentifierTable());}
	}
	
	private JNewSortingTable getIdentifierTable() {
		if (identifierTable == null) {
		  identifierTable = new JNewSortingTable(getIdentifierTableModel());
			identifierTable.setName("identifierTable");
			identifierTable.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent pMouseEvent) {
					// Only a left double click reacts, and the element is opened in its own view
					// rather than edited in the table.
					if (pMouseEvent.getButton() == MouseEvent.BUTTON1) {
						if (pMouseEvent.getClickCount() == 2) {

							// selected element
							ApplicationProtocolable lApplicationProtocolable = getIdentifierTableModel()
									.getRowObject(identifierTable.getSelectedSortedRow());

							// The instanceof test also rules out a null row object, in which case
							// nothing happens.
							if (lApplicationProtocolable instanceof TableIdentifierElement) {
							  TableIdentifierElement el = (TableIdentifierElement) lApplicationProtocolable;
							  UIController.getUIController().switchViewAndShowObject(el.getElement(), this);
							}
							 
						}
					}

				}
			});
			// Called again after each calculation, because the column set may have changed.
			identifierTable.setColumnSizeToFitWithResizability(0);
		}
		return identifierTable;
	}

	public IdentifierTableModel getIdentifierTableModel() {
		if (identifierTableModel == null) {
		  // In the MOST editor the three-column model is used, and its updateColumns never changes
		  // the layout.
		  identifierTableModel = ApplicationContext.isMOSTEditor() ? new MOSTIdentifierTableModel() 
		                                                            : new IdentifierTableModel();
		}
		return identifierTableModel;
	}

	private void calculateIDs(Class<? extends DBObject> objectType) {
	  
		// Rows are collected in a local list off the event thread and handed to the model only
		// inside the posted Runnable.
		final List<TableIdentifierElement> rows = new ArrayList<TableIdentifierElement>();
		ConfigMode mode = getConfigFilterPanel().getConfigMode();
		Collection<?extends DBObject> identObjects = readObjects(getFactory().getConfiguration(), objectType, mode);
		
    for (DBObject obj : identObjects) {
      // In the MOST editor each object yields exactly one row with no bus or configuration, which
      // the three-column model never reads.
      if (ApplicationContext.isMOSTEditor()) {
        TableIdentifierElement tableElement = new TableIdentifierElement();
        tableElement.setElement((Element)obj);
        rows.add(tableElement);
      } else {
        
        // Outside the MOST editor every object read must be both an Element and an
        // IElementWithBusses, or the casts throw.
        Element element = (Element)obj;
        IElementWithBusses elementWithBus = (IElementWithBusses)obj;
        // In CONTEXT mode only the factory's current configuration counts; in other modes, every
        // configuration the element belongs to counts.
        Collection<? extends de.evrirel.eedb.network.sessionmanagement.Configuration> configs = mode == ConfigMode.CONTEXT
            ? Collections.singleton(getFactory().getConfiguration()) : element.getConfigurations();
        
        for (de.evrirel.eedb.network.sessionmanagement.Configuration config : configs) {
          Collection<? extends Bus> busses = elementWithBus.getBusses(config);
          // One row is built per configuration and bus. For example, an element in two
          // configurations with three and one busses gives 4 rows, and an element with no busses
          // gives none.
          for (Bus bus : busses) {
            TableIdentifierElement tableElement = new TableIdentifierElement();
                        
            tableElement.setElement(element);
            tableElement.setBus(bus);
            tableElement.setCategory(config);
            rows.add(tableElement);
          }
        }
      }
    }

		// The rows and the change notification are posted to the event thread because this runs
		// inside the progress dialog's perform.
		SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        // Clearing and refilling happen in the same event-thread task, so the table never shows a
        // half-filled list; the final data-changed event makes it repaint.
        getIdentifierTableModel().clearRows();
        for (TableIdentifierElement row : rows) {
          getIdentifierTableModel().addRow(row);
        }
        getIdentifierTableModel().fireTableDataChanged();
        
      }
		  
		});
	}
	
	private Collection<? extends DBObject> readObjects(de.evrirel.eedb.network.sessionmanagement.Configuration _baseConfig, Class<? extends DBObject> _objectType,
      ConfigMode _mode) {
	  
	  // CONTEXT mode reads only objects of the base configuration; any other mode reads every
	  // object of the type.
	  if (_mode == ConfigMode.CONTEXT) {
	    return getFactory().readAllObjectsFromConfiguration(_baseConfig, _objectType);
	  } else {
	    return getFactory().readAllObjects(_objectType);
	  }
  }

  protected JButton getBerechnenButton() {
		if (berechnenButton == null) {
			berechnenButton = new JButton(); 
			berechnenButton.setName("berechnenButton"); 
			berechnenButton.setText(resGUI.getString("IdentifierUI.button.calculate")); 
			berechnenButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Without a chosen type, the click does nothing and no dialog opens.
					if (getClassToCalculate() == null) {
						return;	
					}
					
					NewProgressDialog pDialog = new NewProgressDialog(resGUI.getString("IdentifierUI.calculateIdentifier.text"),resGUI.getString("IdentifierUI.identifierCalculated.text")) { 
						@Override
						protected List<LocalizedException> perform() throws Exception {
						  
						  // Runnables posted with invokeLater run in posting order, so this layout
						  // switch happens before the rows from calculateIDs are added and before
						  // the columns are resized.
						  SwingUtilities.invokeLater(new Runnable() {
						    public void run() {
						  // The ECU layout is chosen only for exactly ECU.class; every other type
						  // uses the standard layout.
						  if (classToCalculate.equals(ECU.class)) {
						    if (identifierTableModel.getColumnCount()!=6) {
						      identifierTableModel.updateColumns(true);
                                         }
						  } else {
						    if (identifierTableModel.getColumnCount()!=5) {
                  identifierTableModel.updateColumns(false);
						  }
						  }
						    }
						  });
							calculateIDs(classToCalculate);
							SwingUtilities.invokeLater(new Runnable() {
							  public void run() {
							    getIdentifierTable().setColumnSizeToFitWithResizability(0);
							  }
							});
							// Returns null instead of a list of localized exceptions.
							return null;
						}
					};
					pDialog.open();
				}
				
			});
		}
		return berechnenButton;
	}
	
	protected JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setName("scrollPane"); 
			scrollPane.setBackground(Color.WHITE);
			scrollPane.setViewportView(getIdentifierTable());
		}
		return scrollPane;
	}

	protected HeaderPanel getHeaderPanel() {
		if (headerPanel == null) {
			headerPanel = new HeaderPanel(); 
			headerPanel.setName("headerPanel");
			headerPanel.setTitle(resGUI.getString("IdentifierUI.identifier.title")); //$NON-NLS-1$
			headerPanel.setDescription(resGUI
					.getString("IdentifierUI.identifier.description")); //$NON-NLS-1$
			headerPanel.setIcon(IDENTIFIER_ICON);
		}
		return headerPanel;
	}

	protected JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setName("buttonPanel");
			// Columns: label (2), fixed-width type field (4), choose button (6), a growing spacer
			// (7) that pushes the filter panel (8) and the right-aligned calculate button (10) to
			// the right edge, with gaps in between.
			buttonPanel.setLayout(new FormLayout(new ColumnSpec[] {FormFactory.RELATED_GAP_COLSPEC,
                					FormFactory.DEFAULT_COLSPEC,
                					FormFactory.RELATED_GAP_COLSPEC,
                					ColumnSpec.decode("80dlu"),
                					FormFactory.RELATED_GAP_COLSPEC,
                					FormFactory.DEFAULT_COLSPEC,
                	                ColumnSpec.decode("default:grow(1.0)"),
                	                FormFactory.DEFAULT_COLSPEC,
                	                FormFactory.RELATED_GAP_COLSPEC,
                					ColumnSpec.decode("right:default"),
                					FormFactory.RELATED_GAP_COLSPEC},
					new RowSpec[] {RowSpec.decode("fill:default")}));
			buttonPanel.add(getElementTypField(), new CellConstraints(4, 1));
			buttonPanel.add(getElementtypLabel(), new CellConstraints(2, 1));
			buttonPanel.add(getChooseButton(), new CellConstraints(6, 1));
			buttonPanel.add(getConfigFilterPanel(), new CellConstraints(8, 1));

			buttonPanel.add(getBerechnenButton(), new CellConstraints("10, 1, 1, 1, fill, fill"));
		}
		return buttonPanel;
	}

	protected JTextField getElementTypField() {
		if (elementTypField == null) {
			elementTypField = new JTextField();
			elementTypField.setName("elementTypField");
			// Not editable, because the type is set only through the choose button's dialog.
			elementTypField.setEditable(false);			
		}
		return elementTypField;
	}

	protected JLabel getElementtypLabel() {
		if (elementtypLabel == null) {
			elementtypLabel = new JLabel();
			elementtypLabel.setText(resGUI.getString("IdentifierUI.label.elementType"));
		}
		return elementtypLabel;
	}
	
	
	protected JButton getChooseButton() {
		if (chooseButton == null) {
			chooseButton = new JButton();
			chooseButton.setName("chooseButton");
			chooseButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Collection<Class <? extends DBObject>> classes = new ArrayList<Class<? extends DBObject>>();
					// The MOST editor offers only the two MOST types; otherwise all five types are
					// offered, and only ECU switches the table to the ECU layout.
					if (ApplicationContext.isMOSTEditor()) {
					  classes.add(MOSTFBlock.class);
	            classes.add(MOSTFunction.class);
					} else {
					  classes.add(CANMessage.class);
					  classes.add(LINFrame.class);
					  classes.add(MOSTFBlock.class);
					  classes.add(MOSTFunction.class);
					  classes.add(ECU.class);
					}

					NewTypeDialog dialog = new NewTypeDialog(
							MainController.getDefaultParentStaticFrame(), 
							classes);
					dialog.open();
					// On cancel, the previously chosen type and its text stay unchanged.
					if (dialog.hasBeenCanceled()){
						return;
					}
					setClassToCalculate(dialog.getSelectedType());
					getElementTypField().setText(ElementResources.getName(getClassToCalculate()));
				}
			});
			chooseButton.setText("..."); 
		}
		return chooseButton;
	}

  public Class<? extends DBObject> getClassToCalculate() {
    return classToCalculate;
  }

  public final void setClassToCalculate(Class<? extends DBObject> classToCalculate) {
    this.classToCalculate = classToCalculate;
  }
  
  protected ConfigFilterPanel getConfigFilterPanel() {
    if (configFilterPanel == null) {
      configFilterPanel = new ConfigFilterPanel();
      configFilterPanel.setName("configFilterPanel");
      // Hidden in the MOST editor, although calculateIDs still reads its mode there.
      configFilterPanel.setVisible(!ApplicationContext.isMOSTEditor());
    }
    return configFilterPanel;
  }

}
