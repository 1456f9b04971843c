/*
 * Holds a Base64-encoded SAML ticket and its expiry time from JSON. It answers whether the ticket
 * is still valid, how many minutes remain and whether it belongs to the current user. The user
 * check decodes the ticket, parses it as XML and walks from the root to an assertion, its
 * attribute statement and the InternalUserId attribute.
 */
package se.priratia.entities;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.priratia.MainApp;
import se.priratia.logging.Logger;

public class SAMLticketDto extends BaseEntity<Integer> {
	@SerializedName("NotOnOrAfter")
	private Date experationTime;
	@SerializedName("Ticket")
	private String samlTicket;

	/**
	 * Any failure in decoding, parsing or number conversion is logged rather than rethrown, and
	 * the method then returns null. The decoded bytes become text in the platform default charset.
	 */
	private Integer getUserIdFromSAMLResponse() {
		byte[] base64decodedBytes = Base64.decode(samlTicket, 0);
		String decodedSamlResponse = new String(base64decodedBytes);

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations where the parser supports it
			try {
				// A parser that lacks this feature throws here; the catch lets parsing go on with
				// that parser's defaults.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(decodedSamlResponse.getBytes()));
			Element docElemet = doc.getDocumentElement();
			NodeList listOfChildren = docElemet.getChildNodes();
			for (int i = 0; i < listOfChildren.getLength(); i++) {
				if (listOfChildren.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element currentElement = (Element) listOfChildren.item(i);
					// The assertion tag matches in any letter case, but the statement tag below
					// must equal "saml:AttributeStatement" exactly, prefix included.
					if (currentElement.getTagName().equalsIgnoreCase("saml:Assertion")) {
						NodeList assertionChildren = currentElement.getChildNodes();
						for (int j = 0; j < assertionChildren.getLength(); j++) {
							if (assertionChildren.item(j).getNodeType() == Node.ELEMENT_NODE) {
								Element currentChildElement = (Element) assertionChildren.item(j);
								if (currentChildElement.getTagName().equals("saml:AttributeStatement")) {
									NodeList attributeChildren = currentChildElement.getChildNodes();
									for (int k = 0; k < attributeChildren.getLength(); k++) {
										Element currentElementChild = (Element) attributeChildren.item(k);
										String attrName = currentElementChild.getAttribute("Name");
										// The first child whose Name is InternalUserId wins. Its
										// text must be a plain integer such as "42", or the
										// NumberFormatException is caught and the result is null.
										if (attrName.equals("InternalUserId"))
											return Integer.valueOf(currentElementChild.getTextContent());
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger.logMessage("getUserIdFromSAMLResponse: " + ex.getLocalizedMessage(), false, true);
		}

		return null;
	}

	public void decodeTicket() {
		byte[] base64decodedBytes = Base64.decode(samlTicket, 0);

		String decodedString = new String(base64decodedBytes);
		Logger.logInfoDefault("DECODED-MESSAGE: \n" + decodedString);
	}

	/**
	 * Gives the minutes left until expiry, truncated toward zero and negative once the expiry has
	 * passed: an expiry 90 seconds ahead gives 90000 ms, and so 1.
	 */
	public int getExperationDate() {
		Date now = new Date();
		long diff = experationTime.getTime() - now.getTime();

		int diffMinutes = (int) diff / (60 * 1000);

		return diffMinutes;
	}

	public Date getExperationTime() {
		return experationTime;
	}

	public String getSamlTicket() {
		return samlTicket;
	}

	@Override
	public String getUniqueKey() {
		return getUniqueKey(getClass().getSimpleName());
	}

	/**
	 * A null parse result never equals the current user's id, so a failed parse yields false.
	 */
	public boolean isCorrectUserId() {
		if (MainApp.getInstance().getCurrentUser().getID().equals(this.getUserIdFromSAMLResponse()))
			return true;
		else
			return false;
	}

	/**
	 * The ticket is valid only strictly before the expiry instant, and experationTime must be set
	 * or this throws.
	 */
	public boolean isTicketValid() {
		Date now = new Date();

		if (now.before(experationTime))
			return true;
		else
			return false;
	}
}
