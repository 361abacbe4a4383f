/*
 * Launches screens through LaunchScheduler, either from a ready Intent or from a class name
 * resolved under the caller's package. A class that is an Activity is started with
 * FLAG_ACTIVITY_CLEAR_TOP. Any other class is instantiated, and each of its declared methods named
 * runIntent is invoked with the calling activity.
 */
package com.ralreza.lagubatak;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

	/**
	 * Calls LaunchScheduler.reset before scheduling, the same order startActivityByName uses.
	 */
	public static void startActivity(Activity activity, Intent intent) {
		LaunchScheduler.reset();
		LaunchScheduler.schedule(activity, new StartActivityTask(activity, intent));
	}

	/**
	 * For example, package com.ralreza.lagubatak with className "Player" resolves to
	 * com.ralreza.lagubatak.Player. A missing class or a failed instantiation ends the call
	 * without launching anything.
	 */
	public static void startActivityByName(Activity activity, String className, String activityName) {
		String fullClassName = activity.getPackageName() + "." + className;
	    try {
	        Class<?> activityClass = Class.forName(fullClassName);
	        if (android.app.Activity.class.isAssignableFrom(activityClass)) {
	        	Intent intent = new Intent(activity, activityClass);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            LaunchScheduler.reset();
	            LaunchScheduler.schedule(activity, new StartActivityTask(activity, intent));
	        } else {
	            // newInstance needs an accessible no-argument constructor on the class.
	            Object activityInstance = activityClass.newInstance();
	            Method[] methods = activityClass.getDeclaredMethods();
	            Method[] candidates = methods;
	            int numMethods = candidates.length;
	            for (int methodIndex = 0; methodIndex < numMethods; methodIndex++) {
	                Method m = candidates[methodIndex];
	                // Methods are matched by name only, so every declared overload named runIntent
	                // is invoked with the single activity argument.
	                if (m.getName().equals("runIntent")) {
	                    try {
	                        m.invoke(activityInstance, activity);
	                    } catch (InvocationTargetException handleRunFailure) {
	                        
	                    }
	                }
	            }
	        }
	    } catch (ClassNotFoundException classNotFound) {
	    } catch (InstantiationException instantiationFailure) {
	        
	    } catch (IllegalAccessException illegalAccess) {
	        
	    }
	}
	
}
