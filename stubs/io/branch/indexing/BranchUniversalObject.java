package io.branch.indexing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Branch's content object (Branch's link server can't be had): a short link is made
 * here, its path derived from the content and the link properties, so the same content gives the
 * same link and other content another.
 */
public class BranchUniversalObject {
    private String canonicalIdentifier;
    private String title;
    private String description;
    private final Map<String, String> metadata = new LinkedHashMap<>();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    /**
     * Links made here don't expire.
     */
    public BranchUniversalObject setContentExpiration(Date expiration) {
        return this;
    }

    /**
     * Answers on the main thread: onLinkCreate(url, null), or onLinkCreate(null, error) with no
     * context.
     */
    public void generateShortUrl(Context context, LinkProperties linkProperties, final Branch.BranchLinkCreateListener listener) {
        final String url;
        final BranchError error;
        // Only a null context fails here; Branch also fails without a network or an initialized
        // session.
        if (context == null) {
            url = null;
            error = new BranchError("Trouble creating a URL: no context");
        } else {
            String content = canonicalIdentifier + "\n" + title + "\n" + description + "\n" + metadata + "\n" + linkProperties;
            // Made locally and never registered with Branch, unlike the SDK's links.
            url = "https://game.app.link/" + UUID.nameUUIDFromBytes(content.getBytes(Charset.forName("UTF-8"))).toString().substring(0, 13);
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onLinkCreate(url, error));
    }
}
