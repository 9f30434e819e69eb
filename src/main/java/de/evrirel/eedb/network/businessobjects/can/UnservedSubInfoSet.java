/*
 * Builds the set of sub-infos that no sending transfer uses, per info and port. The constructor
 * walks the transfers once. The first send transfer for an info on a port adds every possible
 * sub-info except its own. Each later send transfer for the same pair removes the sub-info it
 * uses.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class UnservedSubInfoSet extends HashSet<UnservedSubInfo> {

    /**
     * Reused probe for removals. Its three fields are overwritten before each lookup, so no new
     * object is built per call.
     */
    private final transient UnservedSubInfo removeDummy = new UnservedSubInfo(null, null, null);

    public UnservedSubInfoSet(Configuration cfg, Collection<? extends AbstractTransfer> transfers) {
        Set<AbstractInfo.InfoWrap> infos = new HashSet<AbstractInfo.InfoWrap>();
        for (AbstractTransfer t : transfers) {
            // Receiving transfers are skipped, as are transfers lacking a port, info or sub-info.
            if (t.getPort() != null && t.isDirectionSend() && t.getInfo() != null && t.getSubInfo() != null) {
                AbstractInfo.InfoWrap wrap = new AbstractInfo.InfoWrap(t.getInfo(), t.getPort());
                // InfoWrap matches infos by isEqual, so two distinct but equal info objects on one
                // port count as the same pair.
                if (infos.add(wrap)) {
                    addAllBut(cfg, t.getPort(), t.getInfo(), t.getSubInfo());
                } else {
                    remove(t.getPort(), t.getInfo(), t.getSubInfo());
                }
            }
        }
    }

    private boolean remove(Port port, AbstractInfo info, AbstractSubInfo subInfo) {
        removeDummy.setInfo(info);
        removeDummy.setSubInfo(subInfo);
        removeDummy.setPort(port);
        return remove(removeDummy);
    }

    private void addAllBut(Configuration cfg, Port port, AbstractInfo info, AbstractSubInfo subInfo) {
        for (AbstractSubInfo s : info.createAllPossibleSubInfos(cfg)) {
            // Example: if the possible sub-infos are A, B and C and the transfer uses B, this adds
            // A and C.
            if (!s.isEqual(subInfo)) {
                add(new UnservedSubInfo(port, info, s));
            }
        }
    }
}
