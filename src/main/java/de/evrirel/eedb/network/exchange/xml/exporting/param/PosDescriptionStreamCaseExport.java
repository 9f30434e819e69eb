package de.evrirel.eedb.network.exchange.xml.exporting.param;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.exchange.xml.exporting.XmlSupport;

import org.jdom.Element;
import org.jdom.Text;

/**
 * This is the exporter for the position description of a single stream case.
 *
 */
public class PosDescriptionStreamCaseExport extends XmlSupport {

	/** The element in the XML document which will receive the FunctionClassUsage subchild. */
	private Element element;

	/** The stream case being exported. */
	private ParameterStreamCase streamCase;
	
	private boolean complexStream;

	/**
	 * Create an exporter for the given stream case.
	 *
	 * @param element           The element that receives the new subchild.
	 * @param streamCase        The stream case being exported.
	 * @param complexStream     Whether the stream is a complex stream.
	 */
	public PosDescriptionStreamCaseExport(Element element, ParameterStreamCase streamCase, boolean complexStream) {
		this.element = element;
		this.streamCase = streamCase;
		setComplexStream(complexStream);
	}

	/**
	 * Export the FunctionClassUsage subchild with tag PosDescription.
	 */
	public void addPosDecription() {
		Element posDescription = addChildNode(getElement(), "PosDescription");
		addPosHeader(posDescription);
		addPosText(posDescription);
	}

	/** Add X and Y positional info to the pos description */
	private void addPosHeader(Element posDescription) {
		String xPosValue;
		String yPosValue;

		// Complex streams always use the discriminator name as PosX and the case indicator in hex
		// as PosY.
		if (isComplexStream()) {
			xPosValue = getDescriminatorName();
			yPosValue = getStreamCase().getIndicator().toHexString();
		} else {
			xPosValue = getDescriminatorName();
			// A plain stream reports "#BitEncoded#" only if it has a named discriminator and is
			// bit encoded; otherwise both positions are "#NULL#".
			if ("#NULL#".equals(xPosValue) == false && getStreamProperty().isBitEncoded()) {
				yPosValue = "#BitEncoded#";
			} else {
				xPosValue = "#NULL#";
				yPosValue = "#NULL#";
			}
		}

		posDescription.setAttribute("PosX", xPosValue);
		posDescription.setAttribute("PosY", yPosValue);
	}

	/**
	 * @return Returns the complexStream.
	 */
	private boolean isComplexStream() {
		return complexStream;
	}

	/** Add the textual description */
	private void addPosText(Element posDescription) {
		// The description is wrapped in a Text node, so it is added as character content, not
		// markup.
		posDescription.addContent(new Text(getStreamCase().getDescription()));
	}

	protected String getDescriminatorName() {
		AbstractParameter param = getStreamProperty().getDiscriminatorParameter();
		// A missing discriminator or one without a name maps to "#NULL#", which addPosHeader tests
		// for.
		if (param == null || param.getName() == null) {
			return "#NULL#";
		}
		return param.getName();
	}

	protected Element getElement() {
		return element;
	}

	protected ParameterStreamCase getStreamCase() {
		return streamCase;
	}

	protected ParameterStreamProperty getStreamProperty() {
		return getStreamCase().getProperty();
	}
	
	private void setComplexStream(boolean complexStream) {
		this.complexStream = complexStream;
	}
}
