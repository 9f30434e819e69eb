package de.tellevo.util;

import de.evrirel.eedb.network.businessobjects.INameable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * <p>
 * This class contains some extra utility funcions on strings.
 * </p>
 * 
 */
public final class StringUtilities {
	private static final String				DATE_FORMAT						= "yyyy-MM-dd";

	/** pattern to check if a token name is valid. */
    private static final Pattern PATTERN_NAME_WITHOUT_SPECIAL_CHARS = Pattern
            .compile("[\\d\\w_]*");
	
	/** use for getting new Lines. 
	 * alternative way: StringBuilder with buf.append("\r").append("\n"); 
	 * */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Private constructor to prevent creation of the class.
	 */
	private StringUtilities() {
	}

	/**
	 * <p>
	 * Concatenates the passed String array into one String, optionally inserting a separator or
	 * trimming each String.
	 * </p>
	 * 
	 * @param s String array.
	 * @param sep Separator.
	 * @param trim Trim flag.
	 * @return Concatenation of the String array.
	 */
	public static String concatenate(String[] s, String sep, boolean trim) {
		if (s == null || s.length == 0) {
			return "";
		}

		StringBuffer buf = new StringBuffer();
		int size = s.length;

		if (!trim) {
			if (size > 0) {
				buf.append(s[0]);
			}

			if (sep == null) {
				for (int i = 1; i < size; i++) {
					buf.append(s[i]);
				}
			} else {
				for (int i = 1; i < size; i++) {
					buf.append(sep).append(s[i]);
				}
			}
		} else {
			if (size > 0) {
				buf.append(s[0].trim());
			}

			if (sep == null) {
				for (int i = 1; i < size; i++) {
					buf.append(s[i].trim());
				}
			} else {
				for (int i = 1; i < size; i++) {
					buf.append(sep).append(s[i].trim());
				}
			}
		}

		return buf.toString();
	}

	/**
	 * <p>
	 * Concatenates the passed Collection into one String, optionally inserting a separator or
	 * trimming each String.
	 * </p>
	 * 
	 * @param s Collection
	 * @param sep Separator.
	 * @param trim Trim flag.
	 * @return Concatenation of the String array.
	 */
	public static String concatenate(Collection<?> s, String sep, boolean trim) {
		if (s == null || s.size() == 0) {
			return "";
		}

		// Convert Collection into String array.
		String[] arr = new String[s.size()];
		// The array is copied in the collection's iteration order; each element must be a String
		// or the copy throws ArrayStoreException.
		System.arraycopy(s.toArray(), 0, arr, 0, s.size());

		// Call underlying function.
		return concatenate(arr, sep, trim);
	}

	/**
	 * Counts the occurrences of a string in a string.
	 * 
	 * @param find The string to find in <code>string</code>.
	 * @param string The string that is searched in.
	 * @return The number of occurrences of <code>find</code>.
	 */
	public static int countOccurrences(String find, String string) {
		int count = 0;

		// Matches may overlap because the search restarts one character after each hit, so "aa"
		// occurs twice in "aaa". An empty find counts every position plus one, e.g. 4 for "abc".
		int indexOf = string.indexOf(find);
		while (indexOf > -1) {
			count++;
			indexOf = indexOf < string.length() ? string.indexOf(find, indexOf + 1) : -1;
		}

		return count;
	}

	/**
	 * Splits a string with a given seperator.
	 * 
	 * @param s The string that will be split.
	 * @param sep The seperator.
	 * @param trim If all strings should be trimed.
	 * @return The splitted strings.
	 */
	public static String[] split(String s, int sep, boolean trim) {
		// A null string or a zero separator gives a one-element array holding null, not an empty
		// array.
		if (s == null || sep == 0) {
			return new String[1];
		}

		List<String> v = new ArrayList<String>();
	
		int fromIndex = 0, toIndex = 0;

		if (!trim) {
			while ((toIndex = s.indexOf(sep, fromIndex)) != -1) {
				v.add(s.substring(fromIndex, toIndex));
				fromIndex = toIndex + 1;
			}

			// The text after the last separator is always added, so "a,b," yields three parts with
			// an empty last one, and a string without separator yields itself.
			v.add(s.substring(fromIndex));
		} else {
			while ((toIndex = s.indexOf(sep, fromIndex)) != -1) {
				v.add(s.substring(fromIndex, toIndex).trim());
				fromIndex = toIndex + 1;
			}

			v.add(s.substring(fromIndex).trim());
		}

		String[] ret = new String[v.size()];

		Object[] arr = v.toArray();

		System.arraycopy(arr, 0, ret, 0, v.size());

		return ret;
	}
	
	/**
	 * Splits a string with a given seperator.
	 * 
	 * @param s The string that will be split.
	 * @param sep The seperator.
	 * @param trim If all strings should be trimed.
	 * @return The splitted strings.
	 */
	public static String[] split(String s, String sep, boolean trim) {
		// A null string or separator gives a one-element array holding null.
		if (s == null || sep == null) {
			return new String[1];
		}

		List<String> v = new ArrayList<String>();
	
		int fromIndex = 0, toIndex = 0;
		// skip the whole separator after each match
		int sepLength = Math.max(1, sep.length());

		if (!trim) 
		{
			while (fromIndex < s.length() && (toIndex = s.indexOf(sep, fromIndex)) != -1) {
				v.add(s.substring(fromIndex, toIndex));
				// Skipping the full separator length means "a::b" split by "::" gives "a" and "b",
				// and separator text is never part of a result.
				fromIndex = toIndex + sepLength;
			}

			v.add(s.substring(fromIndex));
		} else 
		{
			while (fromIndex < s.length() && (toIndex = s.indexOf(sep, fromIndex)) != -1) {
				v.add(s.substring(fromIndex, toIndex).trim());
				fromIndex = toIndex + sepLength;
			}

			v.add(s.substring(fromIndex).trim());
		}

		String[] ret = new String[v.size()];

		Object[] arr = v.toArray();

		System.arraycopy(arr, 0, ret, 0, v.size());

		return ret;
	}	
	

	/**
	 * Splits a String with a given seperator.
	 * 
	 * @param s The String that will be split.
	 * @param sep The seperator.
	 * @return The splitted Strings.
	 */
	public static String[] split(String s, String sep) {
		return split(s, sep, false);
	}

	/**
	 * get the index of the anzahlC'ths occurance of <code>c</code> in <code>string</code>
	 * 
	 * @param string The <code>String</code> to search
	 * @param c The <code>char</code> to search for
	 * @param anzahlC wanted occurance of <code>c</code>
	 * @return the index of the anzahlC'ths occurance of <code>c</code> in <code>string</code>
	 */
	public static int indexOf(String string, char c, int anzahlC) {
		int actPosition = -1;
		int curCount = anzahlC;
		// A count of zero or less never enters the loop and returns -1; for "a.b.c" with '.',
		// count 2 gives 3.
		while ((actPosition < string.length()) && (curCount > 0)) {
			curCount--;
			actPosition = string.indexOf(c, actPosition + 1);
			if (actPosition == -1) {
				// nicht gefunden
				return -1;
			}
		}
		return actPosition;
	}

	/**
	 * Erzeugt aus einem String ein Java Date. Versucht nacheinander die Formate "yyyy-MM-dd",
	 * "yyyyMMdd", "dd.MM.yyyy", "dd MMMM yyyy" (englisch) und "yyMMdd".
	 */
    public static Date parseDate(String pDateString) throws ParseException {
        Date parsedDate = null;
        
        DateFormat formatterYYYY_MM_DD = new SimpleDateFormat(DATE_FORMAT);
        
        // Null or empty input returns null without trying any format.
        if ((pDateString != null) && (pDateString.length() > 0)) {
            // Ist das ein YYYY-MM-DD format?
            try {               
                // The formats are tried in this order and the first that parses wins.
                // SimpleDateFormat is lenient and parse reads only a leading prefix, so an earlier
                // format can accept text meant for a later one, e.g. "20120504" is taken by
                // "yyyy-MM-dd" only if it parses there.
                parsedDate = formatterYYYY_MM_DD.parse(pDateString);
            } catch (ParseException ex1) {

                DateFormat formatterYYYYMMDD = new SimpleDateFormat("yyyyMMdd");

                try {                   
                    parsedDate = formatterYYYYMMDD.parse(pDateString);
                } catch (ParseException ex2) {

                    DateFormat formatterDD_MM_YYYY = new SimpleDateFormat("dd.MM.yyyy");

                    try {                  
                        parsedDate = formatterDD_MM_YYYY.parse(pDateString);
                    } catch (ParseException ex3) {

                        // 04 May 2012
                        DateFormat formatterDD_MMMM_YYYY = new SimpleDateFormat("dd MMMM yyyy",
                                Locale.ENGLISH);
                        try {                   
                            parsedDate = formatterDD_MMMM_YYYY.parse(pDateString);
                        } catch (ParseException ex4) {

                            // The last format's ParseException is not caught and reaches the
                            // caller when no format fits.
                            DateFormat formatterYYMMDD = new SimpleDateFormat("yyMMdd");
                            parsedDate = formatterYYMMDD.parse(pDateString);
                        }
                    }
                }
            }
        }     
    
        return parsedDate;
    }
    
    /**
     * Gets the Date in Format "yyyy-MM-dd" as String.
     * @param date
     * @return the Date in Format "yyyy-MM-dd".
     */
    public static final String getDateAsString(Date date) {
    	return getDateAsString(date, DATE_FORMAT);
    }
    
    /**
     * Gets the Date in given Format as String.
     * @param date
     * @param format String holding the date pattern as Format.
     * @return the Date in the given Format, or an empty string if date is null.
     */
    public static final String getDateAsString(Date date, String format) {
    	if (date != null) {
    		// A new formatter per call is used because SimpleDateFormat is not thread-safe; an
    		// invalid pattern throws IllegalArgumentException.
    		final DateFormat df = new SimpleDateFormat(format);
    		return df.format(date);
    	}
    	return "";    	
    }    

	/**
	 * if thenObject is not null or empty then thenObject is returned else elseObject is returned
	 * 
	 * @param thenObject
	 * @param elseObject
	 * @return if thenObject is not null or empty then thenObject is returned else elseObject is
	 *         returned
	 */
	public static String ifNotEmptyThenElse(String thenObject, String elseObject) {
		if ((thenObject != null) && (thenObject.length() > 0)) {
			return thenObject;
		}
		return elseObject;
	}

	/**
	 * @param s input String possibly null
	 * @return non-null String (possibly empty).
	 * @see #ifNotEmptyThenElse(String, String)
	 */
	public static String notNull(String s) {
		// Both null and empty input give "".
		return ifNotEmptyThenElse(s, "");
	}

	/**
	 * return <code>s+appendix</code> if <code>s<code> is not empty.
	 * Otherwise return <code>empty-string</code>.
	 * @param s
	 * @return <code>s+appendix</code> if <code>s<code> is not empty.
	 * Otherwise return <code>empty-string</code>.
	 */
	public static String concatIfNotEmpty(String s, String appendix) {
		if (isNotEmpty(s)) {
			// A null appendix is treated as empty, so "a" with null gives "a".
			return s + (appendix != null ? appendix : "");
		}
		return "";
	}

	/**
	 * @param s a String, e.g. null or empty String
	 * @return true if String is neither null nor empty
	 */
	public static boolean notEmpty(String s) {
		return s != null && !s.isEmpty();
	}

	/**
	 * @param s should be a String, may be null
	 * @return <code>true</code> if s is <code>null</code> or has a length of 0; <code>false</code> otherwise
	 * @see #notEmpty(String)
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * check, if <code>pText</code> is composed only of letters, digits and underscores.
	 * @param pText to check
	 * @return <code>true</code>, iff <code>pText</code> is composed only
	 *         of letters, digits and underscores.
	 */
	public static boolean withoutSpecialCharacters(String pText) {
		// The pattern accepts an empty string; a null text throws NullPointerException.
		Matcher matcher =
				PATTERN_NAME_WITHOUT_SPECIAL_CHARS.matcher(pText);
			return matcher.matches();
	}

	/**
	 * strip any character that is not a letter or digit.
	 * @param pText to modify
	 * @return version of <code>pText</code> where every non-letter or non-digit
	 *         character is removed
	 */
	public static String stripSpecialCharacters(String pText) {
		String result = pText;
		// Text already made only of word characters is returned unchanged, so underscores survive
		// in that case but are removed whenever another special character forces the rebuild
		// below.
		if (result == null || withoutSpecialCharacters(result)) return result;
		StringBuffer buffy = new StringBuffer();
		for (int i = 0; i < result.length(); i++) {
			if (Character.isLetterOrDigit(result.charAt(i))) {
				buffy.append(result.charAt(i));
			}
		}
		result = buffy.toString();
		return result;
	}

	public static boolean matches(String name, String filter)
	{
	   if(notEmpty(filter))
	   {
	      // An empty or null filter matches everything; a null name with a non-empty filter throws
	      // NullPointerException.
	      return name.toUpperCase().contains(filter.toUpperCase());
	   }
	   return true;
	}

	
	/**
	 * Test if string name matches filter with pattern format.
	 * @param name
	 * @param filterWithRegEx regular expression
	 * @return true if name matches regular expression filterWithRegEx
	 */
	public static boolean matchesRegEx(String name, String filterWithRegEx)
    {
       // An empty filter matches everything, and an invalid regular expression matches nothing
       // rather than throwing. The whole name must match, not just a part.
       if (notEmpty(filterWithRegEx))
       {
          try
          {
             Pattern pattern = Pattern.compile(filterWithRegEx);
             Matcher matcher = pattern.matcher(name);
             return matcher.matches();
          }
          catch (PatternSyntaxException e)
          {
             return false;
          }
       }
       return true;
    }
	
	public static boolean startsWith(String name, String filter)
	   {
	      if(notEmpty(filter))
	      {
	         return name.toUpperCase().startsWith(filter.toUpperCase());
	      }
	      return true;
	   }	
	   
	public static boolean equals(String str1, String str2) {
			if(str1 == null) return str2 == null;
			if(str2 == null) return false;				
			return(str1.equals(str2));
	}
	
	public static boolean equalsIgnoreCase(String str1, String str2)
	{
	   if (str1 == null)
	      return str2 == null;
	   if (str2 == null)
	      return false;
	   return (str1.equalsIgnoreCase(str2));
	}	
	
	
	public static String toString(Object o) {
		return o==null ? "" : o.toString();
	}
	

	
	public static String commaSeparated(Object ... args) {
		StringBuilder buf = new StringBuilder();
		
		// Null elements are appended as "null"; no arguments give "".
		for(int i=0; i<args.length; i++) {
			if(i>0) buf.append(", ");
			buf.append(args[i]);
		}
		
		return buf.toString();
	}
	
	
	public static String commaSeparated(List <String> coll) {
		StringBuilder buf = new StringBuilder();
		
		for(String s: coll) {
			// An empty first element leaves the buffer empty, so the following element is joined
			// without a leading comma, e.g. "", "a" gives "a".
			if(!buf.toString().isEmpty())
				buf.append(",");
			buf.append(s);
		}
		
		return buf.toString();
	}

	
	public static String asSortedName(Collection<? extends INameable> coll, String sep) {
		StringBuffer names = new StringBuffer();
		List<String> sortedNames = new ArrayList<>();
		// Names are sorted by natural String order; a null name makes the sort throw
		// NullPointerException.
		for (INameable c : coll) {
			sortedNames.add(c.getName());
		}
		Collections.sort(sortedNames);
		for (String name : sortedNames) {
			if(names.length()>0) names.append(sep);
			names.append(name);
		}
		return names.toString();
	}

	public static String asSortedName(Collection<? extends INameable> coll) {
		return asSortedName(coll, ", ");
	}
	public static String asSortedName(Collection<? extends INameable> coll, int trimMax) {
		if (coll.size() > trimMax) {
			// Only the first trimMax elements in iteration order are kept, then sorted, so the
			// shown names need not be the smallest overall.
			return asSortedName(new ArrayList<>(coll).subList(0, trimMax))+" ...";
		} else {
			return asSortedName(coll);
		}
		
	}


	/**
	 * when v==null then 0 will be passed instead.
	 * @param pattern
	 * @param v
	 * @return the formatted value
	 */
	public static String formatInt(String pattern, Integer v) {
		// A null value is formatted as 0, e.g. "%03d" with null gives "000".
		return String.format(pattern, v==null ? 0 : v.intValue() );
	}

	public static String toHexString(long l) {
		// A negative value shows its two's-complement digits, e.g. -1 gives "0xFFFFFFFFFFFFFFFF";
		// an Integer passed through the overload below is sign-extended the same way.
		return "0x" + Long.toHexString(l).toUpperCase();		
	}
	
	/**
	 * 
	 * @return an empty string if i is null.
	 */	
	public static String toHexString(Integer i) {
		return i == null ? "" : toHexString(i.longValue());
	}

	/**
	 * alternative method to compareTo-function, which checks wether the string is null (and then defined as smaller as string2)
	 * 
	 * @param string
	 * @param string2
	 * @return int
	 */	
	public static int compare(String string, String string2)
	{
		if(string==null && string2==null)
			return 0;
		else if(string==null)
			return -1;
		else if(string2==null)
			return 1;

		return string.compareTo(string2);
	}
	
	/**
	 * @param s
	 * @return true if <code>s</code> is not empty
	 * @see #isEmpty(String)
	 */
    public static boolean isNotEmpty(String s)
    {
        return !isEmpty(s);
    }
    
	/**
	 * create a new string with length of <code>count</code> filled with <code>c</code>.
	 * @param c the character, which is used to fill the string.
	 * @param count positive integer
	 * @return the created string
	 */
	public static String createString(char c, int count)
	{
		// A negative count throws NegativeArraySizeException.
		char[] chars = new char[count];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	
	/**
	 * Fill the blank (until length) until string is long enough.
	 * This is helpful for tables. 
	 * @param s The sting
	 * @param size The desired size of the string - eventually blanks are added.
	 * @return the string padded with blanks
	 */	
	public static String fillBlanks(String s, int size)
	{
			// Strings already at or above size are returned unpadded, never cut.
			return s + createString(' ', Math.max(0, size-s.length()));
	}

	/**
	 * returns a string of width characters with "..." as suffix.
	 * If String has not more characters than width then the String is returned
	 * as it is. Otherwise a substring is made and the 3 last characters are replaced with "...".
	 * @param str
	 * @param width
	 * @return a Short version of a string with width characters at the most.
	 */
	public static String getShortString(String str, int width)
    {
        if (str != null && str.length() > width)
        {
            // The result is exactly width characters including "..."; a width below 3 with a
            // longer string throws StringIndexOutOfBoundsException.
            return str.substring(0, width - 3) + "...";
        }
        else
            return str;
    }
	
	/**
	 * @return true if both char[] contain the same data false otherwise
	 */
    public static boolean equals(char[] password, char[] password2)
    {
        if (password == null && password2 == null)
        {
            return true;
        }
        if (password == null || password2 == null)
        {
            return false;
        }
        if (password.length != password2.length)
        {
            return false;
        }
        // The loop returns at the first differing char, so the run time depends on where the
        // arrays differ.
        for (int i = 0; i < password.length; i++)
        {
            if (password[i] != password2[i])
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Takes the string and removes everything but letters. 
     * Special characters will be converted to normal letters (e.g. äöü) or omitted
     * @param str
     * @return string which only contains a-zA-Z
     */
    public static String onlyLetters(String str)
    {
    	// Umlauts and sharp s are expanded before filtering so they survive as ASCII letters; all
    	// other non-ASCII letters are dropped.
    	final String fixedStr = str
    			.replace("\u00f6", "oe")
    			.replace("\u00d6", "OE")
    			.replace("\u00e4", "ae")
    			.replace("\u00c4", "AE")
    			.replace("\u00fc", "ue")
    			.replace("\u00dc", "UE")
    			.replace("\u00df", "ss")
    	;	
    	final StringBuffer buffy = new StringBuffer(fixedStr.length());
		for (int i = 0; i < fixedStr.length(); i++) {
			char c = fixedStr.charAt(i);
			if(Character.isLetter(c) && ((c>='a' && c<='z') || (c>='A' && c<='Z'))) buffy.append(c);
		}
		
    	return buffy.toString();
    }
    
    /**
     * check if all chars in the string are digits
     * @param str
     * @return true if the string is not empty and contains only digits
     */
    public static boolean hasOnlyDigits(String str) {
    	if(isEmpty(str)){    	
    		return false;
    	}
        for (char c : str.toCharArray()){
            if (!Character.isDigit(c)){
                return false;
            }
        }
        return true;
    }
    
    public static void sortIgnoreCase(List<String> list) {
        Collections.sort(list, new Comparator<String>()
        {
            @Override
            public int compare(String o1, String o2)
            {
            	// Nulls sort before all strings so lists with null entries can be sorted.
            	if(o1 == null && o2 == null)
            		return 0;
            	if(o1 == null)
            		return -1;
            	if(o2 == null)
            		return 1;
                return o1.compareToIgnoreCase(o2);
            }});
    }    
    
    /**
     * Checks if a string is not null and has only whitespaces. 
     * @param inputString
     * @return True if string is not null and only has white spaces, otherwise false.
     */
    public static boolean isBlank ( String inputString ){
        return inputString != null && inputString.trim().isEmpty();
    }
    
    /**
     * Checks if a string is not null and is not filled with white spaces only.
     */
    public static boolean isNotBlank(String inputString){
    	return !( inputString == null || inputString.trim().isEmpty() );
    }
    
	/**
	 * Removes some HTML tags from the passed string. This is mostly used to
	 * show warnings on real html controls.
	 * 
	 * @param s
	 *            The String from which we want to remove the tags
	 * @return The String without HTML tags
	 */
	public static String removeHTMLTags(String s) {
		if (isEmpty(s)) {
			return s;
		}
		String replaced = s;
		for (String tag : new String[] { "<html>", "</html>", "<br>" }) {
			// Each tag is used as a regular expression; the plain tags above contain no special
			// characters so they match literally. Matching is case-sensitive.
			replaced = replaced.replaceAll(tag, "");
		}
		return replaced;
	}
	
	/**
	 * Appends the object to the string if the object passed is not null.
	 * 
	 * @param sb
	 *            the string the object is appended to
	 * @param o
	 *            The object
	 */
	public static void appendIfNotNull(StringBuilder sb, Object o) {
		if (o != null) {
			sb.append(o);
		}
	}
	
	public static String trim(String s) {
		// Unlike notNull, null stays null here.
		return (s != null) ? s.trim() : null;
	}
}
