/*
 * Serializable record of one news article as decoded from the server, used for both list rows and
 * details.
 */
package com.sun.hydraulics.module.news.model;

import java.io.Serializable;

public class NewsModel implements Serializable {
    public String post_title;
    public String id;
    public String url;
    public String post_content;
    public String post_excerpt;
    public String published_time;
    public String thumbnail;
}
