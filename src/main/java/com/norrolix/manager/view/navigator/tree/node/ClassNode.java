/*
 * Shows a class in the navigator on top of the package node behaviour. Its children are member
 * folders chosen by whether the class is a Java class, plus an object-policy folder for policy
 * users, and its icon reflects the same flag and the class's validity. doLoadChildren and
 * getCollapseImage read the node object as a Class, so the Package constructor works only when the
 * object really is a Class.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.PackagePropertyDialog;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.SubFunctions;
import com.norrolix.manager.model.SubProcedures;
import com.norrolix.manager.model.SubTypes;
import com.norrolix.manager.model.SubVariables;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.tool.resource.image.Images;

public class ClassNode extends PackageNode {

    public ClassNode(ITreeNode parentNode, com.norrolix.manager.model.Package object) {
        super(parentNode, object);
    }
    
    public ClassNode(ITreeNode parentNode, com.norrolix.manager.model.Class object) {
        super(parentNode, object);
    }

    @Override
    public void property() {
    	// The property dialog is the package dialog, and the object is cast to Package, which both
    	// constructors accept.
    	new PackagePropertyDialog((com.norrolix.manager.model.Package)nodeObject).open();
    }
    
    @Override
    public DiagramNodeType getType() {
    	return DiagramNodeType.CLASS;
    }
    
	@Override
    protected void doLoadChildren() {

		com.norrolix.manager.model.Class clazz = (com.norrolix.manager.model.Class) nodeObject;
		// A Java class gets only variable and function folders, while any other class gets
		// variables, procedures, functions and types, in that order.
		if (clazz.isJavaClass()) {
			SubVariables subVariables = new SubVariables();
			subVariables.setPackage(clazz);
			addChild(new SubVariablesNode(this, subVariables));

			SubFunctions subFunctions = new SubFunctions();
			subFunctions.setPackage(clazz);
			addChild(new SubFunctionsNode(this, subFunctions));
		} else {

			SubVariables subVariables = new SubVariables();
			subVariables.setPackage(clazz);
			addChild(new SubVariablesNode(this, subVariables));

			SubProcedures subProcedures = new SubProcedures();
			subProcedures.setPackage(clazz);
			addChild(new SubProceduresNode(this, subProcedures));

			SubFunctions subFunctions = new SubFunctions();
			subFunctions.setPackage(clazz);
			addChild(new SubFunctionsNode(this, subFunctions));

			SubTypes subTypes = new SubTypes();
			subTypes.setPackage(clazz);
			addChild(new SubTypesNode(this, subTypes));
		}

		// user type 2: policy user
		if (getUserType() == 2) {
			ObjectPolicys objectPolicys = new ObjectPolicys();
			objectPolicys.setColName("");
			// The policy entry uses object type "PACKAGE" and an empty column name; Long.parseLong
			// throws NumberFormatException unless the id is a plain decimal long.
			objectPolicys.setObjID(Long.parseLong(clazz.getId()));
			objectPolicys.setObjType("PACKAGE");
			addChild(new ObjectPolicysNode(this, objectPolicys));
		}
		
		
    }

    @Override
    public String getCollapseImage() {
        com.norrolix.manager.model.Class clazz = (com.norrolix.manager.model.Class) nodeObject;
        // Java classes show one icon whatever their validity, and only other classes switch to the
        // invalid icon.
        if (clazz.isJavaClass()) {
            return Images.CLASS_JAVA;
        } else {
            if (clazz.isValid()) {
                return Images.CLASS;
            } else {
                return Images.CLASS_INVALID;
            }
        }
    }
    
	@Override
	protected boolean isSupportExportMultiFile() {
		return true;
	}

}
