/*
 * Edits an element's single version string through three text fields for the FBlock, MOST and
 * supplier versions. readVersionFromElement splits the string at "/" and assigns each part to a
 * field by the keyword it contains. writeVersiontoElement, run on key release in the MOST and
 * supplier fields, removes "/" from all three fields and joins "Keyword value" parts with " / ".
 * For example, fields 1.0, 2.1 and an empty supplier field give "FBlockVersion 1.0 / MOSTVersion
 * 2.1", which reads back as 1.0 and 2.1.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.ui.general.subpanels.ElementVersionPanel;
import de.tellevo.util.StringUtilities;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class MOSTVersionPanel extends ElementVersionPanel {

	private static final String VERSION_SEPARATOR = "/";

	private static final String BLANK = " ";

	private static final String EXTENDED_VERSION_SEPARATOR = BLANK
			+ VERSION_SEPARATOR + BLANK;

	private static final String FBLOCK_VERSION = "FBlockVersion";

	private static final String MOST_VERSION = "MOSTVersion";

	private static final String SUPPLIER_VERSION = "SupplierVersion";

	private JTextField supplierVersionField;

	private JLabel supplierVersionLabel;

	private JTextField mostVersionField;

	private JLabel mostVersionLabel;



	public MOSTVersionPanel(int leadingColumnSizeDlu) {
		super(leadingColumnSizeDlu);
	}

	@Override
	protected void initialize(int leadingColumnSizeDlu) {

		FormLayout layout = new FormLayout(
				new ColumnSpec[] { ColumnSpec.decode("right:"
						+ leadingColumnSizeDlu + "dlu"),
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("default:grow(1.0)"),
						FormFactory.UNRELATED_GAP_COLSPEC,
						ColumnSpec.decode("right:default"),
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[] {
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC });
		// Grouping columns 3 and 7 gives both field columns the same width.
		layout.setColumnGroups(new int[][] { { 3, 7 } });

		setLayout(layout);


		add(this.getVersionSeparator(), new CellConstraints(1, 1, 7, 1));
		add(this.getVersionLabel(), new CellConstraints(1, 3));
		add(this.getVersionField(), new CellConstraints(3, 3));
		add(this.getMOSTVersionLabel(), new CellConstraints(1, 5));
		add(this.getMOSTVersionField(), new CellConstraints(3, 5));
		add(this.getSupplierVersionLabel(), new CellConstraints(5, 5));
		add(this.getSupplierVersionField(), new CellConstraints(7, 5));
		
		add(this.getDatumLabel(), new CellConstraints(1, 7));
		add(this.getDateModifiedLabel(), new CellConstraints(5, 7));
		add(this.getModificationDateChooser(), new CellConstraints(7, 7));
		add(this.getCreationDateChooser(), new CellConstraints(3, 7));
		add(this.getAuthorLabel(), new CellConstraints(1, 9));
		add(this.getCompanyLabel(), new CellConstraints(5, 9));
		add(this.getAuthorField(), new CellConstraints(3, 9));
		add(this.getCompanyField(), new CellConstraints(7, 9));
	}

	@Override
	protected void writeVersiontoElement() {
		if (getElement() != null) {
			// Removes every "/" the user typed before joining, because a "/" inside a value would
			// split it into extra parts when the string is read back.
			cleanFields();

			StringBuffer version = new StringBuffer();

			// Fields that are blank after trimming are left out completely, keyword included.
			if (StringUtilities.notEmpty(getVersionField().getText().trim())) {
				version.append(FBLOCK_VERSION);
				version.append(BLANK);
				version.append(getVersionField().getText().trim());
			}

			if (StringUtilities.notEmpty(getMOSTVersionField().getText().trim())) {
				// " / " is added only when an earlier part is already present, so no leading
				// separator is written.
				if (version.length() > 0) {
					version.append(EXTENDED_VERSION_SEPARATOR);
				}
				version.append(MOST_VERSION);
				version.append(BLANK);
				version.append(getMOSTVersionField().getText().trim());
			}

			if (StringUtilities.notEmpty(getSupplierVersionField().getText().trim())) {
				if (version.length() > 0) {
					version.append(EXTENDED_VERSION_SEPARATOR);
				}
				version.append(SUPPLIER_VERSION);
				version.append(BLANK);
				version.append(getSupplierVersionField().getText().trim());
			}

			// If all three fields are blank, the number is set to the empty string.
			getElement().setNumber(version.toString());
		}
	}

	/**
	 * Removes the version separator from the version fields.
	 */
	private void cleanFields() {
		removeSeparator(getVersionField());
		removeSeparator(getMOSTVersionField());
		removeSeparator(getSupplierVersionField());
	}

	private void removeSeparator(JTextField field) {
		String text = field.getText();
		if (text.contains(VERSION_SEPARATOR)) {
			// The caret is clamped to the text length and then moved back by the number of slashes
			// in front of it. For text "1/2/3" with the caret at 3 the prefix "1/2" becomes "12",
			// so the caret ends at 2, still after the "2" in "123".
			int caret = Math.min(field.getCaretPosition(), text.length());
			int newCaret = text.substring(0, caret)
					.replace(VERSION_SEPARATOR, "").length();
			field.setText(text.replace(VERSION_SEPARATOR, ""));
			field.setCaretPosition(newCaret);
		}
	}

	@Override
	protected void readVersionFromElement() {
		if (getElement() != null) {
			String vers = getElement().getNumber();

			String mostVersion = "";
			String supplierVersion = "";
			String fblockVersion = "";

			if (StringUtilities.notEmpty(vers)) {

				// split takes a regular expression, but "/" has no special meaning in one, so this
				// is a plain split.
				String[] parts = vers.split(VERSION_SEPARATOR);

				for (String part : parts) {
					// Keywords are checked in the order FBlock, MOST, Supplier, so a part holding
					// several keywords goes to the first match, and a later part with the same
					// keyword overwrites an earlier one. A non-empty part with no keyword is
					// appended to the FBlock text after " / ".
					if (StringUtilities.notEmpty(part)
							&& part.contains(FBLOCK_VERSION))
						fblockVersion = part.replace(FBLOCK_VERSION, "").trim();
					else if (StringUtilities.notEmpty(part)
							&& part.contains(MOST_VERSION))
						mostVersion = part.replace(MOST_VERSION, "").trim();
					else if (StringUtilities.notEmpty(part)
							&& part.contains(SUPPLIER_VERSION))
						supplierVersion = part.replace(SUPPLIER_VERSION, "")
								.trim();
					else if (StringUtilities.notEmpty(part)) {
						fblockVersion += EXTENDED_VERSION_SEPARATOR + part;
					}
				}
			}

			// All three fields are set even when the number is empty, which clears any earlier
			// text.
			getVersionField().setText(fblockVersion);
			getMOSTVersionField().setText(mostVersion);
			getSupplierVersionField().setText(supplierVersion);
		}
	}

	@Override
	protected JLabel getVersionLabel() {

		// versionLabel is inherited; the override only changes its fixed caption.
		if (versionLabel == null) {
			versionLabel = new JLabel();
			versionLabel.setText("FBlock Version");
			versionLabel.setName("versionLabel");

		}
		return versionLabel;
	}

	protected JLabel getMOSTVersionLabel() {

		if (mostVersionLabel == null) {
			mostVersionLabel = new JLabel();
			mostVersionLabel.setText("MOST Version");
			mostVersionLabel.setName("mostVersionLabel");

		}
		return mostVersionLabel;
	}

	protected JTextField getMOSTVersionField() {
		if (mostVersionField == null) {
			mostVersionField = new JTextField();
			mostVersionField.addKeyListener(new KeyAdapter() {

				@Override
				public void keyReleased(KeyEvent e) {
					// Each key release rewrites the element's whole version string from all three
					// fields.
					writeVersiontoElement();
				}
			});
			mostVersionField.setName("mostVersionField");
		}
		return mostVersionField;
	}

	protected JLabel getSupplierVersionLabel() {

		if (supplierVersionLabel == null) {
			supplierVersionLabel = new JLabel();
			supplierVersionLabel.setText("Supplier Version");
			supplierVersionLabel.setName("supplierVersionLabel");

		}
		return supplierVersionLabel;
	}

	protected JTextField getSupplierVersionField() {
		if (supplierVersionField == null) {
			supplierVersionField = new JTextField();
			supplierVersionField.addKeyListener(new KeyAdapter() {

				@Override
				public void keyReleased(KeyEvent e) {
					writeVersiontoElement();
				}
			});
			supplierVersionField.setName("supplierVersionField");
		}
		return supplierVersionField;
	}
	

}
