package de.evrirel.eedb.network.diff;

import de.evrirel.eedb.network.businessobjects.Differentiable;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class is responsible for transforming a {@link DiffNode} tree and erasing all
 * Transformation specific data.
 * 
 * It is a Singleton
 * 
 * 
 */

public class DiffTransformationModuleTransformer extends DiffTransformer {

	private static final DiffTransformationModuleTransformer TRANSFORMER = new DiffTransformationModuleTransformer();

	@Override
	/**
	 * Here the transform operation is implemented. If the given {@link DiffNode} is
	 * a {@link ChangeNode} or an {@link AddNode} or a {@link RemoveNode} the methods
	 * are called for transforming the given node.
	 */
	public void transform(DiffNode diffNode) {
		if (diffNode instanceof ChangeNode) {
			ChangeNode changeNode = (ChangeNode) diffNode;
			ChangeNode parent = changeNode.getParent();

			if (changeNode.getDifferentiable1() instanceof TransformationModule) {
				if (parent != null) {
					parent.addDiffAttributes(changeNode.getDiffAttributes());
					// Sub nodes are moved before this node is removed so they stay reachable from
					// the parent.
					parent.addSubDiffNodes(changeNode.getSubDiffNodes());
					parent.removeSubDiffNode(changeNode);
				}
			}
		} else if (diffNode instanceof AddNode) {
			AddNode addNode = (AddNode) diffNode;
			ChangeNode parent = addNode.getParent();

			if (addNode.getDifferentiable() instanceof TransformationModule) {
				if (parent != null) {
					// This collection starts empty and nothing fills it, so the loop adds nothing
					// and the add node is only removed.
					Collection allTransformations = new ArrayList();

					for (Iterator iter = allTransformations.iterator(); iter.hasNext();) {
						Differentiable transformation = (Differentiable) iter.next();
						parent.addAddNode(transformation);
					}
					parent.removeSubDiffNode(addNode);
				}
			}
		} else if (diffNode instanceof RemoveNode) {
			RemoveNode removeNode = (RemoveNode) diffNode;
			ChangeNode parent = removeNode.getParent();

			// As with add nodes, the collection stays empty, so only the remove node itself is
			// dropped.
			Collection allTransformations = new ArrayList();

			if (removeNode.getDifferentiable() instanceof TransformationModule) {
				if (parent != null) {
					for (Iterator iter = allTransformations.iterator(); iter.hasNext();) {
						Differentiable transformation = (Differentiable) iter.next();
						parent.addRemoveNode(transformation);
					}
					parent.removeSubDiffNode(removeNode);
				}
			}
		}
	}

	public static DiffTransformationModuleTransformer getInstance() {
		return TRANSFORMER;
	}

}
