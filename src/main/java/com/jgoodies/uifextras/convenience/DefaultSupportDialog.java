/*
 * Shows a support dialog made of a header with the product name, description and about icon, a
 * white contact panel, and a bar with a close button. The contact panel is assembled once, on
 * first use, from INI settings. Each contact entry appears only when its key is set, and document
 * links are built from the files in a configured folder that the file opener accepts. The row
 * layout is computed before any component is added, because the number of document rows depends on
 * how many files were found.
 */
package com.jgoodies.uifextras.convenience;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.layout.Resizer;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.application.ResourceIDs;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.factory.INISettings;
import de.evrirel.eedb.network.tool.Resources;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.filesystem.SecureFileOpener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXHyperlink;

public class DefaultSupportDialog extends AbstractDialog {
    
    /**
     * Built once by getSupportPanel and then reused, so the INI settings and the folder listing
     * are read only at the first build.
     */
    private JPanel supportPanel;
	
	public DefaultSupportDialog(Frame owner) {
		super(owner);
	}
    
	private JPanel getSupportPanel() {
		if(supportPanel == null) {
			supportPanel = new JPanel();
			
			// Empty border widths: top 0, left 60, bottom 60, right 20 pixels.
			supportPanel.setBorder(BorderFactory.createEmptyBorder(0, 60, 60, 20));
			supportPanel.setBackground(Color.white);
	        
			// Fetched before the layout is built, because its size fixes how many rows the layout
			// needs.
			List<File> documents = getDocuments();
			
	        ColumnSpec[] colSpecs = new ColumnSpec[]{
	                ColumnSpec.decode("30dlu"), // linker Rand
	                ColumnSpec.decode("default:grow(1.0)"), // die Stelle, wo die Links und Texte angezeigt werden
	            };
	        
	        // Rows 1 to 18 are fixed slots. Content sits on odd rows: 1 title, 3 subtitle, 5 mail,
	        // 7 phone, 9 fax, 11 logo, 13 and 15 the sharepoint heading and value, and 17 the
	        // documents heading. The even rows are spacing.
	        List<RowSpec> rowSpecs = new ArrayList<RowSpec>();
	        rowSpecs.add(FormFactory.DEFAULT_ROWSPEC); // Titel
	        rowSpecs.add(RowSpec.decode("10dlu")); // Abstand
	        rowSpecs.add(FormFactory.DEFAULT_ROWSPEC); // Untertitel
	        rowSpecs.add(FormFactory.RELATED_GAP_ROWSPEC); // Abstand
	        rowSpecs.add(FormFactory.DEFAULT_ROWSPEC); // Mailtext
	        rowSpecs.add(FormFactory.MIN_ROWSPEC); // Abstand
	        rowSpecs.add(FormFactory.DEFAULT_ROWSPEC); // Telefontext
	        rowSpecs.add(FormFactory.MIN_ROWSPEC); // Abstand
	        rowSpecs.add(FormFactory.DEFAULT_ROWSPEC); // Faxtext
	        rowSpecs.add(RowSpec.decode("10dlu")); // Abstand
	        rowSpecs.add(FormFactory.DEFAULT_ROWSPEC); // Icon Busnet
	        rowSpecs.add(RowSpec.decode("10dlu")); // Abstand
	        rowSpecs.add(FormFactory.DEFAULT_ROWSPEC);
	        rowSpecs.add(FormFactory.RELATED_GAP_ROWSPEC); 
	        rowSpecs.add(FormFactory.DEFAULT_ROWSPEC);
	        rowSpecs.add(RowSpec.decode("10dlu")); // Abstand
	        rowSpecs.add(FormFactory.DEFAULT_ROWSPEC);
	        rowSpecs.add(FormFactory.RELATED_GAP_ROWSPEC);
	        // Adds one content row and one gap per document, so document i (counting from 0) lands
	        // on row 19 + 2i. With three documents they use rows 19, 21 and 23, and the layout has
	        // 24 rows.
	        for(int i = 0; i < documents.size(); i++) {
		        rowSpecs.add(FormFactory.DEFAULT_ROWSPEC);
		        rowSpecs.add(FormFactory.RELATED_GAP_ROWSPEC);
	        } 
	        
	        FormLayout layout = new FormLayout(colSpecs, rowSpecs.toArray(new RowSpec[0]));
			supportPanel.setLayout(layout);
			supportPanel.add(createLabel("Kontaktinformationen BUSNET Hotline", 28, true), new CellConstraints(1, 1, 2, 1));
			supportPanel.add(createLabel("Ihre BUSNET Hotline k\u00f6nnen Sie wie folgt erreichen:", 16, true), new CellConstraints(1, 3, 2, 1));
			
			// Each contact entry is optional. When its key is unset, its rows stay in the layout
			// with nothing in them, so the fixed positions below do not shift.
			if(INISettings.isSet("BusnetSupportEmail")) {
				supportPanel.add(createLabel("Mail:", 14, true), new CellConstraints(1, 5));
				supportPanel.add(createField(INISettings.getParameter("BusnetSupportEmail"), 14, false), new CellConstraints(2, 5));
			}
			
			if(INISettings.isSet("BusnetSupportPhone")) {
				supportPanel.add(createLabel("Tel.:", 14, true), new CellConstraints(1, 7));
				supportPanel.add(createField(INISettings.getParameter("BusnetSupportPhone"), 14, false), new CellConstraints(2, 7));
			}
			
			if(INISettings.isSet("BusnetSupportFax")) {
				supportPanel.add(createLabel("Fax:", 14, true), new CellConstraints(1, 9));
				supportPanel.add(createField(INISettings.getParameter("BusnetSupportFax"), 14, false), new CellConstraints(2, 9));
				// The small logo is placed only inside the fax branch, so it appears only when the
				// fax key is set.
				supportPanel.add(new JLabel(Resources.getLogoSmall()), new CellConstraints(1, 11, 2, 1));
			}
			
			if(INISettings.isSet("BusnetSupportSharepoint")) {
				supportPanel.add(createLabel("BUSNET-Sharepoint:", 16, true), new CellConstraints(1, 13, 2, 1));
				supportPanel.add(createField(INISettings.getParameter("BusnetSupportSharepoint"), 14, false), new CellConstraints(2, 15));
			}
			
			// The heading is added only when at least one openable document was found. y starts at
			// 19 and steps by 2 to match the rows added per document above.
			if(!documents.isEmpty()) {
				supportPanel.add(createLabel("Aktuelle Dokumente:", 16, true), new CellConstraints(1, 17, 2, 1));
				int y = 19;
				for(File f : documents) {
					supportPanel.add(createDocumentLink(f), new CellConstraints(2, y));
					y += 2;
				}
			}
		}
		return supportPanel;
	}
	
	/**
	 * Derives the font from the label's default font, changing only the style and the point size.
	 */
	private JLabel createLabel(String s, int fontSize, boolean bold) {
		JLabel label = new JLabel(s);
		label.setFont(label.getFont().deriveFont(bold ? Font.BOLD : Font.PLAIN, fontSize));
		return label;
	}
	
	/**
	 * Read-only, borderless, transparent text field that looks like a label but stays enabled, so
	 * the user can still select and copy the value.
	 */
	private JTextField createField(String s, int fontSize, boolean bold) {
		JTextField field = new JTextField(s);
		field.setEnabled(true);
		field.setEditable(false);
		field.setBorder(null);
		field.setOpaque(false);
		field.setFont(field.getFont().deriveFont(bold ? Font.BOLD : Font.PLAIN, fontSize));
		return field;
	}
	
	/**
	 * Link labelled with the file name; a click opens the file through SecureFileOpener. On
	 * IOException the stack trace is printed and a message dialog reports that the document could
	 * not be opened. The link is not focusable, so it does not take focus away from the close
	 * button.
	 */
	private JXHyperlink createDocumentLink(final File f) {
		Action action = new AbstractAction(f.getName()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					SecureFileOpener.showFile(f.getPath());
				} catch (IOException e1) {
					e1.printStackTrace();
					EEDBOptionPane.showDialog(0, "Das Dokument konnte nicht ge\u00f6ffnet werden");
				}
			}
		};
		
		JXHyperlink link = new JXHyperlink(action);
		link.setFont(link.getFont().deriveFont(Font.BOLD, 14.0F));
		link.setFocusable(false);
		return link;
	}
	
	/**
	 * Returns an empty list when the support folder setting is null, empty or names a missing
	 * path, or when listFiles returns null (for example when the path is a plain file). Only
	 * entries that isFileOpenable accepts are kept, in the order listFiles returns them, which is
	 * not guaranteed to be sorted.
	 */
	private List<File> getDocuments() {
		List<File> documents = new ArrayList<File>();		
		String path = INISettings.getParameter("BusnetSupportFolder");
		
		if(path != null && !path.isEmpty() && new File(path).exists()) {
			File[] files = (new File(path)).listFiles();
			if(files != null) {
				for(File file : files) {
					if(SecureFileOpener.isFileOpenable(file.getPath())) {
						documents.add(file);
					}
				}
			}
		}
		
		return documents;
	}

	@Override
	protected JComponent buildContent() {
		// The white background matches the support panel, so the area around the button bar shows
		// no colour seam.
		JPanel content = new JPanel(new BorderLayout());
		
		content.add(getSupportPanel(), BorderLayout.CENTER);
		content.add(buildButtonBarWithClose(), BorderLayout.SOUTH);
		content.setBackground(Color.white);
		
		// Called after the button bar is built, so the close button is asked for focus once it is
		// part of the content.
		getCloseButton().grabFocus();
		
		return content;
	}

	@Override
	protected JComponent buildHeader() {
		return new HeaderPanel(ApplicationContext.getGlobals().getProductName(),
	            ApplicationContext.getGlobals().getDescription(),
	            ResourceUtils.getIcon(ResourceIDs.ABOUT_ICON));
	}

	@Override
	protected void resizeHook(JComponent content) {
		Resizer.ONE2ONE.resizeDialogContent(content);
	}

	@Override
	public void setVisible(boolean b) {
		// Focus is requested before the superclass call shows or hides the window.
		getCloseButton().requestFocus();
		super.setVisible(b);
	}
}
