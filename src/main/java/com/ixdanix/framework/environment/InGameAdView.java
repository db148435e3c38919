/*
 * Holds one in-game ad as Spil builds it: the server's id, image and link, plus the requested disk
 * and position.
 */
package com.ixdanix.framework.environment;

public class InGameAdView {
    public final String id, disk, position, imageUrl, linkUrl;

    public InGameAdView(String id, String disk, String position, String imageUrl, String linkUrl) {
        this.id = id;
        this.disk = disk;
        this.position = position;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
    }
}
