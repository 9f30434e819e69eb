/*
 * Table model that lists the document links of a Documented object in a name column and a path
 * column. setDocumented stores the object and reloads the rows from its links, and only the name
 * cell can be edited, which renames the link object itself.
 */
package de.evrirel.eedb.network.ui.general.panels;

import de.evrirel.eedb.network.businessobjects.DocumentLink;
import de.evrirel.eedb.network.businessobjects.Documented;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.Collections;

/**
 * Table Model for handling of the documents of a documented object.
 * 
 */
public class DocumentLinkTableModel extends SortableOverColumnsTableModel<DocumentLink> {

	/**
	 * Number of the name column.
	 */
	public static final int COL_NAME = 0;

	/**
	 * Number of the path column.
	 */
	public static final int COL_PATH = 1;

	private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] {
		String.class, String.class
	};

	private static final String[] COLUMN_NAMES = new String[] {
		"Name", "Pfad"
	};

	/**
	 * Sorting by column 0 orders rows by name and then by path; sorting by column 1 orders them by
	 * path and then by name.
	 */
	private static final int[][] SORTING_COLUMNS = new int[][] {
		{
			0, 1
    }, {
			1, 0
    }
	};

	private Documented mDocumented;

	/**
	 * Creates a new instance of the DocumentLinkTableModel.
	 */
	public DocumentLinkTableModel() {
		// The table starts out sorted by the name column.
		super(DocumentLinkTableModel.COLUMN_NAMES, DocumentLinkTableModel.COLUMN_CLASSES, DocumentLinkTableModel.SORTING_COLUMNS, DocumentLinkTableModel.COL_NAME);
	}

	/**
	 * Setzt das Dokumentierte Element für das TableModel
	 * 
	 * @param pDocumented
	 */
	public void setDocumented(Documented pDocumented) {
		mDocumented = pDocumented;
		resetDocuments();
	}

	/**
	 * Resettet die lokale Liste der Dokumente.
	 */
	public void resetDocuments() {
		// When no Documented object is set, the table is empty instead of failing.
		setRowObjects(mDocumented == null ? Collections.<DocumentLink> emptyList() : mDocumented.getDocumentLinks());
		fireTableDataChanged();
	}

	@Override
	public Object getValueAt(int pRowIndex, int pColumnIndex) {
		DocumentLink lDocumentLink = getDocumentLink(pRowIndex);
		switch (pColumnIndex) {
		case COL_NAME:
			return lDocumentLink.getName();

		case COL_PATH:
			return lDocumentLink.getPath();

		default:
			return null;
		}
	}

	public DocumentLink getDocumentLink(int pRowIndex) {
		return getRowObject(pRowIndex);
	}

	@Override
	public boolean isCellEditable(int pRowIndex, int pColumnIndex) {
		return pColumnIndex == COL_NAME;
	}

	@Override
	public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex) {
		DocumentLink lDocumentLink = getDocumentLink(pRowIndex);
		if (pColumnIndex == COL_NAME) {
			// Only the name column is written back; the update event below is fired for any
			// column.
			lDocumentLink.setName((String)pValue);
		}
		fireTableCellUpdated(pRowIndex, pColumnIndex);
	}
}
