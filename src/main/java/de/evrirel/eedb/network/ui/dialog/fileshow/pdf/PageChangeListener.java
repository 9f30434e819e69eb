package de.evrirel.eedb.network.ui.dialog.fileshow.pdf;

/**
 * Receives page numbers to navigate to.
 */
public interface PageChangeListener {
    /**
     * Called when the page to be shown changes.
     * 
     * @param page
     *            the page to go to
     */
    void gotoPage(final int page);
}
