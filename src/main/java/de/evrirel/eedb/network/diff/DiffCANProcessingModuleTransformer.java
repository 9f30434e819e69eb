/*
 * Applies the same flattening to processing modules. A changed module is merged into its parent
 * node, taking over its attributes and child nodes. An added or removed module is replaced by one
 * add or remove node per signal transfer. The instance holds no state and is shared through
 * getInstance, and only nodes whose parent is set are rewritten.
 */
package de.evrirel.eedb.network.diff;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;

import java.util.Collection;

public final class DiffCANProcessingModuleTransformer extends DiffTransformer {
    
    private static final DiffCANProcessingModuleTransformer TRANSFORMER = new DiffCANProcessingModuleTransformer();
    
    private DiffCANProcessingModuleTransformer() {
    }

    @Override
    public void transform(DiffNode diffNode) {
        if (diffNode instanceof ChangeNode) {
            ChangeNode changeNode = (ChangeNode) diffNode;
            ChangeNode parent = changeNode.getParent();
            if (changeNode.getDifferentiable1() instanceof ProcessingModule && parent != null) {
                parent.addDiffAttributes(changeNode.getDiffAttributes());
                // addSubDiffNodes re-parents each moved child, and because getSubDiffNodes returns
                // a snapshot, the removal that follows does not disturb the loop.
                parent.addSubDiffNodes(changeNode.getSubDiffNodes());
                parent.removeSubDiffNode(changeNode);
            }
        } else if (diffNode instanceof AddNode) {
            AddNode addNode = (AddNode) diffNode;
            ChangeNode parent = addNode.getParent();
            if (addNode.getDifferentiable() instanceof ProcessingModule) {
                ProcessingModule processingModule = (ProcessingModule) addNode.getDifferentiable();
                for (SignalTransfer signalTransfer : processingModule.getSignalTransfers()) {
                    if (parent != null) {
                        parent.addAddNode(signalTransfer);
                        // The module's node leaves the parent only when at least one signal
                        // transfer exists; later iterations find nothing to remove.
                        parent.removeSubDiffNode(addNode);
                    }
                }
            }
        } else if (diffNode instanceof RemoveNode) {
            RemoveNode removeNode = (RemoveNode) diffNode;
            ChangeNode parent = removeNode.getParent();
            if (removeNode.getDifferentiable() instanceof ProcessingModule) {
                ProcessingModule processingModule = (ProcessingModule) removeNode.getDifferentiable();
                for (SignalTransfer signalTransfer : processingModule.getSignalTransfers()) {
                    if (parent != null) {
                        parent.addRemoveNode(signalTransfer);
                        parent.removeSubDiffNode(removeNode);
                    }
                }
            }
        }    
    }

    public static DiffCANProcessingModuleTransformer getInstance() {
        return TRANSFORMER;
    }
}
