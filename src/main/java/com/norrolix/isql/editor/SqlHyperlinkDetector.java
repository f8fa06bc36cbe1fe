/*
 * Finds database-object hyperlinks under the pointer in the SQL editor. detectHyperlinks widens
 * the hover offset to a whole word with getHoverRegion. That word is bounded by whitespace,
 * parentheses, semicolons and commas lying outside double-quoted names. The word is looked up only
 * when the editor's session is connected and its executor is idle, and getHyperlinks wraps each
 * match in a SqlHyperlink, sorted longest name first.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.ISqlEditorDao;
import com.norrolix.isql.executor.SQLExecutor;
import com.norrolix.isql.model.DBObject;
import com.norrolix.isql.preference.IsqlPreference;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public class SqlHyperlinkDetector extends AbstractHyperlinkDetector {

    private ISqlEditorDao sqlEditorDao;
    private SqlEditor sqlEditor;

    public SqlHyperlinkDetector(SqlEditor sqlEditor) {
        sqlEditorDao = DaoFactory.getDao(ISqlEditorDao.class);
        this.sqlEditor = sqlEditor;
    }

    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region,
            boolean canShowMultipleHyperlinks) {
        // With the definition-prompt preference off, no links are offered at all.
        if (!IsqlPreference.isObjDefinitionPrompEnable()) {
            return null;
        }

        String text = null;
        // Only the incoming offset is used; the span is rebuilt from the surrounding text.
        region = getHoverRegion(textViewer, region.getOffset());

        // Length is zero when the pointer sits on a delimiter, which gives empty text. An offset
        // past the document end can make it negative, and this check skips that case.
        if (region.getLength() > -1) {
            try {
                text = textViewer.getDocument().get(region.getOffset(), region.getLength());
            } catch (BadLocationException e) {

            }
        }

        if (StringUtil.isNotEmpty(text)) {
            Session session = sqlEditor != null ? sqlEditor.getSession() : null;
            if (session == null || !session.isConnect()) {
                return null;
            }
            
            SQLExecutor sqlExecutor = SqlEngine.getSQLExecutor(sqlEditor);
            // No links are offered while this editor's executor worker is not done.
            if (sqlExecutor != null && !sqlExecutor.getWorker().isDone()) {
                return null;
            }
            
            return getHyperlinks(session, sqlEditorDao, text, region);
        }
        return null;
    }

    /**
     * 获取生效区域
     * 
     * @param offset
     *            偏移量
     */
    public static IRegion getHoverRegion(ITextViewer textViewer, int offset) {
        int prexOffset = getPreReplacementOffset(textViewer.getDocument().get(), offset);
        int suffixOffset = getAfterReplacementOffset(textViewer.getDocument().get(), offset);
        return new Region(prexOffset, suffixOffset - prexOffset);
    }

    /**
     * 获取鼠标悬停时新的前偏移
     */
    private static int getPreReplacementOffset(String text, int offset) {
        int preOffset = 0;
        // On a delimiter or past the end, the start is the offset itself. Otherwise the backward
        // scan stops just after the nearest boundary, and with none the word starts at 0.
        if (text.length() <= offset || isInvalidChar(text, offset)) {
            return offset;
        }
        for (int i = offset - 1; i >= 0; i--) {
            if (isInvalidChar(text, i)) {
                preOffset = i + 1;
                break;
            }
        }

        return preOffset;
    }

    /**
     * 获取鼠标悬停时新的后偏移
     */
    private static int getAfterReplacementOffset(String text, int offset) {
        // Scanning starts at the offset itself, so a delimiter there gives an empty span; with no
        // delimiter the word runs to the end of the text.
        int sufOffset = text.length();
        for (int i = offset; i < text.length(); i++) {
            if (isInvalidChar(text, i)) {
                sufOffset = i;
                break;
            }
        }

        return sufOffset;
    }

    /**
     * 是否为非法字符
     */
    private static boolean isInvalidChar(String text, int offset) {
        char character = text.charAt(offset);
        if (character == ' ' || character == '\n' || character == '\t' || character == '\r'
                || character == '(' || character == ')' || character == ';' || character == ',') {
            // A delimiter is a boundary unless the quote counts on both sides are odd. In select
            // "a b" from t, the inner space has one quote before and one after, so "a b" stays a
            // single word.
            int fCount = SQLUtil.getQuoteCount(text.substring(0, offset), "\"");
            int bCount = SQLUtil.getQuoteCount(text.substring(offset + 1), "\"");
            if (fCount % 2 == 0 || bCount % 2 == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取下拉式菜单项
     */
    public static IHyperlink[] getHyperlinks(Session session, ISqlEditorDao sqlEditorDao,
            String text, IRegion region) {
        // The editor's session is made current before the DAO lookup, which itself takes only the
        // text.
        SessionContext.setCurrentSession(session);
        List<DBObject> list = sqlEditorDao.getDBObjects(text);

        if (list != null && list.size() > 0) {
            IHyperlink[] linkArray = new IHyperlink[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // Each link gets its own Attributes instance holding the same session.
                SqlHyperlink.Attributes attributes = new SqlHyperlink.Attributes();
                attributes.session = session;
                linkArray[i] = new SqlHyperlink(region, list.get(i), text, attributes);
            }

            Arrays.sort(linkArray, new Comparator<IHyperlink>() {
                public int compare(IHyperlink o1, IHyperlink o2) {
                    // Sorts descending by display-text length, so "HR"."EMP" (10 chars) is listed
                    // before "EMP" (5).
                    return o2.getHyperlinkText().length() - o1.getHyperlinkText().length();
                }
            });

            return linkArray;
        }

        // A null or empty lookup result yields no links.
        return null;
    }
}
