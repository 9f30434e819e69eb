/*
 * Table filter header in which every column filter tests the cell's text with
 * ElementCache.matchesFilter instead of the library's usual expression parsing. createParserModel
 * supplies a ParserModel that builds one RegexParser for each filter editor. Each parser remembers
 * the editor's model column so that its RowFilter can read that column from every row.
 */
package de.evrirel.eedb.network.ui.can.panels;

import de.evrirel.eedb.network.ui.tree.ElementCache;

import java.text.Format;
import java.text.ParseException;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.RowFilter;

import net.coderazzi.filters.IParser;
import net.coderazzi.filters.gui.AutoChoices;
import net.coderazzi.filters.gui.IFilterEditor;
import net.coderazzi.filters.gui.ParserModel;
import net.coderazzi.filters.gui.TableFilterHeader;
import net.coderazzi.filters.parser.Parser;

/**
 * Regex fuer die Filterung in den Tabellen.
 */
public class RegexTableFilterHeader extends TableFilterHeader {

    // Dieser Parser installiert einen Regex
    private static class RegexParser extends Parser {
        private int myModelIndex;

        public RegexParser(Format format, Comparator classComparator, Comparator<String> stringComparator, boolean ignoreCase, int modelIndex) {
            super(format, classComparator, stringComparator, ignoreCase, modelIndex);
            // Kept in this class so the anonymous RowFilter can read the column without relying on
            // the parent's fields.
            myModelIndex = modelIndex;
        }

        @SuppressWarnings("rawtypes")
        @Override
        public RowFilter parseText(final String expression) throws ParseException {
            // The format and comparators given to the constructor are not used here. A row is kept
            // only if its cell is not null and its toString() text matches the typed expression,
            // so rows with empty (null) cells are always hidden while a filter is set.
            return new RowFilter() {
                @Override
                public boolean include(Entry pEntry) {
                    Object value = pEntry.getValue(myModelIndex);
                    if (value != null) {
                        return ElementCache.matchesFilter(value.toString(), expression);
                    } else {
                        return false;
                    }
                }
            };
        }
    }

    public RegexTableFilterHeader(JTable table, AutoChoices mode) {
        super(table, createParserModel(), mode);
    }

    public RegexTableFilterHeader(JTable table) {
        super(table, createParserModel());
    }

    private static ParserModel createParserModel() {
        ParserModel parserModel = new ParserModel() {
            public IParser createParser(IFilterEditor editor) {
                boolean ignoreCase = editor.isIgnoreCase();
                Class<?> cl = editor.getModelClass();
                // String columns get no format and therefore no comparator; other columns use the
                // editor's format and comparator.
                Format fmt = (cl == String.class) ? null : editor.getFormat();
                Comparator<?> cmp = fmt == null ? null : editor.getComparator();
                // A case-insensitive string comparator is passed to the parent whatever the
                // editor's ignoreCase setting is.
                Comparator<String> myComp = new Comparator<String>() {
                    public int compare(String o1, String o2) {
                        return o1.compareToIgnoreCase(o2);
                    }
                };
                return new RegexParser(fmt, cmp, myComp, ignoreCase, editor.getModelIndex());
            }
        };
        return parserModel;
    }


}
