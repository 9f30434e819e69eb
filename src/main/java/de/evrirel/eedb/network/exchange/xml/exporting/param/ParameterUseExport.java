/*
 * Writes one parameter use of a function as XML: its name, its description, and, for each recorded
 * optype, an entry under a command group and a report group with channel and one-based parameter
 * position. Tag names come from the function's classification, mapped to its MOST or BAP XML form.
 * The command sort order depends on the classification given to setFunctionClassification, which
 * must be called before createLocalXml when the use has commands. Both position lists are sorted
 * in place on the shared ParameterUse. As ParameterPropertyParentExport, this class supplies the
 * type tag that ParameterPropertyExport uses.
 */
package de.evrirel.eedb.network.exchange.xml.exporting.param;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassification;
import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassificationBAP;
import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassificationMOST;
import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;
import de.evrirel.eedb.network.exchange.xml.exporting.Export;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jdom.Element;

public class ParameterUseExport extends Export implements ParameterPropertyParentExport
{
	
	@Override
	protected Element createLocalXml(final ExportContext context)
	{
		final Element yzParamNode = new Element(getXmlYZParam());
		final Element paramNameNode = addTextedChildNode(yzParamNode, "ParamName", getParameterUse().getName());
		// ParamIdx is always written as the literal #NULL#.
		paramNameNode.setAttribute("ParamIdx", "#NULL#");
		addTextedChildNode(yzParamNode, "ParamDescription", getParameterUse().getDescription());
		
		final Element xyParamOPTypeNode = addChildNode(yzParamNode, getXmlYZParamOPType());
		// An empty command list writes no command group at all; the same holds for reports below.
		if (!getCommands().isEmpty())
		{
			// Method classifications sort by a rank table, choosing the sequence table by
			// classification name; other MOST functions use the optypes' natural order, and other
			// BAP functions use the BAP property rank table.
			if (getFunctionClassification().isMethod())
			{
				// Sequence methods use their own optype ordering
				if ("Sequence Method".equals(getFunctionClassification().getName()))
				{
					Collections.sort(getCommands(), ParameterUsePosition.getOrderByOpTypeSequenceMethodCommandComparator());
				}
				else
				{
					Collections.sort(getCommands(), ParameterUsePosition.getOrderByOpTypeMethodCommandComparator());
				}
			}
			else if (isMOST())
			{
				Collections.sort(getCommands(), ParameterUsePosition.getOrderByOpTypeIdComparator());
			}
			else
			{
				Collections.sort(getCommands(), ParameterUsePosition.getOrderByOpTypeBAPPropertyCommandComparator());
			}
			final Element xyCommandNode = addChildNode(xyParamOPTypeNode, getXmlYZCommand());
			for (final ParameterUsePosition pup : getCommands())
			{
				final Element optypeNode = addChildNode(xyCommandNode,
						pup.getOptype().getXmlOptypeTag(getFunction().isProperty()));
				optypeNode.setAttribute("OPTypeRef", getXmlOPTypeRef(pup.getOptype()));
				// Expects the function to hold a call for every optype in the use; Channel is
				// written only when that call has one.
				final OptypeCall optypeCall = getFunction().getOptypeCall(pup.getOptype());
				if (optypeCall.getChannel() != null)
				{
					optypeNode.setAttribute("Channel", optypeCall.getChannel().getName());
				}
				// Positions are zero-based and written one-based: position 2 becomes 3, and the -1
				// of an argument-less call becomes 0.
				addTextedChildNode(optypeNode, "ParamPos", Integer.toString(pup.getPosition() + 1));
				// Any entry from a call without arguments marks the whole parameter node with
				// details false.
				if (pup.getPosition() == -1)
				{
					yzParamNode.setAttribute("details", "false");
				}
			}
		}
		if (!getReports().isEmpty())
		{
			
			// Reports ignore whether the function is a method: MOST uses natural optype order and
			// BAP uses the property rank table.
			if (isMOST())
			{
				Collections.sort(getReports(), ParameterUsePosition.getOrderByOpTypeIdComparator());
			}
			else
			{
				Collections.sort(getReports(), ParameterUsePosition.getOrderByOpTypeBAPPropertyCommandComparator());
			}
			final Element xyReportNode = addChildNode(xyParamOPTypeNode, getXmlYZReport());
			for (final ParameterUsePosition pup : getReports())
			{
				final Element optypeNode = addChildNode(xyReportNode,
						pup.getOptype().getXmlOptypeTag(getFunction().isProperty()));
				optypeNode.setAttribute("OPTypeRef", getXmlOPTypeRef(pup.getOptype()));
				addTextedChildNode(optypeNode, "ParamPos", Integer.toString(pup.getPosition() + 1));
				final OptypeCall optypeCall = getFunction().getOptypeCall(pup.getOptype());
				if (optypeCall.getChannel() != null)
				{
					optypeNode.setAttribute("Channel", optypeCall.getChannel().getName());
				}
				
				if (pup.getPosition() == -1)
				{
					yzParamNode.setAttribute("details", "false");
				}
			}
		}
		return yzParamNode;
	}
	
	@Override
	protected Collection<?> getChildElements(final ExportContext context)
	{
		// The only child is the use's parameter, so newChildExport receives just that one
		// parameter.
		final Collection<AbstractParameter> answer = new HashSet<AbstractParameter>();
		answer.add(getParameter());
		return answer;
	}
	
	protected List<ParameterUsePosition> getCommands()
	{
		return getParameterUse().getCommands();
	}
	
	/**
	 * Null until setFunctionClassification is called; createLocalXml reads it only when the use
	 * has commands.
	 */
	AbstractFunctionClassification getFunctionClassification()
	{
		return functionClassification;
	}
	
	private AbstractFunctionClassification functionClassification;
	
	private AbstractParameter getParameter()
	{
		return getParameterUse().getParameter();
	}
	
	protected ParameterUse getParameterUse()
	{
		return (ParameterUse) getElement();
	}
	
	protected List<ParameterUsePosition> getReports()
	{
		return getParameterUse().getReports();
	}
	
	private XmlFunctionClassification getXmlFunctionClassification()
	{
		if (isMOST())
		{
			return XmlFunctionClassificationMOST.forMOSTFunctionClassification(getFunction().getFunctionClassification());
		}
		else
		{
			return XmlFunctionClassificationBAP.forBAPFunctionClassification(getFunction().getFunctionClassification());
		}
	}
	
	/**
	 * Property functions reference optypes by property ID and all others by method ID, matching
	 * the isProperty flag passed for the optype tag.
	 */
	protected String getXmlOPTypeRef(final AbstractOptype optype)
	{
		if (getFunction().isProperty())
		{
			return optype.getXmlPropertyID();
		}
		else
		{
			return optype.getXmlMethodID();
		}
	}
	
	/**
	 * Supplies the element name that ParameterPropertyExport creates for this use's parameter
	 * type.
	 */
	@Override
	public String getXmlParamTypeAsParent()
	{
		return getXmlFunctionClassification().getYZParamType();
	}
	
	protected String getXmlYZCommand()
	{
		return getXmlFunctionClassification().getCommandTag();
	}
	
	protected String getXmlYZParam()
	{
		return getXmlFunctionClassification().getYZParam();
	}
	
	protected String getXmlYZParamOPType()
	{
		return getXmlFunctionClassification().getOptypeTag();
	}
	
	protected String getXmlYZReport()
	{
		return getXmlFunctionClassification().getReportTag();
	}
	
	@Override
	protected AbstractExport newChildExport(final Element parentXmlElement, final Object childElement)
	{
		// getChildElements yields only the use's AbstractParameter, which is what this cast
		// expects.
		return newParameterExport(parentXmlElement, (AbstractParameter) childElement);
	}
	
	public void setFunctionClassification(final AbstractFunctionClassification newFunctionClassification)
	{
		this.functionClassification = newFunctionClassification;
	}
	
}
