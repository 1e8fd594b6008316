package org.brisarex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Every method casts ctx to Activity, so passing an application or service Context throws
 * ClassCastException.
 */
public class ActivityUtil {

	/**
	 * Returns null when the intent has no "from" extra. Every String-taking method in this class
	 * writes that same key.
	 */
	public static String getActivityExtra(Intent intent) {
		String backContent = intent.getStringExtra("from");
		return backContent;
	}

	public static void setActivityResult(Context ctx, Class<?> activityClass, int resultCode, String value) {
		Intent intent = new Intent(ctx, activityClass);
		// The caller receives this intent and resultCode in onActivityResult. setResult runs
		// before finish so the result is attached when this activity closes.
		intent.putExtra("from", value);
		((Activity) ctx).setResult(resultCode, intent);
		((Activity) ctx).finish();
	}

	public static void setActivityResultAndFinish(Context ctx, int resultCode, String value) {
		// No target component is set. The intent only carries the result back to the caller.
		Intent intent = new Intent();
		intent.putExtra("from", value);
		((Activity) ctx).setResult(resultCode, intent);
		((Activity) ctx).finish();
	}

	/**
	 * 启动一个Activity，如果要关闭当前Activity，请使用<br/>
	 * {@link #toActivityWithClose(Context, Class)}
	 * 
	 * @param ctx
	 *            上下文
	 * @param activityClass
	 *            Activity字节码
	 */
	public static void toActivity(Context ctx, Class<?> activityClass) {
		Intent intent = new Intent(ctx, activityClass);
		((Activity) ctx).startActivity(intent);
	}

	/**
	 * 启动一个Activity，并获取结果<br/>
	 * 
	 * @param ctx
	 *            上下文
	 * @param activityClass
	 *            Activity字节码
	 * @param requestCode
	 *            如果>=0，那么，处理结束后，会将该变量值返回<br/>
	 *            它描述了启动的Activity的唯一标识，当该Activity处理结束后，通过该标识，就可以确定返回结果。<br/>
	 *            如果设置为-1，代表不关心该ACtivity执行的结果，那么，相当于调用{@link #toActivity(Context, Class)}
	 */
	public static void toActivityForResult(Context ctx, Class<?> activityClass, int requestCode) {
		// A negative requestCode starts the activity without expecting a result, and
		// onActivityResult is not called.
		Intent intent = new Intent(ctx, activityClass);
		((Activity) ctx).startActivityForResult(intent, requestCode);
	}

	/**
	 * 启动一个Activity，然后关闭自身
	 * 
	 * @param ctx
	 *            上下文
	 * @param activityClass
	 *            Activity字节码
	 */
	public static void toActivityWithClose(Context ctx, Class<?> activityClass) {
		// The new activity is started before this one finishes, so the launch still comes from a
		// live Activity.
		Intent intent = new Intent(ctx, activityClass);
		((Activity) ctx).startActivity(intent);
		((Activity) ctx).finish();
	}

	/**
	 * 启动一个Activity，同时，附加消息内容，用于传递<br/>
	 * 
	 * @param ctx
	 *            上下文
	 * @param activityClass
	 *            Activity字节码
	 * @param from
	 *            附加的消息内容<br/>
	 *            可以为空
	 */
	public static void toActivity(Context ctx, Class<?> activityClass, String from) {
		Intent intent = new Intent(ctx, activityClass);
		// from may be null. The extra is still written, and getActivityExtra then returns null.
		intent.putExtra("from", from);
		((Activity) ctx).startActivity(intent);
	}

	/**
	 * 启动一个Activity，并获取结果，同时，传递附加消息<br/>
	 * 
	 * @param ctx
	 *            上下文
	 * @param activityClass
	 *            Activity字节码
	 * @param from
	 *            附加的消息内容<br/>
	 *            可以为空
	 * @param requestCode
	 *            如果>=0，那么，处理结束后，会将该变量值返回<br/>
	 *            它描述了启动的Activity的唯一标识，当该Activity处理结束后，通过该标识，就可以确定返回结果。<br/>
	 *            如果设置为-1，代表不关心该ACtivity执行的结果，那么，相当于调用{@link #toActivity(Context, Class)}
	 */
	public static void toActivityForResult(Context ctx, Class<?> activityClass, int requestCode, String from) {
		Intent intent = new Intent(ctx, activityClass);
		intent.putExtra("from", from);
		((Activity) ctx).startActivityForResult(intent, requestCode);
	}

	/**
	 * 启动一个Activity，此方法会将传入的intent指向目标Activity后启动
	 * 
	 * @param ctx
	 *            上下文
	 * @param activityClass
	 *            Activity字节码
	 * @param intent
	 *            从外部传进来的intent，携带要传递的内容
	 */
	public static void toActivity(Context ctx, Class<?> activityClass, Intent intent) {
		// setClass replaces any component already on the caller's intent. The caller's own object
		// is changed, so reusing it later keeps this target.
		intent.setClass(ctx, activityClass);
		((Activity) ctx).startActivity(intent);
	}

	/**
	 * 启动一个Activity，并获取结果，此方法会将传入的intent指向目标Activity后启动
	 * 
	 * @param ctx
	 *            上下文
	 * @param activityClass
	 *            Activity字节码
	 * @param intent
	 *            从外部传进来的intent，携带要传递的内容
	 * @param requestCode
	 *            如果>=0，那么，处理结束后，会将该变量值返回<br/>
	 *            它描述了启动的Activity的唯一标识，当该Activity处理结束后，通过该标识，就可以确定返回结果。<br/>
	 *            如果设置为-1，代表不关心该ACtivity执行的结果，那么，相当于调用{@link #toActivity(Context, Class)}
	 */
	public static void toActivityForResult(Context ctx, Class<?> activityClass, int requestCode, Intent intent) {
		// Like the three-argument toActivity, this retargets the caller's intent object itself.
		intent.setClass(ctx, activityClass);
		((Activity) ctx).startActivityForResult(intent, requestCode);
	}

	/**
	 * 启动一个Activity，然后关闭自身<br/>
	 * 此方法会将传入的intent指向目标Activity后启动<br/>
	 * 
	 * @param ctx
	 *            上下文
	 * @param activityClass
	 *            Activity字节码
	 * @param intent
	 *            从外部传进来的intent，携带要传递的内容
	 */
	public static void toActivityWithClose(Context ctx, Class<?> activityClass, Intent intent) {
		intent.setClass(ctx, activityClass);
		((Activity) ctx).startActivity(intent);
		((Activity) ctx).finish();
	}

	/**
	 * 启动一个Activity<br/>
	 * 此方法，会将bundle作为新建Intent的附加内容
	 * 
	 * @param ctx
	 *            上下文
	 * @param activityClass
	 *            Activity字节码
	 * @param bundle
	 *            用于作为新建Intent的附加内容
	 */
	public static void toActivity(Context ctx, Class<?> activityClass, Bundle bundle) {
		Intent intent = new Intent(ctx, activityClass);
		// putExtras copies every mapping of bundle into the new intent.
		intent.putExtras(bundle);
		((Activity) ctx).startActivity(intent);
	}

	/**
	 * 启动一个Activity，并获取结果，同时，传递附加消息
	 * 
	 * @param ctx
	 *            上下文
	 * @param activityClass
	 *            Activity字节码
	 * @param from
	 *            附加的消息内容<br/>
	 *            可以为空
	 * @param requestCode
	 *            如果>=0，那么，处理结束后，会将该变量值返回<br/>
	 *            它描述了启动的Activity的唯一标识，当该Activity处理结束后，通过该标识，就可以确定返回结果。<br/>
	 *            如果设置为-1，代表不关心该ACtivity执行的结果，那么，相当于调用{@link #toActivity(Context, Class)}
	 */
	public static void toActivityForResult(Context ctx, Class<?> activityClass, String from, int requestCode) {
		Intent intent = new Intent(ctx, activityClass);
		intent.putExtra("from", from);
		((Activity) ctx).startActivityForResult(intent, requestCode);
	}
}
