/*
 * Keeps a flat Items list for a grouped task view: each category adds a TaskOption header followed
 * by its items. sectionStartIndex maps each category to its header position and sectionSizes
 * counts its items; every insert, removal, collapse and expand shifts the later header positions
 * to stay in step with the list. Collapsing moves a section's items into collapsedItems and
 * expanding puts them back, with the state saved through CategoryPrefs under the prefix. Saved
 * state is read only when a header is first created, so setPrefix affects only categories added
 * after it.
 */
package app.task.group;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.task.model.TaskOption;

import app.util.format.CategoryPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.drakeet.multitype.Items;

public class TaskGroupIndex {

    /**
     * Handed to callers by getItems without copying.
     */
    private Items items;
    /**
     * 管理 category 到 list 的 index
     */
    private Map<String, Integer> sectionStartIndex;
    /**
     * 存储每个 category 大小
     */
    private Map<String, Integer> sectionSizes;

    /**
     * 管理折叠后的数据
     */
    private Map<String, Items> collapsedItems;

    /**
     * 用于本地化设置 category 的状态
     */
    private String prefix;

    public TaskGroupIndex() {
        items = new Items();
        sectionStartIndex = new HashMap<>();
        sectionSizes = new HashMap<>();
        collapsedItems = new HashMap<>();
    }

    public void addCategoryItems(String category, List<?> list) {
        if (list == null || list.size() == 0 || TextUtils.isEmpty(category)) {
            return;
        }
        TaskOption option = null;
        // Only a first-time category gets a header; a repeat call adds items into its existing
        // section.
        if (!sectionStartIndex.containsKey(category)) {
            option = new TaskOption();
            option.name = category;
            String key = prefix + "_category";
            SharedPreferences preferences = AppPreferences.getAppPreferences(Evernote.getAppContext());
            // If no preferences are available, enabled keeps TaskOption's default.
            if (preferences != null) {
                Set<String> stringSet = preferences.getStringSet(key, null);
                if (stringSet != null && stringSet.contains(option.name)) {
                    option.enabled = false;
                } else {
                    option.enabled = true;
                }
            }
            // An empty category returns early above, so it never gets a header or start index.
            if (!TextUtils.isEmpty(category)) {
                sectionStartIndex.put(category, items.size());
                items.add(option);
            }
        }
        // Going backwards while always inserting at index+1 keeps the original order: for [a,b]
        // under a header at 0, b goes to 1, then a goes to 1, giving header, a, b.
        for (int i = list.size() - 1; i >= 0; i--) {
            Object item = list.get(i);
            if (item == null) {
                continue;
            }
            int index = sectionStartIndex.get(category);
            if (index < 0 || index >= items.size()) {
                continue;
            }
            Object object = items.get(index);
            // The header's type takes the running count, so it ends as the section size.
            if (sectionSizes.containsKey(category)) {
                sectionSizes.put(category, sectionSizes.get(category) + 1);
            } else {
                sectionSizes.put(category, 1);
            }
            if (object instanceof TaskOption) {
                ((TaskOption) object).type = sectionSizes.get(category);
            }
            items.add(index + 1, item);
            // The strict test shifts only later headers by one per inserted item, never this one.
            for (Map.Entry<String, Integer> entry : sectionStartIndex.entrySet()) {
                if (index < entry.getValue()) {
                    entry.setValue(entry.getValue() + 1);
                }
            }
        }
        // A saved collapse is applied only to a category created in this call.
        if (option != null && !option.enabled) {
            collapseCategory(option.name);
        }
    }

    /**
     * The prefix is kept.
     */
    public void clearAll() {
        sectionStartIndex.clear();
        sectionSizes.clear();
        collapsedItems.clear();
        items.clear();
    }

    public Items getItems() {
        return items;
    }

    public void collapseCategory(String category) {
        // Both maps must hold the category; unboxing a missing entry throws NullPointerException.
        int index = sectionStartIndex.get(category);
        int size = sectionSizes.get(category);
        if (index + 1 + size > items.size()) {
            return;
        }
        int start = index + 1;
        Items newList = new Items();
        int i = 1;
        // i - 1 is the current position; with a header at 2 and size 3, positions 3, 4 and 5 are
        // moved, in order, into newList.
        for (Iterator<Object> iterator = items.iterator(); iterator.hasNext() && size > 0; i++) {
            Object item = iterator.next();
            if (i - 1 < start) {
                continue;
            }
            size--;
            newList.add(newList.size(), item);
            iterator.remove();
        }
        collapsedItems.put(category, newList);
        index = sectionStartIndex.get(category);
        // Later headers move back by the section size; sectionSizes keeps that count while the
        // section is collapsed.
        for (String key : sectionStartIndex.keySet()) {
            if (index < sectionStartIndex.get(key)) {
                sectionStartIndex.put(key, sectionStartIndex.get(key) - sectionSizes.get(category));
            }
        }

        CategoryPrefs.updateCategory(prefix, category, false);
    }

    public void removeItemAt(int position) {

        // Headers after the position move up by one.
        for (String key : sectionStartIndex.keySet()) {
            if (sectionStartIndex.get(key) > position) {
                sectionStartIndex.put(key, sectionStartIndex.get(key) - 1);
            }
        }

        // The nearest header at or before the position owns the item; if the position is itself a
        // header, that header's own size drops.
        for (int i = position; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof TaskOption) {
                String name = ((TaskOption) item).name;
                sectionSizes.put(name, sectionSizes.get(name) - 1);
                break;
            }
        }
        items.remove(position);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Does nothing unless the category was collapsed; later headers shift forward by the number of
     * items reinserted.
     */
    public void expandCategory(String category) {
        ArrayList collapsed = collapsedItems.get(category);
        if (collapsed == null) {
            return;
        }
        int index = sectionStartIndex.get(category);
        // If the header lies past the list end, the stash is kept and nothing is saved.
        if (index + 1 <= items.size()) {
            items.addAll(index + 1, collapsed);
            index = sectionStartIndex.get(category);
            for (String key : sectionStartIndex.keySet()) {
                if (index < sectionStartIndex.get(key)) {
                    sectionStartIndex.put(key, sectionStartIndex.get(key) + collapsed.size());
                }
            }
            collapsedItems.remove(category);
            CategoryPrefs.updateCategory(prefix, category, true);
        }
    }
}
