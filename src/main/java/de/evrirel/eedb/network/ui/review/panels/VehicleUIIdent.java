/*
 * Shows and edits the name of one Vehicle in a labelled text field. setModel casts the model to
 * Vehicle and fills the field from it. A property-change listener writes the field text back into
 * whichever vehicle is current. Until a model is set, those write-backs are skipped.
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
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.tellevo.swing.text.JBoundTextField;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Fahrzeug
 */
public class VehicleUIIdent extends CaptionPanel
{
    /**
     * Loaded once when the class is first used; the caption key must exist in this bundle or the
     * constructor fails.
     */
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
    private JTextField            mTextFieldFahrzeugName;

    private Vehicle               mFahrzeug;

    public VehicleUIIdent() {
        this.setCaption(resGUI.getString("SchnittstellenReview.Vehicle.TabPane"));
        setBorder(Borders.DIALOG_BORDER);
        setLayout(new FormLayout(new ColumnSpec[] {
                ColumnSpec.decode("right:32dlu"),
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("default:grow(1.0)")},
            new RowSpec[] {FormFactory.DEFAULT_ROWSPEC}));

        final JLabel bezeichnungLabel = DefaultComponentFactory.getInstance().createLabel("Name");
        add(bezeichnungLabel, new CellConstraints());

        mTextFieldFahrzeugName = new JBoundTextField();
        mTextFieldFahrzeugName.setName("mTextFieldFahrzeugName");
        // The listener is registered without a property name, so it fires for every bound property
        // change of the field and copies the whole text each time.
        mTextFieldFahrzeugName.addPropertyChangeListener(new PropertyChangeListener()
        {

            @Override
            public void propertyChange(PropertyChangeEvent pPropertyChangeEvent)
            {
                // Guards the time before setModel, when there is no vehicle yet to write to.
                if(getFahrzeug() != null)
                    getFahrzeug().setName(mTextFieldFahrzeugName.getText());
            }
        });
        add(mTextFieldFahrzeugName, new CellConstraints(3, 1));

        setName("VehicleUIIdent");
    }

    private Vehicle getFahrzeug()
    {
        return this.mFahrzeug;
    }

    @Override
    public void setModel(Object pObject)
    {
        setFahrzeug((Vehicle) pObject);
    }

    private void setFahrzeug(Vehicle pFahrzeug)
    {
        // The field is assigned before setText, so any change event raised while the field is
        // filled is written to the new vehicle, not the previous one. The argument must be
        // non-null because its name is read directly.
        this.mFahrzeug = pFahrzeug;

        mTextFieldFahrzeugName.setText(pFahrzeug.getName());
    }
}
