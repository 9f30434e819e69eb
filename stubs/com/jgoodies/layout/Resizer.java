/*
 * Stand-in for com.jgoodies.layout.Resizer (JGoodies UIF), which no registry serves. Written from
 * the project's calls only: widens or heightens a component's preferred size until its height is
 * a fixed ratio of its width, so dialogs get pleasant proportions whatever their content.
 */
package com.jgoodies.layout;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JComponent;

public final class Resizer {

    /** Height three quarters of the width. */
    public static final Resizer DEFAULT = new Resizer(0.75f);

    /** Height equal to the width. */
    public static final Resizer ONE2ONE = new Resizer(1.0f);

    /** Height 1/sqrt(2) of the width, the proportions of an A4 sheet on its side. */
    public static final Resizer SQRT = new Resizer((float) (1.0 / Math.sqrt(2.0)));

    private final float ratio;

    /**
     * @param pRatio the height as a share of the width
     */
    public Resizer(float pRatio) {
        ratio = pRatio;
    }

    /**
     * Enlarges the preferred size of the component, never shrinking it, to the resizer's ratio.
     */
    public void resize(JComponent pComponent) {
        pComponent.setPreferredSize(proportioned(pComponent.getPreferredSize()));
    }

    /**
     * Like resize, for the content of a dialog: the result is kept within the screen's usable
     * area.
     */
    public void resizeDialogContent(JComponent pComponent) {
        Dimension size = proportioned(pComponent.getPreferredSize());
        if (!GraphicsEnvironment.isHeadless()) {
            Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            size.width = Math.min(size.width, screen.width);
            size.height = Math.min(size.height, screen.height);
        }
        pComponent.setPreferredSize(size);
    }

    private Dimension proportioned(Dimension pSize) {
        int width = pSize.width;
        int height = pSize.height;
        if (height < Math.round(width * ratio)) {
            height = Math.round(width * ratio);
        } else {
            width = Math.round(height / ratio);
        }
        return new Dimension(width, height);
    }
}
