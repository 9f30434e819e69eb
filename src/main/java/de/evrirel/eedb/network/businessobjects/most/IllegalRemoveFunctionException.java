/*
 * An exception that refuses the removal of a function that is still referenced. Both constructors
 * reduce the cause to one AbstractInfo. getMsgArgs then always reports the same two arguments: the
 * info's owning module, then the info itself.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.GeneralOptypeInfo;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;

import java.util.Arrays;
import java.util.Collection;

public class IllegalRemoveFunctionException extends
		IllegalAssociationException {

	final AbstractInfo info;

	public IllegalRemoveFunctionException(AbstractInfo pInfo) {
		this.info = pInfo;
	}

	public IllegalRemoveFunctionException(FunctionIDTriggering trg) {
		// A triggering has no info of its own, so its fblock and optype call are wrapped in a
		// GeneralOptypeInfo.
		this.info = new GeneralOptypeInfo(trg.getFBlock(), trg .getOptypeCall());
	}

	@Override
	public Collection<?> getMsgArgs() {
		return Arrays.asList(new DBObject[]{info.getOwningModule(), info});
	}

}
