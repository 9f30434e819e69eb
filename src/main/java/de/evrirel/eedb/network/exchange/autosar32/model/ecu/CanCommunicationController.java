/*
 * Holds the CAN controller configuration requirements of one ECU on one bus for the AUTOSAR 3.2
 * export. The constructor reads the time-quanta, sample-point and sync-jump-width bounds from the
 * bus's CAN parameter, using zero when there is none. It also notes whether the bus has NM
 * parameters. export322 writes these values into a new CANCOMMUNICATIONCONTROLLER and its
 * controller attributes.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANBusParameter;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;

import java.math.BigInteger;

import org.autosar.x322.CANCOMMUNICATIONCONTROLLER;
import org.autosar.x322.CANCONTROLLERCONFIGURATIONREQUIREMENTS;
import org.autosar.x322.ECUINSTANCE;

/**
 *
 * Class representing a Autosar CAN Communication Controller.
 *
 */
public class CanCommunicationController extends AbstractCommunicationController {

	/** ZERO. */
	private static final double ZERO = 0.0;

	/** maxsamplepoint. */
	private final double maxsamplepoint;

	/** maxsyncjumpwidth. */
	private final double maxsyncjumpwidth;

	/** minsamplepoint. */
	private final double minsamplepoint;

	/** minsyncjumpwidth. */
	private final double minsyncjumpwidth;

	/** isCanNm. */
	private final boolean isCanNm;

	/** maxnumberoftimequantaperbit. */
	private Integer maxnumberoftimequantaperbit;

	/** minnumberoftimequantaperbit. */
	private Integer minnumberoftimequantaperbit;

	/**
	 * Create a new CanCommunicationController.
	 *
	 * @param model
	 * @param ecuInst
	 * @param ecu
	 * @param bus
	 */
	public CanCommunicationController(final AutosarExportModel32 model, final EcuInstance ecuInst, final ECU ecu, final Bus bus) {
		super(model, ecuInst, ecu, bus);
		// Both casts require the bus to be a CANBus; any other Bus type throws ClassCastException
		// here.
		isCanNm = ((CANBus) bus).getNMParameter(model.getCfg()) != null;
		final CANBusParameter param = ((CANBus) bus).getCANBusParameter(model.getCfg());

		if (param != null) {
			maxnumberoftimequantaperbit = param.getDbcNbtMax();
			// intValue() drops any fraction before the value widens to double, so a sample point
			// of 87.5 would be exported as 87.0.
			maxsamplepoint = param.getDbcSamplePointMax().intValue();
			maxsyncjumpwidth = param.getDbcSyncJumpWidthMax().intValue();
			minnumberoftimequantaperbit = param.getDbcNbtMin();
			minsamplepoint = param.getDbcSamplePointMin().intValue();
			minsyncjumpwidth = param.getDbcSyncJumpWidthMin().intValue();
		} else {
			// With no CAN parameter, every bound is exported as zero.
			maxnumberoftimequantaperbit = 0;
			maxsamplepoint = ZERO;
			maxsyncjumpwidth = ZERO;
			minnumberoftimequantaperbit = 0;
			minsamplepoint = ZERO;
			minsyncjumpwidth = ZERO;
		}
	}

	@Override
	public void export322(final AutosarExportContext32 _context, final ECUINSTANCE.COMMCONTROLLERS controllers) {
		final CANCOMMUNICATIONCONTROLLER controller = registerForUUID(_context, controllers.addNewCANCOMMUNICATIONCONTROLLER());
		controller.setSHORTNAME(getShortName());

		// A description element is added only when the inherited description is set.
		if (description != null) {
			setDescription(controller.addNewDESC());
		}

		// Wakeup by controller is always declared supported.
		controller.setWAKEUPBYCONTROLLERSUPPORTED(true);

		final CANCOMMUNICATIONCONTROLLER.CANCONTROLLERATTRIBUTES controllerAttr = controller
				.addNewCANCONTROLLERATTRIBUTES();

		final CANCONTROLLERCONFIGURATIONREQUIREMENTS controllerReq = controllerAttr
				.addNewCANCONTROLLERCONFIGURATIONREQUIREMENTS();
		controllerReq.setMAXNUMBEROFTIMEQUANTAPERBIT(BigInteger.valueOf(maxnumberoftimequantaperbit));
		controllerReq.setMAXSAMPLEPOINT(maxsamplepoint);
		controllerReq.setMAXSYNCJUMPWIDTH(maxsyncjumpwidth);
		controllerReq.setMINNUMBEROFTIMEQUANTAPERBIT(BigInteger.valueOf(minnumberoftimequantaperbit));
		controllerReq.setMINSAMPLEPOINT(minsamplepoint);
		controllerReq.setMINSYNCJUMPWIDTH(minsyncjumpwidth);

		// The NM user-data flag is set only when the bus has NM parameters; otherwise the element
		// is left out rather than written as false.
		if (isCanNm) {
			controller.setNMUSERDATAENABLED(true);
		}
	}

}
