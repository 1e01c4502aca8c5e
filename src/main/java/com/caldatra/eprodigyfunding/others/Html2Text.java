package com.caldatra.eprodigyfunding.others;

import android.text.Html;

public class Html2Text {

    /**
     * Plain text of an HTML string: tags dropped, entities decoded, outer white space trimmed.
     */
    public static String html2text(String html) {
        return Html.fromHtml(html).toString().trim();
    }
}
