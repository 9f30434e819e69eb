/*
 * Turns one Signal into an AUTOSAR 3.2.2 SYSTEM-SIGNAL element. The constructor captures the
 * version, short name and length from the business object up front. export322 then writes these
 * into the given package. It also looks up the data type and the initial-value constant that share
 * this signal's name elsewhere in the export model, and adds a reference to each one it finds.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.signal;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractSignalElement;
import de.evrirel.eedb.network.exchange.autosar32.model.constant.AbstractConstantSpecification;
import de.evrirel.eedb.network.exchange.autosar32.model.datatypes.AbstractSignalDataType;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.SYSTEMSIGNAL;

/**
 * Signal Source (short info): hiearchy: message > signalTriggering > signal
 */
public class ASRSignal extends AbstractSignalElement {

    /**
     * Path of the target element, passed as the location argument when the length check fails.
     */
    private static final String SYSTEM_SIGNAL_LENGTH = "SYSTEM-SIGNAL > LENGTH";

    /**
     * Message key for the same length check.
     */
    private static final String COMMON_LENGTH = "common.length";

    /*------------------------------------------
    * 
    *  Variables
    * 
    *-----------------------------------------*/
    
    private Integer length;

    /*------------------------------------------
    * 
    *  C'Tors
    * 
    *-----------------------------------------*/
    
    public ASRSignal(AutosarExportModel32 model,
            AbstractModelElement parent,
            Signal signal) {
        super(model, parent, signal);
        initVersion(signal);
        
        // The short name is set in the constructor, so getShortName() already has a value when
        // export322 runs.
        setShortNameFromElement(signal);
        
        // A missing length is checked with ERROR severity under the two keys above, and the
        // returned value is kept; export322 writes LENGTH only when this field is non-null.
        length = checkForNullException(AutosarValidationException.TYPE.ERROR, signal, COMMON_LENGTH, SYSTEM_SIGNAL_LENGTH, signal.getLength());
    }

    /*------------------------------------------
    * 
    *  Functions
    * 
    *-----------------------------------------*/
    
    public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS signalPackageElems) {
        // The new SYSTEM-SIGNAL is appended to the package elements and registered for UUID
        // assignment before any child is filled in.
        SYSTEMSIGNAL systemSignal = registerForUUID(_context, signalPackageElems.addNewSYSTEMSIGNAL());
        systemSignal.setSHORTNAME(getShortName());
        // LONG-NAME and DESC children are created only for non-empty texts; otherwise null is
        // passed, so no empty elements are written.
        setLongName(StringUtilities.notEmpty(this.longName) ? systemSignal.addNewLONGNAME() : null);
        setDescription(StringUtilities.notEmpty(this.description) ? systemSignal.addNewDESC() : null);
        
        // The data type is found by signal name rather than by object reference, so this signal is
        // linked to whichever AbstractSignalDataType in the model carries the same signalName; if
        // none is found, DATA-TYPE-REF is left out.
        AbstractSignalDataType dataType = getModel().findElementWithSignalName(AbstractSignalDataType.class, signalName);
        if (dataType != null) {
            SYSTEMSIGNAL.DATATYPEREF dataTypeRef = systemSignal.addNewDATATYPEREF();
            dataTypeRef.setDEST(dataType.type);
            setText(dataTypeRef, dataType.getPath());
        }
        
        // The initial value is resolved the same way: the DEST comes from the constant's reference
        // type, and the text from its value reference.
        AbstractConstantSpecification constantSpecification = getModel().findElementWithSignalName(AbstractConstantSpecification.class, signalName);
        if (constantSpecification != null) {
            SYSTEMSIGNAL.INITVALUEREF initValueRef = systemSignal.addNewINITVALUEREF();
            initValueRef.setDEST(constantSpecification.getRefType());
            setText(initValueRef, constantSpecification.getValueRef());
        }
        
        // LENGTH is an XML integer, so the Integer is widened to BigInteger.
        if (this.length != null) {
            systemSignal.setLENGTH(BigInteger.valueOf(this.length));
        }
    }

}
