/*
 * Modal, non-resizable dialog that shows a MemoryUsagePanel built from copies of the memory
 * history maps taken when the dialog is constructed. Because of these copies, samples added later
 * by the bar's updater do not change what the open dialog draws.
 */
package de.evrirel.eedb.network.ui.util;

import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JDialog;

@SuppressWarnings("serial")
public class MemoryUsageDialog extends JDialog {
	
	HashMap<Long,Long> 		used;
	HashMap<Long,Long> 		total;
	long 						max;
	
	public MemoryUsageDialog(Frame parentFrame, HashMap<Long,Long> used, HashMap<Long,Long> total, long max) {
		super(parentFrame,"Speicherauslastung", true);
		
      this.used = new HashMap<Long, Long>(used);
      this.total = new HashMap<Long, Long>(total);
      this.max = max;

		init();
		
		setResizable(false);
      setLocationRelativeTo(parentFrame);
	}
	
	private void init() 
	{
		final MemoryUsagePanel memoryUsagePanel = new MemoryUsagePanel(used, total, max);
		memoryUsagePanel.setName("memoryUsagePanel");

		// add panel
		getContentPane().add(memoryUsagePanel);

		// Sizes the dialog to the panel's preferred size before it is placed relative to the
		// parent.
		pack();
	}

}
