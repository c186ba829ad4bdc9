/* Stand-in for the support library's MultiDexApplication (not served as a jar): one dex here, a plain Application. */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
