package de.evrirel.eedb.network.ui.dialog.fileshow;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Shows an image that can be zoomed in and out. It starts, and is reset, fitted into the given
 * area without enlarging a smaller image.
 */
public class ImageZoomPanel extends JPanel {

    /** Each zoom step enlarges or shrinks by this factor. */
    private static final double ZOOM_STEP = 1.25;

    private final Image image;
    private final Dimension fitSize;
    private double scale;

    /**
     * @param picture the image to show
     * @param fitSize the area the image is fitted into at start and on reset
     * @throws IOException if the image cannot be read
     */
    public ImageZoomPanel(URL picture, Dimension fitSize) throws IOException {
        // ImageIO.read returns null when no reader knows the format, hence the check below.
        this.image = ImageIO.read(picture);
        if (image == null) {
            throw new IOException("Unbekanntes Bildformat: " + picture);
        }
        this.fitSize = fitSize;
        resetSize();
    }

    public void increaseSize() {
        // Steps multiply: three steps in from 1.0 give 1.25^3, about 1.95. There is no upper or
        // lower limit.
        setScale(scale * ZOOM_STEP);
    }

    public void decreaseSize() {
        setScale(scale / ZOOM_STEP);
    }

    /**
     * Fits the image into the area again.
     */
    public void resetSize() {
        final double fitWidth = (double) fitSize.width / image.getWidth(null);
        final double fitHeight = (double) fitSize.height / image.getHeight(null);
        // Never above 1.0, so a smaller image keeps its size. An 800x600 image in a 400x400 area
        // gives min(0.5, 0.667) = 0.5, that is 400x300.
        setScale(Math.min(1.0, Math.min(fitWidth, fitHeight)));
    }

    private void setScale(double newScale) {
        scale = newScale;
        // The size is truncated to int and kept at least 1, so a very small scale still leaves one
        // pixel.
        setPreferredSize(new Dimension(Math.max(1, (int) (image.getWidth(null) * scale)),
                Math.max(1, (int) (image.getHeight(null) * scale))));
        // The surrounding scroll pane sizes its child from the preferred size when it lays out.
        invalidate();
        if (getParent() != null) {
            // Lays out the parent now, so the new size takes effect without waiting for the next
            // layout pass.
            getParent().validate();
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Drawn at the preferred size, not the panel's actual size, so a larger panel shows empty
        // space right and below.
        g.drawImage(image, 0, 0, getPreferredSize().width, getPreferredSize().height, this);
    }
}
