/*
 * Builds a full HTML page around the given text and loads it with a base URL in the app's assets.
 * The page's script runs the KaTeX auto-render over the body, then runs the callBack script.
 * callBack and background are read only when displayText runs, so they must be set before it.
 */
package pellerix.sat.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Shows text with $$...$$ maths, rendered by KaTeX from the app's assets, and \img{url} images.
 * "$$$$" between two pieces of text is a line break. The call back script runs once the page has
 * rendered.
 */
public class MathView extends WebView {

    /**
     * Inserted unescaped into the page's script after the render call; empty adds nothing.
     */
    private String callBack = "";
    /**
     * Inserted unescaped into the page's CSS as the body background.
     */
    private String background = "#ffffff";

    @SuppressLint("SetJavaScriptEnabled")
    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed because both the maths rendering and the callBack run as page scripts.
        getSettings().setJavaScriptEnabled(true);
    }

    public void setCallBack(String callBack) {
        this.callBack = callBack;
    }

    public void setBackground(String colour) {
        this.background = colour;
    }

    public void displayText(String text) {
        // htmlEncode runs first so the text cannot form tags; it leaves $, backslash and braces
        // untouched. "$$$$" is replaced before the image patterns, so "a$$$$b" gives "a<br>b".
        // "$$\img{p.png}$$" loses its $$ so KaTeX does not treat the image as maths.
        String body = TextUtils.htmlEncode(text)
                .replace("$$$$", "<br>")
                .replaceAll("\\$\\$\\s*\\\\img\\{([^}]*)\\}\\s*\\$\\$", "<img src=\"$1\">")
                .replaceAll("\\\\img\\{([^}]*)\\}", "<img src=\"$1\">");
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<link rel=\"stylesheet\" href=\"katex.min.css\">"
                + "<script src=\"katex.min.js\"></script><script src=\"contrib/auto-render.min.js\"></script>"
                + "<style>body{margin:0;padding:4px;color:#212121;font-size:16px;background:" + background + "}"
                + "img{max-width:100%}</style></head><body>" + body
                + "<script>renderMathInElement(document.body,{delimiters:[{left:'$$',right:'$$',display:false}]});"
                + callBack + "</script></body></html>";
        // The base URL lets the relative katex.min.css, katex.min.js and auto-render paths, and
        // relative image sources, resolve inside assets/dist.
        loadDataWithBaseURL("file:///android_asset/dist/", html, "text/html", "utf-8", null);
    }
}
