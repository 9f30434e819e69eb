/*
 * Shared, ready-made check instances: five regex name checks built as anonymous subclasses, the
 * two uniqueness checks, and three keyword checks that differ only in how they split a name.
 * String.matches needs the whole name to match, so a regex check passes only when the entire name
 * fits its pattern.
 */
package de.evrirel.eedb.network.businessobjects.services.format;

import de.evrirel.eedb.network.factory.Factory;

public class ServiceNameCheckRepository {

	/**
	 * Letters and digits only; an underscore or any other symbol fails.
	 */
	public static final String PATTERN_COMMON = "\\b[a-zA-Z0-9]*\\b"; 
	/**
	 * For example, getValue matches but getURL does not, because each capital must be followed by
	 * at least one lower-case letter.
	 */
	public static final String PATTERN_LOWER_CAMEL_CASE = "\\b[a-z]+(?:[A-Z][a-z]+)*\\b"; //lowerCamelCase
	/**
	 * For example, PortNumber matches, but a lone capital such as A fails.
	 */
	public static final String PATTERN_UPPER_CAMEL_CASE = "\\b(?:[A-Z][a-z]+)+\\b"; //UpperCamelCase
	/**
	 * Capitals followed by optional trailing digits: CAN2 matches, but CAN2B does not.
	 */
	public static final String PATTERN_EXT_UPPER_CASE = "\\b[A-Z]+[0-9]*\\b"; //EXTUPPERCASE
	/**
	 * For example, MAX_SPEED matches, while a digit or a doubled underscore fails.
	 */
	public static final String PATTERN_SCREAMING_SNAKE_CASE = "\\b[A-Z]+(?:_[A-Z]+)*\\b"; //SCREAMING_SNAKE_CASE
 	
	public static AbstractServiceNameCheck CHECK_COMMON = new AbstractServiceNameCheck("Valid Symbols") {
		
		@Override
		public boolean isValid(Factory fct, String name) {
			return (name != null) && name.matches(PATTERN_COMMON);
		}
	};
	
	public static AbstractServiceNameCheck CHECK_EXTUPPERCASE = new AbstractServiceNameCheck("ExternalUpperCase") {
		
		@Override
		public boolean isValid(Factory fct, String name) {
			return (name != null) && name.matches(PATTERN_EXT_UPPER_CASE);
		}
	};
	
	public static AbstractServiceNameCheck CHECK_UPPERCAMELCASE = new AbstractServiceNameCheck("UpperCamelCase") {
		
		@Override
		public boolean isValid(Factory fct, String name) {
			return (name != null) && name.matches(PATTERN_UPPER_CAMEL_CASE);
		}
	};
	
	public static AbstractServiceNameCheck CHECK_LOWERCAMELCASE = new AbstractServiceNameCheck("lowerCamelCase") {
		
		@Override
		public boolean isValid(Factory fct, String name) {
			return (name != null) && (name.matches(PATTERN_LOWER_CAMEL_CASE));
		}
	};
		
	public static AbstractServiceNameCheck CHECK_SCREAMING_SNAKE_CASE = new AbstractServiceNameCheck("SCREAMING_SNAKE_CASE") {
	
		@Override
		public boolean isValid(Factory fct, String name) {
			return (name != null) && (name.matches(PATTERN_SCREAMING_SNAKE_CASE));
		}
	};
	
	public static ServiceUniqueElementsCheck CHECK_UNIQUE_ELEMENT = new ServiceUniqueElementsCheck("CHECK_UNIQUE_ELEMENTS");
	
	public static ServiceUniqueIdentifierCheck CHECK_UNIQUE_IDENTIFIER = new ServiceUniqueIdentifierCheck("CHECK_UNIQUE_IDENTIFIER");
	
	/**
	 * These three share the keyword list and the display name and differ only in split strategy.
	 */
	public static AbstractServiceNameCheck CHECK_PROGRAMMINGKEYWORDS_CAMEL = new ServiceKeywordNameCheck("Programming Keywords", ProgrammingKeywords.keywords, ServiceKeywordNameCheck.SPLIT_STRATEGY.CAMEL);
	public static AbstractServiceNameCheck CHECK_PROGRAMMINGKEYWORDS_SNAKE = new ServiceKeywordNameCheck("Programming Keywords", ProgrammingKeywords.keywords, ServiceKeywordNameCheck.SPLIT_STRATEGY.SNAKE);
	public static AbstractServiceNameCheck CHECK_PROGRAMMINGKEYWORDS_SIMPLE = new ServiceKeywordNameCheck("Programming Keywords", ProgrammingKeywords.keywords, ServiceKeywordNameCheck.SPLIT_STRATEGY.NOSPLIT);
}
