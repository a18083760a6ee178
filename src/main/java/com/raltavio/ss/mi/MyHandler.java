/*
 * Runs UI work that arrives as Messages, with msg.what choosing the case. The cases create,
 * remove, hide or show one WebView inside the frame layout of ss.m_Instance, or call ss.exitGame,
 * or show a prompt that leads to the location settings. UserInterface builds these Messages, and
 * for creation it packs the size, offset and content into a Bundle. The handler is built without a
 * Looper argument, so its cases run on the thread that constructed it. Handler_MessageServerInfo
 * has no case, so a message with code 8 does nothing.
 */
package com.raltavio.ss.mi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("HandlerLeak")
public class MyHandler extends Handler 
{
	public static final int Handler_CreateWebView 		= 1;
	public static final int Handler_RemoveWebView 		= 2;
	public static final int Handler_HiddenWebView 		= 3;
	public static final int Handler_ShowWebView 		= 4;
	public static final int Handler_MessageServerInfo  = 8;
	public static final int Handler_CreateAlertDialog  = 9;
	public static final int Handler_CreateOpenLocation = 10;
	
	@Override
	public void handleMessage(Message msg) 
	{
		switch(msg.what)
		{
			case Handler_CreateWebView:
				{
					final WebView wv = new WebView(ss.m_Instance);

					Class<?>[] paramTypes = new Class[1];
					paramTypes[0] = String.class;
					try
					{
						// Looks up removeJavascriptInterface through reflection and strips three
						// named interfaces before JavaScript is turned on. Any failure is only
						// printed. If the method is missing, all three interfaces stay and the
						// view is still built.
						Method removeJavascriptInterface = wv.getClass().getMethod("removeJavascriptInterface", paramTypes);
						try
						{
							removeJavascriptInterface.invoke(wv, "searchBoxJavaBridge_");
							removeJavascriptInterface.invoke(wv, "accessibility");
							removeJavascriptInterface.invoke(wv, "accessibilityTraversal");
						}
						catch (IllegalArgumentException e)
						{
							e.printStackTrace();
						}
						catch (IllegalAccessException e)
						{
							e.printStackTrace();
						}
						catch (InvocationTargetException e)
						{
							e.printStackTrace();
						}
					}
					catch (SecurityException e1)
					{
						e1.printStackTrace();
					}
					catch (NoSuchMethodException e1)
					{
						e1.printStackTrace();
					}
					wv.getSettings().setJavaScriptEnabled(true);
					wv.setBackgroundColor(Color.TRANSPARENT);
					wv.requestFocus();
					// Later remove, hide and show messages find the view through findViewById with
					// this same id.
					wv.setId(ss.WebView);

					// Bundle floats are cut to whole pixels, so a width of 320.7 becomes 320. A
					// key that is missing reads as 0.0 and gives 0.
					RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((int)msg.getData().getFloat("width"),(int)msg.getData().getFloat("height"));
					lParams.leftMargin = (int)msg.getData().getFloat("sx");
					lParams.topMargin = (int) msg.getData().getFloat("sy");

					wv.setLayoutParams(lParams);
					
					wv.setWebViewClient(new WebViewClient()
					{
						// Loading the URL here and returning true keeps link clicks inside this
						// view instead of handing them to another app.
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url)
						{
							view.loadUrl(url);

							return true;
						}

						@Override
						public void onPageFinished(WebView view, String url)
						{
							// Each finished page load makes the view visible again, even after a
							// hide message.
							view.setVisibility(View.VISIBLE);
							super.onPageFinished(view, url);
						}
					});
					
					String contentData = msg.getData().getString("ContentData");
					int contentWay = msg.getData().getInt("ContentWay");
					// ContentWay 1 treats ContentData as an HTML string with no base URL, and 2
					// treats it as a URL. Any other value loads nothing, but the empty view is
					// still added.
					if(contentWay == 1)
					{
						wv.getSettings().setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
						wv.loadDataWithBaseURL(null, contentData, "text/html", "utf-8", null);
					}
					else if(contentWay == 2)
					{
						wv.loadUrl(contentData);
					}
						
					ss.m_Instance.GetFrameLayout().addView(wv, wv.getId()); 
				}
				break;
				
			case Handler_RemoveWebView:
				{
					// Removal happens only when a view with the WebView id is present, so repeated
					// remove messages are harmless.
					if(ss.m_Instance.GetFrameLayout().findViewById(ss.WebView) != null)
					{
						ss.m_Instance.GetFrameLayout().removeViewAt(ss.WebView);
					}
				}
				break;
				
			case Handler_HiddenWebView:
				{
					View wv = ss.m_Instance.GetFrameLayout().findViewById(ss.WebView);
					if(wv!=null)
					{
						wv.setVisibility(View.INVISIBLE);
					}
				}
				break;
				
			case Handler_ShowWebView:
				{
					View wv = ss.m_Instance.GetFrameLayout().findViewById(ss.WebView);
					if (wv != null)
					{
						wv.setVisibility(View.VISIBLE);
					}
				}
				break;
			case Handler_CreateAlertDialog:
				{
					ss.exitGame();
				}
				break;
			case Handler_CreateOpenLocation:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(ss.m_Instance);
					builder.setTitle("探索上古宝藏需要搜寻和使用您的当前位置，请先开启GPS定位或者WIFI定位功能");
					// The button labelled "确定" opens the system location source settings with
					// request code 0. The "取消" button only lets the dialog close.
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							ss.m_Instance.startActivityForResult(intent, 0);
						}
					});
					builder.setPositiveButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					builder.show();
				}
				break;
		}
	}
}
