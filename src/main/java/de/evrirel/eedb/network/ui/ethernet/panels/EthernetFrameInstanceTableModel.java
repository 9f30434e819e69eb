/*
 * Presents the Ethernet frame instances of a bus as an eleven-column table, one row per instance,
 * with values read from the instance under the registered configuration. Each value is wrapped
 * with a hidden flag when the current user may not view the instance's frame. The source and
 * target IP columns are served first from two concurrent maps keyed by the instance id, or its
 * name when the id is null. setBus fills those maps with a placeholder, then a four-thread pool
 * computes the real addresses and repaints rows on the Swing thread. rowObjectsChanged drops
 * cached entries so that later reads go straight to the instance.
 */
package de.evrirel.eedb.network.ui.ethernet.panels;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.IConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetAddressType;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetHelper;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.ethernet.InheritableEthernetAddressType;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.global.subpanels.EthernetTriggeringErrorColumnCellRenderer;
import de.evrirel.eedb.network.ui.global.subpanels.FrameInstanceTableModel;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.util.ObfuscatedObject;
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

/**
 * TableModel class for the triggerings of a Ethernet Message
 */
public class EthernetFrameInstanceTableModel extends FrameInstanceTableModel
{
	/** waiting for calc value */
	public static final String IN_CALCULATION = "<html><b><i><font color='red'>Berechnung läuft...</font><b></i></html>";
	
	/**
	 * Only these three columns have named indices; getValueAt uses literal numbers for the rest,
	 * so the column order must stay aligned across TOOLTIPS, COLUMN_NAMES, SORTING_COLUMNS,
	 * COLUMN_CLASSES and the switch.
	 */
	public static final int COL_TARGET_IP = 7;
	public static final int COL_SOURCE_IP = 2;
	public static final int COL_MAX_SEND_BUFFER = 5;
	
	/** mapping columns to tooltips */
	public static final String[] TOOLTIPS = new String[]
	{
		"Frame",					// COl_UDPFRAME 
		"Inherited Socket", // COL_INHERITED_SOCKET
        "Quell-IP-Adresse Beispiel: 0892:2000:45bd:0000:0000:abcd:0000:28fe",
        "Quell-Port", // COL_SOURCE_PORT
        "Priorität", // COL_PRIORITY
        "MaxSendBuffer",               // COL_MAX_SEND_BUFFER
		"FrameTimeout", // COL_TIMEOUT
        "Ziel-IP-Adresse Beispiel: 0892:2000:45bd:0000:0000:abcd:0000:28fe", // COL_TARGET_IP
        "Ziel-Port",  // COL_TARGET_PORT
        "AddressType",  // COL_IP_ADDR_TYPE
		"", // COL_ERROR        
	};
			
	private static final String[] COLUMN_NAMES = new String[]
	{
		resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.UDPFrame"),					// COl_UDPFRAME 
		resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.InheritedSocket"), // COL_INHERITED_SOCKET
        resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.SourceIpAddress"), // COL_SOURCE_IP        
        resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.SourcePort"), // COL_SOURCE_PORT
        resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.Priority"), // COL_PRIORITY
        resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.MaxSendBuffer"), // COL_MAX_SEND_BUFFER
		resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.FrameTimeout"), // COL_TIMEOUT
        resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.IpAddress"), // COL_TARGET_IP
        resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.TargetPort"),  // COL_TARGET_PORT
        resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.IpAddressType"),  // COL_IP_ADDR_TYPE
		resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.InOut")        // COL_ERROR
	};
	
	/**
	 * Each row lists the columns to sort by, primary first. Every column except 0 falls back to
	 * column 0, the frame name, so rows with equal values are ordered by frame name.
	 */
	private static final int[][] SORTING_COLUMNS =
	{
		{ 0 }, 									// CAN_COL_UDPFRAME
        { 1, 0 },                           // CAN_COL_INHERITED_SOCKET
		{ 2, 0 },                           // CAN_COL_SOURCE_IP
		{ 3, 0 },                           // CAN_COL_SOURCE_PORT
		{ 4, 0 },                           // CAN_COL_PRIORITY
		{ 5, 0 },                           // CAN_COL_MAX_SEND_BUFFER
        { 6, 0 },                           // CAN_COL_TIMEOUT
        { 7, 0 },                           // CAN_COL_TARGET_IP
        { 8, 0 },                           // CAN_COL_TARGET_PORT
        { 9, 0 },                           // CAN_IP_ADDR_type
        { 10, 0 },                          // CAN_COL_ERROR
		
	};
	
    private static final Class[] COLUMN_CLASSES = new Class[]
    {
        ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class,
        ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class,
        String.class
    };

    /** holds the source IPs */
    private final ConcurrentHashMap<String,String> sourceIpMap = new ConcurrentHashMap<String,String>();
    
    /** holds the target IPs */
    private final ConcurrentHashMap<String,String> targetIpMap = new ConcurrentHashMap<String,String>();
    
	/**
	 * Ctor sets column names, sorting and column classes
	 */
	public EthernetFrameInstanceTableModel()
	{
		super(COLUMN_NAMES);
		// The sorting and class tables are indexed by the same column positions as COLUMN_NAMES,
		// which super has just set.
		setSortingColumns(SORTING_COLUMNS);
		setColumnClasses(COLUMN_CLASSES);
	}

	@Override
    public EthernetBus getBus()
	{
		// setBus casts every non-null bus to EthernetBus before handing it to super, so a bus of
		// another type fails there before it can be stored.
		return (EthernetBus)super.getBus();
	}

    @Override
    public EthernetFrameInstance getTriggering(int rowIndex)
    {
        return (EthernetFrameInstance)super.getTriggering(rowIndex); 
    }
   
    @Override
    protected void initNewFrameInstance(FrameInstance fi)
    {
        // The generic initialisation runs first, then the Ethernet-specific links are added on
        // top.
        super.initNewFrameInstance(fi);
        EthernetFrameInstance frameInstance = (EthernetFrameInstance) fi;

        Configuration cfg = fct.registerObject(fct.getConfiguration());
        // Derives the triggering that the bus's existing routing implies for this instance; it
        // becomes the inherited frame below.
        FrameInstance routingTriggering = EthernetHelper.calculateTriggeringsForExistingRouting(cfg, getBus(), frameInstance);
        //überprüft ob bereits ein InheritedFramePrim verbunden ist
        if (!frameInstance.isInheritedFrame(cfg))
        {
            // Set only when no inherited frame is connected yet, so an existing link is never
            // replaced.
            frameInstance.setInheritedFramePrim(cfg, new InheritableToOneRelation<FrameInstance>(routingTriggering));
        }
        // TCP frames get an empty address type in the current configuration and UNICAST in the
        // global one.
        if (frameInstance.getFrame().isTCPFrameType())
        {
            Configuration globalCfg = fct.registerObject(UIController.getGlobalConfiguration());
            frameInstance.setIpAddressTypePrim(cfg, new InheritableEthernetAddressType());
            frameInstance.setIpAddressTypePrim(globalCfg, new InheritableEthernetAddressType(EthernetAddressType.UNICAST));
        }   
    }
    
    /**
     * Scans the signal-matrix entries of the triggering. An entry with receivers but no served
     * senders sets noSender and stops the scan. An entry with served senders but no receivers sets
     * noReceiver and the scan continues. Example: entries [senders only, receivers only] give both
     * flags true; in the reverse order only noSender is true, because the break comes first.
     */
    protected Object getError(EthernetFrameInstance t)
    {                
        boolean noSender = false;
        boolean noReceiver = false;
        
        Collection<SignalMatrixEntry> entries = EthernetHelper.findEntries(fct, signalMatrix, t);
        Configuration cfg = UIController.getConfigurationRegistered();
        for (SignalMatrixEntry entry : entries)
        {
            if (entry.getSendersServed().isEmpty() && !entry.getReceivers().isEmpty())
            {
                noSender = true;
                break;
            }
            else if (!entry.getSendersServed().isEmpty() && entry.getReceivers().isEmpty())
            {
                noReceiver = true;
            }
        }
        // The second uniqueness check runs only for unicast address types; for any other type its
        // flag is simply false.
        return EthernetTriggeringErrorColumnCellRenderer.getErrorIconDescription(noSender, noReceiver, EthernetHelper.isNonUniqueIPAddress(cfg, getBus(), entries, true), 
                t.isUnicastIpAddressType(cfg) ? EthernetHelper.isNonUniqueIPAddress(cfg, getBus(), entries, false) : false);
    }


    @Override
    protected List<ConfigurableAttributeRef<?, ?>> getCopyRefs4MessageTriggering()
    {
        // The list from super is extended in place, so trigger and timeout are copied along with
        // the inherited attributes.
        List<ConfigurableAttributeRef<?, ?>> copyRefs = super.getCopyRefs4MessageTriggering();
        copyRefs.add(EthernetTriggering.TRIGGER_REF);
        copyRefs.add(EthernetTriggering.TIMEOUT_REF);
        return copyRefs;
    }
    
	/**
	 * returns the required value for a specified row and column
	 */
	@Override
    public Object getValueAt(int row, int col)
	{
		EthernetFrameInstance t = getTriggering(row);
		Configuration cfg = fct.registerObject(fct.getConfiguration());
		EthernetFrame frame = t.getFrame();
		// A frameless instance counts as visible, so its values are never hidden.
		boolean visible = frame == null || frame.isAllowedToView(fct.getUser());
        // This key derivation must match the one in initSourceIpMapCalculation and
        // rowObjectsChanged, or cached IPs will not be found.
        String key = t.getId() != null ? t.getId().toString() : t.getName(); 

		switch (col)
		{
			case 0:
				return ObfuscatedObject.obfuscate(frame == null ? null : frame.getName(), !visible);
				
			case 1:
				return ObfuscatedObject.create(t.getInheritedFramePrim(cfg).getValue(), !visible);
				
			case COL_SOURCE_IP:
                // A cached entry wins: it holds IN_CALCULATION while its task is pending and the
                // computed address afterwards. Only a key that is absent, for example one removed
                // by rowObjectsChanged, falls through to a direct read.
                if (sourceIpMap.containsKey(key))
                {
                    return sourceIpMap.get(key);
                }
                else
                {
                    return ObfuscatedObject.create(t.getSourceIpAddressPrim(cfg).getValue(), !visible);
                }
				
			case 3:
				return ObfuscatedObject.create(t.getSourcePortPrim(cfg).getValue(), !visible);
				
			case 4:
				return ObfuscatedObject.create(t.getPriorityPrim(cfg).getValue(), !visible);
				
			case COL_MAX_SEND_BUFFER:
				return ObfuscatedObject.create(t.getMaxSendBufferPrim(cfg).getValue(), !visible);
				
			case 6:
				return ObfuscatedObject.create(t.getFrameTimeoutPrim(cfg).getValue(), !visible);
				
			case COL_TARGET_IP:
                if (targetIpMap.containsKey(key))
                {
                    return targetIpMap.get(key);
                }
                else
                {
                    return ObfuscatedObject.create(t.getTargetIpAddressPrim(cfg).getValue(), !visible);
                }
				
			case 8:
				return ObfuscatedObject.create(t.getTargetPortPrim(cfg).getValue(), !visible);
				
			case 9:
				return ObfuscatedObject.create(t.getIpAddressTypePrim(cfg).getValue(), !visible);
				
			case 10:
			    return getError(t);
				
			default:
				// Indices outside 0..10 yield an empty string.
				return "";
		}
	}
	
    @Override
    public boolean allowMultiAdd()
    {
        return true;
    }

  /**
   * Time of the last repaint. Worker threads read it to throttle repaints, and it is written only
   * inside the invokeLater block on the Swing thread.
   */
  private long lastRepaint = System.currentTimeMillis();
  
    @Override
    public void setBus(BusWithMessageTriggerings bus)
    {
		// A null bus skips the background calculation entirely.
		if (bus != null)
		{
		    // The placeholders are put in the maps before super installs the bus, so the first
		    // paint of the new rows already finds them.
		    initSourceIpMapCalculation((EthernetBus) bus);
		}

        super.setBus(bus);
    }

    private void initSourceIpMapCalculation(EthernetBus bus)
    {
        // Both maps are cleared first, so no address from a previous bus survives.
        sourceIpMap.clear();
        targetIpMap.clear();
        // Pending keys. Each task removes its own key, and the task that leaves the set empty is
        // the last one. Instances with equal keys share one pending entry and one map entry.
        final Set<String> keys = Collections.synchronizedSet(new HashSet<String>());
        
        for (FrameInstance fi :  bus.getFrameInstances())
        {
            final String key = fi.getId() != null ? fi.getId().toString() : fi.getName(); 
            keys.add(key);
            sourceIpMap.put(key, IN_CALCULATION);
            targetIpMap.put(key, IN_CALCULATION);
        }
        // Repaints at once so every IP cell shows IN_CALCULATION while the tasks run.
        fireTableDataChanged();
       
        
        final Configuration cfg = fct.registerObject(fct.getConfiguration());

        // Four workers compute the addresses in parallel; the caller does not wait for them.
        ExecutorService es = Executors.newFixedThreadPool(4);
        
        for (EthernetFrameInstance efi : bus.getFrameInstances())
        {
            final String key = efi.getId() != null ? efi.getId().toString() : efi.getName();
            // Each task works on the instance re-read through fct by its id, using the
            // configuration registered above.
            final EthernetFrameInstance fi = fct.readObjectWithID(EthernetFrameInstance.class, efi.getId());
            
            es.execute(new Runnable()
            {
                public void run()
                {
                    // ConcurrentHashMap throws on null values, which is why each address passes
                    // through StringUtilities.notNull before it is stored.
                    sourceIpMap.put(key,StringUtilities.notNull(fi.getSourceIpAddressPrim(cfg).getValue()));
                    targetIpMap.put(key,StringUtilities.notNull(fi.getTargetIpAddressPrim(cfg).getValue()));
                    keys.remove(key);
                    // Taken after removing this task's own key, so exactly the task that empties
                    // the set sees true.
                    final boolean last = keys.isEmpty();
                    // The last finished task always repaints the whole table; the others repaint
                    // their row only if more than 100 ms have passed since the previous repaint.
                    if (last ||  (System.currentTimeMillis() - lastRepaint > 100))
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                if (last)
                                {
                                    // Rows updated, not data changed, so the selection stays.
                                    if (getRowCount() > 0)
                                    {
                                        fireTableRowsUpdated(0, getRowCount() - 1);
                                    }
                                }
                                else
                                {
                                    // The row index is looked up when the event runs on the Swing
                                    // thread, so it reflects the row order at that moment, not
                                    // when the task finished.
                                    int row = getRowObjects().indexOf(efi);
                                    fireTableRowsUpdated(row, row);
                                }
                                lastRepaint = System.currentTimeMillis();
                            }
                        });
                        
                    }
                    
                }
            });
        }
        
        // Lets the queued tasks run to completion while refusing new ones; it returns without
        // waiting.
        es.shutdown();        
    }

    /**
     * Removes the cached IPs of the changed Ethernet instances, so getValueAt reads their current
     * attributes directly instead of a stale or placeholder value. Objects of other types are
     * ignored.
     */
    public void rowObjectsChanged(Collection<Configurable> rowObjects)
    {
        for (Configurable o : rowObjects)
        {
            if (o instanceof EthernetFrameInstance)
            {
                final EthernetFrameInstance efi = (EthernetFrameInstance)o;
                String key = efi.getId() != null ? efi.getId().toString() : efi.getName();
                sourceIpMap.remove(key);
                targetIpMap.remove(key);
            }
        }
        
        
    }
    
    
}
