/*
 * Shows the export check table for one object inside a captioned panel with a fixed caption and
 * the CONFIG_EXPORT_CHECKS classification. setModel hands the object, as returned by the factory's
 * getOriginalVersionOfObject, to an ExportChecksPanel built with false for global selection.
 */
package de.evrirel.eedb.network.ui.checks;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.tellevo.util.LOG;

/**
 * Panel für die Anzeige der Exportprüfungsregeln für sessionspezifische Attribute.
 */
public class ExportChecksDetailsUI extends CaptionPanel {
    private de.evrirel.eedb.network.ui.checks.ExportChecksPanel exportChecksPanel;

    /**
     * Creates an instance of this class.
     */
    public ExportChecksDetailsUI() {
        super();
        // Any Throwable from building the layout and table is logged and not rethrown, so such
        // errors do not reach the caller of the constructor.
        try {
            initialize();
            this.setLayout(new FormLayout(
                new ColumnSpec[] {
                    ColumnSpec.decode("125dlu:grow(1.0)")},
                new RowSpec[] {
                    RowSpec.decode("fill:default:grow(1.0)")}));
            this.add(getExportChecksPanel(), new CellConstraints());
        } catch (Throwable t) {
            LOG.logger().error(t);
        }
    }

    private void initialize() {
        setBorder(Borders.DIALOG_BORDER);
        setCaption("Exportprüfungen");
        setPanelClassification(CONFIG_EXPORT_CHECKS);
    }

    protected ExportChecksPanel getExportChecksPanel() {
        if (exportChecksPanel == null) {
            exportChecksPanel = new ExportChecksPanel(false);
            exportChecksPanel.setName("exportChecksPanel");
        }
        return exportChecksPanel;
    }

    @Override
    public void setModel( Object object ) {
        // The object must be a DBObject, and ExportChecksPanel casts it further to Configuration,
        // so other types fail with a ClassCastException.
        getExportChecksPanel().setData( getFactory(), getFactory().getOriginalVersionOfObject(
            (DBObject)object ) );   
    }
}
