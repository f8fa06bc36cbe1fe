/*
 * Lists the classes of a schema by querying the package DAO with fixed arguments and wrapping each
 * result in a ClassNode, either directly or through a MoreNode for paging.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.model.Classes;
import com.norrolix.manager.model.Packages;

import java.util.List;

public class ClassesNode extends PackagesNode implements ERDFolderNode {

    public ClassesNode(ITreeNode parentNode, Classes classes) {
        super(parentNode, classes);
    }

    @Override
    public String getText() {
    	return Messages.getMessage("manager.model.classes.class");
    }

    @Override
    protected void doLoadChildren() {
        Packages pkgs = (Packages) nodeObject;
        IPackageDao packageDao = DaoFactory.getDao(IPackageDao.class);
        List<com.norrolix.manager.model.Package> pkgList = packageDao.getPackages(
                pkgs.getSchema(), true, null, false);
        for (com.norrolix.manager.model.Package pkg : pkgList) {
            // Every returned Package is cast to Class, so the query with these arguments must
            // yield Class instances, or a ClassCastException stops loading.
            addChild(new ClassNode(this, (com.norrolix.manager.model.Class) pkg));
        }

    }

	@Override
    protected void doLoadChildrenPaged() {
        Packages pkgs = (Packages) nodeObject;
        IPackageDao packageDao = DaoFactory.getDao(IPackageDao.class);
        List<com.norrolix.manager.model.Package> pkgList = packageDao.getPackages(
                pkgs.getSchema(), true, null, false);
		// The full list is fetched before paging, and MoreNode gets ClassNode.class rather than
		// nodes that are already built.
		MoreNode moreNode = new MoreNode(this, ClassNode.class, pkgList);
		moreNode.property();
    }
}
