/*
 * Manages two app-wide loading dialogs held in static fields: a shared CustomProgressDialog that
 * the show methods reuse for the same Context or replace for a new one, and a separate plain
 * Dialog built from the dialog_loading layout. Below Android M the shared dialog is shown only
 * when the calling Activity is the top activity of the foreground task, checked through
 * ActivityManager.getRunningTasks. Every stop method ends in stopProgressDialog2, which only
 * dismisses and keeps the instance for reuse.
 */
package com.ws.app.utils.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.ws.app.http.Logger;
import com.ws.app.notarization.R;

import java.util.List;

public class DialogUtil {
	/**
	 * Tied to the Context it was created with; a different Context gets a new instance instead of
	 * this one.
	 */
	private static CustomProgressDialog progressDialog = null;


	public static void showLoadingDialog(Activity context) {
		// Dismissing first means the dialog is shown again even if it was already up; for the same
		// Activity the existing instance comes back with its old message.
		stopProgressDialog2();
		startProgressDialog(context, "");
	}

	/**
	 * Shows the view with a 100 ms fade from transparent to opaque; hiding uses INVISIBLE, so the
	 * view keeps its layout space.
	 */
	public static void isVisibilityView(View view, boolean isVisibility) {
		if (isVisibility) {
			view.setVisibility(View.VISIBLE);
			AlphaAnimation aa = new AlphaAnimation(0, 1);
			aa.setDuration(100);
			view.startAnimation(aa);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Showing the view stops the shared dialog and hiding it shows the dialog, so context must
	 * then be an Activity or the cast fails.
	 */
	public static void isVisibilityShowDialog(Context context, View view,
											  boolean isVisibility) {
		if (isVisibility) {
			stopDialog();
			view.setVisibility(View.VISIBLE);
			AlphaAnimation aa = new AlphaAnimation(0, 1);
			aa.setDuration(100);
			view.startAnimation(aa);

		} else {
			view.setVisibility(View.INVISIBLE);
			showLoadingDialog((Activity) context);
		}
	}

	public static void showLoadingDialogNoDismiss(Activity context) {
		startProgressDialogNoDisMiss(context, "");

	}
	/**
	 * Kept apart from progressDialog, so stopDialog and stopDialog2 never close it; only
	 * closeDialog does.
	 */
	private static Dialog dialog_s;//表示对话框
	public static void showLoadingDialog2(Activity context) {
		dialog_s = createLoadingDialog(context);

	}

	/**
	 * The returned dialog is already showing; the back key can cancel it but a touch outside
	 * cannot, and its window spans the screen width, wraps its content in height and sits centred.
	 */
	public static Dialog createLoadingDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
		LinearLayout layout1 = (LinearLayout)v.findViewById(R.id.dialog_loading_view);// 加载布局
		Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);

		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(layout1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
		Window myWindow = loadingDialog.getWindow();

		WindowManager.LayoutParams lp = myWindow.getAttributes();

		lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

		myWindow.setGravity(Gravity.CENTER);
		myWindow.setAttributes(lp);
		myWindow.setWindowAnimations(R.style.PopWindowAnimStyle);

		loadingDialog.show();
		return loadingDialog;
	}

	public static void closeDialog(){
		if (dialog_s != null) {
			if (dialog_s.isShowing()) {
				dialog_s.dismiss();
			}
		}
	}
	/**
	 * Same top-activity check as startProgressDialog, but it builds through createDialog and calls
	 * show even when the reused dialog is already showing.
	 */
	private static void startProgressDialogNoDisMiss(Context context, String msg) {
		if (context != null) {
			if (context instanceof Activity && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
				if (list.size() > 0) {
					Logger.e("n", list.get(0).topActivity.getClassName());
					Logger.e("n", context.getClass().getName());
					if (!context.getClass().getName()
							.equals(list.get(0).topActivity.getClassName())) {
						// 不是最上层的activity时不显示
						return;
					} else if (context.getClass().getName()
							.equals(list.get(0).topActivity.getClassName())) {
						// 当同一个类时，表示处于相同的activity,但有可能是两个活动，所以用taskid判断
						if (list.get(0).id != ((Activity) context).getTaskId()) {
							return;
						}
					}
				}
			}

			if (progressDialog == null
					|| !progressDialog.getContext().equals(context)) {
				progressDialog = CustomProgressDialog.createDialog(context);
				progressDialog.setMessage(msg);
				progressDialog.show();
			} else {
				progressDialog.show();
			}
		}
	}


	/**
	 * Walks up getParent to the outermost Activity, so an embedded Activity uses the root one as
	 * the dialog's Context.
	 */
	public static void showLoadingDialogOnActivity(Activity context) {
		if (context != null) {
			// 取最顶层的父Activity
			while (context.getParent() != null) {
				context = context.getParent();
			}
			// 用该context得到的dialog会居中在整个窗口的中央
			startProgressDialog(context, "");
		}
	}

	public static void stopDialog() {
		stopProgressDialog();
	}
	public static void stopDialog2() {
		stopProgressDialog2();
	}

	/**
	 * Does not dismiss first, and when the shared dialog already belongs to this Activity the
	 * early return skips setMessage, so msg is then ignored.
	 */
	public static void showLoadingDialog(Activity context, String msg) {

		startProgressDialog(context, msg);
	}

	/**
	 * Synchronized on the class, so it cannot interleave with stopProgressDialog2, which holds the
	 * same lock.
	 */
	private static synchronized void startProgressDialog(Context context, String msg) {
		if (context != null){
			// Returns without showing when the caller's class is not the top activity, or when the
			// class matches but the top task's id differs, as with two instances of one Activity
			// in different tasks.
			if (context instanceof Activity && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
				if (list.size() > 0) {
					Logger.e("n", list.get(0).topActivity.getClassName());
					Logger.e("n", context.getClass().getName());
					if (!context.getClass().getName()
							.equals(list.get(0).topActivity.getClassName())) {
						// 不是最上层的activity时不显示
						return;
					} else if (context.getClass().getName()
							.equals(list.get(0).topActivity.getClassName())) {
						// 当同一个类时，表示处于相同的activity,但有可能是两个活动，所以用taskid判断
						if (list.get(0).id != ((Activity) context).getTaskId()) {
							return;
						}
					}
				}
			}
			if (progressDialog != null) {
				synchronized (progressDialog) {
					if (progressDialog.getContext().equals(context)) {
						if (!progressDialog.isShowing()){
							progressDialog.show();
						}
						return;
					}
				}
			}
			// No dialog yet, or a different Context, gets a new instance that takes over the
			// shared field.
			progressDialog = CustomProgressDialog.createDialogNew(context);
			progressDialog.setMessage(msg);

			if (context != null) {
				progressDialog.show();
			}
		}
	}


	private static void stopProgressDialog() {
		stopProgressDialog2();

	}

	/**
	 * Dismisses only when showing and keeps the instance, so the next show for the same Context
	 * reuses it.
	 */
	private static synchronized void stopProgressDialog2() {
		if (progressDialog != null) {
			synchronized (progressDialog) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}

}
