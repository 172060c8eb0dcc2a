/*
 * Writes and reads the widget backup file. generateXML serializes WidgetItems as widget elements,
 * each with id and component attributes, under a root widgetinfo element. parseXML reads every
 * widget element back into a list. Neither method throws: the writer reports success as a boolean,
 * and the reader returns whatever it parsed before an error.
 */
package com.htc.lockscreenlite.backup;

import com.htc.lockscreenlite.debug.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlUtil {
    private static final String TAG = "XmlUtil";

    private static final String UTF_8 = "utf-8";
    private static final String TAG_WIDGET_INFO = "widgetinfo";
    private static final String TAG_WIDGET = "widget";
    private static final String ATTRIBUT_WIDGET_ID = "id";
    private static final String ATTRIBUT_WIDGET_COMPONENT = "component";

    /**
     * Returns false if any step throws or the stream fails to close, in which case the file may be
     * left partly written. Null items are skipped, and a null or empty list produces only the
     * empty root element.
     */
    public static boolean generateXML(String desPath, ArrayList<WidgetItem> widgets) {
        boolean isSuccess = true;
        FileOutputStream fos = null;

        try {
            File file = new File(desPath);
            fos = new FileOutputStream(file);

            XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
            XmlSerializer xmlSerializer = xmlFactory.newSerializer();
            // With a null encoding the serializer picks its default, while startDocument declares
            // utf-8.
            xmlSerializer.setOutput(fos, null);
            xmlSerializer.startDocument(UTF_8, true); // Boolean value to set if "standalone" in XML declaration needs to be set to true or false.
            
            xmlSerializer.startTag("", TAG_WIDGET_INFO);            
            int nSize = (null != widgets) ? widgets.size() : 0; 
            for (int i = 0; i < nSize; ++i) {
                WidgetItem value = widgets.get(i);
                if (null != value) {
                    xmlSerializer.startTag("", TAG_WIDGET);
                    xmlSerializer.attribute("", ATTRIBUT_WIDGET_ID, String.valueOf(value.id));
                    xmlSerializer.attribute("", ATTRIBUT_WIDGET_COMPONENT, value.component);
                    xmlSerializer.endTag("", TAG_WIDGET);
                }
            }
            xmlSerializer.endTag("", TAG_WIDGET_INFO);
            xmlSerializer.endDocument();
            // Flushing before close in finally pushes buffered output to the stream.
            xmlSerializer.flush();

        } catch (Exception e) {
            isSuccess = false;
            MyLog.w(TAG, "generateXML e: ", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    isSuccess = false;
                }
            }
        }

        return isSuccess;
    }

    /**
     * Returns an empty list if the file does not exist. getElementsByTagName matches widget
     * elements at any depth, not only children of the root.
     */
    public static ArrayList<WidgetItem> parseXML(String xmlPath) {
        ArrayList<WidgetItem>  widgetList = new ArrayList<WidgetItem>();

        FileInputStream instream = null;

        try {
            File cusFile = new File(xmlPath);
            if ((cusFile != null) && cusFile.exists()) {            
                instream = new FileInputStream(xmlPath);
                
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance(); 
                // refuse DOCTYPE declarations where the parser supports it, so no external entities get resolved
                try {
                    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                }
                dbFactory.setExpandEntityReferences(false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(instream);
                // normalize merges adjacent text nodes; attribute values are unaffected.
                doc.getDocumentElement().normalize();
                
                NodeList widgetItemList = doc.getElementsByTagName(TAG_WIDGET);
                final int totalChild = widgetItemList.getLength();
                for (int i = 0; i < totalChild; i++) {
                    Element eItem = (Element) widgetItemList.item(i);
                    if (null != eItem) {
                        // getAttribute returns an empty string for a missing attribute.
                        // Integer.parseInt("") then throws, which ends the loop, but items already
                        // added are kept and returned.
                        String idStr = eItem.getAttribute(ATTRIBUT_WIDGET_ID);
                        String componentStr = eItem.getAttribute(ATTRIBUT_WIDGET_COMPONENT);
                        
                        // The saved id is carried along, but restore allocates fresh ids and uses
                        // only the component.
                        WidgetItem oWidget = new WidgetItem(Integer.parseInt(idStr), componentStr);
                        widgetList.add(oWidget);
                    }
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "parseXML e: ", e);
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                }
            }
        }

        return widgetList;
    }

}
