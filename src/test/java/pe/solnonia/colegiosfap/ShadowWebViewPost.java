package pe.solnonia.colegiosfap;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView records no postUrl: this one keeps each POST as url?data. */
@Implements(WebView.class)
public class ShadowWebViewPost extends ShadowWebView {
    static final List<String> posts = new ArrayList<>();

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        posts.add(url + "?" + new String(postData));
    }
}
