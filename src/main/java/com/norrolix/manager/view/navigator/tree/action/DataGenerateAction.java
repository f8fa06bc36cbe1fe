/*
 * Launches the data generation wizard after filling a connection service, registered under a fresh
 * random id, with the target connection, the selected tables and a separately connected session.
 * The service comes from initConnectionService with that id, and the wizard is opened with the
 * same id. A connection node gives its connection directly. A table node walks up to the
 * connection that owns it and contributes the selected tables. With no node, the wizard opens with
 * nothing preset.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.manager.dialog.generate.GenerateWizardDialog;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.service.generate.ConnectionService;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.manager.view.navigator.DatabaseNavigator;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.ServerConnection;
import com.norrolix.tool.resource.image.Images;

import java.util.UUID;

import org.eclipse.jface.viewers.Viewer;

public class DataGenerateAction extends TreeNodeAction {

	public DataGenerateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.generate.action.text")+"(&K)", treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.DATA_GENERATION));
	}
	
	@Override
	protected void doRun() throws Exception {
		// A new id for each launch, so each wizard gets its own connection service.
		String genDialogID  =  UUID.randomUUID().toString(); 

		ConnectionService connectionService = GenerateComponentContext.getGenerateCommonService().initConnectionService(genDialogID);
		
		Session curSsession = null ; 
		
		ServerConnectionNode connectionNode = null ;
		
		ITreeNode targetNode = treeNode ;
		
		String serverConnectionId = "";
		
		if(targetNode instanceof ServerConnectionNode ) {
			connectionNode = (ServerConnectionNode)targetNode ;  
		} else if(targetNode instanceof TableNode ) {
			// The walk goes up until it reaches a connection node or runs past the root; a table
			// with no connection ancestor ends with null.
			while(targetNode != null && !(targetNode instanceof ServerConnectionNode)){
				targetNode = targetNode.getParent() ; 
			}
			
			if(targetNode == null) {
				DatabaseNavigator view = (DatabaseNavigator) WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");

				// Fallback for that case: the search goes up from the navigator's shelf node
				// instead.
				targetNode = view.getShelfNode();
				while(targetNode != null && !(targetNode instanceof ServerConnectionNode)){
					targetNode = targetNode.getParent() ; 
				}
			}
			
			if(targetNode != null) {
				connectionNode = (ServerConnectionNode) targetNode; 
			}
			
			// When the active part adapts to a tree viewer, every selected table node is added,
			// not only this action's node, and an empty selection stops the action before the
			// wizard opens.
			NavigatorTreeViewer treeViewer = (NavigatorTreeViewer) WorkbenchManager.getActivePart().getAdapter(Viewer.class);
			if(treeViewer != null) {
				ITreeNode[] selectionNodes = treeViewer.getSelectionNodes() ;
				if(selectionNodes.length == 0){
					return ; 
				}
				
				for(ITreeNode node : selectionNodes){
					if(node instanceof TableNode ) {
						Table table = (Table)node.getNodeObject();
						connectionService.getSelectedTableList().add(table); 
					}
				}
			} else {
				// Without a tree viewer, only this action's own table is added.
				connectionService.getSelectedTableList().add((Table)treeNode.getNodeObject()); 
			}
		}
		if(connectionNode != null) {
			ServerConnection serverConnection = (ServerConnection) connectionNode.getNodeObject(); 
			serverConnectionId = serverConnection.id ; 
			connectionService.setCurrentConnectionByID(serverConnection.id);
			
			curSsession = SessionContext.currentSession(); 
			
		    // Runs only when a connection node was found, and gives the service a new session
		    // based on the current one.
		    getAndSetNewSession(connectionService,curSsession,true);
		}
		
		GenerateWizardDialog gwd = new GenerateWizardDialog(null,genDialogID);
		gwd.open();
	}
	
	// opens a copy of the current session; on failure shows the error and retries once, then gives up
	protected void getAndSetNewSession(ConnectionService connectionService,Session curSsession,boolean firstTry) {
		if (curSsession != null)
		{
			
			Session session = new Session() ;
			session.reset( curSsession, true );
			try
			{
				session.connect();
				session.setSchema( curSsession.getSchema() );
				connectionService.setSession(session);
			}
			catch (Exception e1)
			{
				// The second attempt failed, so the session is closed and the connection id is
				// cleared, and the wizard opens without a connection.
				if (firstTry == false)
				{
					MiscUtil.close(session);
					connectionService.setCurrentConnectionByID(""); 
				}
				else
				{
					// The error dialog appears only after the first failure; the second failure is
					// silent.
					ExceptionDialog.showException(getShell(), e1.getMessage(), e1, firstTry);
					getAndSetNewSession(connectionService,curSsession,false);
				}
			}
		}
	}
	
	/**
	 * Calls doRun directly with a null node, so no connection or tables are preset; exceptions are
	 * only printed.
	 */
	public static void openBlank() {
		DataGenerateAction action = new DataGenerateAction(null);
		try {
			action.doRun();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void openWithNode(ITreeNode treeNode) {
		DataGenerateAction action = new DataGenerateAction(treeNode);
		action.run();
	}

}
