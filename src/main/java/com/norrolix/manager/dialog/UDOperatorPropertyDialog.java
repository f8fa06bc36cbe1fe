/*
 * Shows a read-only property dialog for a user-defined operator. A constructor loads the
 * operator's current data and its DDL text through the operator DAO and keeps both in fields. The
 * overridden methods then supply the title, icon, page list, the property rows and the DDL page
 * from that stored state. The first constructor refreshes a caller-supplied object in place by its
 * id, while the second looks the operator up from an id string.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.IUDOperatorDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.manager.model.UDOperatorOverride;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * UDOperator property dialog
 * 
 */
public class UDOperatorPropertyDialog extends BasePropertyDialog{
    private UDOperator               udOperator;
	private String          udOperatorDDL;
	/**
	 * The field initializer runs before either constructor body, so both constructors can query
	 * through this DAO.
	 */
	private IUDOperatorDao udOperatorDao = DaoFactory.getDao(IUDOperatorDao.class);
	

	@Override
	public DatabaseObject getDatabaseObject() {
		return udOperator;
	}
	
	public UDOperatorPropertyDialog(UDOperator udOperator){
		this.udOperator = udOperator;
		udOperatorDDL = "";
        
		// Queries by the object's id, with the other filters left blank, false or zero. When a
		// match is found, the first result is copied into the caller's own object through reset,
		// so the caller's reference sees the refreshed values. With no match, the object keeps the
		// state it arrived with.
		List<UDOperator> udOperatorList = udOperatorDao.getUDOperatorList("", false, false, udOperator.getId(), false, false, 0, 0, 0, null);
		if(udOperatorList != null && udOperatorList.size() > 0) {
			udOperator.reset(udOperatorList.get(0));
		}
		
		// The DDL is fetched after the refresh, so it is built from the refreshed operator.
		udOperatorDDL = udOperatorDao.getDDL(udOperator);
	}

    /**
     * When the lookup returns nothing, udOperator and udOperatorDDL both stay null.
     */
    public UDOperatorPropertyDialog(String udOperatorId) {
        List<UDOperator> operators = udOperatorDao.getUDOperatorList(null, false, false, udOperatorId, false, false, 0, 0, 0, null);
        if(operators != null && operators.size() > 0) {
            udOperator = operators.get(0);
        	udOperatorDDL = udOperatorDao.getDDL(udOperator);
        }
    }

	@Override
	protected String getTitle() {
		// The operator's name is passed as the single format argument of the localized title.
		return Messages.getMessage("manager.dialog.udoperator_property_dialog.title", new Object[]{udOperator.getName()});
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.UD_OPERATOR);
	}

	@Override
	protected void addPages() {
		// Pages are added in the order general, overrides, DDL.
		addGeneralPage();
		addUDOperatorOverridePage();
		addDDLPage();
	}

	private void addUDOperatorOverridePage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.udoperator_property_dialog.page_override"));
		// The cast relies on newPage giving the composite a GridLayout; one column lets the
		// override table take the whole page.
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;
		
		UDOperatorOverrideTableViewer overrideTv = new UDOperatorOverrideTableViewer(comp);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		overrideTv.getTable().setLayoutData(gd);
		// Passing a zero-length array to toArray makes it allocate a typed array of the list's
		// size.
		overrideTv.setElements(udOperator.getUdOperatorOverrideList()
				.toArray(new UDOperatorOverride[0]));
	}

	@Override
	protected String getDDL() {
		return udOperatorDDL;
	}

	@Override
	protected SQLRow[] getProperty() {
		// Four rows of three cells each: cell 0 holds the localized label, cell 1 the value and
		// cell 2 the description, in the order schema, name, version, override count.
		SQLRow[] rows = new SQLRow[4];
		for(int i=0;i<rows.length;i++){
			rows[i] = new SQLRow(3);
		}
        
		rows[0].setValue(0, Messages.getMessage("manager.dialog.udoperator_property_dialog.property_schemaname_name"));
		rows[0].setValue(1, udOperator.getSchema().getName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.udoperator_property_dialog.property_schemaname_desc"));
        
		rows[1].setValue(0, Messages.getMessage("manager.dialog.udoperator_property_dialog.property_udoperatorname_name"));
		rows[1].setValue(1, udOperator.getName());
		rows[1].setValue(2, Messages.getMessage("manager.dialog.udoperator_property_dialog.property_udoperatorname_desc"));
        
		rows[2].setValue(0, Messages.getMessage("manager.dialog.udoperator_property_dialog.property_udoperatorversion_name"));
		rows[2].setValue(1, udOperator.getVersion());
		rows[2].setValue(2, Messages.getMessage("manager.dialog.udoperator_property_dialog.property_udoperatorversion_desc"));
        
		rows[3].setValue(0, Messages.getMessage("manager.dialog.udoperator_property_dialog.property_udoperatoroverridecount_name"));
		rows[3].setValue(1, udOperator.getOverrideCount());
		rows[3].setValue(2, Messages.getMessage("manager.dialog.udoperator_property_dialog.property_udoperatoroverridecount_desc"));
        
		return rows;
	}
	
}
