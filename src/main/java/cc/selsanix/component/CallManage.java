/*
 * Keeps one call screen as an overlay window, in static state shared by every method. startCall
 * must run first because it stores the context and window manager the other methods use. It then
 * attaches a full-screen CallView. showFloatView and showCallView swap between that view and a
 * small floating button, and showFloat records which one is attached. close clears the call flags
 * in AppState and detaches whichever view is showing.
 */
package cc.selsanix.component;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.R;
import cc.selsanix.app.AppState;
import cc.selsanix.utils.DensityUtil;

import java.util.Date;

public class CallManage {

	private static final String TAG = "CallManage"; // 标识符

	private static CallView callView = null;
	private static Context context;
	private static WindowManager windowManager;
	public static Looper mainLooper;
	public static Date date;
	private static FloatView floatView;
	private static WindowManager.LayoutParams floatWindowParams;
	private static WindowManager.LayoutParams bigWindowParams;
	/**
	 * True while the floating button is attached in place of the full call view; close and the
	 * show methods use it to decide which view to remove or add.
	 */
	private static boolean showFloat = false;

	/**
	 * Only the currently attached view is removed from the window manager; callView is destroyed
	 * either way.
	 */
	public static void close() {
		AppState.inCall = false;
		AppState.callUserId = "";
		if (callView != null) {
			if (!showFloat) {
				windowManager.removeView(callView);
			}
			callView.onDestroyView();
			callView = null;
		}

		if (floatView != null && showFloat) {
			windowManager.removeView(floatView);
			floatView = null;
		}
	}

	/**
	 * Mutates the app's shared LayoutParams in place. Example: a 50dp-square button placed 250dp
	 * right and 150dp down from the top-left corner, each value converted to pixels by dip2px.
	 */
	private static void createFloatView() {
		floatView = new FloatView(context);
		floatView.setImageResource(R.mipmap.im_voip);
		SelsaNixApp myapp = (SelsaNixApp) context
				.getApplicationContext();
		floatWindowParams = myapp.getLayoutParams();
		WindowManager.LayoutParams wmParams = floatWindowParams;
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 设置Window flag
		wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
		// 以屏幕左上角为原点，设置x、y初始值
		wmParams.x = DensityUtil.dip2px(context, 250.0F);
		wmParams.y = DensityUtil.dip2px(context, 150.0F);
		// 设置悬浮窗口长宽数据
		wmParams.width = DensityUtil.dip2px(context, 50.0F);
		wmParams.height = DensityUtil.dip2px(context, 50.0F);
	}

	public static void oper(String event) {
		if (callView != null) {
			callView.oper(event);
		}
	}

	public static void showCallView() {
		try {
			// Errors from removing or adding views are swallowed, and showFloat is still cleared
			// only when no exception occurs.
			if (floatView != null) {
				windowManager.removeView(floatView);
			}
			// The full view is re-added only if the floating button had replaced it.
			if (callView != null && showFloat) {
				windowManager.addView(callView, bigWindowParams);
			}

			showFloat = false;
		} catch (Exception err) {
		}
	}

	public static void showFloatView() {
		try {
			if (callView != null) {
				windowManager.removeView(callView);
			}

			// The floating view is created once and reused on later switches.
			if (floatView == null) {
				createFloatView();
			}

			// Skips adding when the button is already showing, so it is never added twice.
			if (!showFloat) {
				windowManager.addView(floatView, floatWindowParams);
			}
			showFloat = true;
		} catch (Exception err) {
		}
	}

	public static void startCall(Context context, String userId, int url,
			String subject, String receiverHead) {
		try {
			CallManage.context = context;
			windowManager = ((SelsaNixApp) context
					.getApplicationContext()).getWindowManager();
			callView = new CallView(context);

			callView.initData(userId, url, subject, receiverHead);
			showFloat = false;
			int screenWidth = windowManager.getDefaultDisplay().getWidth();
			int screenHeight = windowManager.getDefaultDisplay().getHeight();
			// Built only on the first call, sized to the screen at that moment; later calls reuse
			// the same size.
			if (bigWindowParams == null) {
				bigWindowParams = new WindowManager.LayoutParams();
				bigWindowParams.x = 0;
				bigWindowParams.y = 0;
				bigWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
				bigWindowParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
				bigWindowParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
				bigWindowParams.width = screenWidth;
				bigWindowParams.height = screenHeight;
			}

			// Each call starts with the full-screen view attached and showFloat false.
			windowManager.addView(callView, bigWindowParams);

		} catch (Exception err) {
			Log.e(TAG, "startCall", err);
		}
	}

}
