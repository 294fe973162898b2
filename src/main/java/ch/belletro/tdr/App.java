package ch.belletro.tdr;

import android.app.Application;
import android.content.Context;

/**
 * The application named in the manifest. Gives the singletons the application context.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
