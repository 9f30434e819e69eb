/*
 * Flattens message structures out of a diff tree. A changed structure is dissolved into its
 * parent, which takes over its attributes and children. An added or removed structure is replaced
 * in its parent by one add or remove node per signal position it contains. The stateless singleton
 * is applied to one node at a time, and nodes without a parent are left as they are.
 */
package de.evrirel.eedb.network.diff;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;

import java.util.Collection;

public final class DiffCANMessageStructureTransformer extends DiffTransformer {

    private static final DiffCANMessageStructureTransformer TRANSFORMER = new DiffCANMessageStructureTransformer();
    
    private DiffCANMessageStructureTransformer() {
    }

    @Override
    public void transform(DiffNode diffNode) {
        if (diffNode instanceof ChangeNode) {
            ChangeNode changeNode = (ChangeNode) diffNode;
            ChangeNode parent = changeNode.getParent();
            if (changeNode.getDifferentiable1() instanceof MessageStructure && parent != null) {
                // The attributes are DiffAttribute objects, so they are copied as they are; the
                // moved children get this parent as their new parent.
                parent.addDiffAttributes(changeNode.getDiffAttributes());
                parent.addSubDiffNodes(changeNode.getSubDiffNodes());
                parent.removeSubDiffNode(changeNode);
            }
        } else if (diffNode instanceof AddNode) {
            AddNode addNode = (AddNode) diffNode;
            ChangeNode parent = addNode.getParent();
            if (addNode.getDifferentiable() instanceof MessageStructure) {
                MessageStructure msgStructure = (MessageStructure) addNode.getDifferentiable();
                for (SignalPosition signalPosition : msgStructure.getSignalPositions()) {
                    if (parent != null) {
                        parent.addAddNode(signalPosition);
                        // Removal happens on the first iteration, and later calls find nothing to
                        // remove; a structure with no signal positions keeps its node.
                        parent.removeSubDiffNode(addNode);
                    }
                }
            }
        } else if (diffNode instanceof RemoveNode) {
            RemoveNode removeNode = (RemoveNode) diffNode;
            ChangeNode parent = removeNode.getParent();
            if (removeNode.getDifferentiable() instanceof MessageStructure) {
                MessageStructure msgStructure = (MessageStructure) removeNode.getDifferentiable();
                for (SignalPosition signalPosition : msgStructure.getSignalPositions()) {
                    if (parent != null) {
                        parent.addRemoveNode(signalPosition);
                        parent.removeSubDiffNode(removeNode);
                    }
                }
            }
        }    
    }

    public static DiffCANMessageStructureTransformer getInstance() {
        return TRANSFORMER;
    }
}
