package app.preview;

import com.google.zxing.Result;
import com.journeyapps.barcodescanner.SourceData;

public class ResultItem {
    public Result result;
    public SourceData position;

    public ResultItem(Result result, SourceData position) {
        this.result = result;
        this.position = position;
    }

    /**
     * Shows the result's text. Throws if result is null.
     */
    public String toString() {
        return result.getText();
    }
}
