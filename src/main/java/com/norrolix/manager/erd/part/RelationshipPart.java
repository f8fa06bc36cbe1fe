/*
 * Draws one relationship of the diagram as a polyline connection with a polygon decoration at its
 * target end, dashed unless both end nodes have types that can take part in a foreign key
 * relation. The only policy this part installs gives a selected line its endpoint handles.
 */
package com.norrolix.manager.erd.part;

import com.norrolix.manager.erd.model.Relationship;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

/**
 * A relationship line, with the arrow at the referenced node. Foreign keys between tables are
 * drawn solid, other dependencies dashed.
 */
public class RelationshipPart extends AbstractConnectionEditPart {

    @Override
    protected IFigure createFigure() {
        Relationship relationship = (Relationship) getModel();
        PolylineConnection connection = new PolylineConnection();
        connection.setTargetDecoration(new PolygonDecoration());
        // Both ends are checked; if either end's type cannot be a node of a foreign key relation,
        // the line gets the dash style.
        boolean foreignKey = relationship.getForeignKeyTable().getNodeType().mayBeNodeOfFkRelation()
                && relationship.getPrimaryKeyTable().getNodeType().mayBeNodeOfFkRelation();
        if (!foreignKey) {
            connection.setLineStyle(Graphics.LINE_DASH);
        }
        return connection;
    }

    @Override
    protected void createEditPolicies() {
        // Endpoint handles appear when the line is selected; no other policy is installed by this
        // part.
        installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy());
    }
}
