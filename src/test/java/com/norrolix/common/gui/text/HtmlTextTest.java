/*
 * Checks that HtmlText keeps plain text as given, turns appended markup into plain text, and
 * stores each link's href as the data of its style range. The openLink override records hrefs
 * instead of opening them.
 */
package com.norrolix.common.gui.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class HtmlTextTest {

	@Test
	void markupBecomesPlainTextWithLinksThatCarryTheirTarget() {
		Shell shell = new Shell(Display.getDefault());
		try {
			List<String> opened = new ArrayList<String>();
			HtmlText text = new HtmlText(shell, SWT.MULTI) {
				@Override
				protected void openLink(String href) {
					opened.add(href);
				}
			};
			// With false as the second argument the entities stay literal, as the next assertion
			// shows.
			text.setText("ok &lt;1&gt;", false);
			assertEquals("ok &lt;1&gt;", text.getText());

			// The paragraphs add no line break here while br becomes a newline, and the error text
			// is added inside the same html root.
			text.append("<html><p>failed (</p><a href=\"12:30\">SQL 1</a><p>)</p><br/>"
					+ text.buildErrorText("a < b") + "</html>", true);
			assertEquals("ok &lt;1&gt;failed (SQL 1)\na < b", text.getText());
			int link = text.getText().indexOf("SQL 1");
			// The link's style range carries its href as data.
			assertEquals("12:30", text.getStyleRangeAtOffset(link).data);
			// Plain paragraph text has no style range, so the lookup gives null.
			assertNull(text.getStyleRangeAtOffset(text.getText().indexOf("failed")));
			int error = text.getText().indexOf("a < b");
			// Text made by buildErrorText is drawn in a full-red foreground.
			assertEquals(255, text.getStyleRangeAtOffset(error).foreground.getRed());
		} finally {
			shell.dispose();
		}
	}
}
