package de.evrirel.eedb.network.ui.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;

/**
 * Draws the memory history as a chart: time from left to right, memory from the bottom up to the
 * maximum heap. The used memory is drawn in red, the total memory in blue and the maximum as the
 * top line.
 */
@SuppressWarnings("serial")
public class MemoryUsagePanel extends JPanel {

    private static final int MARGIN = 30;
    private static final long MEGABYTE = 1024 * 1024;

    private final HashMap<Long, Long> used;
    private final HashMap<Long, Long> total;
    private final long max;

    /**
     * @param used used bytes by time in milliseconds
     * @param total total heap bytes by time in milliseconds
     * @param max maximum heap size in bytes
     */
    public MemoryUsagePanel(HashMap<Long, Long> used, HashMap<Long, Long> total, long max) {
        this.used = used;
        this.total = total;
        this.max = max;
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(600, 300));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        final int width = getWidth() - 2 * MARGIN;
        final int height = getHeight() - 2 * MARGIN;
        // Both series' times are merged to give one shared time axis. Duplicates do no harm
        // because only the first and last times are used.
        final List<Long> times = new ArrayList<Long>(total.keySet());
        times.addAll(used.keySet());
        Collections.sort(times);

        g.setColor(Color.BLACK);
        g.drawRect(MARGIN, MARGIN, width, height);
        // The maximum is labelled in whole megabytes, rounded down.
        g.drawString((max / MEGABYTE) + "M", 2, MARGIN);
        g.drawString("0", 2, MARGIN + height);
        // Without samples, or with no positive maximum, only the frame and labels are drawn. The y
        // scaling below divides by max.
        if (times.isEmpty() || max <= 0) {
            return;
        }
        final long start = times.get(0);
        // At least 1, so a single sample does not divide by zero; it is drawn at the left edge.
        final long span = Math.max(1, times.get(times.size() - 1) - start);
        drawSeries(g, total, Color.BLUE, start, span, width, height);
        // Used memory is drawn after total memory so that it lies on top.
        drawSeries(g, used, Color.RED, start, span, width, height);
    }

    private void drawSeries(Graphics g, HashMap<Long, Long> values, Color color, long start, long span, int width,
            int height) {
        final List<Long> times = new ArrayList<Long>(values.keySet());
        Collections.sort(times);
        g.setColor(color);
        int lastX = -1;
        int lastY = -1;
        for (Long time : times) {
            // Example: width 540, span 10000 ms, sample 2500 ms after the start gives x = 30 +
            // 135.
            final int x = MARGIN + (int) ((time - start) * width / span);
            // Counted from the bottom. Example: height 240, max 1024 MB, value 256 MB gives 60 px
            // above the bottom edge.
            final int y = MARGIN + height - (int) (values.get(time) * height / max);
            if (lastX >= 0) {
                g.drawLine(lastX, lastY, x, y);
            } else {
                // The first point of a series is marked with a 3x3 square so that a single sample
                // is still visible.
                g.fillRect(x - 1, y - 1, 3, 3);
            }
            lastX = x;
            lastY = y;
        }
    }
}
