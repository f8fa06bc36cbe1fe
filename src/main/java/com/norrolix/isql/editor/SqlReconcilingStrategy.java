/*
 * Computes folding regions for the SQL editor. Every reconcile call, whether full, for a dirty
 * region or for a partition, recomputes over the whole document through initialReconcile, which
 * does nothing while the folding preference is off. calculatePositions has SQLFolding parse the
 * text using the split setting, the session's case sensitivity and its excluded reserved words,
 * and then passes the positions to the text viewer on the UI thread. setDocument must be called
 * before any reconcile. parseTokenForPositions, emitPosition and handleEndChar form a separate
 * scanner that folds multi-line keyword pairs found by the viewer's pair matcher.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.text.highlight.match.GeneralMatchingPairs;
import com.norrolix.common.gui.text.highlight.match.SQLMatchingPairs;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.assistant.folding.SQLFolding;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.service.impl.ManagerService;

import dm.Parser;
import dm.npar.npar_root_t;
import dm.npar.npar_stmt_t;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension;
import org.eclipse.swt.widgets.Display;

import plsql.ParseUtil;
import plsql.SQLInfo;

public class SqlReconcilingStrategy implements IReconcilingStrategy, IReconcilingStrategyExtension {

	private SqlTextViewer sqlTextViewer;

	private IDocument fDocument;

	/**
	 * Cleared and refilled on each pass; the same list instance is given to
	 * updateFoldingStructure.
	 */
	protected final ArrayList<Position> fPositions= new ArrayList<Position>();
	
	protected int fOffset;
	
	protected int fRangeEnd;
	
	/**
	 * Cursor for parseTokenForPositions, reset to fOffset at the start of each pass; the scan
	 * stops at fRangeEnd, the document length at that pass.
	 */
	protected int cNextPos = 0;
	
	private Session session;

	public SqlReconcilingStrategy(SqlTextViewer sqlTextViewer, Session session) {
		this.sqlTextViewer = sqlTextViewer;
		this.session = session;
	}

	public void setProgressMonitor(IProgressMonitor monitor) {
	}

	public void initialReconcile() {
		// With folding disabled nothing is computed or posted, so the viewer keeps whatever
		// folding it last received.
		if(!IsqlPreference.isFoldingMenuEnable()) {
			return;
		}
		fOffset= 0;
		fRangeEnd= fDocument.getLength();
		calculatePositions();
	}

	public void setDocument(IDocument document) {
		fDocument= document;
	}

	/**
	 * The dirty region is ignored, and the full document is recomputed.
	 */
	public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
		initialReconcile();
	}

	public void reconcile(IRegion partition) {
		initialReconcile();
	}

	protected void calculatePositions() {
		fPositions.clear();
		cNextPos = fOffset;
		
		try {
			String[] excludeReservedWords = session == null ? null : session.getExcludeReservedWords();
			// The list is cleared before this call, so if get throws BadLocationException an empty
			// list is still posted to the viewer.
			List<com.norrolix.common.sql.assistant.folding.model.Position> parseSqlForPositions = SQLFolding.parseSqlForPositions(this.fDocument.get(0, this.fDocument.getLength()), IsqlPreference.getSplit(), ManagerService.isCaseSensitive(session), excludeReservedWords);
			parseSqlForPositions.forEach((pos) -> {
				fPositions.add(new Position(pos.offset, pos.length));
			});
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}

		// SWT widgets may only be touched on the UI thread, and reconciling can run on a
		// background thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				sqlTextViewer.updateFoldingStructure(fPositions);
			}
		});
	}
	
	/**
	 * Reads characters up to a space, CR or LF, which end a token; a tab only moves the token
	 * start past itself. A token is used only if it is a supported SQL pair token, not a general
	 * pair token, not LOOP or IF, and a left token. Its match must span more than one line. A
	 * token at the document end with no delimiter after it is never checked.
	 */
	private void parseTokenForPositions() throws BadLocationException {
		while (cNextPos < fRangeEnd) {
			int cStartPos= cNextPos;
			while (cNextPos < fRangeEnd) {
				char ch = fDocument.getChar(cNextPos++);
				switch (ch) {
				case '\t':
					cStartPos = cNextPos;
					continue;
				case ' ':
				case '\n':
				case '\r':
					// end of token
					String token = fDocument.get(cStartPos, cNextPos - cStartPos - 1);
					if(!SQLMatchingPairs.getInstance().isSupportedToken(token)) {
						cStartPos = cNextPos;
						continue;
					}
					if(GeneralMatchingPairs.getInstance().isSupportedToken(token)) {
						cStartPos = cNextPos;
						continue;
					}
					if(StringUtil.equalsIgnoreCase(token, "LOOP")) {
						cStartPos = cNextPos;
						continue;
					}
					if(StringUtil.equalsIgnoreCase(token, "IF")) {
						cStartPos = cNextPos;
						continue;
					}
					if(!SQLMatchingPairs.getInstance().isLeftToken(token)) {
						cStartPos = cNextPos;
						continue;
					}
					IRegion region = sqlTextViewer.getPairMatcher().match(fDocument, cNextPos - 1);
					if(region != null) {
						if (fDocument.getNumberOfLines(region.getOffset(), region.getLength()) > 1) {
								int endOffset = region.getOffset() + region.getLength();
								int length = handleEndChar(endOffset, region.getLength());
								emitPosition(region.getOffset(), length);		
						}
					}
					cStartPos = cNextPos;
					continue;
				default:
					continue;
				}
			}
		}
	}
	
	private void emitPosition(int startOffset, int length) {
		Position position = new Position(startOffset, length);
		// JFace Position equality compares offset and length, so a region found twice is kept
		// once.
		if (fPositions.contains(position)) {
			return;
		}
		fPositions.add(position);
	}
		
	/**
	 * Extends the folded length over quotes, spaces and semicolons after the matched region, then
	 * over one line break, and then stops; any other character stops it without extending. For
	 * example, "; \n" on a system whose separator is "\n" adds 3. With "\r\n", one character can
	 * never equal the two-character separator, so the '\r' branch adds 2.
	 */
	private int handleEndChar(int endOffset, int length) throws BadLocationException {
		while (endOffset < fDocument.getLength()) {
			char ch = fDocument.getChar(endOffset);
			
			if (ch == '\'' || ch == '"') {
				length++;
				endOffset++;	
				continue;
			}else if (ch == ' ') {
				length++;
				endOffset++;
				continue;
			}else if (ch == ';') {
				length++;
				endOffset++;
				continue;
			}else if(StringUtil.equals(String.valueOf(ch), SystemUtil.LINE_SEPARATOR)){
				length += SystemUtil.LINE_SEPARATOR.length();
				endOffset += SystemUtil.LINE_SEPARATOR.length();
				break;
			}else if (ch == '\r'){//windows换行以'\r\n'表示一个换行
				length += 2;
				endOffset += 2;
				break;
			}else if (ch == '\n') {
				length++;
				endOffset++;
				break;
			}
			break;
		}
		
		return length;
	}
	
	/**
	 * Parses a fixed sample and prints the start offset, length and end offset of its single
	 * statement; only the last assignment, "select '1';", is parsed, and any error prints just its
	 * message.
	 */
	public static void main(String[] args) throws IOException {
		String sql = "select '1' from [test];";
		sql = "select 1;" ;
		sql = "select '1';";
		Parser parser = new Parser(sql);
		parser.getLpca().ms_parse_permit = 1;
		try {
            parser.parse();
            SQLInfo sqlInfo = null;
            sqlInfo = ParseUtil.parseSql(sql, new String[0]);
            npar_root_t nparRoot = sqlInfo.getNparRoot();
            if(nparRoot == null){
                return;
            }
            npar_stmt_t single = (npar_stmt_t) nparRoot.single;
            dm.lexer.Position startPosition = single.startPosition;
            dm.lexer.Position endPosition = single.endPosition;
            int startOffset = startPosition.getOffset();
            int length = endPosition.getOffset() - startPosition.getOffset();
            int endOffset = startOffset + length;
            System.out.println(startOffset);
            System.out.println(length);
            System.out.println(endOffset);
		} catch (Throwable e) {
			System.out.println(e.getMessage());
		}
	}
}
