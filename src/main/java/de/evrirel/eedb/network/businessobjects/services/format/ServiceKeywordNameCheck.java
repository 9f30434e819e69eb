/*
 * Flags names that contain a reserved keyword. The name is split into parts by the chosen
 * strategy, and each part is compared against the keyword collection, ignoring case. check reports
 * the first keyword found in a NAMECHECK_INVALID_KEYWORD warning, while isValid gives the same
 * verdict as a boolean. The keywords and the split strategy are fixed at construction.
 */
package de.evrirel.eedb.network.businessobjects.services.format;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.factory.Factory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ServiceKeywordNameCheck extends AbstractServiceNameCheck {
    /**
     * NOSPLIT compares the whole name, CAMEL cuts before each ASCII capital letter, and SNAKE cuts
     * at underscores and hyphens.
     */
    public enum SPLIT_STRATEGY {
        NOSPLIT,
        CAMEL,
        SNAKE
    }

    private Collection<String> keywords;
    private SPLIT_STRATEGY strategy;

    public ServiceKeywordNameCheck(String _name, Collection<String> _keywords, SPLIT_STRATEGY _strat) {
        super(_name);
        this.keywords = _keywords;
        this.strategy = _strat;
    }

    @Override
    public boolean isValid(Factory fct, String elementName) {
        if ((elementName == null) || (elementName.isEmpty())) {
            return false;
        } else {
            final List<String> parts = split(elementName);
            final String foundKey = multimatch(parts, keywords);
            if (foundKey != null) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Overrides the base check so the warning can name the matched keyword. It does not call
     * isValid, so the two methods must be changed together to keep the same verdict.
     */
    @Override
    public ServiceWarning check(Factory fct, INameable element) {
        if ((element == null) || (element.getName() == null) || (element.getName().isEmpty())) {
            return new ServiceWarning(ServiceWarning.ServiceWarningType.NAMECHECK_EMPTY, null, element);
        } else {
            final List<String> parts = split(element.getName());
            final String foundKey = multimatch(parts, keywords);
            if (foundKey != null) {
                return new ServiceWarning(ServiceWarning.ServiceWarningType.NAMECHECK_INVALID_KEYWORD, new Object[]{element.getName(), foundKey, name, element.getClass().getSimpleName()}, element);
            }
            return null;
        }
    }

    /**
     * Parts form the outer loop, so the result matches the earliest possible part, with ties among
     * keywords settled by the collection's iteration order. The keyword is returned as stored, not
     * in the part's casing.
     */
    public String multimatch(List<String> parts, Collection<String> keywords) {
        for (final String part : parts) {
            for (final String keyword : keywords) {
                if (part.equalsIgnoreCase(keyword)) {
                    return keyword;
                }
            }
        }

        return null;
    }

    public List<String> split(String name)
    {
        switch (strategy) {
            case NOSPLIT:
                return Collections.singletonList(name);
            case SNAKE:
                return splitSnake(name);
            case CAMEL:
                return splitCamel(name);
            default:
                // A null strategy makes the switch itself throw a NullPointerException before any
                // case is reached.
                return null;
        }
    }

    /**
     * Example: getPortNumber is cut at index 3 (P) and index 7 (N), giving get, Port and Number.
     */
    private static List<String> splitCamel(String name) {
        final List<String> list = new ArrayList<>();
        if ((name == null) || (name.isEmpty())) {
            return list;
        } else {
            int lastSplit = 0;
            // Starting at index 1 means a leading capital does not produce an empty first part.
            for (int i = 1; i < name.length(); i++) {
                if ((name.charAt(i) >= 'A') && (name.charAt(i) <= 'Z')) {
                    list.add(name.substring(lastSplit, i));
                    lastSplit = i;
                }
            }
            if (lastSplit != name.length() - 1) {
                list.add(name.substring(lastSplit, name.length()));
            }
            return list;
        }
    }

    /**
     * Example: MAX_SPEED is cut at the underscore at index 3, giving MAX and SPEED.
     */
    private static List<String> splitSnake(String name) {
        final List<String> list = new ArrayList<>();
        if ((name == null) || (name.isEmpty())) {
            return list;
        } else {
            int lastSplit = 0;
            for (int i = 1; i < name.length(); i++) {
                if ((name.charAt(i) == '_') || (name.charAt(i) == '-')) {
                    // After the first cut, lastSplit holds the separator's index, so adding 1
                    // leaves the separator out. Before any cut, the part starts at 0.
                    list.add(name.substring((lastSplit > 0) ? (lastSplit + 1) : 0, i));
                    lastSplit = i;
                }
            }
            if (lastSplit != name.length() - 1) {
                list.add(name.substring((lastSplit > 0) ? (lastSplit + 1) : 0, name.length()));
            }
            return list;
        }
    }

}
