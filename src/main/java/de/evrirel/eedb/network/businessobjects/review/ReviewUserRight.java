/*
 * Links a user right to a Review, which forms part of the entity key.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.Authorized;
import de.evrirel.eedb.network.accessmanagement.ObjectUserRight;
import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Table(name = "S_REVIEW_X_EEUSER")
@Customizer(DBObject.Customizer.class)
public class ReviewUserRight extends ObjectUserRight {

	@Id
	@ManyToOne(targetEntity = Review.class)
	@JoinColumn(name = "REVIEW_ID")
	protected Review privilegedObject;

	/**
	 * Narrows the generic target by a cast, so any Authorized that is not a Review throws
	 * ClassCastException.
	 */
	@Override
	public void setPrivilegedObject(Authorized privilegedObject) {
		this.privilegedObject = (Review) privilegedObject;
	}
}
