/*
 * Supplies BAPALsg.BAP_SGTYPES as the type values for the inherited BAPSgUIDetails panel.
 */
package de.evrirel.eedb.network.ui.most.panels;

import de.evrirel.eedb.network.businessobjects.most.BAPALsg;

public class BAPASgUIDetails extends BAPSgUIDetails {

    @Override
    protected String[] getSgTypeValues() {
        return BAPALsg.BAP_SGTYPES;
    }

}
