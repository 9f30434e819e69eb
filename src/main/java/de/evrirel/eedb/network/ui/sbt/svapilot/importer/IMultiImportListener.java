/*
 * Callback contract for importing several port requirements: four methods report events for a
 * single part, while importCancelled and importDone take no part.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.importer;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;

public interface IMultiImportListener {
    public void importStarted(AbstractPortRequirement part);

    public void imported(AbstractPortRequirement part);

    public void importFailed(AbstractPortRequirement part);

    /**
     * A separate callback from importFailed, so implementers can handle this failure differently.
     */
    public void importFailedWithExportError(AbstractPortRequirement part);

    public void importCancelled();

    public void importDone();
}
