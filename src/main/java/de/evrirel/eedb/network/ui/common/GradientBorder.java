package de.evrirel.eedb.network.ui.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.border.AbstractBorder;

/**
 * Border that fills the component with a gradient running from the first colour at the left edge
 * to the second at the right edge; the children are painted over it. It takes no space.
 */
public class GradientBorder extends AbstractBorder {

    private final Color startColor;
    private final Color endColor;

    public GradientBorder(Color startColor, Color endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        final Graphics2D g2 = (Graphics2D) g;
        final Paint oldPaint = g2.getPaint();
        // Both points share y, so the colour changes only across the width. At x 0 and width 200,
        // the start colour is at 0 and the end colour at 200.
        g2.setPaint(new GradientPaint(x, y, startColor, x + width, y, endColor));
        g2.fillRect(x, y, width, height);
        // The earlier paint is restored, since the same Graphics goes on to paint the component
        // and its children.
        g2.setPaint(oldPaint);
    }
}
