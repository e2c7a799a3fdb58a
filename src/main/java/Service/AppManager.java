/*
 * Holds one Activity reference in a public static field for shared access.
 */
package Service;

import android.app.Activity;

public class AppManager {
    public static Activity context ;	
}
