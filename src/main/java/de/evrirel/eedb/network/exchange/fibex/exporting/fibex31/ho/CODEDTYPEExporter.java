/*
 * Appends a coded type to a coding element describing a signal's bit length, standard-length
 * category, signed or unsigned encoding and, for wide exported application signals, a byte-field
 * base type.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.ho;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;

import fibex3.net.asam.xml.BASEDATATYPEAttribute;
import fibex3.net.asam.xml.CATEGORY;
import fibex3.net.asam.xml.CODEDTYPEDocument;
import fibex3.net.asam.xml.ENCODING;
import fibex3.net.asam.xml.fbx.CODINGTYPE;

/**
 * 
 * FIBEX31 Export: CODEDTYPE 
 * 
 */
public class CODEDTYPEExporter {

	public CODEDTYPEExporter() {
	}

    /**
     * export the coded type
     * @param pCodingType the coding type receiving the coded type
     */
	public CODEDTYPEDocument.CODEDTYPE export(FIBEX31ExportContext _context, CODINGTYPE pCodingType, Signal pSignal)
	{
		CODEDTYPEDocument.CODEDTYPE codedType = pCodingType.addNewCODEDTYPE();
        
		// A signal without a length is written with a bit length of 0.
		int signalLength = (pSignal.getLength() != null)?pSignal.getLength().intValue():0;

		codedType.setBITLENGTH(signalLength);
        codedType.setCATEGORY(CATEGORY.STANDARD_LENGTH_TYPE);
        
        if(pSignal.isSigned())
        	codedType.setENCODING(ENCODING.SIGNED);
        else
        	codedType.setENCODING(ENCODING.UNSIGNED);
        
        // workaround bei Signalen groesser 32 Bit
		if (signalLength > 32 && _context.isExportedApplicationSignal(pSignal)) {
			// Only signals over 32 bits that the context reports as exported application signals
			// get this, so a 64-bit signal does but one of exactly 32 bits does not.
			codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_BYTEFIELD);
		}
		return codedType;
	}

}
