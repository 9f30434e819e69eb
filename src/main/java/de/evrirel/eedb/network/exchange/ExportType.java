/*
 * Lists the export formats, gives several of them display labels, and groups the KMatrix variants
 * through two helpers.
 */
package de.evrirel.eedb.network.exchange;

/**
 * ExportType.java Purpose:
 * <p>
 * Interne aber exportierbare Typen
 * <p>
 */
public enum ExportType {

    K_MATRIX, K_MATRIX_MODULE, K_MATRIX_TIEF, K_MATRIX_TIEF_MODULE, DBC, LDF, VSDE, XML_EXPORT, HTML_EXPORT, MOST_DB,

	REVIEW, CHECKS, BAP, GATEWAY, FIBEX_PLUS, FIBEX_31, COMMUNICATION, KENNUNGSFOLGEN, ASR3, ASR4, SERVICE_FIBEX, SERVICE_ASR,;

    /**
     * Constants without a case here, such as DBC or REVIEW, display their plain constant name.
     */
    public String toString() {
	switch (this) {
	    case K_MATRIX:
		return "KMatrix";
	    case K_MATRIX_TIEF:
		return "KMatrix (tief)";
	    case K_MATRIX_MODULE:
		return "KMatrix (Module)";
		case K_MATRIX_TIEF_MODULE:
		return "KMatrix (Module tief)";
	    case FIBEX_PLUS:
		return "FIBEX+";
	    case FIBEX_31:
		return "FIBEX 3.1";
	    case ASR3:
		return "AUTOSAR 3.2";
	    case ASR4:
		return "AUTOSAR 4.x";
	    case COMMUNICATION:
		return "Sende/Empfangsbeziehung";
	    case SERVICE_ASR:
		return "Service (AUTOSAR)";
	    case SERVICE_FIBEX:
		return "Service (FIBEX)";
	}
	return name();
    }
    
    /**
     * True for all four KMatrix variants, the deep and module ones included.
     */
    public boolean isKMatrix(){
	 return this== ExportType.K_MATRIX
     || this == ExportType.K_MATRIX_MODULE
     || this == ExportType.K_MATRIX_TIEF
     || this== ExportType.K_MATRIX_TIEF_MODULE;	
    }

    /**
     * True only for the two module variants, each of which also satisfies isKMatrix.
     */
    public boolean isKMatrixModule(){
	 return this == ExportType.K_MATRIX_MODULE
     || this== ExportType.K_MATRIX_TIEF_MODULE;	
    }

    
}
