/*
 * Editor input for a database package: it supplies the type name, DBObjectType.PACKAGE, the icon,
 * two sub-tab titles and a two-script template for new packages. Each script and each title is
 * keyed by the SQL_TYPE_SPEC or SQL_TYPE_BODY bit, and PackageEditor tests the same bits when it
 * picks a save filter. The schema name and both encryption flags are read by casting to Package,
 * so any object passed to those methods must be one. Editors opened with actionType 1 are numbered
 * from a static counter private to this class.
 */
package com.norrolix.manager.editor.database_object.pkg;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dialog.PackageDialog;
import com.norrolix.manager.editor.database_object.program.ProgramEditorInput;
import com.norrolix.manager.editor.database_object.program.ProgramUtil;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import plsql.DBObjectType;

/**
 * 包编辑器的输入
 * @Package com.norrolix.manager.editor.database_object.pkg
 * @ClassName: PackageEditorInput
 *
 */
public class PackageEditorInput extends ProgramEditorInput {

    /**
     * 用于编辑器页签显示编号
     */
    private static int index = 0;
    
    /**
     * 新建编辑器编号
     */
    private int newEditorindex;
   
    public PackageEditorInput(NavigatorTreeNode treeNode, Session session, com.norrolix.manager.model.Package pkg,
            List<Pair<Integer, String>> originalSqls, int actionType) {
        super(treeNode, session, pkg, originalSqls, actionType);
        // This counter is separate from the procedure and function ones. For example, after two
        // procedure editors, the first package editor opened with actionType 1 still gets 1. Other
        // action types keep 0.
        if (actionType == 1) {
            index++;
            newEditorindex = index;
        }
    }
    
    /**
     * File-opened inputs take no number, so getNewEditorIndex returns 0.
     */
    public PackageEditorInput(Session session, String filePath, List<Pair<Integer, String>> sqls) {
        super(session, filePath, sqls);
    }
    
    @Override
    protected String getDBObjectTypeName() {
        return Messages.getMessage("manager.editor.database_object.pkg.package_editor_input.obj_type_name");
    }

    @Override
    public DBObjectType getDBObjectType() {
        return DBObjectType.PACKAGE;
    }

    @Override
    protected Image getImage() {
        return ImageFactory.getImage(Images.PACKAGE);
    }

    /**
     * Sub-tab titles are keyed by the same type bits as the DDL.
     */
    @Override
    protected Map<Integer, String> getSubTitleNames() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        // Only the SPEC and BODY bits have titles. Any other key, such as a combined SPEC|BODY
        // value, finds no entry in this map.
        map.put(ProgramUtil.SQL_TYPE_SPEC, Messages.getMessage("manager.editor.database_object.pkg.package_editor_input.specification_title"));
        map.put(ProgramUtil.SQL_TYPE_BODY, Messages.getMessage("manager.editor.database_object.pkg.package_editor_input.body_title"));
        return map;
    }

    /**
     * Produces two scripts, specification first then body, both named with the
     * object's full name.
     */
    @Override
    public List<Pair<Integer, String>> getDefaultDDL() {
        List<Pair<Integer, String>> list = new ArrayList<Pair<Integer, String>>();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE OR REPLACE PACKAGE ").append(getDatabaseObject().getFullName()).append(SystemUtil.LINE_SEPARATOR);
        sb.append("AS").append(SystemUtil.LINE_SEPARATOR);
        // The default specification sits between the AS line and END;. The body script below uses
        // the same frame around PackageDialog's default body.
        sb.append(PackageDialog.getDefaultPackageSpecification());
        sb.append("END;").append(SystemUtil.LINE_SEPARATOR);
        // Tagged with the SPEC bit alone, so PackageEditor offers the specification filter when
        // this script is saved by itself.
        Pair<Integer, String> definition = new Pair<Integer, String>(ProgramUtil.SQL_TYPE_SPEC, sb.toString());
        list.add(definition);
        
        // A fresh builder is needed here; reusing sb would leave the specification text at the
        // front of the body script.
        sb = new StringBuilder();
        sb.append("CREATE OR REPLACE PACKAGE BODY ").append(getDatabaseObject().getFullName()).append(SystemUtil.LINE_SEPARATOR);
        sb.append("AS").append(SystemUtil.LINE_SEPARATOR);
        sb.append(PackageDialog.getDefaultPackageBody());
        sb.append("END;").append(SystemUtil.LINE_SEPARATOR);
        Pair<Integer, String> body = new Pair<Integer, String>(ProgramUtil.SQL_TYPE_BODY, sb.toString());
        list.add(body);
        return list;
    }
    
    @Override
    protected String getSchemaName(DatabaseObject databaseObject) {
        // Throws ClassCastException if the object is not a Package.
        return ((com.norrolix.manager.model.Package)databaseObject).getSchemaName();
    }
    
    @Override
    protected int getNewEditorIndex() {
        return newEditorindex;
    }

    @Override
    protected boolean isEncrypt(DatabaseObject databaseObject) {
        // Packages report two separate flags for isEncrypt and isEncryptBody, whereas
        // ProcedureEditorInput always answers false for the body flag.
        return ((com.norrolix.manager.model.Package)databaseObject).isEncrypt();
    }

    @Override
    protected boolean isEncryptBody(DatabaseObject databaseObject) {
        return ((com.norrolix.manager.model.Package)databaseObject).isEncryptBody();
    }

}
