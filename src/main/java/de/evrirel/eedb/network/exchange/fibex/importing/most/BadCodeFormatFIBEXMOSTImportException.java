/*
 * Exception that keeps the offending code string and passes it as the only message argument, so
 * the inherited localized message can show it.
 */
package de.evrirel.eedb.network.exchange.fibex.importing.most;

public class BadCodeFormatFIBEXMOSTImportException
    extends FIBEXMOSTImportException {
	
	private String code;
	
    public BadCodeFormatFIBEXMOSTImportException(String pCode) {
        setCode(pCode);
    }

	
	public String getCode() {
		return code;
	}

	private void setCode(String pCode) {
		this.code = pCode;
	}

	
	@Override
	public Object[] getMessageArgs() {
	    return new Object[] {getCode()};
	}

}
