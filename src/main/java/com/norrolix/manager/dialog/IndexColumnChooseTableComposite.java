/*
 * Item-choose composite for index columns that supplies its two table viewers: the left one, built
 * with true, shows name and type and is not editable, while the right one, built with false, adds
 * a sort column edited through a combo box.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.item_choose.ItemChooseTableComposite;
import com.norrolix.common.gui.item_choose.ItemChooseTableViewer;

import org.eclipse.swt.widgets.Composite;

class IndexColumnChooseTableComposite extends ItemChooseTableComposite {

	public IndexColumnChooseTableComposite(Composite parent,int type) {
		super(parent,type);
	}

	protected ItemChooseTableViewer initLeftTableViewer(Composite parent) {
		IndexColumnChooseTableViewer viewer=new IndexColumnChooseTableViewer(parent,true);
		 return viewer;
	}

	protected ItemChooseTableViewer initRightTableViewer(Composite parent) {
		return new IndexColumnChooseTableViewer(parent,false);
	}

}
