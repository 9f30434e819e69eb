package de.evrirel.eedb.network.beansUI;

import de.evrirel.eedb.network.ui.MainFrame;

import javax.swing.JPanel;

/** Header-Panel Element */
public abstract class AbstractHeaderPanel extends JPanel {

  /** Ein leeres Panel anlegen und mit Help versehen */
  public AbstractHeaderPanel() {

    // Each header panel registers itself with the help system at construction, so subclasses need
    // not do it again.
    MainFrame.enableHelp(this);
  }
}
