/*
 * Shows and edits one CopyList: a name field, a table of the list's entries with add and remove
 * buttons, and a button that loads entries from a CSV file. The constructor sets up a FormLayout
 * and places the lazily created widgets in its cells. setModel or setCopyList must run before the
 * user types a name, adds or removes rows, or imports, because mCopyList and mCopyListTableModel
 * stay null until then. Edits go into the CopyList itself: the name on each key release, and the
 * entries through the table model or by import.
 */
package de.evrirel.eedb.network.ui.global.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.CopyList;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.filesystem.CSVFilter;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.global.subpanels.CopyListTableModel;
import de.tellevo.swing.table.JSelectCellTable;
import de.tellevo.util.FileUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Tabelle zur Pflege der CopyLists
 */
public class CopyListUIIdent extends CaptionPanel {
	private static ResourceBundle resGUI = GUIResources.getBundle();

	private JButton importButton;
	private JLabel nameLabel;
	private PanelAddRemove panelAddRemove;
	private CopyList mCopyList;
	private JTextField mNameTextField;
	private JSelectCellTable mCopyListTable;
	private CopyListTableModel mCopyListTableModel;

	/**
	 * Konstruktor
	 */
	public CopyListUIIdent() {
		setCaption("Allgemein");
		setBorder(Borders.DIALOG_BORDER);
		// Neues FormLayout setzen
		setLayout(new FormLayout(new ColumnSpec[]{ColumnSpec.decode("right:default"),
							FormFactory.RELATED_GAP_COLSPEC,
							ColumnSpec.decode("default:grow(0.5)"),
							ColumnSpec.decode("default:grow(0.5)"),}, new RowSpec[]{FormFactory.DEFAULT_ROWSPEC,
								FormFactory.PARAGRAPH_GAP_ROWSPEC,
								RowSpec.decode("fill:86dlu:grow(0.8)"),}));
		// Must run after setLayout, since the CellConstraints refer to the form's four columns and
		// three rows; row 3 is the growing 86dlu row that holds the table and the import button.
		initialize();
		setName("CopyListUIIdent");
	}

	@Override
	public void setModel(Object pModel) {
		// Any model that is not a CopyList fails here with a ClassCastException.
		setCopyList((CopyList) pModel);
	}

	/**
	 * Speichert die CopyList und erzeugt entsprechende View
	 */
	public void setCopyList(CopyList pCopyList) {
		mCopyList = pCopyList;
		// A null list fails here, before any model is built.
		mNameTextField.setText(mCopyList.getName());
		// A fresh table model is built for each list, so the table shows only the list just set.
		mCopyListTableModel = new CopyListTableModel();
		mCopyListTableModel.setCopyList(pCopyList);
		mCopyListTable.setModel(mCopyListTableModel);
		// Width is set after setModel because setting a model can replace the table's columns.
		mCopyListTable.getColumnModel().getColumn(0).setPreferredWidth(100);
	}

	private void initialize() {
		this.add(getPanelAddRemove(), new CellConstraints(3, 3));
		this.add(getNameLabel(), new CellConstraints(1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
		// The name field spans columns 3 and 4, over both the table and the import button.
		this.add(getNameTextField(), new CellConstraints(3, 1, 2, 1));
		this.add(getImportButton(), new CellConstraints(4, 3, CellConstraints.CENTER, CellConstraints.CENTER));
	}

	/**
	 * Liefert den Add Remove Button inkl. Tabelle
	 * 
	 * @return panelAddRemove
	 */
	protected PanelAddRemove getPanelAddRemove() {
		if (panelAddRemove == null) {
			panelAddRemove = new PanelAddRemove();
			panelAddRemove.setName("panelAddRemove");
			panelAddRemove.getRemoveButton().addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent pActionEvent) {
					// Indices are read before deselecting, since clearing the selection would
					// empty getSelectedRows; the model then removes the original indices.
					int[] lSelectedRows = mCopyListTable.getSelectedRows();
					for (int i = lSelectedRows.length - 1; i >= 0; i--) {
						mCopyListTable.removeRowSelectionInterval(lSelectedRows[i], lSelectedRows[i]);
					}
					mCopyListTableModel.removeRows(lSelectedRows);
					mCopyListTable.updateUI();
				}
			});
			panelAddRemove.getAddButton().addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent pActionEvent) {
					mCopyListTableModel.addRow(null);
				}
			});

			// Creates the table on first use and puts it in the scroll pane of the add/remove
			// panel.
			panelAddRemove.getScrollPane().setViewportView(getCopyListTable());
		}
		return panelAddRemove;
	}

	/**
	 * Returns the copy list table.
	 * 
	 * @return Copy list table.
	 */
	protected JTable getCopyListTable() {
		if (mCopyListTable == null) {
			mCopyListTable = new JSelectCellTable();
			mCopyListTable.setName("mCopyListTable");
		}
		return mCopyListTable;
	}

	/**
	 * Return the name label.
	 * 
	 * @return Name Label.
	 */
	protected JLabel getNameLabel() {
		if (nameLabel == null) {
			nameLabel = new JLabel();
			nameLabel.setText("Name");
		}
		return nameLabel;
	}

	/**
	 * Return the copy list name text field.
	 * 
	 * @return mNameTextField Text field.
	 */
	protected JTextField getNameTextField() {
		if (mNameTextField == null) {
			mNameTextField = new JTextField();
			mNameTextField.setName("mNameTextField");
			mNameTextField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pKeyEvent) {
					// The whole field text is copied into the list on every key release, so the
					// list name tracks each keystroke.
					mCopyList.setName(mNameTextField.getText());
				}
			});
		}
		return mNameTextField;
	}

	/**
	 * @return the importButton
	 */
	protected JButton getImportButton() {
		if (importButton == null) {
			importButton = new JButton();
			importButton.setName("importButton");
			importButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					importCopyList();

				}
			});

			// Preferred and maximum size are both 200 by 30 so the centered button keeps that size
			// in its growing cell.
			importButton.setPreferredSize(new Dimension(200, 30));
			importButton.setMaximumSize(new Dimension(200, 30));
			importButton.setMargin(new Insets(0, 0, 0, 0));
			importButton.setText(resGUI.getString("CopyListUIIdent.ImportButton"));
		}

		return importButton;
	}

	/**
	 * Imports Entries from csv File
	 */
	private void importCopyList()
	{
		SecureFileChooser lFileDialog = new SecureFileChooser();
		lFileDialog.setName("lFileDialog");
		// The starting directory comes from EEDBProperties for the current user and configuration.
		lFileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.XML, getFactory().getUser(), getFactory().getConfiguration())));
		lFileDialog.setFileFilter(new CSVFilter());

		int lResult = lFileDialog.showOpenDialog(MainController.getDefaultParentStaticFrame());
		// Cancel or a chooser error leaves the list and table unchanged.
		if (lResult != JFileChooser.APPROVE_OPTION)
			return;

		// a valid file was selected so let's import the entries
		File lFile = lFileDialog.getSelectedFile();

		BufferedReader br = null;
		FileReader fis = null;
		String info = null;
		try
		{
			fis = new FileReader(lFile);
			br = new BufferedReader(fis);
			String line = null;
			List<String> entries = new ArrayList<String>();

			// Each line is split on commas and each piece trimmed; empty pieces and repeats are
			// dropped and the first order is kept, so the lines "a, b" and ",a,c" give a, b, c.
			while ((line = br.readLine()) != null) {
				String[] values = line.split(",");
				for (String str : values) {
					String s = str.trim();
					if (!s.isEmpty() && !entries.contains(s))
					{
						entries.add(s);
					}
				}
			}

			// A file with no usable entries keeps the current list and only shows a message.
			if (entries.isEmpty()) {
				info = "no valid entries found";
			} else {
				// The imported entries replace the list's strings rather than being appended.
				mCopyList.setStrings(entries);
			}
		} catch (FileNotFoundException ex) {
			info = "invalid file";
		} catch (IOException ex) {
			info = "invalid file";
		} finally {
			// Both readers are closed on every path, including after a read error.
			FileUtils.closeSilent(fis, br);
		}

		// On any failure the table model is not reset, so the table still shows the old entries.
		if (info != null) {
			EEDBOptionPane.showInfoDialog(info);
			return;
		}
		// Reached only after a successful import, so the table model can pick up the new strings.
		mCopyListTableModel.resetEntries();
	}

}
