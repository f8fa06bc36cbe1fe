package com.norrolix.common.gui.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * Finds the identifier (letters, digits, '_' and '$') around an offset of a document.
 */
public class JavaWordFinder {

	private JavaWordFinder() {
	}

	/**
	 * @return the region of the word the offset is in or next to; an empty region at the offset when
	 *         there is none; null when the offset is outside the document
	 */
	public static IRegion findWord(IDocument document, int offset) {
		try {
			int start = offset;
			// Letters, digits, '_' and '$' are accepted by Character.isJavaIdentifierPart. In "foo
			// bar", offset 3 gives the region (0, 3).
			while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1))) {
				start--;
			}
			int end = offset;
			int length = document.getLength();
			while (end < length && Character.isJavaIdentifierPart(document.getChar(end))) {
				end++;
			}
			return new Region(start, end - start);
		} catch (BadLocationException e) {
			return null;
		}
	}
}
