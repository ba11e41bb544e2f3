/* Stand-in for the APM agent (com.albetor.sdk), which no registry serves: writes a diagnosis as an HTML page, with the sections whose step bits are set. */
package com.albetor.sdk.core.diagnose;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class ReportBuilder {
    private final DiagnoseResult diag;

    public ReportBuilder(Context context, DiagnoseResult diag) {
        this.diag = diag;
    }

    public String build(int flags) {
        StringBuilder html = new StringBuilder("<html><body>");
        if ((flags & 0x01) != 0) {
            section(html, "Device", diag.device);
        }
        if ((flags & 0x04) != 0) {
            section(html, "Network interfaces (" + diag.stage4Done + "/" + diag.stage4Total + ")", diag.interfaces);
        }
        if ((flags & 0x02) != 0) {
            section(html, "Network (" + diag.stage2Done + "/" + diag.stage2Total + ")", diag.network);
        }
        return html.append("</body></html>").toString();
    }

    private static void section(StringBuilder html, String title, List<String> lines) {
        html.append("<h3>").append(TextUtils.htmlEncode(title)).append("</h3><ul>");
        synchronized (lines) {
            for (String line : lines) {
                html.append("<li>").append(TextUtils.htmlEncode(line)).append("</li>");
            }
        }
        html.append("</ul>");
    }
}
