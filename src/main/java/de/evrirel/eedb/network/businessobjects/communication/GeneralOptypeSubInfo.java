/*
 * Persisted sub-info that points at one position of an optype call; its name and parameter are
 * derived from that position's argument, and each getter returns null when no position is set.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "SUBINFO")
@DiscriminatorValue("GeneralOptypeSubInfo")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class GeneralOptypeSubInfo extends AbstractOptypeSubInfo {

	@SuppressWarnings("unused")
	public GeneralOptypeSubInfo() {}

	public GeneralOptypeSubInfo(OptypeCallPosition optypeCallPosition) {
		super(optypeCallPosition);
	}
	
	@Override
	public GeneralOptypeSubInfo copy() {
		return new GeneralOptypeSubInfo( getOptypeCallPosition());
	}

	@Override
	public String getName() {
		return getParameter() != null ? getParameter().getName() : null;
	}
	
	@Override
	public String getNameWithPosition() {
		OptypeCallPosition pos = getOptypeCallPosition();
		// Formats as "position name": position 2 with argument name x gives "2 x".
		return pos != null ? String.format("%d %s", pos.getPosition(), pos.getArgumentName()) : null;
	}
	
	@Override
	public MOSTParameter getParameter() {
		// The cast assumes every argument of a position is a MOSTParameter.
		return getOptypeCallPosition() != null ? (MOSTParameter) getOptypeCallPosition().getArgument() : null;
	}
}
