/*
 * A table model that lists the FlexRay frame instances of a channel in three columns: the frame
 * name, the inherited frame, and the error text. It narrows the base class's bus and row accessors
 * to FlexRay types and chooses which message-triggering attributes may be copied. It builds each
 * cell value in getValueAt, where a frame the current user may not view is passed to its cell
 * wrapper with a hide flag.
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import de.evrirel.eedb.network.businessobjects.IConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrameInstance;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.global.subpanels.FrameInstanceTableModel;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.util.ObfuscatedObject;

import java.util.ArrayList;
import java.util.List;

public class FlexRayFrameInstanceTableModel extends FrameInstanceTableModel {
  /**
   * The tooltip text for each column, in the same order as COLUMN_NAMES.
   */
  public static final String[] TOOLTIPS = { "Frame", "Inherited Frame", "Fehler" };
  /* Column numbers */
  public static final int ERROR_COLUMN = 2;


  private static final String[] COLUMN_NAMES = { "Frame", "Inherited Frame", "Fehler" };

  /**
   * There is one row per column. Row i starts with column i and then lists the other two columns
   * in ascending order.
   */
  private static final int[][] SORTING_COLUMNS = { { 0, 1, 2 }, { 1, 0, 2 }, { 2, 0, 1 } };

  /**
   * The first two columns hold wrapper objects that carry a hide flag, and the error column holds
   * plain text.
   */
  private final static Class<?>[] COLUMN_CLASSES = { ObfuscatedObject.class,
      ObfuscatedObject.class, String.class };

  public FlexRayFrameInstanceTableModel() {
    super(COLUMN_NAMES);
    setSortingColumns(SORTING_COLUMNS);
    setColumnClasses(COLUMN_CLASSES);
  }

  /*
   * (non-Javadoc)
   * @see de.evrirel.eedb.network.ui.global.subpanels.FrameInstanceTableModel#getBus()
   */
  @Override
  public FlexRayChannel getBus() {
    // The cast holds only when the model's bus is a FlexRayChannel.
    return (FlexRayChannel) super.getBus();
  }
  
  /*
   * (non-Javadoc)
   * @see de.evrirel.eedb.network.ui.global.subpanels.FrameInstanceTableModel#getTriggering(int)
   */
  @Override
  public FlexRayFrameInstance getTriggering(final int rowIndex) {
    return (FlexRayFrameInstance) super.getTriggering(rowIndex);
  }

	/**
	 * Method returns the referenced attributes of a {@link MessageTriggering}, which can be copied. 
	 */
  @Override
  protected List<ConfigurableAttributeRef<?, ?>> getCopyRefs4MessageTriggering() {

    // A new list is built on each call, so changing the returned list does not affect later calls.
    List<ConfigurableAttributeRef<?, ?>> copyRefs = new ArrayList<ConfigurableAttributeRef<?, ?>>();
    
    copyRefs.add(MessageTriggering.SELECTED_REF);
    copyRefs.add(MessageTriggering.SEND_TYPE_REF);
    copyRefs.add(PDUTriggering.MUX_CYCLE_TIME1_REF);
    copyRefs.add(MessageTriggering.CYCLE_TIME_2_REF);
    copyRefs.add(MessageTriggering.DELAY_TIME_REF);
    copyRefs.add(MessageTriggering.NR_OF_REPETITION_REF);
    copyRefs.add(PDUTriggering.MUX_START_DELAY_TIME_REF);
   
    return copyRefs;
  }
  
  /*
   * (non-Javadoc)
   * @see de.evrirel.eedb.network.ui.global.subpanels.FrameInstanceTableModel#getValueAt(int, int)
   */
  @Override
    public Object getValueAt(final int row, final int col)
    {
      final FlexRayFrameInstance t = getTriggering(row);
      // fct is inherited from the base class. The configuration is registered on every cell
      // request, but only the inherited-frame column uses it.
      Configuration cfg = fct.registerObject(fct.getConfiguration());
      
      FlexRayFrame frame = t.getFrame();
  		// A row without a frame counts as visible. Otherwise the user's view right on the frame
  		// decides, and !visible is passed as the hide flag in both wrapper cells.
  		boolean visible = (frame == null ? true : frame.isAllowedToView(fct.getUser()));
      
      switch (col)
      {
        case 0:
          return ObfuscatedObject.obfuscate((frame == null ? null : frame.getName()), !visible);
        case 1:
          // Resolves the inherited frame for the registered configuration. The cast requires
          // getValue() to return an IConfigurableVersionPart.
          return ObfuscatedObject.create((IConfigurableVersionPart) t.getInheritedFramePrim(cfg).getValue(), !visible);
        case ERROR_COLUMN:
          return getError(t);

          // Any column index other than 0, 1 or 2 yields an empty string.
          default:
            return "";
      }
  }

}
