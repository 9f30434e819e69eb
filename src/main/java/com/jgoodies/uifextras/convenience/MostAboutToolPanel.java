package com.jgoodies.uifextras.convenience;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.util.UIFactory;
import com.jgoodies.uif_lite.application.ResourceUtils;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.ApplicationContext;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MostAboutToolPanel extends JPanel 
{

	/**
	 * Each label field stays null until its getter is first called, then holds the single label
	 * that getter returns from then on.
	 */
	private JLabel label; 
	private JLabel fibexLabel;
	private JLabel designLabel;
	private JLabel copyrightLabel;
	private JLabel tellevoWebAddressLabel;
	private JLabel tellevoDesignTextLabel;
	
	
	/**
	 * Resource paths passed, together with this.getClass(), to SwingResourceManager.getIcon.
	 */
	private static final String ICON_TELLEVO_PATH 	 		= "/Icons/TellevoLogo_slim.png";
	private static final String ICON_MOSTCO_PATH 	 		= "/Icons/MOSTCo.gif";
	private static final String ICON_MOSTCO_SPLASH_PATH 	= "/Icons/MOSTCo-Splash-small.gif";
	
	private JLabel mostCoIconLabel;
	private JLabel mostCoSplashLabel;
	private JLabel productLabel;
	private JLabel copyrightTextLabel;
	private JLabel webAddressLabel;
	private JLabel emailAddressLabel;
	private JLabel tellevoIconLabel;
	

	
	/**
	 * The whole grid is filled here, so every label exists and is placed before the panel is first
	 * shown.
	 */
	public MostAboutToolPanel()
	{
		super();
		initialize();
	}

	private JLabel getProductLabel() 
	{
		if(this.productLabel == null)
		{
			// Bold product name, placed across columns 1 to 3 so it is not squeezed into the
			// right-aligned caption column.
			this.productLabel = UIFactory.createBoldLabel(ApplicationContext.getGlobals().getProductName()); 
		}
		return this.productLabel;
	}

	private JLabel getCopyrightTextLabel() 
	{
		if(this.copyrightTextLabel == null)
		{
			this.copyrightTextLabel = new JLabel();
			String copyright = ApplicationContext.getGlobals().getFullCopyright();
			this.copyrightTextLabel.setText(copyright);
		}
		return this.copyrightTextLabel;
	}

	private JLabel getWebAddressLabel() 
	{
		if(this.webAddressLabel == null)
		{
			this.webAddressLabel = new JLabel();
			// Shows only the host part of the vendor URL, or the raw string if it cannot be parsed
			// (see getWebAddressText).
			this.webAddressLabel.setText(this.getWebAddressText());
			
		}
		return this.webAddressLabel;
	}

	private JLabel getEmailAddressLabel() 
	{
		if(this.emailAddressLabel == null)
		{
			this.emailAddressLabel = new JLabel();
			String email = ApplicationContext.getGlobals().getVendorMail();
			this.emailAddressLabel.setText(email);
		}
		return this.emailAddressLabel;
	}

	private void initialize()
	{
		FormLayout layout = new FormLayout(
				new ColumnSpec[] {
					ColumnSpec.decode("right:pref"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("left:pref:grow(1.0)"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("center:default"),},
				new RowSpec[] {
					//row 1
					FormFactory.PREF_ROWSPEC,
					//row 2
					FormFactory.PARAGRAPH_GAP_ROWSPEC,
					//row 3
					FormFactory.PREF_ROWSPEC,
					//row 4
					FormFactory.PARAGRAPH_GAP_ROWSPEC,
					//row 5
					FormFactory.PREF_ROWSPEC,
					//row 6
					FormFactory.NARROW_LINE_GAP_ROWSPEC,
					//row 7
					FormFactory.PREF_ROWSPEC,
					//row 8
					FormFactory.NARROW_LINE_GAP_ROWSPEC,
					//row 9
					FormFactory.PREF_ROWSPEC,
					//row 10
					FormFactory.RELATED_GAP_ROWSPEC,
					//row 11
					FormFactory.PREF_ROWSPEC,
					//row 12 
					FormFactory.PARAGRAPH_GAP_ROWSPEC,
					//row 13 
					FormFactory.DEFAULT_ROWSPEC,
					//row 14
					FormFactory.NARROW_LINE_GAP_ROWSPEC,
					//row 15
					FormFactory.DEFAULT_ROWSPEC,
					//row 16
					FormFactory.NARROW_LINE_GAP_ROWSPEC,
					//row 17
					FormFactory.DEFAULT_ROWSPEC,
					//row 18 
					FormFactory.PARAGRAPH_GAP_ROWSPEC,
					//row 19
					FormFactory.DEFAULT_ROWSPEC,
					//row 20
					FormFactory.NARROW_LINE_GAP_ROWSPEC,
					//row 21
					RowSpec.decode("top:default"),}
		);
		this.setBorder(Borders.DLU14_BORDER);
		this.setLayout(layout);
		// Shared CellConstraints: cc.xy(col, row) and cc.xyw(col, row, span) set its cell just
		// before each add.
		CellConstraints cc = new CellConstraints();
		// Spans columns 1 to 3 (xyw width 3), so it starts flush with the captions.
		this.add(this.getProductLabel(),	cc.xyw(1, 1, 3));
		this.add(new JLabel("Version"), 							cc.xy (1, 3));
		this.add(new JLabel(ApplicationContext.getGlobals().getFullVersion()), 								cc.xy (3, 3));	
		this.add(new JLabel("FCat (DTD)"), 							cc.xy (1, 5));
		this.add(new JLabel("6.05.3"),					 					cc.xy (3, 5));
		this.add(new JLabel("FCat (XSD)"), 							cc.xy (1, 7));
		this.add(new JLabel("V0.6.5.3-11/V3.1.0"), 					cc.xy (3, 7));
		this.add(new JLabel("JRE"), 								cc.xy (1, 11));
		// The JRE row shows the running Java version read from the standard java.version system
		// property.
		this.add(new JLabel(System.getProperty("java.version")), 				cc.xy (3, 11));
		this.add(this.getCopyrightTextLabel(), 					cc.xy (3, 13));
		this.add(this.getWebAddressLabel(), 						cc.xy (3, 15));
		this.add(this.getEmailAddressLabel(), 						cc.xy (3, 17));
		
		// From here, constraints are new CellConstraints(col, row) or (col, row, colSpan, rowSpan,
		// hAlign, vAlign) objects on the same grid.
		this.add(this.getTellevoDesignTextLabel(), 				new CellConstraints(3, 19));
		this.add(this.getTellevoWebAddressLabel(), 				new CellConstraints(3, 21));
		// Scaled logo occupying column 5, rows 17 to 21, beside the mail, design and second
		// web-address lines.
		this.add(this.getTellevoIconLabel(),			 			new CellConstraints(5, 17, 1, 5));
		this.add(this.getCopyrightLabel(),						new CellConstraints(1, 13)); 
		this.add(this.getDesignLabel(), 						new CellConstraints(1, 19));
		// Splash image spanning rows 1 to 9 of column 5, centred both ways beside the version
		// block.
		this.add(this.getMostCoSplashLabel(), 					new CellConstraints(5, 1, 1, 9, CellConstraints.CENTER, CellConstraints.CENTER));
		this.add(this.getMostCoIconLabel(), 					new CellConstraints(5, 11, 1, 5, CellConstraints.CENTER, CellConstraints.CENTER));
		// Row 9 completes the catalog block begun at rows 5 and 7; its value comes from getLabel.
		this.add(this.getFibexLabel(), 							new CellConstraints(1, 9));
		this.add(this.getLabel(), 								new CellConstraints(3, 9));
        
	}
	/**
	 * The button closes the window holding this panel. Because the ancestor is cast to
	 * AbstractDialog, the panel must sit inside such a dialog when clicked, otherwise the cast
	 * fails. If the panel has no window, getWindowAncestor returns null and close() fails.
	 */
	protected JButton createShowLicenseButton()
	{
		JButton button = new JButton("Show License");
		button.setMnemonic('S');
		button.addActionListener(
			new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    AbstractDialog dialog =
                        (AbstractDialog) SwingUtilities.getWindowAncestor(MostAboutToolPanel.this);
                    dialog.close();
                    
                }
            }
         );
		return button;
	}
	
	/**
	 * Wraps the acknowledgements text in a plain label, so subclasses change the content by
	 * overriding getAcknowledgementsText.
	 */
	protected JComponent buildAcknowledgementsPanel()
	{
		return UIFactory.createPlainLabel(getAcknowledgementsText());
	}
	
	
    protected String getAcknowledgementsText()
    {
        return ResourceUtils.getString("aboutDialog.acknowledgements.text");
    }
    
    /**
     * Reduces the vendor URL to its host. For example, a URL with scheme, host and path yields
     * only the host. If the string lacks a scheme or is null, new URL throws
     * MalformedURLException, a warning is logged and the unchanged string is returned.
     */
    private String getWebAddressText()
    {
        String webAddress = ApplicationContext.getGlobals().getVendorURL();
        try
        {
            URL url = new URL(webAddress);
            webAddress = url.getHost();
        }
        catch (MalformedURLException e)
        {
            
            Logger.getLogger("About").warning("Malformed vendor URL" + webAddress);
            
        }        
        return webAddress;
    }
    
	
	protected JLabel getMostCoIconLabel() 
	{
		if(this.mostCoIconLabel == null)
		{
			this.mostCoIconLabel  = new JLabel();
			mostCoIconLabel.setIcon(SwingResourceManager.getIcon(this.getClass(), ICON_MOSTCO_PATH));
		}
		return this.mostCoIconLabel;
	}
	
	protected JLabel getTellevoIconLabel() 
	{
		if(this.tellevoIconLabel == null)
		{
			this.tellevoIconLabel  = new JLabel();
			// The logo is forced to a 65 by 65 square whatever its original proportions, and
			// SCALE_SMOOTH favours quality over speed.
			final int newSIZE = 65;
			Image tellevoIcon = SwingResourceManager.getIcon(this.getClass(), ICON_TELLEVO_PATH).getImage();
			this.tellevoIconLabel.setIcon(new ImageIcon(tellevoIcon.getScaledInstance(newSIZE, newSIZE, Image.SCALE_SMOOTH)));
		}
		return this.tellevoIconLabel;
	}
	
	protected JLabel getMostCoSplashLabel() 
	{
		if(this.mostCoSplashLabel == null)
		{
			this.mostCoSplashLabel  = new JLabel();
			mostCoSplashLabel.setIcon(SwingResourceManager.getIcon(this.getClass(), ICON_MOSTCO_SPLASH_PATH));
		}
		return this.mostCoSplashLabel;
	}

	/**
	 * Fixed text shown in the value column at row 19, next to the "Design" caption.
	 */
	protected JLabel getTellevoDesignTextLabel() 
	{
		if(this.tellevoDesignTextLabel == null)
		{
			this.tellevoDesignTextLabel  = new JLabel();
			this.tellevoDesignTextLabel.setText("Acme Solutions Ltd");
		}
		return this.tellevoDesignTextLabel;
	}

	/**
	 * Fixed text shown in the value column at row 21, under the design text.
	 */
	protected JLabel getTellevoWebAddressLabel() 
	{
		if(this.tellevoWebAddressLabel == null)
		{
			this.tellevoWebAddressLabel  = new JLabel();
			this.tellevoWebAddressLabel.setText("www.acme-solutions.example");
		}
		return this.tellevoWebAddressLabel;
	}


	protected JLabel getCopyrightLabel() 
	{
		if(this.copyrightLabel == null)
		{
			this.copyrightLabel = new JLabel();
			this.copyrightLabel.setText("Copyright");
		}
		return this.copyrightLabel;
	}

	protected JLabel getDesignLabel() {
		if(this.designLabel == null)
		{
			this.designLabel = new JLabel();
			this.designLabel.setText("Design");
		}
		return this.designLabel;
	}

	protected JLabel getFibexLabel() {
		if(this.fibexLabel == null)
		{
			this.fibexLabel = new JLabel();
			this.fibexLabel.setText("FIBEX"); 
		}
		return this.fibexLabel;
	}

	/**
	 * Value "3.1" shown at row 9, column 3, beside the "FIBEX" caption.
	 */
	protected JLabel getLabel() {
		if(this.label == null)
		{
			this.label = new JLabel();
			this.label.setText("3.1");
		}
		return this.label;
	}
	
	 
}
