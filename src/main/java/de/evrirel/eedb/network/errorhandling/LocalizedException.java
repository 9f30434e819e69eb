/*
 * Base for exceptions whose user-facing text comes from the ExceptionDescription bundle, keyed by
 * the runtime class name and formatted with the arguments a subclass returns from getMsgArgs. A
 * TYPE of Warning or Error classifies each instance. The static helpers filter collections by that
 * type, join messages into one string, and turn a constraint check's error and warning maps into
 * ConstraintCheckResultException objects.
 */
package de.evrirel.eedb.network.errorhandling;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.tellevo.util.StringUtilities;
import de.tellevo.util.TreeMultiMap;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class LocalizedException extends Exception {
	
	protected static final ResourceBundle EXCEPTION_RESOURCE = ResourceBundle.getBundle("ExceptionDescription");
	
	public static enum TYPE {
		Warning, Error
	}
	
	/**
	 * Null unless a constructor or setType sets it; a null type makes both isError and isWarning
	 * return false.
	 */
	private TYPE type;
	
	public LocalizedException() {
	}
	
	public LocalizedException(String s) {
		super(s);
	}

	public LocalizedException(String s, Exception cause) {
		super(s, cause);
	}
	
	public LocalizedException(TYPE pType) {
		type = pType;
	}

	/**
	 * Returns false for an empty collection and stops at the first error.
	 */
	public static boolean hasErrors(final Collection<? extends LocalizedException> exceptions) {
		for (LocalizedException e : exceptions) {
			if (e.isError()) {
				return true;
			}
		}
		return false;
	}
	
	public static Collection<LocalizedException> filterErrors(final Collection<? extends LocalizedException> exceptions) {
		Collection<LocalizedException> onlyErrors = new ArrayList<LocalizedException>();
		for (LocalizedException e : exceptions) {
			if (e.isError()) {
				onlyErrors.add(e);
			}
		}
		return onlyErrors;
	}

	public static String convertToString(final Collection<LocalizedException> exceptions, final String prefix) {
		final StringBuffer sb = new StringBuffer();
		for (final LocalizedException e : exceptions) {
			// With a prefix, each line break in a message is followed by a tab so continuation
			// lines stay indented: prefix "- " and message "a\nb" give "- a", then a tab and "b",
			// then the line separator. Without a prefix, messages are appended unchanged.
			final String s = prefix != null ? e.getLocalizedMessage().replaceAll("\n", "\n\t") : e
			.getLocalizedMessage();
			sb.append(prefix != null ? prefix : "").append(s).append(StringUtilities.LINE_SEPARATOR);
		}
		return sb.toString();
	}

	public static void addErrors(ConstraintCheckResult result, Collection<LocalizedException> errors) {
		final TreeMultiMap<String, Object[]> errorMap = result.getErrorMap();
		// Each argument array under a key becomes its own exception, so one key with three entries
		// adds three errors; the constructor already marks them as errors.
		for (final String key : errorMap.keySet()) {
			for (final Object[] args : errorMap.get(key)) {
				errors.add(new ConstraintCheckResultException(key, args));
			}
		}
	}

	public static void addWarnings(ConstraintCheckResult result, Collection<LocalizedException> warnings) {
		final TreeMultiMap<String, Object[]> warningMap = result.getWarningMap();
		for (final String key : warningMap.keySet()) {
			for (final Object[] args : warningMap.get(key)) {
				ConstraintCheckResultException w = new ConstraintCheckResultException(key, args);
				// The constructor marks it as an error, so the type is switched to Warning
				// afterwards.
				w.setType(TYPE.Warning);
				warnings.add(w);							
			}
		}
	}

	protected static ResourceBundle getExceptionResource() {
		return EXCEPTION_RESOURCE;
	}
	
	protected static String getLocalizedMessage(Class<?> clazz) {
		return getLocalizedMessage(clazz.getName());
	}

	public static String getLocalizedMessage(String message) {
		try {
			return getExceptionResource().getString(message);
		} catch (MissingResourceException mre) {
			// A missing key gives a fallback text instead of throwing.
			return "Description not found for: " + message;
		}
	}
	
	@Override
	public String getLocalizedMessage() {
		
		String message = getLocalizedMessage(getClass());
		
		// get message arguments
		Object[] args = new Object[getMsgArgs().size()];
		int i = 0;
		// substitute names for INameable types
		for (Object arg : getMsgArgs()) {
			// Named objects show as their name and others via toString; a null argument shows
			// as "null".
			args[i++] = (arg instanceof INameable) ? ((INameable) arg).getName() : String.valueOf(arg) ;
		}
		
		return MessageFormat.format(message, args);
	}

	protected Collection<?> getMsgArgs() {
		return Collections.emptyList();
	}

	public TYPE getType() {
		return type;
	}

	public final void setType(TYPE type) {
		this.type = type;
	}
	
	public boolean isWarning() {
		return TYPE.Warning.equals(type);
	}
	
	public boolean isError() {
		return TYPE.Error.equals(type);
	}

	/**
	 * Looks up a word in the exception resource bundle under a key with the
	 * name of LocalizedException prepended for better location in the ResBundle
	 * @param word
	 */
	public static String translate(String word) {
		// For example, translate("foo") looks up the key
		// "de.evrirel.eedb.network.errorhandling.LocalizedException.foo".
		return EXCEPTION_RESOURCE.getString(LocalizedException.class.getName() + "." + word);
	}

}
