/*
 * Applies an access policy to the database object that owns the clicked policies folder. The
 * owner's kind decides the schema, type label, object name and column name written into a new
 * ObjectPolicy. The policy goes to the policy setting dialog. On OK, the folder gets either a
 * row-policy node or a plain object-policy node, depending on what the dialog reports.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.dialog.PolicySettingDialogObj;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.ObjectPolicy;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TablePolicy;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.View;
import com.norrolix.manager.view.navigator.tree.node.ObjectPolicyNode;
import com.norrolix.manager.view.navigator.tree.node.ObjectPolicysNode;
import com.norrolix.manager.view.navigator.tree.node.TablePolicyNode;

import org.eclipse.jface.window.Window;

/**
 * Menu action that must be built on an ObjectPolicysNode, because doRun casts treeNode to that
 * type without checking.
 */
public class ObjectPolicySettingAction extends TreeNodeAction {
    public ObjectPolicySettingAction(ITreeNode treeNode){
        super(Messages.getMessage("manager.view.navigator.tree.action.object_policy_setting_action.apply_object_policy"),treeNode);
    }

    @Override
    protected void doRun() {
        // Fields not set by the matching branch below keep the ObjectPolicy defaults. If the owner
        // matches none of the listed types, the dialog still opens with that bare policy.
        ObjectPolicy objectPolicy = new ObjectPolicy();

        ObjectPolicysNode objectPolicysNode = (ObjectPolicysNode)treeNode;
        // The policies folder sits directly under the object it protects, so the parent's node
        // object is the SQL object being targeted.
        Object sqlObject = objectPolicysNode.getParent().getNodeObject();

        // Branches are tested in order and the first match wins. An object that is both a View and
        // a Table is filed as VIEW because that test comes first.
        if(sqlObject instanceof View) {
            View view = (View)sqlObject;
            objectPolicy.setSch_name(view.getSchema().getName());
            objectPolicy.setObj_type("VIEW");
            objectPolicy.setObj_name(view.getName());
            // Every branch except COLUMN sets the column name to an empty string, so only column
            // policies carry a real column.
            objectPolicy.setCol_name("");
        }else if(sqlObject instanceof Table){
            Table table = (Table)sqlObject;
            objectPolicy.setSch_name(table.getSchema().getName());
            objectPolicy.setObj_type("TABLE");
            objectPolicy.setObj_name(table.getName());
            objectPolicy.setCol_name("");
        }else if(sqlObject instanceof Schema){
            Schema schema = (Schema)sqlObject;
            objectPolicy.setSch_name(schema.getName());
            objectPolicy.setObj_type("SCHEMA");
            // A schema has no separate object name, so its own name fills both the schema and
            // object slots.
            objectPolicy.setObj_name(schema.getName());
            objectPolicy.setCol_name("");

        }else if(sqlObject instanceof Index){
            Index index = (Index)sqlObject;
            // An index has no direct schema here, so the schema comes from the index's table.
            objectPolicy.setSch_name(index.getTable().getSchema().getName());
            objectPolicy.setObj_type("INDEX");
            objectPolicy.setObj_name(index.getName());
            objectPolicy.setCol_name("");
        }else if(sqlObject instanceof Function){
            Function function = (Function)sqlObject;
            objectPolicy.setSch_name(function.getSchema().getName());
            objectPolicy.setObj_type("FUNCTION");
            objectPolicy.setObj_name(function.getName());
            objectPolicy.setCol_name("");
        }else if(sqlObject instanceof Procedure){
            Procedure proc = (Procedure)sqlObject;
            objectPolicy.setSch_name(proc.getSchema().getName());
            objectPolicy.setObj_type("PROCEDURE");
            objectPolicy.setObj_name(proc.getName());
            objectPolicy.setCol_name("");
        }else if(sqlObject instanceof com.norrolix.manager.model.Package){
            com.norrolix.manager.model.Package pkg = (com.norrolix.manager.model.Package)sqlObject;
            objectPolicy.setSch_name(pkg.getSchema().getName());
            objectPolicy.setObj_type("PACKAGE");
            objectPolicy.setObj_name(pkg.getName());
            objectPolicy.setCol_name("");
        }else if(sqlObject instanceof Sequence){
            Sequence seq = (Sequence)sqlObject;
            objectPolicy.setSch_name(seq.getSchema().getName());
            objectPolicy.setObj_type("SEQUENCE");
            objectPolicy.setObj_name(seq.getName());
            objectPolicy.setCol_name("");
        }else if(sqlObject instanceof Trigger){
            Trigger tri = (Trigger)sqlObject;
            // Database-level triggers have no owner schema on the model, so the schema name is
            // looked up through the trigger DAO. Other triggers take it from getOwnerSchema.
            if (tri.getTrigType()==Trigger.TRIG_TYPE_DATABASE)
            {
                ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
                objectPolicy.setSch_name(triggerDao.getSchemaOFTrigger(tri));
            }else{
                objectPolicy.setSch_name(tri.getOwnerSchema().getName());
            }
            objectPolicy.setObj_type("TRIGGER");
            objectPolicy.setObj_name(tri.getName());
            objectPolicy.setCol_name("");
        }else if(sqlObject instanceof Column){
            Column column = (Column)sqlObject;
            objectPolicy.setSch_name(column.getTable().getSchema().getName());
            objectPolicy.setObj_type("COLUMN");
            // A column policy names the table as the object and puts the column in col_name. For
            // example, column C of table T in schema S gives sch S, obj T, col C.
            objectPolicy.setObj_name(column.getTable().getName());
            objectPolicy.setCol_name(column.getName());
        }else if(sqlObject instanceof Synonym){
            Synonym synonym = (Synonym)sqlObject;
            // A public synonym belongs to no schema, so its schema name is left as an empty
            // string.
            if(synonym.isPublic()){
                objectPolicy.setSch_name("");
            }else{
                objectPolicy.setSch_name(synonym.getSchema().getName());
            }
            objectPolicy.setObj_type("SYNONYM");
            objectPolicy.setObj_name(synonym.getName());
            objectPolicy.setCol_name("");
        }

        PolicySettingDialogObj dialog = new PolicySettingDialogObj(objectPolicy,1);
		if (dialog.open() == Window.OK) {
		    // A non-null table policy of type ROW_POLICY is shown as a TablePolicyNode built from
		    // the dialog's TablePolicy. Anything else shows the ObjectPolicy filled in above.
		    if(dialog.getTablePolicy()!=null && dialog.getTablePolicy().getType() == TablePolicy.ROW_POLICY){
		        ((ObjectPolicysNode) treeNode)
                        .getOwnerTreeViewer()
                        .addNode(
                                new TablePolicyNode(treeNode, dialog.getTablePolicy()));
            }else {
                ((ObjectPolicysNode) treeNode)
                        .getOwnerTreeViewer()
                        .addNode(
                                new ObjectPolicyNode(treeNode, objectPolicy));
            }
        }
    }
}
