/*
 * Builds the fold regions of a script. The text is split into statements, and each one that spans
 * lines is added. Each multi-line statement is then parsed, and its statement tree is walked
 * recursively, adding every nested statement that has children of its own. A region runs from its
 * start offset to the end of the line holding its end offset, and equal regions are added once.
 */
package com.norrolix.common.sql.assistant.folding;

import com.norrolix.common.sql.assistant.folding.model.Position;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.util.Pair;

import dm.OMG;
import dm.npar.npar_root_t;
import dm.npar.npar_stmt_t;

import java.util.ArrayList;
import java.util.List;

import plsql.ParseUtil;
import plsql.SQLInfo;

/**
 * The foldable regions of a script: every statement that spans several lines and, inside the
 * PL/SQL blocks that parse, every inner statement (block, IF, LOOP, program) that does.
 */
public class SQLFolding {

	public static List<Position> parseSqlForPositions(String text, String split, boolean caseSensitive, String[] excludeReservedWords) {
		List<Position> positions = new ArrayList<Position>();
		for (Pair<String, SqlPosition> pair : SQLUtil.splitSqlAndPositions(text, split, true)) {
			SqlPosition position = pair.getValue();
			add(positions, text, position.startOffset, position.endOffset);
			String sql = pair.getKey();
			// A single-line statement cannot hold a multi-line inner region, so parsing it is
			// skipped.
			if (sql.indexOf('\n') < 0) {
				continue;
			}
			SQLInfo info = ParseUtil.parseSql(caseSensitive, sql, excludeReservedWords);
			npar_root_t root = info.getNparRoot();
			if (root == null) {
				continue;
			}
			// When the root is a single statement its children are walked. Otherwise the parser's
			// statement list for the whole text is used.
			List<npar_stmt_t> children = root.single instanceof npar_stmt_t ? ParseUtil.getChildStmt((npar_stmt_t) root.single)
					: ParseUtil.getStmt(sql, excludeReservedWords);
			addInner(positions, text, position.startOffset, children);
		}
		return positions;
	}

	private static void addInner(List<Position> positions, String text, int base, List<npar_stmt_t> stmts) {
		if (stmts == null) {
			return;
		}
		for (npar_stmt_t stmt : stmts) {
			List<npar_stmt_t> children = ParseUtil.getChildStmt(stmt);
			if (!children.isEmpty()) {
				// Child offsets count from the start of the statement text, so base moves them to
				// offsets in the script.
				add(positions, text, base + ((OMG) stmt).startOffset, base + stmt.endOffset);
				addInner(positions, text, base, children);
			}
		}
	}

	/** Adds the region from start to the end of the line where end falls, if it spans lines. */
	private static void add(List<Position> positions, String text, int start, int end) {
		int lineEnd = end;
		while (lineEnd < text.length() && text.charAt(lineEnd) != '\n' && text.charAt(lineEnd) != '\r') {
			lineEnd++;
		}
		// Steps over a \r\n pair or a lone \r or \n, so the region takes in the line break.
		if (lineEnd < text.length() && text.charAt(lineEnd) == '\r') {
			lineEnd++;
		}
		if (lineEnd < text.length() && text.charAt(lineEnd) == '\n') {
			lineEnd++;
		}
		// Math.min keeps the substring inside the text when end lies past it.
		String region = text.substring(start, Math.min(end, text.length()));
		if (region.indexOf('\n') < 0 && region.indexOf('\r') < 0) {
			return;
		}
		Position position = new Position(start, lineEnd - start);
		// Skips a region equal to one already in the list.
		if (!positions.contains(position)) {
			positions.add(position);
		}
	}
}
