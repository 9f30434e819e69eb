package de.evrirel.eedb.network.businessobjects.tp.lin;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelParameter;
import de.tellevo.util.StringUtilities;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * The Class TPLINChannelParameter.
 */
@Entity
@DiscriminatorValue("TPLINChannelParameter")
@Table(name = "TP_CHANNEL_PAR")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class TPLINChannelParameter extends TPChannelParameter {

	/**
	 * Fixes this parameter set to the LIN transport type regardless of the stored discriminator.
	 */
	@Override
	public ECU.TPType getTPType() {
		return ECU.TPType.LIN;
	}

	/** Drop the TP frame if NAD is not requested (default false) */
	@Column(name = "PADDING_ACTIVATION")
    @Convert("BooleanConverter")
	private boolean dropNotRequestedNad = false;
	
	/** The timout as (default 1000). */
	@Column(name ="TIMEOUT_AS")
	private int timoutAs = 1000;

	/** The timout cr (default 1000). */
	@Column(name ="TIMEOUT_CR")
	private int timoutCr = 1000;
	
	/** The timout cs (default 1000). */
	@Column(name ="TIMEOUT_CS")
	private int timoutCs = 1000;

	/**
	 * Checks if is drop not requested nad.
	 */
	public final boolean isDropNotRequestedNad() {
		return dropNotRequestedNad;
	}
	
	/**
	 * Sets the drop not requested nad.
	 *
	 * @param dropNotRequested the new drop not requested nad
	 */
	public final void setDropNotRequestedNad(boolean dropNotRequested) {
		this.dropNotRequestedNad = dropNotRequested;
	}	

	/**
	 * Gets the timout as.
	 *
	 * @return the timout as
	 */
	@Override
	public final int getTimoutAs() {
		return timoutAs;
	}
	
	/**
	 * @return the timoutCr
	 */
	@Override
	public final int getTimoutCr() {
		return timoutCr;
	}

	/**
	 * @return the timoutCs
	 */
	@Override
	public final int getTimoutCs() {
		return timoutCs;
	}
	
	/**
	 * Sets the timout as.
	 */
	@Override
	public final void setTimoutAs(int timoutAs) {
		this.timoutAs = timoutAs;
	}
	
	/**
	 * Sets the timout cr.
	 */
	@Override
	public final void setTimoutCr(int timoutCr) {
		this.timoutCr = timoutCr;
	}
	
	/**
	 * Sets the timout cs.
	 */
	@Override
	public final void setTimoutCs(int timoutCs) {
		this.timoutCs = timoutCs;
	}		

	@Override
	public String getParamInfo() {
		// Builds a one-line summary, e.g. defaults give "ToAS=1000, ToCR=1000, ToCS=1000ms,
		// DropNotRequestedNad=False, "; only the last timeout carries the ms unit and the text
		// always ends with ", ".
		StringBuffer sb = new StringBuffer();
		sb.append(StringUtilities.formatInt("ToAS=%s, ", timoutAs));
		sb.append(StringUtilities.formatInt("ToCR=%s, ", timoutCr));
		sb.append(StringUtilities.formatInt("ToCS=%sms, ", timoutCs));
		// The flag is printed as "True" or "False" rather than Java's lowercase boolean text.
		sb.append(String.format("DropNotRequestedNad=%s, ", dropNotRequestedNad ? "True" : "False"));
		
		return sb.toString();
	}
}
