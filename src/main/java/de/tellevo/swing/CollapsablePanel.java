/*
 * Panel with a clickable arrow and a titled separator as its header, above a content panel that is
 * shown only while expanded. Clicking the arrow, setSelection or toggleSelection flips the state
 * and shows or hides the content. When a split pane is attached, the panel also moves that pane's
 * divider, to the header height when collapsed or to the content height plus the header when
 * expanded. CollapsablePanelList attaches the split pane that holds this panel above the next one.
 */
package de.tellevo.swing;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.ModelPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class CollapsablePanel extends JPanel {

    private boolean    selected;

    private JPanel     contentPanel;

    private ArrowPanel arrowPanel;

    private JComponent seperator;

    private String     title;

    private JSplitPane splitPane;

    /**
     * Divider position used when expanded: content height plus offsetHeight.
     */
    private int        defaultHeight;

    /**
     * Header height, taken from the taller of the arrow and the separator; it is the divider
     * position used when collapsed.
     */
    private final int  offsetHeight;

    public CollapsablePanel(String title, JPanel panel) {
        super(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:pref:NONE"), ColumnSpec.decode("fill:default:grow(1.0)") },
                             new RowSpec[] { RowSpec.decode("fill:pref:NONE"), FormFactory.RELATED_GAP_ROWSPEC,
                                            RowSpec.decode("fill:default:grow(1.0)") }));
        this.title = title;
        selected = false;
        arrowPanel = new ArrowPanel();

        seperator = ModelPanel.createBlueSeparator(this.title);

        contentPanel = panel;
        // Must be set before setDefaultHeight below, which adds it. For example, the arrow's 20
        // and a separator of 18 give 20.
        offsetHeight = (int) (arrowPanel.getPreferredSize().getHeight() < seperator.getPreferredSize().getHeight() ? seperator.getPreferredSize().getHeight() : arrowPanel.getPreferredSize().getHeight());

        setDefaultHeight((int) panel.getPreferredSize().getHeight());

        add(arrowPanel, new CellConstraints(1, 1));
        add(seperator, new CellConstraints(2, 1));
        add(contentPanel, new CellConstraints(1, 3, 2, 1));

        // Starts collapsed; no split pane is attached yet, so no divider moves.
        contentPanel.setVisible(selected);
    }

    public void setSelection(boolean selection) {
        // Toggles only on a real change, so repeated calls with the same value do nothing.
        if (selection != selected) {
            toggleSelection();
        }
    }

    public void toggleSelection() {
        selected = !selected;
        contentPanel.setVisible(selected);
        // The divider is moved before revalidating, and the arrow is repainted last because its
        // image depends on selected.
        updateDividerLocation();
        validate();
        arrowPanel.repaint();
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    @SuppressWarnings("null")
    private void updateDividerLocation() {
        if (splitPane != null) {
            if (selected) {
                splitPane.setDividerLocation(defaultHeight);
            } else {
                splitPane.setDividerLocation(offsetHeight);
            }
        }
    }

    /**
     * CollapsablePanelList sets this for every panel except the last one. Without it, toggling
     * shows or hides the content but leaves the dividers alone.
     */
    public void setSplitPaneForRezize(JSplitPane splitPane) {
        this.splitPane = splitPane;
    }

    /**
     * Adds the header height, so content 150 with header 20 puts the expanded divider at 170. The
     * divider is reapplied for the current state.
     */
    public void setDefaultHeight(int height) {
        defaultHeight = height + offsetHeight;
        updateDividerLocation();
    }

    public JSplitPane getSplitPaneForRezize() {
        return splitPane;
    }

    private class ArrowPanel extends JPanel implements MouseListener {

        private BufferedImage open;
        private BufferedImage closed;
        /**
         * Horizontal offset of the arrow image from the panel's left edge.
         */
        final int             PAD = 5;

        public ArrowPanel() {
            super();
            addMouseListener(this);
            setPreferredSize(new Dimension(30, 20));
            createImages();
        }

        /**
         * Draws two 24x24 images. The open one has its apex at the top (6,7), the closed one its
         * apex at the bottom (6,12). The images have no alpha channel, so each is first filled
         * with the panel background.
         */
        private void createImages() {

            int w = 24;
            int h = 24;
            open = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = open.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setPaint(getBackground());
            g2.fillRect(0, 0, w, h);
            int[] x = new int[] { 1, 6, 11 };
            int[] y = new int[] { 12, 7, 12 };
            Polygon p = new Polygon(x, y, 3);
            g2.setPaint(Color.black);
            g2.fill(p);
            g2.setPaint(Color.black);
            g2.draw(p);
            g2.dispose();

            closed = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            g2 = closed.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setPaint(getBackground());
            g2.fillRect(0, 0, w, h);
            x = new int[] { 1, 6, 11 };
            y = new int[] { 7, 12, 7 };

            p = new Polygon(x, y, 3);
            g2.setPaint(Color.black);
            g2.fill(p);
            g2.setPaint(Color.black);
            g2.draw(p);
            g2.dispose();
        }

        @Override
        protected void paintComponent(Graphics g) {

            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // draw the Image
            int h = getHeight();
            if (selected) {
                // The image is scaled to a square of the panel height and drawn PAD pixels from
                // the left, so the default 20-pixel height gives 20x20.
                g2.drawImage(open, PAD, 0, h, h, this);
            } else {
                g2.drawImage(closed, PAD, 0, h, h, this);
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Any click on the arrow toggles the panel.
            toggleSelection();
        }

        @Override
        public void mouseEntered(MouseEvent e) {

        }

        @Override
        public void mouseExited(MouseEvent e) {

        }

        @Override
        public void mousePressed(MouseEvent e) {

        }

        @Override
        public void mouseReleased(MouseEvent e) {

        }
    }
}
