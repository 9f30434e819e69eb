/*
 * Edits the name, short name and diagnostic address of an EcuType in a captioned three-row form,
 * with right-aligned labels in column 1 and growing text fields in column 3. setModel stores the
 * EcuType and fills the fields from it. Each field's property change listener then copies that
 * field's text back into the stored object. Until setModel has run, the stored object is null and
 * the listeners do nothing, so events raised while building the panel change no model.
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
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.ui.common.PanelNewAddRemoveMove;
import de.tellevo.swing.text.JBoundTextField;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class EcuTypeUIIdent extends CaptionPanel
{

	private JTextField           mTextFieldDiagnoseAdresse;
	private JTextField           mTextFieldName;
	private JTextField           mTextFieldKurzbezeichnung;
	private EcuType mSteuergeraetTyp;

	public EcuTypeUIIdent()
	{
		new PanelNewAddRemoveMove();

		setCaption("Allgemein");
		setBorder(Borders.DIALOG_BORDER);
		// Rows 2 and 4 are related gaps; the fields sit in rows 1 (name), 3 (short name) and 5
		// (diagnostic address).
		setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, }));

		// Labels
		final JLabel kurzbezeichnungLabel = new JLabel();
		kurzbezeichnungLabel.setText("Kurzbezeichnung");
		add(kurzbezeichnungLabel, new CellConstraints(1, 3));

		final JLabel nameLabel = new JLabel();
		nameLabel.setText("Name");
		// A CellConstraints without arguments places the label at column 1, row 1, beside the name
		// field.
		add(nameLabel, new CellConstraints());

		// Textfield
		mTextFieldKurzbezeichnung = new JBoundTextField();
		mTextFieldKurzbezeichnung.setName("mTextFieldKurzbezeichnung");
		mTextFieldKurzbezeichnung.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(final PropertyChangeEvent pPropertyChangeEvent)
			{
				// Runs on a property change of any kind on the field, not only text changes, and
				// always copies the current text; the null check skips events raised before
				// setModel.
				if (mSteuergeraetTyp != null)
				{
					mSteuergeraetTyp.setShortName(mTextFieldKurzbezeichnung.getText());
				}
			}
		});
		add(mTextFieldKurzbezeichnung, new CellConstraints(3, 3));
		mTextFieldName = new JBoundTextField();
		mTextFieldName.setName("mTextFieldName");
		mTextFieldName.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(final PropertyChangeEvent pPropertyChangeEvent)
			{
				if (mSteuergeraetTyp != null)
				{
					mSteuergeraetTyp.setName(mTextFieldName.getText());
				}
			}
		});
		add(mTextFieldName, new CellConstraints(3, 1));

		final JLabel diagnoseadresseLabel = DefaultComponentFactory.getInstance().createLabel("Diagnoseadresse");
		// Repeats the right alignment already given by the column spec; the other labels get it
		// from the spec alone.
		add(diagnoseadresseLabel, new CellConstraints(1, 5, CellConstraints.RIGHT, CellConstraints.DEFAULT));

		mTextFieldDiagnoseAdresse = new JBoundTextField();
		mTextFieldDiagnoseAdresse.setName("mTextFieldDiagnoseAdresse");
		mTextFieldDiagnoseAdresse.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(final PropertyChangeEvent pPropertyChangeEvent)
			{
				if (mSteuergeraetTyp != null)
				{
					mSteuergeraetTyp.setDiagnosticAddress(mTextFieldDiagnoseAdresse.getText());
				}
			}
		});
		add(mTextFieldDiagnoseAdresse, new CellConstraints(3, 5));
		initialize();
		this.setName("EcuTypeUIIdent");
	}

	@Override
	public void setModel(final Object pModel)
	{
		// Assigned first so that any property change raised by the following setText calls writes
		// to the new EcuType; a null model fails at getName, and another type fails the cast.
		mSteuergeraetTyp = (EcuType) pModel;
		
		mTextFieldName.setText(mSteuergeraetTyp.getName());
		mTextFieldKurzbezeichnung.setText(mSteuergeraetTyp.getShortName());
		mTextFieldDiagnoseAdresse.setText(mSteuergeraetTyp.getDiagnosticAddress());
	}

	private void initialize()
	{
	}

}
