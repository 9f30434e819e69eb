/*
 * Lays out a scroll pane holding a table, list or other view above a row with Add and Remove
 * buttons and up to three extra buttons. Every setViewportView call goes through setView. setView
 * wires Ctrl+Insert and Ctrl+Delete to the buttons and listens to table or list selection, so that
 * Remove is enabled only while Add is enabled and a row is selected. Listeners added to Add are
 * wrapped so that a table edit is finished first. Remove discards any pending table edit. Both
 * then ask the UIController to repaint the tree. The button row's layout depends on the
 * extra-button fields, so these must be set before initialize runs.
 */
package de.evrirel.eedb.network.ui.common;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.swing.table.JTableWithGroupableHeader;
import de.tellevo.swing.table.SortableOverColumns;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Klasse, die eine {@link JScrollPane} enthält, in der
 * eine {@link JTable}, eine {@link JCheckBoxTreeTable} oder eine andere {@link JList}
 * angezeigt wird und zwei Buttons, "Hinzufügen" und "Entfernen",
 * welche die Modifizierung des anzuzeigenden {@link TableModel Models}
 * ermöglichen 
 * 
 */
public class PanelAddRemove extends AbstractPanelAddRemove {
	private JButton removeButton;
	private JButton addButton;
	private JButton additionalButton = null;
  /**
   * Second extra button, placed next to additionalButton. It is disabled when the panel is built.
   */
  protected JButton secondAdditionalButton = null;
  protected JButton thirdAdditionalButton = null;
	private JPanel buttonPanel;
	private JScrollPane scrollPane;
	/**
	 * When true, Add clears the table selection before running the caller's listener.
	 */
	private boolean clearSelection = true;
	/**
	 * Compared with 2, 0 and 4 (SwingConstants LEFT, CENTER, RIGHT) in createButtonPanel. With any
	 * other value, the extra-button panel receives no buttons.
	 */
	private int additionalButtonPlacement;

  public PanelAddRemove() {
    super();
    // Here additionalButton is null, so initialize builds the default Add/Remove panel. No view is
    // set.
    initialize();
    setName("PanelAddRemove");
  }

	public PanelAddRemove(final JComponent pComponent) {
		super();
		initialize();
		// Set after initialize, because getScrollPane's override also calls setView, which
		// registers listeners for this component.
		getScrollPane().setViewportView(pComponent);
		setName("PanelAddRemove");
    }
	
	/**
	 * <b>Achtung: </b><code>additionalButtonPlacement</code> muss eine der 3 SwingConstants-Konstanten "LEFT","CENTER"
	 * oder "RIGHT" sein
	 * 
	 * @param pComponent
	 * @param pAdditionalButton
	 * 
	 * @see javax.swing.SwingConstants#CENTER
	 * 	
	 */
	public PanelAddRemove(final JComponent pComponent, final JButton pAdditionalButton, int pAdditionalButtonPlacement) {
      this(pComponent, pAdditionalButton, null, pAdditionalButtonPlacement);
    }  	
	
	
	public PanelAddRemove(final JComponent pComponent, final JButton pAdditionalButton, final JButton pSecondAdditionalButton, int pAdditionalButtonPlacement) {
      this(pComponent, pAdditionalButton, pSecondAdditionalButton, null, pAdditionalButtonPlacement);
    }
	
	public PanelAddRemove(final JComponent pComponent, final JButton pAdditionalButton, final JButton pSecondAdditionalButton, 
	                      final JButton pThirdAdditionalButton, int pAdditionalButtonPlacement) {
		// The extra buttons are disabled and are named only if they have no name yet. All fields
		// are assigned before initialize, because getButtonPanel chooses its layout from them.
		super();
		
		additionalButton = pAdditionalButton;
		if(additionalButton != null) {
			additionalButton.setEnabled(false);
			if(additionalButton.getName() == null)
				additionalButton.setName("additionalButton");
		}
    secondAdditionalButton = pSecondAdditionalButton;
    if(secondAdditionalButton != null) {
      secondAdditionalButton.setEnabled(false);
      if (secondAdditionalButton.getName() == null)
        secondAdditionalButton.setName("secondAdditionalButton");
    }
    thirdAdditionalButton = pThirdAdditionalButton;
    if(thirdAdditionalButton != null) {
      thirdAdditionalButton.setEnabled(false);
      if (thirdAdditionalButton.getName() == null)
        thirdAdditionalButton.setName("thirdAdditionalButton");
    }
		additionalButtonPlacement = pAdditionalButtonPlacement;
		
		initialize();
		getScrollPane().setViewportView(pComponent);
		setName("PanelAddRemove");
    }

	public boolean isClearSelection() {
		return clearSelection;
	}

	public void setClearSelection(boolean pClearSelection) {
		clearSelection = pClearSelection;
	}

	/**
	 * This method initializes this
	 */
	protected void initialize() {
		// One growing column and three rows: the scroll pane fills the growing top row, then a
		// gap, then the button row.
		setLayout(new FormLayout(new ColumnSpec[] {ColumnSpec.decode("default:grow(1.0)")}, 
		                         new RowSpec[] {RowSpec.decode("fill:default:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC}));
		add(getScrollPane(), new CellConstraints(1, 1));
		if (getButtonPanel() != null) {
			add(getButtonPanel(), new CellConstraints(1, 3));
		}
    }
	
	/**
	 * This method initializes scrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	public JScrollPane getScrollPane() {
		if (scrollPane == null) {
			// Overriding setViewportView makes every later view change also call setView for the
			// new component.
			scrollPane = new JScrollPane() {
				public void setViewportView(final Component pComponent) {
					super.setViewportView(pComponent);
					PanelAddRemove.this.setView(pComponent);					
				}				
			};
			scrollPane.setName("scrollPane");
		}
		return scrollPane;
	}

	/**
	 * Diese Methode wird bei getScrollPane().setViewportView() aufgerufen
	 * 
	 * @param pComponent
	 */
	protected void setView(final Component pComponent) {
		// Ctrl+Delete clicks Remove and Ctrl+Insert clicks Add, but only while the view is
		// enabled. Consuming the event stops the view from handling the key itself.
		pComponent.addKeyListener(new KeyAdapter() {
			public void keyPressed(final KeyEvent pKeyEvent) {
				if (pKeyEvent.getKeyCode() == KeyEvent.VK_DELETE &&
				    (pKeyEvent.getModifiers() & InputEvent.CTRL_MASK) != 0 &&
				    pComponent.isEnabled()) {
					getRemoveButton().doClick();
					pKeyEvent.consume();
				}
				if (pKeyEvent.getKeyCode() == KeyEvent.VK_INSERT &&
				    (pKeyEvent.getModifiers() & InputEvent.CTRL_MASK) != 0 &&
				    pComponent.isEnabled()) {
					getAddButton().doClick();
					pKeyEvent.consume();
				}
			}
		});
		// Tables report getSelectedRow and lists report getSelectedIndex. Both give -1 when
		// nothing is selected, which viewSelectionChanged reads as no selection.
		if (pComponent instanceof JTable) {
			final JTable table = (JTable) pComponent;
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(final ListSelectionEvent pEvent) {
					viewSelectionChanged(table.getSelectedRow());
				}
			});
		}			
		else if(pComponent instanceof JList) {
			final JList list = (JList) pComponent;
		
			list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent pEvent) {
					viewSelectionChanged(list.getSelectedIndex());
				}
			});
		}
		// The panel's preferred size is reset to 50x50 each time a view is set.
		setPreferredSize(new Dimension(50, 50));
	}
	
	public Object getSelection() {
		if (getView() instanceof JTable) {
			JTable table = (JTable)getView();
			// Returns a row object only if the model is SortableOverColumns and exactly one row is
			// selected. The view row is converted to the model row because sorting can reorder
			// them; for example, view row 0 may be model row 3.
			if (table.getModel() instanceof SortableOverColumns && table.getSelectedRowCount() == 1) {
			    return ((SortableOverColumns) table.getModel()).getRowObject(table.convertRowIndexToModel(table.getSelectedRow()));
			}
			return null;
		}
		else if (getView() instanceof JList) {
			// A list returns its selected value, or null if nothing is selected. Any other view
			// gives null.
			return ((JList)getView()).isSelectionEmpty() ? null : ((JList)getView()).getSelectedValue();
		}
		return null;
	}
	
	public Collection<?> getSelections() {
	    // A HashSet merges duplicate row objects and does not keep the selection order. Tables
	    // whose model is not SortableOverColumns add nothing.
	    Collection<Object> coll = new HashSet<Object>();
		if (getView() instanceof JTable && ((JTable)getView()).getModel() instanceof SortableOverColumns) {
			JTable table = (JTable)getView();
			for (int row : table.getSelectedRows()) {
				coll.add(((SortableOverColumns) table.getModel()).getRowObject(table.convertRowIndexToModel(row)));
			}
		}
		if (getView() instanceof JList) {
			coll.addAll(((JList)getView()).getSelectedValuesList());
		}
		return coll;
	}

	protected void viewSelectionChanged(int pSelectedRowNum) {
	    super.viewSelectionChanged(pSelectedRowNum);
	    // Runs after the superclass handling. Remove is enabled only if Add is enabled and the
	    // index is not -1. Disabling Add therefore also keeps Remove disabled on the next
	    // selection change.
	    getRemoveButton().setEnabled(getAddButton().isEnabled() && pSelectedRowNum != -1);
	}
	
	public Component getView() {
		// The component currently in the viewport, or null before any view is set.
		return getScrollPane().getViewport().getView();
	}
	
	private JPanel getButtonPanelDefault() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			// Five columns: the two growing outer columns act as margins, Add sits in column 2,
			// Remove in column 4, and column 3 is a half-weight spacer. The panel is built once
			// and cached in buttonPanel.
			buttonPanel.setLayout(new FormLayout(new ColumnSpec[] {ColumnSpec.decode("default:grow(1.0)"), ColumnSpec.decode("default:grow(1.0)"), ColumnSpec.decode("default:grow(0.5)"), ColumnSpec.decode("default:grow(1.0)"), ColumnSpec.decode("default:grow(1.0)")}, new RowSpec[] {FormFactory.DEFAULT_ROWSPEC}));
			buttonPanel.add(getAddButton(), new CellConstraints(2, 1));
			buttonPanel.add(getRemoveButton(), new CellConstraints(4, 1));
			buttonPanel.setName("buttonPanel");
		}
		return buttonPanel;
	}

	protected JPanel getButtonPanelAdditional() {
		if (buttonPanel == null) {
		  // Built once, then cached. The placement and the extra buttons are read only on this
		  // first call.
		  buttonPanel = createButtonPanel();
		}
		return buttonPanel;
	}
	
	protected JPanel createButtonPanel() {
    // The layout has 2n+1 columns for n buttons: 7 columns for one extra button, 9 for two, 11 for
    // three. Each button gets the even column 2 x slot.
    boolean left = additionalButtonPlacement == 2;
    boolean center = additionalButtonPlacement == 0;
    boolean right = additionalButtonPlacement == 4;
    boolean secondAdditional = secondAdditionalButton != null;
    boolean thirdAdditional = thirdAdditionalButton != null;
    
		JPanel bPanel = new JPanel();
		FormLayout layout;
		// buttons sit in the even columns, separated by narrower spacing columns
		if (thirdAdditional) {
		  layout = new FormLayout(new ColumnSpec[] {ColumnSpec.decode("default:grow(1.0)"), 
		                                            ColumnSpec.decode("default:grow(1.0)"), 
		                                            ColumnSpec.decode("default:grow(0.5)"), 
		                                            ColumnSpec.decode("default:grow(1.0)"), 
		                                            ColumnSpec.decode("default:grow(0.5)"), 
		                                            ColumnSpec.decode("default:grow(1.0)"),
		                                            ColumnSpec.decode("default:grow(0.5)"),
		                                            ColumnSpec.decode("default:grow(1.0)"),
		                                            ColumnSpec.decode("default:grow(0.5)"),
		                                            ColumnSpec.decode("default:grow(1.0)"),
		                                            ColumnSpec.decode("default:grow(1.0)")
		                                            },
		                        new RowSpec[] {FormFactory.DEFAULT_ROWSPEC});
		}
		else if (secondAdditional) {
      layout = new FormLayout(new ColumnSpec[] {ColumnSpec.decode("default:grow(1.0)"), 
                                                ColumnSpec.decode("default:grow(1.0)"), 
                                                ColumnSpec.decode("default:grow(0.5)"), 
                                                ColumnSpec.decode("default:grow(1.0)"), 
                                                ColumnSpec.decode("default:grow(0.5)"), 
                                                ColumnSpec.decode("default:grow(1.0)"),
                                                ColumnSpec.decode("default:grow(0.5)"),
                                                ColumnSpec.decode("default:grow(1.0)"),
                                                ColumnSpec.decode("default:grow(1.0)")
                                                },
                            new RowSpec[] {FormFactory.DEFAULT_ROWSPEC});
		} 
		else {
		  layout = new FormLayout(new ColumnSpec[] {ColumnSpec.decode("default:grow(1.0)"), 
		                                            ColumnSpec.decode("default:grow(1.0)"), 
		                                            ColumnSpec.decode("default:grow(0.5)"), 
		                                            ColumnSpec.decode("default:grow(1.0)"), 
		                                            ColumnSpec.decode("default:grow(0.5)"), 
		                                            ColumnSpec.decode("default:grow(1.0)"),
		                                            ColumnSpec.decode("default:grow(1.0)")
		                                            },
		                        new RowSpec[] {FormFactory.DEFAULT_ROWSPEC});
		}
		bPanel.setLayout(layout);
		
		int slot = 1;
		// LEFT puts the extras before Add and Remove. For example, with three extras they take
		// columns 2, 4 and 6, Add takes 8 and Remove 10.
		if (left) {
			placeButtonToSlot(bPanel, additionalButton, slot++);
			if (secondAdditional) {
			  placeButtonToSlot(bPanel, secondAdditionalButton, slot++);
			} 
			if (thirdAdditional) {
			  placeButtonToSlot(bPanel, thirdAdditionalButton, slot++);
			}
			placeButtonToSlot(bPanel, getAddButton(), slot++);
			placeButtonToSlot(bPanel, getRemoveButton(), slot++);
		}
		else if (center) {
			placeButtonToSlot(bPanel, getAddButton(), slot++);
			placeButtonToSlot(bPanel, additionalButton, slot++);
			if (secondAdditional) {
        placeButtonToSlot(bPanel, secondAdditionalButton, slot++);
      } 
      if (thirdAdditional) {
        placeButtonToSlot(bPanel, thirdAdditionalButton, slot++);
      }
			placeButtonToSlot(bPanel, getRemoveButton(), slot++);
		}
		else if(right) {
			placeButtonToSlot(bPanel, getAddButton(), slot++);
			placeButtonToSlot(bPanel, getRemoveButton(), slot++);
			placeButtonToSlot(bPanel, additionalButton, slot++);
		  if (secondAdditional) {
        placeButtonToSlot(bPanel, secondAdditionalButton, slot++);
      } 
      if (thirdAdditional) {
        placeButtonToSlot(bPanel, thirdAdditionalButton, slot++);
      }
		}		
		bPanel.setName("buttonPanel");
		return bPanel;
	}

  /**
   * before using this method, you have to create the correct layout.
   * @see #createButtonPanel()
   * @param _panel
   * @param _btn
   * @param _slot integer between 1..5 inclusive
   */
  private void placeButtonToSlot(JPanel _panel, JButton _btn, int _slot) {
    CellConstraints constr;
    // Slot n maps to column 2n in the single row, matching the even button columns of
    // createButtonPanel.
    switch (_slot) {
      case 1:
        constr = new CellConstraints(2,1); 
        break;
      case 2:
        constr = new CellConstraints(4,1); 
        break;
      case 3:
        constr = new CellConstraints(6,1); 
        break;
      case 4:
        constr = new CellConstraints(8,1); 
        break;
      case 5:
        constr = new CellConstraints(10,1); 
        break;
      default:
        constr = null;
        break;
    }
    _panel.add(_btn, constr);
  }

	/**
	 * This method initializes buttonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	public JPanel getButtonPanel() {
		// Only additionalButton decides which panel is used. Without it, the default panel is
		// built and second or third extra buttons are not shown.
		return additionalButton == null ? getButtonPanelDefault() : getButtonPanelAdditional();
	}

	/**
	 * This method initializes addButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton() {
			    // Every listener a caller adds is wrapped. For a table, a running cell edit is
			    // committed with stopCellEditing before the action, so the action sees the edited
			    // value. The selection is cleared when isClearSelection is true. The tree repaint
			    // comes after the caller's action.
			    public void addActionListener(final ActionListener l) {
			    	ActionListener changedActionListener = new ActionListener() {
				        public void actionPerformed(final ActionEvent pEvent) {
				        	if (getView() instanceof JTable) {
				        		JTable table = (JTable)getView(); 
				                if (table.getCellEditor() != null && table.isEditing()) {
				                	table.getCellEditor().stopCellEditing();
				                }
				                if (isClearSelection()) {
				                	table.clearSelection();	
				                }

				        	}

				        	l.actionPerformed(pEvent);
				        	
				            UIController.getUIController().repaintTree(this);
				        }
			    	};
			    	super.addActionListener(changedActionListener);
			    }
			};
			// The label comes from the resource bundle, with the German fallback text used when
			// the lookup returns null.
			addButton.setIcon(SwingResourceManager.getIcon(PanelAddRemove.class, "/images/eclipse/add_obj.gif"));
			String buttonText = resGUI.getString("PanelAddRemove.button.add");
			addButton.setText(buttonText != null ? buttonText : "Hinzufügen");
			addButton.setName("addButton");
		}
		return addButton;
	}

	/**
	 * This method initializes removeButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton();
			// Starts disabled, and viewSelectionChanged enables it once a row is selected.
			removeButton.setEnabled(false);
			removeButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent pEvent) {
					// Unlike Add, any running cell edit is cancelled, so the edited value is
					// discarded rather than committed.
					if (getView() instanceof JTable) {
						JTable table = (JTable)getView(); 
				        if (table.getCellEditor() != null) {
				        	
				        	table.getCellEditor().cancelCellEditing();
				        }
					}

			        UIController.getUIController().repaintTree(this);
				}
			});
			removeButton.setIcon(SwingResourceManager.getIcon(PanelAddRemove.class, "/images/eclipse/delete_edit.gif"));
			String buttonText = resGUI.getString("PanelAddRemove.button.remove");
			removeButton.setText(buttonText != null ? buttonText : "Entfernen");
			removeButton.setName("removeButton");
		}
		return removeButton;
	}
	
	public JButton getAdditionalButton() {
		return additionalButton;
	}

	/**
	 * @return Returns the {@link #secondAdditionalButton}.
	 * 
	 */
	public JButton getSecondAdditionalButton() {
		return secondAdditionalButton;
	}
	
  /**
   * @return Returns the {@link #thirdAdditionalButton}.
   * 
   */
  public JButton getThirdAdditionalButton() {
    return thirdAdditionalButton;
  }
  
	/**
	 * Vertauscht {@link #additionalButton} mit {@link #secondAdditionalButton}.
	 * 
	 */
	protected void swapAdditionalButtons() {
		// Swaps the cell constraints of the first and second extra buttons in the button panel's
		// FormLayout. Nothing happens unless both buttons exist.
		if(additionalButton != null && secondAdditionalButton != null) {
			FormLayout layout = (FormLayout) getButtonPanel().getLayout();
			CellConstraints c1 = layout.getConstraints(additionalButton);
			CellConstraints c2 = layout.getConstraints(secondAdditionalButton);
			
			layout.setConstraints(additionalButton, c2);
			layout.setConstraints(secondAdditionalButton, c1);
			repaint();
		}
	}
	
	/**
	 * Diese Methode stellt ein Array von Columns bereit, deren Werte in der Tabelle nicht editiert werden können
	 */
	public void setUnchangeableColumns(int[] unchangeableColumns) {
		// Applies only when the view is a JTableWithGroupableHeader. For any other view the call
		// is ignored.
		if (getView() instanceof JTableWithGroupableHeader) {
			((JTableWithGroupableHeader) getView()).setUnchangeableColumns(unchangeableColumns);
		}
	}
}
