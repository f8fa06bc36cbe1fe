/*
 * Debug output helper: messages, the current call stack and each table figure's bounds all go to
 * one lazily opened file stream in append mode, or to standard error when that file cannot be
 * opened. The public static fields are open slots for holding a diagram part, schema and editor.
 */
package com.norrolix.manager.erd.utils;

import com.norrolix.manager.erd.editor.SchemaDiagramEditor;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.manager.erd.part.SchemaDiagramPart;
import com.norrolix.manager.erd.part.TablePart;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Comparator;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;

public class DebugPrinter {
	public static SchemaDiagramPart part;
	public static Schema schema;
	public static SchemaDiagramEditor editor;
	/**
	 * Cached after the first successful open and reused by every later print.
	 */
	private static PrintStream ps;
	
	public static void print(String message) {
		getPrintStream().println(message);
	}

	public static PrintStream getPrintStream() {
		if (ps != null)
			return ps;
		// A failed open leaves ps null, so the next call tries to open the file again.
		try {
			FileOutputStream fos = new FileOutputStream("D:\\PERSONAL\\NOTES\\scripts\\record.txt", true);
			return (ps = new PrintStream(fos));
		}
		catch (Throwable e) {
			
		}
		// If the file cannot be opened this falls back to the standard error stream.
		return System.err;
	}

	public static void printFigureBounds(SchemaDiagramPart part, String reason) {
		printReason(reason);
		printStack();
		PrintStream printStream = DebugPrinter.getPrintStream();
		List<TablePart> tablePartList = part.getChildren();
		// Sorting by table name gives a fixed order, so two dumps can be compared line by line.
		tablePartList.sort(Comparator.comparing( t -> t.getTable().getName()));
		tablePartList.forEach(tablePart -> {
			Rectangle bounds = tablePart.getFigure().getBounds();
			printStream.printf("- TableName: %s\n\tBounds: %s\n", tablePart.getTable().getName(), bounds);
		});
	}

	public static void printStack() {
		PrintStream printStream = getPrintStream();
		printStream.println("Stack: ");
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// Starts at 1 because element 0 is the getStackTrace frame itself; printStack's own frame
		// is still printed.
		for (int i = 1; i < stackTrace.length; i ++) {
			printStream.println("\tat " + stackTrace[i]);
		}
	}
	
	public static void printReason(String reason) {
		PrintStream printStream = getPrintStream();
		printStream.println("Reason: " + reason);
	}
	
}
