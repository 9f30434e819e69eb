/*
 * Describes stream communication for a MOST function block whose optype call carries a parameter
 * stream case, stored in the INFO table under the SignalStreamInfo discriminator. Byte, bit and
 * offset lookups take a SignalStreamSubInfo, pull its stream signal field position and ask the
 * stream case where that position lies; the length comes from the position itself.
 * createAllPossibleSubInfos builds one sub info for each field position of the stream case, each
 * paired with the call's single call position.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.StreamSignalFieldPosition;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.OrderedList;
import de.tellevo.util.Assert;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stream communication information
 */
@Entity
@Table(name = "INFO")
@DiscriminatorValue("SignalStreamInfo")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class SignalStreamInfo extends AbstractOptypeInfo {

    /**
     * Creates a new stream communication information
     */
    public SignalStreamInfo() {
    }

    /**
     * Creates a new stream communication information
     * @param fblock the function block
     * @param call stream call
     */
    public SignalStreamInfo(final MOSTFBlock fblock, final OptypeCall call) {
        super(fblock, call);
        // Requires the call to yield a stream case; the no-argument constructor skips this check.
        Assert.isNotNull(call.isSignalStream());
    }

    @Override
    public SignalStreamInfo copy() {
        return new SignalStreamInfo(this.getFBlock(), this.getOptypeCall());
    }

    public final OptypeCallPosition getOptypeCollposition() {
    	// Asserts that there is exactly one call position, since only the first one the iterator
    	// returns is used.
    	Assert.isEqual(1, this.getOptypeCall().getOptypeCallPositions().size());
    	return this.getOptypeCall().getOptypeCallPositions().iterator().next();
    }

    public final ParameterStreamCase getParameterStreamCase() {
        return this.getOptypeCall() != null ? this.getOptypeCall().isSignalStream() : null;
    }

    public final OrderedList<StreamSignalFieldPosition> getSignalPositions() {
        // Without a call or stream case, an empty list is returned instead of null, so loops over
        // it need no null check.
        return this.getParameterStreamCase() != null ? this.getParameterStreamCase().getStreamSignalFieldPositions() : new OrderedList<StreamSignalFieldPosition>();
    }

    @Override
    public Integer getLength(final AbstractSubInfo subInfo) {
        // Any sub info passed here must be a SignalStreamSubInfo, or the cast throws
        // ClassCastException.
        final SignalStreamSubInfo s = (SignalStreamSubInfo) subInfo;
        return s.getStreamSignalFieldPosition() != null ? ((SignalStreamSubInfo) subInfo).getStreamSignalFieldPosition().getLength() : null;
    }

    @Override
    public Integer getOffset(final AbstractSubInfo subInfo) {
        final SignalStreamSubInfo s = (SignalStreamSubInfo) subInfo;
        final StreamSignalFieldPosition p = s.getStreamSignalFieldPosition();
        // Returns null when there is no stream case; otherwise the stream case works out the
        // offset of the field position within itself.
        return this.getParameterStreamCase() != null ? this.getParameterStreamCase().getOffsetWithinSignalStreamCase(p) : null;
    }

    @Override
    public Integer getStartByte(final AbstractSubInfo subInfo) {
        final SignalStreamSubInfo s = (SignalStreamSubInfo) subInfo;
        final StreamSignalFieldPosition p = s.getStreamSignalFieldPosition();
        return this.getParameterStreamCase() != null ? this.getParameterStreamCase().getStartByteWithinSignalStreamCase(p) : null;
    }

    @Override
    public Integer getStartBit(final AbstractSubInfo subInfo) {
        final SignalStreamSubInfo s = (SignalStreamSubInfo) subInfo;
        final StreamSignalFieldPosition p = s.getStreamSignalFieldPosition();
        return this.getParameterStreamCase() != null ? this.getParameterStreamCase().getStartBitWithinSignalStreamCase(p) : null;
    }

    @Override
    public List<SignalStreamSubInfo> createAllPossibleSubInfos(final Configuration cfg) {
        final List<SignalStreamSubInfo> res = new ArrayList<>();
        // Fetched once before the loop, so the single-position check runs even when the stream
        // case has no field positions.
        final OptypeCallPosition callPos = this.getOptypeCollposition();
        for (final StreamSignalFieldPosition pos : this.getSignalPositions()) {
            res.add(new SignalStreamSubInfo(callPos, pos));
        }
        return res;
    }

    @Override
    public boolean isAllowedToView(final UserAsRole role, final AbstractSubInfo subInfo) {
        // Viewing needs the function to be visible and a stream case whose parameter exists and is
        // visible to the role; a missing case or parameter hides it.
        return (getFunction().isAllowedToView(role))
                		&& (getParameterStreamCase() != null)
                		&& (getParameterStreamCase().getParameter() != null)
                		&& getParameterStreamCase().getParameter().isAllowedToView(role);
    }
}
