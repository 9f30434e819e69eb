/*
 * A Swing form for editing one review version. setReviewVersion copies the version's status, date,
 * hardware and software versions and comment into the widgets, and listeners on the editable
 * widgets write each user change straight back into that same object. The version's interfaces are
 * shown in a table inside an add/remove/move panel, whose buttons act on one shared
 * InterfaceTableModel using the table's current selection. The table and its model are created
 * lazily by their getters; the constructor triggers this through initialize. The field listeners
 * do not write while no review version is set.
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
import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.ui.common.PanelAddRemoveMove;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.review.models.InterfaceTableModel;
import de.tellevo.swing.table.JTableWithGroupableHeader;
import de.tellevo.swing.text.JBoundTextField;
import de.tellevo.swing.text.MaximumLengthTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.JXDatePicker;

public class ReviewVersionUIIdent extends CaptionPanel {

	private JTextArea textAreaComment;
	private PanelAddRemoveMove mPanelAddRemoveUpDownInterfaces;
	private JTextField mStatusTextField;
	/**
	 * Bound business object. It is null until setReviewVersion runs, which is why every field
	 * listener checks it before writing.
	 */
	private ReviewVersion reviewVersion;
	private InterfaceTableModel tInterfaceTabelModel;
	private JTableWithGroupableHeader tableOfInterfacesForReviewVersion;
	private MaximumLengthTextField mSWVersionTextField;
	private MaximumLengthTextField mHwVersionTextField;
	private JXDatePicker mCreationDateChooser;

	/**
	 * Create the panel.
	 */
	public ReviewVersionUIIdent() {
		setCaption("Allgemein");
		setBorder(Borders.DIALOG_BORDER);
		// Column 1 holds the right-aligned labels and column 3 is the growing editor column;
		// editors span columns 3 to 5. Odd rows hold content and even rows are gaps. Row 7 is a
		// fixed 34dlu comment area, and the last row grows from 115dlu for the interface table.
		setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("right:default"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("max(40dlu;default)"),},
			new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("34dlu"),
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.PARAGRAPH_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				RowSpec.decode("115dlu:grow(1.0)"),}));
		
		JLabel hwVersionLabel = new JLabel();
		hwVersionLabel.setText("HW Version");
		add(hwVersionLabel, new CellConstraints(1, 11));
		
		JLabel swVersionLabel = new JLabel();
		swVersionLabel.setText("SW Version");
		add(swVersionLabel, new CellConstraints(1, 13));
		
		mHwVersionTextField = new MaximumLengthTextField(10);
		mHwVersionTextField.setName("mHwVersionTextField");
		// Writing on keyReleased sends the text after each keystroke. Text set without a key
		// event, such as by setReviewVersion, is not written back through this listener.
		mHwVersionTextField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent pE) {
				if (reviewVersion != null) {
					reviewVersion.setEcuHwVersion(mHwVersionTextField.getText());
				}
			}
		});
		add(mHwVersionTextField, new CellConstraints(3, 11, 3, 1));
		
		mSWVersionTextField = new MaximumLengthTextField(10);
		mSWVersionTextField.setName("mSWVersionTextField");
		mSWVersionTextField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent pE) {
				if (reviewVersion != null) {
					reviewVersion.setEcuSwVersion(mSWVersionTextField.getText());
				}
			}
		});
		add(mSWVersionTextField, new CellConstraints(3, 13, 3, 1));
		
		JComponent separator = DefaultComponentFactory.getInstance()
				.createSeparator("Steuerger\u00e4t");
		add(separator, new CellConstraints(1, 9, 5, 1));
		
		JComponent separator2 = DefaultComponentFactory.getInstance()
				.createSeparator("Review Version ");
		add(separator2, new CellConstraints(1, 1, 5, 1));
		
		JLabel statusLabel = DefaultComponentFactory.getInstance()
				.createLabel("Status");
		add(statusLabel, new CellConstraints(1, 3));
		
		// Read-only display. It is filled only from getStatusString in setReviewVersion and is
		// never written back.
		mStatusTextField = new JBoundTextField();
		mStatusTextField.setName("mStatusTextField");
		mStatusTextField.setEditable(false);
		add(mStatusTextField, new CellConstraints(3, 3, 3, 1));
		
		mCreationDateChooser = new JXDatePicker();
		mCreationDateChooser.setName("mCreationDateChooser");
		// The date cannot be typed into the editor, so the picker's action events are the only
		// path by which the date reaches the model.
		mCreationDateChooser.getEditor().setEditable(false);
		mCreationDateChooser.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent pActionEvent) {
				// Events whose source is not the picker itself are ignored, so only the picker's
				// own actions update the version's date.
				if (!mCreationDateChooser.equals(pActionEvent.getSource())) {
					return;
				}
				// update
				if (reviewVersion != null) {
					reviewVersion.setDate(mCreationDateChooser.getDate());
				}
			}
		});
		add(mCreationDateChooser, new CellConstraints(3, 5, 3, 1));
		
		JLabel lCreationDateLabel = DefaultComponentFactory.getInstance()
				.createLabel("Erstellungsdatum");
		add(lCreationDateLabel, new CellConstraints(1, 5));
		
		// This adds the interface panel and, through the lazy getter, creates the table and its
		// model now, before any version is bound.
		initialize();

		JLabel comment = new JLabel();
		comment.setText("Kommentar");
		add(comment, new CellConstraints(1, 7, CellConstraints.RIGHT, CellConstraints.TOP));

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setName("scrollPane");
		add(scrollPane, new CellConstraints("3, 7, 3, 1, fill, fill"));

		textAreaComment = new JTextArea();
		textAreaComment.setName("textAreaComment");
		// These callbacks also fire for the setText call in setReviewVersion. Because the field is
		// assigned first, the comment text is written back into the newly bound version.
		textAreaComment.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent pE) {
				saveChange();
			}

			private void saveChange() {
				if (reviewVersion != null) {
					reviewVersion.setComment(textAreaComment.getText());
				}
			}

			@Override
			public void removeUpdate(DocumentEvent pE) {
				saveChange();
			}

			@Override
			public void changedUpdate(DocumentEvent pE) {
				saveChange();
			}
		});
		scrollPane.setViewportView(textAreaComment);
		textAreaComment.setWrapStyleWord(true);
		textAreaComment.setLineWrap(true);
		setName("ReviewVersionUIIdent");
	}

	/**
	 * The table's selected row is used directly as the index into the version's interface list.
	 * Returns null when no row is selected (row -1).
	 */
	private Interface getSelectedInterface() {
		Interface lInterface = null;
		int lSelectedRow = tableOfInterfacesForReviewVersion.getSelectedRow();
		if (lSelectedRow != -1) {
			lInterface = reviewVersion.getInterfaces().getAt(lSelectedRow);
		}
		return lInterface;
	}

	@Override
	public void setModel(Object pModel) {
		setReviewVersion((ReviewVersion) pModel);
	}

	/**
	 * pReviewVersion must not be null, because its getters are called directly. The field is
	 * assigned first so that listeners triggered by the following setters see the new version.
	 */
	public void setReviewVersion(ReviewVersion pReviewVersion) {
		reviewVersion = pReviewVersion;
		mHwVersionTextField.setText(reviewVersion.getEcuHwVersion());
		mSWVersionTextField.setText(reviewVersion.getEcuSwVersion());
		mStatusTextField.setText(reviewVersion.getStatusString());
		mCreationDateChooser.setDate(reviewVersion.getDate());
		textAreaComment.setText(reviewVersion.getComment());
		// Rebinds the shared table model to this version, so the table, the up, down and remove
		// buttons, and getSelectedInterface all work on its interfaces.
		getInterfaceTableModel().setModel(getFactory(), pReviewVersion);
	}

	private void initialize() {
		// The panel spans all five columns and rows 15 to 16. It fills vertically, so it takes the
		// height of the growing last row.
		add(getPanelAddRemoveUpDownInterfaces(),
			new CellConstraints(1, 15, 5, 2, CellConstraints.DEFAULT,
				CellConstraints.FILL));
	}
	/**
	 * 
	 * @return mPanelAddRemoveUpDownInterfaces
	 */
	protected PanelAddRemoveMove getPanelAddRemoveUpDownInterfaces() {
		// The panel is built only once. Each button listener reads the table's selection at click
		// time, not when the listener is created.
		if (mPanelAddRemoveUpDownInterfaces == null) {
			mPanelAddRemoveUpDownInterfaces = new PanelAddRemoveMove();
			mPanelAddRemoveUpDownInterfaces.getDownButton().addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent pActionEvent) {
					// The selected row is -1 when nothing is selected and is passed to moveDown
					// unchanged. The up button does the same with moveUp.
					int lSelectedRow = tableOfInterfacesForReviewVersion.getSelectedRow();
					getInterfaceTableModel().moveDown(lSelectedRow);
				}
			});
			mPanelAddRemoveUpDownInterfaces.getUpButton().addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent pActionEvent) {
					int lSelectedRow = tableOfInterfacesForReviewVersion.getSelectedRow();
					getInterfaceTableModel().moveUp(lSelectedRow);
				}
			});
			mPanelAddRemoveUpDownInterfaces.getRemoveButton().addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent pActionEvent) {
					// The interface is removed only after the user answers Yes.
					// getSelectedInterface returns null if no row is selected at that moment.
					int res = EEDBOptionPane.showConfirmDialog("CONFIRM_DELETE_ELEMENT");
					if (res == JOptionPane.YES_OPTION) {
						getInterfaceTableModel().removeInterface(getSelectedInterface());
					}
				}
			});
			mPanelAddRemoveUpDownInterfaces.getAddButton().addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent pActionEvent) {
					getInterfaceTableModel().addInterface();
				}
			});

			// The table exists only after this getter has run. getSelectedInterface and the button
			// listeners depend on it, and the constructor's initialize call ensures it exists.
			tableOfInterfacesForReviewVersion = new JTableWithGroupableHeader();
			tableOfInterfacesForReviewVersion.setName("tableOfInterfacesForReviewVersion");
			tableOfInterfacesForReviewVersion.setModel(getInterfaceTableModel());

			mPanelAddRemoveUpDownInterfaces.getScrollPane()
					.setViewportView(tableOfInterfacesForReviewVersion);

			mPanelAddRemoveUpDownInterfaces.setName("mPanelAddRemoveUpDownInterfaces");
		}
		return mPanelAddRemoveUpDownInterfaces;
	}

	protected InterfaceTableModel getInterfaceTableModel() {
		// A single lazily created model is shared by the table, every button listener and
		// setReviewVersion.
		if (tInterfaceTabelModel == null) {
			tInterfaceTabelModel = new InterfaceTableModel();
		}
		return tInterfaceTabelModel;
	}

}
