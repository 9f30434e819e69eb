/*
 * Displays one ReviewItem in a captioned JGoodies form (position, name, requirement text, source,
 * pin, rating, remark, attribute table and picture) and writes the user's edits to rating, remark,
 * attribute values and picture back into that item. The constructor builds the fixed layout.
 * setModel then binds an item through setReviewPunkt, which fills every field while the bound
 * reference is null, so the Swing listeners do not echo that filling back. After binding, the
 * rating combo, remark area, predecessor checkbox, attribute table model and picture callback all
 * act on the shared mReviewItem field. correctRating keeps the visibility and enabled state of the
 * rating and remark controls in line with whether the rating is taken over from the predecessor.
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
import de.evrirel.eedb.network.businessobjects.review.ReviewItem;
import de.evrirel.eedb.network.businessobjects.review.ReviewItemAttributeValue;
import de.evrirel.eedb.network.businessobjects.review.ReviewPicture;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.MemDBFactory;
import de.evrirel.eedb.network.factory.MemoryFactory;
import de.evrirel.eedb.network.ui.review.models.RatingComboBoxModel;
import de.tellevo.swing.table.JSelectCellTable;
import de.tellevo.swing.text.JBoundTextField;
import de.tellevo.swing.text.JIntegerHexField;
import de.tellevo.swing.text.TextCleaningDocument;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;

/**
 * Passes itself to its ReviewPicturePanel's constructor, and informPictureChanged stores reported
 * picture changes on the bound item.
 */
public class ReviewItemUIIdent extends CaptionPanel implements PictureChangedListener {

 

    /**
     * Read-only hex display of the item's pin; it and mPinLabel are hidden whenever the bound item
     * has no pin.
     */
    private JIntegerHexField	mPinIntegerHexField;

    private JLabel		mPinLabel;

    private JCheckBox		mPredecessorRatingCheckBox;

    /**
     * The getSeparator methods create these section separators lazily, and initialize places each
     * one once; the "Prüfpunkt Details" heading is a constructor local instead.
     */
    private JComponent		separator5;

    private JComponent		separator4;

    private JComponent		separator2;

    private JComponent		separator1;

    private JComponent		separator;

    /**
     * Item currently bound; it is null before the first setModel and for the duration of
     * setReviewPunkt, and the listeners test for null before writing back.
     */
    private ReviewItem		mReviewItem;

    private ReviewPicturePanel	mReviewPicturePanel;

    private JTextField		mReviewItemNameTextField;

    private JTextField		mSourceTextField;

    private JTextArea		mDescriptionTextArea;

    private JTextArea		mRemarkTextArea;

    private JComboBox			mRatingComboBox;

    private JTextField		mReviewItemPosTextField;

    private JSelectCellTable	mTableReviewAttribute;

    /**
     * Table model over the bound item's attribute values, one row per value; it reads mReviewItem
     * on every call rather than holding its own list.
     */
    @SuppressWarnings("serial")
    class ReviewPunktAttributWertTableModel extends AbstractTableModel {

        /**
         * Headers in column-index order; position i here must match the COLUMN_* constants and
         * mCOLUMN_CLASSES.
         */
        private final String[] mCOLUMN_NAMES	= { "Name", "Wert", "Einheit", "Export" };

        /**
         * Declaring Boolean for the export column lets JTable render that column as a checkbox.
         */
        private final Class[]  mCOLUMN_CLASSES	= { String.class, String.class, String.class, Boolean.class };

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getRowCount()
         */
        @Override
		public int getRowCount() {
            // With no bound item the table is empty rather than failing.
            if (mReviewItem != null) { return mReviewItem.getReviewItemAttributeValues().size(); }

            return 0;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        @Override
		public int getColumnCount() {
            return mCOLUMN_NAMES.length;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.AbstractTableModel#getColumnName(int)
         */
        @Override
		public String getColumnName(int pColumnIndex) {
            // pColumnIndex must be 0 to 3; the array lookup is the only bound.
            return mCOLUMN_NAMES[pColumnIndex];
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnClass(int)
         */
        @Override
		public Class getColumnClass(int pColumnIndex) {
            return mCOLUMN_CLASSES[pColumnIndex];
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        @Override
		public Object getValueAt(int pRowIndex, int pColumnIndex) {
            // Any column not matched below yields an empty string.
            Object lValue = "";
            // Row index maps straight to the position in the item's attribute value list.
            ReviewItemAttributeValue lReviewPunktAttributWert = mReviewItem
                    .getReviewItemAttributeValues().getAt(pRowIndex);
            switch (pColumnIndex) {
                case COLUMN_NAME:
                    lValue = lReviewPunktAttributWert.getName();
                    break;
                case COLUMN_VALUE:
                    lValue = lReviewPunktAttributWert.getValue();
                    break;
                case COLUMN_UNIT:
                    lValue = lReviewPunktAttributWert.getUnit();
                    break;
                case COLUMN_EXPORT:
                    // The export flag is not read from the value itself; it is looked up from the
                    // factory by the owning item's name and the attribute name, and a factory of
                    // neither checked type reports every attribute as exportable.
                    final Factory fct = getFactory(); 
                    if (fct instanceof DBFactoryClient) {
                    	lValue = ((DBFactoryClient)fct).isExportable(lReviewPunktAttributWert.getReviewItem().getName(),lReviewPunktAttributWert.getName());
                    } else if (fct instanceof MemDBFactory) {
                    	lValue = ((MemoryFactory)fct).isExportable(lReviewPunktAttributWert.getReviewItem().getName(),lReviewPunktAttributWert.getName());
	                } 
                    // other factories: always exportable
                    else lValue = Boolean.TRUE;
                // The export case falls through to this empty default, leaving lValue as set
                // above.
                default:
                    ;
            }
            return lValue;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        @Override
		public boolean isCellEditable(int pRowIndex, int pColumnIndex) {
            // A closed review version makes the whole table read-only, whatever the column.
            if (mReviewItem.getReviewVersion().isClosed())
                return false;

            boolean lResult;
            // Only the value column is editable; name, unit and export stay read-only.
            switch (pColumnIndex) {
                case COLUMN_VALUE:
                    lResult = true;
                    break;
                default:
                    lResult = false;
                    break;
            }
            return lResult;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
         */
        @Override
		public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex) {
            ReviewItemAttributeValue lReviewPunktAttributWert = mReviewItem
                    .getReviewItemAttributeValues().getAt(pRowIndex);
            switch (pColumnIndex) {
                case COLUMN_VALUE:
                    // Edited values are stored in their string form; other columns are ignored,
                    // but an update event is still fired for the cell.
                    lReviewPunktAttributWert.setValue(pValue.toString());
                    break;
                default:
                    ;
            }
            fireTableCellUpdated(pRowIndex, pColumnIndex);
        }
    }

    /**
     * Indizes der Tabellenspalten
     */
    private final static int			COLUMN_NAME	= 0;

    private final static int			COLUMN_VALUE	= 1;

    private final static int			COLUMN_UNIT	= 2;

    private final static int			COLUMN_EXPORT	= 3;

    /**
     * Constructor
     */
    public ReviewItemUIIdent() {
        setCaption("Allgemein");
        setBorder(Borders.DIALOG_BORDER);
        // Column 1 holds right-aligned labels and column 3 grows with the width. Odd rows carry
        // content and even rows are gaps: row 9 is a fixed 56dlu for the description, rows 21 and
        // 22 (default plus 48dlu) hold the remark, row 26 is 61dlu for the attribute table, and
        // row 30 grows to take the remaining height for the picture.
        setLayout(new FormLayout(
                new ColumnSpec[] { ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC,
                        ColumnSpec.decode("27dlu:grow(1.0)"), },
                new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC, FormFactory.NARROW_LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                        RowSpec.decode("56dlu"), FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, RowSpec.decode("48dlu"),
                        FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("61dlu"),
                        FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)"), }));
        JComponent separator3 = DefaultComponentFactory.getInstance().createSeparator(
                "Prüfpunkt Details");
        add(separator3, new CellConstraints(1, 1, 3, 1));
        {
            JLabel posLabel = new JLabel();
            posLabel.setText("Pos.");
            // The Pos label sits in column 1 of row 3, beside the item-name label in column 3, and
            // their fields follow in row 5.
            add(posLabel, new CellConstraints(1, 3, CellConstraints.FILL, CellConstraints.DEFAULT));
        }
        {
            mReviewItemPosTextField = new JBoundTextField();
            mReviewItemPosTextField.setName("mReviewItemPosTextField");
            mReviewItemPosTextField.setEditable(false);
            add(mReviewItemPosTextField, new CellConstraints(1, 5, CellConstraints.FILL,
                    CellConstraints.DEFAULT));
        }
        mRatingComboBox = new JComboBox();
        mRatingComboBox.setName("mRatingComboBox");
        // Copies a user-chosen rating into the item only while the rating is not taken from the
        // predecessor. mReviewItem is null during construction, so the short-circuit keeps the
        // checkbox, which initialize creates later, from being read.
        mRatingComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent pItemEvent) {
                if (mReviewItem != null && !mPredecessorRatingCheckBox.isSelected())
                    mReviewItem.setRating((ReviewVersion.Rating) mRatingComboBox.getSelectedItem());
            }
        });

        mRatingComboBox.setRenderer(new DefaultListCellRenderer() {
            /* (non-Javadoc)
             * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
             */
            @Override
			public Component getListCellRendererComponent(JList pList, Object pValue, int pIndex,
                    boolean pIsSelected, boolean pCellHasFocus) {
                super.getListCellRendererComponent(pList, pValue, pIndex, pIsSelected, pCellHasFocus);
                // The Q rating is shown as a question mark; every other value keeps the text set
                // by the super call.
                if (pValue == ReviewVersion.Rating.Q)
                    setText("?");
                return this;
            }
        });

        mRatingComboBox.setModel(new RatingComboBoxModel());
        // The combo sits in column 1 of row 17, beside the predecessor checkbox in column 3.
        add(mRatingComboBox, new CellConstraints(1, 17));

        {
            JScrollPane scrollPane = new JScrollPane();
            scrollPane.setName("scrollPane");
            // The string constraints read column 1, row 21, spanning 3 columns and 2 rows, so the
            // remark fills both the default row and the 48dlu row below it.
            add(scrollPane, new CellConstraints("1, 21, 3, 2, default, default"));
            mRemarkTextArea = new JTextArea();
            mRemarkTextArea.setName("mRemarkTextArea");
            mRemarkTextArea.setLineWrap(true);
            mRemarkTextArea.setWrapStyleWord(true);
            scrollPane.setViewportView(mRemarkTextArea);
            mRemarkTextArea.setDocument(new TextCleaningDocument());
            // The listener is attached after setDocument because attaching it first would register
            // it on the replaced document. Every insert or removal copies the whole text into the
            // item's note, including the setText calls made by correctRating while an item is
            // bound.
            mRemarkTextArea.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    update();
                }

                public void removeUpdate(DocumentEvent e) {
                    update();
                }

                public void changedUpdate(DocumentEvent e) {
                    update();
                }

                private void update() {
                    if (mReviewItem != null) {
                        mReviewItem.setNote(mRemarkTextArea.getText());
                    }
                }
            });
            // Writes the note again when focus leaves, on top of the per-edit document updates.
            mRemarkTextArea.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent pFocusEvent) {
                    if (mReviewItem != null)
                        mReviewItem.setNote(mRemarkTextArea.getText());
                }
            });
        }
        {
            mDescriptionTextArea = new JTextArea();
            mDescriptionTextArea.setName("mDescriptionTextArea");
            mDescriptionTextArea.setLineWrap(true);
            mDescriptionTextArea.setWrapStyleWord(true);
            // The description is shown read-only, and its scroll pane fills the fixed 56dlu of row
            // 9.
            mDescriptionTextArea.setEditable(false);
            JScrollPane sp = new JScrollPane(mDescriptionTextArea);
            sp.setName("sp");
            add(sp, new CellConstraints(1, 9, 3, 1, CellConstraints.DEFAULT, CellConstraints.FILL));
        }
        {
            JLabel quelleLabel = new JLabel();
            quelleLabel.setText("Quelle");
            add(quelleLabel, new CellConstraints(1, 11));
        }
        {
            mSourceTextField = new JBoundTextField();
            mSourceTextField.setName("mSourceTextField");
            mSourceTextField.setEditable(false);
            add(mSourceTextField, new CellConstraints(3, 11));
        }
        {
            JLabel label = new JLabel();
            label.setText("Prüfpunkt");
            add(label, new CellConstraints(3, 3));
        }
        {
            mReviewItemNameTextField = new JBoundTextField();
            mReviewItemNameTextField.setName("mReviewItemNameTextField");
            mReviewItemNameTextField.setEditable(false);
            add(mReviewItemNameTextField, new CellConstraints(3, 5));
        }
        {
            JScrollPane scrollPane1 = new JScrollPane();
            scrollPane1.setName("scrollPane1");
            // Attribute table in the 61dlu row 26; its model is installed only in setReviewPunkt,
            // once per bound item.
            add(scrollPane1, new CellConstraints(1, 26, 3, 1));

            mTableReviewAttribute = new JSelectCellTable();
            mTableReviewAttribute.setName("mTableReviewAttribute");
            scrollPane1.setViewportView(mTableReviewAttribute);
        }

        // Adds the lazily built separators, checkbox, pin controls and picture panel; it must
        // follow setLayout because their constraints refer to the FormLayout grid.
        initialize();

        setName("ReviewItemUIIdent");
    }

    /**
     * A null model reaches setReviewPunkt and is ignored, so the previous item stays bound.
     */
    @Override
	public void setModel(Object pModel) {
        setReviewPunkt((ReviewItem) pModel);
    }

    /**
     * Bindet ein Objekt an dieses Fenster
     * 
     * @param pReviewItem
     *            Prüfpunkt
     */
    private void setReviewPunkt(ReviewItem pReviewItem) {
        if (pReviewItem == null){
            return;}

        // Unbinding first means the remark and rating listeners see null while the fields below
        // are filled, so neither the old nor the new item is written to before display is
        // complete. Positions are shown one-based as subtitle.item: subtitle position 0 and item
        // position 2 give "1.3", and the inner parentheses keep each +1 numeric before
        // concatenation.
        mReviewItem = null;

        // Daten des Prüfpunktes anzeigen
        mReviewItemNameTextField.setText(pReviewItem.getName());
        
        // Position prettyprinted
        mReviewItemPosTextField.setText(
        		(pReviewItem.getReviewSubtitle().getPosition()+1)+"." + (pReviewItem.getPosition()+1)
        					);
        mDescriptionTextArea.setText(pReviewItem.getDescription());
        // Moving the caret to the start keeps a long description scrolled to its top.
        mDescriptionTextArea.setCaretPosition(0);
        mSourceTextField.setText(pReviewItem.getSource());
        mRemarkTextArea.setText(pReviewItem.getNote());

        
        // The pin label and field are shown only when the item has a pin and are both hidden
        // otherwise.
        if (pReviewItem.getPin() != null) {
	        mPinIntegerHexField.setNumber(pReviewItem.getPin());
	        mPinIntegerHexField.setVisible(true);
	        mPinLabel.setVisible(true);
        } else {
        	mPinIntegerHexField.setVisible(false);
        	mPinLabel.setVisible(false);
        }

        // Zeige Bild eines Prpunktes an
        mReviewPicturePanel.setFactory(getFactory());
        // The factory is handed to the picture panel before the picture on each bind.
        mReviewPicturePanel.setPicture(pReviewItem.getReviewPicture());

        // Zeige Bewertung eines Prpunktes an
        mRatingComboBox.setSelectedItem(pReviewItem.getRating());

        // Zeige Attribute eines Prpunktes an
        mTableReviewAttribute.setModel(new ReviewPunktAttributWertTableModel());
        // TableColumn.sizeWidthToFit sizes the name and unit columns to their header cells.
        mTableReviewAttribute.getColumnModel().getColumn(COLUMN_NAME).sizeWidthToFit();
        mTableReviewAttribute.getColumnModel().getColumn(COLUMN_UNIT).sizeWidthToFit();

        // Runs while mReviewItem is still null, so the checkbox and combo changes it makes fire
        // listeners that write nothing back.
        correctRating(pReviewItem);

        // Verweis auf gebundenen Prüfpunkt auf gebundenes Objekt stellen
        mReviewItem = pReviewItem;
    }

    /**
     * Passt Bewertungs- und Bemerkungsfelder an die Übernahme vom Vorgänger an.
     * 
     * @param pReviewItem
     */
    private void correctRating(ReviewItem pReviewItem) {
        // A null item leaves the controls unchanged.
        if (pReviewItem == null){
            return;}
        
        /*
         * In der ersten ReviewVersion gibt es keine Übernahme vom Vorgänger
         */
        if (pReviewItem.isInFirstReviewVersion()) {
            // With the checkbox hidden and cleared, both rating and remark stay editable.
            mPredecessorRatingCheckBox.setVisible(false);
            mPredecessorRatingCheckBox.setSelected(false);
            mRatingComboBox.setEnabled(true);
            mRemarkTextArea.setEditable(true);
        } else {
            mPredecessorRatingCheckBox.setVisible(true);
            mPredecessorRatingCheckBox.setEnabled(true);
            // Taking the predecessor's rating locks both controls and shows the predecessor's note
            // in place of the item's own; otherwise the item's own note and rating are editable.
            if (pReviewItem.isRatingFromPredecessor()) {
                mRemarkTextArea.setEditable(false);
                mRemarkTextArea.setText(pReviewItem.getNotePredecessor());
                mPredecessorRatingCheckBox.setSelected(true);
                mRatingComboBox.setEnabled(false);
                mRatingComboBox.setSelectedItem(pReviewItem.getRating());
            } else {
                mRemarkTextArea.setEditable(true);
                mRemarkTextArea.setText(pReviewItem.getNote());
                mPredecessorRatingCheckBox.setSelected(false);
                mRatingComboBox.setEnabled(true);
                mRatingComboBox.setSelectedItem(pReviewItem.getRating());
            }
        }
    }

    /**
     * Row numbers refer to the constructor's FormLayout: separators go in rows 7, 15, 19, 24 and
     * 28, the checkbox beside the rating combo in row 17, the pin in row 13 and the picture in the
     * growing row 30.
     */
    private void initialize() {
        add(getSeparator3(), new CellConstraints(1, 7, 3, 1));
        add(getSeparator1(), new CellConstraints(1, 19, 3, 1));
        add(getSeparator2(), new CellConstraints(1, 15, 3, 1));
        add(getSeparator4(), new CellConstraints(1, 24, 3, 1));
        add(getSeparator5(), new CellConstraints(1, 28, 3, 1));

        add(getPredecessorRatingCheckBox(), new CellConstraints(3, 17));
        add(getMPinLabel(), new CellConstraints(1, 13));
        add(getMPinIntegerHexField(), new CellConstraints(3, 13));
        add(getReviewPicturePanel(), new CellConstraints(1, 30, 3, 1));
    }

    /**
     * Creates the component on the first call and returns the same one afterwards, like the other
     * getters below; this one returns the field named separator, with the "Anforderung" heading.
     */
    protected JComponent getSeparator3() {
        if (separator == null) {
            separator = DefaultComponentFactory.getInstance().createSeparator(
                    "Anforderung");
            separator.setName("separator");
        }
        return separator;
    }

    protected JComponent getSeparator1() {
        if (separator1 == null) {
            separator1 = DefaultComponentFactory.getInstance()
                    .createSeparator("Bemerkung");
            separator1.setName("separator1");
        }
        return separator1;
    }

    protected JComponent getSeparator2() {
        if (separator2 == null) {
            separator2 = DefaultComponentFactory.getInstance().createSeparator(
                    "Bewertung");
            separator2.setName("separator2");
        }
        return separator2;
    }

    protected JComponent getSeparator4() {
        if (separator4 == null) {
            separator4 = DefaultComponentFactory.getInstance().createSeparator("Attribute");
            separator4.setName("separator4");
        }
        return separator4;
    }

    protected JComponent getSeparator5() {
        if (separator5 == null) {
            separator5 = DefaultComponentFactory.getInstance().createSeparator(
                    "Abbildung");
            separator5.setName("separator5");
        }
        return separator5;
    }

    /**
     * The checkbox toggles whether the item's rating is taken from its predecessor.
     */
    protected JCheckBox getPredecessorRatingCheckBox() {
        if (mPredecessorRatingCheckBox == null) {
            mPredecessorRatingCheckBox = new JCheckBox();
            mPredecessorRatingCheckBox.setName("mPredecessorRatingCheckBox");
            mPredecessorRatingCheckBox.setText("Bewertung unverändert vom Vorgänger übernehmen");
            mPredecessorRatingCheckBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent pItemEvent) {
                    if (mReviewItem == null)
                        return;

                    // Any toggle clears the item's own note. Selecting copies the predecessor's
                    // rating, or NON when the item has no predecessor; clearing resets the rating
                    // to NON.
                    mReviewItem.setNote("");
                    if (mPredecessorRatingCheckBox.isSelected()) {
                        mReviewItem.setRatingFromPredecessor(true);
                        if (mReviewItem.getPredecessor() != null) {
                            mReviewItem.setRating(mReviewItem.getPredecessor().getRating());
                        } else {
                            mReviewItem.setRating(ReviewVersion.Rating.NON);
                        }
                    } else {
                        mReviewItem.setRatingFromPredecessor(false);
                        mReviewItem.setRating(ReviewVersion.Rating.NON);
                    }
                    // Refreshes the controls from the item; since the item is bound, the remark
                    // text and combo selection set there pass through their listeners back into
                    // the item.
                    correctRating(mReviewItem);
                }
            });
        }
        return mPredecessorRatingCheckBox;
    }

    protected JLabel getMPinLabel() {
        if (mPinLabel == null) {
            // Placed in column 1 of row 13, and hidden together with the pin field when the item
            // has no pin.
            mPinLabel = DefaultComponentFactory.getInstance().createLabel("Pin");
        }
        return mPinLabel;
    }

    /* (non-Javadoc)
     * @see PictureChangedListener#informPictureChanged(ReviewPicture)
     */
    public void informPictureChanged(ReviewPicture pReviewPicture) {
        // Stores the picture on the bound item and relies on setModel having bound an item first.
        mReviewItem.setReviewPicture(pReviewPicture);
        
    }

    
    protected JIntegerHexField getMPinIntegerHexField() {
        if (mPinIntegerHexField == null) {
            mPinIntegerHexField = new JIntegerHexField();
            mPinIntegerHexField.setName("mPinIntegerHexField");
            // Display only; setReviewPunkt sets the pin value on each bind.
            mPinIntegerHexField.setEditable(false);
        }
        return mPinIntegerHexField;
    }

    protected JPanel getReviewPicturePanel() {
        if (mReviewPicturePanel == null) {
            // The panel receives this panel, which implements PictureChangedListener, as its
            // constructor argument.
            mReviewPicturePanel = new ReviewPicturePanel(this);
            mReviewPicturePanel.setName("mReviewPicturePanel");
        }
        return mReviewPicturePanel;
    }

    
}
