/*
 * Replaces signal positions in a diff tree with the signals they place. An added or removed
 * position becomes an add or remove node for its signal, and a changed position is turned into
 * changes of the signal itself. The position node's arguments are copied onto the replacement
 * nodes so the position's details stay attached. The original node is then taken out of its
 * parent.
 */
package de.evrirel.eedb.network.diff;

import de.evrirel.eedb.network.businessobjects.can.SignalPosition;

import java.util.Collection;

public final class DiffCANSignalPositionTransformer extends DiffTransformer {

    private static final DiffCANSignalPositionTransformer TRANSFORMER = new DiffCANSignalPositionTransformer();
    
    private DiffCANSignalPositionTransformer() {
    }

    @Override
    public void transform(DiffNode diffNode) {
        if (diffNode instanceof ChangeNode) {
            ChangeNode changeNode = (ChangeNode) diffNode;
            ChangeNode parent = changeNode.getParent();
            if (changeNode.getDifferentiable1() instanceof SignalPosition && parent != null) {
                SignalPosition signalPosition1 = (SignalPosition) changeNode.getDifferentiable1();
                SignalPosition signalPosition2 = (SignalPosition) changeNode.getDifferentiable2();
                ChangeNode signalChangeNode;
                // Without child differences, the two signals are compared afresh with getDiff, and
                // the position's arguments and attribute changes are merged into that result.
                if (changeNode.getSubDiffNodes().isEmpty()) {
                    signalChangeNode = signalPosition1.getSignal().getDiff(signalPosition2.getSignal());
                    signalChangeNode.addArguments(changeNode.getArguments());
                    signalChangeNode.addDiffAttributes(changeNode.getDiffAttributes());
                    // addChangeNode drops the result if it is still empty after merging.
                    parent.addChangeNode(signalChangeNode);
                } else {
                    for (DiffNode subDiffNode : changeNode.getSubDiffNodes()) {
                        // With child differences, each child is lifted into the parent instead,
                        // and every child receives the position's arguments whatever its kind.
                        subDiffNode.addArguments(changeNode.getArguments());
                        if (subDiffNode instanceof ChangeNode) {
                            signalChangeNode = (ChangeNode) subDiffNode;
                            // addChangeNode checks emptiness before the attributes below are
                            // added, so the attributes reach the parent only through a child that
                            // already had differences.
                            parent.addChangeNode(signalChangeNode);
                            signalChangeNode.addDiffAttributes(changeNode.getDiffAttributes());
                        } else if (subDiffNode instanceof AddNode) {
                            AddNode signalAddNode = (AddNode) subDiffNode;
                            parent.addSubDiffNode(signalAddNode);
                        } else if (subDiffNode instanceof RemoveNode) {
                            RemoveNode signalRemoveNode = (RemoveNode) subDiffNode;
                            parent.addSubDiffNode(signalRemoveNode);
                        }
                    }
                }
                // Runs in both branches, so once handled, the position node does not stay in the
                // parent.
                parent.removeSubDiffNode(changeNode);
            }
        } else if (diffNode instanceof AddNode) {
            AddNode addNode = (AddNode) diffNode;
            ChangeNode parent = addNode.getParent();
            if (addNode.getDifferentiable() instanceof SignalPosition) {
                SignalPosition signalPosition = (SignalPosition) addNode.getDifferentiable();
                if (parent != null) {
                    // The node is removed before its replacement is added, so the parent does not
                    // hold both at once.
                    parent.removeSubDiffNode(addNode);
                    AddNode signalAddNode = new AddNode(signalPosition.getSignal());
                    signalAddNode.addArguments(addNode.getArguments());
                    parent.addSubDiffNode(signalAddNode);
                }
            }
        } else if (diffNode instanceof RemoveNode) {
            RemoveNode removeNode = (RemoveNode) diffNode;
            ChangeNode parent = removeNode.getParent();
            if (removeNode.getDifferentiable() instanceof SignalPosition) {
                SignalPosition signalPosition = (SignalPosition) removeNode.getDifferentiable();
                if (parent != null) {
                    parent.removeSubDiffNode(removeNode);
                    RemoveNode signalRemoveNode = new RemoveNode(signalPosition.getSignal());
                    signalRemoveNode.addArguments(removeNode.getArguments());
                    parent.addSubDiffNode(signalRemoveNode);
                }
            }
        }    
    }

    public static DiffCANSignalPositionTransformer getInstance() {
        return TRANSFORMER;
    }
}
