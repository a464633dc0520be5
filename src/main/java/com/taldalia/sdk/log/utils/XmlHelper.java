/*
 * Reads the plugin configuration XML from assets and returns the class of the first plugin element
 * whose second attribute is 7. A missing file, no match, or a parse or read error yields an empty
 * string.
 */
package com.taldalia.sdk.log.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.taldalia.sdk.SDKTools;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads taldalia_plugin_config.xml from assets and picks one plugin class out of it.
 */
public class XmlHelper {

    private static final String TAG = String.format("Nimbus_%s", "PermissionUtils");

    // 游戏配置的插件信息常量
    private static final String FILE_PLUGIN_CONFIG = "taldalia_plugin_config.xml";

    public static String loadAdPluginInfo(Context context) {
        String xmlPlugins = SDKTools.getAssetConfigs(context, FILE_PLUGIN_CONFIG);
        // A null from SDKTools.getAssetConfigs stops here, before any parsing.
        if (xmlPlugins == null) {
            Log.e(TAG, "fail to load plugin_config.xml");
            return "";
        }

        String pluginClass = "";

        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        try {
            parser.setInput(new StringReader(xmlPlugins));

            //获得XmlPullParser解析的当前事件类型

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:// 文档开始事件
                        break;
                    case XmlPullParser.START_TAG:// 开始元素事件
                        String name = parser.getName();

                        // 将该插件类作为待返回数据
                        if ("plugin".equals(name)) {
                            // Attributes are read by position, not by name. The first is taken as
                            // the class and the second as a number, so reordering them in the XML
                            // changes the result. An element with fewer than two attributes makes
                            // getAttributeValue throw IndexOutOfBoundsException, which the catch
                            // below does not handle.
                            pluginClass = parser.getAttributeValue(0);
                            // 获取属性值为7，说明是记录广告插件类
                            int val = Integer.parseInt(parser.getAttributeValue(1));
                            // For example, a plugin element with attributes "a.B" and "3" followed
                            // by one with "c.D" and "7" returns "c.D". A non-integer second
                            // attribute throws NumberFormatException, which the catch below does
                            // not handle.
                            if (val == 7) {
                                return pluginClass;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:// 结束元素事件
                        break;
                }
                // next advances to the following event, and the loop stops at END_DOCUMENT.
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }

        // pluginClass keeps the last class seen, but it is returned only on a match, so every
        // other path ends with an empty string.
        return "";
    }


}
