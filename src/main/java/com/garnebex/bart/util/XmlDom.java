package com.garnebex.bart.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Read-only wrapper of one XML element.
 */
public class XmlDom {

	private final Element mElement;

	/**
	 * Parses a whole document; its root element is wrapped. A null or malformed string throws.
	 */
	public XmlDom(String xml) throws SAXException {
		if (xml == null) {
			throw new SAXException("no XML");
		}
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Reports a malformed document by throwing only, without printing it.
			builder.setErrorHandler(new DefaultHandler());
			mElement = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (ParserConfigurationException | IOException e) {
			throw new SAXException(e);
		}
	}

	private XmlDom(Element element) {
		mElement = element;
	}

	/**
	 * Every descendant element of that name, in document order; never null.
	 */
	public List<XmlDom> tags(String name) {
		List<XmlDom> tags = new ArrayList<XmlDom>();
		NodeList nodes = mElement.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			tags.add(new XmlDom((Element) nodes.item(i)));
		}
		return tags;
	}

	/**
	 * The direct child elements of that name.
	 */
	public List<XmlDom> children(String name) {
		List<XmlDom> children = new ArrayList<XmlDom>();
		for (Node node = mElement.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName())) {
				children.add(new XmlDom((Element) node));
			}
		}
		return children;
	}

	/**
	 * The text of the first descendant of that name, or null when there is none.
	 */
	public String text(String name) {
		NodeList nodes = mElement.getElementsByTagName(name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	/**
	 * The attribute's value, or "" when it is absent.
	 */
	public String attr(String name) {
		return mElement.getAttribute(name);
	}
}
