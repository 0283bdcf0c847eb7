/*
 * Builds a catalog tree: Item is a PlayElement with a title and optional url, and Group is an Item
 * that holds child Items. A Group is filled either from "title|url" strings or through add.
 */
package com.ixraren.player.core;

import java.util.ArrayList;
import java.util.List;

public class PlayCatalog {

    public static class Item extends PlayElement {

        public Item() {
        }

        public Item(String title) {
            setProp(PROP_TITLE, title);
        }

        public Item(String title, String url) {
            super(title, url);
        }

    }

    public static class Group extends Item {

        private List<Item> mItems = new ArrayList<>();

        public Group() {
        }

        public Group(String title) {
            super(title);
        }

        public Group(String title, String[] items) {
            super(title);

            for (String s: items) {
                int i = s.indexOf('|');

                // A bar needs at least one character before it, e.g. "a|b" gives title a and url
                // b, while "|b" or a string without a bar is used whole as both title and url.
                if (i > 0) {
                    Item item = new Item(s.substring(0, i));
                    item.setProp(Item.PROP_URL, s.substring(i + 1));
                    mItems.add(item);
                } else {
                    Item item = new Item(s);
                    item.setProp(Item.PROP_URL, s);
                    mItems.add(item);
                }
            }
        }

        public List<Item> getItems() {
            // Returns the live list, so adding through it bypasses the kind rule in add.
            return mItems;
        }

        /**
         * The first child decides whether the group holds only groups or only plain items; a later
         * child of the other kind is silently dropped, e.g. an Item added after a Group is
         * ignored.
         */
        public void add(Item item) {
            if (mItems.isEmpty()) {
                mItems.add(item);
            } else {
                if (mItems.get(0) instanceof Group && item instanceof Group) {
                    // item of group of group
                    mItems.add(item);
                } else if (!(mItems.get(0) instanceof Group) && !(item instanceof Group)) {
                    // item of group
                    mItems.add(item);
                }
            }
        }

    }

}
