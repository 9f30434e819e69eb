/*
 * Builds export filters over a small in-memory model, turns them into a JobsDocument with
 * ExportFilterHelper.create, stores its XML text in an ExportSchedule and reads filters back with
 * getExportFilter. Reading finds the referenced elements by ID, which IdFactory makes possible, so
 * each object gets an ID before it is registered. The tests compare the path, configurations,
 * element sets, flags and bus mappings of the filter read back with those of the one written.
 */
package de.evrirel.eedb.network.exchange.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.s3.ExportSchedule;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.busnetFilter.JobsDocument;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.factory.MemDBFactory;
import de.evrirel.eedb.network.factory.TestModels;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

/**
 * An export job as the scheduled exports keep it: the filter written into the schedule's job
 * document (busnetFilter) and read back into a filter, with its elements and options.
 */
public class ExportJobRoundTripTest {

	/** The in-memory model finds nothing by ID; the database does: looks among its objects. */
	private static class IdFactory extends MemDBFactory {
		IdFactory() {
			super(TestModels.CONTROLLER);
		}

		@Override
		public <T extends IDBObject> T readObjectWithID(Class<T> pClass, BigInteger pId) {
			// Searches all registered objects in turn and returns the first whose class and ID
			// both match; an ID not in the model gives null.
			for (DBObject lObject : readAllObjects(DBObject.class)) {
				if (pClass.isInstance(lObject) && pId.equals(lObject.getId())) {
					// The registered instance itself is returned, so objects read back are equal
					// to, and can be found in maps by, the ones the test holds.
					return pClass.cast(lObject);
				}
			}
			return null;
		}
	}

	/**
	 * The ID is set before registration, so it is present when the object is first registered and
	 * can later be found by IdFactory.
	 */
	private static <T extends DBObject> T add(MemDBFactory pFactory, T pObject, int pId) {
		pObject.setId(BigInteger.valueOf(pId));
		pFactory.registerNewObject(pObject);
		return pObject;
	}

	@Test
	public void serviceJobKeepsItsElementsPathAndFormat() throws Exception {
		MemDBFactory lFactory = new IdFactory();
		lFactory.startRegister();
		// Distinct IDs 1, 2 and 3 keep the lookups apart; the configuration is also made the
		// factory's current one.
		Configuration lCfg = add(lFactory, new Configuration("GLOBAL"), 1);
		lFactory.setConfiguration(lCfg);
		ECU lEcu = add(lFactory, new ECU("Gateway"), 2);
		Service lService = add(lFactory, new Service("Climate"), 3);
		ExportFilterService lFilter = new ExportFilterService(lFactory, Collections.singleton(lCfg),
				Collections.singleton(lEcu), Collections.singleton(lService), true);
		lFilter.filePath = "exports/services.xml";
		JobsDocument lJobs = ExportFilterHelper.create(Collections.<AbstractExportFilter> singletonList(lFilter));
		// SampleModel.errors finds no problems in the document built from the filter.
		assertEquals(Collections.emptyList(), SampleModel.errors(lJobs));
		ExportSchedule lSchedule = new ExportSchedule();
		// Only the XML text is stored, so the filter read back is built from this text and the
		// objects found by their IDs.
		lSchedule.setXmlData(lJobs.xmlText(ExportFilterHelper.getXMLOptions()));

		List<AbstractExportFilter> lRead = ExportFilterHelper.getExportFilter(lFactory, lSchedule);
		assertEquals(1, lRead.size());
		ExportFilterService lBack = (ExportFilterService) lRead.get(0);
		assertEquals("exports/services.xml", lBack.filePath);
		assertEquals(lCfg, lBack.getCfg());
		assertEquals(Collections.singleton(lCfg), lBack.configs);
		assertEquals(Collections.singleton(lEcu), lBack.ecus);
		assertEquals(Collections.singleton(lService), lBack.services);
		assertTrue(lBack.exportFibex);
	}

	@Test
	public void newScheduleWithoutJobsHasNoFilters() throws Exception {
		// A new schedule without XML data gives an empty list rather than null or an exception.
		assertEquals(Collections.emptyList(), ExportFilterHelper.getExportFilter(new IdFactory(), new ExportSchedule()));
	}

	@Test
	public void gatewayJobKeepsTheNameMappingOfItsBus() throws Exception {
		MemDBFactory lFactory = new IdFactory();
		lFactory.startRegister();
		Configuration lCfg = add(lFactory, new Configuration("GLOBAL"), 1);
		lFactory.setConfiguration(lCfg);
		ECU lEcu = add(lFactory, new ECU("Gateway"), 2);
		Bus lBus = add(lFactory, new CANBus("CAN1"), 3);
		// Message names mapped to the names they get on the gateway, kept per bus.
		Properties lMapping = new Properties();
		lMapping.setProperty("ACC_01", "ACC_01_GW");
		lMapping.setProperty("ESP_02", "ESP_02_GW");
		HashMap<Bus, Properties> lMappings = new HashMap<Bus, Properties>();
		lMappings.put(lBus, lMapping);
		ExportFilterGateway lFilter = new ExportFilterGateway(lFactory, lCfg, lEcu, Collections.<Module> emptyList(),
				lMappings, true, false, false);
		ExportSchedule lSchedule = new ExportSchedule();
		lSchedule.setXmlData(ExportFilterHelper.create(Collections.<AbstractExportFilter> singletonList(lFilter))
				.xmlText(ExportFilterHelper.getXMLOptions()));

		ExportFilterGateway lBack = (ExportFilterGateway) ExportFilterHelper.getExportFilter(lFactory, lSchedule).get(0);
		// Properties compares its entries, so both pairs must come back, under the bus found again
		// by its ID 3.
		assertEquals(lMapping, lBack.busMappings.get(lBus));
	}
}
