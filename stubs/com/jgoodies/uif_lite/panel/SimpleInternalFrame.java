/*
 * Stand-in for com.jgoodies.uif_lite.panel.SimpleInternalFrame (JGoodies UIF lite), which no
 * registry serves. Written from the project's calls only: a bordered panel with a title bar (icon
 * and title) above its content; the title bar is highlighted while the frame is selected.
 */
package com.jgoodies.uif_lite.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class SimpleInternalFrame extends JPanel {

    private final JLabel titleLabel;

    private final JPanel titleBar;

    /**
     * @param pTitle the text of the title bar
     */
    public SimpleInternalFrame(String pTitle) {
        super(new BorderLayout());
        titleLabel = new JLabel(pTitle);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        titleLabel.setIconTextGap(4);
        titleLabel.setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 4));

        titleBar = new JPanel(new BorderLayout());
        titleBar.add(titleLabel, BorderLayout.CENTER);
        titleBar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));

        super.addImpl(titleBar, BorderLayout.NORTH, -1);
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
        setSelected(false);
    }

    /**
     * Components added without constraints become the content, below the title bar.
     */
    @Override
    protected void addImpl(Component pComponent, Object pConstraints, int pIndex) {
        super.addImpl(pComponent, pConstraints == null ? BorderLayout.CENTER : pConstraints, pIndex);
    }

    public void setTitle(String pTitle) {
        titleLabel.setText(pTitle);
    }

    public void setFrameIcon(Icon pIcon) {
        titleLabel.setIcon(pIcon);
    }

    /**
     * @return the content below the title bar, or null if none is set
     */
    public Component getContent() {
        return ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.CENTER);
    }

    /**
     * Replaces the content below the title bar.
     */
    public void setContent(Component pContent) {
        Component old = getContent();
        if (old != null) {
            remove(old);
        }
        add(pContent, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    /**
     * Highlights the title bar while selected.
     */
    public void setSelected(boolean pSelected) {
        Color background = UIManager.getColor(pSelected ? "InternalFrame.activeTitleBackground"
            : "InternalFrame.inactiveTitleBackground");
        Color foreground = UIManager.getColor(pSelected ? "InternalFrame.activeTitleForeground"
            : "InternalFrame.inactiveTitleForeground");
        if (background != null) {
            titleBar.setBackground(background);
        }
        if (foreground != null) {
            titleLabel.setForeground(foreground);
        }
        titleBar.repaint();
    }
}
