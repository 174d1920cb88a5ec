package app.preview;

import e.b.d.o;

public class ResultItem {
    public o result;
    public PreviewFrame position;

    public ResultItem(o result, PreviewFrame position) {
        this.result = result;
        this.position = position;
    }

    /**
     * Shows the result's a field. Throws if result is null.
     */
    public String toString() {
        return result.a;
    }
}
