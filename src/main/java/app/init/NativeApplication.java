/*
 * At process startup, stores the application context in a static field and then loads a native
 * library.
 */
package app.init;

import android.app.Application;
import android.content.Context;

public class NativeApplication extends Application {
	private static Object appContext;
	
	@Override
	public void onCreate() {
		super.onCreate();
		initAppContext(this);
	}
	
	private void initAppContext(Context ctx){
		appContext = ctx.getApplicationContext();
		System.loadLibrary("nsijphoih");
	}
}
