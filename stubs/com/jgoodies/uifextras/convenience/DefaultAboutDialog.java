/*
 * Stand-in for com.jgoodies.uifextras.convenience.DefaultAboutDialog (JGoodies UIF extras), which
 * no registry serves. Written from the project's calls only.
 *
 * The about dialog: a header with product name, description and about icon above three tabs, the
 * project's about panel (MostAboutToolPanel in the MOST editor, else DefaultAboutToolPanel), its
 * acknowledgements and the SystemTable, with the panel's license button and a close button below.
 */
package com.jgoodies.uifextras.convenience;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.application.ResourceIDs;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DefaultAboutDialog extends AbstractDialog {

    public DefaultAboutDialog(Frame pOwner) {
        super(pOwner);
    }

    @Override
    protected JComponent buildHeader() {
        return new HeaderPanel(ApplicationContext.getGlobals().getProductName(),
            ApplicationContext.getGlobals().getDescription(), ResourceUtils.getIcon(ResourceIDs.ABOUT_ICON));
    }

    @Override
    protected JComponent buildContent() {
        JComponent aboutPanel;
        JComponent acknowledgementsPanel;
        JButton licenseButton;
        if (ApplicationContext.isMOSTEditor()) {
            MostAboutToolPanel panel = new MostAboutToolPanel();
            aboutPanel = panel;
            acknowledgementsPanel = panel.buildAcknowledgementsPanel();
            licenseButton = panel.createShowLicenseButton();
        } else {
            DefaultAboutToolPanel panel = new DefaultAboutToolPanel();
            aboutPanel = panel;
            acknowledgementsPanel = panel.buildAcknowledgementsPanel();
            licenseButton = panel.createShowLicenseButton();
        }
        aboutPanel.setBorder(Borders.DIALOG_BORDER);
        acknowledgementsPanel.setBorder(Borders.DIALOG_BORDER);

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Info", aboutPanel);
        tabs.addTab("Danksagung", acknowledgementsPanel);
        tabs.addTab("System", new SystemTable());

        JPanel buttonBar = ButtonBarFactory.buildRightAlignedBar(licenseButton, getCloseButton());
        buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(Borders.DIALOG_BORDER);
        content.add(tabs, BorderLayout.CENTER);
        content.add(buttonBar, BorderLayout.SOUTH);
        return content;
    }
}
