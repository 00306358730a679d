// Stand-in for the leaf.mo base framework: the base activity. onCreate sets the content view from getLayoutID(),
// injects every @ViewInject field of the class hierarchy (find the view by id, hook `click` to a public method
// taking a View and `itemClick` to a public method taking (AdapterView, View, int, long)), then calls
// preliminary(), which runs setupViews() then initialized(). The back key goes to backKeyDown(), which by default
// finishes through defaultFinish(). Also small helpers: toasts and starting an activity by its class.
package leaf.mo.extend.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import leaf.mo.extend.view.annotation.ViewInject;

public abstract class ExtendActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutID());
		injectViews();
		preliminary();
	}

	protected abstract int getLayoutID();

	protected abstract void setupViews();

	protected abstract void initialized();

	protected void preliminary() {
		setupViews();
		initialized();
	}

	public void defaultFinish() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return backKeyDown();
		return super.onKeyDown(keyCode, event);
	}

	protected boolean backKeyDown() {
		defaultFinish();
		return true;
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
	}

	public void startActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}

	public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	private void injectViews() {
		for (Class<?> c = getClass(); c != null && c != ExtendActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null)
					continue;
				View view = findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (view == null)
					continue;
				if (inject.click().length() > 0)
					view.setOnClickListener(new ClickHandler(findMethod(inject.click(), View.class)));
				if (inject.itemClick().length() > 0)
					((AdapterView<?>) view).setOnItemClickListener(new ItemClickHandler(findMethod(
							inject.itemClick(), AdapterView.class, View.class, int.class, long.class)));
			}
		}
	}

	private Method findMethod(String name, Class<?>... types) {
		try {
			return getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	private void invoke(Method method, Object... args) {
		try {
			method.invoke(this, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new RuntimeException(cause);
		}
	}

	private class ClickHandler implements View.OnClickListener {
		private final Method method;

		ClickHandler(Method method) {
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			invoke(method, v);
		}
	}

	private class ItemClickHandler implements AdapterView.OnItemClickListener {
		private final Method method;

		ItemClickHandler(Method method) {
			this.method = method;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			invoke(method, parent, view, position, id);
		}
	}
}
