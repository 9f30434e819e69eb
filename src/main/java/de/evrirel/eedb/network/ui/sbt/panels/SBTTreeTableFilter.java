/*
 * Matches configurations to port connections by name reference and tracks which connections no
 * configuration has matched yet. Both lists start as copies of the given set; isNameMatching
 * removes each matched connection from the unused list, and isVisible applies that to a
 * configuration and its whole subtree. What getUnusedScopes and filterUnusedFromSet return
 * therefore depends on which configurations have been checked so far.
 */
package de.evrirel.eedb.network.ui.sbt.panels;

import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SBTTreeTableFilter 
{
	private List<PortConfigConnection> portConnections;
	private List<PortConfigConnection> unusedPortConnections;
	

	public SBTTreeTableFilter( Set<PortConfigConnection> _portConnections )
	{
		super();
		this.portConnections = new ArrayList<PortConfigConnection>( _portConnections);
		this.unusedPortConnections =new ArrayList<PortConfigConnection>( _portConnections);

	}

	/**
	 * Defaults to comparing names without regard to case.
	 */
	public boolean isNameMatching(Configuration _config) {
		return isNameMatching(_config,false);
	}
	
	/**
	 * Filtern mit Text
	 *
	 * @return
	 */
	public boolean isNameMatching(Configuration _config, boolean _caseSensitive) 
	{
		if (_config == null)
		{ 
			return false;
		}
		
		PortConfigConnection pcc = getPortConfigConnectionForConfig(_config, _caseSensitive);
		if (pcc != null) 
		{
			// A connection matched again is already gone, so the second removal changes nothing.
			unusedPortConnections.remove(pcc);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns a copy of _completeList without the PortConfigConnections that are not used
	 * by the Configuration Objects in _allConfigsForFilter (or their sub configurations)
	 * @param _completeList
	 * @param _allConfigsForFilter
	 * @return
	 */
	public Set<PortConfigConnection> filterUnusedFromSet( Set<PortConfigConnection> _completeList, Collection<Configuration> _allConfigsForFilter ) 
	{
		if (_completeList == null)
		{ 
			return null;
		}
		
		for (Configuration configuration : _allConfigsForFilter) {
			isVisible(configuration);
		}
		
		Set<PortConfigConnection> filteredList = new HashSet<PortConfigConnection>( _completeList );
		
		for (PortConfigConnection portConfigConnection : unusedPortConnections) {
			if( filteredList.contains(portConfigConnection))
				filteredList.remove( portConfigConnection );
		}
		return filteredList;
	}
	
	/**
	 * filtern über die angegebene Liste
	 *
	 * @return
	 */
	public PortConfigConnection getPortConfigConnectionForConfig(Configuration _config, boolean _caseSensitive) {
		// The first connection in list order whose name reference matches is returned.
		for (PortConfigConnection pcc: portConnections) {
			if( _caseSensitive ) {
				if (_config.getName().equals( pcc.getConfigNameRef() ) )
					return pcc;
			} else {
				if (_config.getName().equalsIgnoreCase( pcc.getConfigNameRef() ) )
					return pcc;
			}
		}
		return null;
	}

	/**
	 * Checks if this node Or its children match name.
	 *
	 * @param _config
	 * @return
	 */
	public boolean isVisible(Configuration _config) 
	{
		
		boolean visible = isNameMatching( _config);
		// Children are visited even after a match, so every matching connection in the subtree is
		// marked used.
		if (_config.getSubConfigurations() != null && _config.getSubConfigurations().size() >= 1)
		{ //filter children
			for (Configuration subConfig : _config.getSubConfigurations()) {
				if (isVisible(subConfig)) 
				{
					visible = true;
				}
			}
			return visible;
		}
		else 
		{ // This is a leaf
			return visible;
		}
	}
	
	/**
	 * Returns the internal list itself rather than a copy.
	 */
	public List<PortConfigConnection> getUnusedScopes() {
		return unusedPortConnections;
	}
	
}
