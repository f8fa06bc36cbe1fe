package com.norrolix.common.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Builds and changes DOM documents (handed around as Object) and writes them to files. Failures
 * come back as {@link IllegalStateException}.
 */
public class XMLWriter {

	private static final String DEFAULT_ENCODING = "UTF-8";

	private final boolean omitDeclaration;
	private final boolean indent;

	public XMLWriter(boolean omitDeclaration, boolean indent) {
		this.omitDeclaration = omitDeclaration;
		this.indent = indent;
	}

	public Object createDocument() {
		try {
			// The document has no root yet. The first addChildElement on it sets the root, and a
			// second element child raises a DOMException.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Adds an element under the element, or as root of a document; returns it. */
	public Object addChildElement(Object parent, String name) {
		Node parentNode = (Node) parent;
		// A Document's owner document is null, so a Document parent is used directly.
		Document document = parentNode instanceof Document ? (Document) parentNode : parentNode.getOwnerDocument();
		Element element = document.createElement(name);
		parentNode.appendChild(element);
		return element;
	}

	/** Adds a comment under the element, or at the top of a document. */
	public void addComment(Object parent, String comment) {
		Node parentNode = (Node) parent;
		Document document = parentNode instanceof Document ? (Document) parentNode : parentNode.getOwnerDocument();
		Node commentNode = document.createComment(comment);
		// On a document the comment goes before the root so it is written ahead of it. On an empty
		// document it becomes the first child.
		if (parentNode instanceof Document && parentNode.getFirstChild() != null) {
			parentNode.insertBefore(commentNode, parentNode.getFirstChild());
		} else {
			parentNode.appendChild(commentNode);
		}
	}

	/** Sets the attribute; a null value leaves it out. */
	public void addAttribute(Object element, String name, String value) {
		setAttribute(element, name, value);
	}

	/** Sets the attribute; a null value removes it. */
	public void setAttribute(Object element, String name, String value) {
		Element e = (Element) element;
		if (value == null) {
			e.removeAttribute(name);
		} else {
			e.setAttribute(name, value);
		}
	}

	public void removeAttributes(Object element) {
		NamedNodeMap attributes = ((Element) element).getAttributes();
		// The attribute map is live and shrinks on each removal, so index 0 is always taken.
		while (attributes.getLength() > 0) {
			attributes.removeNamedItem(attributes.item(0).getNodeName());
		}
	}

	/** Replaces what the element holds with the text (nothing for null). */
	public void setElementValue(Object element, String value) {
		((Node) element).setTextContent(value == null ? "" : value);
	}

	public void removeChildNodes(Object element) {
		Node node = (Node) element;
		// Removes the first child until none is left, the same way for text, comments and
		// elements.
		while (node.getFirstChild() != null) {
			node.removeChild(node.getFirstChild());
		}
	}

	public void removeNode(Object node) {
		Node n = (Node) node;
		// A detached node is left as it is.
		if (n.getParentNode() != null) {
			n.getParentNode().removeChild(n);
		}
	}

	public void write(Object document, File file) {
		write(document, file, DEFAULT_ENCODING);
	}

	/** Writes the document to the file in the encoding, creating the missing directories. */
	public void write(Object document, File file, String encoding) {
		// The absolute path gives a bare file name the working directory as parent, instead of
		// null.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IllegalStateException("Can not create the directory " + parent);
		}
		// The file is opened and truncated before the transform, so a failed transform leaves it
		// empty or partly written.
		try (OutputStream out = new FileOutputStream(file);
				Writer writer = new OutputStreamWriter(out, Charset.forName(encoding))) {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			if (indent) {
				// Two spaces per level; the key is the one the JDK's built-in transformer reads.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			}
			// The transformer writes characters and the writer encodes them.
			transformer.transform(new DOMSource((Node) document), new StreamResult(writer));
		} catch (IOException | TransformerException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
