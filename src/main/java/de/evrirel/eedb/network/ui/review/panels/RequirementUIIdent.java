/*
 * Swing panel that edits one Requirement in place, writing every change straight into it rather
 * than buffering. The constructor builds a FormLayout grid, and initialize adds the lazily built
 * category selector, attribute table and picture panel. setRequirement (or setModel) then loads
 * the requirement's values into the fields. From then on, key listeners copy the text fields back
 * on every key release, the category selector's listener stores the chosen category, and the
 * picture panel reports changes through informPictureChanged. The attribute table's model reads
 * the requirement's attribute list live, and its add, remove, up and down buttons reorder or
 * change that list directly.
 */
package de.evrirel.eedb.network.ui.review.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.businessobjects.review.RequirementAttribute;
import de.evrirel.eedb.network.businessobjects.review.RequirementCategory;
import de.evrirel.eedb.network.businessobjects.review.ReviewPicture;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.MemDBFactory;
import de.evrirel.eedb.network.factory.MemoryFactory;
import de.evrirel.eedb.network.ui.common.PanelAddRemoveMove;
import de.evrirel.eedb.network.ui.common.SelectObjectPanel;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.tellevo.swing.table.JSelectCellTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

/** A panel that shows all details (category, name, description, ...) of an requirement.
 */
public class RequirementUIIdent extends CaptionPanel implements PictureChangedListener {

  /**
   * Created by getPanelAddRemoveUpDown, which also creates mAttributeTable and places it in this
   * panel's scroll pane.
   */
  private PanelAddRemoveMove panelAddRemoveUpDown;
  private SelectObjectPanel selectCategoryPanel;
  /**
   * Stays null until getPanelAddRemoveUpDown runs from initialize in the constructor; the move,
   * delete and select helpers depend on it.
   */
  private JSelectCellTable mAttributeTable;
  private JTextArea mDescriptionTextArea;
  /**
   * setRequirement uses this field directly, so it relies on getReviewPicturePanel having run from
   * initialize.
   */
  private ReviewPicturePanel mReviewPicturePanel;
  /**
   * The requirement being edited; null until setRequirement is called, which is why the key
   * listeners check it before writing.
   */
  private Requirement mRequirement;
  private JTextField mQuelleTextField;
  private JTextField mNameTextField;

  /**
   * Holds no rows of its own: every call reads mRequirement's attribute list, so after a
   * structural change to the list the table must be refreshed from outside (updateUI).
   */
  class RequirementAttributeTableModel extends AbstractTableModel {

    /**
     * Column indices; they must match the order of mCOLUMN_NAMES and mCOLUMN_CLASSES, and
     * getPanelAddRemoveUpDown uses them to pick columns for sizing and editors.
     */
    public static final int COLUMN_NAME = 0;
    public static final int COLUMN_TYP = 1;
    public static final int COLUMN_EXPORT = 2;
    public static final int COLUMN_UNIT = 3;

    private final String[] mCOLUMN_NAMES = { "Name", "Typ", "Export", "Einheit" };
    /**
     * Boolean for Export makes the table draw that column as a check box.
     */
    private final Class[] mCOLUMN_CLASSES = { String.class, String.class, Boolean.class, String.class };

    public RequirementAttributeTableModel() {

    }

    @Override
    public int getRowCount() {
      if (mRequirement == null) {
        return 0;
      }
      return mRequirement.getRequirementAttributes().size();
    }

    @Override
    public int getColumnCount() {
      return mCOLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int pColumnIndex) {
      return mCOLUMN_NAMES[pColumnIndex];
    }

    @Override
    public Class getColumnClass(int pColumnIndex) {
      return mCOLUMN_CLASSES[pColumnIndex];
    }

    /**
     * Export is never editable because its value comes from the factory; every other column
     * follows the panel's isEditable().
     */
    @Override
    public boolean isCellEditable(int pRowIndex, int pColumnIndex) {
      boolean lResult;
      switch (pColumnIndex) {
      case COLUMN_EXPORT:
        lResult = false;
        break;

      default:
        lResult = isEditable();
        break;
      }
      return lResult;
    }

    @Override
    public Object getValueAt(int pRowIndex, int pColumnIndex) {
      // An unknown column index falls through and shows an empty string.
      Object lValue = "";
      RequirementAttribute lRequirementAttribute = mRequirement.getRequirementAttributes()
          .getAt(pRowIndex);

      switch (pColumnIndex) {
      case COLUMN_NAME:
        lValue = lRequirementAttribute.getName();
        break;
      case COLUMN_TYP:
        lValue = lRequirementAttribute.getType();
        break;
      // Export is not stored on the attribute. A DB client or in-memory factory is asked, by
      // requirement name and attribute name, whether the attribute is exportable. With any other
      // factory, every attribute shows as exportable.
      case COLUMN_EXPORT:
        Factory fct = getFactory();
        if (fct instanceof DBFactoryClient) {
          DBFactoryClient dbfcl = (DBFactoryClient) fct;
          lValue = dbfcl.isExportable(lRequirementAttribute.getRequirement().getName(), lRequirementAttribute.getName());
        } else if (fct instanceof MemDBFactory) {
          MemoryFactory blmf = (MemoryFactory) fct;
          lValue = blmf.isExportable(lRequirementAttribute.getRequirement().getName(), lRequirementAttribute.getName());
        } else {
          lValue = true;
        }
        break;
      case COLUMN_UNIT:
        lValue = lRequirementAttribute.getUnit();
        break;
      default:
        break;
      }
      return lValue;
    }

    @Override
    public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex) {
      // A null row from the list makes the edit a no-op, and no update event is fired.
      RequirementAttribute lRequirementAttribute = mRequirement.getRequirementAttributes()
          .getAt(pRowIndex);
      if (lRequirementAttribute == null) {
        return;
      }

      switch (pColumnIndex) {
      case COLUMN_NAME:
        lRequirementAttribute.setName((String) pValue);
        break;
      case COLUMN_TYP:
        // The value arrives as a RequirementAttribute.Type, not a String, because this column's
        // editor is the combo box from getAttributeTypeComboBox, which holds the enum constants.
        lRequirementAttribute.setType((RequirementAttribute.Type) pValue);
        break;
      // Export edits are dropped because the value is derived from the factory on every read.
      case COLUMN_EXPORT:
        // ignore
        break;
      case COLUMN_UNIT:
        lRequirementAttribute.setUnit((String) pValue);
        break;
      }

      // Fired for every column, including Export, so the edited cell repaints.
      fireTableCellUpdated(pRowIndex, pColumnIndex);
    }
  }

  /**
   * Create the panel
   */
  public RequirementUIIdent() {

    setCaption("Allgemein");

    setBorder(Borders.DIALOG_BORDER);
    // Three columns: right-aligned labels, a gap, and a growing field column. Content sits in odd
    // rows and gaps in even rows: 1 name, 3 category, 5 to 7 description (row 7 fixed at 34dlu), 9
    // source, 11 attribute separator, 13 attribute table (131dlu), 15 picture separator, and 17
    // the picture, which takes all leftover height.
    setLayout(new FormLayout(
        new ColumnSpec[] { ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC,
            ColumnSpec.decode("default:grow(1.0)"), },
        new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
            FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
            RowSpec.decode("34dlu"), FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
            FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
            RowSpec.decode("131dlu"), FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
            FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)"), }));

    final JLabel lRequirementLabel = DefaultComponentFactory.getInstance().createLabel("Name");
    lRequirementLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    lRequirementLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    add(lRequirementLabel, new CellConstraints(1, 1, CellConstraints.DEFAULT, CellConstraints.FILL));

    mNameTextField = new JTextField();
    mNameTextField.setName("mNameTextField");
    // Copies the text into the requirement on each key release, so the model matches the field
    // after every keystroke without a separate save step.
    mNameTextField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent arg0) {
        if (mRequirement != null) {
          mRequirement.setName(mNameTextField.getText());
        }
      }
    });
    add(mNameTextField, new CellConstraints(3, 1));

    final JLabel beschreibungLabel = new JLabel();
    beschreibungLabel.setText("Anforderung");
    add(beschreibungLabel, new CellConstraints(1, 5));

    final JLabel quelleLabel = new JLabel();
    quelleLabel.setText("Quelle");
    add(quelleLabel, new CellConstraints(1, 9));

    mQuelleTextField = new JTextField();
    mQuelleTextField.setName("mQuelleTextField");
    mQuelleTextField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent pKeyEvent) {
        if (mRequirement != null) {
          mRequirement.setSource(mQuelleTextField.getText());
        }
      }
    });
    add(mQuelleTextField, new CellConstraints(3, 9));

    final JLabel lRequirementCategoryLabel = DefaultComponentFactory.getInstance().createLabel("Kategorie");
    add(lRequirementCategoryLabel, new CellConstraints(1, 3));

    final JScrollPane scrollPane2 = new JScrollPane();
    scrollPane2.setName("scrollPane2");
    // Spans column 3, rows 5 to 7, so the description area gets row 5, the gap and the 34dlu row
    // 7.
    add(scrollPane2, new CellConstraints(3, 5, 1, 3));

    mDescriptionTextArea = new JTextArea();
    mDescriptionTextArea.setName("mDescriptionTextArea");
    mDescriptionTextArea.setLineWrap(true);
    mDescriptionTextArea.setWrapStyleWord(true);
    mDescriptionTextArea.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent pKeyEvent) {
        if (mRequirement != null) {
          mRequirement.setDescription(mDescriptionTextArea.getText());
        }
      }
    });
    scrollPane2.setViewportView(mDescriptionTextArea);

    // Must run before setRequirement or any attribute action, since it creates mReviewPicturePanel
    // and mAttributeTable and places the sub-panels in rows 3, 13 and 17.
    initialize();

    final JComponent separator = DefaultComponentFactory.getInstance().createSeparator("Attribute");
    add(separator, new CellConstraints(1, 11, 3, 1));

    final JComponent separatorPicture = DefaultComponentFactory.getInstance().createSeparator("Abbildung");
    add(separatorPicture, new CellConstraints(1, 15, 3, 1));

    setName("RequirementUIIdent");
  }

  /**
   * Called by the ReviewPicturePanel, which was constructed with this panel as its listener; it
   * stores the new picture on the requirement.
   */
  @Override
  public void informPictureChanged(ReviewPicture pReviewPicture) {
    mRequirement.setReviewPicture(pReviewPicture);
  }

  /**
   * Items are the enum constants themselves, so the Typ column editor hands a Type object, not its
   * text, to setValueAt.
   */
  public static JComboBox getAttributeTypeComboBox() {
    JComboBox lComboBox = new JComboBox();
    lComboBox.setName("lComboBox");
    lComboBox.addItem(RequirementAttribute.Type.String);
    lComboBox.addItem(RequirementAttribute.Type.Float);
    lComboBox.addItem(RequirementAttribute.Type.Int);
    lComboBox.addItem(RequirementAttribute.Type.Bool);
    return lComboBox;
  }

  /**
   * Does nothing when no row is selected or the attribute is already first. The row index is read
   * before the move; all rows are then deselected and lPos - 1 is selected, so the selection
   * follows the attribute. Example: moving row 2 leaves row 1 selected. updateUI repaints, since
   * the model fires no event for reordering.
   */
  private void moveAttributeUp() {
    RequirementAttribute lRequirementAttribute = getSelectedAttribut();
    if (lRequirementAttribute != null
        && lRequirementAttribute != mRequirement.getRequirementAttributes().first()) {
      int lPos = mAttributeTable.getSelectedRow();
      mRequirement.getRequirementAttributes().movePositionUp(lRequirementAttribute);
      mAttributeTable.removeRowSelectionInterval(0, mRequirement.getRequirementAttributes().size() - 1);
      mAttributeTable.addRowSelectionInterval(lPos - 1, lPos - 1);
      mAttributeTable.updateUI();
    }
  }

  /**
   * Mirror of moveAttributeUp; the last() check guarantees lPos + 1 is still a valid row, e.g. row
   * 1 of 3 moves to row 2.
   */
  private void moveAttributeDown() {
    RequirementAttribute lRequirementAttribute = getSelectedAttribut();
    if (lRequirementAttribute != null
        && lRequirementAttribute != mRequirement.getRequirementAttributes().last()) {
      int lPos = mAttributeTable.getSelectedRow();
      mRequirement.getRequirementAttributes().movePositionDown(lRequirementAttribute);
      mAttributeTable.removeRowSelectionInterval(0, mRequirement.getRequirementAttributes().size() - 1);
      mAttributeTable.addRowSelectionInterval(lPos + 1, lPos + 1);
      mAttributeTable.updateUI();
    }
  }

  /**
   * With single selection, getSelectedRow is the only selected row, or -1 when none, which yields
   * null.
   */
  private RequirementAttribute getSelectedAttribut() {
    RequirementAttribute lRequirementAttribute = null;
    int lSelectedRow = mAttributeTable.getSelectedRow();
    if (lSelectedRow >= 0) {
      lRequirementAttribute = mRequirement.getRequirementAttributes()
          .getAt(lSelectedRow);
    }
    return lRequirementAttribute;
  }

  /**
   * After removal the selection is cleared only if rows remain; with an empty list the interval
   * would run from 0 to -1.
   */
  private void deleteAttribute() {
    RequirementAttribute lRequirementAttribute = getSelectedAttribut();
    if (lRequirementAttribute != null) {
      mRequirement.removeRequirementAttribute(lRequirementAttribute);
      if (mRequirement.getRequirementAttributes().size() > 0) {
        mAttributeTable.removeRowSelectionInterval(0, mRequirement.getRequirementAttributes().size() - 1);
      }
      mAttributeTable.updateUI();
    }
  }

  /**
   * Appends an attribute with default name "new attribute" and type String through the
   * requirement, then repaints so the new last row appears.
   */
  private void addAttribute() {
    RequirementAttribute lRequirementAttribute = new RequirementAttribute();
    lRequirementAttribute.setName("new attribute");
    lRequirementAttribute.setType(RequirementAttribute.Type.String);
    mRequirement.addRequirementAttribute(lRequirementAttribute);
    mAttributeTable.updateUI();
  }

  /**
   * Any model that is not a Requirement fails with a ClassCastException from the cast.
   */
  @Override
  public void setModel(Object pModel) {
    setRequirement((Requirement) pModel);
  }

  /**
   * Loads all fields from the requirement and gives the picture panel the current factory before
   * handing it the picture.
   */
  public void setRequirement(Requirement pRequirement) {
    mRequirement = pRequirement;
    mNameTextField.setText(mRequirement.getName());
    mDescriptionTextArea.setText(mRequirement.getDescription());
    // Moves the caret to the start so a long description is shown from its top, not scrolled to
    // its end.
    mDescriptionTextArea.setCaretPosition(0);
    mQuelleTextField.setText(mRequirement.getSource());
    mReviewPicturePanel.setFactory(getFactory());
    mReviewPicturePanel.setPicture(mRequirement.getReviewPicture());
    getSelectCategoryPanel().setSelectedObject(mRequirement.getRequirementCategory());
  }

  /**
   * This method initializes this
   */
  private void initialize() {
    add(getSelectCategoryPanel(), new CellConstraints(3, 3));
    add(getReviewPicturePanel(), new CellConstraints(1, 17, 3, 1, CellConstraints.DEFAULT, CellConstraints.FILL));
    add(getPanelAddRemoveUpDown(), new CellConstraints(1, 13, 3, 1, CellConstraints.DEFAULT, CellConstraints.FILL));
  }

  protected JPanel getReviewPicturePanel() {
    if (mReviewPicturePanel == null) {
      mReviewPicturePanel = new ReviewPicturePanel(this);
      mReviewPicturePanel.setName("mReviewPicturePanel");
    }
    return mReviewPicturePanel;
  }

  /**
   * On a selection, a non-null category is passed through the factory's registerObject and the
   * returned object is stored; a null selection clears the requirement's category.
   */
  protected SelectObjectPanel getSelectCategoryPanel() {
    if (selectCategoryPanel == null) {
      selectCategoryPanel = new SelectObjectPanel(RequirementCategory.class);
      selectCategoryPanel.setName("selectCategoryPanel");
      selectCategoryPanel.setActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent pActionEvent) {
          RequirementCategory lRequirementCategory = (RequirementCategory) selectCategoryPanel.getSelectObject();
          if (lRequirementCategory != null) {
            lRequirementCategory = getFactory().registerObject(lRequirementCategory);
          }
          mRequirement.setRequirementCategory(lRequirementCategory);
        }
      });
    }
    return selectCategoryPanel;
  }

  /**
   * Passes the factory on to the category selector so it works with the same factory; the picture
   * panel receives it only in setRequirement.
   */
  @Override
  public void setFactory(Factory pFactory) {
    super.setFactory(pFactory);
    getSelectCategoryPanel().setFactory(pFactory);
  }

  /**
   * This method initializes the attribute table panel
   * 
   * @return the panel with the attribute table and its add/remove/move buttons
   */
  protected PanelAddRemoveMove getPanelAddRemoveUpDown() {
    if (panelAddRemoveUpDown == null) {
      panelAddRemoveUpDown = new PanelAddRemoveMove();
      panelAddRemoveUpDown.setName("panelAddRemoveUpDown");
      mAttributeTable = new JSelectCellTable();
      mAttributeTable.setName("mAttributeTable");
      panelAddRemoveUpDown.getScrollPane().setViewportView(mAttributeTable);
      mAttributeTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
      mAttributeTable.setModel(new RequirementAttributeTableModel());
      // Typ, Export and Einheit are sized to fit their headers.
      mAttributeTable.getColumnModel().getColumn(RequirementAttributeTableModel.COLUMN_TYP).sizeWidthToFit();
      mAttributeTable.getColumnModel().getColumn(RequirementAttributeTableModel.COLUMN_EXPORT).sizeWidthToFit();
      mAttributeTable.getColumnModel().getColumn(RequirementAttributeTableModel.COLUMN_UNIT).sizeWidthToFit();
      mAttributeTable.getColumnModel().getColumn(RequirementAttributeTableModel.COLUMN_TYP)
          .setCellEditor(new DefaultCellEditor(getAttributeTypeComboBox()));
      // A check box editor for Export; isCellEditable returns false for that column, so it never
      // opens.
      mAttributeTable.getColumnModel().getColumn(RequirementAttributeTableModel.COLUMN_EXPORT)
          .setCellEditor(new DefaultCellEditor(new JCheckBox()));
      panelAddRemoveUpDown.getAddButton().addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent pActionEvent) {
          addAttribute();
        }
      });
      panelAddRemoveUpDown.getRemoveButton().addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent pActionEvent) {
          // The reminder dialog, looked up by its message key, is shown first, and the delete then
          // runs regardless of how the dialog is closed.
          EEDBOptionPane.showInfoDialog("REMINDER_UPDATE_MAPPING_TABLE_REQUIRED");
          deleteAttribute();
        }
      });
      panelAddRemoveUpDown.getUpButton().addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent pActionEvent) {
          moveAttributeUp();
        }
      });
      panelAddRemoveUpDown.getDownButton().addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent pActionEvent) {
          moveAttributeDown();
        }
      });
    }
    return panelAddRemoveUpDown;
  }
}
