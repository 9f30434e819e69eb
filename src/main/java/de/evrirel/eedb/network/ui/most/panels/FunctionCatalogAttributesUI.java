/*
 * Displays and edits the version number, creation date and time, author and company of a
 * FunctionCatalogAttributes object, and embeds a PanelModifications panel for the same object.
 * setModel hands the object to setAttributes, which copies its values into the lazily created
 * components. Listeners on those components then write user edits straight back into the current
 * attributes object whenever one is set. setFactory forwards the factory to the embedded
 * modifications panel, so both panels share it.
 */
package de.evrirel.eedb.network.ui.most.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.general.panels.PanelModifications;
import de.tellevo.swing.JXDateTimePicker;
import de.tellevo.swing.text.JBoundTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXDatePicker;

/**
 * The panel which shows a {@link FunctionCatalogAttributes} object. It shows
 * version information, date, author, company and panel modifications.
 * 
 */
public class FunctionCatalogAttributesUI extends CaptionPanel {

	/**
	 * Created on first access and then handed the same attributes object and factory as this
	 * panel.
	 */
	private PanelModifications panelModifications;

	/**
	 * Declared as the date-time subclass so that the time spinner and time format used in
	 * getCreationDateChooser are available.
	 */
	private JXDateTimePicker creationDateChooser;
	private static final ResourceBundle GUIRes = GUIResources.getBundle();

	private JComponent changesSeparator;
	private JBoundTextField companyField;
	private JLabel companyLabel;
	private JBoundTextField authorField;
	private JLabel authorLabel;
	private JLabel datumLabel;
	private JBoundTextField versionField;
	private JLabel versionLabel;
	private JComponent versionSeparator;

	/**
	 * The object that every component listener writes into. While it is null, edits change only
	 * the components.
	 */
	private FunctionCatalogAttributes attributes;

	public FunctionCatalogAttributesUI() {
		super();
		initialize();
		setName("FunctionCatalogAttributesUI");
	}

	@Override
	public void setModel(Object pObject) {
		// The cast expects a FunctionCatalogAttributes, and any other type fails with a
		// ClassCastException.
		setAttributes((FunctionCatalogAttributes) pObject);
	}

	/**
	 * @return Returns the attributes.
	 */
	protected FunctionCatalogAttributes getAttributes() {
		return attributes;
	}

	/**
	 * @param pAttributes
	 *            The attributes to set.
	 */
	protected void setAttributes(FunctionCatalogAttributes pAttributes) {
		// The identity check means setting the same object again does not reload the fields.
		// Passing null clears the reference, but the fields keep the text of the previous object.
		if (attributes != pAttributes) {
			attributes = pAttributes;
			if (getAttributes() != null) {
				getVersionField().setText(getAttributes().getNumber());
				getCreationDateChooser().setDate(getAttributes().getDate());
				getAuthorField().setText(getAttributes().getAuthor());
				getCompanyField().setText(getAttributes().getCompany());
				// The modifications panel receives the whole attributes object as its model, not a
				// single field.
				getPanelModifications().setModel(getAttributes());
			}
		}
	}

	@Override
	public void setFactory(Factory fct) {
		super.setFactory(fct);
		getPanelModifications().setFactory(fct);
	}

	private void initialize() {
		setCaption(GUIRes.getString("FunctionCatalogAttributesUI.caption.text"));
		setPanelClassification(IDENTIFICATION);
		// The FormLayout has three content columns, at 1, 3, 5 and 7, with gaps in between.
		// Content rows are 1, 3, 5, 7, 9 and 11, and only the last one grows. Row 1 holds the
		// versioning separator, row 3 the version, row 5 the date, row 7 author and company, row 9
		// the changes separator, and row 11 the modifications panel, which takes up the extra
		// height.
		setBorder(Borders.DIALOG_BORDER);

		// ---- this ----
		setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("right:default"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)"),
				FormFactory.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("right:default"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.PARAGRAPH_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec
				.decode("fill:default:grow(1.0)") }));
		// A span of 7 columns stretches the separator across the whole form width.
		add(getVersionSeparator(), new CellConstraints(1, 1, 7, 1));
		add(getVersionLabel(), new CellConstraints(1, 3));
		add(getVersionField(), new CellConstraints(3, 3));
		add(getDatumLabel(), new CellConstraints(1, 5));
		add(getAuthorLabel(), new CellConstraints(1, 7));
		add(getAuthorField(), new CellConstraints(3, 7));
		add(getCompanyLabel(), new CellConstraints(5, 7));
		add(getCompanyField(), new CellConstraints(7, 7));
		add(getChangesSeparator(), new CellConstraints(1, 9, 7, 1));
		// The date chooser is added after the changes separator, but its cell (3, 5) puts it next
		// to the date label in row 5.
		add(getCreationDateChooser(), new CellConstraints(3, 5));
		add(getPanelModifications(), new CellConstraints(1, 11, 7, 1));
	}

	/**
	 * @return Returns the versionSeparator.
	 */
	protected JComponent getVersionSeparator() {
		if (versionSeparator == null) {
			versionSeparator = DefaultComponentFactory.getInstance()
					.createSeparator(
							GUIRes.getString("FunctionCatalogAttributesUI.label.versioning"));
			versionSeparator.setName("versionSeparator");
		}
		return versionSeparator;
	}

	/**
	 * @return Returns the versionLabel.
	 */
	protected JLabel getVersionLabel() {
		if (versionLabel == null) {
			versionLabel = new JLabel();
			// Unlike the other labels, this text is fixed and not read from the resource bundle.
			versionLabel.setText("Version");
			versionLabel.setName("versionLabel");
		}
		return versionLabel;
	}

	/**
	 * @return Returns the versionField.
	 */
	protected JBoundTextField getVersionField() {
		if (versionField == null) {
			versionField = new JBoundTextField();
			// Every property change on the field copies its whole text into the attributes number,
			// no matter which property fired. The attributes field is read inside the listener, so
			// edits go to whichever object is current at that moment.
			versionField.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent pEvent) {
					if (attributes != null) {
						attributes.setNumber(versionField.getText());
					}
				}
			});
			versionField.setName("versionField");
		}
		return versionField;
	}

	/**
	 * @return Returns the datumLabel.
	 */
	protected JLabel getDatumLabel() {
		if (datumLabel == null) {
			datumLabel = new JLabel();
			datumLabel.setText(GUIRes.getString("FunctionCatalogAttributesUI.label.date"));
			datumLabel.setName("datumLabel");
		}
		return datumLabel;
	}

	/**
	 * @return Returns the authorLabel.
	 */
	protected JLabel getAuthorLabel() {
		if (authorLabel == null) {
			authorLabel = new JLabel();
			authorLabel.setText(GUIRes.getString("FunctionCatalogAttributesUI.label.author"));
			authorLabel.setName("authorLabel");
		}
		return authorLabel;
	}

	/**
	 * @return Returns the authorField.
	 */
	protected JBoundTextField getAuthorField() {
		if (authorField == null) {
			authorField = new JBoundTextField();
			// Works like the version field, but copies the text into the attributes author.
			authorField.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent pEvent) {
					if (attributes != null) {
						attributes.setAuthor(authorField.getText());
					}
				}
			});
			authorField.setName("authorField");
		}
		return authorField;
	}

	/**
	 * @return Returns the companyLabel.
	 */
	protected JLabel getCompanyLabel() {
		if (companyLabel == null) {
			companyLabel = new JLabel();
			companyLabel.setText(GUIRes.getString("FunctionCatalogAttributesUI.label.company"));
			companyLabel.setName("companyLabel");
		}
		return companyLabel;
	}

	/**
	 * @return Returns the companyField.
	 */
	protected JBoundTextField getCompanyField() {
		if (companyField == null) {
			companyField = new JBoundTextField();
			// Works like the version field, but copies the text into the attributes company.
			companyField.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent pEvent) {
					if (attributes != null) {
						attributes.setCompany(companyField.getText());
					}
				}
			});
			companyField.setName("companyField");
		}
		return companyField;
	}

	/**
	 * @return Returns the changesSeparator.
	 */
	protected JComponent getChangesSeparator() {
		if (changesSeparator == null) {
			changesSeparator = DefaultComponentFactory.getInstance()
					.createSeparator(
							GUIRes.getString("FunctionCatalogAttributesUI.separator.changes"));
			changesSeparator.setName("changesSeparator");
		}
		return changesSeparator;
	}

	/**
	 * @return Returns the creationDateChooser.
	 */
	protected JXDatePicker getCreationDateChooser() {
		if (creationDateChooser == null) {
			creationDateChooser = new JXDateTimePicker();
			// With the text editor read-only, the date can be changed only through the picker
			// popup and the time spinner. It is shown with a short date and a medium time.
			creationDateChooser.getEditor().setEditable(false);
			creationDateChooser.setFormats(new DateFormat[] { DateFormat
					.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM) });
			creationDateChooser
					.setTimeFormat(DateFormat
							.getTimeInstance(DateFormat.MEDIUM));
			creationDateChooser.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent pActionEvent) {
					// Events whose source is not this chooser are ignored, so only the chooser's
					// own actions update the attributes date.
					if (!creationDateChooser.equals(pActionEvent.getSource())) {
						return;
					}
					if (attributes != null) {
						attributes.setDate(creationDateChooser.getDate());
					}
				}
			});
			// Changing the time spinner first commits the editor value into the picker. Only then
			// is the picker date copied into the attributes, so the stored date includes the new
			// time.
			creationDateChooser.getTimeSpinner().addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					try {
						creationDateChooser.commitEdit();
						if (attributes != null) {
							attributes.setDate(creationDateChooser
									.getDate());
						}
					} catch (ParseException ex) {
						// do nothing
					}
				}
			});
			creationDateChooser.setName("creationDateChooser");
		}
		return creationDateChooser;
	}

	private PanelModifications getPanelModifications() {
		if (panelModifications == null) {
			panelModifications = new PanelModifications();
			panelModifications.setName("panelModifications");
		}
		return panelModifications;
	}
}
