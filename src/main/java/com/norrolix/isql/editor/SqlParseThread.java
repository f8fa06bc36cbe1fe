/*
 * Runs one background daemon thread that reparses the text of SQL editors and keeps the objects
 * their statements create. Editors queue themselves through addTask, which allows at most one
 * queued task per editor every 500 ms. run drains the queue and then sleeps for a second,
 * swallowing any exception from a task. Each task splits the editor text into statements, parses
 * them, marks syntax errors in the editor when pre-compile is on, and stores the created objects
 * in objMap, which getObjList hands to the assistant.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.assistant.SqlEditorSub;

import dm.lexer.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import plsql.ParseUtil;
import plsql.SQLInfo;
import plsql.model.OMGObject;

public class SqlParseThread
  extends Thread
{
  /**
   * Checked once per pass of run; after it turns true the thread still finishes the current drain
   * and sleep, then exits.
   */
  boolean stop = false;
  ConcurrentLinkedQueue<SqlParseTask> taskQueue = new ConcurrentLinkedQueue();
  /**
   * Time at which a task for each editor was last queued; addTask uses it for the 500 ms throttle.
   */
  ConcurrentHashMap<SqlEditorSub, Long> tsMap = new ConcurrentHashMap();
  /**
   * Objects created by each editor's statements in its last parse; the entry is removed when a
   * parse finds none.
   */
  ConcurrentHashMap<SqlEditorSub, List<OMGObject>> objMap = new ConcurrentHashMap();
  
  private SqlParseThread()
  {
    setDaemon(true);
    setName("SQL-PARSE-THREAD");
  }
  
  /**
   * Holds the shared instance, created lazily by getInstance or addTask.
   */
  private static class SqlParseThreadHandle
  {
    private static SqlParseThread handle = null;
  }
  
  public static SqlParseThread getInstance()
  {
    if (SqlParseThreadHandle.handle == null)
    {
      SqlParseThreadHandle.handle = new SqlParseThread();
      SqlParseThreadHandle.handle.start();
    }
    return SqlParseThreadHandle.handle;
  }
  
  /**
   * After this, a later addTask sees the stopped handle and replaces it with a newly started
   * thread.
   */
  public static synchronized void close()
  {
    SqlParseThreadHandle.handle.stop = true;
  }
  
  public Iterator<OMGObject> getObjList(SqlEditorSub sqlEditor)
  {
    List<OMGObject> objList = (List)this.objMap.get(sqlEditor);
    return objList != null ? objList.iterator() : null;
  }
  
  /**
   * Starts a new shared thread if none exists or the current one was stopped, then queues a task
   * subject to the throttle. For example, calls at 1000, 1300 and 1600 ms queue at 1000 and 1600
   * only, because the timestamp moves only when a task is queued.
   */
  public synchronized void addTask(SqlEditorSub sqlEditor)
  {
    if ((SqlParseThreadHandle.handle == null) || (SqlParseThreadHandle.handle.stop))
    {
      SqlParseThreadHandle.handle = new SqlParseThread();
      SqlParseThreadHandle.handle.start();
      SqlParseThreadHandle.handle.stop = false;
    }
    long currentTs = System.currentTimeMillis();
    Long lastTs = this.tsMap.get(sqlEditor);
    // queue at most one parse per editor every 500 ms
    if ((lastTs == null) || ((lastTs != null) && (currentTs - lastTs.longValue() > 500L)))
    {
      this.tsMap.put(sqlEditor, Long.valueOf(currentTs));
      this.taskQueue.add(new SqlParseTask(sqlEditor));
    }
  }
  
  /**
   * Removes every queued task for the editor, matched by identity; the queue's weakly consistent
   * iterator does not fail when entries are removed while it walks.
   */
  public synchronized void removeTask(SqlEditorSub sqlEditor)
  {
    SqlParseTask task = null;
    Iterator<SqlParseTask> iterator = this.taskQueue.iterator();
    while (iterator.hasNext())
    {
      task = iterator.next();
      if (task.sqlEditor == sqlEditor) {
        this.taskQueue.remove(task);
      }
    }
  }
  
  /**
   * A newly queued task can wait up to about a second before it runs; catching exceptions keeps
   * one failed parse from ending the thread.
   */
  public void run()
  {
    while (!this.stop)
    {
      SqlParseTask task = null;
      while ((task = this.taskQueue.poll()) != null) {
        try
        {
          task.run();
        }
        catch (Exception e) {}
      }
      try
      {
        sleep(1000L);
      }
      catch (InterruptedException e) {}
    }
  }
  
  public boolean isStop()
  {
    return this.stop;
  }
  
  public void setStop(boolean stop)
  {
    this.stop = stop;
  }
  
  class SqlParseTask
  {
    private SqlEditorSub sqlEditor;
    
    public SqlParseTask(SqlEditorSub sqlEditor)
    {
      this.sqlEditor = sqlEditor;
    }
    
    /**
     * Returns without touching error marks or objMap when the text cannot be split into
     * statements. Otherwise old marks are cleared before new ones are shown.
     */
    void run()
    {
      String field = this.sqlEditor.getSqlEditorText();
      List<Pair<String, SqlPosition>> sqls = SQLUtil.parseSqls(field, this.sqlEditor.getSqlEditorType() == SqlEditorSub.SWT_EDITOR);
      if (sqls == null) {
        return;
      }
      if (this.sqlEditor.isPreCompileEnable()) {
        this.sqlEditor.clearAllErrorMarks();
      }
      List<OMGObject> objList = new ArrayList();
      for (Pair<String, SqlPosition> sqlPair : sqls)
      {
        SqlPosition pos = sqlPair.getValue();
        SQLInfo sqlInfo = null;
        // SWT editors get the parser's line and column plus the statement's start offset and line;
        // other editors get character offsets computed below.
        if (this.sqlEditor.getSqlEditorType() == SqlEditorSub.SWT_EDITOR)
        {
          String sql = sqlPair.getKey();
          
          sqlInfo = ParseUtil.parseSql(sql);
          if ((this.sqlEditor.isPreCompileEnable()) && (sqlInfo.getErrorPosition() != null)) {
            this.sqlEditor.showErrorPosition(new Integer[] { sqlInfo.getErrorPosition().getLine_no(), sqlInfo.getErrorPosition().getCol_no() }, pos.startOffset, pos.startLine);
          }
        }
        else
        {
          String sql = sqlPair.getKey();
          sqlInfo = ParseUtil.parseSql(sql);
          if ((this.sqlEditor.isPreCompileEnable()) && (sqlInfo.getErrorPosition() != null))
          {
            Position errorPosition = sqlInfo.getErrorPosition();
            int index = getSqlIndex(sql, errorPosition.getLine_no(), errorPosition.getCol_no());
            // With no token text, the highlight runs from the last occurrence of the error's ids
            // text in the uppercased text before the error to the end of that trimmed text.
            if (StringUtil.isEmpty(errorPosition.getP_yytext()))
            {
              String tmpSql = StringUtil.trimToEmpty(sql.substring(0, index));
              int errorStartIndex = tmpSql.toUpperCase().lastIndexOf(StringUtil.trimToEmpty(errorPosition.getIds()));
              int lineNum = pos.startLine + getSqlLineIndex(sql, errorStartIndex);
              this.sqlEditor.showErrorPositionForDEM(pos.startOffset + errorStartIndex, pos.startOffset + tmpSql.length(), lineNum);
            }
            else
            {
              // For example, an error at offset 7 with token "FROM" marks statement offsets 7 to
              // 11 on the line reached by counting breaks up to offset 7.
              int lineNum = pos.startLine + getSqlLineIndex(sql, index);
              this.sqlEditor.showErrorPositionForDEM(pos.startOffset + index, pos.startOffset + index + StringUtil.trimToEmpty(errorPosition.getP_yytext()).length(), lineNum);
            }
          }
        }
        // Created objects are gathered only when the assistant is on, across all statements of the
        // editor.
        if ((this.sqlEditor.isAssistantEnable()) && (sqlInfo != null))
        {
          List<OMGObject> objs = ParseUtil.getCreateObject(sqlInfo.getNparRoot());
          if (objs != null) {
            objList.addAll(objs);
          }
        }
      }
      // An empty result removes the entry, so getObjList then returns null.
      if (objList.size() > 0)
      {
        SqlParseThread.this.objMap.put(this.sqlEditor, objList);
      }
      else
      {
        SqlParseThread.this.objMap.remove(this.sqlEditor);
      }
    }
    
    // converts a line/column position into a character offset; "\r\n" counts as one line break
    private int getSqlIndex(String sql, int line_no, int col_no)
    {
      int startLine = 0;
      int startColumn = 0;
      char[] sqlCharArr = sql.toCharArray();
      int index = 0;boolean lastWasCr = false;
      for (int i = 0; i < sqlCharArr.length; i++)
      {
        if ((startLine == line_no) && (startColumn == col_no))
        {
          index = i;
          break;
        }
        char tmpChar = sqlCharArr[i];
        if (tmpChar == '\u2029')
        {
          startLine++;
          startColumn = 0;
        }
        else if (tmpChar == '\r')
        {
          startLine++;
          startColumn = 0;
          lastWasCr = true;
        }
        else if (tmpChar == '\n')
        {
          if (lastWasCr) {
            lastWasCr = false;
          } else {
            startLine++;
            startColumn = 0;
          }
        }
        else
        {
          startColumn++;
        }
        index++;
      }
      return index;
    }
    
    // counts the line breaks before the given character offset
    private int getSqlLineIndex(String sql, int index)
    {
      int lineIndex = 0;
      char[] sqlCharArr = sql.toCharArray();
      boolean lastWasCr = false;
      // For "ab\r\ncd" and offset 5 this returns 1; an offset past the end counts every line break
      // in the text.
      for (int i = 0; i < sqlCharArr.length; i++)
      {
        if (index == i) {
          break;
        }
        char tmpChar = sqlCharArr[i];
        if (tmpChar == '\u2029')
        {
          lineIndex++;
        }
        else if (tmpChar == '\r')
        {
          lineIndex++;
          lastWasCr = true;
        }
        else if (tmpChar == '\n')
        {
          if (lastWasCr) {
            lastWasCr = false;
          } else {
            lineIndex++;
          }
        }
      }
      return lineIndex;
    }
  }
  
  public static void main(String[] args) {}
}
