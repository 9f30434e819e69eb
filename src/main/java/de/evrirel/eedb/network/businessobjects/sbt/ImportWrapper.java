package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;

/**
 * Wrapper for all signal's references, which are needed for importing and afterwards
 */
public class ImportWrapper{

    /**
     * Fields starting with sbt come from the request; the matching plain fields start null and are
     * not set by this class.
     */
    public Signal sbtSignal;
    public Signal signal;
    public SignalEncoding sbtSignalEncoding;
    public SignalEncoding signalEncoding;
    public AbstractSignalEncodingAttributes encodingAttributes;
    public AbstractSignalEncodingAttributes sbtEncodingAttributes;
    public MOSTUnit sbtUnit;
    public MOSTUnit unit;
    public boolean hasGlobalEncoding = false;

    /**
     * Takes the SBT references from the given requirement.
     *
     * @param _req the requirement to read the references from
     */
    public ImportWrapper(AbstractSignalRequirement _req){
        // Each getter may parse the stored XML on first use through getRequest.
        this.sbtSignal = _req.getSBTSignal();
        this.sbtSignalEncoding = _req.getSBTSignalEncoding();
        this.sbtEncodingAttributes = _req.getSBTEncodingAttributes();
        this.sbtUnit = _req.getSBTUnit();
        this.hasGlobalEncoding = _req.hasGlobalEncoding();
    }

}
