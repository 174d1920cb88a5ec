/*
 * Callback for receiving updated result points and a chosen result item.
 */
package app.preview;

import com.google.zxing.ResultPoint;

import java.util.List;

public interface ResultListener {
    void onResultsUpdated(List<ResultPoint> results);
    void onSelected(ResultItem result);
}
