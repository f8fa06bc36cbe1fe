/*
 * Checks DefaultPairMatcher with the SQL keyword pairs. Matching from either end of BEGIN and END,
 * or from after IF, returns the whole block's region, and the END in the line comment and in the
 * 'END' literal are not counted. A block with no END gives null, and so does an offset after THEN.
 */
package com.norrolix.common.gui.text.highlight.match;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.junit.jupiter.api.Test;

class DefaultPairMatcherTest {

	/**
	 * The commented END and the quoted END would close the block early if they were taken as
	 * keywords.
	 */
	private static final String SQL = "BEGIN\n" //
			+ "  IF x > 0 THEN -- end if here is a comment: END\n" //
			+ "    s := 'END';\n" //
			+ "  END IF;\n" //
			+ "END;";

	@Test
	void blocksMatchAcrossNestingWhileCommentsAndStringsAreSkipped() {
		Document document = new Document(SQL);
		DefaultPairMatcher matcher = new DefaultPairMatcher(SQLMatchingPairs.getInstance());
		// The offset just past the final END, so the whole block spans 0 to lastEnd.
		int lastEnd = SQL.lastIndexOf("END") + 3;

		// The offset is the caret right after the keyword, here 5, the end of BEGIN.
		IRegion fromBegin = matcher.match(document, "BEGIN".length());
		assertEquals(0, fromBegin.getOffset());
		assertEquals(lastEnd, fromBegin.getLength());

		IRegion fromEnd = matcher.match(document, lastEnd);
		assertEquals(0, fromEnd.getOffset());
		assertEquals(lastEnd, fromEnd.getLength());

		int ifStart = SQL.indexOf("IF");
		// From after IF the match stops at END IF, so its length is endIfEnd - ifStart.
		IRegion fromIf = matcher.match(document, ifStart + 2);
		int endIfEnd = SQL.indexOf("END IF") + "END IF".length();
		assertEquals(ifStart, fromIf.getOffset());
		assertEquals(endIfEnd - ifStart, fromIf.getLength());

		assertNull(matcher.match(new Document("BEGIN\n  NULL;\n"), 5));
		assertNull(matcher.match(document, SQL.indexOf("THEN") + 4));
	}
}
