/*
 * Describes a gateway routing-matrix export for one ECU. It holds a list of modules, one
 * Properties name mapping per bus, and the flags newFormat, innerConfig and tpRoutings. The data
 * is set through the public constructor or read from a job's Gateway element by initXMLType and
 * initElements; fillType writes it back. getBusMappings turns the stored Properties into
 * NameMapping objects, which similarBusMappings compares. GatewayExporter performs the export, and
 * ExportDiffGWMatrix builds the diff.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.busnetFilter.ElementListType;
import de.evrirel.eedb.network.busnetFilter.ElementType;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.diff.ExportDiff;
import de.evrirel.eedb.network.exchange.diff.ExportDiffGWMatrix;
import de.evrirel.eedb.network.exchange.gateway.exporting.GatewayExporter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.xmlbeans.XmlCursor;

public class ExportFilterGateway extends AbstractEcuExportFilter
{
	public boolean newFormat;
	public boolean innerConfig;
	public boolean tpRoutings;
	public HashMap<Bus, Properties> busMappings;
	public List<Module> modules;
	
	protected ExportFilterGateway(Factory fct, JobType job) throws MissingDataException
	{
		super(fct, job);
	}
	protected ExportFilterGateway(Factory fct, JobType job, boolean throwMissingDataException) throws MissingDataException
	{
		super(fct, job, throwMissingDataException);
	}
	public ExportFilterGateway(Factory f, Configuration c, ECU ecu, Collection<Module> modules, HashMap<Bus, Properties> mappings, boolean newFormat, boolean inner, boolean tpRoutings)
	{
		super(f, c, ecu);
		// The bus-mapping map is kept as passed in, while the modules are copied into a new list.
		busMappings = mappings;
		this.modules = new ArrayList<Module>(modules);
		this.newFormat = newFormat;
		innerConfig = inner;
		this.tpRoutings = tpRoutings;
	}

	protected void initXMLType() throws MissingDataException
	{
		// The ECU and configuration go to the superclass first; the flags and the element lists
		// are read after that.
		super.init(getXMLType().getEcu(), getXMLType().getConfiguration());
		newFormat = getXMLType().getNewFormat();
		innerConfig = getXMLType().getInnerConfig();
		tpRoutings = getXMLType().getTpRoutings();
		initElements();
	}
	private void initElements() throws MissingDataException
	{
		// Both collections are replaced, so reading again does not append to earlier entries.
		modules = new ArrayList<Module>();
		busMappings = new HashMap<Bus, Properties>();
		JobType.Type.Gateway.Busmappings xmlMappings = getXMLType().getBusmappings();
		if(xmlMappings != null)
		{
			for(JobType.Type.Gateway.Busmappings.Busmapping m: xmlMappings.getBusmappingArray())
			{
				Bus bus = resolve(Bus.class, m.getBusID());
				// A bus id that resolves to null is skipped without an error, so the loaded map
				// can hold fewer buses than the XML lists.
				if(bus != null)
				{
					// Each Busmapping carries its properties as its text content, parsed back into
					// Properties.
					busMappings.put(bus, AbstractExportFilter.stringToProperties(m.getStringValue()));
				}
			}
		}
		ElementListType xmlModules = getXMLType().getModules();
		if(xmlModules != null)
		{
			for(ElementType mod : xmlModules.getElementArray())
			{
				Module module = resolve(Module.class, mod.getElementID());
				// Module ids that resolve to null are dropped the same way.
				if(module != null)
				{
					modules.add(module);
				}
			}
		}
	}

	@Override
	public String getDocumentType()
	{
		return "Routing";
	}

private JobType.Type.Gateway getXMLType()
{
	return xml.getType().getGateway();
}
	protected void fillType(JobType.Type type)
	{
		JobType.Type.Gateway gateway = type.addNewGateway();
		
		gateway.setEcu(createElement(ecu));
		gateway.setConfiguration(createElement(getCfg()));
		gateway.setNewFormat(newFormat);
		gateway.setInnerConfig(innerConfig);
		gateway.setTpRoutings(tpRoutings);
		if(busMappings != null && !busMappings.isEmpty())
		{
			JobType.Type.Gateway.Busmappings map = gateway.addNewBusmappings();
			for(Bus bus : busMappings.keySet())
			{
				JobType.Type.Gateway.Busmappings.Busmapping busMap = map.addNewBusmapping();
				// The bus is stored by id, and the mapping is written as the element's text
				// through an XmlCursor. The cursor is disposed right after setting the text.
				busMap.setBusID(bus.getId());
				XmlCursor curr = busMap.newCursor();
				curr.setTextValue(AbstractExportFilter.propertiesToString(busMappings.get(bus))); 
				curr.dispose();
			}
		}
		if(modules != null && !modules.isEmpty())
		{
			addElements(gateway.addNewModules(), modules);
		}
	}
	public HashMap<? extends Bus, NameMapping> getBusMappings()
	{
		// Always returns a map, which is empty when no bus mappings are stored. Each entry gets a
		// fresh NameMapping built from that bus's Properties.
		HashMap<Bus, NameMapping> mappings = new HashMap<Bus, NameMapping>();
		if(busMappings != null)
		{
			mappings = new HashMap<Bus, NameMapping>();
			for(Bus bus : busMappings.keySet())
			{
				NameMapping m = new NameMapping();
				m.initialize(busMappings.get(bus));
				mappings.put(bus, m);
			}
		}
		return mappings;
	}
	public IFilterCalledExport<?> createExporter()
	{
		return new GatewayExporter(getFactory());
	}
	public String getJobTypeString()
	{
		return "Gateway-Matrix";
	}
	public ExportCategory getExportCategory()
	{
		return ExportCategory.Gateway;
	}
	public boolean similarTo(AbstractExportFilter f)
	{
		// Similarity requires the same ECU, equal flags, equal module lists and an equal
		// configuration, plus matching bus mappings.
		return f instanceof ExportFilterGateway && ObjectUtilities.areObjectsEqual(ecu, ((ExportFilterGateway)f).ecu) && innerConfig == ((ExportFilterGateway)f).innerConfig
			&& newFormat == ((ExportFilterGateway)f).newFormat && tpRoutings == ((ExportFilterGateway)f).tpRoutings && CollectionsOps.equals(modules, ((ExportFilterGateway)f).modules) && ObjectUtilities.areObjectsEqual(getCfg(), ((ExportFilterGateway)f).getCfg())
			&&  similarBusMappings((ExportFilterGateway)f);
	}
	private boolean similarBusMappings(ExportFilterGateway f)
	{
		HashMap<? extends Bus, NameMapping> m1 = getBusMappings();
		HashMap<? extends Bus, NameMapping> m2 = f.getBusMappings();
		// Only the sets of buses are compared; two filters mapping the same buses with different
		// properties still count as similar.
		return m1!=null && m2!=null && m1.size() == m2.size() && m1.keySet().equals(m2.keySet());
	}
	@Override
	public de.evrirel.eedb.network.exchange.diff.ExportDiff getExportDiff()
	{
		return new ExportDiffGWMatrix(this);
	}
	@Override
	public ExportType getExportType()
	{
		return ExportType.GATEWAY;
	}
}
