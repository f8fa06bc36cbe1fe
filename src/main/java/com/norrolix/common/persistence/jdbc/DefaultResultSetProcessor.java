package com.norrolix.common.persistence.jdbc;

import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one page of a result set into an {@link SQLTable}: the rows from the offset (0-based) on,
 * at most maxRows of them (all when maxRows is not positive).
 */
public class DefaultResultSetProcessor extends ResultSetProcessor<SQLTable> {

	private long offset = 0;
	private int maxRows = 0;

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	@Override
	public SQLTable process(ResultSet rs) throws SQLException {
		SQLColumn[] columns = SQLResultSet.readColumns(rs.getMetaData());
		// Scrollable result sets jump straight to the page. Forward-only ones are stepped through,
		// and the stepping stops early when there are fewer rows than the offset.
		if (offset > 0) {
			if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) {
				// Puts the cursor on row offset (1-based), the last skipped row. With offset 20
				// the first next() reads the 21st row.
				rs.absolute((int) offset);
			} else {
				for (long i = 0; i < offset && rs.next(); i++) {
					// skip the rows before the page
				}
			}
		} else if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) {
			// Rewinds a scrollable cursor that may have moved, so the page starts at the first
			// row.
			rs.beforeFirst();
		}
		List<SQLRow> rows = new ArrayList<SQLRow>();
		// The size test comes first so that no row past the page is consumed.
		while ((maxRows <= 0 || rows.size() < maxRows) && rs.next()) {
			rows.add(SQLResultSet.readRow(rs, columns, true, true));
		}
		return new SQLTable(columns, rows.toArray(new SQLRow[rows.size()]));
	}
}
