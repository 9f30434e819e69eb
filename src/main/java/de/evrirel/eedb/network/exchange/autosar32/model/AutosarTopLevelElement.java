/*
 * Root of the AUTOSAR 3.2 export tree: it has no parent and owns a fixed set of twelve top-level
 * packages, all created in the constructor from the same model. export322 adds one top-level
 * packages container to the AUTOSAR document and lets each package write into it. getPackages
 * exposes the packages in that same export order.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;

import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.AUTOSAR;

public class AutosarTopLevelElement extends AbstractModelElement {

    private final PackageEcu ecuPackage;
    private final PackageCluster clusterPackage;
    private final PackageSystem systemPackage;
    private final PackageGateway gatewayPackage;
    private final PackagePDU pduPackage;
    private final PackageISignal iSignalPackage;
    private final PackageSignal signalPackage;
    private final PackageFrame framePackage;
    private final PackageDataType dataTypePackage;
    private final PackageIPDUGroup iPduGroupPackage;
    private final PackageConstant constantPackage;
    private final PackageE2E e2ePackage;

    public AutosarTopLevelElement(AutosarExportModel32 _model) {
        // A null parent marks the root. Since the root is not IECUFilterable, filtering decisions
        // end at the packages below it.
        super(_model, null);
        // Packages are built here in a different order from the one export322 and getPackages use.
        this.ecuPackage = new PackageEcu(_model, this);
        this.systemPackage = new PackageSystem(_model, this);
        this.clusterPackage = new PackageCluster(_model, this);
        this.gatewayPackage = new PackageGateway(_model, this);
        this.iPduGroupPackage = new PackageIPDUGroup(_model, this);
        this.framePackage = new PackageFrame(_model, this);
        this.pduPackage = new PackagePDU(_model, this);
        this.iSignalPackage = new PackageISignal(_model, this);
        this.dataTypePackage = new PackageDataType(_model, this);
        this.constantPackage = new PackageConstant(_model, this);
        this.signalPackage = new PackageSignal(_model, this);
        this.e2ePackage = new PackageE2E(_model, this);
    }

    /**
     * The call order here fixes the order of packages in the written document, starting with
     * system, cluster and ECU. All packages share the one TOPLEVELPACKAGES block created first.
     */
    public void export322(AutosarExportContext32 _context, AUTOSAR mainElement) {
        AUTOSAR.TOPLEVELPACKAGES tlp = mainElement.addNewTOPLEVELPACKAGES();
        systemPackage.export322(_context, tlp);
        clusterPackage.export322(_context, tlp);
        ecuPackage.export322(_context, tlp);
        gatewayPackage.export322(_context, tlp);
        iPduGroupPackage.export322(_context, tlp);
        framePackage.export322(_context, tlp);
        pduPackage.export322(_context, tlp);
        iSignalPackage.export322(_context, tlp);
        dataTypePackage.export322(_context, tlp);
        constantPackage.export322(_context, tlp);
        signalPackage.export322(_context, tlp);
        e2ePackage.export322(_context, tlp);
    }

    /**
     * Returns a new list on each call, ordered like export322, so changing the list does not
     * affect the root.
     */
    public List<AbstractPackage> getPackages() {
        List<AbstractPackage> list = new ArrayList<>();
        list.add(systemPackage);
        list.add(clusterPackage);
        list.add(ecuPackage);
        list.add(gatewayPackage);
        list.add(iPduGroupPackage);
        list.add(framePackage);
        list.add(pduPackage);
        list.add(iSignalPackage);
        list.add(dataTypePackage);
        list.add(constantPackage);
        list.add(signalPackage);
        list.add(e2ePackage);
        return list;
    }
}
