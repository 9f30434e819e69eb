package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.businessobjects.most.FunctionIDTriggering;

/**
 * A CCP involving a MOST function ID triggering
 */
public class MOSTCommNode extends CommNode {
    /**
     * The associated function ID triggering
     */
    final FunctionIDTriggering trg;

    /**
     * Creates a new CCP involving a function ID
     *
     * @param e       The sending ECU
     * @param d       The direction
     * @param trg     The function ID
     * @param info    the comm information
     * @param subinfo the comm subinformation
     * @param b       The bus on which the functionID is triggered
     */
    public MOSTCommNode(final ECU e, final Direction d, final FunctionIDTriggering trg,
                        final AbstractOptypeInfo info, final AbstractOptypeSubInfo subinfo, final MOSTBus b) {
        // The triggering is kept here; the info and subinfo types are narrowed later through
        // casts.
        super(e, d, info, subinfo, b);
        this.trg = trg;
    }

    /**
     * @return the associated function ID triggering
     */
    @Override
    public FunctionIDTriggering getTriggering() {
        return this.trg;
    }

    @Override
    public MOSTBus getBus() {
        // The cast holds because the constructor accepts only a MOSTBus.
        return (MOSTBus) super.getBus();
    }

    @Override
    public AbstractOptypeInfo getInfo() {
        // The cast is valid because the constructor accepts only an AbstractOptypeInfo.
        return (AbstractOptypeInfo) super.getInfo();
    }

    @Override
    public AbstractOptypeSubInfo getSubInfo() {
        // The cast is valid because the constructor accepts only an AbstractOptypeSubInfo.
        return (AbstractOptypeSubInfo) super.getSubInfo();
    }
}
