package com.norrolix.manager.erd.part;

import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.erd.model.Column;
import com.norrolix.manager.erd.model.ColumnStyleOption;
import com.norrolix.manager.erd.model.Table;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * A column row of a node: key marks, name and type, then nullability and comment when the schema's
 * column style asks for them.
 */
public class ColumnPart extends AbstractGraphicalEditPart {

    public Column getColumn() {
        return (Column) getModel();
    }

    @Override
    protected IFigure createFigure() {
        Label label = new Label();
        label.setLabelAlignment(PositionConstants.LEFT);
        return label;
    }

    /**
     * Rows cannot be edited; they are shown only.
     */
    @Override
    protected void createEditPolicies() {
        // no policy: a row has no behaviour of its own
    }

    /**
     * Clicks on a row select its node.
     */
    @Override
    public boolean isSelectable() {
        // The row itself never becomes the selection, so the whole table is selected and moved as
        // one.
        return false;
    }

    @Override
    protected void refreshVisuals() {
        // The parent must be a TablePart whose table belongs to a schema, because the column style
        // is read from there.
        Table table = ((TablePart) getParent()).getTable();
        ((Label) getFigure()).setText(getRowText(getColumn(), table.getSchema().getColumnStyleOption()));
    }

    /**
     * A primary key id of type int, with nullability shown and comment "key", gives "PK id int NOT
     * NULL  -- key".
     */
    static String getRowText(Column column, ColumnStyleOption option) {
        StringBuilder text = new StringBuilder();
        if (column.isPrimaryKey()) {
            text.append("PK ");
        }
        if (column.isForeignKey()) {
            text.append("FK ");
        }
        text.append(column.getName());
        // An empty type name adds no trailing space.
        if (StringUtil.isNotEmpty(column.getTypeName())) {
            text.append(' ').append(column.getTypeName());
        }
        if (option.showNullability) {
            text.append(column.isNullable() ? " NULL" : " NOT NULL");
        }
        // Two spaces before the comment marker set it off from the type and nullability.
        if (option.showComment && StringUtil.isNotEmpty(column.getComment())) {
            text.append("  -- ").append(column.getComment());
        }
        return text.toString();
    }
}
