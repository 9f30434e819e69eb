/*
 * Builds and measures message sub infos from the structure returned by getStructure. Each signal
 * position of the structure becomes one MessageSubInfo, and the length, offset and start bit or
 * byte of a sub info are read from its signal position. getRXID joins the names of the messages
 * that trigger that structure on a bus.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class AbstractStructureInfo extends AbstractInfo {

    @Override
    public List<? extends MessageSubInfo> createAllPossibleSubInfos(final Configuration cfg) {
        final List<MessageSubInfo> res = new ArrayList<>();

        if (getStructure() != null) {
            // One MessageSubInfo per signal position valid in cfg, in position order; without a
            // structure the list is empty.
            for (final SignalPosition pos : getStructure().getSignalPositionsOrderByPos(cfg)) {
                res.add(new MessageSubInfo(pos));
            }
        }

        return res;
    }

    @Override
    public Integer getLength() {
        final MessageStructure str = getStructure();
        return str != null ? str.getLength() : null;
    }

    @Override
    public Integer getLength(final AbstractSubInfo pSubInfo) {
        // Callers must pass a MessageSubInfo or the cast fails; a sub info without a signal
        // position gives null here and in the offset and start getters below.
        final MessageSubInfo subInfo = (MessageSubInfo) pSubInfo;
        return subInfo.getSignalPosition() != null ? subInfo.getSignalPosition().getLength() : null;
    }

    @Override
    public Integer getOffset(final AbstractSubInfo pSubInfo) {
        final MessageSubInfo subInfo = (MessageSubInfo) pSubInfo;
        return subInfo.getSignalPosition() != null ? subInfo.getSignalPosition().getFirstBitPosition() : null;
    }

    @Override
    public Integer getStartBit(final AbstractSubInfo pSubInfo) {
        final MessageSubInfo subInfo = (MessageSubInfo) pSubInfo;
        return subInfo.getSignalPosition() != null ? subInfo.getSignalPosition().getStartBit() : null;
    }

    @Override
    public Integer getStartByte(final AbstractSubInfo pSubInfo) {
        final MessageSubInfo subInfo = (MessageSubInfo) pSubInfo;
        return subInfo.getSignalPosition() != null ? subInfo.getSignalPosition().getStartByte() : null;
    }

    @Override
    public boolean isMOST() {
        return false;
    }

    /**
     * For triggerings whose messages are named A and B the result is "A;B"; with no triggering it
     * is an empty string, and the order follows the set's iteration.
     */
    public String getRXID(final BusWithMessageTriggerings _bus, final Configuration _cfg) {
        final StringBuffer concatenatedName = new StringBuffer();
        final Set<MessageTriggering> triggering = _bus.findTriggeringsFor(_cfg, getStructure());

        for (final MessageTriggering messageTriggering : triggering) {

            // A separator goes only before the second and later names, so there is no leading or
            // trailing semicolon.
            if (concatenatedName.length() != 0) {
                concatenatedName.append(";");
            }

            concatenatedName.append(messageTriggering.getMessage().getName());
        }

        return concatenatedName.toString();
    }

}
