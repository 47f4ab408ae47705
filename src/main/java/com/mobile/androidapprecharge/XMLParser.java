/*
 * Turns an XML string into a DOM Document with a fresh DocumentBuilder per call and reads element
 * text out of it; getDomElement logs and returns null when parsing fails, so callers must check
 * the Document before use.
 */
package com.mobile.androidapprecharge;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {

    public Document getDomElement(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            Log.e("XMLParser", "getDomElement: " + e.getMessage());
            return null;
        }
    }

    // The text of the first element named tag inside item, or "" when there is none
    public String getValue(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        // Searches all descendants in document order, not just direct children; for example, tag
        // "b" in <a><c><b>x</b></c></a> gives "x".
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }
}
