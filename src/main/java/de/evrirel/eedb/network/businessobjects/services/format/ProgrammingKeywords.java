package de.evrirel.eedb.network.businessobjects.services.format;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Reserved words of C and C++, the languages that code is generated in from service descriptions;
 * a service element must not be named like one of them.
 */
public final class ProgrammingKeywords {

	/**
	 * The list is unmodifiable, so add or remove throws UnsupportedOperationException. Lookups
	 * with contains are exact and case-sensitive: "Int" or "INT" is not a keyword. Each lookup
	 * walks the whole list.
	 */
	public static final Collection<String> keywords = Collections.unmodifiableList(Arrays.asList(
			"alignas", "alignof", "and", "and_eq", "asm", "auto", "bitand", "bitor", "bool", "break", "case",
			"catch", "char", "char16_t", "char32_t", "class", "compl", "const", "constexpr", "const_cast",
			"continue", "decltype", "default", "delete", "do", "double", "dynamic_cast", "else", "enum",
			"explicit", "export", "extern", "false", "float", "for", "friend", "goto", "if", "inline", "int",
			"long", "mutable", "namespace", "new", "noexcept", "not", "not_eq", "nullptr", "operator", "or",
			"or_eq", "private", "protected", "public", "register", "reinterpret_cast", "restrict", "return",
			"short", "signed", "sizeof", "static", "static_assert", "static_cast", "struct", "switch",
			"template", "this", "thread_local", "throw", "true", "try", "typedef", "typeid", "typename",
			"union", "unsigned", "using", "virtual", "void", "volatile", "wchar_t", "while", "xor", "xor_eq"));

	private ProgrammingKeywords() {
	}
}
