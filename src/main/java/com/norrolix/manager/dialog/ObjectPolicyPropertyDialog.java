/*
 * Shows a read-only view of one security policy applied to a database object: a title with the
 * quoted object name, a policy icon, the DDL that applies the policy, and a table of labelled
 * values. The constructor decides once, by whether the policy is a TablePolicy, which DAO builder
 * produces the DDL. getProperty makes the same split to choose which rows are shown. The
 * overridden getters supply these pieces to the base property dialog.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.ObjectPolicy;
import com.norrolix.manager.model.TablePolicy;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class ObjectPolicyPropertyDialog extends BasePropertyDialog {
	
	private ObjectPolicy objectPolicy;
	private String objectPolicyDDL;
	/**
	 * The DAO is fetched by field initialization, which runs before the constructor body, so it is
	 * ready when the DDL is built.
	 */
	private IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
	
	@Override
	public DatabaseObject getDatabaseObject() {
		return objectPolicy;
	}
	
	/**
	 * The DDL is computed once here and cached in objectPolicyDDL, so later changes to the policy
	 * object do not show up in getDDL. The TablePolicy case is tested first; any other policy goes
	 * to the generic object builder.
	 */
	public ObjectPolicyPropertyDialog(ObjectPolicy objectPolicy){
		this.objectPolicy = objectPolicy;
		if(objectPolicy instanceof TablePolicy){
			objectPolicyDDL = policyDao.buildApplyTablePolicyDDL((TablePolicy)objectPolicy);
		}else{
			objectPolicyDDL = policyDao.buildApplyObjectPolicyDDL(objectPolicy);
		}
	}
	
	protected String getTitle() {
	    // The object name is trimmed, passed through processDoubleQuoteOfName, and then wrapped in
	    // a pair of double quotes before filling the message's single placeholder.
	    String title = Messages.getMessage("manager.dialog.object_policy_property_dialog.title.object_policy_property", //$NON-NLS-1$
				new Object[] { "\"" + SQLUtil.processDoubleQuoteOfName(StringUtil.trimToEmpty(objectPolicy.getObj_name())) + "\"" }); //$NON-NLS-1$ //$NON-NLS-2$
		return title;
	}

	protected Image getImage() {
		return ImageFactory.getImage(Images.POLICY);
	}

	protected String getDDL() {
		return objectPolicyDDL;
	}

	/**
	 * Each row has three cells: a localized caption, the policy value and a localized description.
	 * Table policies get five rows: schema, table, label column, policy and label. Other policies
	 * get six rows, which add the object type and use the object and column captions instead of
	 * table and label column.
	 */
	protected SQLRow[] getProperty() {
		if(objectPolicy instanceof TablePolicy){
			SQLRow[] rows = new SQLRow[5];
			// Every row must be allocated before the setValue calls, because the new array holds
			// only nulls.
			for( int i = 0; i < rows.length; i++ ) {
				rows[i] = new SQLRow(3);
			}
			rows[0].setValue(0, Messages.getMessage("manager.dialog.object_policy_property_dialog.schema")); //$NON-NLS-1$
			rows[0].setValue(1, objectPolicy.getSch_name());
			rows[0].setValue(2, Messages.getMessage("manager.dialog.object_policy_property_dialog.the_schema")); //$NON-NLS-1$
			rows[1].setValue(0, Messages.getMessage("manager.dialog.object_policy_property_dialog.table")); //$NON-NLS-1$
			rows[1].setValue(1, objectPolicy.getObj_name());
			rows[1].setValue(2, Messages.getMessage("manager.dialog.object_policy_property_dialog.the_table")); //$NON-NLS-1$
			rows[2].setValue(0, Messages.getMessage("manager.dialog.object_policy_property_dialog.label_column")); //$NON-NLS-1$
			rows[2].setValue(1, objectPolicy.getCol_name());
			rows[2].setValue(2, Messages.getMessage("manager.dialog.object_policy_property_dialog.the_label_column")); //$NON-NLS-1$
			rows[3].setValue(0, Messages.getMessage("manager.dialog.object_policy_property_dialog.policy")); //$NON-NLS-1$
			rows[3].setValue(1, objectPolicy.getPolicy_name());
			rows[3].setValue(2, Messages.getMessage("manager.dialog.object_policy_property_dialog.the_policy")); //$NON-NLS-1$
			rows[4].setValue(0, Messages.getMessage("manager.dialog.object_policy_property_dialog.label")); //$NON-NLS-1$
			rows[4].setValue(1, objectPolicy.getLabel());
			rows[4].setValue(2, Messages.getMessage("manager.dialog.object_policy_property_dialog.the_label")); //$NON-NLS-1$
			
			return rows;
		}else{
			SQLRow[] rows = new SQLRow[6];
			for( int i = 0; i < rows.length; i++ ) {
				rows[i] = new SQLRow(3);
			}

			// Row order here fixes the display order. The caption and description keys of a row
			// must stay paired with that row's value.
			rows[0].setValue(0, Messages.getMessage("manager.dialog.object_policy_property_dialog.schema")); //$NON-NLS-1$
			rows[0].setValue(1, objectPolicy.getSch_name());
			rows[0].setValue(2, Messages.getMessage("manager.dialog.object_policy_property_dialog.the_schema")); //$NON-NLS-1$
			rows[1].setValue(0, Messages.getMessage("manager.dialog.object_policy_property_dialog.object")); //$NON-NLS-1$
			rows[1].setValue(1, objectPolicy.getObj_name());
			rows[1].setValue(2, Messages.getMessage("manager.dialog.object_policy_property_dialog.the_object")); //$NON-NLS-1$
			rows[2].setValue(0, Messages.getMessage("manager.dialog.object_policy_property_dialog.object_type")); //$NON-NLS-1$
			rows[2].setValue(1, objectPolicy.getObj_type());
			rows[2].setValue(2, Messages.getMessage("manager.dialog.object_policy_property_dialog.the_object_type")); //$NON-NLS-1$
			rows[3].setValue(0, Messages.getMessage("manager.dialog.object_policy_property_dialog.column")); //$NON-NLS-1$
			rows[3].setValue(1, objectPolicy.getCol_name());
			rows[3].setValue(2, Messages.getMessage("manager.dialog.object_policy_property_dialog.the_column")); //$NON-NLS-1$
			rows[4].setValue(0, Messages.getMessage("manager.dialog.object_policy_property_dialog.policy")); //$NON-NLS-1$
			rows[4].setValue(1, objectPolicy.getPolicy_name());
			rows[4].setValue(2, Messages.getMessage("manager.dialog.object_policy_property_dialog.the_policy")); //$NON-NLS-1$
			rows[5].setValue(0, Messages.getMessage("manager.dialog.object_policy_property_dialog.label")); //$NON-NLS-1$
			rows[5].setValue(1, objectPolicy.getLabel());
			rows[5].setValue(2, Messages.getMessage("manager.dialog.object_policy_property_dialog.the_label")); //$NON-NLS-1$
			
			return rows;
		}
	}
}
