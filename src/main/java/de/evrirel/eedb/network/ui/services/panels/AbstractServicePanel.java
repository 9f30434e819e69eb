/*
 * Base for service detail panels that reports itself editable only when the application runs in
 * development mode.
 */
package de.evrirel.eedb.network.ui.services.panels;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.beansUI.CaptionPanel;

public abstract class AbstractServicePanel extends CaptionPanel
{
   @Override
   public boolean isEditable()
   {
      return ApplicationContext.isDevelopment();
   }
}
