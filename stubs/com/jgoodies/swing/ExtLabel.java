/*
 * Stand-in for com.jgoodies.swing.ExtLabel (JGoodies UIF), which no registry serves. Written from
 * the project's calls only: a label with its own font style and size and optionally anti-aliased
 * text.
 */
package com.jgoodies.swing;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

public class ExtLabel extends JLabel {

    private final boolean antiAliased;

    /**
     * @param pText the text
     * @param pStyle the font style, a Font constant such as Font.BOLD or Font.ITALIC
     * @param pSizeIncrement points added to the default label font size
     * @param pAntiAliased whether the text is drawn anti-aliased
     */
    public ExtLabel(String pText, int pStyle, int pSizeIncrement, boolean pAntiAliased) {
        super(pText);
        antiAliased = pAntiAliased;
        Font font = getFont();
        setFont(font.deriveFont(pStyle, font.getSize2D() + pSizeIncrement));
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (antiAliased) {
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                super.paintComponent(g2);
            } finally {
                g2.dispose();
            }
        } else {
            super.paintComponent(g);
        }
    }
}
