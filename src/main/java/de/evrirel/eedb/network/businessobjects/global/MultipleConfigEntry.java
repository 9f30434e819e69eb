/*
 * MultipleConfigEntry is the base for an entry tied to one or more configurations, which are kept
 * in insertion order. Subclasses supply the message and signal.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;

public abstract class MultipleConfigEntry implements HavingConfigurations {

    /**
     * A plain list, so duplicates are kept and order follows addConfiguration calls.
     */
    private List<Configuration> configurations = new ArrayList<Configuration>();

    @Override
    public List<Configuration> getConfigurations() {
        return configurations;
    }

    @Override
    public Configuration getConfiguration() {
        // The first configuration added counts as the primary one; with none added, get(0) throws
        // IndexOutOfBoundsException.
        return getConfigurations().get(0);
    }

    @Override
    public String getConfigurationNames() {
        return StringUtilities.asSortedName(getConfigurations());
    }

    @Override
    public void addConfiguration(Configuration configuration) {
        configurations.add(configuration);
    }

    public abstract Message getMessage();

    public abstract Signal getSignal();
}
