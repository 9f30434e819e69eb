package de.evrirel.eedb.network.exchange.fibex.exporting.error;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixClamp15Path;

import java.text.MessageFormat;
import java.util.List;

/**
 * 
 * exceptions should have some information to show up in a nice error message. This object holds this information for
 * this one exception <br>
 * Kind of exception: not unique clamp 15, tree structure shows configuration set
 * 
 */
public class NotUniqueClamp15FIBEXExportException extends AbstractFIBEXExportException {
	/** Object holding important information to define exception */
	private Signal signal;
	private List<SignalMatrixClamp15Path> clamp15List;

	/**
	 * Creates an instance of this exception to return important inforamtion
	 * 
	 * @param signal
	 *            value of this exception
	 * @param clamp15List
	 *            of affected clms
	 */
	public NotUniqueClamp15FIBEXExportException(Signal signal, List<SignalMatrixClamp15Path> clamp15List) {
		this.signal = signal;
		this.clamp15List = clamp15List;
	}

	/**
	 * Create a localized message for this exception to give the user some understandable hint. Uses pre-defined string
	 * from resource bundle and parametrize it with two elements:
	 * <ol>
	 * <li>name of signal</li>
	 * <li>list of parsable clamp 15 short names</li>
	 * </ol>
	 * 
	 * @return created message (maybe multiple lines)
	 * @see java.lang.Throwable#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		String message = getLocalizedMessage(this.getClass());
		// Two arguments: the signal name and the multi-line path list built below.
		Object[] args = {signal.getNameAndNumber(), getClamp15String()};
		return MessageFormat.format(message, args);
	}

	/**
	 * return a multiline string with clam 15 paths listed.
	 * 
	 * @return string with lots of lines
	 */
	private String getClamp15String() {
		// Each path gives one line starting with a newline and tab, so the list starts on a new
		// line; an empty list gives an empty string.
		StringBuffer sb = new StringBuffer();

		for (SignalMatrixClamp15Path path : clamp15List) {
			// The name of the clamp 15 off value is shown, followed by the PDU name and number.
			sb.append("\n\t").append(path.getKlemme15Aus().name()).append(" -> ")
					.append(path.getPdu().getNameAndNumber());
		}
		return sb.toString();
	}
}
