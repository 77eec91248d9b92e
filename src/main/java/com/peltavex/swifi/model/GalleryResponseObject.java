/*
 * Gallery response: a title and its pictures, each an image URL with a description.
 */
package com.peltavex.swifi.model;

import java.util.ArrayList;

/**
 * 图集返回：标题与图片列表
 */
public class GalleryResponseObject extends BaseResponseObject {
    public Body body;

    public static class Body {
        public String title;
        public ArrayList<Picture> list;
    }

    public static class Picture {
        public String imgUrl;
        public String desc;
    }
}
