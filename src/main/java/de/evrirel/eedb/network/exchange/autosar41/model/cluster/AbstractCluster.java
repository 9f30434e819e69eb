/*
 * Base for AUTOSAR cluster elements placed in a cluster package, built either from one bus or from
 * a cluster element covering several busses. Both constructors set the short name, bus name and
 * cluster version from the source element. Only the single-bus constructor also reads the company
 * and asks the subclass to create its channel. The company feeds the admin data block, and
 * addClusterVersion writes the version.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusName;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.util.Collection;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.ADMINDATA;
import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.SD;
import org.autosar.schema.r40.SDG;

public abstract class AbstractCluster<T extends Bus, E extends AbstractPhysicalChannel> extends AbstractModelElement<ARPACKAGE.ELEMENTS> implements IAutosarBusName {

    public String busName;

    /**
     * Interned company name taken from the bus; it stays null when the object is built with the
     * multi-bus constructor.
     */
    private String company;

    private String clusterVersion;

    protected static final String GID_COMPANY_DATA = "DV:CompanyData";

    protected static final String GID_COMPANY_NAME = "DV:CompanyName";

    Integer maxFrameLength;

    static final boolean NM_NODE_DETECTION_ENABLED = false;

    static final boolean NM_NODE_ID_ENABLED = false;

    static final boolean NM_REPEAT_MESSAGE_SUPPORT = false;

    String protocolName;
    String protocolVersion;
    BigDecimal speed;
    private E channel;

    public AbstractCluster(AutosarExportModel41 model, PackageCluster c, T bus) {
        super(model, c, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(bus, model.getCfg()),  FilterFactory.createCPUPortFilter(model, bus), bus);
        setShortNameFromElement(bus);

        // initChannel is overridable and runs inside this constructor, before busName and company
        // are assigned and before subclass field initializers run, so implementations must not
        // rely on any of these.
        initVersion(bus);
        initChannel(bus);

        this.busName = getShortNameFromElement(bus);
        this.company = bus.getCompany() == null ? null : bus.getCompany().intern();

        this.clusterVersion = bus.getNumber(model.getCfg());
    }

    /**
     * Filters are built from all the given busses, while names and version come from the cluster
     * element. No channel is created here, so getChannel returns null until setChannel is called.
     */
    public AbstractCluster(AutosarExportModel41 model, PackageCluster c, StandardElement cluster, Collection<Bus> busses) {
        super(model, c, FilterFactory.createBusFilter(busses), FilterFactory.createEcuFilter(busses, model.getCfg()),  FilterFactory.createCPUPortFilter(model, cluster), cluster);
        this.busName = getShortNameFromElement(cluster);
        this.clusterVersion = cluster.getNumber(model.getCfg());
        setShortNameFromElement(cluster);
    }

    protected abstract void initChannel(T bus);

    /**
     * Builds a fresh ADMINDATA with one SDG tagged as company data, holding one SD tagged as
     * company name whose text is the company.
     */
    protected ADMINDATA createAdminData413() {
        ADMINDATA data = ADMINDATA.Factory.newInstance();
        SDG sdg = data.addNewSDGS().addNewSDG();
        sdg.setGID(GID_COMPANY_DATA);
        SD sd = sdg.addNewSD();
        sd.setGID(GID_COMPANY_NAME);
        XmlCursor curr = sd.newCursor();
        curr.setTextValue(company);
        // The cursor is disposed right after use to release it.
        curr.dispose();
        return data;
    }

    @Override
    public String getBusName() {
        return busName;
    }

    @Override
    public boolean matches(String bus) {
        return StringUtilities.equalsIgnoreCase(this.busName, bus);
    }

    public final E getChannel() {
        return channel;
    }

    public final void setChannel(E channel) {
        this.channel = channel;
    }

    /**
     * A missing version is passed as an empty string, so the helper is called in both cases.
     */
    public void addClusterVersion(XmlObject element) {
        if (clusterVersion != null) {

            AutosarExportHelper.addClusterVersion(element, clusterVersion);

        } else {
            AutosarExportHelper.addClusterVersion(element, "");
        }
    }
}
