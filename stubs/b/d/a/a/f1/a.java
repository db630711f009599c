/* Stand-in for ExoPlayer's CaptionStyleCompat (b.d.a.a.f1.a); it decodes nothing. */
package b.d.a.a.f1;

import android.graphics.Typeface;

public class a {
    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    public final int edgeType;
    public final int edgeColor;
    public final Typeface typeface;

    public a(int foregroundColor, int backgroundColor, int windowColor, int edgeType, int edgeColor,
             Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }
}
