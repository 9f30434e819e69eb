package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;

// PMD checks _ignore_ abstract method '.*'
// CSOFF:
public abstract class AbstractTriggering extends ConfigurableVersionPart {
	
    /**
     * Narrows the owner to a Bus, so every triggering is held by exactly one bus.
     */
    @Override
    public abstract Bus getOwner();
    
}
// CSON:
