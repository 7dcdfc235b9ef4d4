// Small stand-in for the maker's CS library, which is not served; written from its callers.
package dormeren;

import com.badlogic.gdx.graphics.Color;

/**
 * Helpers of the maker's library; reached statically or through {@link CS#csUtils}.
 */
public class CSUtils {
    /** Parses "#RRGGBBAA" (the '#' and the alpha are optional) into a colour. */
    public static Color hexToColor(String hex) {
        return Color.valueOf(hex);
    }
}
