/*
 * Base for AUTOSAR 3.2 clusters built from one bus, parameterized by bus type and physical channel
 * type. The constructor collects the short names of the bus's ECUs under the model configuration
 * and sets the short name and version. It then lets the subclass create its channel through
 * initChannel, records the bus name and company, and runs the CAN classic multi-PDU global check.
 * The ECU names decide ECU-extract membership, and the company fills the admin data built by
 * createAdminData322.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosar32.model.PackageCluster;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusName;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import org.apache.xmlbeans.XmlCursor;
import org.autosar.x322.ADMINDATA;
import org.autosar.x322.SD;
import org.autosar.x322.SDG;

public abstract class AbstractCluster<T extends Bus, E extends AbstractPhysicalChannel> extends AbstractModelElement
                implements IAutosarBusName, IECUFilterable {

    public String busName;

    protected static final String GID_COMPANY_DATA = "DV:CompanyData";

    protected static final String GID_COMPANY_NAME = "DV:CompanyName";

    Integer maxFrameLength;

    static final boolean NM_NODE_DETECTION_ENABLED = false;

    static final boolean NM_NODE_ID_ENABLED = false;

    static final boolean NM_REPEAT_MESSAGE_SUPPORT = false;

    private String company;

    String protocolName;

    String protocolVersion;

    BigDecimal speed;

    private final Set<String> ecuNames = new HashSet<>();

    private E channel;

    public AbstractCluster(final AutosarExportModel32 model, final PackageCluster c, final T bus) {
        super(model, c, bus);
        addBusEcus(bus, model.getCfg());
        setShortNameFromElement(bus);
        initVersion(bus);
        // initChannel is abstract and runs inside this constructor, so fields the subclass
        // initializes in its own declarations or constructor are not yet set when it executes.
        initChannel(bus);
        busName = getShortNameFromElement(bus);
        // A null company stays null; otherwise the interned string is kept, so equal company names
        // share one instance.
        company = bus.getCompany() == null ? null : bus.getCompany().intern();
        performCheck(GlobalChecks.CAN_CLASSIC_WITH_MULTI_PDU.class, bus);

    }

    void addBusEcus(final Bus bus, final Configuration config) {
        // Each ECU's short name is stored once; the ECUs are taken through the configuration
        // passed in, which the constructor takes from the model.
        for (final ECU ecu : bus.getECUs(config)) {
            ecuNames.add(getShortNameFromElement(ecu));
        }
    }

    protected abstract void initChannel(T bus);

    protected ADMINDATA createAdminData322() {
        // Firma, Firmenname
        final ADMINDATA data = ADMINDATA.Factory.newInstance();
        // Builds one SDG inside the admin data and one SD inside it, each tagged with its GID
        // constant.
        final SDG sdg = data.addNewSDGS().addNewSDG();
        sdg.setGID(GID_COMPANY_DATA);
        final SD sd = sdg.addNewSD();
        sd.setGID(GID_COMPANY_NAME);
        // The company text is set through an XmlCursor, which is disposed right after use to
        // release it.
        XmlCursor curr = sd.newCursor();
        curr.setTextValue(company);
        curr.dispose();
        return data;
    }

    @Override
    public String getBusName() {
        return busName;
    }

    @Override
    public boolean matches(final String bus) {
        return StringUtilities.equalsIgnoreCase(busName, bus);
    }

    public final E getChannel() {
        return channel;
    }

    @Override
    public boolean isNativelyInEcuExtract(final AutosarExportContext32 _context) {
        // Delegates to the context with the short names of all ECUs collected from the bus.
        return _context.containsOne(ecuNames);
    }

    public final void setChannel(final E channel) {
        this.channel = channel;
    }
}
