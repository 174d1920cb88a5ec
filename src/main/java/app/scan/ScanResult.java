/*
 * Pairs decoded text with the channel it came from; title is left unset by the constructor.
 */
package app.scan;

public class ScanResult {
    public String text;
    public String title;
    public ScanSource source;

    public ScanResult(String text, ScanSource source) {
        this.text = text;
        this.source = source;
    }

    public enum ScanSource {
        LINK_INTENT,
        CAMERA_SCAN,
        SCREEN_CAPTURE,
        NOTIFICATION,
        CLIPBOARD
    }
}
