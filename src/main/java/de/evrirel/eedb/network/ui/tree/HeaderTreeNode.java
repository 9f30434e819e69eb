package de.evrirel.eedb.network.ui.tree;

/**
 * Tree Node for storing header information.
 * 
 */
@SuppressWarnings({
        "serial",
        "deprecation"
})
public class HeaderTreeNode extends ExplorerTreeNode {
    /**
     * Constructor
     * 
     * @param title
     *            Title for this header.
     */
    public HeaderTreeNode(final String title) {
        // The title string becomes the object handed to DecoratorFactory, which picks the
        // decorator for it.
        super(title);
    }

    /**
     * Method does nothing due to reasons that it is not necessary to update a
     * header.
     * 
     */
    @Override
    public void recreateChildren(final boolean recurse) {
        // method does nothing.
    }
}
