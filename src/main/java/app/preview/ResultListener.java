package app.preview;

import e.b.d.q;

import java.util.List;

/**
 * Notified when results change and when a result item is selected.
 */
public interface ResultListener {
    void onResultsUpdated(List<q> results);
    void onSelected(ResultItem result);
}
