/*
 * Builds the checks screen, with a header panel holding an icon, title and subtitle above a
 * ConsistencyCheckPanel in a single column. The constructor runs initialize, which creates both
 * children through lazy getters. setFactory and clear later only forward to the check panel.
 */
package de.evrirel.eedb.network.ui.checks;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.beansUI.AbstractHeaderPanel;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;

import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Diese Klasse stellt das Gesamtpanel (Header und Panel) für die Konsistenzprüfungen bereit.
 */
public class ConsistencyChecksUI extends AbstractHeaderPanel {
    
    // Resource Holder
    private final static ResourceBundle RES_GUI = GUIResources.getBundle();
    
    // Icon
    private static final Icon ICON = ResourceUtils.getIcon( "quality.icon" );
    
    // Titel
    private static final String TITLE = RES_GUI.getString( "ConsistencyChecksUI.title" );
    
    // Untertitel
    private static final String MESSAGE = RES_GUI.getString( "ConsistencyChecksUI.msg" );

    // Titel
    private static final String TITLE_MOST = RES_GUI.getString( "ConsistencyChecksUI.MOST.title" );

    // Untertitel
    private static final String MESSAGE_MOST = RES_GUI.getString( "ConsistencyChecksUI.MOST.msg" );
    
    private ConsistencyCheckPanel consistencyCheckPanel;
    private HeaderPanel headerPanel;

    /**
     * Creates an instance of ConsistencyChecksUI
     */
    public ConsistencyChecksUI() {
        super();
        initialize();
    }

    private void initialize() {
        // One growing column and three rows: the header at its preferred height, a
        // related-component gap, then the check panel row, which takes all remaining height.
        setLayout(new FormLayout(
            new ColumnSpec[] {
                ColumnSpec.decode("default:grow(1.0)")},
            new RowSpec[] {
                RowSpec.decode("fill:default"),
                FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("fill:default:grow(1.0)")}));
        setName("AnalysisConsistencyChecksPanel");
        // The default CellConstraints put the header in column 1, row 1, and the check panel goes
        // to row 3, skipping the gap row.
        add(getHeaderPanel(), new CellConstraints());
        add(getConsistencyCheckPanel(), new CellConstraints(1, 3));
    }

    private HeaderPanel getHeaderPanel() {
        // This is read on every call but used only when the header is first built, so the MOST
        // title and subtitle are chosen once per instance.
        boolean isMOSTEditor = ApplicationContext.isMOSTEditor();
        if (headerPanel == null) {
            headerPanel =
                new HeaderPanel(isMOSTEditor ? TITLE_MOST : TITLE, isMOSTEditor ? MESSAGE_MOST
                    : MESSAGE, ICON);
            headerPanel.setName("headerPanel");
        }
        return headerPanel;
    }

    private ConsistencyCheckPanel getConsistencyCheckPanel() {
        if (consistencyCheckPanel == null) {
            consistencyCheckPanel = new ConsistencyCheckPanel(true);
            consistencyCheckPanel.setName("consistencyCheckPanel");
        }
        return consistencyCheckPanel;
    }

    public void setFactory( Factory fct ) {
        // A null object is passed, so the panel gets only the factory and no single DBObject.
        getConsistencyCheckPanel().setData( fct, (DBObject)null );
    }
    
    public void clear() {
        getConsistencyCheckPanel().clear();
    }
}
