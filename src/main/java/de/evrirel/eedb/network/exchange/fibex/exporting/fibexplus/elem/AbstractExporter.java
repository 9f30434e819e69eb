package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

/**
 * <p>The basic additional exporter for FlexRay, providing necessary instances for cross usage.</p>
 */
public class AbstractExporter {

    /** Export the possible sub-elements for encoding.  */
    private CODINGTYPEExporter codingTypeExporter = new CODINGTYPEExporter();

    /**
     * <p>Return the instance of sub-exporter.</p>
     *
     * @return The export instance.
     */
    protected CODINGTYPEExporter getCodingTypeExporter() {
        // Each exporter built on this class owns its own coding type exporter, created once with
        // the instance and never replaced.
        return codingTypeExporter;
    }
}
