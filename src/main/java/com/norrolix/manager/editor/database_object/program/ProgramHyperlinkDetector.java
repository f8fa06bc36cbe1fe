/*
 * Finds Ctrl+Alt hover links in the program editor's SQL text. It takes the word under the mouse
 * and also cuts out the sub-token between operator-like delimiters around the mouse position. Each
 * candidate is looked up with the editor's findDeclaration. Only the whole word is also looked up
 * as a database object, and only when the session is connected. Links into the program come before
 * database links, and null is returned when there are none.
 */
package com.norrolix.manager.editor.database_object.program;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.ISqlEditorDao;
import com.norrolix.isql.editor.SqlHyperlinkDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public class ProgramHyperlinkDetector extends AbstractHyperlinkDetector {

	private ISqlEditorDao sqlEditorDao = DaoFactory.getDao(ISqlEditorDao.class);
	
	private ProgramEditor programEditor;
	
	/**
	 * Set while lookups run, so a call that arrives during one returns null at once; the finally
	 * block clears it.
	 */
	private boolean done = false;
	
	protected ProgramHyperlinkDetector(ProgramEditor programEditor) {
		this.programEditor = programEditor;
	}

	@Override
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
		if (done) {
			return null;
		}
		
		String firstText = null;
		IRegion newRegion = SqlHyperlinkDetector.getHoverRegion(textViewer, region.getOffset());
		
		// A failed read leaves firstText null, and a zero-length region yields an empty string;
		// both end detection below.
		if (newRegion.getLength() > -1) {
			try {
				firstText = textViewer.getDocument().get(newRegion.getOffset(), newRegion.getLength()); // 鼠标所在位置的文本
			} catch (BadLocationException ex) {
				// ignore
			}
		}
		
		if (StringUtil.isEmpty(firstText)) {
			return null;
		}
		
		ProgramHyperlink programHyperlink = null;
		List<Pair<String, IRegion>> strList = new ArrayList<Pair<String, IRegion>>();
		strList.add(new Pair<String, IRegion>(firstText, newRegion));
		// 对鼠标点击的文本进行检测
		char[] tmpChars = firstText.toCharArray();
		// Mouse offset relative to the word start; the backward scan clamps it to the last
		// character.
		int startIndex = region.getOffset() - newRegion.getOffset(); // 鼠标位置
		int endIndex = startIndex;
		// Example: in the word "a.b_c" with the mouse on 'b' (index 2), the backward scan stops at
		// '.' at index 1, so the token starts at 2. The forward scan finds no delimiter and ends
		// at 5, giving "b_c" at the word offset plus 2.
		boolean flag = false;
		// 检测开始位置
		for (int i = Math.min(startIndex, tmpChars.length - 1); i >= 0; i--) {
			char tmpChar = tmpChars[i];
			if (tmpChar == '+' || tmpChar == '-' ||
					tmpChar == '*' || tmpChar == '/' ||
					tmpChar == '.' || tmpChar == ':' ||
					tmpChar == ';' || tmpChar == '(' ||
					tmpChar == '=') {
				startIndex = i + 1;
				flag = true;
				break;
			}
		}
		if (!flag) {
			startIndex = 0;
		}
		// 检测结束位置
		flag = false;
		// Scans forward from the original mouse index; this set ends at ')' where the backward set
		// starts after '(', so a token is cut at the bracket on each side.
		for (int i = endIndex; i < tmpChars.length; i++) {
			char tmpChar = tmpChars[i];
			if (tmpChar == '+' || tmpChar == '-' ||
					tmpChar == '*' || tmpChar == '/' ||
					tmpChar == '.' | tmpChar == ':' ||
					tmpChar == ';' || tmpChar == ')' ||
					tmpChar == '=') {
				endIndex = i;
				flag = true;
				break;
			}
		}
		if (!flag) {
			endIndex = tmpChars.length;
		}
		try {
			if (endIndex >= startIndex && endIndex <= firstText.length()) {
				String tmpText = firstText.substring(startIndex, endIndex);
				// The sub-token is kept only if it differs from the whole word, so the list never
				// holds the same text twice.
				if (StringUtil.isNotEmpty(tmpText)
						&& !StringUtil.equals(firstText, tmpText)) {
					strList.add(new Pair<String, IRegion>(tmpText, new Region(newRegion.getOffset() + startIndex, tmpText.length())));
				}
			}
		} catch (Throwable ex) {
			// ignore
		}
		
		done = true;
		List<IHyperlink> hyperlinkList1 = new ArrayList<IHyperlink>();
		List<IHyperlink> hyperlinkList2 = new ArrayList<IHyperlink>();
		
		try {
			// 根据数据对象，链接到程序编辑器
			for (int i = 0; i < strList.size(); i++) {
				Pair<String, IRegion> regionPair = strList.get(i);
			
				// 对映射到程序内部的检测
				Pair<Integer, Integer> pair = programEditor.findDeclaration(regionPair.getKey(), regionPair.getValue().getOffset());
				// A non-negative value from findDeclaration marks a declaration that was found in
				// the program.
				if (pair.getValue() >= 0) {
					programHyperlink = new ProgramHyperlink(regionPair.getValue(), regionPair.getKey(), pair, programEditor);
				}
				if (programHyperlink != null) {
					hyperlinkList1.add(programHyperlink);
				}
				
				// 对映射到数据库对象的检测
				if (i == 0) {
					// Database objects are looked up only for the first entry, the whole hover
					// word, and only when the editor has a connected session.
					boolean canQuery = true;
					Session session = programEditor != null ? programEditor.getSession() : null;
					if (session == null) {
						canQuery = false;
					} else if (!session.isConnect()) {
						canQuery = false;
					}
					
					if (canQuery) {
						IHyperlink[] hyperlinks = SqlHyperlinkDetector.getHyperlinks(session, sqlEditorDao, regionPair.getKey(), regionPair.getValue());
						if (hyperlinks != null && hyperlinks.length >= 0) {
							hyperlinkList2.addAll(Arrays.asList(hyperlinks));
						}
					}
				}
			}
		} catch (Throwable ex) {
			// ignore
		} finally {
			// Cleared in finally so that an exception during a lookup cannot leave detection
			// switched off.
			done = false;
		}

		List<IHyperlink> hyperlinkList = new ArrayList<IHyperlink>();
		hyperlinkList.addAll(hyperlinkList1);
		hyperlinkList.addAll(hyperlinkList2);
		if (hyperlinkList.size() == 0) {
			return null;
		} else {
			return hyperlinkList.toArray(new IHyperlink[0]);
		}
	}

}
