/*
 * Checks SQLFormatter.format on a query, a PL/SQL block and an unterminated literal. Keywords
 * become upper case, clauses start their own lines with four-space indents, a subquery nests one
 * level deeper inside its parentheses, and the semicolon inside a string literal does not end the
 * statement.
 */
package com.norrolix.common.sql.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SQLFormatterTest {

	@Test
	void laysOutQueriesAndBlocks() {
		assertEquals("SELECT\n    a,\n    count(*) n\nFROM\n    t x\n    LEFT JOIN u ON x.id = u.id\n"
				+ "WHERE\n    a BETWEEN 1 AND 2\n    AND b IN (\n        SELECT\n            c\n        FROM\n            d\n    )\n"
				+ "GROUP BY\n    a",
				SQLFormatter.format("select a,count(*) n from t x left join u on x.id=u.id where a between 1 and 2 and b in (select c from d) group by a"));
		assertEquals("BEGIN\n    IF x > 1 THEN\n        x := 'a;b';\n    END IF;\nEND;",
				SQLFormatter.format("begin if x>1 then x:='a;b'; end if; end;"));
		// Input with an open quote comes back unchanged, lower case included.
		assertEquals("select 'unterminated", SQLFormatter.format("select 'unterminated"));
	}
}
