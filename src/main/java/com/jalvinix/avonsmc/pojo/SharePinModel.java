/*
 * Plain holder for one shareable item: its market and type, its share and short URLs, its title,
 * description and mail texts, a share image for each network, and the destination URL with its
 * protocol.
 */
package com.jalvinix.avonsmc.pojo;

public class SharePinModel {
    public int market_id;
    public String type;
    public String share_url;
    public String short_url;
    public String video_short_url;
    public String title;
    public String description;
    public String short_description;
    public String meta_title;
    public String meta_body;
    public String mail_to_subject;
    public String mail_to_body;
    public String share_image;
    public String facebook_share_image;
    public String twitter_share_image;
    public String pinterest_share_image;
    public String destination_url;
    public String destination_url_protocol;
}
