/*
 * Maps each diagram model object to its GEF edit part: a Schema gets a SchemaDiagramPart, a Table
 * a TablePart, a Relationship a RelationshipPart and a Column a ColumnPart.
 */
package com.norrolix.manager.erd.part.factory;

import com.norrolix.manager.erd.model.Column;
import com.norrolix.manager.erd.model.Relationship;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.manager.erd.model.Table;
import com.norrolix.manager.erd.part.ColumnPart;
import com.norrolix.manager.erd.part.RelationshipPart;
import com.norrolix.manager.erd.part.SchemaDiagramPart;
import com.norrolix.manager.erd.part.TablePart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class SchemaEditPartFactory implements EditPartFactory {

	public EditPart createEditPart(EditPart context, Object model) {
		EditPart part = null;
		if (model instanceof Schema)
			part = new SchemaDiagramPart();
		else if (model instanceof Table)
			part = new TablePart();
		else if (model instanceof Relationship)
			part = new RelationshipPart();
		else if (model instanceof Column)
			part = new ColumnPart();

		// setModel ties the new part to the object it displays, so the part can read that object
		// later.
		part.setModel(model);
		return part;

	}

}
