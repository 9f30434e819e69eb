/*
 * Details form for a RemoteProcedureCall, with two add/remove tables for input and output
 * parameter references and one row with the inherited datatype controls relabelled "ReturnCode".
 * Each table panel wraps a lazily created model, and updateContent refills both models from
 * getParameterReferences(true) and getParameterReferences(false). In development mode the add and
 * remove buttons change the element's references and then reload only the affected model.
 */
package de.evrirel.eedb.network.ui.services.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.services.ParameterReference;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class RemoteProcedureCallUIDetails extends AbstractServicePanelTyped {

	/**
	 * Shared by updateContent and the input panel, so both must get it through
	 * getInputParamsTableModel.
	 */
	private DataTypeRefTableModel inputTableModel;
	private DataTypeRefTableModel outputTableModel;
	private PanelTableAddRemove panelInputParams;
	private PanelTableAddRemove panelOutputParams;
	private JPanel dataTypePanel;
	
	
	public RemoteProcedureCallUIDetails() {
		initialize();
		setName("RemoteProcedureCallUIDetails");
	}

	
	private void initialize() {
		setCaption("Details");
		setPanelClassification(DETAILS);
		setBorder(Borders.DIALOG_BORDER);
		// One growing column. Rows 1 and 3 hold the tables and split extra height equally with
		// weight 0.4 each, row 2 is an unrelated gap, and the datatype row 5 sits between two
		// fixed 30dlu rows.
		setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("fill:default:grow(1.0)"),},
			new RowSpec[] { 
				RowSpec.decode("fill:default:grow(0.4)"),
				FormFactory.UNRELATED_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(0.4)"),
				RowSpec.decode("30dlu"),
				FormFactory.DEFAULT_ROWSPEC,
				RowSpec.decode("30dlu"),}));
		this.add(getPanelInputParams(), 	new CellConstraints(1, 1));
		this.add(getPanelOutputParams(), 	new CellConstraints(1, 3));
		this.add(getDataTypePanel(),		new CellConstraints(1, 5));
	}

	
	@Override
	protected RemoteProcedureCall getElement() {
		return (RemoteProcedureCall)super.getElement();
	}

	
	@Override
	protected void updateContent() {
		super.updateContent();
		// The boolean picks the list, with true for input and false for output, and matches the
		// flag each panel's buttons pass.
		getInputParamsTableModel().setRowObjects((Collection)getElement().getParameterReferences(true));
		getOutputParamsTableModel().setRowObjects((Collection)getElement().getParameterReferences(false));
	}

	
	private DataTypeRefTableModel getInputParamsTableModel() {
		if(null == this.inputTableModel) {
			inputTableModel = new DataTypeRefTableModel("Input-Parameter");
		}
		return inputTableModel;
	}

	
	private DataTypeRefTableModel getOutputParamsTableModel() {
		if(null == outputTableModel) {
			outputTableModel = new DataTypeRefTableModel("Output-Parameter");
		}
		return outputTableModel;
	}

	
	private PanelTableAddRemove getPanelInputParams() {
		if(null == this.panelInputParams) {
			// The name set here replaces the generic "panel" given inside createParamPanel.
			this.panelInputParams = createParamPanel(getInputParamsTableModel(), true);
			this.panelInputParams.setName("panelInputParams");
		}
		return this.panelInputParams;
	}

	
	private PanelTableAddRemove getPanelOutputParams() {
		if(null == this.panelOutputParams) {
			this.panelOutputParams = createParamPanel(getOutputParamsTableModel(), false);
			this.panelOutputParams.setName("panelOutputParams");
		}
		return this.panelOutputParams;
	}

	
	/**
	 * The input flag is captured by both listeners and decides which reference list they change
	 * and which list they reload into the given model.
	 */
	private PanelTableAddRemove createParamPanel(final DataTypeRefTableModel model, final boolean input) {
		final PanelTableAddRemove panel = new PanelTableAddRemove();
		panel.setModel(getInputParamsTableModel());
		panel.setModel(model);
		panel.setName("panel");
		// Outside development mode the buttons are hidden and no listeners are attached, so this
		// panel offers no way to edit the references.
		panel.getButtonPanel().setVisible(ApplicationContext.isDevelopment());
		if(ApplicationContext.isDevelopment()) {
			panel.getAddButton().addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					final ElementListDialog dialog = new ElementListDialog(getFactory(), AbstractDataType.class, 0, false);
					dialog.open();
					// Cancelling leaves the element and the table unchanged.
					if(dialog.hasBeenCanceled()) {
						return;
					}
					for(Object o : dialog.getSelectedObjects()) {
						// Each chosen type is registered with the factory before it is referenced.
						// For an element "GetSpeed" and a type "UInt16", the new reference is
						// named "Parameter_GetSpeed_UInt16".
						AbstractDataType type = (AbstractDataType)getFactory().registerObject(o);
						getElement().addParameterReference(type, input).setName(String.format("Parameter_%s_%s", getElement().getName(),type.getName()));
					}
					// The model is reloaded once after the loop, so the table shows every
					// reference added in this pass.
					model.setRowObjects((Collection)getElement().getParameterReferences(input));
				}
			});
			panel.getRemoveButton().addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					// Selected rows that are not ParameterReference objects are skipped.
					for(Object o : panel.getSelections()) {
						if(o instanceof ParameterReference) {
							getElement().removeParameterReference((ParameterReference)o);
						}
					}
					model.setRowObjects((Collection)getElement().getParameterReferences(input));
				}
			});
		}
		return panel;
	}

	
	/**
	 * Lays out the inherited datatype label, field and choose button in one row with the same
	 * five-column spacing as the other details panels.
	 */
	private JPanel getDataTypePanel() {
		if(null == this.dataTypePanel) {
			dataTypePanel = new JPanel();
			dataTypePanel.setName("dataTypePanel");
			dataTypePanel.setLayout(new FormLayout(new ColumnSpec[] {
					ColumnSpec.decode("right:pref"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("150dlu"),
					FormFactory.MIN_COLSPEC,
					FormFactory.PREF_COLSPEC,},
				new RowSpec[] { 
					FormFactory.DEFAULT_ROWSPEC,}));
			dataTypePanel.add(getDatatypeLabel(), new CellConstraints(1, 1));
			dataTypePanel.add(getDatatypeField(), new CellConstraints(3, 1));
			dataTypePanel.add(getDatatypeChooseButton(), new CellConstraints(5, 1));
		}
		return dataTypePanel;
	}


	/**
	 * Sets the text to "ReturnCode" on every call, so the label placed by getDataTypePanel carries
	 * that text.
	 */
	@Override
	protected JLabel getDatatypeLabel() {
		JLabel label = super.getDatatypeLabel();
		label.setText("ReturnCode");
		return label;
	}
}
