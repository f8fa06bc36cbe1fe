/*
 * Container policy for the schema diagram. Creation, add and move requests all target the diagram
 * part itself. A create request becomes a TableAddCommand that places the requested tables into
 * the host part's schema at the request location.
 */
package com.norrolix.manager.erd.policy;

import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.erd.command.TableAddCommand;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.manager.erd.part.SchemaDiagramPart;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ContainerEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;

public class SchemaContainerEditPolicy extends ContainerEditPolicy {
	
	@Override
	protected Command getAddCommand(GroupRequest request) {
		// A null command tells GEF the add is not supported, so dragging existing parts into the
		// diagram is not handled here.
		return null;
	}

	@Override	
	protected Command getCreateCommand(CreateRequest request) {
		Object newObject = request.getNewObject();
		if (newObject == null) return null;
		Point location = request.getLocation();
		SchemaDiagramPart schemaPart = (SchemaDiagramPart) getHost();
		Schema schema = schemaPart.getSchema();
		// The creation tool's new object must be a List; it is passed whole, along with the drop
		// point, to the command.
		return new TableAddCommand(schema, (List) newObject, location);
	}

	@Override	
	public EditPart getTargetEditPart(Request request) {
		if (StringUtil.equals(REQ_CREATE, (String) request.getType())) {
			return getHost();
		}
		if (StringUtil.equals(REQ_ADD, (String) request.getType())) {
			return getHost();
		}
		if (StringUtil.equals(REQ_MOVE, (String) request.getType())) {
			return getHost();
		}
		// Other request types fall back to the default target lookup.
		return super.getTargetEditPart(request);
	}

}
