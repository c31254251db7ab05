/*
 * Models one file offered in a transfer and builds it from an XML description. parseString reads
 * the Name, Length and Type elements and the SourceURL inside Location, then fills a new item
 * through its setters. It returns null instead of throwing when the XML cannot be parsed, Location
 * is missing, the name is empty or the length is not a number. Fields the parser does not set keep
 * their defaults until other code sets them.
 */
package com.huawei.android.wfdft.common;

import android.net.Uri;

import com.huawei.android.wfdft.fts.manager.SenderInfo;

import org.cybergarage.upnp.UPnP;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.Parser;
import org.cybergarage.xml.ParserException;
import org.cybergarage.xml.XML;

public class TransferItem {
    protected long mDownloadSize = 0L;

    protected Uri mDownloadUri = null;

    protected String mMimeType = "";

    protected String mPhysicalType = "";

    protected String mRelativePath = "";

    protected SenderInfo mSenderInfo = null;

    /**
     * Default size used until setFileSize is called; a successful parseString always overwrites
     * it.
     */
    protected long mSize = 65535L;

    protected String mTitle = null;

    protected String mUri = null;

    protected int mFileIndex = 0;

    public void setDownloadedSize(long downloadedSize) {
        mDownloadSize = downloadedSize;
    }

    public long getFileSize() {
        return mSize;
    }

    public void setFileSize(long size) {
        mSize = size;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public SenderInfo getSenderInfo() {
        return mSenderInfo;
    }

    public void setSenderInfo(SenderInfo senderInfo) {
        mSenderInfo = senderInfo;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public int getFileIndex() {
        return mFileIndex;
    }

    public void setFileIndex(int fileIndex) {
        mFileIndex = fileIndex;
    }

    /**
     * Parses with the shared parser returned by UPnP.getXMLParser.
     */
    public static TransferItem parseString(String item) {
        Node res = null;
        String location = null;
        String length = null;
        String title = null;
        String type = null;
        TransferItem resVal = null;
        Parser parser = UPnP.getXMLParser();
        try {
            resVal = new TransferItem();
            Node node = parser.parse(item);
            length = node.getNodeValue("Length");
            title = node.getNodeValue("Name");
            title = XML.unescapeXMLChars(title);
            type = node.getNodeValue("Type");
            res = node.getNode("Location");
            // An item without a Location element is rejected before the name is checked.
            if (res == null) {
                return null;
            }
            location = res.getNodeValue("SourceURL");
            // Checked after unescaping, so the empty test applies to the decoded name.
            if (title == null || title.length() == 0) {
                return null;
            }
            resVal.setUri(location);
            resVal.setTitle(title);
            resVal.setMimeType(type);
            // Long.parseLong throws NumberFormatException both for non-numeric text such as "12ab"
            // and for a missing Length (null). Both cases reach the catch below and yield null.
            resVal.setFileSize(Long.parseLong(length));
        } catch (ParserException e) {
            return null;
        } catch (NumberFormatException e) {
            return null;
        }
        return resVal;
    }
}
