/*
 * Changes the compare dialog so that its bottom bar holds only a right-aligned OK button and
 * Cancel button, with the OK button relabelled.
 */
package de.evrirel.eedb.network.ui.sbt.dialog;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;

import de.evrirel.eedb.network.diff.ChangeNode;
import de.evrirel.eedb.network.diff.ui.CompareDialog;
import de.evrirel.eedb.network.factory.Factory;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SBTCompareDialog extends CompareDialog {
   public SBTCompareDialog(Frame owner, ChangeNode internalView, ChangeNode externalView, boolean showInternalExternalCheckbox, Factory fct) {
      super(owner, internalView, externalView, showInternalExternalCheckbox, fct);
   }

   /**
    * Builds the bar from createOKButton(true) and then createCancelButton, and sets the okButton
    * text only after both exist.
    */
   protected JComponent buildButtonBarWithExportClose() {
      JPanel bar = ButtonBarFactory.buildRightAlignedBar(new JButton[]{this.createOKButton(true), this.createCancelButton()});
      bar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
      this.okButton.setText("Übernehmen");
      return bar;
   }
}
