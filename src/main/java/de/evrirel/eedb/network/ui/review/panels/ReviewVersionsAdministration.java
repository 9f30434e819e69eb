/*
 * Shows the versions of one review in a single-selection table and lets the user add a version,
 * release the selected one, close the last one, finish or reactivate the review, and export
 * documents in German or English. setModel stores the Review and then refreshes rights, the table
 * and the button states. The table model reads mReview live on every call and caches nothing, so
 * each action that changes the review calls updateUI to repaint it. Button enabled states are
 * written from three places: the row selection listener, updateEndReviewButton and disableInput.
 * Whichever of them runs last decides the state.
 */
package de.evrirel.eedb.network.ui.review.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.tellevo.swing.table.JSelectCellTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class ReviewVersionsAdministration extends CaptionPanel
{
    private JButton                 buttonClose;
    private JComponent              separator_1;
    private JComponent              separator;
    private JButton                 buttonEndReview;
    private JButton                 mButtonCreateCompleteDocumentDe;
    private JButton                 mButtonCreateCompleteDocumentEn;
    private JButton                 mButtonCreateDocumentDe;
    private JButton                 mButtonCreateDocumentEn;
    /**
     * Table rows are zero-based, while the review's version list is read one-based through getAt,
     * so every lookup adds 1 to the row index.
     */
    private JSelectCellTable        mVersionenTable;
    /**
     * Stays null until setModel is called, and setModel may also set it back to null.
     */
    private Review                  mReview;
    private PanelAddRemove          panelAddRemove;

    /**
     * These indices are shared by the table model's switch and by the column sizing in the
     * constructor, so they must match the order of mCOLUMN_NAMES.
     */
    private static final int        COLUMN_VERSION  = 0;
    private static final int        COLUMN_DATE     = 1;
    private static final int        COLUMN_STATUS   = 2;

    /**
     * Has no row cache and fires no change events of its own; it asks mReview each time the table
     * paints.
     */
    class ReviewVersionsTableModel extends AbstractTableModel
    {
        private final String[]      mCOLUMN_NAMES = {"Version", "Datum", "Status"};

        public ReviewVersionsTableModel() {
        }

        @Override
        public int getRowCount()
        {
            // With no review the table has zero rows, so the table never calls getValueAt, which
            // uses mReview without a null check.
            int lRowCount = 0;
            if(mReview != null)
            {
                lRowCount = mReview.getReviewVersions().size();
            }
            return lRowCount;
        }

        @Override
        public int getColumnCount()
        {
            return mCOLUMN_NAMES.length;
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.AbstractTableModel#getColumnName(int)
         */
        @Override
        public String getColumnName(int pColumnIndex)
        {
            return mCOLUMN_NAMES[pColumnIndex];
        }

        @Override
        public Object getValueAt(int pRowIndex, int pColumnIndex)
        {
            Object lResult = "";
            // The row index is shifted to a one-based position: row 0 reads getAt(1), row 2 reads
            // getAt(3).
            ReviewVersion lReviewVersion = mReview.getReviewVersions().getAt(pRowIndex + 1);
            if(lReviewVersion == null)
            {
                // An unknown version shows an empty string in every column rather than failing.
                return lResult;
            }
            switch(pColumnIndex)
            {
                case COLUMN_VERSION:
                    lResult = lReviewVersion.getVersionNumber();
                    break;
                case COLUMN_DATE:
                    // A version without a date leaves the cell as the empty string; otherwise it
                    // is shown as day.month.four-digit year.
                    if(lReviewVersion.getDate() != null)
                    {
                        SimpleDateFormat lDateFormat = new SimpleDateFormat();
                        lDateFormat.applyPattern("dd.MM.yyyy");
                        lResult = lDateFormat.format(lReviewVersion.getDate());
                    }
                    break;
                case COLUMN_STATUS:
                    lResult = lReviewVersion.getStatusString();
                    break;
                default:
                    break;
            }
            return lResult;
        }
    }

    /**
     * Create the panel
     */
    public ReviewVersionsAdministration() {
        setCaption("Versionen");
        setPanelClassification(DETAILS);
        setBorder(Borders.DIALOG_BORDER);
        // Column 1 grows with the width, and the full-width controls span columns 1 to 3. Rows 1,
        // 3, 5, 7 and 11 hold the separators and review buttons. Row 13 is the only row that grows
        // in height, and it holds the table and its side panel.
        setLayout(new FormLayout(new ColumnSpec[] {
                ColumnSpec.decode("215dlu:grow(1.0)"),
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC},
            new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("default"),
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.PARAGRAPH_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("default:grow(1.0)")}));
        initialize();

        // Kept in a field so that updateEndReviewButton can later enable or disable its add
        // button.
        final PanelAddRemove panelAddRemove_1 = panelAddRemove = new PanelAddRemove();
        panelAddRemove_1.setName("panelAddRemove");
        final JButton removeButton = panelAddRemove_1.getRemoveButton();
        removeButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ReviewVersion lReviewVersion = getSelectedReviewVersion();
                if(lReviewVersion == null)
                {
                    return;
                }
                try
                {
                    // releaseCheck runs with the current user after registering that user with the
                    // factory. If it throws, a dialog shows the exception and release is never
                    // reached.
                    lReviewVersion.releaseCheck(getFactory().registerObject(getFactory().getUser()), getFactory());
                }
                catch(ReleaseException pReleaseException)
                {
                    EEDBOptionPane.showMessageDialog(pReleaseException);
                    return;
                }
                lReviewVersion.release(getFactory());
                // Needed because the model sends no change events; without it the table would keep
                // showing the old rows.
                mVersionenTable.updateUI();

            }
        });
        final JButton addButton = panelAddRemove_1.getAddButton();
        addButton.setText("Neu erzeugen");
        addButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The order of checks matters: a finished review is refused first, then a review
                // whose last version exists but is not closed. A review with no versions yet
                // passes both checks.
                if(mReview.isFinished())
                {
                    EEDBOptionPane.showMessageDialog("NO_NEW_VERSIONS_FOR_FINISHED_REVIEW_POSSIBLE");
                    return;
                }
                if(mReview.getLastVersion() != null && !mReview.getLastVersion().isClosed())
                {
                    EEDBOptionPane.showMessageDialog("NEW_VERSION_ONLY_IF_LAST_IS_CLOSED");
                    return;
                }

                mReview.createNewReviewVersion();
                mVersionenTable.updateUI();
            }
        });
        // The add/remove panel supplies the scroll pane that the version table is placed in below.
        add(panelAddRemove_1, new CellConstraints(1, 13, CellConstraints.DEFAULT, CellConstraints.FILL));

        mVersionenTable = new JSelectCellTable();
        mVersionenTable.setName("mVersionenTable");
        panelAddRemove_1.getScrollPane().setViewportView(mVersionenTable);
        mVersionenTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The model is set before the columns are sized, because the column model is built from
        // this model's column count.
        mVersionenTable.setModel(new ReviewVersionsTableModel());
        mVersionenTable.getColumnModel().getColumn(COLUMN_VERSION).sizeWidthToFit();
        mVersionenTable.getColumnModel().getColumn(COLUMN_DATE).sizeWidthToFit();
        mVersionenTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent pEvent)
            {
                UserAsRole lUser = getFactory().getUser();
                lUser = getFactory().registerObject(lUser);
                // The export and close buttons need both a selected row and modify permission for
                // the registered user, as reported by mReview.isAllowedToModify.
                boolean lNewState = mVersionenTable.getSelectedRow() != -1
                    && mReview.isAllowedToModify(lUser);

                getButtonCreateDocumentEn().setEnabled(lNewState);
                getButtonCreateDocumentDe().setEnabled(lNewState);
                getButtonClose().setEnabled(lNewState);
            }
        });

        final JPanel panel = new JPanel();
        panel.setName("panel");
        // Rows 3 and 5 grow half as much as the others, so they act as smaller gaps between the
        // three side buttons in rows 2, 4 and 6.
        panel.setLayout(new FormLayout(new ColumnSpec[] {FormFactory.DEFAULT_COLSPEC},
            new RowSpec[] {
                RowSpec.decode("default:grow(1.0)"),
                RowSpec.decode("default:grow(1.0)"),
                RowSpec.decode("default:grow(0.5)"),
                RowSpec.decode("default:grow(1.0)"),
                RowSpec.decode("default:grow(0.5)"),
                RowSpec.decode("default:grow(1.0)"),
                RowSpec.decode("top:default:grow(1.0)")}));
        add(panel, new CellConstraints(3, 13, CellConstraints.DEFAULT, CellConstraints.FILL));
        panel.add(getButtonClose(), new CellConstraints(1, 2));
        panel.add(getButtonCreateDocumentEn(), new CellConstraints(1, 6));
        panel.add(getButtonCreateDocumentDe(), new CellConstraints(1, 4));
        // The review-level buttons span columns 1 to 3, so they line up with the table's width
        // plus the gap.
        add(getButtonEndReview(), new CellConstraints(1, 7, 3, 1));
        add(getButtonCreateCompleteDocumentDe(), new CellConstraints(1, 3, 3, 1));
        add(getButtonCreateCompleteDocumentEn(), new CellConstraints(1, 5, 3, 1));
        add(getSeparator(), new CellConstraints(1, 11, 3, 1));
        add(getSeparator_1(), new CellConstraints(1, 1, 3, 1));

        setName("ReviewVersionsAdministration");
    }

    @Override
    public void disableInput()
    {
        // The end-review button is enabled again after the parent disables input, but only if the
        // user has rights to modify the factory's original version of the review.
        super.disableInput();
        getButtonEndReview().setEnabled(mReview != null
                                      && getFactory().getOriginalVersionOfObject(mReview).hasRightsToModify(getFactory().getUser()));
    }

    @Override
    public void setModel(Object pModel)
    {
        mReview = (Review) pModel;
        // Rights are checked before the table refresh and updateEndReviewButton.
        // updateEndReviewButton treats a null model like a review that is not editable, as this
        // line tolerates null.
        getButtonEndReview().setEnabled(mReview != null
                                      && getFactory().getOriginalVersionOfObject(mReview).hasRightsToModify(getFactory().getUser()));

        // Repaints the table for the new review, because the model reads mReview on each call.
        mVersionenTable.updateUI();
        updateEndReviewButton();
    }

    private void updateEndReviewButton()
    {
        // A null review counts as not editable, so every action button is disabled and the end
        // button reads "Review aktivieren".
        boolean lEditable = mReview != null && mReview.isEditable();
        getButtonEndReview().setText(lEditable ? "Review beenden" : "Review aktivieren");
        getButtonCreateCompleteDocumentDe().setEnabled(lEditable);
        getButtonCreateCompleteDocumentEn().setEnabled(lEditable);
        getButtonCreateDocumentDe().setEnabled(lEditable);
        getButtonCreateDocumentEn().setEnabled(lEditable);
        getButtonClose().setEnabled(lEditable);
        // The add button follows the same editable state as the export and close buttons.
        panelAddRemove.getAddButton().setEnabled(lEditable);
    }

    private ReviewVersion getSelectedReviewVersion()
    {
        // Returns null when no row is selected, and callers use that null to skip their action or
        // show a message.
        int lSelectedRow = mVersionenTable.getSelectedRow();
        if(lSelectedRow == -1)
        {
            return null;
        }
        return mReview.getReviewVersions().getAt(lSelectedRow + 1);
    }

    private void initialize()
    {
    }

    protected JButton getButtonCreateCompleteDocumentDe()
    {
        // Each button getter builds its component on first call only, so the constructor and later
        // calls share the same instance and listener.
        if(mButtonCreateCompleteDocumentDe == null)
        {
            mButtonCreateCompleteDocumentDe = new JButton();
            mButtonCreateCompleteDocumentDe.setName("mButtonCreateCompleteDocumentDe");
            mButtonCreateCompleteDocumentDe.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent pActionEvent)
                {
                    // Exports the whole review, which is read at click time, so the review set
                    // last through setModel is used.
                    MainController.getInstance().createReviewComplete(mReview, ExchangeResources.LANG.DE);
                }
            });
            mButtonCreateCompleteDocumentDe.setText("Review auf Deutsch exportieren");
        }
        return mButtonCreateCompleteDocumentDe;
    }
    protected JButton getButtonEndReview()
    {
        if (buttonEndReview == null)
        {
            buttonEndReview = new JButton();
            buttonEndReview.setName("buttonEndReview");
            buttonEndReview.addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent e)
                {
                    // Only the last version is considered; with no version at all the action stops
                    // with a message.
                    ReviewVersion lReviewVersion = mReview.getLastVersion();
                    if(lReviewVersion == null)
                    {
                        EEDBOptionPane.showMessageDialog("NO_VERSION_EXISTS");
                        return;
                    }
                    // A finished last version is set back to closed; a closed version becomes
                    // finished only if checkRatingsOnlyDOrIo passes; any other state is refused.
                    if(lReviewVersion.isFinished())
                    {
                        lReviewVersion.setClosed();
                    }
                    else if(!lReviewVersion.isClosed())
                    {
                        EEDBOptionPane.showMessageDialog("FINISHING_ONLY_POSSIBLE_IF_LAST_VERSION_IS_CLOSED");
                        return;
                    }
                    else if(!lReviewVersion.checkRatingsOnlyDOrIo())
                    {
                        EEDBOptionPane.showMessageDialog("FINISHING_ONLY_POSSIBLE_IF_ALL_RATINGS_ARE_IO_OR_INFO");
                        return;
                    }
                    else
                    {
                        lReviewVersion.setFinished();
                    }
                    // The button label and enabled states are recomputed from mReview.isEditable()
                    // after the version state change, and then the table is repainted.
                    updateEndReviewButton();
                    mVersionenTable.updateUI();
                }
            });
            buttonEndReview.setText("Review beenden");
        }
        return buttonEndReview;
    }

    protected JComponent getSeparator()
    {
        if (separator == null)
        {
            separator = DefaultComponentFactory.getInstance().createSeparator("Versionen");
            separator.setName("separator");
        }
        return separator;
    }

    protected JComponent getSeparator_1()
    {
        if (separator_1 == null)
        {
            separator_1 = DefaultComponentFactory.getInstance().createSeparator("Review");
            separator_1.setName("separator_1");
        }
        return separator_1;
    }

    protected JButton getButtonClose()
    {
        if (buttonClose == null)
        {
            buttonClose = new JButton();
            buttonClose.setName("buttonClose");
            buttonClose.addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent e)
                {
                    int lSelectedRow = mVersionenTable.getSelectedRow();
                    if(lSelectedRow == -1)
                    {
                        return;
                    }
                    // Only the last row may be closed: with 3 versions, row 1 is refused because 1
                    // < 2, while row 2 passes and reads getAt(3).
                    if(lSelectedRow < mReview.getReviewVersions().size() - 1)
                    {
                        EEDBOptionPane.showMessageDialog("ONLY_LAST_REVIEW_VERSION_MAYBE_CLOSED");
                        return;
                    }
                    ReviewVersion lReviewVersion = mReview.getReviewVersions().getAt(lSelectedRow + 1);
                    // Only a version in the Checked status can move to Closed; any other status is
                    // refused with a message.
                    if(lReviewVersion.getStatus() != ReviewVersion.Status.Checked)
                    {
                        EEDBOptionPane.showMessageDialog("ONLY_CHECKED_VERSION_MAYBE_CLOSED");
                        return;
                    }
                    lReviewVersion.setStatus(ReviewVersion.Status.Closed);
                    mVersionenTable.updateUI();
                }
            });
            buttonClose.setText("Schlie\u00dfen");
            // Starts disabled until the row selection listener or updateEndReviewButton enables
            // it.
            buttonClose.setEnabled(false);
        }
        return buttonClose;
    }

    protected JButton getButtonCreateCompleteDocumentEn()
    {
        if(mButtonCreateCompleteDocumentEn == null)
        {
            mButtonCreateCompleteDocumentEn = new JButton();
            mButtonCreateCompleteDocumentEn.setName("mButtonCreateCompleteDocumentEn");
            mButtonCreateCompleteDocumentEn.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent pActionEvent)
                {
                    MainController.getInstance().createReviewComplete(mReview, ExchangeResources.LANG.EN);
                }
            });
            mButtonCreateCompleteDocumentEn.setText("Review auf Englisch exportieren");
        }
        return mButtonCreateCompleteDocumentEn;
    }

    protected JButton getButtonCreateDocumentDe()
    {
        if(mButtonCreateDocumentDe == null)
        {
            mButtonCreateDocumentDe = new JButton();
            mButtonCreateDocumentDe.setName("mButtonCreateDocumentDe");
            mButtonCreateDocumentDe.setText("auf Deutsch exportieren...");
            // Starts disabled; it is enabled only once a row is selected and the user may modify
            // the review, or by updateEndReviewButton.
            mButtonCreateDocumentDe.setEnabled(false);
            mButtonCreateDocumentDe.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Exports only the selected version; with no selection a message is shown
                    // instead.
                    ReviewVersion lReviewVersion = getSelectedReviewVersion();
                    if(lReviewVersion == null)
                    {
                        EEDBOptionPane.showMessageDialog("NO_VERSION_SELECTED");
                    }
                    else
                    {
                        MainController.getInstance().createReviewVersionDocument(lReviewVersion, ExchangeResources.LANG.DE);
                    }
                }
            });
        }
        return mButtonCreateDocumentDe;
    }

    protected JButton getButtonCreateDocumentEn()
    {
        if(mButtonCreateDocumentEn == null)
        {
            mButtonCreateDocumentEn = new JButton();
            mButtonCreateDocumentEn.setName("mButtonCreateDocumentEn");
            mButtonCreateDocumentEn.setText("auf Englisch exportieren...");
            mButtonCreateDocumentEn.setEnabled(false);
            mButtonCreateDocumentEn.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent pActionEvent)
                {
                    // Same as the German export above, but passes the English language constant.
                    ReviewVersion lReviewVersion = getSelectedReviewVersion();
                    if(lReviewVersion == null)
                    {
                        EEDBOptionPane.showMessageDialog("NO_VERSION_SELECTED");
                    }
                    else
                    {
                        MainController.getInstance().createReviewVersionDocument(lReviewVersion, ExchangeResources.LANG.EN);
                    }
                }
            });
        }
        return mButtonCreateDocumentEn;
    }
}
