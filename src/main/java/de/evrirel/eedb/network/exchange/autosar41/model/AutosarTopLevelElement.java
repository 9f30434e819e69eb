/*
 * Builds the root of the export tree and fills its one ARPACKAGES element. The constructor creates
 * every package element in a fixed order, and each package gathers its own content while it is
 * being constructed. exportInternal then adds a single ARPACKAGES child to the AUTOSAR root and
 * hands it to each package's export, together with the shared context. The ARPACKAGE entries
 * therefore appear in the file in the same order as the list. The Fiona packages are created only
 * when model.createWithFiona() is true.
 */
package de.evrirel.eedb.network.exchange.autosar41.model;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.AbstractPackage;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageBaseType;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageComponentTypes;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageCompuMethod;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageConstraints;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageCouplingElements;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageDiagnosticServices;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageE2E;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageEcu;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageFrame;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageFunctionListIds;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageGateway;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageIPDUGroup;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageISignal;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageInterface;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageNmConfig;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackagePDU;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackagePhysicalDimension;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageSecureCommunication;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageSignal;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageSystem;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageTPConfig;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageTags;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageUnit;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import java.util.ArrayList;
import java.util.List;

import org.autosar.schema.r40.AUTOSAR;

/**
 * Container-Element auf Top-Level-Ebene des der Export-Datei,
 * beinhaltet alle relevanten Packages.
 */
public class AutosarTopLevelElement extends AbstractModelElement<AUTOSAR> {

	/** Enthaltene Packages. */
	private final List<AbstractPackage> packages = new ArrayList<>();

	/**
	 * @param model
	 *            Model, in dem das Element existiert
	 */
	public AutosarTopLevelElement(final AutosarExportModel41 model) {
		// This element is the root, so it passes a null parent, along with the same three
		// FilterFactory.noFilter() filters that AbstractPackage uses.
		super(model, null, FilterFactory.noFilter(), FilterFactory.noFilter(), FilterFactory.noFilter());
		// The order of these add calls is the order of the ARPACKAGE elements in the output,
		// because exportInternal walks this list from start to end. Reordering the calls reorders
		// the exported packages.
		packages.add(new PackageSystem(model, this));
		packages.add(new PackageEcu(model, this));
		packages.add(new PackageCluster(model, this));
		packages.add(new PackageCouplingElements(model, this));
		packages.add(new PackageNmConfig(model, this));
		packages.add(new PackagePDU(model, this));
		packages.add(new PackageFrame(model, this));
		packages.add(new PackageIPDUGroup(model, this));
		packages.add(new PackageGateway(model, this));
		packages.add(new PackageE2E(model, this));
		packages.add(new PackageISignal(model, this));
		packages.add(new PackageBaseType(model, this));
		packages.add(new PackageConstraints(model, this));
		packages.add(new PackageSignal(model, this));
		packages.add(new PackageUnit(model, this));
		packages.add(new PackagePhysicalDimension(model, this));
		packages.add(new PackageCompuMethod(model, this));
		packages.add(new PackageTPConfig(model, this));
		packages.add(new PackageSecureCommunication(model, this));
		packages.add(new PackageDiagnosticServices(model, this));
		// Whether Fiona packages exist is decided once, at construction time.
		// PackageComponentTypes also checks context.exportFiona() during export, so its package is
		// written only when both conditions are true.
		if (model.createWithFiona()) {
			// Fiona-Packages
			packages.add(new PackageInterface(model, this));
			packages.add(new PackageTags(model, this));
			packages.add(new PackageFunctionListIds(model, this));
			packages.add(new PackageComponentTypes(model, this));
		}
	}

	@Override
	protected void exportInternal(final AutosarExportContext41 context, final AUTOSAR xmlParent) {
		// Exactly one ARPACKAGES element is created per call, and every package appends its own
		// ARPACKAGE entries to it.
		final AUTOSAR.ARPACKAGES asrPackages = xmlParent.addNewARPACKAGES();
		for (final AbstractPackage abstractPackage : packages) {
			abstractPackage.export(context, asrPackages);
		}
	}

}
