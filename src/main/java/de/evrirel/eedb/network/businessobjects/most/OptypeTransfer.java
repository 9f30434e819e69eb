/*
 * Narrows the inherited transfer accessors to the optype-specific info, sub info and processing
 * module types by casting what the superclass returns. It also reports that this kind of transfer
 * has no mapped Rx attributes.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.MappedRxAttribute;
import de.evrirel.eedb.network.businessobjects.communication.AbstractOptypeInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractOptypeSubInfo;

import java.util.Collections;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "C_SIGXFER")
@DiscriminatorValue(value = "OptypeTransfer")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class OptypeTransfer extends AbstractTransfer {

	/**
	 * Throws ClassCastException if the superclass holds an info that is not an AbstractOptypeInfo.
	 */
	@Override
	public AbstractOptypeInfo getInfo() {
		return (AbstractOptypeInfo) super.getInfo();
	}
	
	@Override
	public AbstractOptypeSubInfo getSubInfo() {
		return (AbstractOptypeSubInfo) super.getSubInfo();
	}
	
	@Override
	public MOSTProcessingModule getProcessingModule() {
		return (MOSTProcessingModule) super.getProcessingModule();
	}
	
	@Override
    protected Set<MappedRxAttribute> findMappedRxAttributes() {
		// Always an empty immutable set.
		return Collections.emptySet();
    }



}
