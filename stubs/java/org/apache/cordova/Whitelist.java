// Stand-in for cordova-android 3.x (org.apache.cordova), which no registry serves:
// the <access origin/> entries of config.xml and the check of a URL against them.
package org.apache.cordova;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Whitelist {

    private static final class Entry {
        final String scheme;
        final String host;
        final boolean subdomains;
        final String pathPrefix;

        Entry(String scheme, String host, boolean subdomains, String pathPrefix) {
            this.scheme = scheme;
            this.host = host;
            this.subdomains = subdomains;
            this.pathPrefix = pathPrefix;
        }
    }

    private final List<Entry> entries = new ArrayList<Entry>();
    private boolean allowAll;

    /**
     * Adds an origin: "*" allows every URL; otherwise "[scheme://]host[/path]", where a host of "*.example.com"
     * or subdomains=true also allows the host's subdomains, and a path allows URLs under it.
     */
    public synchronized void addWhiteListEntry(String origin, boolean subdomains) {
        String text = origin.trim();
        if (text.equals("*")) {
            allowAll = true;
            return;
        }
        String scheme = null;
        int schemeEnd = text.indexOf("://");
        if (schemeEnd >= 0) {
            scheme = text.substring(0, schemeEnd).toLowerCase(Locale.ENGLISH);
            text = text.substring(schemeEnd + 3);
        }
        String path = "";
        int slash = text.indexOf('/');
        if (slash >= 0) {
            path = text.substring(slash);
            text = text.substring(0, slash);
        }
        if (path.endsWith("*")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.equals("/")) {
            path = "";
        }
        String host = text.toLowerCase(Locale.ENGLISH);
        int port = host.indexOf(':');
        if (port >= 0) {
            host = host.substring(0, port);
        }
        boolean anySubdomain = subdomains;
        if (host.startsWith("*.")) {
            host = host.substring(2);
            anySubdomain = true;
        }
        entries.add(new Entry("*".equals(scheme) ? null : scheme, host, anySubdomain, path));
    }

    public synchronized boolean isUrlWhiteListed(String url) {
        if (allowAll) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.ENGLISH);
        host = host.toLowerCase(Locale.ENGLISH);
        String path = uri.getPath() == null ? "" : uri.getPath();
        for (Entry entry : entries) {
            boolean schemeMatches = entry.scheme == null || entry.scheme.equals(scheme);
            boolean hostMatches = entry.host.equals("*") || entry.host.equals(host)
                    || (entry.subdomains && host.endsWith("." + entry.host));
            if (schemeMatches && hostMatches && path.startsWith(entry.pathPrefix)) {
                return true;
            }
        }
        return false;
    }
}
