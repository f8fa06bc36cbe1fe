/*
 * Folder node base that hides children by name as they are added. Two filters apply: cons,
 * inherited from a parent folder, and consList, the user's own constraints. consList also sets
 * filted, which switches the icons and the enabled state of the remove-filter action. Every
 * addChild goes through shouldfilter unless addChild(child, false) is used.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.FilterConstraint;
import com.norrolix.manager.view.navigator.tree.action.FilterRemoveAction;
import com.norrolix.manager.view.navigator.tree.action.FilterSettingAction;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class FilterableTreeNode extends ScriptableNode {

	protected boolean filted = false;
	
	private FilterConstraint cons = null;	//过滤条件（该条件为其父节点的filter条件）
		
	private List<FilterConstraint> consList = null;		//用户设置的过滤条件
	public FilterableTreeNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
	
	public void setCons(FilterConstraint cons){
		this.cons = cons;
	}

	/**
	 * A null list clears the user filter; any non-null list, even an empty one, turns filtering
	 * on.
	 */
	public void setConsList(List<FilterConstraint> consList) {
		this.consList = consList;
		if(consList == null)
			filted = false;
		else
			filted = true;
	}
	
	public List<FilterConstraint> getConsList(){
		return consList;
	}

	protected IAction getFilterSettingAction() {
		return new FilterSettingAction(this);
	}

	protected IAction getFilterRemoveAction() {
		IAction removeFilterAction = new FilterRemoveAction(this);
		if(!filted)
			removeFilterAction.setEnabled(false);
		return removeFilterAction;
	}

	public boolean shouldfilter(ITreeNode node) {
		// Matching uses the trimmed toString() of the child's model object.
		String objName = StringUtil.trimToEmpty(node.getNodeObject().toString());
			if(cons != null && !satisfyCons(objName, cons)){
				boolean shouldFilter = true;
				// A child folder that fails the inherited condition is kept if any of its own
				// children passes: the condition is pushed down with setCons, and each grandchild
				// is checked through that folder.
				if(node.hasChildren() && (node instanceof FilterableTreeNode)){
					((FilterableTreeNode)node).setCons(cons);
					for(ITreeNode child : node.getChildren()){
							if(!((FilterableTreeNode)node).shouldfilter(child)){
								shouldFilter = false;
								break;
							}
					}
				}
				return shouldFilter;
			}
		if(!filted)
			return false;
		else{
			return getConsExp(objName);
		}
	}


	
	private boolean getConsExp(String objName) {
		// Starts true and folds in each constraint with OR or AND according to its isOr flag; the
		// result is negated, so true means hide. For example, a single AND "contains ab" on "xabc"
		// leaves flag true and returns false, so the node stays.
		boolean flag = true;
		boolean tmp;
		for(FilterConstraint cons : consList) {
			tmp = satisfyCons(objName, cons);
			if(cons.isOr()){
				flag = flag||tmp;
			}else{
				flag = flag&&tmp;
			}
		}
		return !flag;
	}


	

	private boolean satisfyCons(String objName, FilterConstraint cons) {
		boolean ret = true;
		// A filter type that matches no case leaves ret true, so the name counts as satisfying it.
		switch(cons.getFilterType()){
		case FilterConstraint.TYPE_CONTAINS:
			if(cons.isCaseSensitive())
				ret = objName.contains(cons.getFilterValue());
			else
				ret = objName.toLowerCase().contains(cons.getFilterValue().toLowerCase());
			break;
		case FilterConstraint.TYPE_UNCONTAIN:
			if(cons.isCaseSensitive())
				ret = !objName.contains(cons.getFilterValue());
			else
				ret = !objName.toLowerCase().contains(cons.getFilterValue().toLowerCase());

			break;
		case FilterConstraint.TYPE_EQUALS:
			if(cons.isCaseSensitive())
				ret = StringUtil.equals(objName, cons.getFilterValue());
			else
				ret = StringUtil.equalsIgnoreCase(objName, cons.getFilterValue());
			break;
		}
		return ret;
	}

	@Override
	public void addChild(ITreeNode child) {
		addChild(child, true);
	}
	
	public void addChild(ITreeNode child, boolean checkFilter){
		// With checkFilter false, the child is added with no filter test.
		if (checkFilter && shouldfilter(child))
			return;
		super.addChild(child);
	}

	@Override
	protected boolean showBussyDialog() {
		return false;
	}

	@Override
	public String getCollapseImage() {
		return (filted ? Images.FOLDER_FILTER_CLOSE : Images.FOLDER_CLOSE);
	}

	@Override
	public String getExpandImage() {
		return (filted ? Images.FOLDER_FILTER_OPEN : Images.FOLDER_OPEN);
	}

}
