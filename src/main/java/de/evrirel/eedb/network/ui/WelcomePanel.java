/*
 * Builds the start screen shown in the main window. The constructor passes a BorderLayout that
 * initialize replaces with a single-column FormLayout. A development or BusnetNG build gets a
 * black background with a white title; any other build gets white with a dark gray title. In the
 * editor build the panel shows the title, a prompt, three hyperlink buttons for new, open and exit
 * actions, and a gradient image, and it is passed to MostEditor.initDragDropAction. In other
 * builds it shows only the title and the product logo, both centred.
 */
package de.evrirel.eedb.network.ui;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.ExtLabel;
import com.jgoodies.swing.util.UIFactory;
import com.jgoodies.uif_lite.application.ActionManager;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.MostEditor;
import de.evrirel.eedb.network.tool.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXHyperlink;

public final class WelcomePanel extends JPanel
{
    /**
     * Loaded once when the class initialises and shared by all instances.
     */
    private static   ResourceBundle resGUI = GUIResources.getBundle(); 
    
    public WelcomePanel()
    {
        super( new BorderLayout());
        initialize();
    }

    public void initialize()
    {
        String appName = ApplicationContext.getGlobals().getProductName();

        // Row 1 holds the title, rows 2, 3 and 5 are gaps, row 4 holds the prompt, and row 6 takes
        // all remaining height for the main content.
        FormLayout layout = new FormLayout(
           new ColumnSpec[]{
              ColumnSpec.decode("left:pref:grow(1.0)"),
            },
            new RowSpec[]{
               FormFactory.PREF_ROWSPEC, 
               FormFactory.PARAGRAPH_GAP_ROWSPEC, 
               FormFactory.PARAGRAPH_GAP_ROWSPEC, 
               RowSpec.decode("top:pref"), 
               FormFactory.PARAGRAPH_GAP_ROWSPEC, 
               RowSpec.decode("top:pref:grow(1.0)"),
            }
         );
        setLayout( layout);
        setBorder( Borders.createEmptyBorder( "16dlu, 14dlu, 0, 0"));
        
        
        JLabel logoLbl;
        if ( ApplicationContext.isDevelopmentOrBusnetNG()) {
            UIFactory.createBoldLabel(appName, 16, Color.WHITE, true);
            setBackground( Color.black);
            logoLbl = UIFactory.createBoldLabel( appName, 16, Color.WHITE, true);

        } else {
            UIFactory.createBoldLabel(appName, 16, Color.DARK_GRAY, true);
            setBackground( Color.white);
            logoLbl = UIFactory.createBoldLabel( appName, 16, Color.DARK_GRAY, true);

        }
        CellConstraints cc = new CellConstraints();
        
        if (ApplicationContext.isMOSTEditor()) {
            JLabel whatLabel = new ExtLabel(resGUI.getString("WelcomePanel.label.WhatToDo"), 2, 4, true);
            JLabel gradientLbl = new JLabel( ResourceUtils.getIcon( "gradient.icon"));

            add( logoLbl , cc.xy( 1,1));
            add( whatLabel, cc.xy( 1,4));
            add( buildActionPanel( ), cc.xy( 1,6));
            // The gradient shares cell 1,6 with the action panel and is anchored bottom right.
            // Because the action panel is non-opaque, the gradient shows through it.
            add( gradientLbl, cc.xy( 1,6,"r, b"));
            
           MostEditor.initDragDropAction( this, false);
        }
        else {
            JLabel imgLabel = new JLabel( Resources.getLogo());
            add( logoLbl , cc.xy( 1,1, CellConstraints.CENTER, CellConstraints.CENTER));
            add( imgLabel, cc.xy( 1,6, CellConstraints.CENTER, CellConstraints.CENTER));
        }

    }

    private JComponent buildActionPanel()
    {
        // The grid has five equal rows but only three links are added. Each link therefore gets
        // one fifth of the panel's height, and the last two rows stay empty.
        JPanel panel = new JPanel(new GridLayout(5,  1));
        panel.setName("panel");
        panel.add( createActionComponent( ActionManager.get( "newXMLFileWelcome")));
        panel.add( createActionComponent( ActionManager.get( "openXMLFileWelcome")));
        panel.add( createActionComponent( ActionManager.get( "exitWelcome")));
        panel.setOpaque( false);
        return panel;
    }

    private JComponent createActionComponent( Action a)
    {
       // Looks like a hyperlink but is still a JButton. Clicking it runs the action taken from
       // ActionManager.
       JButton button = new JXHyperlink( a);
       button.setEnabled( true);

       Icon roi =(Icon)(a.getValue( Action.SMALL_ICON));
       // The normal icon must be set first, because Swing derives the disabled icon from the
       // current icon when none was set explicitly. With no SMALL_ICON the link gets no icon at
       // all.
       button.setIcon( roi);

       // show the disabled look until the pointer rolls over the link
       Icon i = button.getDisabledIcon();
       button.setIcon( i);

       button.setRolloverIcon( roi);
       button.setRolloverEnabled( true);
       button.setHorizontalTextPosition(SwingConstants.RIGHT);
       button.setVerticalTextPosition(SwingConstants.CENTER);
       button.setHorizontalAlignment(SwingConstants.LEFT);
       button.setBorderPainted( false);
       button.setFocusPainted( false);
       button.setContentAreaFilled( false);
       button.setForeground( Color.black);
       // The link shows the action's long description instead of its name. The name is kept as the
       // component name.
       button.setText( (String) a.getValue( Action.LONG_DESCRIPTION));
       button.setName( (String)a.getValue( Action.NAME));

       return button;
    }
}
