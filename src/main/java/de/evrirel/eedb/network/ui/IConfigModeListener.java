package de.evrirel.eedb.network.ui;

/**
 * Diese Schnittstelle muss der Listener "implementieren", um Informationen zu
 * erhalten, wenn der Zustand bezueglich der ConfigMode gewechselt wird.
 */
public interface IConfigModeListener {

    /**
     * Diese Methode ist fuer den Listener, um den Zustand bezueglich der
     * ConfigMode zu wechseln.
     * 
     * @param newConfigMode
     *            ist der neue Zustand, in dem sich die ConfigMode befindet.
     */
    public void configModeChanged(ConfigMode newConfigMode);

}
