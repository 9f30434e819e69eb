/*
 * Stand-in for com.jgoodies.swing.util.UIFactory (JGoodies UIF), which no registry serves. Written
 * from the project's calls only: factory methods for labels, read-only fields and split panes.
 */
package com.jgoodies.swing.util;

import com.jgoodies.swing.ExtLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

public final class UIFactory {

    private UIFactory() {
    }

    /** A label in the bold default font. */
    public static JLabel createBoldLabel(String pText) {
        JLabel label = new JLabel(pText);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        return label;
    }

    /**
     * A bold label, larger than the default font.
     *
     * @param pSizeIncrement points added to the default label font size
     * @param pForeground the text colour
     * @param pAntiAliased whether the text is drawn anti-aliased
     */
    public static JLabel createBoldLabel(String pText, int pSizeIncrement, Color pForeground, boolean pAntiAliased) {
        JLabel label = new ExtLabel(pText, Font.BOLD, pSizeIncrement, pAntiAliased);
        label.setForeground(pForeground);
        return label;
    }

    /** A label in the plain default font. */
    public static JLabel createPlainLabel(String pText) {
        JLabel label = new JLabel(pText);
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        return label;
    }

    /** A read-only, transparent text area that looks like a label and wraps its lines at words. */
    public static JTextArea createMultilineLabel(String pText) {
        JTextArea area = new JTextArea(pText);
        area.setEditable(false);
        area.setFocusable(false);
        area.setOpaque(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setBorder(BorderFactory.createEmptyBorder());
        Font font = UIManager.getFont("Label.font");
        if (font != null) {
            area.setFont(font);
        }
        return area;
    }

    /** A text field that shows a value the user can select and copy but not change. */
    public static JTextField createReadOnlyTextField() {
        JTextField field = new JTextField();
        field.setEditable(false);
        return field;
    }

    /**
     * A split pane without borders around it and its divider.
     *
     * @param pOrientation JSplitPane.HORIZONTAL_SPLIT or JSplitPane.VERTICAL_SPLIT
     * @param pResizeWeight share of extra space given to the first component
     */
    public static JSplitPane createStrippedSplitPane(int pOrientation, Component pFirst, Component pSecond,
        double pResizeWeight) {
        JSplitPane splitPane = new JSplitPane(pOrientation, pFirst, pSecond);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setOneTouchExpandable(false);
        splitPane.setResizeWeight(pResizeWeight);
        return splitPane;
    }
}
