package de.evrirel.eedb.network.diff;

/**
 * This class is responsible for transforming a {@link DiffNode} tree and erasing all
 * Canoe specific data.
 * 
 * It is a Singleton
 * 
 * 
 */

public final class DiffCanoeTransformer {
	private static final DiffCanoeTransformer TRANSFORMER = new DiffCanoeTransformer();

	private DiffCanoeTransformer() {
	}

	/**
	 * Runs the transformers one after another over the whole tree; each one sees the tree as left
	 * by the previous one.
	 */
	public void transform(DiffNode diffNode) {
		DiffTransformationModuleTransformer.getInstance().transformAllNodes(diffNode);
		DiffCANProcessingModuleTransformer.getInstance().transformAllNodes(diffNode);
		DiffCANSignalTransferTransformer.getInstance().transformAllNodes(diffNode);
		DiffCANMessageStructureTransformer.getInstance().transformAllNodes(diffNode);
		DiffCANSignalPositionTransformer.getInstance().transformAllNodes(diffNode);
	}

	public static DiffCanoeTransformer getInstance() {
		return TRANSFORMER;
	}

}
