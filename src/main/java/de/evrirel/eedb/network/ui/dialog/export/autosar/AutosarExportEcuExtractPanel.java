/*
 * Keeps named ECU groups for export in namesToEcuLists and mirrors their names in extractList. The
 * add button opens a selection dialog that offers only ECUs active in the current configuration,
 * and stores the picked ECUs as one group. The add-single button stores every ECU of the
 * configuration as its own one-element group. The remove button deletes the selected names, and
 * refreshList redraws the list from the map keys after each change. getSelectedEcuExtracts hands
 * the groups to the caller, and a change of configuration clears them all.
 */
package de.evrirel.eedb.network.ui.dialog.export.autosar;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.ObjectFilter;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.util.StringUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This Swing panel is used in the Autosar export dialog. It shows all ECU lists which the
 * user wants to be exported as autosar ecu extracts.
 *
 */
public class AutosarExportEcuExtractPanel extends AbstractExportExtractPanel
{
    protected JList<String> extractList;

    /**
     * Keys are generated group names and also the exact strings shown in extractList, which the
     * remove button relies on; an existing key is never overwritten, so the first group stored
     * under a name stays.
     */
    protected final HashMap<String, Collection<ECU>> namesToEcuLists = new HashMap<String, Collection<ECU>>();

    /**
     * Create a panel with buttons and label.
     *
     * @param _factory the factory, must not be <code>null</code>
     * @param useHeaderLabel if <code>true</code> a label will be created, else not
     */
    public AutosarExportEcuExtractPanel(Factory _factory, boolean useHeaderLabel)
    {
        super(_factory, useHeaderLabel);

        initListeners();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initPanel()
    {
        extractList = new JList<String>(new String[] { "a", "b" });
        extractList.setName("extractList");
        extractList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                // The remove button is enabled only while at least one name is selected.
                getRemoveButton().setEnabled(!extractList.getSelectedValuesList().isEmpty());
            }
        });
        // The list is assigned before delegating, because getScrollPane sets extractList as its
        // viewport view and would otherwise be given null.
        super.initPanel();
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    protected void initListeners()
    {
        // listen to buttons
        getAddButton().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                ElementListDialog dia = new ElementListDialog(
                        MainController.getDefaultParentStaticFrame(),
                        factory,
                        ECU.class,
                        2,
                        false);
                dia.setObjectFilter(new ObjectFilter() {
                    @Override
                    public Collection<Object> doFiltering(Collection<Object> pCollection)
                    {
                        // only keep ecus which are active in the current configuration

                        Iterator iterator = pCollection.iterator();
                        // Non-active ECUs are removed in place through the iterator, and the same
                        // collection is returned, now smaller.
                        while (iterator.hasNext()) {
                            ECU ecu = (ECU) iterator.next();
                            // Activity is checked against the factory's current configuration,
                            // read again for each ECU.
                            if (!ecu.isActive(factory.getConfiguration())) {
                                iterator.remove();
                            }
                        }

                        return pCollection;
                    }
                });
                dia.setHideConfigFilter(true);
                dia.openWithForcedSelection(); // open dialog and wait until canceled or closed
                if (!dia.hasBeenCanceled()) {
                    // All ECUs chosen in one dialog become a single group under one generated
                    // name.
                    initEcusList(dia.getSelectedObjects());
                }
            }
        });

        getAddSingleButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Each ECU of the configuration is wrapped as its own singleton group, so N ECUs
                // give up to N entries.
                Collection<ECU> ecus = factory.readAllObjectsFromConfiguration(ECU.class);
                for (ECU ecu : ecus) {
                    List<ECU> selList = Collections.singletonList(ecu);
                    if ((selList != null) && !selList.isEmpty()) {
                        String name = generateEcuListName(selList);
                        // A name already present is skipped, so pressing the button twice adds
                        // nothing new.
                        if (!namesToEcuLists.containsKey(name)) {
                            namesToEcuLists.put(name, selList);
                        }
                    }
                }
                // The list is rebuilt once after the whole loop rather than once per ECU.
                refreshList();
                extractList.requestFocus();
            }
        });

        getRemoveButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Removing by the displayed string works only because the displayed strings are
                // the map keys.
                for (String name : extractList.getSelectedValuesList()) {
                    namesToEcuLists.remove(name);
                }
                refreshList();
                extractList.requestFocus();
            }
        });
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    protected JScrollPane getScrollPane()
    {
        JScrollPane pane = new JScrollPane();
        pane.setName("scrollPane");
        pane.setViewportView(extractList);
        pane.setPreferredSize(new Dimension(100, 130));
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        return pane;
    }

    /**
     * Updates the JList with the data, disregarding the selection.
     */
    protected void refreshList()
    {
        List<String> list = new ArrayList<String>();
        list.addAll(namesToEcuLists.keySet());
        // Sorting ignores case, so keys "b" and "A" are shown as "A", "b"; HashMap order is not
        // used.
        StringUtilities.sortIgnoreCase(list);
        // setListData replaces the list contents, so any current selection is lost.
        extractList.setListData(list.toArray(new String[0]));
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void setConfiguration(Configuration _configuration)
    {
        // The check is by reference, so passing the same configuration object keeps the entries,
        // while any other object clears the list and map before the base class stores it.
        if (_configuration != configuration) {
            // clear everything
            extractList.setListData(new String[0]);
            namesToEcuLists.clear();
        }

        super.setConfiguration(_configuration);
    }

    /**
     * Returns all ECU lists of the panel.
     */
    public Collection<Collection<ECU>> getSelectedEcuExtracts()
    {
        // Returns the map's live values view, so later adds or removals show through it; its order
        // is not the sorted display order.
        return namesToEcuLists.values();
    }

    protected void initEcusList(Collection<ECU> selList)
    {
        // Null or empty input does nothing; a duplicate name is ignored without refreshing or
        // moving focus.
        if ((selList != null) && !selList.isEmpty()) {
            String name = generateEcuListName(selList);
            if (!namesToEcuLists.containsKey(name)) {
                namesToEcuLists.put(name, selList);
                refreshList();
                extractList.requestFocus();
            }
        }
    }
}
