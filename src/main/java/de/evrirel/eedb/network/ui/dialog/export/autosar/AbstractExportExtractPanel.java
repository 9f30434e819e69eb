/*
 * Abstract Swing panel for choosing ECU extracts, laid out as an optional "ECU-Extracts:" header,
 * a scroll pane supplied by the subclass, and a bottom row of add, add-single and remove buttons.
 * The constructor calls initPanel, which calls the overridable getScrollPane while the superclass
 * is still being constructed, before any subclass field initializers run. The buttons are created
 * lazily; remove starts disabled, and add is enabled only while a configuration is set. Subclasses
 * fill in the list and listeners.
 */
package de.evrirel.eedb.network.ui.dialog.export.autosar;

import com.jgoodies.forms.layout.FormLayout;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.tellevo.collection.CollectionsOps;

import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class AbstractExportExtractPanel extends JPanel {

    protected JButton removeButton;

    protected JButton addButton;

    protected Configuration configuration;

    protected final Factory factory;

    protected JButton addSingleButton;
    
    private boolean useHeaderLabel = true;

    public AbstractExportExtractPanel(Factory _factory, boolean useHeaderLabel) {
        // Column 1 grows and pushes the three buttons in columns 2, 4 and 6 to the right; row 3
        // grows to hold the list, and row 5 holds the buttons.
        super(new FormLayout(
                "2dlu:grow,center:pref,6dlu,center:pref,6dlu,center:pref", // columns
                "center:pref,1dlu,center:pref:grow,2dlu,center:pref")); // rows

        factory = _factory;
        this.useHeaderLabel = useHeaderLabel;
        // useHeaderLabel must already be assigned here, because initPanel reads it when placing
        // the scroll pane.
        initPanel();
    }

    protected void initPanel() {
        initHeaderPanel();
        add(getAddButton(), "2,5");
        add(getAddSingleButton(), "4,5");
        add(getRemoveButton(), "6,5");
    }

    protected void initHeaderPanel() {
        if (useHeaderLabel) {
            final JLabel headerLabel = new JLabel("ECU-Extracts:");
            // The header spans all six columns in row 1 and the list takes the growing row 3;
            // without a header the list moves up to row 1.
            add(headerLabel, "1,1,6,1");
            add(getScrollPane(), "1,3,6,1");
        }
        else{
            add(getScrollPane(), "1,1,6,1");
        }
    }

    protected abstract void initListeners();

    protected abstract JScrollPane getScrollPane();

    public JButton getAddButton() {
        if (addButton == null) {
            addButton = new JButton();
            addButton.setIcon(SwingResourceManager.getIcon(
                    PanelAddRemove.class, "/images/eclipse/add_obj.gif"));
            String buttonText = GUIResources
                    .getString("PanelAddRemove.button.add");
            // GUIResources may return null; in that case the German text "Hinzufügen" is used. The
            // remove button does the same with "Entfernen".
            addButton.setText(buttonText != null ? buttonText : "Hinzufügen");
            addButton.setName("addButton");
        }
        return addButton;
    }

    public JButton getAddSingleButton() {
        if (addSingleButton == null) {
            addSingleButton = new JButton();
            addSingleButton.setIcon(SwingResourceManager.getIcon(
                    PanelAddRemove.class, "/images/eclipse/add_obj.gif"));
            // Unlike the other two buttons, this text has no fallback if the resource is missing.
            addSingleButton.setText(GUIResources
                    .getString("PanelAddRemove.button.addSingle"));
            addSingleButton.setName("addSingleButton");
        }
        return addSingleButton;
    }

    protected String generateEcuListName(Collection<ECU> selList) {
        return CollectionsOps.commaSeparatedList(selList);
    }

    public JButton getRemoveButton() {
        if (removeButton == null) {
            removeButton = new JButton();
            // Starts disabled; this class never enables it, so enabling it is up to subclasses.
            removeButton.setEnabled(false);
            removeButton.setIcon(SwingResourceManager.getIcon(
                    PanelAddRemove.class, "/images/eclipse/delete_edit.gif"));
            String buttonText = GUIResources
                    .getString("PanelAddRemove.button.remove");
            removeButton.setText(buttonText != null ? buttonText : "Entfernen");
            removeButton.setName("removeButton");
        }
        return removeButton;
    }

    public void setConfiguration(Configuration _configuration) {
        if (_configuration != configuration) {
            configuration = _configuration;
        }
        // Runs on every call, even when the configuration is unchanged, so the add button always
        // matches whether a configuration is set.
        getAddButton().setEnabled(configuration != null);
    }
}
