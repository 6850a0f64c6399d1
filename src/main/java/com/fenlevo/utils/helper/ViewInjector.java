/*
 * Fills annotated view fields and sets activity layouts by reflection. injectActivity walks up
 * from the runtime class until it reaches a class named BaseActivity, BaseFragmentActivity,
 * Activity or FragmentActivity. For each BindView field it assigns the view found by viewId and,
 * when clickable, registers the activity as click listener. injectObject does the same against a
 * given root view, but only for the runtime class's own fields. setActivityLayout uses the first
 * LayoutRes annotation it meets going up. One shared instance is created on the first getInstance
 * call.
 */
package com.fenlevo.utils.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import java.lang.reflect.Field;

public class ViewInjector {

    private static ViewInjector instance;

    private ViewInjector() {
    }

    public static ViewInjector getInstance() {
        if (null == instance) {
            instance = new ViewInjector();
        }
        return instance;
    }

    /**
     * 给Activity里的属性赋值view
     *
     * @param activity
     * @param field
     */
    private void injectActivityField(Activity activity, Field field) {
        // Only a non-null view is assigned, so a missing id leaves the field's old value. The
        // listener cast throws if the activity does not implement View.OnClickListener; by then
        // the field is already set, and the exception is printed.
        if (field.isAnnotationPresent(BindView.class)) {
            BindView binding = field
                    .getAnnotation(BindView.class);
            try {
                field.setAccessible(true);// 设置不检查Java语言成员的访问控制权限
                View view = activity.findViewById(binding.viewId());
                if (view != null) {
                    field.set(activity, view);
                    if (binding.clickable()) {
                        view.setOnClickListener((View.OnClickListener) activity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 给Fragment里的属性赋值view
     *
     * @param field
     */
    private void bindViewField(Object obj, Field field, View sourceView,
                               boolean fromView) {
        if (field.isAnnotationPresent(BindView.class)) {
            BindView binding = field
                    .getAnnotation(BindView.class);

            int id = binding.viewId();
            try {
                field.setAccessible(true);
                View view = sourceView.findViewById(id);
                // Unlike the activity path, a null lookup result is stored. A clickable field then
                // throws on the null view, which is caught and printed here; a null sourceView
                // ends up in the same catch.
                field.set(obj, view);
                if (binding.clickable()) {
                    view.setOnClickListener((View.OnClickListener) obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 对Activity的属性注解
     *
     * @param activity
     */
    public void injectActivity(Activity activity) {
        // Example: for MainActivity extends BaseActivity extends Activity, the fields of
        // MainActivity and BaseActivity are bound, but Activity's fields are not scanned.
        Class<?> clazz = activity.getClass();
        String className = clazz.getSimpleName();
        while (true) {
            // getDeclaredFields returns only this class's own fields, including private ones,
            // which is why the loop walks up to superclasses.
            Field[] fields = clazz.getDeclaredFields();
            if (null != fields && fields.length > 0) {
                for (Field field : fields) {
                    if (field.isAnnotationPresent(BindView.class)) {
                        injectActivityField(activity, field);
                    }
                }
            }
            clazz = clazz.getSuperclass();
            // stops after the class whose name matches has been processed
            if (null == clazz
                    || TextUtils.equals(className, "BaseActivity")
                    || TextUtils.equals(className, "BaseFragmentActivity")
                    || TextUtils.equals(className, "Activity")
                    || TextUtils.equals(className, "FragmentActivity")) {
                break;
            }
            className = clazz.getSimpleName();
        }
    }

    /**
     * 对Fragment的属性注解
     *
     * @param fragment
     */
    public void injectObject(Object fragment, View sourceView, boolean fromView) {
        // Superclass fields are not visited here.
        Field[] fields = fragment.getClass().getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                if (field.isAnnotationPresent(BindView.class)) {
                    bindViewField(fragment, field, sourceView, true);
                }
            }
        }
    }

    /**
     * 之渲染Activity的布局文件，用法ViewInjector.getInstance().setActivityLayout(this);
     *
     * @param activity
     */
    public void setActivityLayout(Activity activity) {
        Class<?> clazz = activity.getClass();
        String className = clazz.getSimpleName();
        // Example: if MainActivity has no LayoutRes but its parent ScreenActivity has one, the
        // parent's layoutId is used. If the runtime class is itself named BaseActivity, the loop
        // body never runs.
        while (!className.equals("BaseActivity")
                && !className.equals("BaseFragmentActivity")) {
            LayoutRes layout = clazz
                    .getAnnotation(LayoutRes.class);
            if (layout != null && layout.layoutId() != 0) {
                activity.setContentView(layout.layoutId());
                break;
            } else {
                clazz = clazz.getSuperclass();
                // Activity and FragmentActivity are still checked for the annotation before the
                // loop stops after them.
                if (null == clazz
                        || TextUtils.equals(className, "Activity")
                        || TextUtils.equals(className, "FragmentActivity")) {
                    break;
                }
                className = clazz.getSimpleName();
            }
        }
    }

}
