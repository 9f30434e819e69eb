/*
 * Adds a coded type under the given coding and fills it from the signal: its bit length, the fixed
 * standard-length category, and signed or unsigned encoding according to the signal's sign flag.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.ho;

import de.evrirel.eedb.network.businessobjects.can.Signal;

import fibexplus.net.asam.xml.CODEDTYPEDocument;
import fibexplus.net.asam.xml.fbx.CODINGTYPE;

public class CODEDTYPEExporter {
	public CODEDTYPEDocument.CODEDTYPE export (CODINGTYPE pCodingType, Signal pSignal) {
		CODEDTYPEDocument.CODEDTYPE codedType = pCodingType.addNewCODEDTYPE();
		
		// A signal without a length is exported with bit length 0.
		if (pSignal.getLength() != null) {
			codedType.setBITLENGTH(pSignal.getLength().intValue());
		} else {
			codedType.setBITLENGTH(0L);
		}
		
		codedType.setCATEGORY(CODEDTYPEDocument.CODEDTYPE.CATEGORY.Enum.forString("STANDARD-LENGTH-TYPE"));
		
		if (pSignal.isSigned()) {
			codedType.setENCODING(CODEDTYPEDocument.CODEDTYPE.ENCODING.SIGNED);
		} else {
			codedType.setENCODING(CODEDTYPEDocument.CODEDTYPE.ENCODING.UNSIGNED);
		}
		
		return codedType;
	}
}
