/*
 * Walks a DiffNode tree depth-first, calling transform on each node before its children, and
 * records visited nodes so that none is transformed twice.
 */
package de.evrirel.eedb.network.diff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This abstract class is responsible for transforming a {@link DiffNode} tree.
 * 
 */

public abstract class DiffTransformer {

	public abstract void transform(DiffNode diffNode);

	public void transformAllNodes(DiffNode diffNode) {
		transformAllNodes(diffNode, new HashSet());
	}

	public void transformAllNodes(DiffNode diffNode, Set transformedNodes) {
		// each node is transformed only once
		if (transformedNodes.contains(diffNode)) {
			return;
		}
		transformedNodes.add(diffNode);

		transform(diffNode);

		if (diffNode instanceof ChangeNode) {
			ChangeNode changeNode = (ChangeNode) diffNode;
			Collection subDiffNodes;
			// The copy is taken after transform because transforming a child can change this
			// node's list; nodes added after the copy are not visited.
			subDiffNodes = new ArrayList(changeNode.getSubDiffNodes());

			Iterator iter = subDiffNodes.iterator();
			while (iter.hasNext()) {
				DiffNode subDiffNode = (DiffNode) iter.next();
				transformAllNodes(subDiffNode, transformedNodes);
			}
		}
	}
}
