package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.exchange.AbstractGatewayMatrixEntry;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Abstract super class for all table models of gateway matrixes.
 *
 */
public abstract class AbstractGatewayMatrixTableModel extends AbstractTableModel {
	
	/**
	 * Creates a new instance of this class.
	 */
	public AbstractGatewayMatrixTableModel() {
		// Base model for gateway matrix tables; subclasses supply the rows through getEntries.
		super();
	}

	/**
	 * Returns all entries of this table model.
	 * 
	 * @return all entries of this table model
	 */
	public abstract List<AbstractGatewayMatrixEntry> getEntries();
}
