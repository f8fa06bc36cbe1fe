/*
 * Extends the common exception dialog so its detail text can carry lines from a generation log
 * file. After the base detail and a blank line, it appends up to 36 log lines that contain one of
 * three bracketed markers. The static entry point logs the error, builds the dialog with the log
 * path set and opens it. When no throwable is given, it shows a plain error box instead.
 */
package com.norrolix.manager.dialog.generate.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.widgets.Shell;

public class GenerateExceptionDialog extends ExceptionDialog {

	private static final Log log = LogFactory.getLog(GenerateExceptionDialog.class);
	
	/**
	 * A log line is kept in the detail only if it contains at least one of these three markers.
	 */
	private static String JAVA_FLDR = "[DMFLDR]";
	
	private static String JAVA_REASON = "[REASON]";
	
	private static String JAVA_DATA = "[DATA]";
	
	/**
	 * While empty, no log is appended; only showCommonException sets it, and only when it is given
	 * a non-empty path.
	 */
	protected String fldrlogPath = "";
	
	protected GenerateExceptionDialog(Shell parentShell, String message, Throwable ex,
            boolean sqlException) {
        super(parentShell, message, ex, sqlException);
    }

    protected String getDetail() {
        String detail =  super.getDetail();
        if (StringUtil.isNotEmpty(fldrlogPath)) {
        	Path path = Paths.get(fldrlogPath);
        	if (Files.exists(path)) {
            	StringBuilder sb = new StringBuilder();
    			sb.append(detail).append(System.lineSeparator()).append(System.lineSeparator());
        		//最多读取36行过滤后的日志
    			try {
    				try (BufferedReader reader= new BufferedReader(new FileReader(fldrlogPath))) {
        				String line;
        				int count = 0;
        				// readLine runs before the count test, so after the 36th kept line one
        				// more line is read and then the loop stops.
        				while ((line = reader.readLine()) != null && count < 36) {
        					if (infoFilter(line)) {
        						sb.append(line).append(System.lineSeparator());
        						count++;
        					}
        				}
        				// The ellipsis marks that the file went on past the 36th kept line,
        				// whether or not the remaining lines would pass the filter.
        				if (count == 36 && line != null) {
        					sb.append("......").append(System.lineSeparator());
        				}
        				// Assigned only after the whole read succeeds, so any exception leaves the
        				// base detail unchanged.
        				detail = sb.toString();
        			}
    			} catch (Exception e) {
    				log.error(e);
    			}
        	}
		}
        
        return detail;
	}
	
	public static void showCommonException(Shell parentShell, String message, Throwable t, String fldrLogPath) {
        if (t != null) {
            log.error(message, t);
            GenerateExceptionDialog sqlExceptionDialog = new GenerateExceptionDialog(parentShell,
                message != null && message.trim().length() > 0 ? message : t.getMessage(), t, false);
			if (StringUtil.isNotEmpty(fldrLogPath)) {
				sqlExceptionDialog.fldrlogPath = fldrLogPath;
			}
            sqlExceptionDialog.open();
        }else {
            SimpleMessageDialog.openError(parentShell, message, t);
        }
    }
	
	/**
	 * 信息过滤：只保留包含指定标记的行
	 */
	protected boolean infoFilter(String info) {
		if (info.contains(JAVA_FLDR) || info.contains(JAVA_REASON) || info.contains(JAVA_DATA)) {
			return true;
		}
		return false;
	}
}
