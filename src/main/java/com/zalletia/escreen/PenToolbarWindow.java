package com.zalletia.escreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belnenex.clientpro.R;

/**
 * Overlay that is either collapsed (toolbar only, top right, 80 px down) or full screen with
 * Paintview shown. Only the save button sets saveRequested; setSaveRequested clears it.
 */
public class PenToolbarWindow implements View.OnClickListener {
	final private Context context;
	View rootView;
	private View penButton;
	WindowManager.LayoutParams params;
	private View colorButton;
	private WindowManager wm;
	/** 收起状态 */
	private boolean collapsed;
	/** 是否已添加到窗口 */
	private boolean added;
	private View saveButton;
	boolean saveRequested;
	Paintview paintView;

	public PenToolbarWindow(Context service) {
		context = service;
		// The view is added to the window here, so the owner must call removeFromWindow.
		initViews();
	}

	private void initViews() {
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		rootView = LayoutInflater.from(context).inflate(R.layout.pen, null);
		penButton = rootView.findViewById(R.id.pen);
		penButton.setOnClickListener(this);
		colorButton = rootView.findViewById(R.id.change_color);
		colorButton.setOnClickListener(this);
		saveButton = rootView.findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		saveButton.setVisibility(View.GONE);
		rootView.findViewById(R.id.red).setOnClickListener(this);
		rootView.findViewById(R.id.white).setOnClickListener(this);
		rootView.findViewById(R.id.black).setOnClickListener(this);
		rootView.findViewById(R.id.yello).setOnClickListener(this);
		rootView.findViewById(R.id.blue).setOnClickListener(this);
		paintView = ((Paintview) rootView.findViewById(R.id.paint_view) );
		params = new WindowManager.LayoutParams();
		// Starts collapsed, leaving the collapsed and added flags true after construction.
		showCollapsed();
	}

	private int clr;

	@Override
	public void onClick(View v) {
		// Only swatch clicks set this. The color is then applied, swatches are hidden and
		// change_color returns.
		boolean colorChosen = false;
		switch (v.getId()) {
		case R.id.pen:
			togglePen();
			break;
		case R.id.red:
			clr = Color.RED;
			colorChosen = true;
			break;
		case R.id.white:
			clr = Color.WHITE;
			colorChosen = true;
			break;
		case R.id.black:
			clr = Color.BLACK;
			colorChosen = true;
			break;
		case R.id.yello:
			clr = 0xfffff100;
			colorChosen = true;
			break;
		case R.id.blue:
			clr = 0xff00c2ff;
			colorChosen = true;
			break;
		case R.id.change_color:
			showColorOptions();
			// change_color stays hidden while the swatches are shown.
			colorButton.setVisibility(View.GONE);
			break;
		case R.id.save:
			saveRequested = true;
			break;
		default:
			break;
		}
		if (colorChosen) {
			paintView.setColor(clr);
			penButton.setBackgroundResource(R.drawable.close);
			hideColorOptions();
			colorButton.setVisibility(View.VISIBLE);
		}
	}

	private void showColorOptions() {
		rootView.findViewById(R.id.red).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.white).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.black).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.yello).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.blue).setVisibility(View.VISIBLE);
	}

	private void hideColorOptions() {
		rootView.findViewById(R.id.red).setVisibility(View.GONE);
		rootView.findViewById(R.id.white).setVisibility(View.GONE);
		rootView.findViewById(R.id.black).setVisibility(View.GONE);
		rootView.findViewById(R.id.yello).setVisibility(View.GONE);
		rootView.findViewById(R.id.blue).setVisibility(View.GONE);
	}

	/** 铺满了 全屏 */
	private void showFullScreen() {
		// Same type, flags and format as collapsed; only size and the paint view change. params.y
		// keeps 80 because the params object is shared.
		collapsed = false;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.RGBA_8888;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		paintView.setVisibility(View.VISIBLE);
		// WindowManager rejects adding the same view twice, so later changes go through
		// updateViewLayout.
		if (!added) {
			wm.addView(rootView, params);
		} else {
			wm.updateViewLayout(rootView, params);
		}
		added = true;
	}

	private void togglePen() {
		// collapsed false means full screen. Collapsing clears the drawing, and expanding resets the
		// color to red.
		if (!collapsed) { // 如果放大了
			paintView.clear();
			showCollapsed();
			/** switch the pen to close state */
			penButton.setBackgroundResource(R.drawable.open);
			colorButton.setVisibility(View.GONE);
			hideColorOptions();
		} else {
			clr = Color.RED;
			paintView.setColor(clr);
			showFullScreen();
			penButton.setBackgroundResource(R.drawable.close);
			colorButton.setVisibility(View.VISIBLE);
		}
	}

	public void showCollapsed() {
		collapsed = true;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.RGBA_8888;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.y = 80;
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		paintView.setVisibility(View.GONE);
		if (!added) {
			wm.addView(rootView, params);
		} else {
			wm.updateViewLayout(rootView, params);
		}
		added = true;
	}

	public void setSaveRequested(boolean saveRequested) {
		this.saveRequested = saveRequested;
	}

	public void removeFromWindow() {
		// added is not cleared here.
		wm.removeView(rootView);
	}

	public boolean isSaveRequested() {
		return saveRequested;
	}

}
