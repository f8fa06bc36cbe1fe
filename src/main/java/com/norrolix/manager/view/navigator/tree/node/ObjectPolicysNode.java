/*
 * Folder node under a database object that loads the object's policies from the policy DAO. Each
 * ObjectPolicy row is given the folder's column name and object type before it becomes an
 * ObjectPolicyNode. When the folder sits directly under a TableNode, the table-level policies are
 * added after them as TablePolicyNode children.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.model.ObjectPolicy;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TablePolicy;
import com.norrolix.manager.view.navigator.tree.action.ObjectPolicySettingAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class ObjectPolicysNode extends NavigatorTreeNode{

	public ObjectPolicysNode(ITreeNode parent, ObjectPolicys nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.object_policys.object_policy");
	}
	
	@Override
	protected void doLoadChildren() {
		ObjectPolicys objectPolicys = (ObjectPolicys) nodeObject;
		IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
		// The object id and the column id both come from the ObjectPolicys model that the parent
		// filled in; PackageNode, for example, sets only the object id, the column name and the
		// type.
		List<ObjectPolicy> objectPolicieList = policyDao.getObjPolicy(objectPolicys.getObjID(), objectPolicys.getColID());
		
		for (ObjectPolicy objectPolicy : objectPolicieList) {
			// The column name and object type are overwritten from the folder model, so every
			// child carries the same values as its folder.
			objectPolicy.setCol_name(objectPolicys.getColName());
			objectPolicy.setObj_type(objectPolicys.getObjType());
			// getObjType must not be null on the folder, because equals is called on the value
			// just copied; for a "SCHEMA" object, the object name is also used as the schema name.
			if(objectPolicy.getObj_type().equals("SCHEMA")){
				objectPolicy.setSch_name(objectPolicy.getObj_name());
			}
			addChild(new ObjectPolicyNode(this, objectPolicy));
		}
		
		// Only a direct TableNode parent adds table policies, and the parent's Table supplies the
		// name and schema for each one: a table ORDERS in schema SALES gives every TablePolicy
		// obj_name ORDERS and sch_name SALES.
		if(getParent() instanceof TableNode){
			List<TablePolicy> tps = policyDao.getTablePolicy(objectPolicys.getObjID());
			for (TablePolicy tp : tps) {
				Table table = (Table) ((TableNode)getParent()).getNodeObject();
				tp.setObj_name(table.getName());
				tp.setSch_name(table.getSchema().getName());
				addChild(new TablePolicyNode(this, tp));
			}
		}
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {
				    new ObjectPolicySettingAction(this),
					separatorAction,
					refreshAction	
				};	
	}

	@Override
	public String getExpandImage() {
		// The expanded and collapsed states share one icon, the one the superclass returns from
		// getCollapseImage.
		return getCollapseImage();
	}
	
}
