package de.evrirel.eedb.network.ui.dialog;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.factory.Factory;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Dialog with a header panel above a content area and an OK/Cancel button bar; subclasses supply
 * the content and the resource ids of title, description and icon.
 */
public abstract class AbstractDialogWithHeader extends AbstractDialog
{

   /**
    * @param pFactory
    * @param pOwner
    * @param pSelectedObject
    */
   public AbstractDialogWithHeader(Factory pFactory, Frame pOwner, DBObject pSelectedObject)
   {
      // The factory and selected object are stored after the super constructor, so they are not
      // yet set if the superclass builds the header or content while constructing.
      super(pOwner);
      this.setFactory(pFactory);
      this.setSelectedObject(pSelectedObject);
      this.setName("AbstractDialogWithHeader");
   }

   /**
    * @return the factory associated to this dialog.
    */
   public Factory getFactory()
   {
      return this.factory;
   }

   /**
    * @param factory Factory to set.
    */
   public void setFactory(Factory factory)
   {
      this.factory = factory;
   }

   /**
    * @return Returns the selectedObject.
    */
   public DBObject getSelectedObject()
   {
      return this.selectedObject;
   }

   /**
    * @param selectedObject The selectedObject to set.
    */
   public void setSelectedObject(DBObject selectedObject)
   {
      this.selectedObject = selectedObject;
   }

   /**
    * @see com.jgoodies.swing.AbstractDialog#getHeaderPanel()
    */
   @Override
   protected HeaderPanel getHeaderPanel()
   {
      // The header is built once and cached; later changes to the title, description or icon ids
      // are not picked up.
      if (this.headerPanel == null)
      {
         this.headerPanel = new HeaderPanel();
         // The title and icon are looked up through ResourceUtils, so subclasses return resource
         // ids, not display text.
         this.headerPanel.setTitle(ResourceUtils.getString(this.getDialogTitle()));
         this.headerPanel.setDescription(this.buildDescription());
         this.headerPanel.setIcon(ResourceUtils.getIcon(this.getDialogIcon()));
         this.headerPanel.setName("headerPanel");
      }
      
      return this.headerPanel;
   }
   
   /**
    * Hook for subclasses that need a computed description; by default the description id is looked
    * up through ResourceUtils.
    */
   protected String buildDescription()
   {
      return ResourceUtils.getString(this.getDialogDescription());
   }

   /**
    * @return Returns the panel.
    */
   public JPanel getPanel()
   {
      if (this.panel == null)
      {
         this.panel = new JPanel();
         this.panel.setBorder(null);
         // Five columns: right-aligned label, related gap, growing middle column, label gap and a
         // default column; the single row grows and fills vertically.
         this.panel.setLayout(new FormLayout(new ColumnSpec[] {
               ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC },
               new RowSpec[] { RowSpec.decode("fill:default:grow(1.0)") }));
         // The content spans all five columns of row 1, so the column layout only sets the minimum
         // widths around it.
         this.panel.add(this.getPanelContent(), new CellConstraints(1, 1, 5, 1));
         // Setting the border to null earlier is overridden here by the dialog border.
         this.panel.setBorder(Borders.DIALOG_BORDER);
         this.panel.setName("panel");
      }
      
      return this.panel;
   }

   /**
    * @return Returns the contentPanel.
    */
   protected JPanel getContentPanel()
   {
      // The main panel fills the centre and the buttons sit below it; built once and cached.
      if (this.contentPanel == null)
      {
         this.contentPanel = new JPanel();
         this.contentPanel.setLayout(new BorderLayout());
         this.contentPanel.add(this.getPanel());
         this.contentPanel.add(this.getButtonPanel(), BorderLayout.SOUTH);
         this.contentPanel.setName("contentPanel");
      }
      
      return this.contentPanel;
   }

   /**
    * @return Returns the buttonPanel.
    */
   protected JPanel getButtonPanel()
   {
      if (this.buttonPanel == null)
      {
         // Subclasses may replace the button bar through the protected buttonPanel field before it
         // is first requested.
         this.buttonPanel = this.buildButtonBarWithOKCancel();
         this.buttonPanel.setName("buttonPanel");
      }
      return this.buttonPanel;
   }

   /**
    * @see com.jgoodies.swing.AbstractDialog#buildHeader()
    */
   @Override
   protected JComponent buildHeader()
   {
      return this.getHeaderPanel();
   }

   /**
    * @see com.jgoodies.swing.AbstractDialog#buildContent()
    */
   @Override
   protected JComponent buildContent()
   {
      return this.getContentPanel();
   }

   /**
    * @return JComponent to be added to the panel inside of the dialog.
    */
   public abstract JComponent getPanelContent();
   
   /**
    * @return id of the icon to be used in the header.
    */
   protected abstract String getDialogIcon();
   
   /**
    * @return id of the title to be used in the header.
    */
   protected abstract String getDialogTitle();
   
   /**
    * @return id of the description to be used in the header.
    */
   protected abstract String getDialogDescription();
   
   /**
    * Panel of the header.
    */
   private HeaderPanel headerPanel;
   
   /**
    * Main panel of the content area.
    */
   private JPanel panel;

   /**
    * Main panel for the dialog including the content panel and button panel beneath it.
    */
   private JPanel contentPanel;

   /**
    * Panel containing the buttons for the dialog.
    */
   protected JPanel buttonPanel;

   /**
    * Factory associated to this dialog.
    */
   private Factory factory;
   
   /** 
    * Object selected to be edited.
    */
   private DBObject selectedObject;
}
