/*
 * SAX handler that turns the radio XML response into ParseData. It buffers element text, and at
 * each end tag it stores ItemCount, starts an item at ItemType, passes other fields to the current
 * item, and adds that item at the closing Item tag.
 */
package com.zendanor.Cocoon.iradio.service;

import com.zendanor.Cocoon.iradio.data.ItemBase;
import com.zendanor.Cocoon.iradio.data.ParseData;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ResponseParser is used to parse the internet radio XML response
 */
public class ResponseParser extends DefaultHandler {
    /**
     * Holds the text since the previous end tag; it is cleared only at end tags, so surrounding
     * whitespace is removed only by the trim.
     */
    private StringBuilder mText;
    private ParseData mParse;
    private ItemBase mItem;

    private static final String ITEM_COUNT = "ItemCount";
    private static final String ITEM_TYPE_TAG = "ItemType";
    private static final String ITEM_TAG = "Item";

    public ResponseParser(ParseData parse) {
        mText = new StringBuilder();
        mParse = parse;
    }
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        String val = mText.toString().trim();

        // A non-numeric count stores -1, which LoadingAndParsingTask treats as the end of paging.
        if (ITEM_COUNT.equals(localName)) {
            try {
                int itemCount = Integer.parseInt(val);
                mParse.setItemCount(itemCount);
            } catch (Exception e) {
                mParse.setItemCount(-1);
                e.printStackTrace();
            }
        }

        if (ITEM_TYPE_TAG.equals(localName)) {
            mItem = ItemBase.createItem(val);
        } else if (localName.equals(ITEM_TAG)) {
            if (mItem != null) {
                mParse.getItems().add(mItem);
                mItem = null;
            }
        } else {
            // Fields that come before ItemType, or that sit in an Item for which createItem
            // returned null, are ignored, and such an Item is not added.
            if (mItem != null) {
                mItem.parse(localName, val);
            }
        }

        mText.setLength(0);
    }
}
