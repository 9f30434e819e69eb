/*
 * Stand-in for com.jgoodies.swing.panels.GradientBackgroundPanel (JGoodies UIF), which no registry
 * serves. Written from the project's calls only: a panel whose background runs from the panel
 * colour at the top to white at the bottom.
 */
package com.jgoodies.swing.panels;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class GradientBackgroundPanel extends JPanel {

    public GradientBackgroundPanel() {
        setOpaque(true);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setPaint(new GradientPaint(0, 0, getBackground(), 0, getHeight(), Color.WHITE));
            g2.fillRect(0, 0, getWidth(), getHeight());
        } finally {
            g2.dispose();
        }
    }
}
