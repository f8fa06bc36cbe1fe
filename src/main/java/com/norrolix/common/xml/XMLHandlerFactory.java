package com.norrolix.common.xml;

/**
 * Hands out the XML readers and writers of the tool (on the JDK's DOM). The "Dom4j" names are the
 * ones older callers use; they give the same reader and writer.
 */
public class XMLHandlerFactory {

	private XMLHandlerFactory() {
	}

	/**
	 * Each call returns a new reader, so nothing is shared between callers.
	 */
	public static XMLReader getXMLReader() {
		return new XMLReader();
	}

	public static XMLReader getDom4jXMLReader() {
		return new XMLReader();
	}

	/** A writer with the XML declaration that indents the elements. */
	public static XMLWriter getXMLWriter() {
		// Declaration kept, indentation on. The Dom4j variant without arguments gives the same
		// settings.
		return new XMLWriter(false, true);
	}

	public static XMLWriter getDom4jXMLWriter() {
		return new XMLWriter(false, true);
	}

	/**
	 * @param omitDeclaration leave the XML declaration out
	 * @param indent          put each element on its own line, indented
	 */
	public static XMLWriter getDom4jXMLWriter(boolean omitDeclaration, boolean indent) {
		return new XMLWriter(omitDeclaration, indent);
	}
}
