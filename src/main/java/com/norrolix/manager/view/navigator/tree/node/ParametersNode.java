/*
 * Lists the parameters of a stored procedure as child tree nodes under a localized "parameters"
 * label. The procedure is not held by this node's own Parameters object but read from the parent
 * node, so the parent must carry a Procedure. The eager and paged loaders make the same DAO call.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.model.Parameter;
import com.norrolix.manager.model.Parameters;
import com.norrolix.manager.model.Procedure;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class ParametersNode extends NavigatorTreeNode
{
	public ParametersNode(ITreeNode parent, Parameters nodeObject)
	{
        super(parent, nodeObject);
    }
	
	public String getText()
	{
		return Messages.getMessage("manager.model.parameters.parameter");
	}
	
	protected void doLoadChildren()
	{
		IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
		// Casts the parent's object to Procedure; a parent holding anything else fails here with a
		// ClassCastException.
		List<Parameter> parameterList = procedureDao.getParameters((Procedure)getParent().getNodeObject());
		for(Parameter parameter : parameterList){
			addChild(new ParameterNode(this, parameter));
		}
	}
    
	@Override
	protected void doLoadChildrenPaged()
	{
        IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
        List<Parameter> parameterList = procedureDao.getParameters((Procedure)getParent().getNodeObject());
        MoreNode moreNode = new MoreNode(this,ParameterNode.class,parameterList);
        moreNode.property();
	}
	
	public IAction[] getSingleActions()
	{
		return new IAction[] { refreshAction };
	}
}
