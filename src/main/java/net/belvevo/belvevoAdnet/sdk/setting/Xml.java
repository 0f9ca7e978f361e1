/*
 * The constructor parses the settings XML with the standard DOM parser and keeps five immutable
 * values. text and number read each element, so a missing element gives null or 0, and a number
 * that does not parse fails the whole parse.
 */
package net.belvevo.belvevoAdnet.sdk.setting;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * バナー設定。次の形式のXML文書を読む:
 * {@code <settings><adHtml>...</adHtml><refreshTime>秒</refreshTime><loadTime>ミリ秒</loadTime>
 * <conversionKey>...</conversionKey><conversionValue>...</conversionValue></settings>}
 */
public final class Xml {
    private final String adHtml;
    private final int refreshTime;
    private final int loadTime;
    private final String conversionKey;
    private final String conversionValue;

    /**
     * @throws Exception 文書が読めない場合、または数値の項目が数値でない場合
     */
    public Xml(InputStream in) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        adHtml = text(root, "adHtml");
        refreshTime = number(root, "refreshTime");
        loadTime = number(root, "loadTime");
        conversionKey = text(root, "conversionKey");
        conversionValue = text(root, "conversionValue");
    }

    private static String text(Element root, String name) {
        NodeList nodes = root.getElementsByTagName(name);
        // getElementsByTagName searches all descendants, so the first element of that name
        // anywhere under the root is used, with its text trimmed.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static int number(Element root, String name) {
        String value = text(root, name);
        // " 30 " becomes 30 after trimming, while "abc" throws NumberFormatException out of the
        // constructor.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public String getAdHtml() {
        return adHtml;
    }

    /** @return リフレッシュ間隔（秒） */
    public int getRefreshTime() {
        return refreshTime;
    }

    /** @return リフレッシュの何ミリ秒前に次の広告を読み込むか */
    public int getLoadTime() {
        return loadTime;
    }

    public String getConversionKey() {
        return conversionKey;
    }

    public String getConversionValue() {
        return conversionValue;
    }
}
