package de.evrirel.eedb.network.ui.merging;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.panels.HeaderPanel;

import de.evrirel.eedb.network.beansUI.AbstractHeaderPanel;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;

import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Wraps the MOST editor merge panel below a titled header and forwards factory and clear calls to
 * it.
 */
public class MOSTEditorMergeUI
    extends AbstractHeaderPanel {
    /**
     * Language bundle for GUI.
     */
    private static final ResourceBundle RES_GUI = GUIResources.getBundle();
    /**
     * The icon to display.
     */
    private static final Icon ICON = null;
    /**
     * The title for the header panel.
     */
    private static final String TITLE = RES_GUI.getString("MergingUI.title");
    /**
     * The message for the header panel.
     */
    private static final String MESSAGE = RES_GUI.getString("MergingUI.msg");

    /**
     * The encapsulated merging panel.
     */
    private MOSTEditorMergePanel mergingPanel = null;

    /**
     * This is JGoodies header panel with icon and title and messages.
     */
    private HeaderPanel headerPanel = null;

    /**
     * This is the default constructor.
     */
    public MOSTEditorMergeUI()
    {
        super();
        initialize();
    }

    /**
     * This method initializes this and sets the layout manager.
     */
    private void initialize()
    {
        // First row holds the header at its preferred height; the third row gets all extra
        // vertical space for the merge panel.
        setLayout(new FormLayout(
            new ColumnSpec[] {
                ColumnSpec.decode("default:grow(1.0)"),
            },
            new RowSpec[] {
                RowSpec.decode("fill:default"),
                FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("fill:default:grow(1.0)"),
            }
        ));
        this.setName("MergingUI");
        // Default constraints place the header in column 1, row 1.
        add(getHeaderPanel(), new CellConstraints());
        add(getMergingPanel(), new CellConstraints(1, 3));
    }

    /**
     * This method initializes headerPanel.
     * 
     * @return HeaderPanel
     */
    private HeaderPanel getHeaderPanel()
    {
        if (headerPanel == null) {
            headerPanel = new HeaderPanel(TITLE, MESSAGE, ICON);
            headerPanel.setName("headerPanel");
        }
        return headerPanel;
    }

    /**
     * This method initializes mergingPanel.
     * 
     * @return MOSTEditorMergePanel
     */
    private MOSTEditorMergePanel getMergingPanel()
    {
        if (mergingPanel == null) {
            mergingPanel = new MOSTEditorMergePanel();
            mergingPanel.setName("mergingPanel");
        }
        return mergingPanel;
    }

    /**
     * @param fct
     * @see de.evrirel.eedb.network.ui.merging.MOSTEditorMergePanel#setFactory(de.evrirel.eedb.network.factory.Factory)
     */
    public void setFactory(final Factory fct)
    {
        // Lazily creates the merge panel if needed, so this is safe to call before it is shown.
        getMergingPanel().setFactory(fct);
    }

    /**
     * @see de.evrirel.eedb.network.ui.merging.MOSTEditorMergePanel#clear()
     */
    public void clear()
    {
        getMergingPanel().clear();
    }

}
