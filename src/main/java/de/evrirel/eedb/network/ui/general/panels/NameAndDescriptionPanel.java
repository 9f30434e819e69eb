/*
 * Shared base for detail panels that edit an element's name and description. setElement copies the
 * name into the name field and the description into both a plain text area and an HTML editor, and
 * it picks which of the two editors to show. Key and document listeners then push each edit back
 * through the abstract setElementName and setElementDescription. The ekitCore and documentListener
 * fields exist only after getEkitContainer has run, usually through getDescriptionPane. So that
 * layout step has to come before setElement whenever useHtmlDescription is true.
 */
package de.evrirel.eedb.network.ui.general.panels;

import com.hexidec.ekit.EkitCore;
import com.hexidec.ekit.component.JButtonNoFocus;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.Descriptive;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.ui.ElementDetailsUI;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.MainControllerHelper;
import de.tellevo.util.StringUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public abstract class NameAndDescriptionPanel extends CaptionPanel
{
    /**
     * Pale yellow background that checkElementNameConstraint puts on the name field when the name
     * fails the special-character check.
     */
    protected static final Color YELLOW_JGOODIES = new Color(255, 255, 210);

    /**
     * A single editor kit shared by every instance. getHTMLEditorKit creates it lazily, the first
     * time any htmlPane is built.
     */
    protected static HTMLEditorKit kit;

    protected JEditorPane htmlPane;
    protected JScrollPane htmlScrollPane;

    protected JScrollPane descriptionScrollPane;
    protected JTextArea descriptionTextArea;
    protected JLabel beschreibungLabel;
    protected JTextField nameField;
    protected JLabel nameLabel;
    protected JComponent htmlDescriptionPane;

    protected JComponent ekitContainer;
    protected JToggleButton htmlCheckBox;
    protected EkitCore ekitCore;
    protected DocumentListener documentListener;

    public NameAndDescriptionPanel()
    {
        setName("NameAndDescriptionPanel");
    }

    /**
     * A null element leaves every field unchanged. Each interface check runs on its own, so an
     * element that implements both Nameable and Descriptive fills both the name and the
     * description.
     */
    protected void setElement(Object pElement)
    {
        if (pElement == null)
        {
            return;
        }
        if (pElement instanceof Nameable)
        {
            getNameField().setText(((Nameable) pElement).getName());
        }
        if (pElement instanceof Descriptive)
        {
            updateDescription((Descriptive) pElement);
        }

        checkElementNameConstraint();
    }

    /**
     * A null element or a null description clears all the editors. getHtmlPane just prefixes
     * "<html>" here, while the text area's key listener wraps the text in a full html/head/body
     * skeleton.
     */
    protected void updateDescription(Descriptive pElement)
    {
        String desciption = pElement != null ? pElement.getDescription() : null;

        if (useHtmlDescription())
        {
            // Detaching the listener first means that loading stored text is not written back as
            // an edit. showHtmlEditor(true) attaches it again, but only when the text counts as
            // HTML.
            ekitCore.getTextPane().getDocument().removeDocumentListener(documentListener);
            ekitCore.setDocumentText(desciption);
            getDescriptionTextArea().setText(desciption);
            getDescriptionTextArea().setCaretPosition(0);
            getHtmlPane().setText("<html>" + getDescriptionTextArea().getText());
            getHtmlPane().setCaretPosition(0);

            // Example: "<b>x</b>" counts as HTML and opens the rich editor with the toggle
            // pressed. "plain text" shows the text area with the toggle released.
            boolean lIsHtml = isHtmlText(desciption);
            showHtmlEditor(lIsHtml);
            getHtmlToggleButton().setSelected(lIsHtml);
        }
        else
        {
            getDescriptionTextArea().setText(desciption);
            getDescriptionTextArea().setCaretPosition(0);
            getHtmlPane().setText("<html>" + getDescriptionTextArea().getText());
            getHtmlPane().setCaretPosition(0);
        }

        MainControllerHelper.registerUndoRedoActions(getDescriptionTextArea());
    }

    /**
     * Anything that contains a closing-tag opener "</" counts as HTML. For example, "a < b" is
     * false and "<p>a</p>" is true. A lone "<br>" is false, and so is null.
     */
    private boolean isHtmlText(String pText)
    {
        boolean result = false;
        if (pText != null)
        {
            if (pText.contains("</"))
            {
                result = true;
            }
        }

        return result;
    }

    protected JLabel getNameLabel()
    {
        if (nameLabel == null)
        {
            nameLabel = new JLabel();
            nameLabel.setText(GUIResources.getString("ElementVersionUIIdent.label.name"));
            nameLabel.setName("nameLabel");
        }
        return nameLabel;
    }

    protected JTextField getNameField()
    {
        if (nameField == null)
        {
            nameField = new JTextField();
            // Each key release writes the whole field text to the element. It then refreshes the
            // element tree, so the changed name shows up there right away.
            nameField.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyReleased(KeyEvent e)
                {
                    setElementName(getNameField().getText());
                    getDetailsUI().getTreeNavi().getElementTreeDown().updateUI();
                }
            });
            nameField.setName("nameField");
        }
        return nameField;
    }

    protected abstract void setElementName(String pName);

    protected abstract void setElementDescription(String pDescription);

    /**
     * Has an effect only in MOST editor mode; otherwise the background is left as it is. It is
     * called from setElement, so the colour reflects the name as loaded.
     */
    protected void checkElementNameConstraint()
    {
        if (ApplicationContext.isMOSTEditor())
        {
            if (StringUtilities.withoutSpecialCharacters(getNameField().getText()))
            {
                getNameField().setBackground(Color.WHITE);
            }
            else
            {
                getNameField().setBackground(YELLOW_JGOODIES);
            }
        }
    }

    protected JLabel getBeschreibungLabel()
    {
        if (beschreibungLabel == null)
        {
            beschreibungLabel = new JLabel();
            beschreibungLabel.setText(GUIResources.getString("ElementVersionUIIdent.label.description"));
            beschreibungLabel.setName("beschreibungLabel");
        }
        return beschreibungLabel;
    }

    protected JTextArea getDescriptionTextArea()
    {
        if (descriptionTextArea == null)
        {
            descriptionTextArea = new JTextArea();
            descriptionTextArea.setWrapStyleWord(true);
            descriptionTextArea.setLineWrap(true);
            // Each key release saves the text as the description and re-renders it as HTML in
            // htmlPane.
            descriptionTextArea.addKeyListener(new KeyAdapter()
            {

                @Override
                public void keyReleased(KeyEvent e)
                {
                    setElementDescription(getDescriptionTextArea().getText());
                    getHtmlPane().setText(
                            "<html> <head></head> <body>" + getDescriptionTextArea().getText() + "</body> </html>");
                    getHtmlPane().setCaretPosition(0);
                }
            });
            descriptionTextArea.setName("descriptionTextArea");
        }
        return descriptionTextArea;
    }

    protected JScrollPane getDescriptionScrollPane()
    {
        if (descriptionScrollPane == null)
        {
            descriptionScrollPane = new JScrollPane();
            // Preferred size of 20 by 80 pixels. This gives the plain editor a few lines of
            // height, while its width comes from the surrounding layout.
            descriptionScrollPane.setPreferredSize(new Dimension(20, 80));
            descriptionScrollPane.setViewportView(getDescriptionTextArea());
            descriptionScrollPane.setName("descriptionScrollPane");
        }
        return descriptionScrollPane;
    }

    protected JScrollPane getHtmlScrollPane()
    {
        if (htmlScrollPane == null)
        {
            htmlScrollPane = new JScrollPane();
            htmlScrollPane.setPreferredSize(new Dimension(10, 10));
            htmlScrollPane.setViewportView(getHtmlPane());
            htmlScrollPane.setName("htmlScrollPane");
        }
        return htmlScrollPane;
    }

    protected JEditorPane getHtmlPane()
    {
        if (htmlPane == null)
        {
            htmlPane = new JEditorPane();
            htmlPane.setName("htmlPane");
            // A read-only HTML view on the look-and-feel "control" background, rendered with the
            // shared Arial kit.
            htmlPane.setBackground(UIManager.getColor("control"));
            htmlPane.setEditable(false);
            htmlPane.setContentType("text/html");
            htmlPane.setEditorKit(getHTMLEditorKit());
        }

        return htmlPane;
    }

    /**
     * Builds the kit once. A new sheet holding the Arial rule takes the kit's default sheet as a
     * linked sheet and is then installed as the kit's sheet. By default Swing shares that sheet
     * across HTMLEditorKit instances.
     */
    private static final HTMLEditorKit getHTMLEditorKit()
    {
        if (kit == null)
        {
            kit = new HTMLEditorKit();

            StyleSheet styleSheet = getStyleSheet();

            styleSheet.addStyleSheet(kit.getStyleSheet());
            kit.setStyleSheet(styleSheet);

        }
        return kit;
    }

    private static StyleSheet getStyleSheet()
    {
        StyleSheet myStyle = new StyleSheet();
        myStyle.addRule("body { font-family: Arial; font-size: 10pt; }");
        return myStyle;
    }

    /**
     * In Funktion von {@link NameAndDescriptionPanel#useHtmlDescription()} liefert die Komponente mit der
     * Beschreibungs-Eingabe (vom Ekit bzw. etwas altem) zurück
     */
    protected JComponent getDescriptionPane()
    {
        if (useHtmlDescription())
        {
            return getHtmlDescriptionPaneWithCheckbox();
        }
        else
        {
            return getDescriptionScrollPane();
        }
    }

    /**
     * Wollen wir HTML bei den Beschreibungen verwenden?
     */
    protected boolean useHtmlDescription()
    {
        return true;
    }

    /**
     * Three rows in one column: the HTML toggle at the top, with the rich editor container and the
     * plain text scroll pane below it. Both editor rows have weighty 1. showHtmlEditor keeps
     * exactly one of them visible, so that one takes the free height. The panel is built once and
     * then reused.
     */
    protected JComponent getHtmlDescriptionPaneWithCheckbox()
    {
        if (htmlDescriptionPane != null)
        {
            return htmlDescriptionPane;
        }

        htmlDescriptionPane = new JPanel();
        htmlDescriptionPane.setName("htmlDescriptionPane");
        htmlDescriptionPane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridx = 1;
        gbc.gridy = 1;
        htmlDescriptionPane.add(getHtmlToggleButton(), gbc);
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1;
        gbc.gridy = 2;

        htmlDescriptionPane.add(getEkitContainer(), gbc);

        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1;
        gbc.gridy = 3;
        htmlDescriptionPane.add(getDescriptionScrollPane(), gbc);

        return htmlDescriptionPane;
    }

    /**
     * Swaps which editor is visible and ties the ekit document listener to that choice. Removing
     * before adding keeps the listener registered at most once, even if this runs twice with true.
     */
    private void showHtmlEditor(boolean pVisible)
    {
        getEkitContainer().setVisible(pVisible);
        getDescriptionScrollPane().setVisible(!pVisible);

        if (pVisible)
        {
            ekitCore.getTextPane().getDocument().removeDocumentListener(documentListener);
            ekitCore.getTextPane().getDocument().addDocumentListener(documentListener);
        }
        else
        {
            ekitCore.getTextPane().getDocument().removeDocumentListener(documentListener);
        }
    }

    /**
     * Moves the text into whichever editor is now showing. Switching to HTML loads the plain text
     * into ekit. Switching back copies ekit's document body into the text area.
     */
    private void copyContent(boolean pHtml)
    {
        if (pHtml)
        {
            ekitCore.setDocumentText(getDescriptionTextArea().getText());
        }
        else
        {
            getDescriptionTextArea().setText(ekitCore.getDocumentBody());
        }
    }

    /**
     * Creates ekitCore and its listener, which the other ekit methods depend on. It must run
     * before getToolBar, which reads from ekitCore.
     */
    protected JComponent getEkitContainer()
    {
        if (ekitContainer != null)
        {
            return ekitContainer;
        }

        ekitCore = new EkitCore();
        ekitCore.setName("ekitCore");
        ekitCore.setFrame(MainController.getDefaultParentStaticFrame());
        ekitCore.setLocale(new Locale("EN"));

        // Each of the three callbacks sends ekit's current document body to the element as its
        // description. So any insert, removal or attribute change in the rich editor is saved.
        documentListener = new DocumentListener()
        {
            @Override
            public void changedUpdate(DocumentEvent pE)
            {
                setElementDescription(ekitCore.getDocumentBody());

            }

            @Override
            public void insertUpdate(DocumentEvent pE)
            {
                setElementDescription(ekitCore.getDocumentBody());
            }

            @Override
            public void removeUpdate(DocumentEvent pE)
            {
                setElementDescription(ekitCore.getDocumentBody());
            }

        };

        ekitCore.setMinimumSize(new Dimension(100, 100));
        ekitCore.setPreferredSize(new Dimension(100, 100));

        ekitContainer = new JPanel();
        ekitContainer.setName("ekitContainer");
        ekitContainer.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // The toolbar sits in row 1 with no vertical weight, and the editor sits in row 2 with
        // weighty 1, so only the editor grows in height.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridx = 1;
        gbc.gridy = 1;

        ekitContainer.add(getToolBar(), gbc);

        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1;
        gbc.gridy = 2;

        ekitContainer.add(ekitCore, gbc);

        ekitContainer.setMinimumSize(new Dimension(100, 100));

        return ekitContainer;
    }

    protected JToggleButton getHtmlToggleButton()
    {

        if (htmlCheckBox == null)
        {
            htmlCheckBox = new JToggleButton();
            htmlCheckBox.setName("htmlCheckBox");
            // Runs showHtmlEditor before copyContent. When switching to HTML, the listener is
            // already attached by the time copyContent loads ekit, so any document events raised
            // during that load reach setElementDescription.
            htmlCheckBox.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    showHtmlEditor(htmlCheckBox.isSelected());
                    copyContent(htmlCheckBox.isSelected());
                }
            });
            htmlCheckBox.setPreferredSize(new Dimension(70, 20));
            htmlCheckBox.setText("HTML");
            htmlCheckBox.setIcon(ResourceUtils.readImageIcon("images/eclipse/html_file.gif"));

        }
        return htmlCheckBox;
    }

    /**
     * Starts from ekit's formatting toolbar and removes ten buttons by position. It then appends a
     * math button and a group of table buttons.
     */
    private JToolBar getToolBar()
    {
        JToolBar lEkitToolBar = ekitCore.getToolBarFormat(true);

        // drop unused format buttons, highest index first so the lower indices stay valid
        lEkitToolBar.remove(16);
        lEkitToolBar.remove(11);
        lEkitToolBar.remove(10);
        lEkitToolBar.remove(9);
        lEkitToolBar.remove(8);
        lEkitToolBar.remove(7);
        lEkitToolBar.remove(6);
        lEkitToolBar.remove(5);
        lEkitToolBar.remove(4);
        lEkitToolBar.remove(3);
        lEkitToolBar.addSeparator();
        lEkitToolBar.add(getButtonForAction("insertunicodemath", "Math", "Insert math symbols ..."));
        lEkitToolBar.addSeparator();
        lEkitToolBar.addSeparator();
        lEkitToolBar.add(getButtonForAction("inserttable", "TableCreate", "Create table ..."));
        lEkitToolBar.add(getButtonForAction("edittable", "TableEdit", "Edit table ..."));
        lEkitToolBar.add(getButtonForAction("editcell", "CellEdit", "Edit cell ..."));
        lEkitToolBar.add(getButtonForAction("inserttablerow", "InsertRow", "Insert row ..."));
        lEkitToolBar.add(getButtonForAction("inserttablecolumn", "InsertColumn", "Insert column ..."));
        lEkitToolBar.add(getButtonForAction("deletetablerow", "DeleteRow", "Delete row ..."));
        lEkitToolBar.add(getButtonForAction("deletetablecolumn", "DeleteColumn", "Delete column ..."));

        return lEkitToolBar;
    }

    /**
     * The command name becomes the action command, and ekitCore itself is the listener. ekitCore
     * therefore picks the action from that name, for example "inserttable".
     */
    private JButtonNoFocus getButtonForAction(String pCommandName, String pIconName, String pToolTipText)
    {
        JButtonNoFocus lButtonNoFocus = new JButtonNoFocus();
        lButtonNoFocus.setName("lButtonNoFocus");

        lButtonNoFocus.setActionCommand(pCommandName);
        lButtonNoFocus.setIcon(getEkitIcon(pIconName));
        lButtonNoFocus.setToolTipText(pToolTipText);
        lButtonNoFocus.addActionListener(ekitCore);
        return lButtonNoFocus;
    }

    /**
     * Looks on the classpath for a PNG first and a GIF second. For example, "Math" tries
     * "/com/hexidec/ekit/icons/MathHK.png" and then "MathHK.gif". If neither exists it returns
     * null, and the button gets no icon.
     */
    private ImageIcon getEkitIcon(String pIconName)
    {

        URL imageURL = getClass().getResource("/com/hexidec/ekit/icons/" + pIconName + "HK.png");
        if (imageURL != null)
        {
            return new ImageIcon(Toolkit.getDefaultToolkit().getImage(imageURL));
        }

        imageURL = getClass().getResource("/com/hexidec/ekit/icons/" + pIconName + "HK.gif");
        if (imageURL != null)
        {
            return new ImageIcon(Toolkit.getDefaultToolkit().getImage(imageURL));
        }
        return null;

    }

    /**
     * Walks from the default main frame to the detail panel, whose tree the name field refreshes
     * after each edit.
     */
    protected ElementDetailsUI getDetailsUI()
    {
        return MainController.getDefaultParentStaticFrame().getMainPage().getDetailPanel();
    }
}
