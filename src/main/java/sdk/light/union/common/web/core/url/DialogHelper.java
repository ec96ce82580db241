package sdk.light.union.common.web.core.url;

import android.net.Uri;

/**
 * Tells the links a page loads itself from those handed on.
 */
public class DialogHelper {

    /**
     * True for an http or https link.
     */
    public static boolean isNormalUrl(String url) {
        if (url == null) {
            return false;
        }
        // A link with no scheme, such as a relative path, gives a null scheme and so false.
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
