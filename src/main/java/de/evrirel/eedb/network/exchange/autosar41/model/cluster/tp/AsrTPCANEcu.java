/*
 * Represents one ECU that takes part in CAN transport protocol on a bus, limited by bus and ECU
 * filters. On export it writes a CAN-TP-ECU whose ECU-INSTANCE-REF points to the EcuInstance that
 * has the same short name.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuInstance;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import org.autosar.schema.r40.CANTPCONFIG;
import org.autosar.schema.r40.CANTPECU;
import org.autosar.schema.r40.ECUINSTANCESUBTYPESENUM;

public class AsrTPCANEcu extends AbstractModelElement<CANTPCONFIG.TPECUS> {

	public AsrTPCANEcu(final AutosarExportModel41 model, final AsrTPCANConfig asrTPCANConfig, final CANBus bus,
			final ECU ecu) {
		super(model, asrTPCANConfig, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(ecu),
				FilterFactory.noFilter());

		// This short name is the key that exportInternal later uses to find the EcuInstance.
		setShortNameFromElement(ecu);
	}

	/**
	 * Always true, so this element counts as part of the AUTOSAR TP context.
	 */
	@Override
	public boolean isInAutosarTpContext() {
		return true;
	}

	@Override
	protected void exportInternal(final AutosarExportContext41 context, final CANTPCONFIG.TPECUS tpEcus) {
		final CANTPECU tpEcu = tpEcus.addNewCANTPECU();
		// The returned instance is dereferenced without a check, so an EcuInstance with this short
		// name must exist in the model.
		final EcuInstance ref = getModel().findElementWithShortname(EcuInstance.class,
				getShortName());

		final CANTPECU.ECUINSTANCEREF ecuInstanceRef = tpEcu.addNewECUINSTANCEREF();
		ecuInstanceRef.setDEST(ECUINSTANCESUBTYPESENUM.ECU_INSTANCE);
		ecuInstanceRef.setStringValue(ref.getPath());
	}
}
