/*
 * Base of every element in the AUTOSAR 4.1 export model. Each element carries optional bus, ECU
 * and CPU port filters, and isExportable combines them with the TP and service context checks.
 * export calls the subclass's exportInternal only when that test passes, and getChildren applies
 * the same test to children while bus or ECU filtering is active. The setShortNameFromElement
 * overloads join element names, prefixes, suffixes and numbers with the _XIX_ separator, and pass
 * the result through setShortname, which swaps invalid AUTOSAR identifiers for valid ones. Every
 * context flag returns false here, and subclasses override them to take part in TP, DoIP or
 * service handling.
 */
package de.evrirel.eedb.network.exchange.autosar41.model;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarElement;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarServiceContext;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPContext;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.xmlbeans.StringEnumAbstractBase;
import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPESIMPLE;
import org.autosar.schema.r40.LENUM;
import org.autosar.schema.r40.LOVERVIEWPARAGRAPH;
import org.autosar.schema.r40.MULTILANGUAGEOVERVIEWPARAGRAPH;

public abstract class AbstractModelElement<T extends XmlObject>
		extends CommonAutosarElement<AbstractModelElement<?>, AutosarExportModel41, AutosarExportContext41>
		implements IAutosarTPContext, IAutosarServiceContext {

	/**
	 * A null filter means the element is never restricted in that dimension.
	 */
	private final IBusFilter busFilter;
	private final IEcuFilter ecuFilter;
	private final ICPUPortFilter cpuPortFilter;

	/**
	 * Separator placed between the parts of a composed short name.
	 */
	public static final String XIX = "_XIX_";
	public static final String Separator = "_";
	public static final String E2E = "_E2E";
	public static final String TPCN = "TPCN_";
	/**
	 * Boolean constants; the boolean context methods below return FALSE, which is auto-unboxed to
	 * false.
	 */
	public static final Boolean FALSE = Boolean.FALSE;
	public static final Boolean TRUE = Boolean.TRUE;

	public AbstractModelElement(AutosarExportModel41 model, AbstractModelElement<?> parent, IBusFilter busFilter, IEcuFilter ecuFilter,
			ICPUPortFilter cpuPortFilter, IDBObject... uuidRelevants) {
		super(model, parent, uuidRelevants);
		this.busFilter = busFilter;
		this.ecuFilter = ecuFilter;
		this.cpuPortFilter = cpuPortFilter;
	}

	public AbstractModelElement(AutosarExportModel41 model, AbstractModelElement<?> parent, IBusFilter busFilter, IEcuFilter ecuFilter,
			ICPUPortFilter cpuPortFilter, Collection<IDBObject> uuidRelevants) {
		this(model, parent, busFilter, ecuFilter, cpuPortFilter, getUuIdRelevantAsArray(uuidRelevants));
	}

	/**
	 * Copies the elements in the collection's iteration order; an empty collection gives an empty
	 * array.
	 */
	private static IDBObject[] getUuIdRelevantAsArray(Collection<IDBObject> uuidRelevants) {
		int i = 0;
		IDBObject[] uuIdRelevantArray = new IDBObject[uuidRelevants.size()];
		for (IDBObject element : uuidRelevants) {
			uuIdRelevantArray[i] = element;
			i++;
		}
		return uuIdRelevantArray;
	}

	@Override
	protected void initLongName(Version v) {
		// do nothing
	}

	@Override
	public List<AbstractModelElement<?>> getChildren(AutosarExportContext41 context) {
		// Only bus and ECU filtering trigger the per-child check. With only CPU port filtering
		// active, the internal children list itself is returned unchanged.
		if (!context.isBusFiltered() && !context.isEcuFiltered()) {
			return children;
		}

		final List<AbstractModelElement<?>> list = new ArrayList<>();
		for (final AbstractModelElement<?> child : children) {
			if (child.isExportable(context)) {
				list.add(child);
			}
		}
		return list;
	}

	/**
	 * Adds one L2 paragraph for all languages that holds the element's description; a null
	 * paragraph adds nothing.
	 */
	protected void setDescription(MULTILANGUAGEOVERVIEWPARAGRAPH multilanguageoverviewparagraph) {
		if (multilanguageoverviewparagraph != null) {
			LOVERVIEWPARAGRAPH newElem = multilanguageoverviewparagraph.addNewL2();
			newElem.setL(LENUM.FOR_ALL);
			setText(newElem, description);
		}
	}

	/**
	 * Builds a mutable set with exactly one id.
	 */
	protected static Set<BigInteger> toIdSet(BigInteger id) {
		final Set<BigInteger> result = new HashSet<>();
		result.add(id);
		return result;
	}

	protected static Set<BigInteger> toIdSet(Element element) {
		return toIdSet(element.getId());
	}

	/**
	 * An element that fails isExportable writes no XML at all, and its exportInternal is never
	 * reached.
	 */
	public void export(AutosarExportContext41 context, T parentXml) {
		if (isExportable(context)) {
			exportInternal(context, parentXml);
		}
	}

	@Override
	public boolean isExportable(AutosarExportContext41 context) {
		// All five checks must pass, and && stops at the first one that fails, in the order
		// listed.
		return isInBusExtract(context) && isInEcuExtract(context) && isInCpuPortExtract(context) && isInValidContextCheckTP(context)
				&& isInValidContextCheckServices(context);
	}

	protected abstract void exportInternal(AutosarExportContext41 context, T parentXml);

	/**
	 * Service elements are exported only with schema 4.3 and function export enabled. Other
	 * elements pass, except that under schema 4.3 containers marked redundant for services are
	 * dropped.
	 */
	private boolean isInValidContextCheckServices(AutosarExportContext41 context) {
		if (isInAutosarServiceContext(context)) {
			return context.isSchema43() && context.exportFiona();
		} else {
			if (context.isSchema43()) {
				return !isRedundantContainerForServices();
			} else {
				return true;
			}
		}
	}

	/**
	 * Elements outside the TP context always pass, and TP elements are rejected when TP export is
	 * off. With TP export on, schema 4.3 accepts everything. An older schema rejects DoIP elements
	 * unless they are also relevant outside TP.
	 */
	public boolean isInValidContextCheckTP(AutosarExportContext41 context) {
		if (!isInAutosarTpContext()) {
			return true;
		}
		if (context.exportTP()) {
			// TP export enabled
			// Schema 4.3 is used => accept exports
			if (context.isSchema43()) {
				return true;
			}
			// Schema older than 4.3 is used.
			// => reject DoIP elements that are not also relevant for others
			if (isInAutosarDoIpContext() && !isInAutosarTpContextButAlsoRelevantForOthers()) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * The bus filter is consulted only when the context filters busses and the element has a bus
	 * filter; otherwise the element passes.
	 */
	public boolean isInBusExtract(AutosarExportContext41 context) {
		if (context.isBusFiltered() && busFilter != null) {
			return busFilter.isInExtract(context);
		} else {
			return true;
		}
	}

	public boolean isInEcuExtract(AutosarExportContext41 context) {
		if (context.isEcuFiltered() && ecuFilter != null) {
			return ecuFilter.isInExtract(context);
		} else {
			return true;
		}
	}

	public boolean isInCpuPortExtract(AutosarExportContext41 context) {
		if (context.isCPUPortFiltered() && cpuPortFilter != null) {
			return cpuPortFilter.isInExtract(context);
		} else {
			return true;
		}
	}

	public final IBusFilter getBusFilter() {
		return busFilter;
	}

	public final IEcuFilter getEcuFilter() {
		return ecuFilter;
	}

	public final ICPUPortFilter getCPUPortFilter() {
		return cpuPortFilter;
	}

	/**
	 * If the name IS NOT a valid identifier, it will be replaced with a valid one.
	 * If it IS a valid autosar identifier, it is set unchanged.
	 * 
	 * @param pShortName The value to set
	 * @return true if the value was replaced, otherwise the result of the
	 *         superclass setter.
	 */
	@Override
	protected boolean setShortname(String pShortName) {
		// Returns true whenever the name had to be replaced, whatever the superclass setter
		// returns.
		if (AutosarExportHelper.isInvalidIdentifier(pShortName)) {
			super.setShortname(AutosarExportHelper.getValidIdentifier(pShortName));
			return true;
		}
		return super.setShortname(pShortName);
	}

	public String getValidIdentifier(String shortName) {
		return AutosarExportHelper.getValidIdentifier(shortName);
	}

	@Override
	public void setShortNameFromElement(String namePre, String nameSuff, INameable element1, INameable element2) {
		final StringBuilder elementName = new StringBuilder();
		if (namePre != null) {
			elementName.append(namePre);
		}
		if (element1 != null) {
			elementName.append(checkShortNameFromElement(element1));
		}
		elementName.append(XIX);
		if (element2 != null) {
			elementName.append(checkShortNameFromElement(element2));
		}
		if (nameSuff != null) {
			elementName.append(nameSuff);
		}
		setShortname(elementName.toString());
	}

	@Override
	public void setShortNameFromElement(INameable element1, String nameMid1, INameable element2, String nameMid2, INameable element3) {
		final StringBuilder elementName = new StringBuilder();
		elementName.append(checkShortNameFromElement(element1));
		if (nameMid1 != null) {
			elementName.append(nameMid1);
		}
		elementName.append(XIX);
		elementName.append(checkShortNameFromElement(element2));
		elementName.append(XIX);
		elementName.append(checkShortNameFromElement(element3));
		setShortname(elementName.toString());
	}

	/**
	 * Same three-part layout, but the optional middle text follows the second element instead of
	 * the first.
	 */
	public void setShortNameFromElement(INameable element1, INameable element2, String nameMid, INameable element3) {
		final StringBuilder elementName = new StringBuilder();
		elementName.append(checkShortNameFromElement(element1));
		elementName.append(XIX);
		elementName.append(checkShortNameFromElement(element2));
		if (nameMid != null) {
			elementName.append(nameMid);
		}
		elementName.append(XIX);
		elementName.append(checkShortNameFromElement(element3));
		setShortname(elementName.toString());
	}

	/**
	 * Builds the name from a single element with an optional prefix and suffix.
	 */
	public void setShortNameFromElement(String namePre, INameable element, String nameSufMid) {
		final StringBuilder elementName = new StringBuilder();
		elementName.append(getElementShortNameWithPrefixAndSuffix(namePre, element, nameSufMid));
		setShortname(elementName.toString());
	}

	/**
	 * Two prefix-element-suffix blocks joined by the separator.
	 */
	public void setShortNameFromElement(String namePre1, INameable element1, String nameSufPre2, String namePre2, INameable element2, String nameSufMid2) {
		final StringBuilder elementName = new StringBuilder();
		elementName.append(getElementShortNameWithPrefixAndSuffix(namePre1, element1, nameSufPre2));
		elementName.append(XIX);
		elementName.append(getElementShortNameWithPrefixAndSuffix(namePre2, element2, nameSufMid2));
		setShortname(elementName.toString());
	}

	public void setShortNameFromElement(String namePre1, INameable element1, String nameSufPre2, String namePre2, INameable element2, String nameSufPre3, String namePre3,
			INameable element3, String nameSufMid3) {
		final StringBuilder elementName = new StringBuilder();
		elementName.append(getElementShortNameWithPrefixAndSuffix(namePre1, element1, nameSufPre2));
		elementName.append(XIX);
		elementName.append(getElementShortNameWithPrefixAndSuffix(namePre2, element2, nameSufPre3));
		elementName.append(XIX);
		elementName.append(getElementShortNameWithPrefixAndSuffix(namePre3, element3, nameSufMid3));
		setShortname(elementName.toString());
	}

	/**
	 * Builds prefix, element name and suffix, omitting whichever text is null.
	 */
	private String getElementShortNameWithPrefixAndSuffix(String namePre, INameable element, String nameMid) {
		final StringBuilder elementName = new StringBuilder();
		if (namePre != null) {
			elementName.append(namePre);
		}
		elementName.append(checkShortNameFromElement(element));
		if (nameMid != null) {
			elementName.append(nameMid);
		}
		return elementName.toString();
	}

	/**
	 * Each non-null number and the suffix get their own leading separator. For example, add1 5,
	 * add2 null and nameSuf "X" append "_XIX_5_XIX_X" after element2.
	 */
	public void setShortNameFromElement(String namePre, INameable element1, INameable element2, Long add1, Long add2, String nameSuf) {
		final StringBuilder elementName = new StringBuilder();
		if (namePre != null) {
			elementName.append(namePre);
		}
		elementName.append(checkShortNameFromElement(element1));
		elementName.append(XIX);
		elementName.append(checkShortNameFromElement(element2));

		if (add1 != null) {
			elementName.append(XIX);
			elementName.append(add1);
		}
		if (add2 != null) {
			elementName.append(XIX);
			elementName.append(add2);
		}
		if (nameSuf != null) {
			elementName.append(XIX);
			elementName.append(nameSuf);
		}
		setShortname(elementName.toString());
	}

	/**
	 * A number and its text are appended only as a pair, joined by "_". For example, name1 3 and
	 * add1 "rx" append "_XIX_3_rx", while a missing half drops the whole pair.
	 */
	public void setShortNameFromElement(String namePre, INameable element1, INameable element2, Long name1, String add1, Long name2, String add2, String nameSuf) {
		final StringBuilder elementName = new StringBuilder();
		if (namePre != null) {
			elementName.append(namePre);
		}
		elementName.append(checkShortNameFromElement(element1));
		elementName.append(XIX);
		elementName.append(checkShortNameFromElement(element2));

		if ((name1 != null) && (add1 != null)) {
			elementName.append(XIX);
			elementName.append((name1 + "") + Separator + add1);
		}
		if ((name2 != null) && (add2 != null)) {
			elementName.append(XIX);
			elementName.append((name2 + "") + Separator + add2);
		}
		if (nameSuf != null) {
			elementName.append(XIX);
			elementName.append(nameSuf);
		}
		setShortname(elementName.toString());
	}

	@Override
	public <S extends StringEnumAbstractBase> String convertDirectionToString(S dir) {
		// OUT maps to "SEND", and every other direction maps to "RECV".
		return dir.equals(COMMUNICATIONDIRECTIONTYPESIMPLE.OUT) ? "SEND" : "RECV";
	}

	@Override
	public boolean isInAutosarDoIpContext() {
		return FALSE;
	}

	@Override
	public boolean isInAutosarTpContext() {
		return FALSE;
	}

	@Override
	public boolean isInAutosarTpContextButAlsoRelevantForOthers() {
		return FALSE;
	}

	@Override
	public boolean isInAutosarServiceContext(AutosarExportContext41 context) {
		return FALSE;
	}

	@Override
	public boolean isRedundantContainerForServices() {
		return false;
	}

}
