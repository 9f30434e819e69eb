/*
 * Lists reminder reviews in a sortable, single-selection table backed by ReminderTableModel and
 * lets the user open one. The constructor builds the table and its model, so setFactory can pass
 * the Factory to the model afterwards. Two buttons reload the model inside a progress dialog, one
 * for all users and one for the Factory's logged-in user. A double-click or the edit button maps
 * the selected view row to a model row and hands that Review to the UIController to switch views.
 */
package de.evrirel.eedb.network.ui.review.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.beansUI.AbstractHeaderPanel;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.review.models.ReminderTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class ReminderPanel extends AbstractHeaderPanel {

    private JButton calculateUserButton;
	private JButton calculateAllUsersButton;
    private JButton editReviewButton;
    private JTable table;
    private ReminderTableModel reminderTableModel;
    private JScrollPane scrollPane;
    private HeaderPanel topPanel;

    /**
     * Null until setFactory is called; both reload buttons pass it to the model, and the one-user
     * reload also reads the user from it.
     */
    private Factory factory;
    
	private static final Icon ICON = ResourceUtils.getIcon("visualization.icon");
    
    public ReminderPanel() {
        super();
        initialize();
    }
    /**
     * Rows 1, 3, 5, 7 and 9 hold the header, the growing table and the three buttons, each button
     * on its own full-width row.
     */
    private void initialize() {
        FormLayout formLayout = new FormLayout(new ColumnSpec[] {
                ColumnSpec.decode("default:grow(1.0)")},
                new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("fill:default:grow(1.0)"),
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("default"),
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC});
        setLayout(formLayout);
        
        add(getTopPanel(),new CellConstraints());
        add(getScrollPane(),new CellConstraints(1,3));
        add(getEditReviewButton(),new CellConstraints(1,5));
        add(getCalculateForOneUser(),new CellConstraints(1,7));
        add(getCalculateForAllUsersButton(),new CellConstraints(1,9));
    }
	

    protected JScrollPane getScrollPane() {
    	if (scrollPane == null) {
    		scrollPane = new JScrollPane();
    		scrollPane.setName("scrollPane");
    		scrollPane.setViewportView(getTable());
    	}
    	return scrollPane;
    }
    
	/**
	 * Creates the model together with the table, so setFactory and getReminderTableModel depend on
	 * this having run during initialize.
	 */
	protected JTable getTable() {
		if (table == null) {
			table = new JTable();
			table.setName("table");
			table.setAutoCreateRowSorter(true);
			reminderTableModel = new ReminderTableModel();
			table.setModel(reminderTableModel);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.addMouseListener(new MouseAdapter() {
				
				@Override
				public void mouseClicked(MouseEvent pMouseEvent) {
				       // Only a double click opens a review; a single click just selects the row.
				       if(pMouseEvent.getClickCount() == 2) {
				    	   showObject();
					}
				}
			});
		}
		return table;
	}
    public void setFactory(Factory pFactory) {
        this.factory = pFactory;
        reminderTableModel.setFactory(this.factory);
    }
    private HeaderPanel getTopPanel() {
        if(topPanel == null) {
            topPanel = new HeaderPanel("Wiedervorlage", "Bearbeiten Sie ihre Wiedervorlage-Reviews", ICON);
            topPanel.setName("topPanel");
        }
        return topPanel;
    }
	protected JButton getEditReviewButton() {
        if (editReviewButton == null) {
        	editReviewButton = new JButton();
        	editReviewButton.setName("editReviewButton");
        	editReviewButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent pActionEvent) {
					showObject();
				}
			});
        	editReviewButton.setText("Review bearbeiten");
        }
        return editReviewButton;
    }
	
	/**
	 * Does nothing when no row is selected. The selected index is in view order, so it is mapped
	 * through the row sorter: after sorting, view row 0 may be model row 4, and getReviewAt must
	 * receive 4.
	 */
	private void showObject() {
		if (table.getSelectedRow() !=  -1){
			int lPosition = table.getRowSorter().convertRowIndexToModel(table.getSelectedRow());
			Review lReview = reminderTableModel.getReviewAt(lPosition);
			UIController.getUIController().switchViewAndShowObject(lReview, ReminderPanel.this);
		}
	}
	
	protected JButton getCalculateForAllUsersButton() {
        if (calculateAllUsersButton == null) {
        	calculateAllUsersButton = new JButton();
        	calculateAllUsersButton.setName("calculateAllUsersButton");
        	calculateAllUsersButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent pActionEvent) {
					// The progress dialog gets an empty title and message.
					NewProgressDialog pDialog = new NewProgressDialog(
							"",
							"") {
						
						@Override
						protected List<LocalizedException> perform() throws Exception {
							reminderTableModel.setFactory(factory);
							reminderTableModel.readAllReminderReviews();
							// Autosort is switched off while the model is set again and then
							// switched back on; turning it on installs a fresh TableRowSorter over
							// the reloaded rows, which showObject uses to map indexes.
							table.setAutoCreateRowSorter(false);
							table.setModel(reminderTableModel);
							table.updateUI();
							table.setAutoCreateRowSorter(true);
							return null;
						}
					};
			        pDialog.open();
				}
			});
        	calculateAllUsersButton.setText("Für alle Benutzer");
        }
        return calculateAllUsersButton;
    }
    protected JButton getCalculateForOneUser() {
        if (calculateUserButton == null) {
        	calculateUserButton = new JButton();
        	calculateUserButton.setName("calculateUserButton");
        	calculateUserButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					NewProgressDialog pDialog = new NewProgressDialog(
							"",
							"") {
						
						@Override
						protected List<LocalizedException> perform() throws Exception {
							reminderTableModel.setFactory(factory);
							// Same reload as the all-users button, but limited to the Factory's
							// current user.
							reminderTableModel.readReminderReviewsForUser(factory.getUser());
							table.setAutoCreateRowSorter(false);
							table.setModel(reminderTableModel);
							table.updateUI();
							table.setAutoCreateRowSorter(true);
							return null;
						}
					};
			        pDialog.open();
				}
			});
        	calculateUserButton.setText("Für den eingeloggten Benutzer");
        }
        return calculateUserButton;
    }
	public ReminderTableModel getReminderTableModel() {
		return reminderTableModel;
	}
}
