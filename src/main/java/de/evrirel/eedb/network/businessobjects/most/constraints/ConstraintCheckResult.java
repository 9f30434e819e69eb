package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.tellevo.util.TreeMultiMap;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Contains results produced by the constraint checking mechanism.
 * There are a parameter constraints and function-related constraints.
 * <p>Results are stored in a map and can optionally be transformed into a list of formatted error/warning messages
 * <p>Note that there are two kinds of constraints - Errors and Warnings
 */
public class ConstraintCheckResult {
    /**
     * A list of pattern containing xsd3.1 warning messages.
     * the XSD3.1 checking detect a few warnings which we want to suppress 
     */
	private static List<String> IGNORE_XSD31_PATTERNS = new ArrayList<String>();
	static {
		IGNORE_XSD31_PATTERNS.add( "(OPType*.*Expecting \\{Boolean \\(legacy\\).*instead of Number\\(Unsigned.*)" );
	}
    private TreeMultiMap<String, Object[]> errors = new TreeMultiMap<String, Object[]>();
    private TreeMultiMap<String, Object[]> warnings = new TreeMultiMap<String, Object[]>();

    /*
     * Set to true if the results are for XSD 3.1 schema.
     * Set here if some checks should be changed to warnings.
     */
    private boolean isXSD31 = false;

    public boolean hasDuplicateParameters = false;

    public ConstraintCheckResult()
    {
    }

    public ConstraintCheckResult(boolean pIsXSD31) {
        this.isXSD31 = pIsXSD31;
    }

    /**
     * Add an error to the list.
     * <resKey> is a key in the resource bundle, <br>
     * <args> are arguments for formatting with java.text.MessageFormat.
     */
    public void addError( String resKey, Object[] args )
    {
        if (resKey != null && resKey.length() > 0) {
            // With the XSD 3.1 flag set, every error is filed as a warning, so hasErrors stays
            // false and getErrors returns nothing for such a result.
            if ( isXSD31 ) { // The error is important
                // but considered as a warning when checking xsd3.1
                warnings.put(resKey, args);
            } else {
                errors.put(resKey, args);
            }
        }
    }

    /**
     * Add an warning to the list.
     * <resKey> is a key in the resource bundle, <br>
     * <args> are arguments for formatting with java.text.MessageFormat.
     */
    public void addWarning( String resKey, Object[] args )
    {
        if (resKey != null && resKey.length() > 0) {
            warnings.put(resKey, args);
        }
    }

    /**
     * @return the collection of all errors as a list of formatted strings
     */
    public Collection<String> getErrors( ResourceBundle resGUI )
    {
        List<String> textErrors = new ArrayList<String>();
        for(Iterator<String> cIt = errors.keySet().iterator();cIt.hasNext();) {
            String key = cIt.next();
            for(Iterator<?> aIt = errors.get(key).iterator();aIt.hasNext();) {
                Object[] args = (Object[]) aIt.next();
                // getString throws MissingResourceException for a key absent from resGUI, which
                // aborts the whole listing.
                String s = MessageFormat.format((resGUI.getString(key)), args);   // Fully format
                textErrors.add(s);
            }
        }
        return textErrors;
    }

    /**
     * @return the Warnings as a collection of formatted strings
     */
    public Collection<String> getWarnings( ResourceBundle resGUI )
    {
        // Unlike getErrors, this drops messages that match IGNORE_XSD31_PATTERNS, but only when
        // the result was built for XSD 3.1.
        List<String> textErrors = new ArrayList<String>();
        for(Iterator<String> cIt = warnings.keySet().iterator();cIt.hasNext();) {
            String key = cIt.next();
            for(Iterator<?> aIt = warnings.get(key).iterator();aIt.hasNext();) {
                Object[] args = (Object[]) aIt.next();
                String s = MessageFormat.format((resGUI.getString(key)), args);   // Fully format
                if ( !isXSD31() || !ignoreForXSD31(resGUI,key,args,s) ) {
                    textErrors.add(s);
                }
            }
        }
        return textErrors;
    }
    
    /**
     * Only the formatted text s is tested against the patterns; the resGUI, key and args arguments
     * play no part in the decision.
     */
    private boolean ignoreForXSD31(ResourceBundle resGUI, String key, Object[] args, String s) {
    	for (String p : IGNORE_XSD31_PATTERNS) {
    		if ( s.matches(p) ) return true;
    	}
    	return false;
	}

	public static void main(String[] args) {
    	String s=  "OPType SetGet: Parameter 'BitOrientedParamUByte': Expectings{Boolean (legacy)(UnsignedWord), Boolean (legacy)(UnsignedByte), Boolean (legacy)(UnsignedLong)}instead of Number(UnsignedByte)";
    	if ( s.matches( "(OPType*.*Expecting\\{Boolean \\(legacy\\).*instead of Number\\(Unsigned.*)") ) {
    		System.out.println("asd");
    	}
	}

	/**
	 * Returns true when an error has been recorded.
	 */
	public boolean hasErrors()
    {
        return !errors.isEmpty();
    }

    public boolean hasWarnings()
    {
        return !warnings.isEmpty();
    }

    /**
     * Returns the live map rather than a copy, so changes made through it alter this result.
     */
    public final TreeMultiMap<String, Object[]> getErrorMap() {
        return errors;
    }
    
    public final TreeMultiMap<String, Object[]> getWarningMap() {
        return warnings;
    }

    public boolean isXSD31() {
        return isXSD31;
    }
}
