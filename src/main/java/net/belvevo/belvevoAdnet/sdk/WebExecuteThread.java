/*
 * Initialises the web-execute object off the calling thread. Then, only if it holds XML settings,
 * it stores them statically and records a conversion using the settings' key and value.
 */
package net.belvevo.belvevoAdnet.sdk;

final class WebExecuteThread extends Thread {

    private BelvevoAdnetWebExecute webExecute;

    WebExecuteThread(BelvevoAdnetWebExecute parent) {
        super();

        this.webExecute = parent;
    }

    @Override
    public final void run() {

        webExecute.init(webExecute.context);

        if (null != webExecute.xmlSettings) {
            // XMLSetting設定
            BelvevoAdnetWebExecute.setXmlSettings(webExecute.xmlSettings);

            webExecute.setConversion(webExecute.context, webExecute.xmlSettings.getConversionKey(),
                    webExecute.xmlSettings.getConversionValue());
        }
    }
}
