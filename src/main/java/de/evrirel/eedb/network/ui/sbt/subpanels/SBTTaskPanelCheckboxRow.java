package de.evrirel.eedb.network.ui.sbt.subpanels;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * Same as {@link SBTTaskPanelRow} except a checkbox is rendered instead of a button
 */
public class SBTTaskPanelCheckboxRow extends SBTTaskPanelRow {

   public SBTTaskPanelCheckboxRow(String name, int status, String aktionName, String comment) {
      // The super constructor calls createAktionButton, so the checkbox is in place before the
      // status, name and comment are applied.
      super(name, status, aktionName, comment);
   }

   @Override
   protected AbstractButton createAktionButton() {
      JCheckBox cb = new JCheckBox();
      cb.setName("aktionButton");
      // The checkbox is right-aligned inside the fixed-size action cell.
      cb.setHorizontalAlignment(SwingConstants.RIGHT);
      return cb;
   }
}
