/*
 * Builds a category from server JSON: its name, plus a list of shortcut beans read from the "two"
 * array, where each entry may carry children from its own "three" array. The result is always
 * stored as an array, and the list constructor converts to that form. A category built by parse
 * has no image URL.
 */
package com.zenvevia.yzd.ui.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvevia.yzd.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

public class ClassifyBean {
    private String mName;
    private String mImageUrl;
    private BookInShortcutBean[] contents;

    public ClassifyBean(String name, String imageUrl, BookInShortcutBean[] contents) {
        mName = name;
        mImageUrl = imageUrl;
        this.contents = contents;
    }

    public ClassifyBean(String name, String imageUrl, List<BookInShortcutBean> contents) {
        // The list must not be null, since its size is read to size the array.
        this(name, imageUrl, contents.toArray(new BookInShortcutBean[contents.size()]));
    }

    /**
     * Only "name" and "two" are read from the item, so the image URL stays null.
     */
    public static ClassifyBean parse(JsonObject item) {
        String name = JsonHelper.getString(item, "name");
        List<BookInShortcutBean> shortcutBeans = parseShortcuts(item.getAsJsonArray("two"));
        return new ClassifyBean(name, null, shortcutBeans);
    }

    /**
     * A missing array yields an empty list rather than null. For example, "two" with 2 entries,
     * where the first has a "three" of 3 entries, gives 2 beans, and the first of them has 3
     * children. Each element must be a JSON object, or getAsJsonObject throws.
     */
    private static List<BookInShortcutBean> parseShortcuts(JsonArray array) {
        List<BookInShortcutBean> result;
        if (array == null) {
            result = new ArrayList<>(0);
        } else {
            result = new ArrayList<>(array.size());
            for (int i = 0; i < array.size(); i++) {
                JsonObject item = array.get(i).getAsJsonObject();
                BookInShortcutBean bean = parseShortcut(item);
                JsonArray three = item.getAsJsonArray("three");
                // setChilds is not called for a missing or empty "three", so those beans keep
                // their default children. Entries inside "three" are not searched for deeper
                // levels.
                if (three != null && three.size() > 0) {
                    List<BookInShortcutBean> childs = new ArrayList<>(three.size());
                    for (int j = 0; j < three.size(); j++) {
                        JsonObject threeItem = three.get(j).getAsJsonObject();
                        BookInShortcutBean threeBean = parseShortcut(threeItem);
                        childs.add(threeBean);
                    }
                    bean.setChilds(childs);
                }
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * Maps JSON "id", "img" and "name" to the bean's id, image and text, in constructor order.
     */
    private static BookInShortcutBean parseShortcut(JsonObject json) {
        String id = JsonHelper.getString(json, "id");
        String img = JsonHelper.getString(json, "img");
        String text = JsonHelper.getString(json, "name");
        return new BookInShortcutBean(id, img, text);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public BookInShortcutBean[] getContents() {
        return contents;
    }

    public void setContents(BookInShortcutBean[] contents) {
        this.contents = contents;
    }
}
