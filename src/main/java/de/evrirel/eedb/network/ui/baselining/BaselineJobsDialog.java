/*
 * Modal dialog, parented to the main frame, that shows one BaselineJobsPanel built with the given
 * factory. The panel is created lazily through createPanel, so subclasses can supply a different
 * panel.
 */
package de.evrirel.eedb.network.ui.baselining;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class BaselineJobsDialog extends JDialog
{
   protected final Factory           fct;

   private BaselineJobsPanel treePanel;

   public BaselineJobsDialog( Factory fct){
      super( MainController.getDefaultParentStaticFrame(), GUIResources.getBundle().getString( "BaselineJobsDialog.Title"), true);

      // Must be assigned before getTreePanel runs below, because createPanel passes this.fct to
      // the panel.
      this.fct = fct;
      setSize( getDefaultSize());
      setPreferredSize( getDefaultSize());

      getContentPane().add( getTreePanel());

      setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE);
      setLocationRelativeTo( MainController.getDefaultParentStaticFrame());

      // Since the preferred size was set to the default, pack keeps the dialog at 800 by 500.
      pack();
   }

    protected Dimension getDefaultSize() {
        return new Dimension(800, 500);
    }


    protected BaselineJobsPanel getTreePanel() {
        if ( treePanel == null )
        {
            treePanel = createPanel();
            treePanel.setName( "BaselineJobsDialog.treePanel");
            treePanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10));
        }
        return treePanel;
    }

    protected BaselineJobsPanel createPanel() {
        return new BaselineJobsPanel( this, this.fct);
    }

}
