/*
 * Supplies BAPFLsg.BAP_SGTYPES as the type values for the inherited BAPSgUIDetails panel.
 */
package de.evrirel.eedb.network.ui.most.panels;

import de.evrirel.eedb.network.businessobjects.most.BAPFLsg;

public class BAPFSgUIDetails extends BAPSgUIDetails {

    @Override
    protected String[] getSgTypeValues() {
        return BAPFLsg.BAP_SGTYPES;
    }

}
