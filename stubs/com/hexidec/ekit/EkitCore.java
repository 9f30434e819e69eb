/*
 * Stand-in for com.hexidec.ekit.EkitCore (the Ekit HTML editor), which no registry serves. Written
 * from the project's calls only.
 *
 * An HTML text pane in a scroll pane, with a tool bar of format buttons (getToolBarFormat) and,
 * as ActionListener, the table and math commands that NameAndDescriptionPanel's own tool bar
 * buttons send: insertunicodemath, inserttable, edittable, editcell, inserttablerow,
 * inserttablecolumn, deletetablerow, deletetablecolumn.
 *
 * The format tool bar holds, by index: 0 bold, 1 italic, 2 underline, 3 separator,
 * 4 strike-through, 5 superscript, 6 subscript, 7 separator, 8 align left, 9 align centre,
 * 10 align right, 11 separator, 12 bulleted list, 13 numbered list, 14 separator, 15 line break,
 * 16 clear character formats. Button icons are read from /com/hexidec/ekit/icons/<Name>HK.png
 * (names: Bold, Italic, Underline, Strike, Superscript, Subscript, AlignLeft, AlignCenter,
 * AlignRight, UList, OList, Break, ClearFormats); a button without icon shows a short text.
 */
package com.hexidec.ekit;

import com.hexidec.ekit.component.JButtonNoFocus;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class EkitCore extends JPanel implements ActionListener {

    private static final String[] MATH_SYMBOLS = { "\u00b1", "\u00d7", "\u00f7", "\u2260", "\u2248", "\u2264",
        "\u2265", "\u221e", "\u221a", "\u2211", "\u220f", "\u222b", "\u2202", "\u2206", "\u2207", "\u2208",
        "\u2209", "\u2229", "\u222a", "\u2282", "\u2283", "\u2227", "\u2228", "\u00ac", "\u2200", "\u2203",
        "\u2192", "\u2190", "\u2194", "\u21d2", "\u21d4", "\u00b0", "\u2030", "\u03b1", "\u03b2", "\u03b3",
        "\u03b4", "\u03b5", "\u03bb", "\u00b5", "\u03c0", "\u03c3", "\u03c4", "\u03c6", "\u03c9", "\u03a9" };

    private static final Pattern BODY = Pattern.compile("(?is)<body[^>]*>(.*)</body>");

    private final JTextPane textPane = new JTextPane();

    private final HTMLEditorKit editorKit = new EditorKit();

    private Frame frame;

    public EkitCore() {
        super(new BorderLayout());
        textPane.setEditorKit(editorKit);
        textPane.setDocument(editorKit.createDefaultDocument());
        add(new JScrollPane(textPane), BorderLayout.CENTER);
    }

    /**
     * @param pFrame the owner of the editor's dialogs
     */
    public void setFrame(Frame pFrame) {
        frame = pFrame;
    }

    public JTextPane getTextPane() {
        return textPane;
    }

    /**
     * Replaces the text by the HTML (or plain text) given, in the same document, so listeners on
     * the document stay attached. Null clears the text.
     */
    public void setDocumentText(String pText) {
        textPane.setText(pText);
        textPane.setCaretPosition(0);
    }

    /**
     * @return the HTML between the body tags of the document
     */
    public String getDocumentBody() {
        String text = textPane.getText();
        Matcher matcher = BODY.matcher(text);
        return matcher.find() ? matcher.group(1).trim() : text;
    }

    /**
     * @param pShowing whether the tool bar is visible
     * @return a new tool bar of format buttons, laid out as the class comment lists
     */
    public JToolBar getToolBarFormat(boolean pShowing) {
        JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
        toolBar.setFloatable(false);
        toolBar.add(createButton(new StyledEditorKit.BoldAction(), "Bold", "B", "Bold"));
        toolBar.add(createButton(new StyledEditorKit.ItalicAction(), "Italic", "I", "Italic"));
        toolBar.add(createButton(new StyledEditorKit.UnderlineAction(), "Underline", "U", "Underline"));
        toolBar.addSeparator();
        toolBar.add(createButton(new ToggleAction("strike", StyleConstants.StrikeThrough), "Strike", "S",
            "Strike through"));
        toolBar.add(createButton(new ToggleAction("superscript", StyleConstants.Superscript), "Superscript", "x\u00b2",
            "Superscript"));
        toolBar.add(createButton(new ToggleAction("subscript", StyleConstants.Subscript), "Subscript", "x\u2082",
            "Subscript"));
        toolBar.addSeparator();
        toolBar.add(createButton(new StyledEditorKit.AlignmentAction("left", StyleConstants.ALIGN_LEFT), "AlignLeft",
            "L", "Align left"));
        toolBar.add(createButton(new StyledEditorKit.AlignmentAction("center", StyleConstants.ALIGN_CENTER),
            "AlignCenter", "C", "Align centre"));
        toolBar.add(createButton(new StyledEditorKit.AlignmentAction("right", StyleConstants.ALIGN_RIGHT),
            "AlignRight", "R", "Align right"));
        toolBar.addSeparator();
        toolBar.add(createButton(new HTMLEditorKit.InsertHTMLTextAction("ul", "<ul><li></li></ul>", HTML.Tag.BODY,
            HTML.Tag.UL), "UList", "\u2022", "Bulleted list"));
        toolBar.add(createButton(new HTMLEditorKit.InsertHTMLTextAction("ol", "<ol><li></li></ol>", HTML.Tag.BODY,
            HTML.Tag.OL), "OList", "1.", "Numbered list"));
        toolBar.addSeparator();
        toolBar.add(createButton(new BreakAction(), "Break", "\u21b5", "Line break"));
        toolBar.add(createButton(new ClearFormatsAction(), "ClearFormats", "\u2205", "Clear formats"));
        toolBar.setVisible(pShowing);
        return toolBar;
    }

    private JButtonNoFocus createButton(Action pAction, String pIconName, String pText, String pToolTip) {
        JButtonNoFocus button = new JButtonNoFocus();
        button.setAction(pAction);
        URL url = EkitCore.class.getResource("/com/hexidec/ekit/icons/" + pIconName + "HK.png");
        if (url != null) {
            button.setIcon(new ImageIcon(url));
            button.setText(null);
        } else {
            button.setText(pText);
        }
        button.setToolTipText(pToolTip);
        return button;
    }

    // Commands *************************************************************

    @Override
    public void actionPerformed(ActionEvent pEvent) {
        // Only the eight commands below are handled; any other command does nothing in this stub,
        // unlike Ekit's EkitCore, whose actionPerformed also handles its document, edit and view
        // commands.
        String command = pEvent.getActionCommand();
        try {
            if ("insertunicodemath".equals(command)) {
                insertMathSymbol();
            } else if ("inserttable".equals(command)) {
                insertTable();
            } else if ("edittable".equals(command)) {
                editTable();
            } else if ("editcell".equals(command)) {
                editCell();
            } else if ("inserttablerow".equals(command)) {
                insertTableRow();
            } else if ("inserttablecolumn".equals(command)) {
                insertTableColumn();
            } else if ("deletetablerow".equals(command)) {
                deleteTableRow();
            } else if ("deletetablecolumn".equals(command)) {
                deleteTableColumn();
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        textPane.requestFocusInWindow();
    }

    private void insertMathSymbol() {
        Object symbol = JOptionPane.showInputDialog(frame, "Symbol:", "Insert math symbols",
            JOptionPane.PLAIN_MESSAGE, null, MATH_SYMBOLS, MATH_SYMBOLS[0]);
        if (symbol != null) {
            textPane.replaceSelection(symbol.toString());
        }
    }

    private void insertTable() {
        JSpinner rows = new JSpinner(new SpinnerNumberModel(2, 1, 100, 1));
        JSpinner columns = new JSpinner(new SpinnerNumberModel(2, 1, 50, 1));
        JPanel panel = new JPanel(new GridLayout(2, 2, 4, 4));
        panel.add(new JLabel("Rows:"));
        panel.add(rows);
        panel.add(new JLabel("Columns:"));
        panel.add(columns);
        if (JOptionPane.showConfirmDialog(frame, panel, "Create table", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        StringBuilder html = new StringBuilder("<table border=\"1\" cellpadding=\"2\" cellspacing=\"0\" width=\"100%\">");
        for (int r = 0; r < ((Integer) rows.getValue()).intValue(); r++) {
            html.append("<tr>").append(cells(((Integer) columns.getValue()).intValue())).append("</tr>");
        }
        html.append("</table>");
        Action insert = new HTMLEditorKit.InsertHTMLTextAction("table", html.toString(), HTML.Tag.BODY,
            HTML.Tag.TABLE);
        insert.actionPerformed(new ActionEvent(textPane, ActionEvent.ACTION_PERFORMED, "inserttable"));
    }

    private void editTable() {
        Element table = findEnclosing(HTML.Tag.TABLE);
        if (table != null) {
            editAttributes(table, "Edit table", HTML.Attribute.BORDER, HTML.Attribute.CELLPADDING,
                HTML.Attribute.CELLSPACING, HTML.Attribute.WIDTH, HTML.Attribute.BGCOLOR);
        }
    }

    private void editCell() {
        Element cell = findEnclosingCell();
        if (cell != null) {
            editAttributes(cell, "Edit cell", HTML.Attribute.WIDTH, HTML.Attribute.ALIGN, HTML.Attribute.VALIGN,
                HTML.Attribute.BGCOLOR);
        }
    }

    private void insertTableRow() throws BadLocationException, IOException {
        Element row = findEnclosing(HTML.Tag.TR);
        if (row != null) {
            getHTMLDocument().insertAfterEnd(row, "<tr>" + cells(row.getElementCount()) + "</tr>");
        }
    }

    private void insertTableColumn() throws BadLocationException, IOException {
        Element cell = findEnclosingCell();
        if (cell == null) {
            return;
        }
        int index = indexInParent(cell);
        Element table = cell.getParentElement().getParentElement();
        for (int r = 0; r < table.getElementCount(); r++) {
            Element row = table.getElement(r);
            if (row.getElementCount() > 0) {
                Element target = row.getElement(Math.min(index, row.getElementCount() - 1));
                getHTMLDocument().insertAfterEnd(target, "<td></td>");
            }
        }
    }

    private void deleteTableRow() {
        Element row = findEnclosing(HTML.Tag.TR);
        if (row == null) {
            return;
        }
        Element table = row.getParentElement();
        getHTMLDocument().removeElement(table.getElementCount() > 1 ? row : table);
    }

    private void deleteTableColumn() {
        Element cell = findEnclosingCell();
        if (cell == null) {
            return;
        }
        int index = indexInParent(cell);
        Element row = cell.getParentElement();
        Element table = row.getParentElement();
        if (row.getElementCount() <= 1) {
            // the last column goes with the table
            getHTMLDocument().removeElement(table);
            return;
        }
        for (int r = table.getElementCount() - 1; r >= 0; r--) {
            Element current = table.getElement(r);
            if (index < current.getElementCount()) {
                getHTMLDocument().removeElement(current.getElement(index));
            }
        }
    }

    // Helpers **************************************************************

    private HTMLDocument getHTMLDocument() {
        return (HTMLDocument) textPane.getDocument();
    }

    private static String cells(int pCount) {
        StringBuilder cells = new StringBuilder();
        for (int c = 0; c < pCount; c++) {
            cells.append("<td></td>");
        }
        return cells.toString();
    }

    private static int indexInParent(Element pElement) {
        Element parent = pElement.getParentElement();
        for (int i = 0; i < parent.getElementCount(); i++) {
            if (parent.getElement(i) == pElement) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the innermost element with the tag around the caret, or null
     */
    private Element findEnclosing(HTML.Tag pTag) {
        Element element = getHTMLDocument().getCharacterElement(textPane.getCaretPosition());
        while (element != null) {
            if (element.getAttributes().getAttribute(StyleConstants.NameAttribute) == pTag) {
                return element;
            }
            element = element.getParentElement();
        }
        return null;
    }

    private Element findEnclosingCell() {
        Element element = getHTMLDocument().getCharacterElement(textPane.getCaretPosition());
        while (element != null) {
            Object name = element.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (name == HTML.Tag.TD || name == HTML.Tag.TH) {
                return element;
            }
            element = element.getParentElement();
        }
        return null;
    }

    /**
     * Lets the user edit the attributes of the element; an emptied field removes the attribute.
     */
    private void editAttributes(Element pElement, String pTitle, HTML.Attribute... pAttributes) {
        JTextField[] fields = new JTextField[pAttributes.length];
        JPanel panel = new JPanel(new GridLayout(pAttributes.length, 2, 4, 4));
        AttributeSet attributes = pElement.getAttributes();
        for (int i = 0; i < pAttributes.length; i++) {
            Object value = attributes.getAttribute(pAttributes[i]);
            fields[i] = new JTextField(value == null ? "" : value.toString(), 12);
            panel.add(new JLabel(pAttributes[i].toString() + ":"));
            panel.add(fields[i]);
        }
        if (JOptionPane.showConfirmDialog(frame, panel, pTitle, JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        for (int i = 0; i < pAttributes.length; i++) {
            ((EditorDocument) getHTMLDocument()).setElementAttribute(pElement, pAttributes[i],
                fields[i].getText().trim());
        }
    }

    // Editor parts *********************************************************

    /** An HTML kit whose documents let the editor change element attributes. */
    private static final class EditorKit extends HTMLEditorKit {

        @Override
        public javax.swing.text.Document createDefaultDocument() {
            StyleSheet styles = new StyleSheet();
            styles.addStyleSheet(getStyleSheet());
            EditorDocument document = new EditorDocument(styles);
            document.setParser(getParser());
            document.setAsynchronousLoadPriority(-1);
            return document;
        }
    }

    private static final class EditorDocument extends HTMLDocument {

        EditorDocument(StyleSheet pStyles) {
            super(pStyles);
        }

        /**
         * Sets or, for an empty value, removes an attribute of the element and tells the views.
         */
        void setElementAttribute(Element pElement, HTML.Attribute pName, String pValue) {
            writeLock();
            try {
                MutableAttributeSet attributes = (MutableAttributeSet) pElement.getAttributes();
                if (pValue.length() == 0) {
                    attributes.removeAttribute(pName);
                } else {
                    attributes.addAttribute(pName, pValue);
                }
                DefaultDocumentEvent event = new DefaultDocumentEvent(pElement.getStartOffset(),
                    pElement.getEndOffset() - pElement.getStartOffset(), DocumentEvent.EventType.CHANGE);
                event.end();
                fireChangedUpdate(event);
            } finally {
                writeUnlock();
            }
        }
    }

    /** Switches a boolean character attribute on or off for the selection. */
    private static final class ToggleAction extends StyledEditorKit.StyledTextAction {

        private final Object attribute;

        ToggleAction(String pName, Object pAttribute) {
            super(pName);
            attribute = pAttribute;
        }

        @Override
        public void actionPerformed(ActionEvent pEvent) {
            javax.swing.JEditorPane editor = getEditor(pEvent);
            if (editor != null) {
                AttributeSet current = getStyledEditorKit(editor).getInputAttributes();
                SimpleAttributeSet change = new SimpleAttributeSet();
                change.addAttribute(attribute, Boolean.valueOf(!Boolean.TRUE.equals(current.getAttribute(attribute))));
                setCharacterAttributes(editor, change, false);
            }
        }
    }

    /** Inserts a line break at the caret. */
    private static final class BreakAction extends StyledEditorKit.StyledTextAction {

        BreakAction() {
            super("break");
        }

        @Override
        public void actionPerformed(ActionEvent pEvent) {
            javax.swing.JEditorPane editor = getEditor(pEvent);
            if (editor != null) {
                HTMLEditorKit kit = (HTMLEditorKit) editor.getEditorKit();
                try {
                    kit.insertHTML((HTMLDocument) editor.getDocument(), editor.getCaretPosition(), "<br>", 0, 0,
                        HTML.Tag.BR);
                } catch (BadLocationException e) {
                    throw new IllegalStateException(e);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Removes all character formats from the selection. */
    private static final class ClearFormatsAction extends StyledEditorKit.StyledTextAction {

        ClearFormatsAction() {
            super("clearformats");
        }

        @Override
        public void actionPerformed(ActionEvent pEvent) {
            javax.swing.JEditorPane editor = getEditor(pEvent);
            if (editor != null) {
                setCharacterAttributes(editor, SimpleAttributeSet.EMPTY, true);
            }
        }
    }
}
