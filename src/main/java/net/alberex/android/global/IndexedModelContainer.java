/*
 * Stores models of one type in a map keyed by each model's index and serves a cached list view of
 * them. A model saved with an index already present is merged into the stored object with
 * copyValuesFrom, so existing references stay valid. Only new indexes and clears mark the cached
 * list stale; the next modelList call rebuilds it from the map values.
 */
package net.alberex.android.global;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alberex.android.model.IndexedModel;

public class IndexedModelContainer<T extends IndexedModel> {

    /**
     * True when the cached list may not match the map; starts true so the first modelList call
     * builds it.
     */
    private boolean _modelListNeedsUpdate = true;
    private Map<Integer, T> _modelMap;
    private List<T> _modelList;

    public Map<Integer, T> modelMap() {
        if (null == _modelMap)
            _modelMap = new HashMap<>();
        return _modelMap;
    }

    public List<T> modelList() {
        if (_modelListNeedsUpdate) {
            _modelListNeedsUpdate = false;
            try {
                // The list is a snapshot of the map values in hash-map order, not in the order
                // entries were saved.
                _modelList = new ArrayList<>(modelMap().values());
            }
            catch (ConcurrentModificationException ex) {
                // If the map changes while it is being copied, the cache becomes an empty list and
                // stays so until the next new index or clear.
                _modelList = new ArrayList<>();
            }
        }
        return _modelList;
    }

    public void saveEntryList(List<T> newEntryList) {
        for (Integer i = 0, count = newEntryList.size(); i < count; ++i) {
            T newEntry = newEntryList.get(i);
            saveEntry(newEntry);
        }
    }

    public void saveEntry(T newEntry) {
        // modelMap() creates the map if needed, which is why the direct _modelMap.put below never
        // meets a null map.
        T existingEntry =  modelMap().get(newEntry.getIndex());
        if (existingEntry != null)
            existingEntry.copyValuesFrom(newEntry);
        else {
            // Only new keys mark the list stale; a merged entry is the same object already in the
            // cached list.
            _modelMap.put(newEntry.getIndex(), newEntry);
            _modelListNeedsUpdate = true;
        }
    }

    public T getForIndex(Integer idx) {
        return modelMap().get(idx);
    }

    public void clearEntries() {
        // The map is rebuilt lazily on the next access, so clearing costs nothing until the
        // container is used again.
        _modelMap = null;
        _modelList = null;
        _modelListNeedsUpdate = true;
    }
}
