/*
 * Describes one file in a transfer and builds it from an XML description. parse reads Type, Name
 * and Length from the root and SourceURL and TargetURL from the Location child. It rejects the
 * document if it is empty, unparsable, lacks Location, has a source outside the configured prefix,
 * or has an empty decoded name, and each rejection logs and returns null. The state and owner
 * fields are set by callers through the setters.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import org.cybergarage.upnp.UPnP;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.Parser;
import org.cybergarage.xml.ParserException;

public class TransferItem {
   public String name = null;
   /**
    * This default remains whenever parse cannot read Length as a number.
    */
   public long size = 65535L;
   public String sourceUrl = null;
   public int state = 0;
   public String targetUrl = null;
   public SenderInfo owner = null;

   public static TransferItem parse(String xml) {
      if (TextUtils.isEmpty(xml)) {
         HwWifiDirectLog.logError("TransferItem", "parseString nodeItem is null");
         return null;
      } else {
         Parser parser = UPnP.getXMLParser();

         Node node;
         Node locationNode;
         try {
            node = parser.parse(xml);
            if (node == null) {
               HwWifiDirectLog.logError("TransferItem", "parse node is null");
               return null;
            }

            String type = node.getNodeValue("Type");
            locationNode = node.getNode("Location");
            if (locationNode == null) {
               HwWifiDirectLog.logError("TransferItem", "parseString nodeLocation is null.");
               return null;
            } else {
               String source = locationNode.getNodeValue("SourceURL");
                // Only sources starting with the setting wfdft.sourcePrefix (http://192.168 unless set) whose host lies within
                // the prefix's host are accepted; any other scheme or host is rejected.
                boolean isLocalSource = isWithinSourcePrefix(source, System.getProperty("wfdft.sourcePrefix", "http://192.168"));
               if (isLocalSource) {
                  String itemName = FileNameUtils.decodeName(node.getNodeValue("Name"));
                  String length = node.getNodeValue("Length");
                  TransferItem item = new TransferItem();
                  // The name is checked after decoding, so a Name that decodes to null or empty
                  // rejects the whole item.
                  if (itemName != null && itemName.length() != 0) {
                     item.setSourceUrl(source);
                     item.setName(itemName);
                     item.setType(type);

                     try {
                        // Long.parseLong throws NumberFormatException for null as well as for bad
                        // text, so a missing Length also keeps the default 65535.
                        item.setSize(Long.parseLong(length));
                     } catch (NumberFormatException e) {
                        HwWifiDirectLog.logError("TransferItem", "parseFileSize failed");
                     }

                     item.setTargetUrl(locationNode.getNodeValue("TargetURL"));
                     return item;
                  } else {
                     HwWifiDirectLog.logError("TransferItem", "parseString TransferItem is null.");
                     return null;
                  }
               } else {
                  HwWifiDirectLog.logError("TransferItem", "parseString sourceUri error.");
                  return null;
               }
            }
         } catch (ParserException e) {
            HwWifiDirectLog.logError("TransferItem", "parseString ParserException.");
            return null;
         }
      }
   }

   private static boolean isWithinSourcePrefix(String source, String prefix) {
      if (TextUtils.isEmpty(source) || !source.startsWith(prefix)) {
         return false;
      }
      Uri uri = Uri.parse(source);
      String host = uri.getHost();
      String baseHost = Uri.parse(prefix).getHost();
      if (uri.getUserInfo() != null || host == null || baseHost == null || !host.startsWith(baseHost)) {
         return false;
      }
      // rest is what the host adds after the prefix host; when it is empty, the two hosts are
      // equal.
      String rest = host.substring(baseHost.length());
      return rest.isEmpty() || (baseHost.matches("[0-9.]+") && rest.matches("[0-9.]+")
            && (baseHost.endsWith(".") || rest.startsWith(".")));
   }

   public void setState(int state) {
      this.state = state;
   }

   public void setDate(long date) {
   }

   public void setSourceUrl(String sourceUrl) {
      this.sourceUrl = sourceUrl;
   }

   public void setTargetUrl(String targetUrl) {
      this.targetUrl = targetUrl;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setSize(long size) {
      this.size = size;
   }

   public void setType(String type) {
   }

   public void setOwner(SenderInfo owner) {
      this.owner = owner;
   }

   public int getState() {
      return this.state;
   }

   public String getSourceUrl() {
      return this.sourceUrl;
   }

   public String getTargetUrl() {
      return this.targetUrl;
   }

   public long getSize() {
      return this.size;
   }

   public String getName() {
      return this.name;
   }

   public SenderInfo getOwner() {
      return this.owner;
   }
}
