package com.elranor.skyisland.entity;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that lets several reflective handlers share the one click listener a view can hold.
 */
public class ListenerManager {

	public static ListenerManager manager = null;

	public static ListenerManager getListenerManager() {
		if (manager == null) {
			manager = new ListenerManager();
		}
		return manager;
	}

	Map<View, List<Method>> viewMap = new HashMap<View, List<Method>>();
	IdentityHashMap<Method, Object[]> argsMap = new IdentityHashMap<Method, Object[]>();
	IdentityHashMap<Method, Object> receverMap = new IdentityHashMap<Method, Object>();

	/**
	 * Drops the view's list together with the receivers and arguments of its methods.
	 */
	public void removeListener(View view) {
		view.setOnClickListener(null);
		if (viewMap.get(view) != null) {
			for (Method method : viewMap.get(view)) {
				argsMap.remove(method);
				receverMap.remove(method);
			}
			viewMap.remove(view);
		}
	}

	/**
	 * The method is matched by name only, among the receiver's declared methods. The first match
	 * wins, whatever the argument types. A receiver without such a method is refused.
	 */
	public void addListener(final View view, String methodName, Object recever,
			Object... args) {
		Method method = null;
		Class<?> argTypes[] = new Class[args.length];
		try {
			for (int i = 0; i < args.length; i++) {
				argTypes[i] = args[i] == null ? null : args[i].getClass();
			}
			Class<?> receveClass = recever.getClass();
			Method methods[] = receveClass.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(methodName)) {
					method = methods[i];
					method.setAccessible(true);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (method == null) {
			throw new IllegalArgumentException("No method " + methodName + " in " + recever);
		}
		// Only the first registration installs the listener. Later ones just append, because the
		// listener reads the list at click time.
		if (viewMap.get(view) == null) {

			List<Method> methods = new ArrayList<Method>();
			methods.add(method);
			// Keyed by this registration's own Method copy, so each view keeps its own receiver and
			// arguments even when others register the same method.
			argsMap.put(method, args);
			viewMap.put(view, methods);
			receverMap.put(method, recever);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// view与Methods是一对多的关系
					List<Method> viewMethods = viewMap.get(view);

					// Runs in registration order. A failing method is logged and the rest still
					// run.
					for (Method med : viewMethods) {
						try {
							med.invoke(receverMap.get(med), argsMap.get(med));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			viewMap.get(view).add(method);
			argsMap.put(method, args);
			receverMap.put(method, recever);
		}
	}
}
