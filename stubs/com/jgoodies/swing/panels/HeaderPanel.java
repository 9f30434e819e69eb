/*
 * Stand-in for com.jgoodies.swing.panels.HeaderPanel (JGoodies UIF), which no registry serves.
 * Written from the project's calls only: the white band at the top of a dialog or page with a
 * bold title, a description below it and an icon on the right.
 */
package com.jgoodies.swing.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class HeaderPanel extends JPanel {

    private final JLabel titleLabel = new JLabel();

    private final JTextArea descriptionArea = new JTextArea();

    private final JLabel iconLabel = new JLabel();

    public HeaderPanel() {
        this(null, null, null);
    }

    public HeaderPanel(String pTitle, String pDescription, Icon pIcon) {
        super(new BorderLayout());
        setBackground(Color.WHITE);

        Font font = UIManager.getFont("Label.font");
        if (font != null) {
            titleLabel.setFont(font.deriveFont(Font.BOLD));
            descriptionArea.setFont(font);
        }
        // A read-only, borderless text area so that long descriptions wrap.
        descriptionArea.setEditable(false);
        descriptionArea.setFocusable(false);
        descriptionArea.setOpaque(false);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setBorder(BorderFactory.createEmptyBorder(4, 12, 0, 0));

        JPanel textPanel = new JPanel(new BorderLayout());
        textPanel.setOpaque(false);
        textPanel.add(titleLabel, BorderLayout.NORTH);
        textPanel.add(descriptionArea, BorderLayout.CENTER);

        JPanel band = new JPanel(new BorderLayout(8, 0));
        band.setOpaque(false);
        band.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
        band.add(textPanel, BorderLayout.CENTER);
        band.add(iconLabel, BorderLayout.EAST);

        add(band, BorderLayout.CENTER);
        add(new JSeparator(), BorderLayout.SOUTH);

        setTitle(pTitle);
        setDescription(pDescription);
        setIcon(pIcon);
    }

    public String getTitle() {
        return titleLabel.getText();
    }

    public void setTitle(String pTitle) {
        titleLabel.setText(pTitle);
    }

    public void setDescription(String pDescription) {
        descriptionArea.setText(pDescription);
    }

    /**
     * @return the text area that shows the description
     */
    public JTextArea getDescriptionArea() {
        return descriptionArea;
    }

    public void setIcon(Icon pIcon) {
        iconLabel.setIcon(pIcon);
    }
}
