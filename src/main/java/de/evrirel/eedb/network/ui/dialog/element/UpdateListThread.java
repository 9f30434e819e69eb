/*
 * Refreshes a filtered list model, an optional table model and an optional count label with
 * factory objects of one class that match an infix. A run first interrupts the previously started
 * run through a static field, then schedules clearing of the list and label on the Swing event
 * thread. If the infix is shorter than minInfix it stops there; otherwise it sleeps for the delay
 * and, unless interrupted while sleeping, schedules updatePanel on the event thread. Starting a
 * new thread per change therefore lets a later run cancel an earlier one that is still in its
 * delay.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.dialog.FactorySubstringListModel;
import de.evrirel.eedb.network.ui.dialog.ObjectFilter;
import de.evrirel.eedb.network.ui.general.subpanels.ElementTableModel;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class UpdateListThread extends Thread {

    public static final int DEFAULT_DELAY = 10;

    /**
     * Shared by all instances: the most recently started run, which the next run interrupts.
     */
    private static Thread previousThread = null;

    private Factory factory;

    private Class objectClass;

    private FactorySubstringListModel listModel;

    private ElementTableModel tableModel;

    private JLabel countLabel;

    private String infix;

    private int minInfix;

    /**
     * Milliseconds passed to Thread.sleep before reloading; 10 unless the delay constructor sets
     * it.
     */
    private int delay = DEFAULT_DELAY;

    private ObjectFilter mObjectFilter;
    
    private ConfigMode configMode;

    public UpdateListThread(Factory pFactory, Class pObjectClass,
            FactorySubstringListModel pListModel, ElementTableModel pTableModel, ConfigMode pConfigMode,
            String pInfix, int pMinInfix, ObjectFilter pObjectFilter) {
    	// Passes no count label, and note that the full constructor takes the infix before the
    	// config mode.
    	this (pFactory, pObjectClass, pListModel, pTableModel, null,
                pInfix, pConfigMode, pMinInfix, pObjectFilter);
    }

    public UpdateListThread(Factory pFactory, Class pObjectClass,
            FactorySubstringListModel pListModel, ElementTableModel pTableModel, ConfigMode pConfigMode,
            String pInfix, int pMinInfix,
            int pDelay, ObjectFilter pObjectFilter) {

    	this(pFactory, pObjectClass, pListModel, pTableModel, pConfigMode, pInfix, pMinInfix, pObjectFilter);
        // Overrides the default only after the chained constructor has set every other field.
        delay = pDelay;
    }

    public UpdateListThread(Factory pFactory, Class pObjectClass,
            FactorySubstringListModel pListModel, ElementTableModel pTableModel, JLabel pCountLabel, String pInfix, ConfigMode pConfigMode,
            int pMinInfix, ObjectFilter pObjectFilter) {
        factory = pFactory;
        objectClass = pObjectClass;
        listModel = pListModel;
        tableModel = pTableModel;
        countLabel = pCountLabel;
        configMode = pConfigMode;
        infix = pInfix;
        minInfix = pMinInfix;
        mObjectFilter = pObjectFilter;
    }

    private void clearComponents() {
        getListModel().clearListData();
        // The label is optional; "??" is shown while the list is being reloaded.
        if (getCountLabel() != null)
        	getCountLabel().setText("??");
    }

    private JLabel getCountLabel() {
        return countLabel;
    }

    private Factory getFactory() {
        return factory;
    }

    private String getInfix() {
        return infix;
    }

    private FactorySubstringListModel getListModel() {
        return listModel;
    }

    private int getMinInfix() {
        return minInfix;
    }

    private Class getObjectClass() {
        return objectClass;
    }

    private int getDelay() {
        return delay;
    }

    private ObjectFilter getObjectFilter() {
        return mObjectFilter;
    }

    public void run() {
        // A previous run still in its sleep returns without scheduling an update; one already past
        // the sleep has queued its update and is not stopped.
        if (previousThread != null)
            previousThread.interrupt();
        previousThread = this;

        // empty all components
        SwingUtilities.invokeLater(new Runnable() {
            // Swing models and the label are only changed from the event thread, through
            // invokeLater.
            public void run() {
                clearComponents();
            }
        });

        // too short infix
        if (getInfix().length() < getMinInfix())
            return;

        // delay
        try {
        	// A run interrupted here by a newer run returns in the catch below and never reloads.
        	Thread.sleep(getDelay());
        } catch (InterruptedException ie) {
            return;
        }
        // update Components
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updatePanel();
            }
        });
    }

    private void updatePanel() {
        // update List
        getListModel().setListData(getFactory(), getObjectClass(), getInfix(), getConfigMode(), getObjectFilter());

        if (tableModel != null) {
            // The table, when present, gets the same objects just loaded into the list model.
            tableModel.showObjects(getListModel().getListObjects());
        }
        
        if (getCountLabel() != null)
        	getCountLabel().setText(String.valueOf(getListModel().getSize()));
    }

	private ConfigMode getConfigMode() {
		return configMode;
	}
}
