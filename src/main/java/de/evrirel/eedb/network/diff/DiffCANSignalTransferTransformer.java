/*
 * Enriches a changed signal transfer with the differences of its signal positions. It compares the
 * two transfers' positions, lets the signal-position transformer rewrite that comparison, and adds
 * the resulting child nodes and attributes to the transfer's own change node. Unlike the other
 * transformers, it neither needs a parent nor removes anything, and it leaves added or removed
 * transfers alone.
 */
package de.evrirel.eedb.network.diff;

import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;

public final class DiffCANSignalTransferTransformer extends DiffTransformer {

    private static final DiffCANSignalTransferTransformer TRANSFORMER = new DiffCANSignalTransferTransformer();
    
    private DiffCANSignalTransferTransformer() {
    }

    @Override
    public void transform(DiffNode diffNode) {
        if (diffNode instanceof ChangeNode) {
            ChangeNode changeNode = (ChangeNode) diffNode;
            if (changeNode.getDifferentiable1() instanceof SignalTransfer) {
                SignalTransfer signalTransfer1 = (SignalTransfer) changeNode.getDifferentiable1();
                SignalTransfer signalTransfer2 = (SignalTransfer) changeNode.getDifferentiable2();
                ChangeNode signalPositionChangeNode = signalTransfer1.getSignalPosition().getDiff(signalTransfer2.getSignalPosition());
                DiffCANSignalPositionTransformer.getInstance().transform(signalPositionChangeNode);
                changeNode.addSubDiffNodes(signalPositionChangeNode.getSubDiffNodes());
                changeNode.addDiffAttributes(signalPositionChangeNode.getDiffAttributes());
            }
        }
    }

    public static DiffCANSignalTransferTransformer getInstance() {
        return TRANSFORMER;
    }
}
