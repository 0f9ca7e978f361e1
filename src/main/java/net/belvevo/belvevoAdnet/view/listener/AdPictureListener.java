/*
 * Implements the deprecated WebView.PictureListener with an empty onNewPicture, so each new
 * picture is ignored.
 */
package net.belvevo.belvevoAdnet.view.listener;

import android.graphics.Picture;
import android.webkit.WebView;

/**
 * 広告WebViewの描画通知を受ける。描画後に行う処理はない。
 */
@SuppressWarnings("deprecation")
public final class AdPictureListener implements WebView.PictureListener {

    @Override
    public void onNewPicture(WebView view, Picture picture) {
    }
}
