package de.evrirel.eedb.network.businessobjects.tp.lin;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeParameter;
import de.tellevo.util.StringUtilities;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The Class TPLINNodeParameter.
 */
@Entity
@Table(name = "TP_NODE_PAR")
@DiscriminatorValue(value = "TPLINNodeParameter")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class TPLINNodeParameter extends TPNodeParameter {

	/** The max number of response pending frames. */
	@Column(name ="RX_WTF_MAX")
	private int maxNumberOfRespPendingFrames = 0;

	/** The p2 timing. */
	@Column(name ="TIMEOUT_AR")
	private int p2Timing = 500;

	/** The P2_max. */
	@Column(name ="MAX_AR")
	private int p2Max = 2000;

	/**
	 * No-argument constructor kept for persistence instantiation.
	 */
	public TPLINNodeParameter() {
		super();
	}

	/**
	 * Passes the name up to TPNodeParameter.
	 */
	public TPLINNodeParameter(String pName) {
		super(pName);
	}

	@Override
	public String getParamInfo() {
		// Summary text, e.g. defaults give "MaxNumberOfRespPendingFrames=0, P2Max=2000ms
		// P2Timing=500ms "; the last two parts are separated by a space, not a comma.
		StringBuffer sb = new StringBuffer();
		sb.append(StringUtilities.formatInt("MaxNumberOfRespPendingFrames=%s, ", maxNumberOfRespPendingFrames));
		sb.append(StringUtilities.formatInt("P2Max=%sms ", p2Max));
		sb.append(StringUtilities.formatInt("P2Timing=%sms ", p2Timing));
	
		return sb.toString();
	}

	@Override
	public ECU.TPType getTPType() {
		return ECU.TPType.LIN;
	}

	/**
	 * Gets the max number of response pending frames (default 0).
	 * 
	 */
	public final int getMaxNumberOfRespPendingFrames() {
		return maxNumberOfRespPendingFrames;
	}

	/**
	 * Sets the max number of response pending frames.
	 * 
	 */
	public final void setMaxNumberOfRespPendingFrames(int maxNumberOfRespPendingFrames) {
		this.maxNumberOfRespPendingFrames = maxNumberOfRespPendingFrames;
	}

	/**
	 * Gets the p2 timing (default 500).
	 * 
	 */
	public final int getP2Timing() {
		return p2Timing;
	}

	/**
	 * Sets the p2 timing.
	 * 
	 */
	public final void setP2Timing(int p2Timing) {
		this.p2Timing = p2Timing;
	}

	/**
	 * Gets the p2 max (default 2000).
	 * 
	 */
	public final int getP2Max() {
		return p2Max;
	}

	/**
	 * Sets the p2 max.
	 * 
	 */
	public final void setP2Max(int p2Max) {
		this.p2Max = p2Max;
	}
}
