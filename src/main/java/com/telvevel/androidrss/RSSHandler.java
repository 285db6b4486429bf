package com.telvevel.androidrss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one RSSFeed. Text is gathered in sb only while currentstate names a
 * field, and getFeed returns the result after parsing.
 */
public class RSSHandler extends DefaultHandler {
    // Feed and Article objects to use for temporary storage
    RSSFeed _feed;
    RSSItem _item;
	
	// Current characters being accumulated
	StringBuffer sb;

    String _lastElementName = "";
    boolean bFoundChannel = false;
    
    // Parser states
	final int RSS_TITLE = 1;
	final int RSS_LINK = 2;
	final int RSS_DESCRIPTION = 3;
	final int RSS_CATEGORY = 4;
	final int RSS_PUBDATE = 5;
	final int RSS_BUILDDATE = 6;
	final int RSS_IMAGE = 7;
	final int RSS_CONTENT = 8;
	
	// Whether we're inside an <item> or <entry>
	boolean inItemEntry = false;
	
	// Track nesting depth
	int depth = 0;
	
	// Current state
	int currentstate = 0;
	
	// Do we need to reset variables
	boolean resetState = true;
	
	// Getfeed()
	public RSSFeed getFeed() {return _feed; }
	
	@Override
	public void startDocument() throws SAXException {
		// Create the temporary holders
		_feed = new RSSFeed();
		_item = new RSSItem();
		
		// Create string buffer
		sb = new StringBuffer();
		}  //  startDocument

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}  //  endDocument

	/** Gets be called on opening tags like:
	 * <tag>
	 * Can provide attribute(s), when xml was like:
	 * <tag attribute="attributeValue">*/
	public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
		// While title text is being collected, resetState is false, so tags nested in a title do
		// not clear the buffer. </title> sets it back.
		if(resetState) {
			sb.setLength(0);
			currentstate = 0;
		}

		if (localName.equalsIgnoreCase("channel")) {
			currentstate = 0;
		}
		else if (localName.equalsIgnoreCase("lastbuilddate")) {
			currentstate = RSS_BUILDDATE;
		} else if (localName.equalsIgnoreCase("url")) {
			currentstate = RSS_IMAGE;
			// Titles read outside an item go into the _item made in startDocument, so the most
			// recent such title becomes the feed title here.
			_feed.setTitle(_item.getTitle());
		}
		// If we're starting a new <item> or <entry>
		else if (localName.equalsIgnoreCase("item") || localName.equalsIgnoreCase("entry"))
		{
			// A fresh item per entry, since the previous one has already been handed to the feed.
			_item = new RSSItem();
			inItemEntry = true;
		}
		else if (localName.equalsIgnoreCase("em") && !resetState) {
			currentstate = RSS_TITLE;
		} else if (localName.equalsIgnoreCase("title") && (qName.equalsIgnoreCase("title") || qName.equals(""))) {
			currentstate = RSS_TITLE;
		}
		// Check for <link>
		else if (localName.equalsIgnoreCase("link"))
		{
            // Only links inside an item are of interest
            if (inItemEntry)
            {
                // Set state to retrieve <link> value next
				currentstate = RSS_LINK;
				
				// Does the link have an HREF like <link href="..." >
                int size = atts.getLength();
				for (int i = 0; i < size; i++)
				{
					// If there is an HREF, set the _item link to it
					if (atts.getQName(i).equalsIgnoreCase("href"))
					{
						_item.setLink(atts.getValue(i));
						
						// <link> has nothing between opening and closing tags
						// It must be ignored, or else later <link></link> code
						// will wipe out the HREF link we just saved
						currentstate = 0;
						break;
					}
					currentstate = RSS_LINK;
				}
            }
        }
		else if (localName.equalsIgnoreCase("category"))
		{
			currentstate = RSS_CATEGORY;
		}
		else if (localName.equalsIgnoreCase("pubdate")) 
		{
			currentstate = RSS_PUBDATE;
		}
		else if (localName.equalsIgnoreCase("encoded"))
		{
			currentstate = RSS_CONTENT;
		}
		else
		{
			// Nothing to do with this tag
			currentstate = 0;
		}
	}  //  startElement

	/** Gets be called on closing tags like:
	 * </tag> */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// If </item> or </entry> then we are done with the article so add to Feed
		if (localName.equalsIgnoreCase("item") || localName.equalsIgnoreCase("entry")) {
			_feed.addItem(_item);
			inItemEntry = false;
		}
		// If </url> then we have the feed image
		else if (localName.equalsIgnoreCase("url")) {
			_feed.setImageURL(sb.toString().trim());
		}
		else if (localName.equalsIgnoreCase("lastbuilddate")) {
			// The channel's lastBuildDate is stored as the feed's pub date.
			_feed.setPubDate(sb.toString().trim());
		}
		else if (localName.equalsIgnoreCase("title") && (qName.equalsIgnoreCase("title") || qName.equals(""))) {
    		_item.setTitle(sb.toString().trim());
    		// The first title outside any item or entry is the channel's or feed's own.
    		if (!inItemEntry && _feed.getTitle() == null) _feed.setTitle(sb.toString().trim());
        	resetState = true;
        }
		else if (localName.equalsIgnoreCase("link")) {
			// State is 0 when the link came from an href, which keeps that value from being
			// overwritten by empty tag content.
			if (currentstate == RSS_LINK)
			{
	        	_item.setLink(sb.toString().trim());
			}
        }
		else if (localName.equalsIgnoreCase("pubdate")) {
			 _item.setPubDate(sb.toString().trim());
		}
		else if (localName.equalsIgnoreCase("category")) {
	    	_item.setCategory(sb.toString().trim());
		}
		else if (localName.equalsIgnoreCase("encoded")) {
	    	_item.setContent(sb.toString().trim());
		}
	}  //  endElement

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	public void characters(char ch[], int start, int length) {
		// SAX may split one element's text over several calls, so pieces are appended and only
		// trimmed in endElement.
		String theString = new String(ch, start, length);
		
		// Chunks of only white space are dropped before a title's text and after its end tag, where
		// they would keep the next tag from clearing the buffer; elsewhere they are kept.
		if (theString.trim().length()==0 && resetState && currentstate == RSS_TITLE) return; // ignore white space
		// Based on what state we're in, accumulate characters
		switch (currentstate) {
			case RSS_TITLE:
				sb.append(theString); 
				resetState = false;
                break;
            case RSS_LINK:
	            sb.append(theString);
                break;
            case RSS_CATEGORY:
	            sb.append(theString);
	            break;
            case RSS_PUBDATE:
	            sb.append(theString);
	            break;
            case RSS_BUILDDATE:
                sb.append(theString);
                break;
            case RSS_IMAGE:
                sb.append(theString);
                break;
            case RSS_CONTENT:
                sb.append(theString);
                break;
		}
	} // characters
}  //  class RSSHandler
