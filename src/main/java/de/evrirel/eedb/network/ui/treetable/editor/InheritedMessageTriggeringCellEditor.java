/*
 * Edits which message triggering a triggering inherits from, using a combo box in the enum-style
 * base editor. Each time a cell becomes editable, the selected configuration is taken from the
 * ConfigTreeTable and stored in selectedCfg. That configuration is then used to rebuild the combo
 * items: optional inherit and reset entries, followed by candidate triggerings of the same message
 * structure sorted by owner. getItemForeground greys out candidates not used in that
 * configuration, and getInheritableValue turns the chosen item into an InheritableToOneRelation.
 */
package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.treetable.ConfigTreeTable;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.util.Assert;
import de.tellevo.util.CompareTo;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;

import javax.swing.JComboBox;

/**
 * Spezieller Cell-Editor für {@link MessageTriggering}-Beziehungen
 */
public class InheritedMessageTriggeringCellEditor
        extends InheritedEnumCellEditor
{
  /**
   * The triggering being edited; when it is null, isCellEditable skips the rebuild and
   * getItemForeground falls back to the base colouring.
   */
  private MessageTriggering triggering;
  /**
   * Aktuell selektierte Konfiguration
   */
  protected Configuration selectedCfg;

  /**
   * Erstelle einen Editor für Message-Triggering Beziehungen
   * 
   * @param pRef
   *          Muss ein {@link MessageTriggering#INHERITED_TRIGGERING_PRIM_REF} sein
   * @param t
   *          MessageTriggering
   */
  public InheritedMessageTriggeringCellEditor(ConfigurableAttributeRef<?, ?> pRef, MessageTriggering t)
  {
    super(pRef, new JComboBox(), t);
    // The editor works only for the inherited-triggering reference; any other reference fails this
    // assertion.
    Assert.isTrue(pRef == MessageTriggering.INHERITED_TRIGGERING_PRIM_REF);
    this.triggering = t;
  }

  @Override
  protected Color getItemForeground(Object value)
  {
    if (triggering == null)
    {
      return super.getItemForeground(value);
    }
    else
    {
      // The special items, and messages without a structure, keep the base colour.
      if (value == INHERIT_ITEM || value == RESET_ITEM || triggering.getMessage().getMessageStructure() == null)
      {
        return super.getItemForeground(value);
      }
      else
      {
        // Candidates among the structure's triggerings for selectedCfg are black and all others
        // gray; selectedCfg is the configuration stored by the last isCellEditable call.
        return triggering.getMessage().getMessageStructure().getAllMessageTriggerings(selectedCfg).contains(value)
            ? Color.black : Color.gray;
      }
    }
  }

  @Override
  protected String getItemDisplayString(Object pValue)
  {
    if (pValue == INHERIT_ITEM)
    {
      return GUIResources.getString("InheritableTreeTableModel.InheritReferenz");
    }
    else if (pValue == RESET_ITEM)
    {
      return GUIResources.getString("InheritableTreeTableModel.ResetReferenz");
    }
    return super.getItemDisplayString(pValue);
  }

  /**
   * Berechne alle möglichen Combobox-Werte für Triggerings
   */
  private void computeComboValues(Configuration cfg)
  {
    getComponent().removeAllItems();

    // Inherit is offered only while the triggering reference is set explicitly in cfg, and reset
    // only while an inherited triggering is present.
    if (!triggering.getInheritedTriggeringPrim(cfg).isInherited())
    {
      getComponent().addItem(INHERIT_ITEM);
    }
    if (triggering.getInheritedTriggering(cfg) != null)
    {
      getComponent().addItem(RESET_ITEM);
    }
    // Mögliche Auswahlwerte hinzufügen
    List<MessageTriggering> triggerings = new ArrayList<>();
    if (triggering.getMessage().getMessageStructure() != null)
    {
      // Candidates are read with a null configuration argument; isParent then removes the edited
      // triggering and every triggering whose chain leads to it.
      for (MessageTriggering t : triggering.getMessage().getMessageStructure().getAllMessageTriggerings(null))
      {
        // Nur Triggerings aufnehmen, die dieses ersetzen können
        if (isParent(triggering, t, cfg))
        {
          triggerings.add(t);
        }
      }
    }
    // Sortiere sie nach Besitzer
    Collections.sort(triggerings, new Comparator<MessageTriggering>()
    {
      @Override
      public int compare(MessageTriggering lhs, MessageTriggering rhs)
      {
        // Owners are ordered with lexCompareTo.
        return CompareTo.lexCompareTo(lhs.getOwner(), rhs.getOwner());
      }
    });
    for (MessageTriggering t : triggerings)
    {
      getComponent().addItem(t);
    }
    // Up to 20 rows are shown before the list scrolls.
    getComponent().setMaximumRowCount(20);
  }

  /**
   * Liefert wahr wenn {@code parent} ein parent von {@code toCheck} ist bzw. diesen
   * ersetzen kann
   * 
   * @param toCheck
   *          Zu checkendes Element
   * @param parent
   *          Eltern-Element
   * @param cfg
   *          cfg
   * @return Liefert wahr wenn {@code parent} ein parent von {@code toCheck} ist bzw. diesen
   *         ersetzen kann
   */
  protected boolean isParent(MessageTriggering toCheck, MessageTriggering parent, Configuration cfg)
  {
    // Walks up the inheritance chain of parent: reaching toCheck means parent derives from it and
    // cannot replace it, while reaching the end of the chain means it can. For example, if C
    // inherits B and B inherits A, then with toCheck A and parent C the walk visits C, B, A and
    // returns false; with toCheck C and parent A it stops at A, which inherits nothing, and
    // returns true.
    if (toCheck.equals(parent))
    {
      return false;
    }
    if (parent.getInheritedTriggering(cfg) == null)
    {
      return true;
    }
    else
    {
      return isParent(toCheck, parent.getInheritedTriggering(cfg), cfg);
    }
  }

  @Override
  protected InheritableValue<?> getInheritableValue()
  {
    Object value = delegate.getCellEditorValue();
    if (value == null)
    {
      return null;
    }
    if (value == INHERIT_ITEM)
    {
      // The no-argument relation means inherit; the explicit null below means reset to no
      // triggering.
      return new InheritableToOneRelation<MessageTriggering>();
    }
    else if (value == RESET_ITEM)
    {
      return new InheritableToOneRelation<MessageTriggering>((MessageTriggering)null);
    }
    else
    {
      Factory fct = getFactory();
      // Bei Factory registrieren
      MessageTriggering t = (MessageTriggering) fct.registerObject((DBObject) value);
      // The triggering returned by registerObject is stored, not the combo item itself.
      return new InheritableToOneRelation<MessageTriggering>(t);
    }
  }

  private Factory getFactory()
  {
    return UIController.getUIController().getFactory();
  }

  @Override
  public boolean isCellEditable(EventObject e)
  {
    boolean editable = super.isCellEditable(e);
    if (editable && e.getSource() != null && triggering != null)
    {
      // The cast requires the event source to be a ConfigTreeTable; the configuration is kept for
      // getItemForeground.
      selectedCfg = ((ConfigTreeTable) e.getSource()).getSelectedConfiguration();
      computeComboValues(selectedCfg);
      if (triggering instanceof PDUTriggering)
      {
        // PDU triggerings whose message has MUX signals in this configuration cannot be edited.
        editable = editable && !triggering.getMessage().hasMUXSignals(selectedCfg);
      }
    }
    return editable;
  }
}
