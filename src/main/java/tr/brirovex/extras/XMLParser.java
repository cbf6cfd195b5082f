package tr.brirovex.extras;

import java.io.StringReader;
import java.net.NetworkInterface;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Parses a server reply into a DOM Document (null when the text is not well-formed XML) and reads
 * the text of a row's child tags.
 */
public class XMLParser {

	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Text of the first {@code tag} element under {@code item}; "" when there is none.
	 */
	public String getValue(Element item, String tag) {
		Node n = item.getElementsByTagName(tag).item(0);
		return n == null ? "" : n.getTextContent();
	}

	/**
	 * True when some network interface other than loopback is up.
	 */
	public static boolean isOnline() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
				if (ni.isUp() && !ni.isLoopback())
					return true;
		} catch (Exception e) {
		}
		return false;
	}
}
