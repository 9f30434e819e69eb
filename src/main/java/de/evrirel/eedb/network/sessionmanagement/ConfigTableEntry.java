package de.evrirel.eedb.network.sessionmanagement;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.util.CompareTo;

import java.util.Map;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Persisted with field access; only the diagnostic protocol is mapped through property access, via
 * getTLDiagProtocol.
 */
@Entity
@Table(name = "CONFIG_TABLE")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class ConfigTableEntry extends ConfigPart {

	/**
	 * @brief Art der Konfiguration für die Usections
	 */
	@Column(name = "PROTOCOL_ID")
	private Integer protocolId = null;
	/**
	 * Konfiguration wird sich gemerkt
	 */
	
	@ManyToOne(targetEntity = Configuration.class)
	@JoinColumn(name = "CONFIG_ID")
	private ValueHolderInterface backConfiguration;

	/**
	 * @brief Gewähltes Gateway für die Konfiguration
	 */
	@ManyToOne(targetEntity = ECU.class)
	@JoinColumn(name = "ECU_ID")
	private ValueHolderInterface gateway;

	/**
	 * @brief Bevorzugter Bus für die Konfiguration
	 */
	@ManyToOne(targetEntity = Bus.class)
	@JoinColumn(name = "BUS_ID")
	private ValueHolderInterface bus;

	/**
	 * @brief Bevorzugter Transfer/Signal für Konfiguration
	 */
	@ManyToOne(targetEntity = AbstractTransfer.class)
	@JoinColumn(name = "SIGXFER_ID")
	private ValueHolderInterface transfer;

	/**
	 * @brief Hexadezimaler Code, definiert benutzten Transfer für
	 *        Diagnose-Kommunikation
	 */
	@Column(name = "CODE")
	private Integer code = null;

	@Column(name = "KS")
	@Convert("BooleanConverter")
	private boolean ks = false;

	@Column(name = "DTC3")
	private Integer dtc3 = null;

	/**
	 * @brief Liste aller Diagnoseprotokolle
	 * 
	 */
	public enum DiagProtocol {
		/**
		 * The display strings are shown to users; persistence uses name(), so renaming a constant
		 * breaks stored rows while changing its text does not.
		 */
		ISO_TP("ISO-TP"), TP2_0("TP 2.0"), NONE("nicht diagfähig"), DOIP("DoIP");

		private final String disp;

		DiagProtocol(String s) {
			this.disp = s;
		}

		@Override
		public String toString() {
			return disp;
		}
	}

	/**
	 * @brief Bevorzugte Diagnoseart für das Gateway
	 */
	@Transient
	private DiagProtocol diagProtocol = DiagProtocol.NONE;

	/**
	 * Dient der richtigen (erwünschtem) Sortierung innerhalb der
	 * Konfigurationstabelle:
	 * <p>
	 * 1.Konfiguration 2.Transfer/Signal 3.Bus 4.Code 5.Diagnoseprotokoll 6.DTC 3
	 */
	 @Override
	 public int compareTo( DBObject o )
	 {
	 // Entries sort by configuration, transfer, bus, code, diagnostic protocol name, then DTC3;
	 // other objects fall back to the base ordering.
	 if( o instanceof ConfigTableEntry )
	 {
	 ConfigTableEntry pE = (ConfigTableEntry)o;
	 // The protocol is compared by enum name, not by display text, so ISO-TP versus TP 2.0 orders
	 // as "ISO_TP" before "TP2_0".
	 return CompareTo.lexCompareTo( this.getConfiguration(),
	 pE.getConfiguration(), this.getTransfer(), pE.getTransfer(), this.getBus(),
	 pE.getBus(), this.getCode(), pE.getCode(), this.getDiagProtocol().name(),
	 pE.getDiagProtocol().name(), this.getDtc3(), pE.getDtc3() );
	 }
	 else
	 {
	 return super.compareTo( o );
	 }
	 }

	/**
	 * @return the code
	 */
	public Integer getCode() {
		return code;
	}

	/**
	 * @param pCode
	 *            the pCode to set
	 */
	public void setCode(Integer pCode) {
		this.code = pCode;
	}

	/**
	 * @return the ks
	 */
	public boolean isKs() {
		return ks;
	}

	/**
	 * @param pKs
	 *            the pKs to set
	 */
	public void setKs(boolean pKs) {
		this.ks = pKs;
	}

	/**
	 * @return the dtc3
	 */
	public Integer getDtc3() {
		return dtc3;
	}

	/**
	 * @param pDtc3
	 *            the pDtc3 to set
	 */
	public void setDtc3(Integer pDtc3) {
		this.dtc3 = pDtc3;
	}

	/**
	 * @return the diagnostic protocol
	 */
	public DiagProtocol getDiagProtocol() {
		return diagProtocol;
	}

	/**
	 * @param pDiagProtocol
	 *            the diagnostic protocol to set
	 */
	public void setDiagProtocol(DiagProtocol pDiagProtocol) {
		this.diagProtocol = pDiagProtocol;
	}

	@Column(name = "DIAG_PROTOCOL")
	@Access(AccessType.PROPERTY)
	public String getTLDiagProtocol() {
		return diagProtocol.name();
	}

	public void setTLDiagProtocol(String pDiagProtocol) {
		// valueOf throws on a null or unknown stored name, so every DIAG_PROTOCOL value in the
		// table must match a constant.
		diagProtocol = DiagProtocol.valueOf(pDiagProtocol);
	}

	@Override
	public ConfigTableEntry copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// The base copy does not carry the gateway, bus and transfer; each is re-linked so the
		// referenced object also lists the copy.
		ConfigTableEntry copy = (ConfigTableEntry) super.copy(reg, copyMap);
		if (this.getGateway() != null) {
			copy.resetGateway(this.getGateway());
		}

		if (this.getBus() != null) {
			copy.resetBus(this.getBus());
		}

		if (this.getTransfer() != null) {
			copy.resetTransfer(this.getTransfer());
		}

		return copy;
	}

	/**
	 * @brief Liefert die im Konfigeditor ausgewählte ECU, sofern vorhanden
	 * @return ECU, verknüpft mit der Version an der sich der Eintrag im
	 *         Konfigeditor befindet
	 */
	public ECU getGateway() {
		// The value holder must have been set up by initializeAssociations, otherwise this throws;
		// the result may be null.
		return (ECU) (gateway.getValue());
	}

	/**
	 * @brief Liefert den im Konfigeditor ausgewählten Bus, sofern vorhanden
	 * @return Bus, verknüpft mit der Version an der sich der Eintrag im Konfigeditor
	 *         befindet
	 */
	public Bus getBus() {
		return (Bus) (bus.getValue());
	}

	/**
	 * @brief Liefert den im Konfigeditor ausgewählten Transfer, sofern vorhanden
	 * @return Transfer, verknüpft mit der Version an der sich das Objekt im
	 *         Konfigeditor befindet
	 */
	public AbstractTransfer getTransfer() {
		return (AbstractTransfer) (transfer.getValue());
	}

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();

		// Fresh holders for a new entry; every getter dereferences these, so this must run before
		// any access.
		backConfiguration = new ValueHolder();
		gateway = new ValueHolder();
		bus = new ValueHolder();
		transfer = new ValueHolder();
	}

	/**
	 * Sets only this side of the link; the referenced object's back list is not updated, use
	 * resetGateway for both.
	 */
	void primSetGateway(ECU g) {
		gateway.setValue(g);
	}

	void primSetBus(Bus b) {
		bus.setValue(b);
	}

	void primSetTransfer(AbstractTransfer t) {
		transfer.setValue(t);
	}

	@Override
	public void release() {
		// Removal goes through the configuration, which must be set; a null configuration throws
		// here.
		this.getConfiguration().removeConfigTableEntry(this);
	}

	/**
	 * @brief Ersetzt das referenzierte Gateway, sofern vorhanden
	 * @param gw
	 */
	void resetGateway(ECU gw) {
		// Unhook from the old gateway first, so it no longer lists this entry, then link the new
		// one; passing null just clears the link.
		if (this.getGateway() != null)
			this.getGateway().primRemoveConfigTableEntry(this);

		this.primSetGateway(gw);

		if (gw != null)
			gw.primAddConfigTableEntry(this);
	}

	/**
	 * @brief Ersetzt die referenzierte Bus, sofern vorhanden
	 * @param b
	 */
	void resetBus(Bus b) {
		// Same two-sided update as resetGateway, for the bus.
		if (this.getBus() != null)
			this.getBus().primRemoveConfigTableEntry(this);

		this.primSetBus(b);

		if (b != null)
			b.primAddConfigTableEntry(this);
	}

	/**
	 * @brief Ersetzt das referenzierte Objekt, sofern vorhanden
	 * @param t
	 */
	void resetTransfer(AbstractTransfer t) {
		// Same two-sided update as resetGateway, for the transfer.
		if (this.getTransfer() != null)
			this.getTransfer().primRemoveConfigTableEntry(this);

		this.primSetTransfer(t);

		if (t != null)
			t.primAddConfigTableEntry(this);
	}

	/**
	 * @return the protocolId
	 */
	public Integer getProtocolId() {
		return protocolId;
	}

	/**
	 * @param protocolId
	 *            the protocolId to set
	 */
	public void setProtocolId(Integer protocolId) {
		this.protocolId = protocolId;
	}

	/**
	 * @brief Setzt eine neue Konfiguration
	 * @param cfg
	 */
	void primSetConfiguration(Configuration cfg) {
		this.backConfiguration.setValue(cfg);
	}

	@Override
	public Configuration getConfiguration() {
		return (Configuration) (this.backConfiguration.getValue());
	}
}
