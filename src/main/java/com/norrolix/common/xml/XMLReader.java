package com.norrolix.common.xml;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads XML files into DOM documents and finds nodes in them with XPath expressions ("a/b",
 * "/root/a"). Documents and nodes are handed around as Object. Blank text between elements is
 * dropped on reading. Failures come back as {@link IllegalStateException}.
 */
public class XMLReader {

	public Object parse(File file) {
		// Passing the file URI as system id lets relative references resolve against the file's
		// location.
		return parse(new InputSource(file.toURI().toString()));
	}

	/**
	 * The reader is closed here even when parsing fails, so callers must not reuse it.
	 */
	public Object parse(Reader reader) {
		try {
			return parse(new InputSource(reader));
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// the document is read; the reader is given up
			}
		}
	}

	private Document parse(InputSource source) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Secure processing limits entity expansion and other resource use. Entity references
			// stay as nodes instead of being expanded.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(source);
			removeBlankText(document.getDocumentElement());
			return document;
		} catch (ParserConfigurationException | SAXException | IOException e) {
			// The parser's exception is kept as the cause.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Drops whitespace-only text only in elements that also have element children. A text-only
	 * element such as <a>  </a> keeps its spaces.
	 */
	private void removeBlankText(Node node) {
		if (node == null) {
			return;
		}
		Node child = node.getFirstChild();
		while (child != null) {
			// The next sibling is taken first because removing the child cuts its sibling link.
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()
					&& hasElementSibling(node)) {
				node.removeChild(child);
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				removeBlankText(child);
			}
			child = next;
		}
	}

	private boolean hasElementSibling(Node parent) {
		for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == Node.ELEMENT_NODE) {
				return true;
			}
		}
		return false;
	}

	public Object getRootElement(Object document) {
		return ((Document) document).getDocumentElement();
	}

	public String getElementName(Object element) {
		return ((Node) element).getNodeName();
	}

	/** The text the element holds. */
	public String getElementValue(Object element) {
		// getTextContent joins the text of all descendants, not only direct text.
		return ((Node) element).getTextContent();
	}

	/** The attribute's value; null when the element has no such attribute. */
	public String getAttributeValue(Object element, String name) {
		Element e = (Element) element;
		// getAttribute gives "" for a missing attribute, so hasAttribute separates absent from
		// empty.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** The child elements. */
	public List<Object> getChildNodes(Object element) {
		List<Object> children = new ArrayList<Object>();
		for (Node child = ((Node) element).getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				children.add(child);
			}
		}
		return children;
	}

	/** The first node the expression finds from the node; null when there is none. */
	public Object getNode(Object node, String expression) {
		try {
			// A new XPath on each call, as XPath objects are not thread-safe. An absolute
			// expression searches from the document root whatever node is passed.
			return XPathFactory.newInstance().newXPath().evaluate(expression, node, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Every node the expression finds from the node, in document order. */
	public List<Object> getNodeList(Object node, String expression) {
		try {
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(expression, node,
					XPathConstants.NODESET);
			List<Object> list = new ArrayList<Object>(nodes.getLength());
			for (int i = 0; i < nodes.getLength(); i++) {
				list.add(nodes.item(i));
			}
			return list;
		} catch (XPathExpressionException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
