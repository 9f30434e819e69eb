package de.evrirel.eedb.network.ui.can.panels;

import com.jgoodies.forms.factories.Borders;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.can.subpanels.SignalEncodingAttributesUI;

import java.awt.BorderLayout;

/**
 * Details einer globalen SignalEncoding: Fehlerwert, logische Werte und physikalische
 * Wertebereiche, im selben Panel, das die lokale Kodierung eines Signals zeigt.
 */
public class SignalEncodingUIIdent extends CaptionPanel
{
	private SignalEncodingAttributesUI signalEncodingAttributesUI = null;

	public SignalEncodingUIIdent()
	{
		setPanelClassification(DETAILS);
		setCaption("Details");
		setBorder(Borders.DIALOG_BORDER);
		setLayout(new BorderLayout());
		add(getSignalEncodingAttributesUI(), BorderLayout.CENTER);
		setName("SignalEncodingUIIdent");
	}

	/**
	 * Created once on first use, so the constructor and setFactory reach the same instance.
	 */
	private SignalEncodingAttributesUI getSignalEncodingAttributesUI()
	{
		if (signalEncodingAttributesUI == null)
		{
			signalEncodingAttributesUI = new SignalEncodingAttributesUI();
			signalEncodingAttributesUI.setName("signalEncodingAttributesUI");
		}
		return signalEncodingAttributesUI;
	}

	@Override
	public void setFactory(Factory factory)
	{
		super.setFactory(factory);
		// The attributes panel registers new values and units with the same factory.
		getSignalEncodingAttributesUI().setFactory(factory);
	}

	@Override
	public void setModel(Object object)
	{
		// The model goes straight to the attributes panel, which shows the encoding. This panel
		// keeps no model of its own.
		getSignalEncodingAttributesUI().setModel(object);
	}
}
