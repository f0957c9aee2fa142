/*
 * Builds the customer-service panel and wires its actions. The constructor picks a landscape or
 * portrait layout from ValnonorSDKAppService.appislan. init() then fills the QQ, WeChat, rebate
 * and phone rows from static fields of ValnonorSDKAppService and attaches click handlers.
 * Navigation goes to WindowHomePage when ValnonorSDKAppService.isLogin is true and to
 * WindowForgetPassword otherwise, so the same panel serves both the logged-in and logged-out
 * flows. Feedback pages are opened through url(), which appends an MD5-signed query string.
 */
package com.valnonor.sdk.sideview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.RoleData;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.UConstants;

import java.util.List;

public class WindowKefu implements View.OnClickListener {
	/**
	 * Static and shared by every instance: each constructor overwrites it, and getInstance returns
	 * whatever the latest constructor set.
	 */
	private static LinearLayout containerView;
	private Context mContext;
	private LayoutInflater inflater;
	private static WindowKefu windowKefu;
	private LinearLayout fankui;
	private TextView qq_text, wx_text,wx_text1,tel_text,jump_promble;
	private TextView close;
	private ImageView back;
	private TextView role_copy;
	private String gamename;

	/**
	 * Both branches end up constructing a new WindowKefu, and the constructor replaces
	 * containerView, so every call returns a freshly inflated layout and never reuses an earlier
	 * one.
	 */
	public static LinearLayout getInstance(Context context,String gamename) {
		if (containerView == null) {
			windowKefu = new WindowKefu(context, gamename);
		} else {
			windowKefu = null;
			containerView = null;
			windowKefu = new WindowKefu(context, gamename);
		}

		return containerView;
	}

	/**
	 * containerView must be inflated before the findViewById calls and before init(), because
	 * every view lookup in this class goes through it.
	 */
	WindowKefu(Context context,String gamename) {
		this.mContext = context;
		this.gamename=gamename;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (ValnonorSDKAppService.appislan) {
			containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_kefu_lan"), null);
		}else {
			containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_kefu_p"), null);
		}
		close = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
		close.setOnClickListener(this);
		back = (ImageView) containerView.findViewById(MResource.getIdByName(mContext,"id", "back"));
		back.setOnClickListener(this);
		init();
	}

	private void init() {
		fankui = (LinearLayout) containerView.findViewById(MResource.getIdByName(mContext, "id", "fankui"));
		fankui.setOnClickListener(this);
		qq_text = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "qq_text"));
		wx_text = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "wx_text"));
		wx_text1 = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "wx_text1"));
		tel_text = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "tel_text"));
		role_copy= (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "role_copy"));
		jump_promble= (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "jump_promble"));
		// When logged in, the FAQ page is keyed by the user's username; otherwise it is keyed by
		// agentid. The page is pushed onto whichever window stack matches the login state.
		jump_promble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ValnonorSDKAppService.isLogin){
					WindowHomePage.addView(WindowWeb.getInstance(mContext,"常见问题", "http://sdk.gameportal.example/appview/server/index?username=" + ValnonorSDKAppService.userinfo.username));
				}else {
					WindowForgetPassword.addView(WindowWeb.getInstance(mContext,"常见问题", "http://sdk.gameportal.example/appview/server/index?cpsId=" + ValnonorSDKAppService.agentid));
				}
			}
		});
		role_copy.setOnClickListener(this);
		qq_text.setText("客服QQ:" + ValnonorSDKAppService.service_qq);
		wx_text.setText("微信号  (" + ValnonorSDKAppService.service_wx + ")");
		wx_text1.setText("返利客服:点击跳转");
		// A null or empty service_wx1 hides both the rebate row and its divider view. The row's
		// text was already set above, but it stays invisible.
		if (ValnonorSDKAppService.service_wx1==null||ValnonorSDKAppService.service_wx1.equals("")) {
			containerView.findViewById(MResource.getIdByName(mContext, "id", "lin_wx")).setVisibility(View.GONE);
			containerView.findViewById(MResource.getIdByName(mContext, "id", "view_wx")).setVisibility(View.GONE);
		}
		// QQ gets the same treatment: with no service_qq, both its row and its divider are hidden.
		if (ValnonorSDKAppService.service_qq==null||ValnonorSDKAppService.service_qq.equals("")) {
			containerView.findViewById(MResource.getIdByName(mContext, "id", "lin_qq")).setVisibility(View.GONE);
			containerView.findViewById(MResource.getIdByName(mContext, "id", "view_qq")).setVisibility(View.GONE);
		}
		tel_text.setText("投诉电话:" + ValnonorSDKAppService.service_tel);
		qq_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpQQ(ValnonorSDKAppService.service_qq);
			}
		});
		wx_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpwx(ValnonorSDKAppService.service_wx);
			}
		});
		wx_text1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// service_wx1 is used directly as the page address. This page is always pushed
				// onto WindowHomePage, whatever the login state.
				WindowHomePage.addView(WindowWeb.getInstance(mContext,"问题反馈", ValnonorSDKAppService.service_wx1));
			}
		});
		tel_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call, so no call permission is required.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ValnonorSDKAppService.service_tel));
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * The chat intent is started only when isQQClientAvailable finds a client installed; otherwise
	 * the user sees a toast instead.
	 */
	private void jumpQQ(String qq) {
		if (isQQClientAvailable(mContext)) {
			String url="mqqwpa://im/chat?chat_type=wpa&uin="+qq;
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
		} else {
			Toast.makeText(mContext, "未安装手机qq", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Copies ValnonorSDKAppService.service_wx to the clipboard under the label "simple text", then
	 * confirms with a toast.
	 */
	private void jumpwx(String wx) {
		ClipboardManager clipboardManager = (ClipboardManager)mContext. getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("simple text", ValnonorSDKAppService.service_wx);
		clipboardManager.setPrimaryClip(clipData);
		Toast.makeText(mContext,"已复制",Toast.LENGTH_LONG).show();
	}

	/**
	 * Walks the full installed-package list and returns true at the first case-insensitive match
	 * against either package name. It returns false when the list is null or nothing matches.
	 */
	public boolean isQQClientAvailable(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A shared handler that tells the back, close, feedback and role-copy views apart by id. Each
	 * branch chooses the home-page or forgot-password window stack according to isLogin.
	 */
	@Override
	public void onClick(View v) {
		if (back.getId()==v.getId()){
			if (ValnonorSDKAppService.isLogin){
				WindowHomePage.remove();
			}else {
				WindowForgetPassword.remove();
			}
		}
		if (close.getId() == v.getId()) {
          if (ValnonorSDKAppService.isLogin){
			  WindowHomePage.GoneViewshowFloat();
		  }else {
			  WindowForgetPassword.GoneView();
		  }

		}
		if (fankui.getId() == v.getId()) {
			if (ValnonorSDKAppService.isLogin){
				WindowHomePage.addView(WindowWeb.getInstance(mContext,"问题反馈", url(UConstants.WEBVIEW_FEEDBACK)));
			}else {
				WindowForgetPassword.addView(WindowWeb.getInstance(mContext,"问题反馈", url(UConstants.WEBVIEW_FEEDBACK)));
			}

		}
		if (role_copy.getId()==v.getId()){
			// Role data exists only after the game has reported it; without it the handler stops
			// here with a toast.
			if (ValnonorSDKAppService.roledata==null){
				Toast.makeText(mContext,"获取信息失败,请从游戏中获取",Toast.LENGTH_LONG).show();
				return;
			}
			RoleData roleData=ValnonorSDKAppService.roledata;
			// Builds nine labelled lines. The game name comes from the constructor argument and
			// every other value from RoleData.
			String str="游戏名:"+gamename+"\n"+
					"游戏id:"+roleData.gid+"\n"+
					"区服id:"+roleData.serverid+"\n"+
					"区服名:"+roleData.servername+"\n"+
					"角色id:"+roleData.roleid+"\n"+
					"角色名:"+roleData.roleName+"\n"+
					"角色等级:"+roleData.roleLevel+"\n"+
					"账号:"+roleData.username+"\n"+
					"小号:"+roleData.trname;
			ClipboardManager clipboardManager =(ClipboardManager) mContext. getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("simple text", str);
			clipboardManager.setPrimaryClip(clipData);
			Toast.makeText(mContext,"复制成功",Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Appends gameid, username, logintime, sign and device=android to the given base address; it
	 * reads userinfo.username for both the signature and the query.
	 */
	public String url(String url) {
		// login time in seconds, signed together with the user name
		String time = "" + System.currentTimeMillis();
		// Dropping the last three digits turns milliseconds into seconds, e.g. "1234567890123"
		// becomes "1234567890".
		time = time.substring(0, (time.length() - 3));
		// The MD5 input is username, appkey and logintime joined in exactly this order and
		// spelling; any change to that text produces a different sign.
		String sign = Md5Util.md5("username="
				+ ValnonorSDKAppService.userinfo.username + "&appkey=APP_KEY_PLACEHOLDER&logintime=" + time);
		return url + "?gameid=" + ValnonorSDKAppService.gameid + "&username=" + ValnonorSDKAppService.userinfo.username + "&logintime=" + time + "&sign=" + sign+ "&device=android";
	}
}
